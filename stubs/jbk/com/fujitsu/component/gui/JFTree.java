// Stand-in for the Fujitsu JBK library (com.fujitsu.component.gui), which can't be had here.
package com.fujitsu.component.gui;

import java.awt.Rectangle;
import java.util.Vector;

public class JFTree extends JFContainer {
    public static class JFTreeNode {
        private Vector<JFTreeNode> children = new Vector<JFTreeNode>();
        private Object[] columnObjects;

        public JFTreeNode(Object[] columnObjects) {
            this.columnObjects = columnObjects;
        }

        public JFTreeNode add(JFTreeNode child) {
            children.add(child);
            return child;
        }

        public int getChildCount() {
            return children.size();
        }

        public JFTreeNode getChild(int index) {
            return children.get(index);
        }

        public boolean hasChildren() {
            return !children.isEmpty();
        }

        public Object[] getChildren() {
            return children.toArray();
        }

        public Object[] getColumnObjects() {
            return columnObjects;
        }
    }

    private JFTreeNode root;
    private boolean visibleRoot;
    private int rowHeight = 20;
    private int vertValue = 0;
    private Vector<JFTreeNode> visibleNode = new Vector<JFTreeNode>();
    private Vector<JFTreeNode> openedNodes = new Vector<JFTreeNode>();
    private JFTreeNode selectedNode;

    public JFTree(JFTreeNode root, boolean visibleRoot) {
        this.root = root;
        this.visibleRoot = visibleRoot;
        updateVisibleNodes();
    }

    public JFTreeNode getRoot() {
        return root;
    }

    public boolean isVisibleRoot() {
        return visibleRoot;
    }

    public boolean isOpened(JFTreeNode node) {
        return openedNodes.contains(node);
    }

    public void open(JFTreeNode node) {
        openedNodes.add(node);
        updateVisibleNodes();
    }

    // the nodes in the order they are shown: the children of an opened node follow it
    private void updateVisibleNodes() {
        visibleNode.clear();
        if (visibleRoot) {
            addVisible(root);
        } else {
            for (int i = 0; i < root.getChildCount(); i++) {
                addVisible(root.getChild(i));
            }
        }
    }

    private void addVisible(JFTreeNode node) {
        visibleNode.add(node);
        for (int i = 0; isOpened(node) && i < node.getChildCount(); i++) {
            addVisible(node.getChild(i));
        }
    }

    public boolean isSelected(JFTreeNode node) {
        return node == selectedNode;
    }

    public void select(JFTreeNode node) {
        selectedNode = node;
    }

    public void deselect(JFTreeNode node) {
        if (node == selectedNode) {
            selectedNode = null;
        }
    }

    public boolean isMultipleMode() {
        return false;
    }

    // scrolls the node to the top of the view
    public void setTopNode(JFTreeNode node) {
        vertValue = Math.max(0, visibleNode.indexOf(node)) * rowHeight;
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public boolean isVisibleHeader() {
        return false;
    }

    public int getHeaderHeight() {
        return 0;
    }

    public Rectangle getViewportRect() {
        return new Rectangle(0, 0, getWidth(), getHeight());
    }
}
