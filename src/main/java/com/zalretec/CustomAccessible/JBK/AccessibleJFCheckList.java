/*
 * Exposes a check-list widget as an accessible list with one check-box child per item, reaching
 * the widget only through reflective calls on its source object. List-level data such as item
 * count, selection, scroll position and row geometry is fetched by method or field name from the
 * source. Each child is a lightweight item context that holds only its index and asks the
 * enclosing list for everything else. Selection is treated as single: at most one selected index
 * is reported, and selecting a row goes through the source's select method.
 */
package com.zalretec.CustomAccessible.JBK;

import com.zalretec.CustomAccessible.ReflectionUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;

public class AccessibleJFCheckList extends AccessibleJFContainer implements AccessibleSelection {
    public AccessibleJFCheckList(Object source) {
        super(source);
    }

    public AccessibleRole getAccessibleRole() {
        return AccessibleRole.LIST;
    }

    /**
     * Indices outside 0..count-1 are ignored silently, so asking for row 7 of a 5-item list
     * selects nothing.
     */
    public void addAccessibleSelection(int i) {
        int count = this.getAccessibleChildrenCount();
        if ((i >= 0) && (i < count)) {
            select(i);
        }
    }

    public void clearAccessibleSelection() {
        deselectAll();
    }

    /**
     * Only position 0 of the selection exists, since at most one row is selected; with no
     * selection the index is -1 and the child lookup returns null.
     */
    public Accessible getAccessibleSelection(int i) {
        return (i == 0) ? getAccessibleChild(getSelectedIndex()) : null;
    }

    public int getAccessibleSelectionCount() {
        return (getSelectedIndex() >= 0) ? 1 : 0;
    }

    /**
     * The i >= 0 test keeps i = -1 from matching the -1 reported when nothing is selected.
     */
    public boolean isAccessibleChildSelected(int i) {
        return (getSelectedIndex() == i) && (i >= 0);
    }

    public void removeAccessibleSelection(int i) {
        if (isAccessibleChildSelected(i))
            deselectAll();
    }

    public void selectAllAccessibleSelection() {
        // Only a single selection is handled, so do nothing
    }

    /**
     * A fresh item context is built on every call, so two lookups of the same row give different
     * objects.
     */
    public Accessible getAccessibleChild(int i) {
        return ((i >= 0) && (i < getAccessibleChildrenCount())) ? new AccessibleJFCheckListItem(i) : null;
    }

    public int getAccessibleChildrenCount() {
        return getItemCount();
    }

    private int getItemCount() {
        // A null from the reflective call counts as an empty list.
        Number itemCount = (Number) ReflectionUtils.callMethod(source, "getItemCount");
        return (itemCount!=null) ? itemCount.intValue() : 0;
    }

    private String getItem(int index) {
        return (String) ReflectionUtils.callMethod(source, "getItem", new Object[] {index});
    }

    private void select(int index) {
        ReflectionUtils.callMethod(source, "select", new Object[] {index});
    }

    private void deselectAll() {
        ReflectionUtils.callMethod(source, "deselectAll");
    }

    /**
     * -1 stands for no selection and is also the value used when the reflective call yields null.
     */
    private int getSelectedIndex() {
        Number selectedIndex = (Number) ReflectionUtils.callMethod(source, "getSelectedIndex");
        return (selectedIndex!=null) ? selectedIndex.intValue() : -1;
    }

    private int getTopIndex() {
        Number topIndex = (Number) ReflectionUtils.callMethod(source, "getTopIndex");
        return (topIndex!=null) ? topIndex.intValue() : 0;
    }

    /**
     * Row height and visible row count are read from fields declared on the source, not from
     * getters. A null value gives 0, which makes every item's height 0 and isVisible false for
     * every row.
     */
    private int getRowHeight() {
        Number rowHeight = (Number) ReflectionUtils.getDeclaredField(source, "rowHeight");
        return (rowHeight!=null) ? rowHeight.intValue() : 0;
    }

    private int getVisibleRows() {
        Number visibleRows = (Number) ReflectionUtils.getDeclaredField(source, "visibleRows");
        return (visibleRows!=null) ? visibleRows.intValue() : 0;
    }

    private Rectangle getViewportRect() {
        return (Rectangle) ReflectionUtils.callMethod(source, "getViewportRect");
    }

    private boolean getState(int index) {
        Boolean state = (Boolean) ReflectionUtils.callMethod(source, "getState", new Object[] {index});
        return (state!=null) ? state.booleanValue() : false;
    }

    /**
     * The item is built with a null source, so base methods that read the source fall back to
     * their defaults. The overrides here route name, state, geometry and visibility through the
     * outer list instead.
     */
    protected class AccessibleJFCheckListItem extends AccessibleJFComponent
    {
        int indexInParent;

        public AccessibleJFCheckListItem(int indexInParent)
        {
            super(null);
            this.indexInParent = indexInParent;
        }

        // AccessibleContext methods

        public String getAccessibleName() {
            return AccessibleJFCheckList.this.getItem(indexInParent);
        }

        public Accessible getAccessibleParent() {
              return AccessibleJFCheckList.this;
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
            return AccessibleRole.CHECK_BOX;
        }

        /**
         * Starts from the list's own state set, so an item shares the list's enabled, showing and
         * focus states, and adds CHECKED when the source reports the row's state as true.
         */
        public AccessibleStateSet getAccessibleStateSet() {

            AccessibleStateSet states = AccessibleJFCheckList.this.getAccessibleStateSet();

            if (getState(indexInParent)) {
                states.add(AccessibleState.CHECKED);
            }
            return states;
    }

        /**
         * Keeps the viewport's x and width and places the row by its offset from the first visible
         * row: index 5, top index 2 and row height 16 give y = 48 and height 16. Rows above the
         * top get a negative y.
         */
        public Rectangle getBounds() {
            Rectangle rect = AccessibleJFCheckList.this.getViewportRect();
            if (rect != null) {
                rect.y = (indexInParent - AccessibleJFCheckList.this.getTopIndex()) * AccessibleJFCheckList.this.getRowHeight();
                rect.height = AccessibleJFCheckList.this.getRowHeight();
            }
            return rect;
        }

        public Point getLocation() {
            Rectangle rect = getBounds();
            return (rect != null) ? rect.getLocation() : null;
        }

        /**
         * Adds the row's offset within the list to the list's screen position, so a row at (0, 48)
         * in a list at (100, 200) gives (100, 248).
         */
        public Point getLocationOnScreen() {
            if ((AccessibleJFCheckList.this == null) || !AccessibleJFCheckList.this.isShowing()) {
                return null;
            }

            Point listLocation = AccessibleJFCheckList.this.getLocationOnScreen();
            Point componentLocation = this.getLocation();

            if ((listLocation != null) && (componentLocation != null)) {
                Point loc = listLocation;
                loc.translate(componentLocation.x, componentLocation.y);

                return loc;
            }

            return null;
        }

        public Dimension getSize() {
            Rectangle rect = getBounds();
            return (rect != null) ? new Dimension(rect.width,rect.height) : null;
        }

        public boolean isShowing() {
            return AccessibleJFCheckList.this.isShowing();
        }

        public boolean isEnabled() {
            return AccessibleJFCheckList.this.isEnabled();
        }

        /**
         * A row counts as visible only inside the scrolled window of rows: top index 2 with 5
         * visible rows covers indices 2 to 6.
         */
        public boolean isVisible() {
            int topIndex = getTopIndex();
            int rows = getVisibleRows();
            return ((indexInParent >= topIndex) && (indexInParent < (topIndex + rows)));
        }
    }
}
