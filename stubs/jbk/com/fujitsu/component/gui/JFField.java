// Stand-in for the Fujitsu JBK library (com.fujitsu.component.gui), which can't be had here.
package com.fujitsu.component.gui;

public class JFField extends JFComponent {
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getLength() {
        return text.length();
    }
}
