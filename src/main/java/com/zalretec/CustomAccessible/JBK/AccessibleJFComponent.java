package com.zalretec.CustomAccessible.JBK;

import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleStateSet;

public class AccessibleJFComponent extends AccessibleCustomComponent {
    public AccessibleJFComponent(Object source) {
        super(source);
    }

    public AccessibleRole getAccessibleRole() {
        return AccessibleJbkRole.JBK_COMPONENT;
    }

   public AccessibleStateSet getAccessibleStateSet() {
        AccessibleStateSet states = super.getAccessibleStateSet();
        states.add(AccessibleJbkState.JBK);
        return states;
    }

    public String getAccessibleName() {
        String name = super.getAccessibleName();
        if (name!=null) {
            name = name.replaceAll("\\d*$", "");
        }
        return name;
    }
}
