// Stand-in for the Fujitsu JBK library (com.fujitsu.component.gui), which can't be had here.
package com.fujitsu.component.gui;

public class JFProgressbar extends JFComponent {
    private int minimum;
    private int maximum;
    private int value;

    public JFProgressbar(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
        this.value = minimum;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = Math.max(minimum, Math.min(maximum, value));
    }

    public int getMinimum() {
        return minimum;
    }

    public int getMaximum() {
        return maximum;
    }
}
