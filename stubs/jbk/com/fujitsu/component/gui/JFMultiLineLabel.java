// Stand-in for the Fujitsu JBK library (com.fujitsu.component.gui), which can't be had here.
package com.fujitsu.component.gui;

public class JFMultiLineLabel extends JFComponent {
    private String text;

    public JFMultiLineLabel(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
