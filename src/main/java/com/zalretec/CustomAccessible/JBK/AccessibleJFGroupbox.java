/*
 * Exposes a group box object as an accessible container whose role is reported as a plain panel.
 */
package com.zalretec.CustomAccessible.JBK;

import javax.accessibility.AccessibleRole;

public class AccessibleJFGroupbox extends AccessibleJFContainer {
    public AccessibleJFGroupbox(Object source) {
        super(source);
    }

    public AccessibleRole getAccessibleRole() {
        return AccessibleRole.PANEL;
    }
}
