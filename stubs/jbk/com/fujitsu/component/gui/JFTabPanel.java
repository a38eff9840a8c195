// Stand-in for the Fujitsu JBK library (com.fujitsu.component.gui), which can't be had here.
package com.fujitsu.component.gui;

import java.awt.Component;
import java.util.Vector;

public class JFTabPanel extends JFContainer {
    private static final int TAB_HEIGHT = 24;

    private Vector<Component> componentList = new Vector<Component>();
    private Vector<String> names = new Vector<String>();
    private int nowIndex = -1;

    public void addTab(String name, Component component) {
        componentList.add(component);
        names.add(name);
        add(component);
        if (nowIndex < 0) {
            nowIndex = 0;
        } else {
            component.setVisible(false);
        }
    }

    public String getName(int index) {
        return names.get(index);
    }

    public void show(int index) {
        nowIndex = index;
        for (int i = 0; i < componentList.size(); i++) {
            componentList.get(i).setVisible(i == index);
        }
    }

    public boolean isControlEnabled() {
        return isEnabled();
    }

    public void doLayout() {
        for (int i = 0; i < componentList.size(); i++) {
            componentList.get(i).setBounds(0, TAB_HEIGHT, getWidth(), getHeight() - TAB_HEIGHT);
        }
    }
}
