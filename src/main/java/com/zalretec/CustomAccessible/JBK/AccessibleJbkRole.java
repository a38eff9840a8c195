/*
 * Defines two extra accessibility roles, component and container. Their display string is always
 * the raw key passed to the constructor, whatever the bundle or locale.
 */
package com.zalretec.CustomAccessible.JBK;

import java.util.Locale;

import javax.accessibility.AccessibleRole;

public class AccessibleJbkRole extends AccessibleRole {
    public static final AccessibleJbkRole JBK_COMPONENT = new AccessibleJbkRole("JBK component");
    public static final AccessibleJbkRole JBK_CONTAINER = new AccessibleJbkRole("JBK container");

    protected AccessibleJbkRole(String s) {
        super(s);
    }

    @Override
    public String toDisplayString(String resourceBundleName, Locale locale) {
        return key;
    }
}
