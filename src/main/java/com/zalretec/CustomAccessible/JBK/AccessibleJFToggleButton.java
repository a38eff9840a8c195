/*
 * Presents a wrapped source object as a two-state toggle to assistive tools. It answers
 * accessibility queries by calling the source's getLabel, getState, setState and getButtonGroup
 * through ReflectionUtils. The role is radio button or check box, depending on whether the source
 * reports a button group. The label serves as both the accessible name and the read-only text
 * model. The selected state feeds the CHECKED state, the single click action and a 0/1 numeric
 * value. The action and the value setter both end in setState, so either route changes the same
 * source state.
 */
package com.zalretec.CustomAccessible.JBK;

import com.zalretec.CustomAccessible.ReflectionUtils;

import java.awt.Point;
import java.awt.Rectangle;

import javax.accessibility.AccessibleAction;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleText;
import javax.accessibility.AccessibleValue;
import javax.swing.text.AttributeSet;

public class AccessibleJFToggleButton extends AccessibleJFComponent implements AccessibleAction, AccessibleValue, AccessibleText {



    public AccessibleJFToggleButton(Object source) {
        super(source);
    }

    @Override
    public AccessibleRole getAccessibleRole() {
        // A non-null group from the source means radio button; null means check box.
        return getButtonGroup() != null ? AccessibleRole.RADIO_BUTTON : AccessibleRole.CHECK_BOX;
    }

    @Override
    public String getAccessibleName() {
        return getText();
    }

    @Override
    public AccessibleStateSet getAccessibleStateSet() {
        // Starts from the inherited state set and only adds CHECKED, so an unselected toggle
        // simply lacks that state.
        AccessibleStateSet set = super.getAccessibleStateSet();
        if (this.isSelected()) {
            set.add(AccessibleState.CHECKED);
        }
        return set;
    }


    @Override
    public boolean doAccessibleAction(int i) {
        // Action 0 is the only action; it reports true even when the toggle is disabled and
        // nothing changes.
        if (i == 0) {
            if (isEnabled()) {
                // Focus is requested before the flip. The new state negates the one read just
                // before, so two calls return the source to where it started.
                requestFocus();
                setSelected(!isSelected());
            }
            return true;
        }
        return false;
    }

    @Override
    public int getAccessibleActionCount() {
        return 1;
    }

    @Override
    public String getAccessibleActionDescription(int i) {
        return i == 0 ? "click" : null;
    }



    @Override
    public Number getCurrentAccessibleValue() {
        // Selected maps to 1 and unselected to 0, inside the 0 to 1 range reported by the next two
        // methods.
        return isSelected() ? new Integer(1) : new Integer(0);
    }

    @Override
    public Number getMaximumAccessibleValue() {
        return new Integer(1);
    }

    @Override
    public Number getMinimumAccessibleValue() {
        return new Integer(0);
    }

    @Override
    public boolean setCurrentAccessibleValue(Number n) {
        if (n == null) {
            return false;
        }
        // Any nonzero int selects: 5 or -1 both set the state true, while a Double 0.7 truncates
        // to 0 and clears it.
        int i = n.intValue();
        if (0 == i) {
            setSelected(false);
        } else {
            setSelected(true);
        }
        return true;
    }

    @Override
    public String getAfterIndex(int part, int index) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public String getAtIndex(int part, int index) {
        String text = getText();
        if (text == null || index < 0 || index >= text.length()) {
            return null;
        }
        switch (part) {
            case AccessibleText.CHARACTER:
                return String.valueOf(text.charAt(index));
            case AccessibleText.WORD:
            case AccessibleText.SENTENCE:
                return getPartAtIndex(text, part, index);
        }

        return null;
    }

    @Override
    public String getBeforeIndex(int part, int index) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public int getCaretPosition() {
        return -1;
    }

    @Override
    public int getCharCount() {
        String text = getText();
        // Counts the label's characters; a null label counts as 0.
        return text != null ? text.length() : 0;
    }

    @Override
    public AttributeSet getCharacterAttribute(int i) {
        return null;
    }

    @Override
    public Rectangle getCharacterBounds(int i) {
        return null;
    }

    @Override
    public int getIndexAtPoint(Point point) {
        return 0;
    }

    @Override
    public String getSelectedText() {
        return null;
    }

    @Override
    public int getSelectionEnd() {
        return -1;
    }

    @Override
    public int getSelectionStart() {
        return -1;
    }

    protected String getText() {
        // The label is both the accessible name and the text behind getAtIndex and getCharCount.
        return (String) ReflectionUtils.callMethod(source, "getLabel");
    }

    protected boolean isSelected() {
        Boolean selected = (Boolean) ReflectionUtils.callMethod(source, "getState");
        // A null state from the source reads as unselected.
        return selected != null ? selected : false;
    }

    protected void setSelected(boolean selected) {
        // The boolean is passed as the single argument to the source's setState.
        ReflectionUtils.callMethod(source, "setState", selected);
    }

    private Object getButtonGroup() {
        // The result is only tested for null in getAccessibleRole.
        return ReflectionUtils.callMethod(source, "getButtonGroup");
    }




}
