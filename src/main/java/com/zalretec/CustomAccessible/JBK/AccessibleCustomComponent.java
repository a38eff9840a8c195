package com.zalretec.CustomAccessible.JBK;

import com.zalretec.CustomAccessible.CustomTranslator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.IllegalComponentStateException;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusListener;
import java.util.Locale;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleAction;
import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleText;
import javax.accessibility.AccessibleValue;

/**
 * Exposes an arbitrary source object as its own AccessibleContext and AccessibleComponent. If the
 * source is not a Component or Container, queries fall back to null, false, zero, white or the
 * default locale instead of throwing.
 */
public class AccessibleCustomComponent extends javax.accessibility.AccessibleContext implements javax.accessibility.Accessible, java.io.Serializable,
        javax.accessibility.AccessibleComponent {
    protected Object source = null;

    /**
     * The source may be null. In that case no children are linked and every query takes its
     * fallback.
     */
    public AccessibleCustomComponent(Object source) {
        this.source = source;
        InitializeChildrenParent();
    }

    public Object getSource() {
        return source;
    }

    /**
     * Makes this context the parent of each Accessible child whose context has no parent yet. A
     * parent that is already set is left as it is. This runs only at construction, so children
     * added to the container later are not linked here.
     */
    private void InitializeChildrenParent() {
        Container c = (source instanceof Container) ? (Container)source : null;
        if (c != null) {
            Component[] children = c.getComponents();
            if (children != null) {
                int count = children.length;
                for (int index = 0; index < count; index++) {
                    if (children[index] instanceof Accessible) {
                        AccessibleContext ac = children[index].getAccessibleContext();
                        if (ac != null) {
                            if (ac.getAccessibleParent() == null) {
                                ac.setAccessibleParent(this);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Gets the AccessibleContext associated with this object.
     *
     * @return AccessibleContext of this object
     */
    public AccessibleContext getAccessibleContext() {
        return this;
    }

    /**
     * These checks on "this" let a subclass expose an interface just by implementing it, without
     * overriding the getter.
     */
    @Override
    public AccessibleComponent getAccessibleComponent() {
        return ((this instanceof AccessibleComponent) ? (AccessibleComponent) this : null);
    }

    @Override
    public AccessibleText getAccessibleText() {
        return ((this instanceof AccessibleText) ? (AccessibleText) this : null);
    }

    @Override
    public AccessibleValue getAccessibleValue() {
        return ((this instanceof AccessibleValue) ? (AccessibleValue) this : null);
    }

    @Override
    public AccessibleSelection getAccessibleSelection() {
        return ((this instanceof AccessibleSelection) ? (AccessibleSelection) this : null);
    }

    @Override
    public AccessibleAction getAccessibleAction() {
        return ((this instanceof AccessibleAction) ? (AccessibleAction) this : null);
    }

    /**
     * Gets the role of this object.
     *
     * @return an instance of AccessibleRole describing the role of the object -
     * AccessibleRole.AWT_COMPONENT
     *
     * @see javax.accessibility.AccessibleRole
     */
    public AccessibleRole getAccessibleRole() {
        return AccessibleRole.AWT_COMPONENT;
    }

    public AccessibleStateSet getAccessibleStateSet() {
        AccessibleStateSet states = new AccessibleStateSet();
        Component c = (source instanceof Component) ? (Component)source : null;

        if (c != null) {
            // Find an ancestor window whose focus owner is this component
            Container p = c.getParent();
            while (p != null) {
                if (p instanceof Window) {
                    Window w = (Window) p;
                    if (w.getFocusOwner() == c) {
                        states.add(AccessibleState.FOCUSED);
                        break;
                    }
                }

                p = p.getParent();
            }

            if (isEnabled())
                states.add(AccessibleState.ENABLED);

            if (isVisible())
                states.add(AccessibleState.VISIBLE);

            if (isShowing())
                states.add(AccessibleState.SHOWING);

            if (isFocusTraversable())
                states.add(AccessibleState.FOCUSABLE);

            else if (source instanceof MenuItem)
                states.add(AccessibleState.FOCUSABLE);
        }
        return states;
    }

    /**
     * This is the raw component name, which may be null. Subclasses may reshape it.
     */
    public String getAccessibleName(){
        Component c = (source instanceof Component) ? (Component)source : null;
        return (c != null) ? c.getName() : null;
    }

    @Override
    public Locale getLocale() throws IllegalComponentStateException {
        Component c = (source instanceof Component) ? (Component)source : null;
        // A non-component source reports the JVM default locale.
        return (c != null) ? c.getLocale() : Locale.getDefault();
    }

    /*
     * Returns the bounding rectangle of this object
     *
     * @return the bounding rectangle of this object
     *
     * @see getLocationOnScreen
     */
    public Rectangle getBounds(){
        Component c = (source instanceof Component) ? (Component)source : null;
        return (c != null) ? c.getBounds() : null;
    }

    /*
     * Returns the location of this object with respect
     * to the parent object
     *
     * @return the location of this object
     *
     * @see getLocationOnScreen
     */
    public Point getLocation(){
        Component c = (source instanceof Component) ? (Component)source : null;
        return (c != null) ? c.getLocation() : null;
    }

    /*
     * Returns the location of this object on the screen.
     *
     * @return the location of this object on the screen; null
     * if this object is not on the screen
     *
     * @see getBounds
     * @see getLocation
     */
    public Point getLocationOnScreen(){
        Component c = (source instanceof Component) ? (Component)source : null;
        // Component.getLocationOnScreen throws IllegalComponentStateException when the component
        // is not showing, so null is returned first.
        return (c != null && c.isShowing()) ? c.getLocationOnScreen() : null;
    }

    public Dimension getSize(){
        Component c = (source instanceof Component) ? (Component)source : null;
        return (c != null) ? c.getSize() : null;
    }

    public boolean isEnabled(){
        Component c = (source instanceof Component) ? (Component)source : null;
        return (c != null) ? c.isEnabled() : false;
    }

    public boolean isFocusTraversable(){
        Component c = (source instanceof Component) ? (Component)source : null;
        if (c != null) {
            // If isFocusable fails with an Error, such as NoSuchMethodError on a runtime lacking
            // it, the deprecated isFocusTraversable answers instead.
            try {
                return c.isFocusable();
            } catch (Error err) {
                return c.isFocusTraversable();
            }
        }
        return false;
    }

    public boolean isShowing(){
        Component c = (source instanceof Component) ? (Component)source : null;
        return (c != null) ? c.isShowing() : false;
    }

    public boolean isVisible(){
        Component c = (source instanceof Component) ? (Component)source : null;
        return (c != null) ? c.isVisible() : false;
    }

    public boolean contains(java.awt.Point p) {
        Component c = (source instanceof Component) ? (Component)source : null;
        return (c != null) ? c.contains(p) : false;
    }

    public java.awt.Color getBackground() {
        Component c = (source instanceof Component) ? (Component)source : null;
        // A non-component source reports white. The foreground below uses the same fallback.
        return (c != null) ? c.getBackground() : Color.WHITE;
    }

    public java.awt.Cursor getCursor() {
        Component c = (source instanceof Component) ? (Component)source : null;
        return (c != null) ? c.getCursor() : null;
    }

    public java.awt.Font getFont() {
        Component c = (source instanceof Component) ? (Component)source : null;
        return (c != null) ? c.getFont() : null;
    }

    public java.awt.FontMetrics getFontMetrics(java.awt.Font f) {
        Component c = (source instanceof Component) ? (Component)source : null;
        return (c != null) ? c.getFontMetrics(f) : null;
    }

    public Color getForeground() {
        Component c = (source instanceof Component) ? (Component)source : null;
        return (c != null) ? c.getForeground() : Color.WHITE;
    }

    /*
     * Adding focus listeners is not supported.
     *
     * @param l the focus listener
     */
    public void addFocusListener(FocusListener l) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /*
     * Removing focus listeners is not supported.
     *
     * @param l the focus listener
     */
    public void removeFocusListener(FocusListener l) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /*
     * Requests focus for the underlying component, if there is one.
     *
     * @see isFocusTraversable
     */
    public void requestFocus() {
        Component c = (source instanceof Component) ? (Component)source : null;
        if (c != null)
            c.requestFocus();
    }

    /*
     * Setting the background color is not supported.
     *
     * @param c the new Color for the background
     */
    public void setBackground(Color c) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /*
     * Setting the bounds is not supported.
     *
     * @param r the rectangle indicating this component's bounds
     */
    public void setBounds(Rectangle r) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /*
     * Setting the cursor is not supported.
     *
     * @param cursor the new cursor for this object
     */
    public void setCursor(Cursor cursor) {
        throw new UnsupportedOperationException("Not implemented yet");
    }
    /*
     * Setting the enabled state is not supported.
     *
     * @param b the new enabled state
     */
    public void setEnabled(boolean b) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /*
     * Setting the font is not supported.
     *
     * @param f the new Font for this object
     */
    public void setFont(Font f) {
        throw new UnsupportedOperationException("Not implemented yet");
    }
    /*
     * Setting the foreground color is not supported.
     *
     * @param c the new Color for the foreground
     */
    public void setForeground(Color c) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /*
     * Setting the location is not supported.
     * @param point the new position for this component
     */
    public void setLocation(Point point) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /*
     * Resizing is not supported.
     * @param d the new size for this component
     */
    public void setSize(Dimension d) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /*
     * Setting the visible state is not supported.
     * @param b the new visible state
     */
    public void setVisible(boolean b) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /*
     * Returns the Accessible child contained at the local coordinate Point, if one exists.
     *
     * @param p the point, given in the coordinate space of this object
     * @return the Accessible, if it exists, at the specified location; else null
     */
    public Accessible getAccessibleAt(Point p) {
        Container c = (source instanceof Container) ? (Container)source : null;

        if (c != null) {
            // Container.getComponentAt returns the container itself for a point inside it but on
            // no child. The result can therefore be this container's own accessible, and it is
            // null for a point outside.
            Component comp = c.getComponentAt(p);
            if (comp != null)
                return CustomTranslator.getAccessible(comp);
        }
        return null;
    }

    /*
     * Returns the Accessible parent of this object, if one exists.
     *
     * @return the Accessible parent; else null
     */
    public Accessible getAccessibleParent() {
        // An explicitly set parent, including one set by a container's constructor, takes
        // precedence over the AWT parent.
        if (accessibleParent!=null) {
            return accessibleParent;
        } else {
            Component c = (source instanceof Component) ? (Component)source : null;
            if (c != null) {
                Container p = c.getParent(); // gets the container parent of the component
                if (p != null)
                    return CustomTranslator.getAccessible(p);
            }
        }
        return null;
    }

    /*
     * Returns the nth Accessible child of the object.
     *
     * @param i zero-based index of child
     * @return the nth Accessible child of the object
     */
    public Accessible getAccessibleChild(int i) {
        Container c = (source instanceof Container) ? (Container)source : null;

        if (c != null) {
            // Container.getComponent throws ArrayIndexOutOfBoundsException for an index outside
            // 0..count-1.
            Component comp = c.getComponent(i);
            if (comp != null)
                return CustomTranslator.getAccessible(comp);
        }
        return null;
    }

    /*
     * Returns the number of components in the source container.
     *
     * @return the number of accessible children in the object.
     */
    public int getAccessibleChildrenCount() {
        Container c = (source instanceof Container) ? (Container)source : null;
        // Every AWT child is counted, whether or not it is Accessible.
        return (c != null) ? c.getComponentCount() : 0;
    }

    /*
     * Returns the zero-based index of this object in its parent.
     *
     * @return the zero-based index of this object in its parent; 0 if it
     * has no parent or is not found there.
     *
     * @see getAccessibleParent
     * @see getAccessibleChildrenCount
     * @see getAccessibleChild
     */
    public int getAccessibleIndexInParent() {
        // Matching uses equals against the source. A return of 0 means the first child, no parent
        // or not found alike.
        Component c = (source instanceof Component) ? (Component)source : null;
        if(c != null) {
            Container p = c.getParent();
            if (p != null) {
                Component children[] = p.getComponents();
                for(int i = 0 ; i < children.length;i++){
                    if(children[i].equals(source))
                        return i;
                }
            }
        }
        return 0;
    }
}
