/*
 * Exposes a table-view source object as an accessible table, reading counts, cell text, selection
 * and geometry through reflective calls on the source and on each cell object. Cells are addressed
 * both by (row, column) and by a row-major child index, and the helper methods convert between the
 * two. Each cell, header cell and header table is a new wrapper built per call, holding the cell
 * object, its coordinates and its index. Selection methods turn indices into coordinates and call
 * select or deselect methods on the source, while counting and fetching selections scan every
 * cell. Cell wrappers serve their text for names and character queries, hiding text that is only
 * the default Object.toString of the cell's object.
 */
package com.zalretec.CustomAccessible.JBK;

import com.zalretec.CustomAccessible.ReflectionUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleEditableText;
import javax.accessibility.AccessibleExtendedTable;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleTable;
import javax.swing.text.AttributeSet;

public class AccessibleJFTableView extends AccessibleJFContainer implements AccessibleSelection, AccessibleExtendedTable {
    public AccessibleJFTableView(Object source) {
        super(source);
    }
    
    @Override
    public AccessibleTable getAccessibleTable() {
        return this;
    }
    
    @Override
    public AccessibleRole getAccessibleRole() {
        return AccessibleRole.TABLE;
    }
    
    @Override
    public Accessible getAccessibleAt(Point p) {
        throw new UnsupportedOperationException("Not implemented yet");
    }
    
    @Override
    public Accessible getAccessibleAt(int r, int c) {
        // Both coordinates are range-checked before any reflective cell lookup; the index is
        // row-major, e.g. with 4 columns, r=2, c=1 gives index 9.
        return (r < 0 || r >= getRowCount() || c < 0 || c >= getColumnCount()) 
            ? null
            : (new AccessibleJFTableViewCell(getCell(r, c), r, c, getAccessibleIndex(r, c)));
    }
    
    @Override
    public Accessible getAccessibleChild(int index) {
        if (index < 0 || index >= getAccessibleChildrenCount()) {
            return null;
        } else {
            // The child index is split row-major: with 4 columns, index 9 gives row 2 and column
            // 1. Header cells are not children, since the count covers only rows times columns.
            int row = getAccessibleRowAtIndex(index);
            int col = getAccessibleColumnAtIndex(index);
            return (new AccessibleJFTableViewCell(getCell(row, col), row, col, index));
        }
    }
    
    @Override
    public int getAccessibleChildrenCount() {
        // If either count is 0 (or unreadable), the table has no children.
        return (getColumnCount() * getRowCount());
    }
    
    @Override
    public int getAccessibleColumnCount() {
        return getColumnCount();
    }
    
    @Override
    public AccessibleTable getAccessibleColumnHeader() {
        // A fresh header view is returned each time; it reads header rows and columns from the
        // source on every query.
        return (new AccessibleJFTableViewHeader());
    }
    
    @Override
    public Accessible getAccessibleColumnDescription(int c) {
        return null;
    }
    
    @Override
    public int getAccessibleColumnExtentAt(int r, int c) {
        // Every cell spans exactly one row and one column; no merged cells are reported.
        return 1;
    }
    
    @Override
    public Accessible getAccessibleRowDescription(int r) {
        return null;
    }
    
    @Override
    public int getAccessibleRowExtentAt(int r, int c) {
        return 1;
    }
    
    @Override
    public AccessibleTable getAccessibleRowHeader() {
        return null;
    }
    
    @Override
    public int getAccessibleRowCount() {
        return getRowCount();
    }
    
    @Override
    public Accessible getAccessibleCaption() {
        throw new UnsupportedOperationException("Not implemented yet");
    }
    
    @Override
    public Accessible getAccessibleSummary() {
        throw new UnsupportedOperationException("Not implemented yet");
    }
    
    @Override
    public void setAccessibleColumnDescription(int i, Accessible a) {
    }
    
    @Override
    public void setAccessibleColumnHeader(AccessibleTable at) {
    }
    
    @Override
    public void setAccessibleRowDescription(int i, Accessible a) {
    }
    
    @Override
    public void setAccessibleRowHeader(AccessibleTable at) {
    }
    
    @Override
    public void setAccessibleSummary(Accessible a) {
    }
    
    @Override
    public int getAccessibleColumn(int index) {
        return getAccessibleColumnAtIndex(index);
    }
    
    @Override
    public int getAccessibleIndex(int r, int c) {
        return getAccessibleIndexAt(r, c);
    }
    
    @Override
    public int getAccessibleRow(int index) {
        return getAccessibleRowAtIndex(index);
    }
    
    /**
     * Whole-row and whole-column selection is not tracked here; selection is reported per cell
     * through isAccessibleSelected and the AccessibleSelection methods.
     */
    @Override
    public int[] getSelectedAccessibleColumns() {
        return null;
    }
    
    @Override
    public int[] getSelectedAccessibleRows() {
        return null;
    }
    
    @Override
    public boolean isAccessibleColumnSelected(int c) {
        return false;
    }
    
    @Override
    public boolean isAccessibleRowSelected(int r) {
        return false;
    }
    
    @Override
    public boolean isAccessibleSelected(int r, int c) {
        return isCellSelected(r, c);
    }
    
    @Override
    public void setAccessibleCaption(Accessible a) {
    }
    
    @Override
    public void addAccessibleSelection(int i) {
        // The child index becomes (row, col) for the source's selectCell, e.g. with 4 columns
        // index 6 selects (1, 2).
        int row = getAccessibleRowAtIndex(i);
        int col = getAccessibleColumnAtIndex(i);
        ReflectionUtils.callMethod(source, "selectCell", new Object[] {row, col});
    }
    
    @Override
    public void clearAccessibleSelection() {
        ReflectionUtils.callMethod(source, "allCellDeselect");
    }
    
    @Override
    public Accessible getAccessibleSelection(int i) {
        // Returns the i-th selected cell (0-based) in row-major order by scanning the whole grid,
        // one reflective isSelectedCell call per cell. With cells (0,2) and (1,0) selected, i=1
        // gives (1,0) and i=2 gives null.
        int rows = getRowCount();
        int cols = getColumnCount();
        int count = 0;

        for (int r = 0; r < rows; ++r) {
            for (int c = 0; c < cols; ++c) {
                if (isCellSelected(r, c)) {
                    // The comparison uses count before it is incremented, so the first selected
                    // cell matches i=0.
                    if (count++ == i) {
                        return getAccessibleAt(r, c);
                    }
                }
            }
        }
        return null;
    }
    
    @Override
    public int getAccessibleSelectionCount() {
        int rows = getRowCount();
        int cols = getColumnCount();
        int count = 0;
        
        for (int r = 0; r < rows; ++r) {
            for (int c = 0; c < cols; ++c) {
                // This uses the same isSelectedCell test as getAccessibleSelection, so the count
                // and the indexed lookup agree.
                if (isAccessibleSelected(r, c)) {
                    ++count;
                }
            }
        }
        return count;
    }
    
    @Override
    public boolean isAccessibleChildSelected(int i) {
        int row = getAccessibleRowAtIndex(i);
        int col = getAccessibleColumnAtIndex(i);
        return isCellSelected(row, col);
    }
    
    @Override
    public void removeAccessibleSelection(int i) {
        int row = getAccessibleRowAtIndex(i);
        int col = getAccessibleColumnAtIndex(i);
        ReflectionUtils.callMethod(source, "deselectCell", new Object[] {row, col});
    }
    
    @Override
    public void selectAllAccessibleSelection() {
        ReflectionUtils.callMethod(source, "allCellSelect");
    }
    
    public int getAccessibleRowAtIndex(int index) {
        int colCount = getAccessibleColumnCount();
        // With zero columns the result is -1, which avoids the ArithmeticException of an integer
        // division by zero.
        return (colCount == 0) ? -1 : (index / colCount);
    }
    
    public int getAccessibleColumnAtIndex(int index) {
        int colCount = getAccessibleColumnCount();
        // Same zero-column guard as the row conversion; otherwise the column is the remainder of
        // the row-major index.
        return (colCount == 0) ? -1 : (index % colCount);
    }
    
    public int getAccessibleIndexAt(int r, int c) {
        // Inverse of the two conversions above; it does no range check, so callers bound r and c
        // first.
        return (r * getAccessibleColumnCount() + c);
    }
    
    private int getColumnCount() {
        Number count = (Number) ReflectionUtils.callMethod(source, "getColumnCount");
        // Reading the result as a Number accepts any numeric return type; a null result counts as
        // 0 columns.
        return (count != null) ? count.intValue() : 0;
    }
    
    private int getRowCount() {
        Number count = (Number) ReflectionUtils.callMethod(source, "getRowCount");
        return (count != null) ? count.intValue() : 0;
    }
    
    private boolean isCellSelected(int r, int c) {
        // The int coordinates are boxed to Integer for the reflective call; a null result reads as
        // not selected.
        Boolean selected = (Boolean) ReflectionUtils.callMethod(source, "isSelectedCell", new Object[] {r, c});
        return (selected != null) ? selected : false;
    }
    
    private Rectangle getCellRect(int r, int c) {
        // Header cell bounds come from this call, while data cell bounds come from getCellBounds
        // below.
        return (Rectangle) ReflectionUtils.callDeclaredMethod(source, "getCellRectangle", new Object[] {r, c});
    }
    
    private Rectangle getCellBounds(int r, int c) {
        return (Rectangle) ReflectionUtils.callDeclaredMethod(source, "getCellBounds", new Object[] {r, c});
    }
    
    private void setCellString(int r, int c, String str) {
        ReflectionUtils.callMethod(source, "setCellString", new Object[] {r, c, str});
    }
    
    private String getCellString(int r, int c) {
        return (String) ReflectionUtils.callMethod(source, "getCellString", new Object[] {r, c});
    }
    
    private void setHeaderCellString(int r, int c, String str) {
        ReflectionUtils.callMethod(source, "setHeaderCellString", new Object[] {r, c, str});
    }
    
    private String getHeaderCellString(int r, int c) {
        return (String) ReflectionUtils.callMethod(source, "getHeaderCellString", new Object[] {r, c});
    }
    
    private int getHeaderRows() {
        Integer rows = (Integer) ReflectionUtils.callMethod(source, "getHeaderRows");
        // A null result means no header rows, which leaves the header table empty.
        return (rows != null) ? rows : 0;
    }
    
    private int getHeaderColumns() {
        Integer cols = (Integer) ReflectionUtils.callMethod(source, "getHeaderColumns");
        return (cols != null) ? cols : 0;
    }
    
    private Object getCell(int r, int c) {
        return ReflectionUtils.callMethod(source, "getCell", new Object[] {r, c});
    }
    
    private Object getHeaderCell(int r, int c) {
        return ReflectionUtils.callMethod(source, "getHeaderCell", new Object[] {r, c});
    }
    
    /**
     * Header view as its own AccessibleTable: its rows are the source's header rows and its
     * columns match the data columns. It reports no selection, no caption and no nested headers.
     */
    protected class AccessibleJFTableViewHeader implements AccessibleTable {
        @Override
        public Accessible getAccessibleAt(int r, int c) {
            // The range check uses this header table's counts (header rows, data columns) and runs
            // before the column shift below.
            if (r < 0 || r >= getAccessibleRowCount() || c < 0 || c >= getAccessibleColumnCount()) {
                return null;
            } else {
                // Header cells are addressed past the leading header columns.
                c = c + getHeaderColumns();
                Object header = getHeaderCell(r, c);
                // The index is taken after the shift, e.g. with 4 columns and 1 header column,
                // r=0, c=2 becomes c=3 and index 3; the wrapper also stores the shifted column.
                int index = getAccessibleIndex(r, c);
                return (new AccessibleJFTableViewHeaderCell(header, r, c, index));
            }
        }
        
        @Override
        public int getAccessibleColumnCount() {
            return getColumnCount();
        }
        
        @Override
        public int getAccessibleRowCount() {
            return getHeaderRows();
        }
        
        @Override
        public Accessible getAccessibleCaption() {
            return null;
        }
        
        @Override
        public void setAccessibleCaption(Accessible a) {
        }
        
        @Override
        public Accessible getAccessibleSummary() {
            return null;
        }
        
        @Override
        public void setAccessibleSummary(Accessible a) {
        }
        
        @Override
        public int getAccessibleRowExtentAt(int r, int c) {
            return 1;
        }
        
        @Override
        public int getAccessibleColumnExtentAt(int r, int c) {
            return 1;
        }
        
        @Override
        public AccessibleTable getAccessibleRowHeader() {
            return null;
        }
        
        @Override
        public void setAccessibleRowHeader(AccessibleTable at) {
        }
        
        @Override
        public AccessibleTable getAccessibleColumnHeader() {
            return null;
        }
        
        @Override
        public void setAccessibleColumnHeader(AccessibleTable at) {
        }
        
        @Override
        public Accessible getAccessibleRowDescription(int i) {
            return null;
        }
        
        @Override
        public void setAccessibleRowDescription(int i, Accessible a) {
        }
        
        @Override
        public Accessible getAccessibleColumnDescription(int i) {
            return null;
        }
        
        @Override
        public void setAccessibleColumnDescription(int i, Accessible a) {
        }
        
        @Override
        public boolean isAccessibleSelected(int r, int c) {
            return false;
        }
        
        @Override
        public boolean isAccessibleRowSelected(int i) {
            return false;
        }
        
        @Override
        public boolean isAccessibleColumnSelected(int i) {
            return false;
        }
        
        @Override
        public int[] getSelectedAccessibleRows() {
            return (new int[0]);
        }
        
        @Override
        public int[] getSelectedAccessibleColumns() {
            return (new int[0]);
        }
    }
    
    /**
     * Reuses the data cell wrapper but takes text from the header cell string and bounds from
     * getCellRect at the stored (shifted) coordinates, without the visibility check data cells
     * use.
     */
    protected class AccessibleJFTableViewHeaderCell extends AccessibleJFTableViewCell {
        public AccessibleJFTableViewHeaderCell(Object cell, int r, int c, int index) {
            super(cell, r, c, index);
        }
        
        @Override
        public String getAccessibleName() {
            return AccessibleJFTableView.this.getHeaderCellString(row, column);
        }
        
        @Override
        public Rectangle getBounds() {
            return (AccessibleJFTableView.this.getCellRect(row, column));
        }
        
        @Override
        public String getAtIndex(int part, int index) {
            String value = AccessibleJFTableView.this.getHeaderCellString(row, column);
            // Null text or an index outside the string gives null before the switch, e.g. "ab"
            // with index 2 gives null.
            if (value == null || index < 0 || index >= value.length()) {
                return null;
            }
            
            switch (part) {
            case CHARACTER:
                // CHARACTER returns the single char at index; WORD and SENTENCE go to the
                // inherited getPartAtIndex, and any other part gives null.
                return Character.toString(value.charAt(index));
            case SENTENCE:
            case WORD:
                return getPartAtIndex(value, part, index);
            default:
                return null;
            }
        }
        
        @Override
        public int getCharCount() {
            String value = AccessibleJFTableView.this.getHeaderCellString(row, column);
            // Null header text counts as 0 characters.
            return (value != null) ? value.length() : 0;
        }
        
        @Override
        public void setTextContents(String s) {
            // Writes go to the header cell at the stored coordinates, which for header cells
            // include the header-column shift.
            AccessibleJFTableView.this.setHeaderCellString(row, column, s);
        }
    }
    
    protected class AccessibleJFTableViewCell extends AccessibleJFComponent implements AccessibleEditableText {
        /**
         * Coordinates as given by the creator; header cells hold the shifted column.
         */
        protected int row;
        protected int column;
        /**
         * Row-major child index reported by getAccessibleIndexInParent.
         */
        protected int index;
        /**
         * Source cell object, queried directly for visibility, selection and its held object.
         */
        protected Object cell;
        
        public AccessibleJFTableViewCell(Object cell, int r, int c, int index) {
            // No source object of its own; text and bounds are read through the outer table with
            // row and column.
            super(null);
            this.row = r;
            this.column = c;
            this.cell = cell;
            this.index = index;
        }
        
        @Override
        public AccessibleRole getAccessibleRole() {
            return AccessibleRole.LABEL;
        }
        
        @Override
        public Accessible getAccessibleParent() {
            return AccessibleJFTableView.this;
        }
        
        @Override
        public int getAccessibleIndexInParent() {
            return index;
        }
        
        @Override
        public AccessibleStateSet getAccessibleStateSet() {
            // Starts from the table's state set, then sets or removes SELECTED according to this
            // cell, so a selected table does not make every cell look selected. TRANSIENT is
            // always added because wrappers are rebuilt on each query.
            AccessibleStateSet stateSet = AccessibleJFTableView.this.getAccessibleStateSet();
            if (isSelected()) {
                stateSet.add(AccessibleState.SELECTED);
            } else if (stateSet.contains(AccessibleState.SELECTED)) {
                stateSet.remove(AccessibleState.SELECTED);
            }
            stateSet.add(AccessibleState.TRANSIENT);
            return stateSet;
        }
        
        @Override
        public int getAccessibleChildrenCount() {
            return 0;
        }
        
        @Override
        public Accessible getAccessibleChild(int i) {
            return null;
        }
        
        @Override
        public String getAccessibleName() {
            return getContent();
        }
        
        @Override
        public boolean isVisible() {
            Boolean visible = (Boolean) ReflectionUtils.callMethod(cell, "isVisible");
            // A null result from the cell reads as not visible, which in turn makes getBounds
            // return null.
            return (visible != null) ? visible : false;
        }
        
        @Override
        public Rectangle getBounds() {
            // Invisible cells report null bounds, so getLocation, getSize and getLocationOnScreen
            // also return null for them.
            return isVisible() ? AccessibleJFTableView.this.getCellBounds(row, column) : null;
        }
        
        @Override
        public Point getLocation() {
            Rectangle bounds = getBounds();
            return (bounds != null) ? bounds.getLocation() : null;
        }
        
        @Override
        public Point getLocationOnScreen() {
            if (AccessibleJFTableView.this.isShowing()) {
                // Cell bounds are treated as relative to the table, so the screen point is the
                // table's screen origin moved by the cell location, e.g. table at (100,50) and
                // cell at (20,10) give (120,60).
                Point tablePoint = AccessibleJFTableView.this.getLocationOnScreen();
                Point cellPoint = getLocation();
                if (tablePoint != null && cellPoint != null) {
                    tablePoint.translate(cellPoint.x, cellPoint.y);
                    return tablePoint;
                }
            }
            return null;
        }
        
        @Override
        public Dimension getSize() {
            Rectangle bounds = getBounds();
            return (bounds != null) ? bounds.getSize() : null;
        }
        
        @Override
        public void cut(int startIndex, int endIndex) {
            throw new UnsupportedOperationException("Not implemented yet");
        }
        
        @Override
        public void delete(int startIndex, int endIndex) {
            throw new UnsupportedOperationException("Not implemented yet");
        }
        
        @Override
        public String getTextRange(int startIndex, int endIndex) {
            throw new UnsupportedOperationException("Not implemented yet");
        }
        
        @Override
        public void insertTextAtIndex(int index, String string) {
            throw new UnsupportedOperationException("Not implemented yet");
        }
        
        @Override
        public void paste(int startIndex) {
            throw new UnsupportedOperationException("Not implemented yet");
        }
        
        @Override
        public void replaceText(int startIndex, int endIndex, String string) {
            throw new UnsupportedOperationException("Not implemented yet");
        }
        
        @Override
        public void selectText(int startIndex, int endIndex) {
            throw new UnsupportedOperationException("Not implemented yet");
        }
        
        @Override
        public void setAttributes(int startIndex, int endIndex, AttributeSet as) {
            throw new UnsupportedOperationException("Not implemented yet");
        }
        
        @Override
        public String getAfterIndex(int part, int index) {
            throw new UnsupportedOperationException("Not implemented yet");
        }
        
        @Override
        public String getAtIndex(int part, int index) {
            // Text comes from getContent, so a cell whose text is only its object's default
            // toString behaves as empty and every index is out of range.
            String value = getContent();
            if (value == null || index < 0 || index >= value.length()) {
                return null;
            }
            
            switch (part) {
            case CHARACTER:
                // Same part handling as header cells: one character for CHARACTER, getPartAtIndex
                // for WORD and SENTENCE, null otherwise.
                return Character.toString(value.charAt(index));
            case SENTENCE:
            case WORD:
                return getPartAtIndex(value, part, index);
            default:
                return null;
            }
        }
        
        @Override
        public String getBeforeIndex(int part, int index) {
            throw new UnsupportedOperationException("Not implemented yet");
        }
        
        @Override
        public int getCaretPosition() {
            // No caret or text selection is tracked for cells; caret, index-at-point and selection
            // bounds are fixed at 0.
            return 0;
        }
        
        @Override
        public int getCharCount() {
            String value = getContent();
            // Length of the filtered content, so hidden default-toString text counts as 0
            // characters.
            return (value != null) ? value.length() : 0;
        }
        
        @Override
        public AttributeSet getCharacterAttribute(int i) {
            return null;
        }
        
        @Override
        public Rectangle getCharacterBounds(int i) {
            return null;
        }
        
        @Override
        public int getIndexAtPoint(Point point) {
            return 0;
        }
        
        @Override
        public String getSelectedText() {
            return null;
        }
        
        @Override
        public int getSelectionEnd() {
            return 0;
        }
        
        @Override
        public int getSelectionStart() {
            return 0;
        }
        
        @Override
        public void setTextContents(String string) {
            // Writes the given text straight into the source cell at this wrapper's row and
            // column.
            AccessibleJFTableView.this.setCellString(row, column, string);
        }
        
        private boolean isSelected() {
            Boolean selected = (Boolean) ReflectionUtils.callMethod(cell, "isSelected");
            // A null result reads as not selected, which removes SELECTED in
            // getAccessibleStateSet.
            return (selected != null) ? selected : false;
        }
        
        private Object getObject() {
            return ReflectionUtils.callMethod(cell, "getObject");
        }

        // True when the cell text is only the default Object.toString() of the cell's object.
        private boolean isCellStringAsObjectName(String cellString) {
            Object object = getObject();
            if (object != null) {
                // Rebuilds the default Object.toString form, class name plus "@" plus the hex
                // hashCode, e.g. a class com.x.Foo with hash 255 gives "com.x.Foo@ff". A null
                // object never matches.
                String objRef = object.getClass().getName() + "@" + Integer.toHexString(object.hashCode());
                if (objRef.equals(cellString)) {
                    return true;
                }
            }
            return false;
        }
        
        private String getContent() {
            String cellString = AccessibleJFTableView.this.getCellString(row, column);
            // Matching text becomes "", otherwise the source string is returned as is, including
            // null.
            return isCellStringAsObjectName(cellString) ? "" : cellString;
        }
    }
}
