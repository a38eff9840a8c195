package com.zalretec.CustomAccessible.JBK;

import java.util.Locale;

import javax.accessibility.AccessibleState;

/**
 * Adds one extra accessibility state, displayed as its raw key, whatever resource bundle or locale
 * is given.
 */
public class AccessibleJbkState extends AccessibleState {
    public static final AccessibleJbkState JBK = new AccessibleJbkState("fwk_jbk");

    protected AccessibleJbkState(String s) {
        super(s);
    }

    @Override
    public String toDisplayString(String resourceBundleName, Locale locale) {
        return key;
    }
}
