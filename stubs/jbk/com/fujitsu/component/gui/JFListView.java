// Stand-in for the Fujitsu JBK library (com.fujitsu.component.gui), which can't be had here.
package com.fujitsu.component.gui;

import java.util.Vector;

public class JFListView extends JFContainer {
    private Vector<String> items = new Vector<String>();
    private int selectedIndex = -1;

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

    public void select(int index) {
        selectedIndex = index;
    }
}
