/*
 * Presents a list view object as an accessible list with a single selection, reading its item
 * count, selected index and item text by reflection at each call. Children are not cached: each
 * request for child i builds a fresh item wrapper holding only its index, which asks the list for
 * its text when named. Selection changes go through select on the list, with -1 clearing it, so at
 * most one child is reported selected.
 */
package com.zalretec.CustomAccessible.JBK;

import com.zalretec.CustomAccessible.ReflectionUtils;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;

public class AccessibleJFListView extends AccessibleJFContainer implements AccessibleSelection {
    public AccessibleJFListView(Object source) {
        super(source);
    }

    public AccessibleRole getAccessibleRole() {
        return AccessibleRole.LIST;
    }

    public void addAccessibleSelection(int i) {
        if ((i >= 0) && (i < getAccessibleChildrenCount())) {
            select(i);
        }
    }

    public void clearAccessibleSelection() {
        select(-1);
    }

    public Accessible getAccessibleSelection(int i) {
        // Any valid selection index maps to the one selected child; with nothing selected the
        // count is 0, so every i gives null.
        return ((i >= 0) && (i < getAccessibleSelectionCount())) ? getAccessibleChild(getSelectedIndex()) : null;
    }

    public int getAccessibleSelectionCount() {
        return (getSelectedIndex() >= 0) ? 1 : 0;
    }

    public boolean isAccessibleChildSelected(int i) {
        // The i >= 0 test keeps i = -1 from matching the -1 that stands for no selection.
        return (getSelectedIndex() == i) && (i >= 0);
    }

    public void removeAccessibleSelection(int i) {
        if (isAccessibleChildSelected(i))
            clearAccessibleSelection();
    }

    public void selectAllAccessibleSelection() {
        // A list view holds a single selection, so do nothing
    }

    public Accessible getAccessibleChild(int i) {
        return ((i >= 0) && (i < getAccessibleChildrenCount())) ? new AccessibleJFListViewItem(i) : null;
    }

    public int getAccessibleChildrenCount() {
        Number itemCount = (Number) ReflectionUtils.callMethod(source, "getItemCount");
        // A null result from the reflective call is read as an empty list.
        return (itemCount != null) ? itemCount.intValue() : 0;
    }

    private int getSelectedIndex() {
        Number selectedIndex = (Number) ReflectionUtils.callMethod(source, "getSelectedIndex");
        // A null result is read as -1, no selection.
        return (selectedIndex != null) ? selectedIndex.intValue() : -1;
    }

    private void select(int index) {
        ReflectionUtils.callMethod(source, "select", new Object[] {index});
    }

    protected class AccessibleJFListViewItem extends AccessibleJFComponent {
        /**
         * Position of the item in the list, also the index passed to getItem.
         */
        int indexInParent;

        public AccessibleJFListViewItem(int indexInParent) {
            // The item has no source object of its own; its text is fetched from the enclosing
            // list.
            super(null);
            this.indexInParent = indexInParent;
        }

        public String getAccessibleName() {
            return (String) ReflectionUtils.callMethod(AccessibleJFListView.this.getSource(), "getItem", new Object[] {indexInParent});
        }

        public Accessible getAccessibleParent() {
            return AccessibleJFListView.this;
        }

        public Accessible getAccessibleChild(int i) {
            return null;
        }

        public int getAccessibleChildrenCount() {
            return 0;
        }

        public int getAccessibleIndexInParent() {
            return indexInParent;
        }

        public AccessibleRole getAccessibleRole() {
            return AccessibleRole.LIST_ITEM;
        }
    }
}
