/*
 * Serves automation requests against this JVM's windows through the Java accessibility API.
 * Requests arrive as UTF-8 JSON through onMessage and go to a DispatchMessage that holds this
 * bridge; a UDP client thread is started when the bridge is built. Native window handles are
 * mapped to heavyweight AWT components, element trees are walked through their visible accessible
 * children, and elements are matched by role, name, headers, state and cell position, then read as
 * values, text or table XML. Changes such as setting text, clicking or selecting run on the event
 * dispatch thread through EDTAction and are waited for, except asynchronous clicks. Failures are
 * recorded in one shared error code that stays set until it is cleared or overwritten.
 */
package com.zalretec;

import com.zalretec.CustomAccessible.CustomTranslator;
import com.zalretec.CustomAccessible.JBK.AccessibleCustomComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleAction;
import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleEditableText;
import javax.accessibility.AccessibleExtendedTable;
import javax.accessibility.AccessibleRelation;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleTable;
import javax.accessibility.AccessibleText;
import javax.accessibility.AccessibleValue;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import sun.awt.AWTAccessor;

/**
 * The bridge every command runs through: finds, reads and drives the elements
 * of this JVM's windows through Java accessibility.
 */
public class UiBotJavaBridgeImpl implements IUiBotPlugin {

	/** Port of UiBot's UDP server when the system property uibot.udp.port is not set */
	public static final int DEFAULT_UDP_PORT = 8989;

	/** A Swing JComboBox keeps its items in the list inside its popup */
	private static final AccessibleRole[] COMBO_BOX_LIST_PATH = { AccessibleRole.POPUP_MENU,
			AccessibleRole.SCROLL_PANE, AccessibleRole.VIEWPORT, AccessibleRole.LIST };

	/**
	 * Last failure reported by any method here; methods only set it, so a stale code remains until
	 * clearErrorCode is called.
	 */
	private ErrorStrings errorCode = null;
	/**
	 * The dispatcher receives this bridge so the requests it handles can reach these methods.
	 */
	private DispatchMessage dispatchMessage = new DispatchMessage(this);

	public UiBotJavaBridgeImpl() {
		// The UDP client runs on its own thread, started at once; as a daemon it does not keep the
		// JVM alive after the other threads end.
		Thread udpClient = new Thread(new UiBotUdpClient(this), "UiBotUdpClient");
		udpClient.setDaemon(true);
		udpClient.start();
	}

	public int getUdpPort() {
		// Integer.getInteger falls back to 8989 when the property is missing or not a valid
		// integer.
		return Integer.getInteger("uibot.udp.port", DEFAULT_UDP_PORT).intValue();
	}

	/**
	 * The native channel: a UTF-8 JSON request in, its UTF-8 JSON answer out
	 */
	public byte[] onMessage(byte[] message, int length) {
		try {
			// Only the first length bytes are decoded; a null response goes back as an empty
			// array.
			String response = dispatchMessage.handleUdpMessage(new String(message, 0, length, "UTF-8"));
			return response == null ? new byte[0] : response.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ex) {
			// UTF-8 is a charset every JVM must support, so this branch only guards the checked
			// exception, still answering with an empty array.
			UiBotTrace.exception("onMessage", ex);
			return new byte[0];
		}
	}

	public void setErrorCode(ErrorStrings error) {
		errorCode = error;
	}

	public ErrorStrings getErrorCode() {
		return errorCode;
	}

	public void clearErrorCode() {
		errorCode = null;
	}

	// ---------------------------------------------------------------- windows

	/**
	 * The native handle of a heavyweight component's peer: Windows' HWND or the X11 window id
	 */
	public static long getNativeWindowHandle(Component component) {
		// AWTAccessor reaches the peer, which the public Component API does not expose.
		Object peer = AWTAccessor.getComponentAccessor().getPeer(component);
		// Lightweight components draw into an ancestor's native window, so only heavyweight ones
		// with a peer yield a handle.
		if (peer != null && !component.isLightweight()) {
			// Each getter is tried by reflection; the first that exists on the peer's class and
			// returns a Number wins, and a peer where both fail gives 0.
			String[] getters = { "getHWnd", "getWindow" };
			for (int i = 0; i < getters.length; i++) {
				try {
					Method getter = peer.getClass().getMethod(getters[i]);
					return ((Number) getter.invoke(peer)).longValue();
				} catch (Exception ex) {
					// not this platform's peer
				}
			}
		}
		return 0;
	}

	/**
	 * Searches each showing window depth-first, in Window.getWindows order, returning the first
	 * component whose handle matches.
	 */
	private Component getComponentFromNativeWindowHandle(int nWnd) {
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++) {
			if (windows[i].isShowing()) {
				Component component = findHeavyweight(windows[i], nWnd);
				if (component != null) {
					return component;
				}
			}
		}
		return null;
	}

	private Component findHeavyweight(Component component, int nWnd) {
		long handle = getNativeWindowHandle(component);
		// The handle is cut to int to compare with the caller's int, so only its low 32 bits
		// count: a handle 0x100000001 matches nWnd 1. A zero handle never matches.
		if (handle != 0 && (int) handle == nWnd) {
			return component;
		}
		if (component instanceof Container) {
			Component[] children = ((Container) component).getComponents();
			for (int i = 0; i < children.length; i++) {
				Component found = findHeavyweight(children[i], nWnd);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static AccessibleContext getContext(Component component) {
		// The accessible comes from CustomTranslator rather than the component; a null accessible
		// yields a null context.
		Accessible accessible = CustomTranslator.getAccessible(component);
		return accessible == null ? null : accessible.getAccessibleContext();
	}

	public AccessibleContext getContextFromNativeWindowHandle(int nWnd) {
		Component component = getComponentFromNativeWindowHandle(nWnd);
		if (component == null) {
			// The error code is set only for a missing component; a component with no accessible
			// returns null without it.
			setErrorCode(ErrorStrings.GET_CONTEXT_FROM_NWND_ERROR);
			return null;
		}
		return getContext(component);
	}

	public boolean isJavaWindow(int nWnd) {
		return getComponentFromNativeWindowHandle(nWnd) != null;
	}

	private Window getWindowFromNativeWindowHandle(int nWnd) {
		Component component = getComponentFromNativeWindowHandle(nWnd);
		// A Window is returned as is, null stays null, and any other component is mapped to its
		// nearest Window ancestor.
		if (component == null || component instanceof Window) {
			return (Window) component;
		}
		return SwingUtilities.getWindowAncestor(component);
	}

	public AccessibleContext getTopParentFromWnd(int nWnd) {
		Window window = getWindowFromNativeWindowHandle(nWnd);
		if (window == null) {
			setErrorCode(ErrorStrings.GET_TOP_CONTEXT_FROM_NWND_ERROR);
			return null;
		}
		return getContext(window);
	}

	// ---------------------------------------------------------------- the tree

	/**
	 * The source of an AccessibleCustomComponent, else the component in the
	 * windows' trees whose AccessibleContext is the given one
	 */
	public static Component getComponentFromAccessibleContext(AccessibleContext context) {
		// A custom wrapper names its source directly; a source that is not a Component gives null
		// rather than a search.
		if (context instanceof AccessibleCustomComponent) {
			Object source = ((AccessibleCustomComponent) context).getSource();
			return source instanceof Component ? (Component) source : null;
		}
		// Other contexts are found by comparing each component's getAccessibleContext with ==,
		// across all windows, showing or not, so only that very context object matches.
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++) {
			Component component = findComponent(windows[i], context);
			if (component != null) {
				return component;
			}
		}
		return null;
	}

	private static Component findComponent(Component component, AccessibleContext context) {
		if (component instanceof Accessible && component.getAccessibleContext() == context) {
			return component;
		}
		if (component instanceof Container) {
			Component[] children = ((Container) component).getComponents();
			for (int i = 0; i < children.length; i++) {
				Component found = findComponent(children[i], context);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The visible accessible children; for a plain AWT container its components,
	 * since the AWT tree leaves out the components that are not Accessible
	 */
	private List<AccessibleContext> getVisibleChildren(AccessibleContext context) {
		List<AccessibleContext> children = new ArrayList<AccessibleContext>();
		Component component = null;
		// Swing and custom contexts report their children themselves, so only other contexts need
		// the component lookup.
		if (!(context instanceof AccessibleCustomComponent) && !(context instanceof JComponent.AccessibleJComponent)) {
			component = getComponentFromAccessibleContext(context);
		}
		// For a plain AWT container the component list is used: each visible component is mapped
		// through getContext, and those giving no context are left out.
		if (component instanceof Container && !(component instanceof JComponent)) {
			Component[] components = ((Container) component).getComponents();
			for (int i = 0; i < components.length; i++) {
				AccessibleContext child = components[i].isVisible() ? getContext(components[i]) : null;
				if (child != null) {
					children.add(child);
				}
			}
		} else {
			// Otherwise the accessible children are asked for, dropping null children, those
			// without a context and hidden components.
			int count = context.getAccessibleChildrenCount();
			for (int i = 0; i < count; i++) {
				Accessible child = context.getAccessibleChild(i);
				if (child != null && child.getAccessibleContext() != null && isVisible(child)) {
					children.add(child.getAccessibleContext());
				}
			}
		}
		return children;
	}

	private static boolean isVisible(Accessible accessible) {
		// For a custom wrapper the source's visibility counts; anything that is not a Component is
		// treated as visible.
		Object component = accessible instanceof AccessibleCustomComponent
				? ((AccessibleCustomComponent) accessible).getSource() : accessible;
		return !(component instanceof Component) || ((Component) component).isVisible();
	}

	public int getVisibleChildrenCount(AccessibleContext context) {
		// The list is rebuilt at each call, so a count followed by fetches walks the children each
		// time.
		return getVisibleChildren(context).size();
	}

	public AccessibleContext getVisibleChild(AccessibleContext context, int index) {
		// An index outside 0 to count - 1 throws IndexOutOfBoundsException from the list.
		return getVisibleChildren(context).get(index);
	}

	public AccessibleContext getParentElement(AccessibleContext context) {
		Accessible parent = context.getAccessibleParent();
		return parent == null ? null : parent.getAccessibleContext();
	}

	private static boolean isTopLevel(AccessibleContext context) {
		AccessibleRole role = context.getAccessibleRole();
		// These three roles mark a top-level window, where upward walks stop.
		return role == AccessibleRole.FRAME || role == AccessibleRole.DIALOG || role == AccessibleRole.WINDOW;
	}

	/**
	 * The parent in the tree of windows: none for a top-level window, whose AWT
	 * parent is its owner
	 */
	private AccessibleContext getParentInWindow(AccessibleContext context) {
		return isTopLevel(context) ? null : getParentElement(context);
	}

	public AccessibleContext[] getParentHierarchy(AccessibleContext context, AccessibleContext stop) {
		List<AccessibleContext> ancestors = new ArrayList<AccessibleContext>();
		AccessibleContext current = context;
		// Climbs until there is no parent or the stop element is reached; the stop element is
		// added because the test comes after each step, while the start element never is. With
		// chain button, panel, frame: stop = panel gives [panel], stop = null gives [panel,
		// frame]. A start equal to stop gives an empty array.
		while (current != null && (stop == null || !isSameObject(current, stop))) {
			current = getParentInWindow(current);
			if (current != null) {
				ancestors.add(current);
			}
		}
		return ancestors.toArray(new AccessibleContext[ancestors.size()]);
	}

	public boolean isSameObject(AccessibleContext first, AccessibleContext second) {
		// Identity first, then, for two custom wrappers, the same non-null source.
		if (first == second) {
			return true;
		}
		if (first == null || second == null) {
			return false;
		}
		if (first instanceof AccessibleCustomComponent && second instanceof AccessibleCustomComponent) {
			Object source = ((AccessibleCustomComponent) first).getSource();
			if (source != null && source == ((AccessibleCustomComponent) second).getSource()) {
				return true;
			}
		}
		// children made anew at each call, such as cells and items
		int index = first.getAccessibleIndexInParent();
		AccessibleContext firstParent = getParentElement(first);
		AccessibleContext secondParent = getParentElement(second);
		return index >= 0 && index == second.getAccessibleIndexInParent()
				&& first.getAccessibleRole() == second.getAccessibleRole()
				&& firstParent != null && secondParent != null && isSameObject(firstParent, secondParent);
	}

	// ---------------------------------------------------------------- selectors

	public String getElemRole(int nWnd, AccessibleContext context) {
		AccessibleRole role = context.getAccessibleRole();
		// The US display string keeps matching independent of the JVM's default locale; a null
		// role gives an empty string.
		return role == null ? "" : role.toDisplayString(Locale.US);
	}

	public String getElemName(int nWnd, AccessibleContext context) {
		return context.getAccessibleName();
	}

	private static String getName(Accessible accessible) {
		AccessibleContext context = accessible == null ? null : accessible.getAccessibleContext();
		String name = context == null ? null : context.getAccessibleName();
		// A null element, context or name all become an empty string.
		return name == null ? "" : name;
	}

	/**
	 * Java Access Bridge's virtual name: for an element without a name, the name
	 * of its label, else its description
	 */
	public String getElemVirtName(int nWnd, AccessibleContext context) {
		// A named element has no virtual name, so an empty string comes back.
		if (!isEmpty(context.getAccessibleName())) {
			return "";
		}
		// The first LABELED_BY target that is Accessible and has a non-empty name wins; with none,
		// the description is used, or an empty string if that is null.
		AccessibleRelation labeledBy = context.getAccessibleRelationSet().get(AccessibleRelation.LABELED_BY);
		if (labeledBy != null) {
			Object[] targets = labeledBy.getTarget();
			for (int i = 0; i < targets.length; i++) {
				if (targets[i] instanceof Accessible && getName((Accessible) targets[i]).length() > 0) {
					return getName((Accessible) targets[i]);
				}
			}
		}
		String description = context.getAccessibleDescription();
		return description == null ? "" : description;
	}

	public String getElemState(int nWnd, AccessibleContext context) {
		// States are joined with commas, in the order the state set gives, each as its US display
		// string.
		AccessibleState[] states = context.getAccessibleStateSet().toArray();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < states.length; i++) {
			if (i > 0) {
				buf.append(",");
			}
			buf.append(states[i].toDisplayString(Locale.US));
		}
		return buf.toString();
	}

	private AccessibleTable getParentTable(AccessibleContext context) {
		AccessibleContext parent = getParentElement(context);
		return parent == null ? null : parent.getAccessibleTable();
	}

	/**
	 * The row and column of a cell, an element whose parent has an AccessibleTable; -1 for others
	 */
	private int[] getCellPosition(AccessibleContext context) {
		AccessibleTable table = getParentTable(context);
		// The cell's index among its parent's children is the basis for both row and column.
		int index = context.getAccessibleIndexInParent();
		if (table instanceof AccessibleExtendedTable) {
			AccessibleExtendedTable extended = (AccessibleExtendedTable) table;
			// An extended table maps the child index to row and column itself.
			return new int[] { extended.getAccessibleRow(index), extended.getAccessibleColumn(index) };
		}
		int columns = table == null ? 0 : table.getAccessibleColumnCount();
		// Otherwise row-major order is used: with 4 columns, index 10 gives row 2, column 2. No
		// parent table or no columns gives -1, -1.
		return columns > 0 ? new int[] { index / columns, index % columns } : new int[] { -1, -1 };
	}

	public int getElemTableRow(AccessibleContext context) {
		return getCellPosition(context)[0];
	}

	public int getElemTableCol(AccessibleContext context) {
		return getCellPosition(context)[1];
	}

	private static String getColumnHeader(AccessibleTable table, int column) {
		AccessibleTable header = table.getAccessibleColumnHeader();
		// Only the first header row is read; a missing or empty header, or a negative column,
		// gives an empty string.
		if (header == null || column < 0 || header.getAccessibleRowCount() <= 0) {
			return "";
		}
		return getName(header.getAccessibleAt(0, column));
	}

	public String getElemHeaderCol(int nWnd, AccessibleContext context) {
		AccessibleTable table = getParentTable(context);
		return table == null ? "" : getColumnHeader(table, getElemTableCol(context));
	}

	public String getElemHeaderRow(int nWnd, AccessibleContext context) {
		AccessibleTable table = getParentTable(context);
		// Exceptions from the table are caught, logged and reported as a header row error with an
		// empty result.
		try {
			AccessibleTable header = table == null ? null : table.getAccessibleRowHeader();
			int row = getElemTableRow(context);
			return header == null || row < 0 ? "" : getName(header.getAccessibleAt(row, 0));
		} catch (Exception ex) {
			UiBotTrace.exception("getElemHeaderRow", ex);
			setErrorCode(ErrorStrings.GET_ELEM_HEADER_ROW_ERROR);
			return "";
		}
	}

	private static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	private boolean matches(int nWnd, AccessibleContext context, String role, String name, String virtName,
			String headerRow, String headerCol, String state, int tableRow, int tableCol) {
		// Role must equal exactly; name, virtual name and headers go through
		// Wildcard.equalsOrMatch. An empty or null field is not checked at all.
		if (!isEmpty(role) && !role.equals(getElemRole(nWnd, context))) {
			return false;
		}
		if ((!isEmpty(name) && !Wildcard.equalsOrMatch(getElemName(nWnd, context), name))
				|| (!isEmpty(virtName) && !Wildcard.equalsOrMatch(getElemVirtName(nWnd, context), virtName))
				|| (!isEmpty(headerRow) && !Wildcard.equalsOrMatch(getElemHeaderRow(nWnd, context), headerRow))
				|| (!isEmpty(headerCol) && !Wildcard.equalsOrMatch(getElemHeaderCol(nWnd, context), headerCol))) {
			return false;
		}
		// A negative row or column stands for any.
		if ((tableRow >= 0 && tableRow != getElemTableRow(context))
				|| (tableCol >= 0 && tableCol != getElemTableCol(context))) {
			return false;
		}
		if (!isEmpty(state)) {
			// Every wanted state must be among the element's states, while extra states are
			// allowed. The wanted list goes through LangUtils.toUSState and each entry is trimmed,
			// so "enabled, focused" asks for enabled and focused.
			List<String> held = Arrays.asList(getElemState(nWnd, context).split(","));
			String[] wanted = LangUtils.toUSState(state).split(",");
			for (int i = 0; i < wanted.length; i++) {
				if (!held.contains(wanted[i].trim())) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The children of the container, or the top-level window of nWnd when it is
	 * null, that match the fields, at most limit of them
	 */
	private List<AccessibleContext> findInContainer(int nWnd, int limit, AccessibleContext container, String role,
			String name, String virtName, String headerRow, String headerCol, String state, int tableRow, int tableCol) {
		List<AccessibleContext> found = new ArrayList<AccessibleContext>();
		List<AccessibleContext> candidates;
		// With no container the only candidate is the top-level window itself, so at most one
		// element can match.
		if (container == null) {
			AccessibleContext top = getTopParentFromWnd(nWnd);
			candidates = top == null ? Collections.<AccessibleContext>emptyList() : Collections.singletonList(top);
		} else {
			candidates = getVisibleChildren(container);
		}
		// Stops once limit matches are found; a limit of 0 or less yields an empty list.
		for (int i = 0; i < candidates.size() && found.size() < limit; i++) {
			if (matches(nWnd, candidates.get(i), role, name, virtName, headerRow, headerCol, state, tableRow, tableCol)) {
				found.add(candidates.get(i));
			}
		}
		return found;
	}

	public AccessibleContext getElementInContainer(int nWnd, AccessibleContext container, String role, String name,
			String virtName, String headerRow, String headerCol, String state, int tableRow, int tableCol, int idx) {
		// Asks for idx + 1 matches and takes the last: idx 2 needs three matches and returns the
		// third. A negative idx or too few matches gives null.
		List<AccessibleContext> found = findInContainer(nWnd, idx + 1, container, role, name, virtName,
				headerRow, headerCol, state, tableRow, tableCol);
		return idx >= 0 && found.size() == idx + 1 ? found.get(idx) : null;
	}

	public AccessibleContext[] getElemCollectionInContainer(int nWnd, int maxlen, AccessibleContext container,
			String role, String name, String virtName, String headerRow, String headerCol, String state,
			int tableRow, int tableCol, int flag) {
		// Up to maxlen matches, in the order of the container's visible children.
		List<AccessibleContext> found = findInContainer(nWnd, maxlen, container, role, name, virtName,
				headerRow, headerCol, state, tableRow, tableCol);
		return found.toArray(new AccessibleContext[found.size()]);
	}

	public int getIndexInParent(int nWnd, AccessibleContext element, AccessibleContext parent, String role,
			String name, String virtName, String headerRow, String headerCol, int tableRow, int tableCol) {
		// Without a given parent the element's own parent is used; a top-level element has none
		// and is at index 0.
		if (parent == null) {
			parent = getParentInWindow(element);
		}
		if (parent == null) {
			return 0;
		}
		int index = 0;
		List<AccessibleContext> children = getVisibleChildren(parent);
		// Counts the matching siblings before the element, giving its zero-based position among
		// matching children; state is not checked. If the element is not among the children, every
		// match is counted.
		for (int i = 0; i < children.size() && !isSameObject(children.get(i), element); i++) {
			if (matches(nWnd, children.get(i), role, name, virtName, headerRow, headerCol, "", tableRow, tableCol)) {
				index++;
			}
		}
		return index;
	}

	// ---------------------------------------------------------------- reading

	private static Rectangle getScreenBounds(AccessibleContext context) {
		// No component view, a null location or size, or a component not showing, which makes
		// getLocationOnScreen throw, all give null.
		AccessibleComponent component = context.getAccessibleComponent();
		if (component == null) {
			return null;
		}
		try {
			Point location = component.getLocationOnScreen();
			Dimension size = component.getSize();
			return location == null || size == null ? null : new Rectangle(location, size);
		} catch (IllegalComponentStateException ex) {
			return null;
		}
	}

	public Rectangle getElemRectangle(int nWnd, AccessibleContext context) {
		return getScreenBounds(context);
	}

	public AccessibleContext getElemFromPoint(int nWnd, int x, int y) {
		// x and y are screen coordinates, since they are compared with bounds built from
		// getLocationOnScreen.
		AccessibleContext top = getTopParentFromWnd(nWnd);
		return top == null ? null : getDeepestAt(top, new Point(x, y));
	}

	/**
	 * The deepest element under the screen point. Where no child holds it, a
	 * child whose bounds leave out its content, such as a tab, is looked through.
	 */
	private AccessibleContext getDeepestAt(AccessibleContext context, Point point) {
		// First pass: descend into the first visible child whose screen bounds hold the point, in
		// child order.
		List<AccessibleContext> children = getVisibleChildren(context);
		for (int i = 0; i < children.size(); i++) {
			Rectangle bounds = getScreenBounds(children.get(i));
			if (bounds != null && bounds.contains(point)) {
				return getDeepestAt(children.get(i), point);
			}
		}
		// Second pass: try each child anyway and take the first whose subtree gives something
		// deeper than the child itself; a point outside everything makes this visit the whole
		// subtree.
		for (int i = 0; i < children.size(); i++) {
			AccessibleContext inside = getDeepestAt(children.get(i), point);
			if (inside != children.get(i)) {
				return inside;
			}
		}
		// When nothing below holds the point, this element is the answer.
		return context;
	}

	public AccessibleContext getFocus(int nWnd) {
		Window window = getWindowFromNativeWindowHandle(nWnd);
		// A window that is not focused reports a null focus owner, which gives null here.
		Component owner = window == null ? null : window.getFocusOwner();
		return owner == null ? null : getContext(owner);
	}

	/**
	 * An element's text: its AccessibleText read sentence by sentence, else its name
	 */
	private static String getText(AccessibleContext context) {
		AccessibleText text = context.getAccessibleText();
		if (text == null) {
			return context.getAccessibleName();
		}
		StringBuffer buf = new StringBuffer();
		// Sentences are read from index i, moving i past each one; an empty or null sentence ends
		// the loop early.
		int count = text.getCharCount();
		int i = 0;
		while (i < count) {
			String sentence = text.getAtIndex(AccessibleText.SENTENCE, i);
			if (isEmpty(sentence)) {
				break;
			}
			buf.append(sentence);
			i += sentence.length();
		}
		// The result is cut to getCharCount when the sentences read add up to more than that.
		return buf.length() > count ? buf.substring(0, count) : buf.toString();
	}

	public String getElementValue(AccessibleContext context) {
		String text = getText(context);
		AccessibleValue value = context.getAccessibleValue();
		AccessibleRole role = context.getAccessibleRole();
		// For sliders, scroll bars and progress bars the number wins over any text; for other
		// roles it is used only when there is no text.
		boolean numeric = role == AccessibleRole.SLIDER || role == AccessibleRole.SCROLL_BAR || role == AccessibleRole.PROGRESS_BAR;
		if ((numeric || isEmpty(text)) && value != null && value.getCurrentAccessibleValue() != null) {
			return value.getCurrentAccessibleValue().toString();
		}
		return text;
	}

	public JavaTextInfo[] getElementText(AccessibleContext context) {
		List<JavaTextInfo> texts = new ArrayList<JavaTextInfo>();
		// Depth-first over visible children, each element before its children.
		collectTexts(context, texts);
		return texts.toArray(new JavaTextInfo[texts.size()]);
	}

	private void collectTexts(AccessibleContext context, List<JavaTextInfo> texts) {
		String text = getText(context);
		// An element without text adds nothing itself, but its children are still searched.
		if (!isEmpty(text)) {
			JavaTextInfo info = new JavaTextInfo();
			info.text = text;
			info.rect = getScreenBounds(context);
			// getElemRole does not read nWnd, so 0 is passed.
			info.role = getElemRole(0, context);
			AccessibleText accessibleText = context.getAccessibleText();
			// Character bounds are relative to the element; each is copied so the shift leaves the
			// rectangle from getCharacterBounds unchanged, then moved by the element's screen
			// origin: a character at (3, 2) in an element at (100, 50) becomes (103, 52). A null
			// bound stays null.
			if (accessibleText != null && info.rect != null) {
				info.charsRect = new Rectangle[text.length()];
				for (int i = 0; i < text.length(); i++) {
					Rectangle bounds = accessibleText.getCharacterBounds(i);
					if (bounds != null) {
						bounds = new Rectangle(bounds);
						bounds.translate(info.rect.x, info.rect.y);
					}
					info.charsRect[i] = bounds;
				}
			}
			texts.add(info);
		}
		List<AccessibleContext> children = getVisibleChildren(context);
		for (int i = 0; i < children.size(); i++) {
			collectTexts(children.get(i), texts);
		}
	}

	/**
	 * Shifts the element rectangle and each known character rectangle in place.
	 */
	private static void moveBy(JavaTextInfo info, int dx, int dy) {
		if (info.rect != null) {
			info.rect.translate(dx, dy);
		}
		for (int i = 0; info.charsRect != null && i < info.charsRect.length; i++) {
			if (info.charsRect[i] != null) {
				info.charsRect[i].translate(dx, dy);
			}
		}
	}

	public JavaTextInfo[] getRectFromTextInfo(boolean bAbsolute, int nWnd, String text) {
		AccessibleContext top = getTopParentFromWnd(nWnd);
		if (top == null || text == null) {
			return null;
		}
		Rectangle window = getScreenBounds(top);
		JavaTextInfo[] texts = getElementText(top);
		List<JavaTextInfo> found = new ArrayList<JavaTextInfo>();
		for (int i = 0; i < texts.length; i++) {
			// Only the first occurrence in each element is used.
			int start = texts[i].text.indexOf(text);
			if (start < 0) {
				continue;
			}
			Rectangle matched = null;
			// The found characters' rectangles are united so the result covers the substring; if
			// none are known, the element's rectangle is kept.
			for (int c = start; texts[i].charsRect != null && c < start + text.length(); c++) {
				Rectangle bounds = texts[i].charsRect[c];
				if (bounds != null) {
					matched = matched == null ? new Rectangle(bounds) : matched.union(bounds);
				}
			}
			if (matched != null) {
				texts[i].rect = matched;
			}
			// Relative mode subtracts the window's screen origin: an element at (130, 80) in a
			// window at (100, 50) is reported at (30, 30).
			if (!bAbsolute && window != null) {
				moveBy(texts[i], -window.x, -window.y);
			}
			found.add(texts[i]);
		}
		return found.toArray(new JavaTextInfo[found.size()]);
	}

	public JavaTextInfo[] getTextFromRectInfo(boolean bAbsolute, int nWnd, int x, int y, int nWidth, int nHeight) {
		AccessibleContext top = getTopParentFromWnd(nWnd);
		if (top == null) {
			return null;
		}
		Rectangle window = getScreenBounds(top);
		Rectangle area = new Rectangle(x, y, nWidth, nHeight);
		// In relative mode the area is given against the window and is moved onto the screen
		// before comparing.
		if (!bAbsolute && window != null) {
			area.translate(window.x, window.y);
		}
		JavaTextInfo[] texts = getElementText(top);
		List<JavaTextInfo> found = new ArrayList<JavaTextInfo>();
		for (int i = 0; i < texts.length; i++) {
			// Only elements whose whole rectangle lies inside the area are taken; partly covered
			// ones are not.
			if (texts[i].rect != null && area.contains(texts[i].rect)) {
				if (!bAbsolute && window != null) {
					moveBy(texts[i], -window.x, -window.y);
				}
				found.add(texts[i]);
			}
		}
		return found.toArray(new JavaTextInfo[found.size()]);
	}

	/**
	 * Looks only at direct children, hidden ones included, and returns the first with the role.
	 */
	private static AccessibleContext getChildWithRole(AccessibleContext context, AccessibleRole role) {
		int count = context.getAccessibleChildrenCount();
		for (int i = 0; i < count; i++) {
			Accessible child = context.getAccessibleChild(i);
			if (child != null && child.getAccessibleContext() != null
					&& child.getAccessibleContext().getAccessibleRole() == role) {
				return child.getAccessibleContext();
			}
		}
		return null;
	}

	/**
	 * The element whose children are the items: a Swing JComboBox's list, else the element itself
	 */
	private static AccessibleContext getItemHolder(AccessibleContext context) {
		if (context.getAccessibleRole() != AccessibleRole.COMBO_BOX) {
			return context;
		}
		AccessibleContext holder = context;
		// Follows popup, scroll pane, viewport and list one level at a time; any missing step
		// falls back to the combo box itself.
		for (int i = 0; i < COMBO_BOX_LIST_PATH.length; i++) {
			holder = getChildWithRole(holder, COMBO_BOX_LIST_PATH[i]);
			if (holder == null) {
				return context;
			}
		}
		return holder;
	}

	public String[] getAllItems(AccessibleContext context) {
		AccessibleContext holder = getItemHolder(context);
		// Names come from getName, so an item without a name reads as an empty string.
		String[] items = new String[holder.getAccessibleChildrenCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = getName(holder.getAccessibleChild(i));
		}
		return items;
	}

	public String getSelectedItem(AccessibleContext context) {
		AccessibleSelection selection = context.getAccessibleSelection();
		// Only the first selected child is reported, even when several are selected.
		if (selection == null || selection.getAccessibleSelectionCount() == 0) {
			return null;
		}
		return getName(selection.getAccessibleSelection(0));
	}

	public int getTableRowCount(AccessibleContext context) {
		AccessibleTable table = context.getAccessibleTable();
		return table == null ? 0 : table.getAccessibleRowCount();
	}

	public int getTableColCount(AccessibleContext context) {
		AccessibleTable table = context.getAccessibleTable();
		return table == null ? 0 : table.getAccessibleColumnCount();
	}

	private static String escapeXml(String text) {
		// The ampersand is replaced first so the entities added after it are not escaped twice.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * The table as XML: one row element per table row, holding one element per
	 * column named by its header, with the cell's text
	 */
	public String extractData(AccessibleContext context, boolean bTextNode) {
		AccessibleTable table = context.getAccessibleTable();
		if (table == null) {
			return null;
		}
		int rows = table.getAccessibleRowCount();
		int columns = table.getAccessibleColumnCount();
		// Headers are read and escaped once, then reused for every row.
		String[] headers = new String[columns];
		for (int c = 0; c < columns; c++) {
			headers[c] = escapeXml(getColumnHeader(table, c));
		}
		StringBuffer xml = new StringBuffer("<table>");
		for (int r = 0; r < rows; r++) {
			xml.append("<row>");
			for (int c = 0; c < columns; c++) {
				Accessible cell = table.getAccessibleAt(r, c);
				// A missing cell or null text becomes an empty cell element; for a header Name and
				// text a, a cell reads <cell name="Name">a</cell>.
				String text = cell == null ? null : getText(cell.getAccessibleContext());
				xml.append("<cell name=\"").append(headers[c]).append("\">")
						.append(escapeXml(text == null ? "" : text)).append("</cell>");
			}
			xml.append("</row>");
		}
		return xml.append("</table>").toString();
	}

	// ---------------------------------------------------------------- acting

	/**
	 * A change made on the event dispatch thread, its result or exception
	 * carried back in an EDTResult
	 */
	private abstract static class EDTAction implements Runnable {
		/**
		 * Each action owns its result: perform's return value goes into resultValue, and an
		 * exception goes into ex with res set to false.
		 */
		final EDTResult result = new EDTResult();

		public void run() {
			try {
				result.resultValue = perform();
			} catch (Exception ex) {
				UiBotTrace.exception("EDTAction", ex);
				result.ex = ex;
				result.res = false;
			}
		}

		abstract Object perform() throws Exception;
	}

	private EDTResult invokeAndWait(EDTAction action, AccessibleContext context) {
		// InvocationUtils runs the action for the context and waits; an exception inside perform
		// becomes the unknown error code.
		InvocationUtils.invokeAndWait(action, context);
		if (action.result.ex != null) {
			setErrorCode(ErrorStrings.UNKNOWN_ERROR);
		}
		return action.result;
	}

	public boolean setElementValue(AccessibleContext context, Object value) {
		// The value is turned to text first; a null value becomes the word null, as String.valueOf
		// gives.
		final String text = String.valueOf(value);
		AccessibleText accessibleText = context.getAccessibleText();
		// Editable text is replaced whole, on the event dispatch thread.
		if (accessibleText instanceof AccessibleEditableText) {
			final AccessibleEditableText editable = (AccessibleEditableText) accessibleText;
			return invokeAndWait(new EDTAction() {
				Object perform() {
					editable.setTextContents(text);
					return null;
				}
			}, context).res;
		}
		final AccessibleValue accessibleValue = context.getAccessibleValue();
		if (accessibleValue != null) {
			final Integer number;
			try {
				// A value control takes only integers; the text is trimmed, so " 42 " sets 42,
				// while "4.5" is reported as an integer parameter error.
				number = Integer.valueOf(text.trim());
			} catch (NumberFormatException ex) {
				setErrorCode(ErrorStrings.INTEGER_PARAM_ERROR);
				return false;
			}
			EDTResult result = invokeAndWait(new EDTAction() {
				Object perform() {
					return Boolean.valueOf(accessibleValue.setCurrentAccessibleValue(number));
				}
			}, context);
			// A run without exception that returns false means the control refused the value,
			// reported as not editable; an exception has already set the unknown error.
			if (result.res && !Boolean.TRUE.equals(result.resultValue)) {
				setErrorCode(ErrorStrings.NOT_EDITABLE_ERROR);
			}
			return Boolean.TRUE.equals(result.resultValue);
		}
		// A label that is neither editable text nor a value is tried as a table cell.
		if (context.getAccessibleRole() == AccessibleRole.LABEL) {
			return setTableCellValue(context, text);
		}
		setErrorCode(ErrorStrings.NOT_EDITABLE_ERROR);
		return false;
	}

	/**
	 * Swing table cells are labels without text: their value goes through JTable.setValueAt
	 */
	private boolean setTableCellValue(AccessibleContext cell, final String text) {
		// The cell's parent context must belong to a JTable component found through
		// getComponentFromAccessibleContext.
		AccessibleContext parent = getParentElement(cell);
		Component component = parent == null ? null : getComponentFromAccessibleContext(parent);
		if (!(component instanceof JTable)) {
			setErrorCode(ErrorStrings.LABEL_NOT_INSIDE_JTABLE_ERROR);
			return false;
		}
		final JTable table = (JTable) component;
		if (table.getModel() == null) {
			setErrorCode(ErrorStrings.LABEL_MODEL_NULL_ERROR);
			return false;
		}
		// Row and column are worked out before the event thread runs, from the cell's index under
		// its parent.
		final int row = getElemTableRow(cell);
		final int column = getElemTableCol(cell);
		EDTResult result = invokeAndWait(new EDTAction() {
			Object perform() {
				table.setValueAt(text, row, column);
				return null;
			}
		}, parent);
		if (!result.res) {
			setErrorCode(ErrorStrings.SET_TABLE_CELL_VALUE_ERROR);
		}
		return result.res;
	}

	public boolean clickElement(AccessibleContext context, int x, int y, boolean async) {
		final AccessibleAction action = context.getAccessibleAction();
		int count = action == null ? 0 : action.getAccessibleActionCount();
		int click = -1;
		// Picks the first action whose description, passed through LangUtils.toUSAction, is
		// "click".
		for (int i = 0; i < count && click < 0; i++) {
			if ("click".equals(LangUtils.toUSAction(action.getAccessibleActionDescription(i)))) {
				click = i;
			}
		}
		if (click < 0) {
			setErrorCode(ErrorStrings.NOT_SUCH_ACTION_ERROR);
			return false;
		}
		final int index = click;
		final EDTAction doClick = new EDTAction() {
			Object perform() {
				return Boolean.valueOf(action.doAccessibleAction(index));
			}
		};
		if (async) {
			// posted and not waited for, so that a modal dialog it opens does not block the bridge
			final AccessibleContext target = context;
			// The new thread does the waiting instead, so this method returns true before the
			// click runs and its outcome is never reported.
			new Thread(new Runnable() {
				public void run() {
					InvocationUtils.invokeAndWait(doClick, target);
				}
			}, "UiBotAsyncClick").start();
			return true;
		}
		EDTResult result = invokeAndWait(doClick, context);
		// A run without exception where the action returns false is reported as no such action.
		if (result.res && !Boolean.TRUE.equals(result.resultValue)) {
			setErrorCode(ErrorStrings.NOT_SUCH_ACTION_ERROR);
		}
		return Boolean.TRUE.equals(result.resultValue);
	}

	public boolean setCheckedState(AccessibleContext context, boolean checked, boolean async) {
		AccessibleRole role = context.getAccessibleRole();
		if (role != AccessibleRole.CHECK_BOX && role != AccessibleRole.RADIO_BUTTON && role != AccessibleRole.TOGGLE_BUTTON) {
			setErrorCode(ErrorStrings.NOT_CHECK_BOX_ERROR);
			return false;
		}
		// Nothing is done when the CHECKED state already matches; otherwise one click is relied on
		// to flip it.
		if (context.getAccessibleStateSet().contains(AccessibleState.CHECKED) == checked) {
			return true;
		}
		return clickElement(context, 0, 0, async);
	}

	public boolean setFocus(AccessibleContext context) {
		final AccessibleComponent component = context.getAccessibleComponent();
		// Elements that cannot take focus return false without setting an error code.
		if (component == null || !component.isFocusTraversable()) {
			return false;
		}
		return invokeAndWait(new EDTAction() {
			Object perform() {
				component.requestFocus();
				return null;
			}
		}, context).res;
	}

	public int setSelectedItem(AccessibleContext context, String text) {
		// The item is looked up by exact, case-sensitive name among getAllItems, which for a combo
		// box reads its popup list.
		final int index = Arrays.asList(getAllItems(context)).indexOf(text);
		final AccessibleSelection selection = context.getAccessibleSelection();
		// A missing item is reported before a missing selection; both give 0.
		if (index < 0) {
			setErrorCode(ErrorStrings.NOT_SUCH_ITEM_ERROR);
			return 0;
		}
		if (selection == null) {
			setErrorCode(ErrorStrings.NOT_SUCH_ACTION_ERROR);
			return 0;
		}
		// Found before invoking; a context that maps to no component gives null here, and the
		// accessible selection is used.
		final Component component = getComponentFromAccessibleContext(context);
		return invokeAndWait(new EDTAction() {
			Object perform() {
				// a combo box's AccessibleSelection clears its selection first, which its listeners may not bear
				if (component instanceof JComboBox) {
					((JComboBox) component).setSelectedIndex(index);
					return null;
				}
				// Elements other than a JComboBox are selected through their AccessibleSelection.
				selection.addAccessibleSelection(index);
				return null;
			}
		}, context).res ? 1 : 0;
	}
}
