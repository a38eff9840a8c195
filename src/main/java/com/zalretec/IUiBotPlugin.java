/*
 * Declares the operations an automation plugin offers over Java windows identified by an int
 * handle nWnd: finding elements by handle, point, text or screen area, reading their role, name,
 * state, table position and headers, and driving them by value, click, check state, focus or
 * selection. Almost every method takes or returns javax.accessibility AccessibleContext objects,
 * so a context from getTopParentFromWnd, getElemFromPoint, getFocus or a container search can be
 * passed straight to the reading and action methods. Text lookups return JavaTextInfo arrays
 * carrying text, bounds, role and per-character rectangles.
 */
package com.zalretec;

import java.awt.Rectangle;

import javax.accessibility.AccessibleContext;

public interface IUiBotPlugin {

	public abstract boolean isJavaWindow(final int nWnd);

	public abstract AccessibleContext getTopParentFromWnd(
			final int nWnd) throws Exception;

	public abstract AccessibleContext getElemFromPoint(
			final int nWnd, int x, int y) throws Exception;

	public abstract Rectangle getElemRectangle(
			final int nWnd, final AccessibleContext context);

	/**
	 * Both text lookups take bAbsolute and the handle; one takes a text string, the other an area
	 * given as x, y, nWidth and nHeight.
	 */
	public abstract JavaTextInfo[] getRectFromTextInfo(
			boolean bAbsolute, final int nWnd, final String text);

	public abstract JavaTextInfo[] getTextFromRectInfo(
			boolean bAbsolute, final int nWnd, int x, int y, int nWidth, int nHeight) throws Exception;

	public abstract String getElemRole(final int nWnd,
			final AccessibleContext context);

	public abstract String getElemName(final int nWnd,
			final AccessibleContext context);

	public abstract String getElemState(final int nWnd,
			final AccessibleContext context);
	
	public abstract String getElemVirtName(final int nWnd,
			final AccessibleContext context);

	public abstract int getTableRowCount(
			final AccessibleContext context);

	public abstract int getTableColCount(
			final AccessibleContext context);

	public abstract int getElemTableRow(
			final AccessibleContext context);

	public abstract int getElemTableCol(
			final AccessibleContext context);

	public abstract String getElemHeaderRow(final int nWnd,
			AccessibleContext context);

	public abstract String getElemHeaderCol(final int nWnd,
			final AccessibleContext context);

	/**
	 * Takes the same role, name, virtName, header and cell criteria as getElementInContainer, plus
	 * the element and its parent, and returns an int, the same type as the idx that
	 * getElementInContainer accepts.
	 */
	public abstract int getIndexInParent(final int nWnd, AccessibleContext element,
			final AccessibleContext parent, final String role,
			final String name, final String virtName,
			final String headerRow, final String headerCol,
			final int tableRow, final int tableCol) throws Exception;

	/**
	 * The second context, stop, is passed alongside the starting context, and the chain comes back
	 * as an array.
	 */
	public abstract AccessibleContext[] getParentHierarchy(
			AccessibleContext context, AccessibleContext stop) throws Exception;

	/**
	 * Returns one context chosen by the criteria and idx, and may throw instead of returning a
	 * value.
	 */
	public abstract AccessibleContext getElementInContainer(
			final int nWnd, final AccessibleContext container, final String role,
			final String name, final String virtName,
			final String headerRow, final String headerCol,
			final String state, int tableRow, final int tableCol, int idx) throws Exception;

	public abstract AccessibleContext getParentElement(
			final AccessibleContext context);

	/**
	 * The collection variant has the same criteria but takes maxlen and flag in place of idx and
	 * returns an array.
	 */
	public abstract AccessibleContext[] getElemCollectionInContainer(final int nWnd,
			final int maxlen, final AccessibleContext container, final String role,
			final String name, final String virtName,
			final String headerRow, final String headerCol,
			final String state, int tableRow, final int tableCol, int flag) throws Exception;

	public abstract String getElementValue(
			AccessibleContext context) throws Exception;

	/**
	 * The value is typed Object, so callers may pass any type; success is reported as a boolean,
	 * not by an exception.
	 */
	public abstract boolean setElementValue(AccessibleContext context,
			Object value);

	public abstract JavaTextInfo[] getElementText(
			AccessibleContext context) throws Exception;

	public abstract boolean clickElement(AccessibleContext context,
			int x, int y, boolean absolute);

	/**
	 * The async flag lets the caller pick whether the check change is awaited.
	 */
	public abstract boolean setCheckedState(
			AccessibleContext context, boolean checked, boolean async);

	public abstract boolean setFocus(AccessibleContext context);

	public abstract AccessibleContext getFocus(int nWnd);

	public abstract String getSelectedItem(
			AccessibleContext context) throws Exception;

	/**
	 * Unlike the boolean setters, this returns an int and may throw.
	 */
	public abstract int setSelectedItem(
			AccessibleContext context, String text) throws Exception;

	public abstract String[] getAllItems(AccessibleContext context) throws Exception;

	public abstract boolean isSameObject(AccessibleContext first,
			AccessibleContext second);
	
	public abstract String extractData(AccessibleContext context,
			boolean bTextNode);
}
