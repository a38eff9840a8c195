/*
 * Base accessible context for the JBK widgets: it tags every state set with the JBK state, reports
 * a JBK component role and trims the component name before exposing it. It also provides the
 * word-or-sentence splitting used by text subclasses.
 */
package com.zalretec.CustomAccessible.JBK;

import java.text.BreakIterator;

import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleText;

public class AccessibleJFComponent extends AccessibleCustomComponent {
    public AccessibleJFComponent(Object source) {
        super(source);
    }

    public AccessibleRole getAccessibleRole() {
        return AccessibleJbkRole.JBK_COMPONENT;
    }

   public AccessibleStateSet getAccessibleStateSet() {
        AccessibleStateSet states = super.getAccessibleStateSet();
        states.add(AccessibleJbkState.JBK);
        return states;
    }

    public String getAccessibleName() {
        String name = super.getAccessibleName();
        if (name!=null) {
            // Strips trailing digits, so a component named "field12" is announced as "field"; a
            // name of only digits becomes empty.
            name = name.replaceAll("\\d*$", "");
        }
        return name;
    }

    /**
     * The word or sentence of the text that holds the character at index
     */
    protected static String getPartAtIndex(String text, int part, int index) {
        // preceding(index + 1) finds the last boundary at or before index and following(index) the
        // next one after it. In "hi there", index 4 gives boundaries 3 and 8, so "there".
        BreakIterator bounds = (part == AccessibleText.WORD) ? BreakIterator.getWordInstance() : BreakIterator.getSentenceInstance();
        bounds.setText(text);
        return text.substring(bounds.preceding(index + 1), bounds.following(index));
    }
}
