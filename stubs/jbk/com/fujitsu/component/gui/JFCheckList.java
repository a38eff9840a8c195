// Stand-in for the Fujitsu JBK library (com.fujitsu.component.gui), which can't be had here.
package com.fujitsu.component.gui;

import java.awt.Rectangle;
import java.util.Vector;

public class JFCheckList extends JFContainer {
    private Vector<String> items = new Vector<String>();
    private Vector<Boolean> states = new Vector<Boolean>();
    private int selectedIndex = -1;
    private int topIndex = 0;
    private int rowHeight = 20;
    private int visibleRows;

    public JFCheckList(int visibleRows) {
        this.visibleRows = visibleRows;
    }

    public void addItem(String item, boolean state) {
        items.add(item);
        states.add(Boolean.valueOf(state));
    }

    public int getItemCount() {
        return items.size();
    }

    public String getItem(int index) {
        return items.get(index);
    }

    public boolean getState(int index) {
        return states.get(index).booleanValue();
    }

    public void select(int index) {
        selectedIndex = index;
    }

    public void deselectAll() {
        selectedIndex = -1;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getTopIndex() {
        return topIndex;
    }

    public Rectangle getViewportRect() {
        return new Rectangle(0, 0, getWidth(), visibleRows * rowHeight);
    }
}
