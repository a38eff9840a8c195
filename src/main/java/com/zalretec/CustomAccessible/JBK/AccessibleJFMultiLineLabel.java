/*
 * Exposes a multi-line label object as an accessible label whose name is the text its getText
 * method returns, fetched by reflection at each call.
 */
package com.zalretec.CustomAccessible.JBK;

import com.zalretec.CustomAccessible.ReflectionUtils;

import javax.accessibility.AccessibleRole;

public class AccessibleJFMultiLineLabel extends AccessibleJFComponent {
    public AccessibleJFMultiLineLabel(Object source) {
        super(source);
    }

    public AccessibleRole getAccessibleRole() {
        return AccessibleRole.LABEL;
    }

    public String getAccessibleName() {
        return (String) ReflectionUtils.callMethod(source, "getText");
    }
}
