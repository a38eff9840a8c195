/*
 * Exposes a scrollbared panel object as an accessible container reported with the scroll pane
 * role.
 */
package com.zalretec.CustomAccessible.JBK;

import javax.accessibility.AccessibleRole;

public class AccessibleJFScrollbaredPanel extends AccessibleJFContainer {
    public AccessibleJFScrollbaredPanel(Object source) {
        super(source);
    }

    public AccessibleRole getAccessibleRole() {
        return AccessibleRole.SCROLL_PANE;
    }
}
