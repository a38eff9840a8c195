/*
 * Exposes a progress bar object as a read-only accessible value: current, minimum and maximum come
 * by reflection from its getValue, getMinimum and getMaximum methods at each call. Setting a value
 * is always refused.
 */
package com.zalretec.CustomAccessible.JBK;

import com.zalretec.CustomAccessible.ReflectionUtils;

import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleValue;

public class AccessibleJFProgressbar extends AccessibleJFComponent implements AccessibleValue {
    public AccessibleJFProgressbar(Object source) {
        super(source);
    }

    public AccessibleRole getAccessibleRole() {
        return AccessibleRole.PROGRESS_BAR;
    }

    public Number getCurrentAccessibleValue() {
        return (Number) ReflectionUtils.callMethod(source, "getValue");
    }

    // a progress bar is not set from outside
    public boolean setCurrentAccessibleValue(Number n) {
        // Returning false tells callers the value was not changed.
        return false;
    }

    public Number getMinimumAccessibleValue() {
        return (Number) ReflectionUtils.callMethod(source, "getMinimum");
    }

    public Number getMaximumAccessibleValue() {
        return (Number) ReflectionUtils.callMethod(source, "getMaximum");
    }
}
