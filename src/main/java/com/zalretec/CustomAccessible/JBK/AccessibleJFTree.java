/*
 * Presents a tree component, reached only by reflection on source, as a Java Accessibility tree.
 * The outer class answers for the top level: the root alone when the root is visible, otherwise
 * the root's children. Each AccessibleJFTreeNode holds one reflected node, its index and its
 * accessible parent, and sends every query back to the outer class's private reflection helpers.
 * Those helpers turn null results into false, 0, null or an empty string. Node wrappers are built
 * anew on every child or selection lookup, so nothing is cached between calls. Row bounds come
 * from the component's visible-node list, row height, scroll value and header height.
 */
package com.zalretec.CustomAccessible.JBK;

import com.zalretec.CustomAccessible.ReflectionUtils;
import com.zalretec.UiBotTrace;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;

// Accessible wrapper for a JFTree, accessed through reflection
public class AccessibleJFTree extends AccessibleJFContainer implements AccessibleSelection {

    public AccessibleJFTree(Object source) {
        super(source);
    }

    @Override
    public AccessibleRole getAccessibleRole() {
        return AccessibleRole.TREE;
    }

    @Override
    public int getAccessibleChildrenCount() {
        // A visible root makes the tree report exactly one child. Otherwise it reports the root's
        // child count, which is 0 with a trace error when getRoot yields null.
        return (isVisibleRoot()) ? 1 : getChildCount(getRoot());
    }

    @Override
    public Accessible getAccessibleChild(int i) {
        // The count check keeps every later branch in range. It also makes a hidden, null root
        // return null, because its count is 0.
        if (i < 0 || i >= getAccessibleChildrenCount()) {
            return null;
        }
        if (!isVisibleRoot()) {
            // Top-level nodes get a null parentNode, so their getAccessibleParent falls back to
            // this tree.
            return new AccessibleJFTreeNode(getChild(getRoot(), i), i, null);
        } else if (i == 0) {
            Object root = getRoot();
            if (root != null) {
                return new AccessibleJFTreeNode(root, i, null);
            }
        }
        // Reached when the root is visible but getRoot yields null, since the count is then still
        // 1.
        return null;
    }

    @Override
    public void addAccessibleSelection(int i) {
        // Only index 0 is honoured, and it always means the root. The root is selected first and
        // then passed to setTopNode. Each call skips with a trace when the root is null.
        if (i == 0) {
            Object root = getRoot();
            select(root);
            setTopNode(root);
        }
    }

    @Override
    public void clearAccessibleSelection() {
        deselect(getRoot());
    }

    @Override
    public Accessible getAccessibleSelection(int i) {
        // The selection count is only 0 or 1, so only i == 0 can return a wrapper, and only while
        // the root is selected.
        return (i < 0 || i >= getAccessibleSelectionCount())
                ? null : new AccessibleJFTreeNode(getRoot(), 0, null);
    }

    @Override
    public int getAccessibleSelectionCount() {
        return (isSelected(getRoot())) ? 1 : 0;
    }

    @Override
    public boolean isAccessibleChildSelected(int i) {
        if (i == 0) {
            return isSelected(getRoot());
        }
        return false;
    }

    @Override
    public void removeAccessibleSelection(int i) {
        if (i == 0) {
            deselect(getRoot());
        }
    }

    @Override
    public void selectAllAccessibleSelection() {
        // Selects just the root through index 0, whatever the multiple mode. The node-level
        // version, by contrast, checks isMultipleMode.
        addAccessibleSelection(0);
    }

    /**
     * JFTree.isVisibleRoot()
     */
    private boolean isVisibleRoot() {
        // A null reflective result is read as false; the other helpers below use the same fallback
        // pattern.
        Boolean ret = (Boolean) ReflectionUtils.callMethod(source, "isVisibleRoot");
        return ret != null ? ret.booleanValue() : false;
    }

    /**
     * JFTree.getRoot()
     */
    private Object getRoot() {
        return ReflectionUtils.callMethod(source, "getRoot");
    }

    /**
     * JFTree$JFTreeNode.getChildCount()
     */
    private int getChildCount(Object jfTreeNode) {
        if (jfTreeNode == null) {
            UiBotTrace.error("AccessibleJFTree getChildCount: jfTreeNode is null");
            return 0;
        }

        Integer ret = (Integer) ReflectionUtils.callMethod(jfTreeNode, "getChildCount");
        return ret != null ? ret.intValue() : 0;
    }

    /**
     * JFTree$JFTreeNode.getChild()
     */
    private Object getChild(Object jfTreeNode, int i) {
        if (jfTreeNode == null) {
            UiBotTrace.error("AccessibleJFTree getChild: jfTreeNode is null");
            return null;
        }

        // The range check costs one more reflective getChildCount per lookup. The index is boxed
        // to an Integer for the Object array.
        if (i < 0 || i >= getChildCount(jfTreeNode)) {
            return null;
        }

        return ReflectionUtils.callMethod(jfTreeNode, "getChild", new Object[]{i});
    }

    /**
     * JFTree$JFTreeNode.hasChildren()
     */
    private boolean hasChildren(Object jfTreeNode) {
        if (jfTreeNode == null) {
            UiBotTrace.error("AccessibleJFTree hasChildren: jfTreeNode is null");
            return false;
        }

        Boolean ret = (Boolean) ReflectionUtils.callMethod(jfTreeNode, "hasChildren");
        return ret != null ? ret.booleanValue() : false;
    }

    /**
     * JFTree$JFTreeNode.getChildren()
     */
    private Object[] getChildren(Object jfTreeNode) {
        if (jfTreeNode == null) {
            UiBotTrace.error("AccessibleJFTree getChildren: jfTreeNode is null");
            return null;
        }

        // Can return null; every caller checks for null before looping.
        return (Object[]) ReflectionUtils.callMethod(jfTreeNode, "getChildren");
    }

    /**
     * JFTree$JFTreeNode.getColumnObjects()
     */
    private Object[] getColumnObjects(Object jfTreeNode) {
        // Returns null quietly, without a trace; getNodeText, its caller, already traces a null
        // node.
        if (jfTreeNode == null) {
            return null;
        }

        return (Object[]) ReflectionUtils.callMethod(jfTreeNode, "getColumnObjects");
    }

    /**
     * JFTree.getViewportRect()
     */
    private Rectangle getViewportRect() {
        return (Rectangle) ReflectionUtils.callMethod(source, "getViewportRect");
    }

    /**
     * JFTree.getRowHeight()
     */
    private int getRowHeight() {
        Number ret = (Number) ReflectionUtils.callMethod(source, "getRowHeight");
        return ret != null ? ret.intValue() : 0;
    }

    /**
     * JFTree.vertValue
     */
    private int getScrollValue() {
        // Reads the private field vertValue directly, because no getter is called. getBounds
        // subtracts this value as the vertical scroll offset.
        Number ret = (Number) ReflectionUtils.getDeclaredField(source, "vertValue");
        return ret != null ? ret.intValue() : 0;
    }

    /**
     * JFTree.getHeaderHeight()
     */
    private int getHeaderHeight() {
        Number ret = (Number) ReflectionUtils.callMethod(source, "getHeaderHeight");
        return ret != null ? ret.intValue() : 0;
    }

    /**
     * JFTree.isVisibleHeader()
     */
    private boolean isVisibleHeader() {
        Boolean ret = (Boolean) ReflectionUtils.callMethod(source, "isVisibleHeader");
        return ret != null ? ret.booleanValue() : false;
    }

    /**
     * JFTree.visibleNode
     */
    private Vector getVisibleNodes() {
        return (Vector) ReflectionUtils.getDeclaredField(source, "visibleNode");
    }

    /**
     * JFTree.visibleNode.indexOf
     */
    private int getVisibleNodeIndex(Object jfTreeNode) {
        // A null node or a missing list gives 0, which puts it on the first row. A node absent
        // from the list gets -1 from indexOf, and getBounds treats that as having no bounds.
        if (jfTreeNode == null) {
            UiBotTrace.error("AccessibleJFTree getVisibleNodeIndex: jfTreeNode is null");
            return 0;
        }

        Vector ret = getVisibleNodes();
        return ret != null ? ret.indexOf(jfTreeNode) : 0;
    }

    /**
     * Joins the non-null JFTree$JFTreeNode.getColumnObjects() values with spaces.
     */
    private String getNodeText(Object jfTreeNode) {
        if (jfTreeNode == null) {
            UiBotTrace.error("AccessibleJFTree getNodeText: jfTreeNode is null");
            return "";
        }

        // Example: column objects {"a", null, "b"} give "a b". Null entries and null toString
        // results add neither text nor a separator.
        String ret = "";
        Object[] columnObjects = getColumnObjects(jfTreeNode);
        if (columnObjects != null) {
            for (int j = 0; j < columnObjects.length; j++) {
                if (columnObjects[j] != null) {
                    String str = columnObjects[j].toString();
                    if (str != null) {
                        if (!ret.isEmpty()) {
                            ret += " ";
                        }
                        ret += str;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * JFTree.isSelected()
     */
    private boolean isSelected(Object jfTreeNode) {
        if (jfTreeNode == null) {
            UiBotTrace.error("AccessibleJFTree isSelected: jfTreeNode is null");
            return false;
        }

        // Selection is asked of the tree, with the node as argument, not of the node itself.
        Boolean ret = (Boolean) ReflectionUtils.callMethod(source, "isSelected", new Object[] {jfTreeNode});
        return ret != null ? ret.booleanValue() : false;
    }

    /**
     * JFTree.select()
     */
    private void select(Object jfTreeNode) {
        if (jfTreeNode == null) {
            UiBotTrace.error("AccessibleJFTree select: jfTreeNode is null");
            return;
        }

        ReflectionUtils.callMethod(source, "select", new Object[] {jfTreeNode});
    }

    /**
     * JFTree.deselect()
     */
    private void deselect(Object jfTreeNode) {
        if (jfTreeNode == null) {
            UiBotTrace.error("AccessibleJFTree deselect: jfTreeNode is null");
            return;
        }

        ReflectionUtils.callMethod(source, "deselect", new Object[] {jfTreeNode});
    }

    /**
     * JFTree.setTopNode()
     */
    private void setTopNode(Object jfTreeNode) {
        if (jfTreeNode == null) {
            UiBotTrace.error("AccessibleJFTree setTopNode: jfTreeNode is null");
            return;
        }

        ReflectionUtils.callMethod(source, "setTopNode", new Object[]{jfTreeNode});
    }

    /**
     * JFTree.isMultipleMode()
     */
    private boolean isMultipleMode() {
        Boolean ret = (Boolean) ReflectionUtils.callMethod(source, "isMultipleMode");
        return ret != null ? ret.booleanValue() : false;
    }

    /**
     * JFTree.isOpened()
     */
    private boolean isOpened(Object jfTreeNode) {
        if (jfTreeNode == null) {
            UiBotTrace.error("AccessibleJFTree isOpened: jfTreeNode is null");
            return false;
        }

        Boolean ret = (Boolean) ReflectionUtils.callMethod(source, "isOpened", new Object[]{jfTreeNode});
        return ret != null ? ret.booleanValue() : false;
    }

    /**
     * Accessible wrapper for a JFTree.JFTreeNode
     */
    protected class AccessibleJFTreeNode extends AccessibleJFComponent implements AccessibleSelection {
        /**
         * Reflected tree node this wrapper stands for; each query passes it to the outer helpers.
         */
        private Object jfTreeNode;
        /**
         * Position among the parent's children, given by the creator and returned unchanged.
         */
        private int indexInParent;
        /**
         * Null for top-level nodes, whose accessible parent is then the tree.
         */
        private AccessibleJFTreeNode parentNode;

        public AccessibleJFTreeNode(Object jfTreeNode, int indexInParent, AccessibleJFTreeNode parentNode) {
            // No source object of its own: every node query goes through the outer tree with
            // jfTreeNode.
            super(null);
            this.jfTreeNode = jfTreeNode;
            this.indexInParent = indexInParent;
            this.parentNode = parentNode;
        }

        @Override
        public String getAccessibleName() {
            return AccessibleJFTree.this.getNodeText(jfTreeNode);
        }

        @Override
        public AccessibleRole getAccessibleRole() {
            return AccessibleRole.LABEL;
        }

        @Override
        public Accessible getAccessibleParent() {
            return (parentNode != null) ? parentNode : AccessibleJFTree.this;
        }

        @Override
        public AccessibleStateSet getAccessibleStateSet() {
            // Starts from the tree's own state set, then sets SHOWING and VISIBLE for this node.
            // It adds EXPANDABLE only when the node has children, and adds exactly one of EXPANDED
            // or COLLAPSED depending on isOpened.
            AccessibleStateSet ret = AccessibleJFTree.this.getAccessibleStateSet();

            if (isShowing()) {
                ret.add(AccessibleState.SHOWING);
            } else {
                if (ret.contains(AccessibleState.SHOWING)) {
                    ret.remove(AccessibleState.SHOWING);
                }
            }

            if (isVisible()) {
                ret.add(AccessibleState.VISIBLE);
            } else {
                if (ret.contains(AccessibleState.VISIBLE)) {
                    ret.remove(AccessibleState.VISIBLE);
                }
            }

            if (AccessibleJFTree.this.hasChildren(jfTreeNode)) {
                ret.add(AccessibleState.EXPANDABLE);
            }
            if (AccessibleJFTree.this.isOpened(jfTreeNode)) {
                ret.add(AccessibleState.EXPANDED);
            } else {
                ret.add(AccessibleState.COLLAPSED);
            }

            return ret;
        }

        @Override
        public int getAccessibleIndexInParent() {
            return indexInParent;
        }

        @Override
        public int getAccessibleChildrenCount() {
            return AccessibleJFTree.this.getChildCount(jfTreeNode);
        }

        @Override
        public Accessible getAccessibleChild(int i) {
            return (i < 0 || i >= getAccessibleChildrenCount())
                    ? null : new AccessibleJFTreeNode(AccessibleJFTree.this.getChild(jfTreeNode, i), i, this);
        }

        /**
         * Every node reports itself visible, so its showing state simply follows the tree's.
         */
        @Override
        public boolean isVisible() {
            return true;
        }

        @Override
        public boolean isShowing() {
            return (AccessibleJFTree.this.isShowing() && isVisible());
        }

        @Override
        public Rectangle getBounds() {
            // Row-based layout: y = viewport y - scroll + index * rowHeight (+ header height if
            // shown), with height of one row. Example: viewport y 0, scroll 40, row height 20,
            // index 5, header 25 gives y = 0 - 40 + 100 + 25 = 85.
            int index = AccessibleJFTree.this.getVisibleNodeIndex(jfTreeNode);
            if (index < 0) {
                return null;
            }

            Rectangle viewRect = AccessibleJFTree.this.getViewportRect();
            if (viewRect != null) {
                int rowHeight = AccessibleJFTree.this.getRowHeight();
                // With a row height of 0, the scroll is not subtracted and every row gets a
                // zero-height box at the same y.
                if (rowHeight != 0) {
                    viewRect.y -= AccessibleJFTree.this.getScrollValue();
                }
                viewRect.y += index * rowHeight;
                if (AccessibleJFTree.this.isVisibleHeader()) {
                    viewRect.y += AccessibleJFTree.this.getHeaderHeight();
                }
                // x and width stay those of the viewport, so each row spans the full viewport
                // width.
                viewRect.height = AccessibleJFTree.this.getRowHeight();
            }
            return viewRect;
        }

        @Override
        public Point getLocation() {
            Rectangle rect = getBounds();
            return (rect != null) ? rect.getLocation() : null;
        }

        @Override
        public Point getLocationOnScreen() {
            // Screen position is the tree's screen location shifted by this row's location inside
            // the tree. It is null when the tree is not showing or either point is unknown.
            if (AccessibleJFTree.this.isShowing()) {
                Point jfTreeLocationOnScreen = AccessibleJFTree.this.getLocationOnScreen();
                Point locationInJFTree = getLocation();
                if ((jfTreeLocationOnScreen != null) && (locationInJFTree != null)) {
                    jfTreeLocationOnScreen.translate(locationInJFTree.x, locationInJFTree.y);
                    return jfTreeLocationOnScreen;
                }
            }
            return null;
        }

        @Override
        public Dimension getSize() {
            Rectangle rect = getBounds();
            return (rect != null) ? rect.getSize() : null;
        }

        @Override
        public void addAccessibleSelection(int i) {
            // Selects child i, then passes that child to setTopNode, in the same order the root is
            // handled at the tree level.
            if ((i >= 0) && (i < getAccessibleChildrenCount())) {
                Object jfTreeChildNode = AccessibleJFTree.this.getChild(jfTreeNode, i);
                AccessibleJFTree.this.select(jfTreeChildNode);
                AccessibleJFTree.this.setTopNode(jfTreeChildNode);
            }
        }

        @Override
        public void clearAccessibleSelection() {
            // Deselects every direct child, selected or not; grandchildren are left as they are.
            Object[] jfTreeChildNodes = AccessibleJFTree.this.getChildren(jfTreeNode);
            if (jfTreeChildNodes != null) {
                for (int i = 0; i < jfTreeChildNodes.length; i++) {
                    AccessibleJFTree.this.deselect(jfTreeChildNodes[i]);
                }
            }
        }

        @Override
        public Accessible getAccessibleSelection(int i) {
            // i counts only selected children, in child order. Example: with children 1 and 3
            // selected, i = 1 returns the wrapper for child 3 with index 3.
            int num = 0;
            Object[] jfTreeChildNodes = AccessibleJFTree.this.getChildren(jfTreeNode);
            if (jfTreeChildNodes != null) {
                for (int j = 0; j < jfTreeChildNodes.length; j++) {
                    if (AccessibleJFTree.this.isSelected(jfTreeChildNodes[j])) {
                        if (num++ == i) {
                            return new AccessibleJFTreeNode(jfTreeChildNodes[j], j, this);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public int getAccessibleSelectionCount() {
            int ret = 0;
            Object[] jfTreeChildNodes = AccessibleJFTree.this.getChildren(jfTreeNode);
            if (jfTreeChildNodes != null) {
                for (int i = 0; i < jfTreeChildNodes.length; i++) {
                    if (AccessibleJFTree.this.isSelected(jfTreeChildNodes[i])) {
                        ret++;
                    }
                }
            }
            return ret;
        }

        @Override
        public boolean isAccessibleChildSelected(int i) {
            // Out-of-range indices give false without calling into the tree.
            return (i < 0 || i >= getAccessibleChildrenCount())
                    ? false : AccessibleJFTree.this.isSelected(AccessibleJFTree.this.getChild(jfTreeNode, i));
        }

        @Override
        public void removeAccessibleSelection(int i) {
            if ((i >= 0) && (i < getAccessibleChildrenCount())) {
                AccessibleJFTree.this.deselect(AccessibleJFTree.this.getChild(jfTreeNode, i));
            }
        }

        @Override
        public void selectAllAccessibleSelection() {
            // Only in multiple mode are all direct children selected; otherwise nothing happens.
            if (AccessibleJFTree.this.isMultipleMode()) {
                Object[] jfTreeChildNodes = AccessibleJFTree.this.getChildren(jfTreeNode);
                if (jfTreeChildNodes != null) {
                    for (int i = 0; i < jfTreeChildNodes.length; i++) {
                        AccessibleJFTree.this.select(jfTreeChildNodes[i]);
                    }
                }
            }
        }
    }
}
