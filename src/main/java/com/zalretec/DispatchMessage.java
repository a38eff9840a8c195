/*
 * Turns JSON request strings into calls on a UiBotJavaBridgeImpl and returns each answer as a JSON
 * string. handleUdpMessage parses the request with a Gson instance whose MapTypeAdapter yields
 * nested LinkedTreeMap, ArrayList, String, Boolean, Long and Double values, then picks a handler
 * by the functionCall field. Most handlers first resolve an element from a hierarchy list through
 * findElement, where index 0 describes the target and the last entry the outermost container, and
 * buildSelector produces lists in that same order. The bridge holds an error code that findElement
 * and bridge calls set; handlers copy it into retCode and retError after a failed step and clear
 * it before replying.
 */
package com.zalretec;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DispatchMessage {
	
	/**
	 * Every handler goes through this bridge, and the error code a handler reads after a failure
	 * is whatever its own earlier calls on this object left there.
	 */
	private UiBotJavaBridgeImpl bridge;
	/**
	 * The adapter is registered for the exact type Map<String,Object>, which is the type
	 * handleUdpMessage asks for; whole numbers then arrive as Long and fractions as Double, which
	 * is why getParameterInt accepts both.
	 */
	private Gson gson = new GsonBuilder().registerTypeAdapter(new TypeToken<Map<String, Object>>() {}.getType(), new MapTypeAdapter()).create();
	/**
	 * Roles for which buildSelector and getElementChildren skip fetching the state string, so it
	 * stays empty for them; the check is a linear contains over the entries added in the
	 * constructor.
	 */
	private ArrayList<AccessibleRole> disableGrabStateRoles = new ArrayList<AccessibleRole>(); 
	public DispatchMessage(UiBotJavaBridgeImpl bridge) {
		this.bridge = bridge;
		disableGrabStateRoles.add(AccessibleRole.COMBO_BOX);
		disableGrabStateRoles.add(AccessibleRole.LABEL);
		disableGrabStateRoles.add(AccessibleRole.PASSWORD_TEXT);
		disableGrabStateRoles.add(AccessibleRole.TEXT);
		disableGrabStateRoles.add(AccessibleRole.CHECK_BOX);
		disableGrabStateRoles.add(AccessibleRole.PUSH_BUTTON);
		disableGrabStateRoles.add(AccessibleRole.TABLE);
		disableGrabStateRoles.add(AccessibleRole.PAGE_TAB);
		disableGrabStateRoles.add(AccessibleRole.PAGE_TAB_LIST);
		disableGrabStateRoles.add(AccessibleRole.MENU_ITEM);
	}
	
	/**
	 * Dispatches on the functionCall string by exact, case-sensitive match, each branch handing
	 * the whole parsed map to one handler that returns its own JSON reply.
	 */
	public String handleUdpMessage(String message) {
		Map<String,Object> param = gson.fromJson(message, new TypeToken<Map<String, Object>>() {}.getType());
		String functionCall = (String) param.get("functionCall");
		
		if("movedElementInfoFromPoint".equals(functionCall)) {
			return movedElementInfoFromPoint(param);
		}
		else if("clickedElementInfoFromPoint".equals(functionCall)) {
			return clickedElementInfoFromPoint(param);
		}
		else if("getElementText".equals(functionCall)) {
			return getElementText(param);
		}
		else if("getElementValue".equals(functionCall)) {
			return getElementValue(param);
		}
		else if("setElementValue".equals(functionCall)) {
			return setElementValue(param);
		}
		else if("clickElement".equals(functionCall)) {
			return clickElement(param);
		}
		else if("setElementCheckedState".equals(functionCall)) {
			return setElementCheckedState(param);
		}
		else if("setElementFocus".equals(functionCall)) {
			return setElementFocus(param);
		}
		else if("getElementItems".equals(functionCall)) {
			return getElementItems(param);
		}
		else if("getElementSelectedItem".equals(functionCall)) {
			return getElementSelectedItem(param);
		}
		else if("setElementSelectedItem".equals(functionCall)) {
			return setElementSelectedItem(param);
		}
		else if("getRectangleFromElem".equals(functionCall)) {
			return getRectangleFromElem(param);
		}
		else if("getElementChildren".equals(functionCall)) {
			return getElementChildren(param);
		}
		else if("extractTableData".equals(functionCall)) {
			return extractTableData(param);
		}
		else if("getRootElement".equals(functionCall)) {
			return getRootElement(param);
		}
		else if("getElementParent".equals(functionCall)) {
			return getElementParent(param);
		}
		else if("isSameElement".equals(functionCall)) {
			return isSameElement(param);
		}
		else if("getElementIndex".equals(functionCall)) {
			return getElementIndex(param);
		}
		// Reached for a missing or unrecognized functionCall; the caller receives null, not an
		// error object.
		return null;
	}
	
	/**
	 * Resolves a hierarchy list to one accessible context by walking it from the last entry down
	 * to index 0, passing each found context as the container for the next lookup. With hierarchy
	 * [button, panel, frame], the first call searches with a null container and the window handle
	 * for the frame, then inside the frame for the panel, then inside the panel for the button.
	 * Returns null with INVALID_ARGUMENTS_ERROR set when the list is missing or empty, or with
	 * GET_ELEM_IN_CONTAINER_ERROR set as soon as one level is not found.
	 */
	private AccessibleContext findElement(Map<String,Object> param) {
		int nWnd = getParameterInt(param, "nWnd");
		ArrayList hierarchy = (ArrayList) param.get("hierarchy");
		if(hierarchy == null || hierarchy.isEmpty()) {
			bridge.setErrorCode(ErrorStrings.INVALID_ARGUMENTS_ERROR);
			return null;
		}
		int size = hierarchy.size();

		AccessibleContext context = null;
		for(int i = size - 1; i >= 0; i--) {
			Map one = (Map) hierarchy.get(i);
			// Absent keys become empty strings and absent tableRow and tableCol become -1 through
			// getParameterInt, the same defaults buildSelector leaves out of each entry, so its
			// selectors feed back here unchanged.
			String role = one.containsKey("role") ? (String) one.get("role") : "";
			String name = one.containsKey("name") ? (String) one.get("name") : "";
			String virtName = one.containsKey("virtName") ? (String) one.get("virtName") : "";
			String javaState = one.containsKey("state") ? (String) one.get("state") : "";
			String headerRow = one.containsKey("headerRow") ? (String) one.get("headerRow") : "";
			String headerCol = one.containsKey("headerCol") ? (String) one.get("headerCol") : "";
			int tableRow = getParameterInt(one, "tableRow");
			int tableCol = getParameterInt(one, "tableCol");
			// buildSelector writes idx only when it is above 0, so an omitted idx and an index of
			// 0 both reach the bridge as 0.
			int nIndex = getParameterInt(one, "idx");
			context = bridge.getElementInContainer(nWnd, context, role, name, virtName, headerRow, headerCol, javaState, tableRow, tableCol, nIndex);
			if(context == null) {
				bridge.setErrorCode(ErrorStrings.GET_ELEM_IN_CONTAINER_ERROR);
				break;
			}
		}
		return context;
	}
	
	/**
	 * Returns the selector of the window's root context: a hierarchy whose first entry is the root
	 * itself, followed by any ancestors the bridge reports. When no root is found the hierarchy is
	 * an empty list and retCode stays 0 unless the bridge recorded an error.
	 */
	private String getRootElement(Map<String,Object> param) {
		int nWnd = getParameterInt(param, "nWnd");
		HashMap result = new HashMap();
		
		result.put("retCode", 0);
		ArrayList infoList = new ArrayList();
		AccessibleContext root = bridge.getContextFromNativeWindowHandle(nWnd);
		if(root != null) {
			buildSelector(nWnd, root, infoList);
		} else {
			ErrorStrings error = bridge.getErrorCode();
			if(error != null) {
				result.put("retCode", error.code);
				result.put("retError", error.error);
			}
		}
		// Cleared only after the error was read, so a stale code cannot appear in the next
		// request's reply.
		bridge.clearErrorCode();
		result.put("hierarchy", infoList);
		
		return gson.toJson(result);
	}
	
	/**
	 * Finds the element, then replies with its parent's selector. When the element is the window
	 * root itself the hierarchy is left empty with retCode 0, and when the bridge finds no parent
	 * the root's selector is sent instead.
	 */
	private String getElementParent(Map<String,Object> param) {
		int nWnd = getParameterInt(param, "nWnd");
		HashMap result = new HashMap();

		result.put("retCode", 0);
		ArrayList infoList = new ArrayList();
		AccessibleContext ctx = findElement(param);
		if(ctx != null) {
			AccessibleContext root = bridge.getContextFromNativeWindowHandle(nWnd);
			if(!bridge.isSameObject(ctx, root)) {
				AccessibleContext parent = bridge.getParentElement(ctx);
				if(parent != null) {
					buildSelector(nWnd, parent, infoList);
				} else {
					buildSelector(nWnd, root, infoList);
				}
			}
		} else {
			ErrorStrings error = bridge.getErrorCode();
			if(error != null) {
				result.put("retCode", error.code);
				result.put("retError", error.error);
			}
		}
		bridge.clearErrorCode();
		result.put("hierarchy", infoList);
		return gson.toJson(result);
	}
	
	/**
	 * Resolves two hierarchies against the same window by wrapping each in a temporary parameter
	 * map that findElement can read. retCode is always 0 here; a failed lookup shows only through
	 * what isSameObject returns for a null context, and any error either lookup set is cleared
	 * without being reported.
	 */
	private String isSameElement(Map<String,Object> param) {
		int nWnd = getParameterInt(param, "nWnd");
		HashMap obj1 = new HashMap();
		obj1.put("nWnd", nWnd);
		obj1.put("hierarchy", param.get("hierarchy1"));
		
		HashMap obj2 = new HashMap();
		obj2.put("nWnd", nWnd);
		obj2.put("hierarchy", param.get("hierarchy2"));
		
		HashMap result = new HashMap();
		result.put("retCode", 0);
		result.put("same", bridge.isSameObject(findElement(obj1),findElement(obj2)));
		bridge.clearErrorCode();
		
		return gson.toJson(result);
	}
	
	/**
	 * Asks the bridge for the element's index under an optional parent, using match criteria read
	 * from the top level of the request rather than from the hierarchy entries, with the same
	 * empty-string and -1 defaults as findElement.
	 */
	private String getElementIndex(Map<String,Object> param) {
		int nWnd = getParameterInt(param, "nWnd");
		AccessibleContext ctx = findElement(param);
		AccessibleContext parent = null;
		// An absent or empty parent list leaves parent null for the bridge call; a failed parent
		// lookup sets an error code that is cleared at the end even when ctx itself was found.
		if(param.containsKey("parent")) {
			ArrayList hp = (ArrayList) param.get("parent");
			if(hp.size() > 0) {
				HashMap obj = new HashMap();
				obj.put("nWnd", nWnd);
				obj.put("hierarchy", hp);
				parent = findElement(obj);
			}
		}
		String role = param.containsKey("role") ? (String) param.get("role") : "";
		String name = param.containsKey("name") ? (String) param.get("name") : "";
		String virtName = param.containsKey("virtName") ? (String) param.get("virtName") : "";
		String headerRow = param.containsKey("headerRow") ? (String) param.get("headerRow") : "";
		String headerCol = param.containsKey("headerCol") ? (String) param.get("headerCol") : "";
		int tableRow = getParameterInt(param, "tableRow");
		int tableCol = getParameterInt(param, "tableCol");
		HashMap result = new HashMap();
		if(ctx != null) {
			int idx = bridge.getIndexInParent(nWnd, ctx, parent, role, name, virtName, headerRow, headerCol, tableRow, tableCol);
			result.put("retCode", 0);
			result.put("idx", idx);
		} else {
			ErrorStrings error = bridge.getErrorCode();
			if(error != null) {
				result.put("retCode", error.code);
				result.put("retError", error.error);
			}
		}
		bridge.clearErrorCode();
		return gson.toJson(result);
	}
	
	/**
	 * Appends one map per level to infoList, starting with ctx and ending with the outermost
	 * ancestor the bridge returns, which is the order findElement consumes. The fields kept for
	 * each level depend on its role and on whether its parent is a table, and the bridge computes
	 * idx from those same fields. Returns the first error the bridge reports; the loop stops
	 * there, keeping the entries already added.
	 */
	private ErrorStrings buildSelector(int nWnd, AccessibleContext ctx, ArrayList infoList) {
		// ctx goes to slot 0 and ancestors follow, and the next loop treats contexts[i+1] as the
		// parent of contexts[i], so this relies on the ancestors coming nearest-first.
		AccessibleContext[] ancestors = bridge.getParentHierarchy(ctx, null);
		AccessibleContext[] contexts = new AccessibleContext[ancestors.length + 1];
		contexts[0] = ctx;
		for(int i = 0; i < ancestors.length; i++) {
			contexts[i + 1] = ancestors[i];
		} 
		ErrorStrings error = null;
		for(int i = 0; i < contexts.length; i++) {
			AccessibleContext c = contexts[i]; 
			// p stays null only for the last, outermost level, so that level is never treated as a
			// table child and gets its index with no parent.
			AccessibleContext p = null;
			if(i != contexts.length - 1) {
				p = contexts[i + 1];
			}
			String role = null2Empty(bridge.getElemRole(nWnd, c));
			String state = "";
			if(!disableGrabStateRoles.contains(c.getAccessibleRole())) {
				state = null2Empty(bridge.getElemState(nWnd, c));
			}
			String name = "";
			String virtName = "";
			String headerRow = "";
			String headerCol = "";
			int tableRow = -1;
			int tableCol = -1;
			// Role decides which fields identify a level: a tab keeps only its name, a tab list
			// only its role, text keeps name plus table position, a non-text child of a table
			// keeps only table position, and any other element keeps every field.
			if(c.getAccessibleRole() == AccessibleRole.PAGE_TAB) {
				name = null2Empty(bridge.getElemName(nWnd, c));
			} else if (c.getAccessibleRole() == AccessibleRole.PAGE_TAB_LIST) {
				// nothing
			} else if(c.getAccessibleRole() == AccessibleRole.TEXT) {
				name = null2Empty(bridge.getElemName(nWnd, c));
				headerRow = null2Empty(bridge.getElemHeaderRow(nWnd, c));
				headerCol = null2Empty(bridge.getElemHeaderCol(nWnd, c));
				tableRow = bridge.getElemTableRow(c);
				tableCol = bridge.getElemTableCol(c);
			} else if (p != null && p.getAccessibleRole() == AccessibleRole.TABLE) {
				headerRow = null2Empty(bridge.getElemHeaderRow(nWnd, c));
				headerCol = null2Empty(bridge.getElemHeaderCol(nWnd, c));
				tableRow = bridge.getElemTableRow(c);
				tableCol = bridge.getElemTableCol(c);
			} else {
				name = null2Empty(bridge.getElemName(nWnd, c));
				virtName = null2Empty(bridge.getElemVirtName(nWnd, c));
				headerRow = null2Empty(bridge.getElemHeaderRow(nWnd, c));
				headerCol = null2Empty(bridge.getElemHeaderCol(nWnd, c));
				tableRow = bridge.getElemTableRow(c);
				tableCol = bridge.getElemTableCol(c);
			}
			// Uses the same role and fields that go into the map, so findElement later sends these
			// criteria together with this idx.
			int nIndex = bridge.getIndexInParent(nWnd, c, p, role, name, virtName, headerRow, headerCol, tableRow, tableCol);

			HashMap infoMap = new HashMap();
			// Empty strings, negative table positions and an index of 0 are left out of the map;
			// findElement restores them as empty, -1 and 0.
			if(name.length() > 0 ) {
				infoMap.put("name", name);
			}
			if(virtName.length() > 0 ) {
				infoMap.put("virtName", virtName);
			}
			if(role.length() > 0) {
				infoMap.put("role", role);
			}
			if(headerRow.length() > 0 ) {
				infoMap.put("headerRow", headerRow);
			}
			if(headerCol.length() > 0 ) {
				infoMap.put("headerCol", headerCol);
			}
			if(tableRow >= 0) {
				infoMap.put("tableRow", tableRow);
			}
			if(tableCol >= 0) {
				infoMap.put("tableCol", tableCol);
			}
			if(nIndex > 0) {
				infoMap.put("idx", nIndex);
			}
			infoList.add(infoMap);
			
			// Checked after the entry is added, so on failure the failing level's map is already
			// in infoList.
			error = bridge.getErrorCode();
			if(error != null) {
				break;
			}
		}
		return error;
	}
	
	/**
	 * Lists each visible child of the found element as a full selector: a copy of the request's
	 * hierarchy with the child's entry inserted at index 0. For hierarchy [panel, frame] with two
	 * children the reply holds [child0, panel, frame] and [child1, panel, frame], each ready to
	 * pass back to findElement. Field selection per child mirrors buildSelector, with the found
	 * element as parent.
	 */
	private String getElementChildren(Map<String,Object> param) {
		int nWnd = getParameterInt(param, "nWnd");
		ArrayList hierarchy = (ArrayList) param.get("hierarchy");
		HashMap result = new HashMap();
		try {
			AccessibleContext p = findElement(param);
			if(p != null) {
				ArrayList childrenList = new ArrayList();
				int childrenCount = bridge.getVisibleChildrenCount(p);
				for(int i = 0; i < childrenCount; i++) {
					AccessibleContext c = bridge.getVisibleChild(p, i);
					String roleStr = null2Empty(bridge.getElemRole(nWnd, c));
					String state = "";
					if(!disableGrabStateRoles.contains(c.getAccessibleRole())) {
						state = null2Empty(bridge.getElemState(nWnd, c));
					}
					String name = "";
					String virtName = "";
					String headerRow = "";
					String headerCol = "";
					int tableRow = -1;
					int tableCol = -1;
					
					if(c.getAccessibleRole() == AccessibleRole.PAGE_TAB) {
						name = null2Empty(bridge.getElemName(nWnd, c));
					} else if(c.getAccessibleRole() == AccessibleRole.PAGE_TAB_LIST) {
						// nothing
					} else if(c.getAccessibleRole() == AccessibleRole.TEXT) {
						name = null2Empty(bridge.getElemName(nWnd, c));
						headerRow = null2Empty(bridge.getElemHeaderRow(nWnd, c));
						headerCol = null2Empty(bridge.getElemHeaderCol(nWnd, c));
						tableRow = bridge.getElemTableRow(c);
						tableCol = bridge.getElemTableCol(c);
					} else if(p != null && p.getAccessibleRole() == AccessibleRole.TABLE) {
						headerRow = null2Empty(bridge.getElemHeaderRow(nWnd, c));
						headerCol = null2Empty(bridge.getElemHeaderCol(nWnd, c));
						tableRow = bridge.getElemTableRow(c);
						tableCol = bridge.getElemTableCol(c);
					} else {
						name = null2Empty(bridge.getElemName(nWnd, c));
						virtName = null2Empty(bridge.getElemVirtName(nWnd, c));
						headerRow = null2Empty(bridge.getElemHeaderRow(nWnd, c));
						headerCol = null2Empty(bridge.getElemHeaderCol(nWnd, c));
						tableRow = bridge.getElemTableRow(c);
						tableCol = bridge.getElemTableCol(c);
					}
					
					int nIndex = bridge.getIndexInParent(nWnd, c, p, roleStr, name, virtName, headerRow, headerCol, tableRow, tableCol);

					HashMap infoMap = new HashMap();
					if(name.length() > 0 ) {
						infoMap.put("name", name);
					}
					if(virtName.length() > 0 ) {
						infoMap.put("virtName", virtName);
					}
					if(roleStr.length() > 0) {
						infoMap.put("role", roleStr);
					}
					if(headerRow.length() > 0 ) {
						infoMap.put("headerRow", headerRow);
					}
					if(headerCol.length() > 0 ) {
						infoMap.put("headerCol", headerCol);
					}
					if(tableRow >= 0) {
						infoMap.put("tableRow", tableRow);
					}
					if(tableCol >= 0) {
						infoMap.put("tableCol", tableCol);
					}
				
					if(nIndex > 0) {
						infoMap.put("idx", nIndex);
					}

					// clone gives each child its own outer list, so inserting at 0 leaves the
					// request's hierarchy and the other children's lists unchanged; the inner
					// entry maps are shared between them.
					ArrayList infoList = (ArrayList) hierarchy.clone();
					infoList.add(0, infoMap);

					HashMap child = new HashMap();
					child.put("hierarchy", infoList);
					
					childrenList.add(child);
				}
				result.put("retCode", 0);
				result.put("children", childrenList);
			} else {
				ErrorStrings error = bridge.getErrorCode();
				if(error != null) {
					result.put("retCode", error.code);
					result.put("retError", error.error);
				}
			}
			bridge.clearErrorCode();
		} catch(Exception ex) {
			ex.printStackTrace();
			result.put("retCode", ErrorStrings.UNKNOWN_ERROR.code);
			result.put("retError", ErrorStrings.UNKNOWN_ERROR.error);
		}
		return gson.toJson(result);
	}
	
	/**
	 * Reports only the bounds of the element under a screen point, without building a selector;
	 * name and virtName are always sent as empty strings and the bounds stay 0 when the bridge
	 * returns no rectangle.
	 */
	private String movedElementInfoFromPoint(Map<String,Object> param) {
		int nWnd = getParameterInt(param, "nWnd");
		int screenX = getParameterInt(param, "screenX");
		int screenY = getParameterInt(param, "screenY");

		HashMap result = new HashMap();
		
		try {
			AccessibleContext element = bridge.getElemFromPoint(nWnd, screenX, screenY);
			if(element != null)
			{
				Rectangle rect = bridge.getElemRectangle(nWnd, element);
				result.put("retCode", 0);
				result.put("name", "");
				result.put("virtName", "");
				result.put("x", 0);
				result.put("y", 0);
				result.put("width", 0);
				result.put("height", 0);
				if(rect != null) {
					result.put("x", rect.x);
					result.put("y", rect.y);
					result.put("width", rect.width);
					result.put("height", rect.height);
				}
			} else {
				ErrorStrings error = bridge.getErrorCode();
				if(error != null) {
					result.put("retCode", error.code);
					result.put("retError", error.error);
				}
			}
			bridge.clearErrorCode();
		} catch(Exception ex) {
			ex.printStackTrace();
			result.put("retCode", ErrorStrings.UNKNOWN_ERROR.code);
			result.put("retError", ErrorStrings.UNKNOWN_ERROR.error);
		}
		
		return gson.toJson(result);
	}
	
	/**
	 * Builds the selector for the element at a screen point, or for the focused element when both
	 * screenX and screenY are -1. An optional start point then widens the choice to the nearest
	 * ancestor whose rectangle contains it.
	 */
	private String clickedElementInfoFromPoint(Map<String,Object> param) {
		int nWnd = getParameterInt(param, "nWnd");
		int screenX = getParameterInt(param, "screenX");
		int screenY = getParameterInt(param, "screenY");
		// -1 marks the start coordinates as absent; a present value that is not a number reads as
		// 0 through getParameterInt.
		int startX = -1, startY = -1;
		if(param.containsKey("startX"))
			startX = getParameterInt(param, "startX");
		if(param.containsKey("startY"))
			startY = getParameterInt(param, "startY");

		HashMap result = new HashMap();
		
		try {
			AccessibleContext ctx;
			if(screenX == -1 && screenY == -1) {
				// get focus object.
				ctx = bridge.getFocus(nWnd);
			} else {
				ctx = bridge.getElemFromPoint(nWnd, screenX, screenY);
			}
			
			if(ctx == null) {
				ErrorStrings error = bridge.getErrorCode();
				if(error != null) {
					result.put("retCode", error.code);
					result.put("retError", error.error);
				}
			} else {
				// Walks upward until the current rectangle contains the start point, no parent
				// exists, or the root is reached; the root is accepted without testing its
				// rectangle. With a label at (100,30,50,20), a panel at (90,20,100,50) and a frame
				// at (0,0,800,600), a start point of (10,10) misses the label and the panel and
				// stops at the frame.
				if(startX != -1 && startY != -1) {
					AccessibleContext root = bridge.getContextFromNativeWindowHandle(nWnd);
					do {
						Rectangle rc = bridge.getElemRectangle(nWnd, ctx);
						if(rc != null && rc.contains(startX, startY)) {
							break;
						}
						AccessibleContext parent = bridge.getParentElement(ctx);
						if(parent == null) {
							break;
						}
						ctx = parent;
						if(bridge.isSameObject(root, ctx))
							break;
					} while(true);
				}
				
				ArrayList infoList = new ArrayList();
				// On a bridge error the partial hierarchy is dropped and only the error is
				// returned.
				ErrorStrings error = buildSelector(nWnd, ctx, infoList); 
				if(error != null) {
					result.put("retCode", error.code);
					result.put("retError", error.error);
				} else {
					result.put("retCode", 0);
					result.put("hierarchy", infoList);
				}
			}
			bridge.clearErrorCode();
		} catch(Exception ex) {
			ex.printStackTrace();
			result.put("retCode", ErrorStrings.UNKNOWN_ERROR.code);
			result.put("retError", ErrorStrings.UNKNOWN_ERROR.error);
		}
		return gson.toJson(result);
	}
	/**
	 * Returns the JavaTextInfo array the bridge produces for the found element under texts.
	 */
	private String getElementText(Map<String,Object> param) {
		HashMap result = new HashMap();
		try {
			AccessibleContext element = findElement(param);
			if(element != null) {
				JavaTextInfo[] texts = bridge.getElementText(element);
				result.put("retCode", 0);
				result.put("texts", texts);
			} else {
				ErrorStrings error = bridge.getErrorCode();
				if(error != null) {
					result.put("retCode", error.code);
					result.put("retError", error.error);
				}
			}
			bridge.clearErrorCode();
		} catch(Exception ex) {
			ex.printStackTrace();
			result.put("retCode", ErrorStrings.UNKNOWN_ERROR.code);
			result.put("retError", ErrorStrings.UNKNOWN_ERROR.error);
		}
		return gson.toJson(result);
	}

	/**
	 * Returns the bridge's current value of the found element under value, with retCode 0 whenever
	 * the element was found.
	 */
	private String getElementValue(Map<String,Object> param) {
		HashMap result = new HashMap();
		try {
			AccessibleContext element = findElement(param);
			if(element != null) {
				String value = bridge.getElementValue(element);
				result.put("retCode", 0);
				result.put("value", value);
			} else {
				ErrorStrings error = bridge.getErrorCode();
				if(error != null) {
					result.put("retCode", error.code);
					result.put("retError", error.error);
				}
			}
			bridge.clearErrorCode();
		} catch(Exception ex) {
			ex.printStackTrace();
			result.put("retCode", ErrorStrings.UNKNOWN_ERROR.code);
			result.put("retError", ErrorStrings.UNKNOWN_ERROR.error);
		}
		return gson.toJson(result);
	}
	/**
	 * Writes value into the found element; with append true the current value is read first and
	 * the new text follows it, so current "abc" and value "de" writes "abcde". A false result from
	 * the bridge is reported through its error code.
	 */
	private String setElementValue(Map<String,Object> param) {
		HashMap result = new HashMap();
		try {
			AccessibleContext element = findElement(param);
			if(element != null) {
				String value = (String) param.get("value");
				// The adapter turns JSON true and false into Boolean, so this cast matches a
				// boolean append field.
				if(param.containsKey("append") && (Boolean) param.get("append") == true) {
					value = bridge.getElementValue(element) + value;
				}
				boolean setValueResult = bridge.setElementValue(element, value);
				if(setValueResult) {
					result.put("retCode", 0);
				} else {
					ErrorStrings error = bridge.getErrorCode();
					if(error != null) {
						result.put("retCode", error.code);
						result.put("retError", error.error);
					}
				}
			} else {
				ErrorStrings error = bridge.getErrorCode();
				if(error != null) {
					result.put("retCode", error.code);
					result.put("retError", error.error);
				}
			}
			bridge.clearErrorCode();
		} catch(Exception ex) {
			ex.printStackTrace();
			result.put("retCode", ErrorStrings.UNKNOWN_ERROR.code);
			result.put("retError", ErrorStrings.UNKNOWN_ERROR.error);
		}
		return gson.toJson(result);
	}
	/**
	 * Only async equal to 1 requests an asynchronous click; a missing async reads as 0 and the
	 * click is synchronous. The two zeros passed to the bridge are the same for every call.
	 */
	private String clickElement(Map<String,Object> param) {
		HashMap result = new HashMap();
		try {
			AccessibleContext element = findElement(param);
			if(element != null) {
				int async = getParameterInt(param, "async");
				boolean clickResult = bridge.clickElement(element, 0, 0, async == 1); 
				if(clickResult) {
					result.put("retCode", 0);
				} else {
					ErrorStrings error = bridge.getErrorCode();
					if(error != null) {
						result.put("retCode", error.code);
						result.put("retError", error.error);
					}
				}
			} else {
				ErrorStrings error = bridge.getErrorCode();
				if(error != null) {
					result.put("retCode", error.code);
					result.put("retError", error.error);
				}
			}
			bridge.clearErrorCode();
		} catch(Exception ex) {
			ex.printStackTrace();
			result.put("retCode", ErrorStrings.UNKNOWN_ERROR.code);
			result.put("retError", ErrorStrings.UNKNOWN_ERROR.error);
		}
		return gson.toJson(result);
	}

	/**
	 * checkedState 1 checks the element and any other value, including a missing one read as 0,
	 * unchecks it; async follows the same rule as in clickElement.
	 */
	private String setElementCheckedState(Map<String,Object> param) {
		HashMap result = new HashMap();
		try {
			AccessibleContext element = findElement(param);
			if(element != null) {
				int checkedState = getParameterInt(param, "checkedState");
				int async = getParameterInt(param, "async");
				boolean setCheckedStateResult = bridge.setCheckedState(element, checkedState == 1, async==1); 
				if(setCheckedStateResult) {
					result.put("retCode", 0);
				} else {
					ErrorStrings error = bridge.getErrorCode();
					if(error != null) {
						result.put("retCode", error.code);
						result.put("retError", error.error);
					}
				}
			} else {
				ErrorStrings error = bridge.getErrorCode();
				if(error != null) {
					result.put("retCode", error.code);
					result.put("retError", error.error);
				}
			}
			bridge.clearErrorCode();
		} catch(Exception ex) {
			ex.printStackTrace();
			result.put("retCode", ErrorStrings.UNKNOWN_ERROR.code);
			result.put("retError", ErrorStrings.UNKNOWN_ERROR.error);
		}
		return gson.toJson(result);
	}

	/**
	 * Asks the bridge to focus the found element and returns retCode 0 only when it reports
	 * success.
	 */
	private String setElementFocus(Map<String,Object> param) {
		HashMap result = new HashMap();
		try {
			AccessibleContext element = findElement(param);
			if(element != null) {
				boolean focused = bridge.setFocus(element);
				if(focused) {
					result.put("retCode", 0);
				} else {
					ErrorStrings error = bridge.getErrorCode();
					if(error != null) {
						result.put("retCode", error.code);
						result.put("retError", error.error);
					}
				}
			} else {
				ErrorStrings error = bridge.getErrorCode();
				if(error != null) {
					result.put("retCode", error.code);
					result.put("retError", error.error);
				}
			}
			bridge.clearErrorCode();
		} catch(Exception ex) {
			ex.printStackTrace();
			result.put("retCode", ErrorStrings.UNKNOWN_ERROR.code);
			result.put("retError", ErrorStrings.UNKNOWN_ERROR.error);
		}
		return gson.toJson(result);
	}

	/**
	 * Returns the bridge's item strings for the found element under items.
	 */
	private String getElementItems(Map<String,Object> param) {
		HashMap result = new HashMap();
		try {
			AccessibleContext element = findElement(param);
			if(element != null) {
				String[] items = bridge.getAllItems(element);
				if(items != null && items.length > 0) { 
					result.put("retCode", 0);
					result.put("items", items);
				}
			} else {
				ErrorStrings error = bridge.getErrorCode();
				if(error != null) {
					result.put("retCode", error.code);
					result.put("retError", error.error);
				}
			}
			bridge.clearErrorCode();
		} catch(Exception ex) {
			ex.printStackTrace();
			result.put("retCode", ErrorStrings.UNKNOWN_ERROR.code);
			result.put("retError", ErrorStrings.UNKNOWN_ERROR.error);
		}
		return gson.toJson(result);
	}
	
	/**
	 * retCode is 0 whenever the element is found; selectedItem is omitted when the bridge returns
	 * null or an empty string.
	 */
	private String getElementSelectedItem(Map<String,Object> param) {
		HashMap result = new HashMap();
		try {
			AccessibleContext element = findElement(param);
			if(element != null) {
				result.put("retCode", 0);
				String selectedItem = bridge.getSelectedItem(element);
				if(selectedItem != null && selectedItem.length() > 0)
					result.put("selectedItem", selectedItem);
			} else {
				ErrorStrings error = bridge.getErrorCode();
				if(error != null) {
					result.put("retCode", error.code);
					result.put("retError", error.error);
				}
			}
			bridge.clearErrorCode();
		} catch(Exception ex) {
			ex.printStackTrace();
			result.put("retCode", ErrorStrings.UNKNOWN_ERROR.code);
			result.put("retError", ErrorStrings.UNKNOWN_ERROR.error);
		}
		return gson.toJson(result);
	}
	
	/**
	 * Compares itemText with the element's items using exact, case-sensitive equals before
	 * selecting, so a text not in the list, or a null itemText, fails with NOT_SUCH_ITEM_ERROR
	 * without calling setSelectedItem. A null or empty item list gives NOT_ANY_ITEMS_ERROR, and
	 * setSelectedItem counts as success only when it returns 1.
	 */
	private String setElementSelectedItem(Map<String,Object> param) {
		HashMap result = new HashMap();
		try {
			AccessibleContext element = findElement(param);
			if(element != null) {
				String itemText = (String) param.get("itemText");
				String[] items = bridge.getAllItems(element);
				if(items != null && items.length > 0) {
					// check itemText existed or not
					boolean found = false;
					for(int i = 0; i < items.length; i++) {
						if(items[i].equals(itemText)) {
							found = true;
							break;
						}
					}
					if(found) {
						int setResult = bridge.setSelectedItem(element, itemText);
						if(setResult == 1) {
							result.put("retCode", 0);
						} else {
							ErrorStrings error = bridge.getErrorCode();
							if(error != null) {
								result.put("retCode", error.code);
								result.put("retError", error.error);
							}
						}
					} else {
						ErrorStrings error = ErrorStrings.NOT_SUCH_ITEM_ERROR;
						result.put("retCode", error.code);
						result.put("retError", error.error);
					}
				} else {
					ErrorStrings error = ErrorStrings.NOT_ANY_ITEMS_ERROR;
					result.put("retCode", error.code);
					result.put("retError", error.error);
				}
			} else {
				ErrorStrings error = bridge.getErrorCode();
				if(error != null) {
					result.put("retCode", error.code);
					result.put("retError", error.error);
				}
			}
			bridge.clearErrorCode();
		} catch(Exception ex) {
			ex.printStackTrace();
			result.put("retCode", ErrorStrings.UNKNOWN_ERROR.code);
			result.put("retError", ErrorStrings.UNKNOWN_ERROR.error);
		}
		return gson.toJson(result);
	}
	
	/**
	 * Like movedElementInfoFromPoint but for an element found by hierarchy, and it also fills name
	 * and virtName from the bridge.
	 */
	private String getRectangleFromElem(Map<String,Object> param) {
		HashMap result = new HashMap();
		try {
			AccessibleContext element = findElement(param);
			if(element != null) {
				int nWnd = getParameterInt(param, "nWnd");
				String name = bridge.getElemName(nWnd, element);
				String virtName = bridge.getElemVirtName(nWnd, element);
				Rectangle rectangle = bridge.getElemRectangle(nWnd, element);
				result.put("retCode", 0);
				result.put("name", name);
				result.put("virtName", virtName);
				result.put("x", 0);
				result.put("y", 0);
				result.put("width", 0);
				result.put("height", 0);
				if(rectangle != null) {
					result.put("x", rectangle.x);
					result.put("y", rectangle.y);
					result.put("width", rectangle.width);
					result.put("height", rectangle.height);
				}
			} else {
				ErrorStrings error = bridge.getErrorCode();
				if(error != null) {
					result.put("retCode", error.code);
					result.put("retError", error.error);
				}
			}
			bridge.clearErrorCode();
		} catch(Exception ex) {
			ex.printStackTrace();
			result.put("retCode", ErrorStrings.UNKNOWN_ERROR.code);
			result.put("retError", ErrorStrings.UNKNOWN_ERROR.error);
		}
		return gson.toJson(result);
	}
	/**
	 * Parses the XML the bridge returns for the element into headers and grid. Each row element
	 * with children becomes one grid line of its children's text, and the first row's children
	 * also supply the headers through their name attribute. Rows whose cells are named A and B and
	 * hold 1,2 and 3,4 give headers [A,B] and grid [[1,2],[3,4]]. retCode is 0 once the element is
	 * found, and data is omitted when the XML is null or empty.
	 */
	private String extractTableData(Map<String,Object> param) {
		HashMap result = new HashMap();
		try {
			AccessibleContext element = findElement(param);
			if(element != null) {
				result.put("retCode", 0);
				String xml = bridge.extractData(element, true);
				if(xml != null && !xml.isEmpty()) {
					// Stripping line breaks keeps them out of each row's child node list, where
					// they would otherwise appear as extra text cells.
					xml = xml.replace("\n", "");
					try {
						StringReader sr = new StringReader(xml);
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						// reject DOCTYPE declarations so no external entities get resolved
						factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						Document doc = factory
								.newDocumentBuilder().parse(new InputSource(sr));
						// getElementsByTagName matches row elements at any depth, in document
						// order.
						NodeList rows = doc.getElementsByTagName("row");
						ArrayList headers = new ArrayList();
						ArrayList grid = new ArrayList();
						for(int i= 0; i < rows.getLength(); i++) {
							Node row = rows.item(i);
							if(row.hasChildNodes()) {
								NodeList cols = row.getChildNodes();
								if(i == 0) {
									for(int j = 0; j < cols.getLength(); j++) {
										String colName = cols.item(j).getAttributes().getNamedItem("name").getNodeValue();
										headers.add(colName);
									}
								}
								ArrayList line = new ArrayList();
								for(int j = 0; j < cols.getLength(); j++) {
									line.add(cols.item(j).getTextContent());
								}
								grid.add(line.toArray(new String[line.size()]));
							}
						}
						HashMap data = new HashMap();
						data.put("headers", headers.toArray(new String[headers.size()]));
						data.put("grid", grid.toArray());
						result.put("data", data);
					} catch(IOException ioe) {
					}
				}
			} else {
				ErrorStrings error = bridge.getErrorCode();
				if(error != null) {
					result.put("retCode", error.code);
					result.put("retError", error.error);
				}
			}
			bridge.clearErrorCode();
		} catch(Exception ex) {
			ex.printStackTrace();
			result.put("retCode", ErrorStrings.UNKNOWN_ERROR.code);
			result.put("retError", ErrorStrings.UNKNOWN_ERROR.error);
		}
		return gson.toJson(result);
	}	
	/**
	 * Reads a numeric field as int whatever boxed type the adapter produced: Long for whole
	 * numbers, or Double for fractions, which truncate toward zero so 2.7 becomes 2. Missing, null
	 * or non-numeric values give -1 for tableRow and tableCol, the value buildSelector treats as
	 * no table position, and 0 for every other key.
	 */
	private int getParameterInt(Map<String,Object> param, String key) {
		Object value = param.get(key);
		if(value != null) {
			if(value instanceof Integer) {
				return (Integer)value;
			} else if(value instanceof Long) {
				return ((Long)value).intValue();
			} else if(value instanceof Double) {
				return ((Double)value).intValue();
			}
		}
		return "tableRow".equals(key) || "tableCol".equals(key) ? -1 : 0;
	}

	private String null2Empty(String s) {
		return s == null ? "" : s;
	}
	
	/**
	 * Reads any JSON value into plain Java objects by recursion: arrays become ArrayList, objects
	 * become insertion-ordered LinkedTreeMap, strings and booleans stay as they are, and numbers
	 * become Long when whole and Double otherwise.
	 */
	public static class MapTypeAdapter extends TypeAdapter<Object> {

		@Override
		public Object read(JsonReader in) throws IOException {
			JsonToken token = in.peek();
			switch (token) {
			case BEGIN_ARRAY:
				List<Object> list = new ArrayList<Object>();
				in.beginArray();
				while (in.hasNext()) {
					list.add(read(in));
				}
				in.endArray();
				return list;

			case BEGIN_OBJECT:
				Map<String, Object> map = new LinkedTreeMap<String, Object>();
				in.beginObject();
				while (in.hasNext()) {
					map.put(in.nextName(), read(in));
				}
				in.endObject();
				return map;

			case STRING:
				return in.nextString();

			case NUMBER:
				// 42 reads as 42.0, casts to 42L, compares equal and returns Long 42; 1.5 casts to
				// 1, differs and returns Double 1.5; 1e20 exceeds Long.MAX_VALUE and stays Double,
				// because the cast would clamp it to Long.MAX_VALUE.
				double dbNum = in.nextDouble();

				// Numbers are always floating-point values in JSON, but Gson should return
				// wholenumbers as integers, so here we check if the current number is a whole
				// number.
				if (dbNum > Long.MAX_VALUE) {
				    return dbNum; // This number is larger than long.
				}
				long lngNum = (long) dbNum;
				if (dbNum == lngNum) {
				    return lngNum;
				} else {
				    return dbNum;
				}

			case BOOLEAN:
				return in.nextBoolean();

			case NULL:
				in.nextNull();
				return null;

			default:
				// Reached for tokens that cannot start a value, such as END_ARRAY, END_OBJECT or
				// END_DOCUMENT.
				throw new IllegalStateException();
			}
		}

		@Override
		public void write(JsonWriter out, Object value) throws IOException {

		}
	}
}
