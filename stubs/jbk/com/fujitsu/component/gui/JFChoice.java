// Stand-in for the Fujitsu JBK library (com.fujitsu.component.gui), which can't be had here.
package com.fujitsu.component.gui;

import java.awt.ItemSelectable;
import java.awt.event.ItemListener;
import java.util.Vector;

public class JFChoice extends JFComponent implements ItemSelectable {
    private Vector<String> items = new Vector<String>();
    private int selectedIndex = -1;
    private Vector<ItemListener> listeners = new Vector<ItemListener>();

    public void addItem(String item) {
        items.add(item);
    }

    public int getItemCount() {
        return items.size();
    }

    public String getItem(int index) {
        return items.get(index);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    // like java.awt.Choice.select, a selection made by the program notifies no listener
    public void select(int index) {
        selectedIndex = index;
    }

    public Object[] getSelectedObjects() {
        return selectedIndex < 0 ? null : new Object[] { items.get(selectedIndex) };
    }

    public void addItemListener(ItemListener listener) {
        listeners.add(listener);
    }

    public void removeItemListener(ItemListener listener) {
        listeners.remove(listener);
    }

    public ItemListener[] getItemListeners() {
        return listeners.toArray(new ItemListener[listeners.size()]);
    }
}
