/*
 * Exposes a light panel object as an accessible container reported with the plain panel role.
 */
package com.zalretec.CustomAccessible.JBK;

import javax.accessibility.AccessibleRole;

public class AccessibleJFLightPanel extends AccessibleJFContainer {
    public AccessibleJFLightPanel(Object source) {
        super(source);
    }

    public AccessibleRole getAccessibleRole() {
        return AccessibleRole.PANEL;
    }
}
