// Stand-in for the Fujitsu JBK library (com.fujitsu.component.gui), which can't be had here.
package com.fujitsu.component.gui;

public class JFToggleButton extends JFComponent {
    private String label;
    private boolean state;
    private Object buttonGroup;

    public JFToggleButton(String label, Object buttonGroup) {
        this.label = label;
        this.buttonGroup = buttonGroup;
    }

    public String getLabel() {
        return label;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public Object getButtonGroup() {
        return buttonGroup;
    }
}
