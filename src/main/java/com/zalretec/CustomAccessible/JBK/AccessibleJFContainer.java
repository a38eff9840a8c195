/*
 * Same as the JBK base context, except that it reports the JBK container role.
 */
package com.zalretec.CustomAccessible.JBK;

import javax.accessibility.AccessibleRole;

public class AccessibleJFContainer extends AccessibleJFComponent {
    public AccessibleJFContainer(Object source) {
        super(source);
    }

    public AccessibleRole getAccessibleRole() {
        return AccessibleJbkRole.JBK_CONTAINER;
    }
}
