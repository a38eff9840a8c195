/*
 * Makes an image button object accessible as a push button with one action, index 0, described as
 * "click". Performing that action builds an ACTION_PERFORMED event whose source is the wrapped
 * object and hands it to each action listener the object returns through reflection, in array
 * order. Any other action index is refused with false.
 */
package com.zalretec.CustomAccessible.JBK;

import com.zalretec.CustomAccessible.ReflectionUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.accessibility.AccessibleAction;
import javax.accessibility.AccessibleRole;

public class AccessibleJFImageButton extends AccessibleJFComponent implements AccessibleAction {
    public AccessibleJFImageButton(Object source) {
        super(source);
    }

    public AccessibleRole getAccessibleRole() {
        return AccessibleRole.PUSH_BUTTON;
    }

    public boolean doAccessibleAction(int i) {
        if (i != 0) {
            return false;
        }
        // the button should notify its listeners of the click.
        ActionEvent e = new ActionEvent(source, ActionEvent.ACTION_PERFORMED, "");
        // Listeners are fetched on each action, so any added after this wrapper was made are
        // included.
        ActionListener[] listeners = getActionListeners();
        for (int j = 0; j < listeners.length; j++)
            listeners[j].actionPerformed(e);
        return true;
    }

    public int getAccessibleActionCount() {
        return 1;
    }

    public String getAccessibleActionDescription(int i) {
        return (i == 0) ? "click" : null;
    }

    private ActionListener[] getActionListeners() {
        return (ActionListener[]) ReflectionUtils.callMethod(source, "getActionListeners");
    }
}
