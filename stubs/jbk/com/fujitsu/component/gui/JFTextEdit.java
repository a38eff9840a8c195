// Stand-in for the Fujitsu JBK library (com.fujitsu.component.gui), which can't be had here.
package com.fujitsu.component.gui;

public class JFTextEdit extends JFField {
    /**
     * The caret always sits at the end of the text in this stub, unlike the JBK edit, where it
     * moves with typing and clicks.
     */
    public int getCaretPosition() {
        return getLength();
    }

    public int getContentLength() {
        return getLength();
    }
}
