/*
 * Exposes a tab-panel source object to Java Accessibility as a page tab list, reading the tab
 * count from its "componentList" field and the current tab from its "nowIndex" field by
 * reflection, and changing tabs by calling its "show" method. Child tabs are built on demand as
 * inner wrappers that hold only an index and send every name, page and selection query back to the
 * outer instance. Selection is single: at most one tab counts as selected, and clearing, removing
 * or selecting all does nothing.
 */
package com.zalretec.CustomAccessible.JBK;

import com.zalretec.CustomAccessible.CustomTranslator;
import com.zalretec.CustomAccessible.ReflectionUtils;

import java.awt.Component;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;

public class AccessibleJFTabPanel extends AccessibleJFContainer implements AccessibleSelection {
    public AccessibleJFTabPanel(Object source) {
        super(source);
    }
    
    @Override
    public AccessibleRole getAccessibleRole() {
        return AccessibleRole.PAGE_TAB_LIST;
    }
    
    @Override
    public Accessible getAccessibleChild(int index) {
        int count = getAccessibleChildrenCount();
        // A new tab wrapper is built on each call, so two calls with the same index give distinct
        // but equivalent objects; with 3 tabs, index 3 or -1 gives null.
        return (index < 0 || index >= count) ? null : new AccessibleJFTabPanelTab(index);
    }
    
    @Override
    public int getAccessibleChildrenCount() {
        return getTabCount();
    }
    
    @Override
    public void addAccessibleSelection(int i) {
        // Selecting a tab means showing it, so adding a selection replaces whichever tab was
        // current.
        setSelectedIndex(i);
    }
    
    @Override
    public void clearAccessibleSelection() {
    }
    
    @Override
    public Accessible getAccessibleSelection(int i) {
        // With at most one selected tab, the result does not depend on i; a -1 index (none
        // selected or field unreadable) gives null.
        int selected = getSelectedIndex();
        return (selected == -1) ? null : (new AccessibleJFTabPanelTab(selected));
    }
    
    @Override
    public int getAccessibleSelectionCount() {
        // The count is always 0 or 1, matching the single-tab selection model.
        return (getSelectedIndex() == -1) ? 0 : 1;
    }
    
    @Override
    public boolean isAccessibleChildSelected(int i) {
        return (i == getSelectedIndex());
    }
    
    @Override
    public void removeAccessibleSelection(int i) {
    }
    
    @Override
    public void selectAllAccessibleSelection() {
    }
    
    @Override
    public boolean isEnabled() {
        Boolean enabled = (Boolean) ReflectionUtils.callMethod(source, "isControlEnabled");
        // A null result from the reflective call is read as disabled.
        return (enabled != null) ? enabled : false;
    }

    private int getSelectedIndex() {
        Integer nowIndex = (Integer) ReflectionUtils.getDeclaredField(source, "nowIndex");
        // -1 stands for "no selected tab" and is also what a missing or unreadable field produces.
        return (nowIndex != null) ? nowIndex : -1;
    }
    
    private void setSelectedIndex(int index) {
        ReflectionUtils.callMethod(source, "show", new Object[] {index});
    }
    
    private Component getComponent(int index) {
        return (Component) ReflectionUtils.callMethod(source, "getComponent", new Object[] {index});
    }
    
    private String getName(int index) {
        return (String) ReflectionUtils.callMethod(source, "getName", new Object[] {index});
    }

    private int getTabCount() {
        Vector components = (Vector) ReflectionUtils.getDeclaredField(source, "componentList");
        // The tab count is the size of the componentList vector; if the field is absent the panel
        // reports no children at all.
        return (components != null) ? components.size() : 0;
    }
    
    protected class AccessibleJFTabPanelTab extends AccessibleJFComponent {
        /**
         * Key for every lookup this tab makes against the outer panel; it is fixed when the
         * wrapper is built.
         */
        private int indexInParent;
        
        public AccessibleJFTabPanelTab(int indexInParent) {
            // The tab has no source object of its own; every value comes from the outer panel
            // through indexInParent.
            super(null);
            this.indexInParent = indexInParent;
        }
        
        @Override
        public String getAccessibleName() {
            return AccessibleJFTabPanel.this.getName(indexInParent);
        }
        
        @Override
        public Accessible getAccessibleParent() {
            return AccessibleJFTabPanel.this;
        }
        
        // Each tab has exactly one child: the component shown by that tab.
        @Override
        public Accessible getAccessibleChild(int i) {
            // The argument i is not used: the page is always the component at this tab's index,
            // and a null component or one with no accessible form gives null.
            Component component = AccessibleJFTabPanel.this.getComponent(indexInParent);
            Accessible page = (component != null) ? CustomTranslator.getAccessible(component) : null;
            if (page != null) {
                // the page's parent is its tab, as for the pages of a Swing JTabbedPane
                page.getAccessibleContext().setAccessibleParent(this);
            }
            return page;
        }
        
        @Override
        public int getAccessibleChildrenCount() {
            return 1;
        }
        
        @Override
        public int getAccessibleIndexInParent() {
            return indexInParent;
        }
        
        @Override
        public AccessibleRole getAccessibleRole() {
            return AccessibleRole.PAGE_TAB;
        }
        
        @Override
        public AccessibleStateSet getAccessibleStateSet() {
            AccessibleStateSet stateSet = super.getAccessibleStateSet();
            // Every tab is selectable; SELECTED is added only for the tab whose index equals the
            // current nowIndex.
            stateSet.add(AccessibleState.SELECTABLE);

            if (AccessibleJFTabPanel.this.getSelectedIndex() == indexInParent) {
                stateSet.add(AccessibleState.SELECTED);
            }
            return stateSet;
        }
    }
}
