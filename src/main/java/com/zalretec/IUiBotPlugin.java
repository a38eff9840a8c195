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
			final int nWnd, final AccessibleContext paramAccessContext);

	public abstract JavaTextInfo[] getRectFromTextInfo(
			boolean bAbsolute, final int nWnd, final String text);

	public abstract JavaTextInfo[] getTextFromRectInfo(
			boolean bAbsolute, final int nWnd, int x, int y, int nWidth, int nHeight) throws Exception;

	public abstract String getElemRole(final int nWnd,
			final AccessibleContext paramAccessContext);

	public abstract String getElemName(final int nWnd,
			final AccessibleContext paramAccessContext);

	public abstract String getElemState(final int nWnd,
			final AccessibleContext paramAccessContext);
	
	public abstract String getElemVirtName(final int nWnd,
			final AccessibleContext paramAccessContext);

	public abstract int getTableRowCount(
			final AccessibleContext paramAccessContext);

	public abstract int getTableColCount(
			final AccessibleContext paramAccessContext);

	public abstract int getElemTableRow(
			final AccessibleContext paramAccessContext);

	public abstract int getElemTableCol(
			final AccessibleContext paramAccessContext);

	public abstract String getElemHeaderRow(final int nWnd,
			AccessibleContext paramAccessContext);

	public abstract String getElemHeaderCol(final int nWnd,
			final AccessibleContext paramAccessContext);

	public abstract int getIndexInParent(final int nWnd, AccessibleContext testContext,
			final AccessibleContext paramAccessContext, final String checkRole,
			final String checkName, final String checkState,
			final String checkVirName, final String checkHierarchy,
			final int checkPos, final int depth) throws Exception;

	public abstract AccessibleContext[] getParentHierarchy(
			AccessibleContext paramAccessContext, AccessibleContext parentElem) throws Exception;

	public abstract AccessibleContext getElementInContainer(
			final int nWnd, final AccessibleContext paramAccessContext, final String checkRole,
			final String checkName, final String checkState,
			final String checkVirName, final String checkHierarchy,
			final String checkEquip, int checkPos, final int depth, int flag) throws Exception;

	public abstract AccessibleContext getParentElement(
			final AccessibleContext paramAccessContext);

	public abstract AccessibleContext[] getElemCollectionInContainer(final int nWnd,
			final int maxlen, final AccessibleContext paramAccessContext, final String checkRole,
			final String checkName, final String checkState,
			final String checkVirName, final String checkHierarchy,
			final String checkEquip, int checkPos, final int depth, int flag) throws Exception;

	public abstract String getElementValue(
			AccessibleContext paramAccessContext) throws Exception;

	public abstract boolean setElementValue(AccessibleContext paramAccessContext,
			Object value);

	public abstract JavaTextInfo[] getElementText(
			AccessibleContext paramAccessContext) throws Exception;

	public abstract boolean clickElement(AccessibleContext paramAccessContext,
			int x, int y, boolean absolute);

	public abstract boolean setCheckedState(
			AccessibleContext paramAccessContext, boolean p1, boolean focus);

	public abstract boolean setFocus(AccessibleContext paramAccessContext);

	public abstract AccessibleContext getFocus(int hwnd);

	public abstract String getSelectedItem(
			AccessibleContext paramAccessContext) throws Exception;

	public abstract int setSelectedItem(
			AccessibleContext paramAccessContext, String p1) throws Exception;

	public abstract String[] getAllItems(AccessibleContext paramAccessContext) throws Exception;

	public abstract boolean isSameObject(AccessibleContext testContext,
			AccessibleContext paramAccessContext);
	
	public abstract String extractData(AccessibleContext testContext,
			boolean bTextNode);
}
