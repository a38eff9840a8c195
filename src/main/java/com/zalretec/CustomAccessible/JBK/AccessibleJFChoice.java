/*
 * Presents a choice widget, reached through reflective calls on its source, as an accessible combo
 * box whose children are per-item label contexts. Selection is single and goes through the private
 * select helper. That helper both calls the source's select method and delivers an item-state
 * event straight to each registered item listener. No accessible actions are offered.
 */
package com.zalretec.CustomAccessible.JBK;

import com.zalretec.CustomAccessible.ReflectionUtils;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleAction;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;

public class AccessibleJFChoice extends AccessibleJFComponent implements AccessibleAction, AccessibleSelection {
    public AccessibleJFChoice(Object source) {
        super(source);
    }

    public AccessibleRole getAccessibleRole() {
        return AccessibleRole.COMBO_BOX;
    }

    /**
     * Out-of-range indices are ignored; valid ones go through select so listeners hear of the
     * change.
     */
    public void addAccessibleSelection(int i) {
        int count = getAccessibleChildrenCount();
        if ((i >= 0) && (i < count)) {
            select(i);
        }
    }

    /**
     * Clearing is done as select(-1), which passes -1 to the source and notifies listeners with a
     * SELECTED event carrying -1.
     */
    public void clearAccessibleSelection() {
        select(-1);
    }

    /**
     * With a selection the count is 1, so only i = 0 returns the selected item; any other i, or no
     * selection, gives null.
     */
    public Accessible getAccessibleSelection(int i) {
        int count = getAccessibleSelectionCount();
        return ((i >= 0) && (i < count)) ? getAccessibleChild(getSelectedIndex()) : null;
    }

    public int getAccessibleSelectionCount() {
        return (getSelectedIndex() >= 0) ? 1 : 0;
    }

    public boolean isAccessibleChildSelected(int i) {
        return (getSelectedIndex() == i) && (i >= 0);
    }

    public void removeAccessibleSelection(int i) {
        if (isAccessibleChildSelected(i))
            clearAccessibleSelection();
    }

    public void selectAllAccessibleSelection() {
        // A choice holds a single selection, so do nothing
    }

    public boolean doAccessibleAction (int index) {
        return false;
    }

    public int getAccessibleActionCount() {
        return 0;
    }

    public String getAccessibleActionDescription (int index) {
        return null;
    }

    /**
     * Children are made for any non-negative index, without comparing it to the item count.
     */
    public Accessible getAccessibleChild(int i) {
        return (i >= 0) ? new AccessibleJFChoiceItem(i) : null;
    }

    public int getAccessibleChildrenCount() {
        Number itemCount = (Number) ReflectionUtils.callMethod(source, "getItemCount");
        return (itemCount!=null) ? itemCount.intValue() : 0;
    }

    private int getSelectedIndex(){
        Number selectedIndex = (Number) ReflectionUtils.callMethod(source, "getSelectedIndex");
        return (selectedIndex!=null) ? selectedIndex.intValue() : -1;
    }

    private void select(int index){
        // combo box should fire an event to notify the selection.
        ReflectionUtils.callMethod(source, "select", new Object[] {index});
        // The source must implement ItemSelectable for this cast; the event carries the index as
        // its item and is marked SELECTED.
        ItemEvent e = new ItemEvent((ItemSelectable) source, ItemEvent.ITEM_STATE_CHANGED, new Integer(index), ItemEvent.SELECTED);
        // Listeners are called directly, one after another on the calling thread, after the
        // source's select has run.
        ItemListener[] listeners = getItemListeners();
        for (int i = 0; i < listeners.length; i++)
            listeners[i].itemStateChanged(e);
    }

    private ItemListener[] getItemListeners() {
        return (ItemListener[]) ReflectionUtils.callMethod(source, "getItemListeners");
    }

    /**
     * The item is built with a null source, so its name is fetched from the outer choice's getItem
     * for its index.
     */
    protected class AccessibleJFChoiceItem extends AccessibleJFComponent
    {

        int indexInParent;

        public AccessibleJFChoiceItem(int indexInParent)
        {
            super(null);
            this.indexInParent = indexInParent;
        }

        // AccessibleContext methods

        public String getAccessibleName() {
            return (String) ReflectionUtils.callMethod(AccessibleJFChoice.this.getSource(), "getItem", new Object[] {indexInParent});
        }

        public Accessible getAccessibleParent() {
            return AccessibleJFChoice.this;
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
            return AccessibleRole.LABEL;
        }
    }
}
