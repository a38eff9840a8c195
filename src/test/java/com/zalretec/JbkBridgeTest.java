/*
 * Sends the bridge's JSON commands through DispatchMessage to the frame from
 * JbkApplication.createFrame, to which showWindow adds a tree with a hidden root and a JFContainer
 * holding a plain AWT Button. Each request is a JSON string carrying the frame's native handle,
 * and each reply is parsed back into a Map by Gson, so numbers come back as doubles. A hierarchy
 * is a comma-separated list of selectors running from the element out to the frame, innermost
 * first. All tests share one window and dispatcher, so the test that switches the selected tab
 * switches it back before returning.
 */
package com.zalretec;

import static org.junit.Assert.assertEquals;

import com.fujitsu.component.gui.JFCheckList;
import com.fujitsu.component.gui.JFChoice;
import com.fujitsu.component.gui.JFContainer;
import com.fujitsu.component.gui.JFField;
import com.fujitsu.component.gui.JFTabPanel;
import com.fujitsu.component.gui.JFTextEdit;
import com.fujitsu.component.gui.JFToggleButton;
import com.fujitsu.component.gui.JFTree;
import com.fujitsu.component.gui.JFTree.JFTreeNode;
import com.google.gson.Gson;
import com.zalretec.CustomAccessible.CustomAccessibleContextFactory;
import com.zalretec.CustomAccessible.ReflectionUtils;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.JbkApplication;

/**
 * The JBK wrappers' rules, through the commands on the stand-in JBK application's frame
 */
public class JbkBridgeTest {

	/**
	 * Outermost selector of every hierarchy here; the frame is matched by its role alone.
	 */
	private static final String FRAME = "{\"role\":\"frame\"}";

	private static Gson gson = new Gson();
	/**
	 * Created only after nWnd is read, once the frame is showing.
	 */
	private static DispatchMessage dispatch;
	private static int nWnd;
	private static Frame frame;
	/**
	 * Built with false as its second argument; treesWithAndWithoutAVisibleRoot expects its two top
	 * nodes to be listed directly, with no root above them.
	 */
	private static JFTree hiddenRootTree;
	/**
	 * Kept so treeNodesLieOnTheirVisibleRows can scroll the tree until this node is the top row.
	 */
	private static JFTreeNode topTwo;
	/**
	 * A plain AWT Button placed inside a JFContainer, to check that AWT widgets nested in such a
	 * container are still found.
	 */
	private static Button plainButton;

	@BeforeClass
	public static void showWindow() throws Exception {
		// Widgets are built on the event dispatch thread, and invokeAndWait returns only after
		// setVisible has been called.
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				frame = JbkApplication.createFrame();
				JFTreeNode root = new JFTreeNode(new Object[] { "Hidden root" });
				root.add(new JFTreeNode(new Object[] { "Top one" }));
				topTwo = root.add(new JFTreeNode(new Object[] { "Top two" }));
				hiddenRootTree = new JFTree(root, false);
				frame.add(hiddenRootTree);
				JFContainer awtInside = new JFContainer();
				awtInside.setLayout(new GridLayout(1, 1));
				plainButton = new Button("Plain");
				awtInside.add(plainButton);
				frame.add(awtInside);
				frame.setVisible(true);
			}
		});
		// Polls until the frame is on screen, then waits another half second before screen
		// positions and the native handle are read.
		while (!frame.isShowing()) {
			Thread.sleep(50);
		}
		Thread.sleep(500);
		// The handle is cast to int, which is the form written into every request as nWnd.
		nWnd = (int) UiBotJavaBridgeImpl.getNativeWindowHandle(frame);
		dispatch = new DispatchMessage(new UiBotJavaBridgeImpl());
	}

	@AfterClass
	public static void closeWindow() {
		frame.dispose();
	}

	/**
	 * Returns the first direct child of the frame that is an instance of type, or null; nested
	 * containers are not searched, so widgets inside panels are reached through their parents.
	 */
	private static Component widget(Class type) {
		Component[] components = frame.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (type.isInstance(components[i])) {
				return components[i];
			}
		}
		return null;
	}

	/**
	 * The hierarchy text is inserted raw between the brackets, and parameters, when not empty,
	 * must begin with a comma because it follows the closing bracket directly; for example
	 * command("getElementValue", FRAME, "") sends
	 * {"functionCall":"getElementValue","nWnd":N,"hierarchy":[{"role":"frame"}]}.
	 */
	private static Map command(String function, String hierarchy, String parameters) {
		String request = "{\"functionCall\":\"" + function + "\",\"nWnd\":" + nWnd + ",\"hierarchy\":[" + hierarchy
				+ "]" + parameters + "}";
		return gson.fromJson(dispatch.handleUdpMessage(request), Map.class);
	}

	/**
	 * Turns each child's innermost selector into a role:name string; a selector without a name
	 * gives, for example, "text:null".
	 */
	private static List<String> childNames(String hierarchy) {
		List children = (List) command("getElementChildren", hierarchy, "").get("children");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < children.size(); i++) {
			Map child = (Map) ((List) ((Map) children.get(i)).get("hierarchy")).get(0);
			names.add(child.get("role") + ":" + child.get("name"));
		}
		return names;
	}

	@Test
	public void rolesStatesAndTabs() {
		// Sixteen entries: the frame's own widgets in order, ending with the tree and the
		// JFContainer that showWindow adds.
		List<String> widgets = childNames(FRAME);
		assertEquals(Arrays.asList("text:null", "text:null", "text:null", "combo box:null", "list:null", "list:null",
				"panel:null", "progress bar:null", "push button:Advance", "scroll pane:null", "statusbar:Ready",
				"table:null", "tree:null", "page tab list:null", "tree:null", "JBK container:null"), widgets);
		assertEquals(Arrays.asList("page tab:General", "page tab:Details"), childNames("{\"role\":\"page tab list\"}," + FRAME));
		// Selector for the Details tab inside the frame's page tab list.
		String details = "{\"role\":\"page tab\",\"name\":\"Details\"},{\"role\":\"page tab list\"}," + FRAME;
		// While General is selected, the Details tab lists no children.
		assertEquals(0, childNames(details).size());
		command("setElementSelectedItem", "{\"role\":\"page tab list\"}," + FRAME, ",\"itemText\":\"Details\"");
		assertEquals(Arrays.asList("JBK container:null"), childNames(details));
		// A retCode of 0.0 means a JBK component in state fwk_jbk was found inside the now visible
		// Details tab.
		assertEquals(0.0, command("getElementValue", "{\"role\":\"JBK component\",\"state\":\"fwk_jbk\"},"
				+ "{\"role\":\"JBK container\"}," + details, "").get("retCode"));
		// Selects General again, so tests that look for widgets on the first tab still find them.
		command("setElementSelectedItem", "{\"role\":\"page tab list\"}," + FRAME, ",\"itemText\":\"General\"");
	}

	/**
	 * Asks for the hierarchy at offset (x, y) inside widget and strips the outer brackets of its
	 * JSON array, so the text can be used like FRAME in further selectors.
	 */
	private static String selectorAt(Component widget, int x, int y) {
		Point point = widget.getLocationOnScreen();
		String request = "{\"functionCall\":\"clickedElementInfoFromPoint\",\"nWnd\":" + nWnd + ",\"screenX\":"
				+ (point.x + x) + ",\"screenY\":" + (point.y + y) + "}";
		String selector = gson.toJson(gson.fromJson(dispatch.handleUdpMessage(request), Map.class).get("hierarchy"));
		return selector.substring(1, selector.length() - 1);
	}

	@Test
	public void aSelectorFromAPointFindsAnItemOrAWidgetInATabAgain() {
		JFCheckList checkList = (JFCheckList) widget(JFCheckList.class);
		// Offset y 25 falls on the list's second row; the check below expects that row to start 20
		// pixels below the list's top.
		String banana = selectorAt(checkList, 5, 25);
		// Only the first selector is compared; the rest of the hierarchy is kept as the bridge
		// produced it.
		assertEquals("{\"role\":\"check box\",\"name\":\"Banana\"}", banana.substring(0, banana.indexOf('}') + 1));
		Map answer = command("getRectangleFromElem", banana, "");
		assertEquals("Banana", answer.get("name"));
		assertEquals(checkList.getLocationOnScreen().y + 20.0, answer.get("y"));
		// Offset (5, 40) inside the tab panel lands on a field of the first tab, whose value is
		// read back.
		String field = selectorAt(widget(JFTabPanel.class), 5, 40);
		assertEquals("On the first tab", command("getElementValue", field, "").get("value"));
	}

	@Test
	public void textFieldsReadAndChange() {
		// idx is zero-based, so 2 picks the third text widget, which holds two lines joined by a
		// newline.
		assertEquals("Line one\nLine two", command("getElementValue", "{\"role\":\"text\",\"idx\":2}," + FRAME, "").get("value"));
		// idx 1 is expected to be the JFTextEdit, the first of that class among the frame's
		// children, since widget reads it back below.
		command("setElementValue", "{\"role\":\"text\",\"idx\":1}," + FRAME, ",\"value\":\"Edited\"");
		assertEquals("Edited", ((JFTextEdit) widget(JFTextEdit.class)).getText());
	}

	@Test
	public void tableCellsAndHeaders() {
		String table = "{\"role\":\"table\"}," + FRAME;
		Map data = (Map) command("extractTableData", table, "").get("data");
		assertEquals(Arrays.asList("Name", "Qty"), data.get("headers"));
		// The ampersand comes back unescaped, and the blank cell of the third row comes back as an
		// empty string.
		assertEquals("[[Pen, 12], [Ink & Paper, 3], [, 0]]", data.get("grid").toString());
		// A cell selector names its column by header text and its row by zero-based index, so
		// tableRow 2 is the third row, whose Qty goes from 0 to 5.
		String cell = "{\"headerCol\":\"Qty\",\"tableRow\":2}," + table;
		command("setElementValue", cell, ",\"value\":\"5\"");
		assertEquals("5", command("getElementValue", cell, "").get("value"));
	}

	@Test
	public void checkListItemsAreCheckedByTheirState() {
		String list = "{\"role\":\"list\"}," + FRAME;
		// A state in a selector acts as a filter: Apple is checked and is found, while Banana is
		// not checked and yields the not-found code.
		assertEquals(0.0, command("getElementValue", "{\"name\":\"Apple\",\"state\":\"checked\"}," + list, "").get("retCode"));
		// Adding 0.0 makes the int code a double, so it equals the number Gson parsed.
		assertEquals(ErrorStrings.GET_ELEM_IN_CONTAINER_ERROR.code + 0.0,
				command("getElementValue", "{\"name\":\"Banana\",\"state\":\"checked\"}," + list, "").get("retCode"));
		command("setElementSelectedItem", list, ",\"itemText\":\"Cherry\"");
		assertEquals("Cherry", command("getElementSelectedItem", list, "").get("selectedItem"));
	}

	@Test
	public void choiceSelectionReachesItsItemListeners() {
		// Collects each ItemEvent the choice fires, to show that a selection made by the bridge
		// reaches its listeners.
		final List<ItemEvent> events = new ArrayList<ItemEvent>();
		((JFChoice) widget(JFChoice.class)).addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				events.add(e);
			}
		});
		String choice = "{\"role\":\"combo box\"}," + FRAME;
		assertEquals(Arrays.asList("Tokyo", "Osaka", "Kyoto"), command("getElementItems", choice, "").get("items"));
		command("setElementSelectedItem", choice, ",\"itemText\":\"Osaka\"");
		assertEquals("Osaka", command("getElementSelectedItem", choice, "").get("selectedItem"));
		// Exactly one event is expected, and its item is Integer 1, the index of Osaka in Tokyo,
		// Osaka, Kyoto.
		assertEquals(1, events.size());
		assertEquals(Integer.valueOf(1), events.get(0).getItem());
	}

	@Test
	public void listViewSelection() {
		// idx 1 picks the second list in the frame; the first is the check list.
		String list = "{\"role\":\"list\",\"idx\":1}," + FRAME;
		assertEquals(Arrays.asList("Red", "Green", "Blue"), command("getElementItems", list, "").get("items"));
		command("setElementSelectedItem", list, ",\"itemText\":\"Blue\"");
		assertEquals("Blue", command("getElementSelectedItem", list, "").get("selectedItem"));
	}

	@Test
	public void treesWithAndWithoutAVisibleRoot() {
		String tree = "{\"role\":\"tree\"}," + FRAME;
		// The first tree shows its root, so Root is its only top-level child; the second tree, idx
		// 1, hides its root, so its two children are listed directly.
		assertEquals(Arrays.asList("label:Root"), childNames(tree));
		// Reaches into the tree by naming Root and then Fruits 2, written innermost first.
		assertEquals(Arrays.asList("label:Apple", "label:Pear"),
				childNames("{\"name\":\"Fruits 2\"},{\"name\":\"Root\"}," + tree));
		assertEquals(Arrays.asList("label:Top one", "label:Top two"), childNames("{\"role\":\"tree\",\"idx\":1}," + FRAME));
	}

	/**
	 * Walks the accessible tree one level down, by child index.
	 */
	private static AccessibleContext child(AccessibleContext parent, int index) {
		return parent.getAccessibleChild(index).getAccessibleContext();
	}

	@Test
	public void treeNodesLieOnTheirVisibleRows() {
		String topTwoSelector = "{\"name\":\"Top two\"},{\"role\":\"tree\",\"idx\":1}," + FRAME;
		double treeY = hiddenRootTree.getLocationOnScreen().y;
		// Top two is the second visible row of the hidden-root tree, 20 pixels below the tree's
		// top.
		assertEquals(treeY + 20, command("getRectangleFromElem", topTwoSelector, "").get("y"));
		AccessibleContext tree = CustomAccessibleContextFactory.create(widget(JFTree.class)).getAccessibleContext();
		// Root, then its first child, then that child's second child; Pear is expected at y 60,
		// the fourth row at 20 pixels each.
		AccessibleContext pear = child(child(child(tree, 0), 0), 1);
		assertEquals("Pear", pear.getAccessibleName());
		assertEquals(60, pear.getAccessibleComponent().getBounds().y);
		// scrolled by one row, the second top-level node is on the first
		hiddenRootTree.setTopNode(topTwo);
		// Once Top two is the first row, the bridge's rectangle and the accessible bounds of child
		// 1 both report the tree's top.
		assertEquals(treeY, command("getRectangleFromElem", topTwoSelector, "").get("y"));
		AccessibleContext hidden = CustomAccessibleContextFactory.create(hiddenRootTree).getAccessibleContext();
		assertEquals(0, child(hidden, 1).getAccessibleComponent().getBounds().y);
	}

	@Test
	public void textPartsAtAnIndex() {
		// The field is never added to a window; only the accessible text built for it is
		// exercised.
		JFField field = new JFField();
		field.setText("Two words. Then more");
		AccessibleText text = CustomAccessibleContextFactory.create(field).getAccessibleContext().getAccessibleText();
		// Index 5 lies inside "words": a word comes back without its spaces, a sentence keeps its
		// trailing space, and index 12 falls in the second sentence.
		assertEquals("words", text.getAtIndex(AccessibleText.WORD, 5));
		assertEquals("Two words. ", text.getAtIndex(AccessibleText.SENTENCE, 5));
		assertEquals("Then more", text.getAtIndex(AccessibleText.SENTENCE, 12));
	}

	@Test
	public void anAwtWidgetInAJbkContainerIsFoundAgain() {
		// The hierarchy runs from the button, through the JFContainer shown as JBK container, to
		// the frame, and looking it up again gives back the button's name.
		String button = selectorAt(plainButton, 5, 5);
		assertEquals("{\"role\":\"push button\",\"name\":\"Plain\"},{\"role\":\"JBK container\"},{\"role\":\"frame\"}", button);
		assertEquals("Plain", command("getRectangleFromElem", button, "").get("name"));
	}

	/**
	 * Two overloads that differ only in parameter type, to check which one reflection picks.
	 */
	public static class Overloads {
		public String take(Component component) {
			return "component";
		}

		public String take(Object object) {
			return "object";
		}
	}

	@Test
	public void reflectionCallsTheNearestMethodWithBoxedAndNullArguments() {
		// Button is a Component, so the narrower take(Component) is chosen over take(Object).
		assertEquals("component", ReflectionUtils.callMethod(new Overloads(), "take", plainButton));
		List<Object> list = new ArrayList<Object>();
		// The int 5 is boxed to Integer and matched to List.add(Object); a null argument is
		// matched and added as well.
		assertEquals(Boolean.TRUE, ReflectionUtils.callMethod(list, "add", 5));
		assertEquals(Boolean.TRUE, ReflectionUtils.callMethod(list, "add", (Object) null));
		assertEquals(Arrays.asList(5, null), list);
	}

	@Test
	public void toggleButtonIsChecked() {
		// The toggle button inside a group box is found by role check box, under role panel, with
		// name Agree; checkedState 1 should switch it on.
		String agree = "{\"role\":\"check box\",\"name\":\"Agree\"},{\"role\":\"panel\"}," + FRAME;
		command("setElementCheckedState", agree, ",\"checkedState\":1");
		// widget finds the group box among the frame's children, and the toggle button is its
		// first component.
		JFToggleButton button = (JFToggleButton) ((Container) widget(com.fujitsu.component.gui.JFGroupbox.class)).getComponent(0);
		assertEquals(true, button.getState());
	}

	@Test
	public void imageButtonClickReachesItsActionListeners() {
		String progress = "{\"role\":\"progress bar\"}," + FRAME;
		// The progress bar's value comes back as a string, so it is parsed before the click and
		// compared as a string after; one click on Advance should add 10.
		int before = Integer.parseInt((String) command("getElementValue", progress, "").get("value"));
		command("clickElement", "{\"role\":\"push button\",\"name\":\"Advance\"}," + FRAME, "");
		assertEquals(String.valueOf(before + 10), command("getElementValue", progress, "").get("value"));
	}

	@Test
	public void labelsReadTheirText() {
		// The label inside the scroll pane keeps its line break, and the status bar reads the same
		// Ready that childNames shows as its name.
		assertEquals("First line\nSecond line",
				command("getElementValue", "{\"role\":\"label\"},{\"role\":\"scroll pane\"}," + FRAME, "").get("value"));
		assertEquals("Ready", command("getElementValue", "{\"role\":\"statusbar\"}," + FRAME, "").get("value"));
	}
}
