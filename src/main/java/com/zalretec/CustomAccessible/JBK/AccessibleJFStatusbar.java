/*
 * Exposes a status bar object with the status bar role, naming it by the text its getText method
 * returns, read by reflection at each call.
 */
package com.zalretec.CustomAccessible.JBK;

import com.zalretec.CustomAccessible.ReflectionUtils;

import javax.accessibility.AccessibleRole;

public class AccessibleJFStatusbar extends AccessibleJFComponent {
    public AccessibleJFStatusbar(Object source) {
        super(source);
    }

    public AccessibleRole getAccessibleRole() {
        return AccessibleRole.STATUS_BAR;
    }

    public String getAccessibleName() {
        return (String) ReflectionUtils.callMethod(source, "getText");
    }
}
