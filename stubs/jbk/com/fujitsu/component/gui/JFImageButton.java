// Stand-in for the Fujitsu JBK library (com.fujitsu.component.gui), which can't be had here.
package com.fujitsu.component.gui;

import java.awt.event.ActionListener;
import java.util.Vector;

public class JFImageButton extends JFComponent {
    private Vector<ActionListener> listeners = new Vector<ActionListener>();

    /**
     * Listeners are only stored here; nothing ever fires them, unlike a JBK button, which notifies
     * them when clicked.
     */
    public void addActionListener(ActionListener listener) {
        listeners.add(listener);
    }

    public ActionListener[] getActionListeners() {
        return listeners.toArray(new ActionListener[listeners.size()]);
    }
}
