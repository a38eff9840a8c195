// Stand-in for the Fujitsu JBK library (com.fujitsu.component.gui), which can't be had here.
package com.fujitsu.component.gui;

import java.awt.Rectangle;

public class JFTableView extends JFContainer {
    private static final int HEADER_ROWS = 1;
    private static final int HEADER_COLUMNS = 0;

    private int rowHeight = 20;
    private Cell[][] headerCells;
    private Cell[][] cells;

    public class Cell {
        private int row;
        private Object object;
        private String string;
        private boolean selected;

        Cell(int row) {
            this.row = row;
        }

        public Object getObject() {
            return object;
        }

        public boolean isSelected() {
            return selected;
        }

        // a cell shows while its row lies inside the table
        public boolean isVisible() {
            return (row + 1) * rowHeight <= getHeight();
        }

        String getString() {
            return string != null ? string : (object != null ? object.toString() : "");
        }
    }

    public JFTableView(int rows, int columns) {
        headerCells = new Cell[HEADER_ROWS][HEADER_COLUMNS + columns];
        cells = new Cell[rows][columns];
        for (int r = 0; r < HEADER_ROWS; r++) {
            for (int c = 0; c < HEADER_COLUMNS + columns; c++) {
                headerCells[r][c] = new Cell(r);
            }
        }
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                cells[r][c] = new Cell(HEADER_ROWS + r);
            }
        }
    }

    public int getRowCount() {
        return cells.length;
    }

    public int getColumnCount() {
        return headerCells[0].length - HEADER_COLUMNS;
    }

    public int getHeaderRows() {
        return HEADER_ROWS;
    }

    public int getHeaderColumns() {
        return HEADER_COLUMNS;
    }

    public Cell getCell(int row, int column) {
        return cells[row][column];
    }

    public Cell getHeaderCell(int row, int column) {
        return headerCells[row][column];
    }

    public String getCellString(int row, int column) {
        return cells[row][column].getString();
    }

    public void setCellString(int row, int column, String string) {
        cells[row][column].string = string;
    }

    public void setCellObject(int row, int column, Object object) {
        cells[row][column].object = object;
        cells[row][column].string = null;
    }

    public String getHeaderCellString(int row, int column) {
        return headerCells[row][column].getString();
    }

    public void setHeaderCellString(int row, int column, String string) {
        headerCells[row][column].string = string;
    }

    public boolean isSelectedCell(int row, int column) {
        return cells[row][column].selected;
    }

    public void selectCell(int row, int column) {
        cells[row][column].selected = true;
    }

    public void deselectCell(int row, int column) {
        cells[row][column].selected = false;
    }

    public void allCellSelect() {
        setAllSelected(true);
    }

    public void allCellDeselect() {
        setAllSelected(false);
    }

    private void setAllSelected(boolean selected) {
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                cells[r][c].selected = selected;
            }
        }
    }

    // the bounds of a header cell
    private Rectangle getCellRectangle(int row, int column) {
        int width = getWidth() / headerCells[0].length;
        return new Rectangle(column * width, row * rowHeight, width, rowHeight);
    }

    // the bounds of a cell below the header rows
    private Rectangle getCellBounds(int row, int column) {
        int width = getWidth() / headerCells[0].length;
        return new Rectangle((HEADER_COLUMNS + column) * width, (HEADER_ROWS + row) * rowHeight, width, rowHeight);
    }
}
