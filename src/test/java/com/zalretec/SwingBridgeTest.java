/*
 * Builds one Swing frame with a two-column grid of widgets, sends it each bridge command as a JSON
 * request through DispatchMessage, and parses the replies into Maps with Gson. Most hierarchies
 * are not written by hand: hierarchyOf asks clickedElementInfoFromPoint for the selector at a
 * widget's center, and that list is sent back unchanged or edited to test matching. Button clicks
 * are counted in clicks by index, so a test reads a counter before acting and compares it after.
 * Tests share the window, so the ones that change the text field or a table cell put the old value
 * back.
 */
package com.zalretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each command, as a JSON request through DispatchMessage, against a Swing window
 */
public class SwingBridgeTest {

	private static Gson gson = new Gson();
	private static DispatchMessage dispatch;
	private static int nWnd;
	private static JFrame frame;
	private static JTextField field;
	private static JCheckBox checkBox;
	private static JComboBox comboBox;
	private static JButton press;
	/**
	 * Two buttons with the same text, which the bridge tells apart by idx.
	 */
	private static JButton[] alike = new JButton[2];
	/**
	 * Click counters: index 0 for press, 1 and 2 for the two alike buttons.
	 */
	private static int[] clicks = new int[3];
	private static JTabbedPane tabs;
	private static JTable table;
	private static JLabel plainLabel;
	private static JSlider slider;

	/**
	 * Each action event on the button increments clicks[counter]; counter is final so the listener
	 * can capture it.
	 */
	private static JButton button(String text, final int counter) {
		JButton button = new JButton(text);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clicks[counter]++;
			}
		});
		return button;
	}

	@BeforeClass
	public static void showWindow() throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				frame = new JFrame("Bridge Test");
				// Zero rows and two columns: widgets fill the grid two to a row, and rows are
				// added as needed.
				JPanel panel = new JPanel(new GridLayout(0, 2));
				JLabel nameLabel = new JLabel("Name");
				field = new JTextField("hello");
				// Linking the label to the field is why the field's selector carries name Name
				// rather than its text.
				nameLabel.setLabelFor(field);
				checkBox = new JCheckBox("Agree");
				comboBox = new JComboBox(new String[] { "Red", "Green", "Blue" });
				press = button("Press", 0);
				alike[0] = button("Same", 1);
				alike[1] = button("Same", 2);
				tabs = new JTabbedPane();
				tabs.addTab("First", new JLabel("Inside first"));
				tabs.addTab("Second", new JLabel("Inside second"));
				table = new JTable(new String[][] { { "Pen", "1" }, { "Ink & Co", "2" } }, new String[] { "Item", "Count" });
				plainLabel = new JLabel("Plain");
				slider = new JSlider(0, 50, 10);
				// A name is set so getElementValueReadsASliderNumberNotItsName can show that the
				// value read is the number, not this name.
				slider.getAccessibleContext().setAccessibleName("Row height");
				Component[] components = { nameLabel, field, checkBox, comboBox, press, alike[0], alike[1], tabs,
						new JScrollPane(table), plainLabel, slider };
				for (int i = 0; i < components.length; i++) {
					panel.add(components[i]);
				}
				frame.setContentPane(panel);
				frame.setSize(600, 600);
				frame.setVisible(true);
			}
		});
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
	 * Sends a raw request and parses its reply; a null reply parses to null, which errorCodes
	 * checks for an unknown command.
	 */
	private static Map call(String request) {
		return gson.fromJson(dispatch.handleUdpMessage(request), Map.class);
	}

	/**
	 * Gson serialises hierarchy, so a List of Maps taken from an earlier reply can be sent back as
	 * it is; parameters must begin with a comma.
	 */
	private static Map command(String function, Object hierarchy, String parameters) {
		return call("{\"functionCall\":\"" + function + "\",\"nWnd\":" + nWnd + ",\"hierarchy\":"
				+ gson.toJson(hierarchy) + parameters + "}");
	}

	/**
	 * Screen-point commands carry screenX and screenY instead of a hierarchy.
	 */
	private static Map atPoint(String function, Point point) {
		return call("{\"functionCall\":\"" + function + "\",\"nWnd\":" + nWnd + ",\"screenX\":" + point.x
				+ ",\"screenY\":" + point.y + "}");
	}

	/**
	 * Uses integer halves: a widget 101 pixels wide at x 10 has its center at x 60.
	 */
	private static Point center(Component component) {
		Point location = component.getLocationOnScreen();
		return new Point(location.x + component.getWidth() / 2, location.y + component.getHeight() / 2);
	}

	private static List hierarchyOf(Component component) {
		return (List) atPoint("clickedElementInfoFromPoint", center(component)).get("hierarchy");
	}

	/**
	 * Gson parses numbers as doubles, so retCode is read through Number.
	 */
	private static int retCode(Map answer) {
		return ((Number) answer.get("retCode")).intValue();
	}

	private static Rectangle rectangle(Map answer) {
		return new Rectangle(((Number) answer.get("x")).intValue(), ((Number) answer.get("y")).intValue(),
				((Number) answer.get("width")).intValue(), ((Number) answer.get("height")).intValue());
	}

	/**
	 * Posts an empty task and waits for it, so every event queued before it has been handled.
	 */
	private static void waitForEventQueue() throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	@Test
	public void getRootElement() {
		Map answer = call("{\"functionCall\":\"getRootElement\",\"nWnd\":" + nWnd + "}");
		// The root hierarchy holds just the frame's selector, named by the window title.
		assertEquals("[{role=frame, name=Bridge Test}]", answer.get("hierarchy").toString());
	}

	@Test
	public void clickedElementInfoFromPointFindsTheSameElementAgain() {
		List hierarchy = hierarchyOf(field);
		// The innermost selector names the field by its linked label.
		assertEquals("{role=text, name=Name}", hierarchy.get(0).toString());
		Map answer = command("getRectangleFromElem", hierarchy, "");
		// Finding the element again gives the field's own screen bounds.
		assertEquals(new Rectangle(field.getLocationOnScreen(), field.getSize()), rectangle(answer));
	}

	@Test
	public void movedElementInfoFromPoint() {
		// This reply carries x, y, width and height directly rather than a hierarchy.
		Map answer = atPoint("movedElementInfoFromPoint", center(press));
		assertEquals(new Rectangle(press.getLocationOnScreen(), press.getSize()), rectangle(answer));
	}

	@Test
	public void getRectangleFromElem() {
		assertEquals("Press", command("getRectangleFromElem", hierarchyOf(press), "").get("name"));
	}

	@Test
	public void getElementChildren() {
		List hierarchy = hierarchyOf(tabs);
		// The tab pane's center lies on the First tab, the second selector; dropping the first two
		// selectors leaves the page tab list's own hierarchy, whose children are the two tabs.
		assertEquals("{role=page tab, name=First}", hierarchy.get(1).toString());
		List children = (List) command("getElementChildren", hierarchy.subList(2, hierarchy.size()), "").get("children");
		assertEquals(2, children.size());
		assertEquals("{role=page tab, name=Second}", ((List) ((Map) children.get(1)).get("hierarchy")).get(0).toString());
	}

	@Test
	public void getElementParent() {
		List hierarchy = hierarchyOf(field);
		List parent = (List) command("getElementParent", hierarchy, "").get("hierarchy");
		// The parent's hierarchy is the element's hierarchy without its first selector.
		assertEquals(hierarchy.subList(1, hierarchy.size()), parent);
	}

	@Test
	public void isSameElement() {
		String first = gson.toJson(hierarchyOf(field));
		// The request is left open after hierarchy2, so each check appends its own second
		// hierarchy and the closing brace.
		String request = "{\"functionCall\":\"isSameElement\",\"nWnd\":" + nWnd + ",\"hierarchy1\":" + first + ",\"hierarchy2\":";
		assertEquals(Boolean.TRUE, call(request + first + "}").get("same"));
		assertEquals(Boolean.FALSE, call(request + gson.toJson(hierarchyOf(press)) + "}").get("same"));
	}

	@Test
	public void getElementIndex() {
		List hierarchy = hierarchyOf(alike[1]);
		// The role and name sent say which siblings to count; the second Same button is index 1.
		Map answer = command("getElementIndex", hierarchy, ",\"role\":\"push button\",\"name\":\"Same\"");
		assertEquals(1, ((Number) answer.get("idx")).intValue());
	}

	@Test
	public void getElementValue() {
		assertEquals("hello", command("getElementValue", hierarchyOf(field), "").get("value"));
		// A check box's value is its label text.
		assertEquals("Agree", command("getElementValue", hierarchyOf(checkBox), "").get("value"));
	}

	@Test
	public void getElementValueReadsASliderNumberNotItsName() {
		List hierarchy = hierarchyOf(slider);
		assertEquals(0, retCode(command("setElementValue", hierarchy, ",\"value\":\"20\"")));
		assertEquals("20", command("getElementValue", hierarchy, "").get("value"));
	}

	@Test
	public void setElementValue() throws Exception {
		List hierarchy = hierarchyOf(field);
		assertEquals(0, retCode(command("setElementValue", hierarchy, ",\"value\":\"world\"")));
		assertEquals("world", field.getText());
		// With append true the text is added after the current content instead of replacing it.
		command("setElementValue", hierarchy, ",\"value\":\"!\",\"append\":true");
		assertEquals("world!", field.getText());
		// Puts hello back, which getElementValue and getElementText expect.
		command("setElementValue", hierarchy, ",\"value\":\"hello\"");
	}

	@Test
	public void getElementText() {
		List texts = (List) command("getElementText", hierarchyOf(field), "").get("texts");
		Map text = (Map) texts.get(0);
		assertEquals("hello", text.get("text"));
		// One rectangle per character, so "hello" gives 5.
		assertEquals(5, ((List) text.get("charsRect")).size());
	}

	@Test
	public void clickElement() throws Exception {
		int before = clicks[0];
		assertEquals(0, retCode(command("clickElement", hierarchyOf(press), "")));
		assertEquals(before + 1, clicks[0]);
	}

	@Test
	public void asyncClickIsPostedWithoutWaiting() throws Exception {
		int before = clicks[0];
		assertEquals(0, retCode(command("clickElement", hierarchyOf(press), ",\"async\":1")));
		// An async click may run after the reply, so this waits up to 100 times 50 ms, five
		// seconds, for the counter to move.
		for (int i = 0; i < 100 && clicks[0] == before; i++) {
			Thread.sleep(50);
		}
		assertEquals(before + 1, clicks[0]);
	}

	@Test
	public void setElementCheckedStateClicksOnlyWhenTheStateDiffers() throws Exception {
		List hierarchy = hierarchyOf(checkBox);
		command("setElementCheckedState", hierarchy, ",\"checkedState\":1");
		assertTrue(checkBox.isSelected());
		// Asking again for the state it already has leaves the box selected, so this second
		// request causes no click.
		command("setElementCheckedState", hierarchy, ",\"checkedState\":1");
		assertTrue(checkBox.isSelected());
		assertEquals(0, retCode(command("setElementCheckedState", hierarchy, ",\"checkedState\":0")));
		assertFalse(checkBox.isSelected());
		// A push button cannot take a checked state.
		assertEquals(ErrorStrings.NOT_CHECK_BOX_ERROR.code,
				retCode(command("setElementCheckedState", hierarchyOf(press), ",\"checkedState\":1")));
	}

	@Test
	public void setElementFocus() throws Exception {
		assertEquals(0, retCode(command("setElementFocus", hierarchyOf(comboBox), "")));
		// Focus is granted asynchronously, so this polls for up to five seconds.
		for (int i = 0; i < 100 && !comboBox.isFocusOwner(); i++) {
			Thread.sleep(50);
		}
		assertTrue(comboBox.isFocusOwner());
	}

	@Test
	public void getElementItems() {
		assertEquals(Arrays.asList("Red", "Green", "Blue"), command("getElementItems", hierarchyOf(comboBox), "").get("items"));
	}

	@Test
	public void getElementSelectedItem() {
		assertEquals(comboBox.getSelectedItem(), command("getElementSelectedItem", hierarchyOf(comboBox), "").get("selectedItem"));
	}

	@Test
	public void setElementSelectedItem() throws Exception {
		// as many applications' listeners do, this one assumes the combo box always has a selection
		comboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				comboBox.getSelectedItem().hashCode();
			}
		});
		List hierarchy = hierarchyOf(comboBox);
		// Had the selection passed through null, the listener above would throw while the command
		// ran.
		assertEquals(0, retCode(command("setElementSelectedItem", hierarchy, ",\"itemText\":\"Blue\"")));
		assertEquals("Blue", comboBox.getSelectedItem());
		assertEquals(ErrorStrings.NOT_SUCH_ITEM_ERROR.code,
				retCode(command("setElementSelectedItem", hierarchy, ",\"itemText\":\"Purple\"")));
	}

	@Test
	public void extractTableDataEscapesCellText() {
		Map data = (Map) command("extractTableData", hierarchyOf(table), "").get("data");
		assertEquals(Arrays.asList("Item", "Count"), data.get("headers"));
		// The ampersand in "Ink & Co" comes back as plain text in the parsed grid.
		assertEquals("[[Pen, 1], [Ink & Co, 2]]", data.get("grid").toString());
	}

	@Test
	public void setElementValueOnATableCellGoesThroughTheTable() {
		// Two pixels inside cell (0, 0), turned into screen coordinates below.
		Rectangle bounds = table.getCellRect(0, 0, false);
		Point location = table.getLocationOnScreen();
		List cell = (List) atPoint("clickedElementInfoFromPoint",
				new Point(location.x + bounds.x + 2, location.y + bounds.y + 2)).get("hierarchy");
		Map selector = (Map) cell.get(0);
		assertEquals("Item", selector.get("headerCol"));
		// The cell selector names the column by header and the row by index, which Gson parses as
		// 0.0.
		assertEquals(0.0, selector.get("tableRow"));
		assertEquals(0, retCode(command("setElementValue", cell, ",\"value\":\"Pencil\"")));
		assertEquals("Pencil", table.getValueAt(0, 0));
		// A label that is not inside a table cannot be set as a cell.
		assertEquals(ErrorStrings.LABEL_NOT_INSIDE_JTABLE_ERROR.code,
				retCode(command("setElementValue", hierarchyOf(plainLabel), ",\"value\":\"x\"")));
		// Puts the cell text back so other tests see the original grid.
		table.setValueAt("Pen", 0, 0);
	}

	@Test
	public void theSecondOfTwoAlikeSiblingsIsFoundByItsIndex() {
		List hierarchy = hierarchyOf(alike[1]);
		// Role and name alone match both buttons, so the second one's selector carries idx 1.
		assertEquals("{role=push button, name=Same, idx=1.0}", hierarchy.get(0).toString());
		int[] before = clicks.clone();
		command("clickElement", hierarchy, "");
		// Only the second button's counter moves, not the first's.
		assertEquals(before[1], clicks[1]);
		assertEquals(before[2] + 1, clicks[2]);
	}

	@Test
	public void aWildcardNameMatches() {
		List hierarchy = hierarchyOf(press);
		((Map) hierarchy.get(0)).put("name", "Pr?s*");
		assertEquals("Press", command("getRectangleFromElem", hierarchy, "").get("name"));
		((Map) hierarchy.get(0)).put("name", "Pr?x*");
		assertEquals(ErrorStrings.GET_ELEM_IN_CONTAINER_ERROR.code, retCode(command("getRectangleFromElem", hierarchy, "")));
	}

	@Test
	public void errorCodes() {
		// An empty hierarchy is an argument error.
		assertEquals(ErrorStrings.INVALID_ARGUMENTS_ERROR.code, retCode(command("getElementValue", Arrays.asList(), "")));
		List tabList = hierarchyOf(tabs);
		// The page tab list's hierarchy names an element that cannot be edited.
		assertEquals(ErrorStrings.NOT_EDITABLE_ERROR.code,
				retCode(command("setElementValue", tabList.subList(2, tabList.size()), ",\"value\":\"x\"")));
		// A check box takes only an integer value, so "yes" is rejected.
		assertEquals(ErrorStrings.INTEGER_PARAM_ERROR.code,
				retCode(command("setElementValue", hierarchyOf(checkBox), ",\"value\":\"yes\"")));
		// An unknown command gets no reply at all, which parses to null.
		assertNull(call("{\"functionCall\":\"noSuchCommand\"}"));
		List unknown = hierarchyOf(field);
		((Map) unknown.get(0)).put("name", "Nobody");
		assertEquals(ErrorStrings.GET_ELEM_IN_CONTAINER_ERROR.code, retCode(command("getElementParent", unknown, "")));
		assertEquals(ErrorStrings.GET_ELEM_IN_CONTAINER_ERROR.code, retCode(command("getElementIndex", unknown, "")));
		// Handle 1 matches no window of this process.
		assertEquals(ErrorStrings.GET_CONTEXT_FROM_NWND_ERROR.code,
				retCode(call("{\"functionCall\":\"getRootElement\",\"nWnd\":1}")));
		// no error is left behind for the next command
		assertEquals("{role=text, name=Name}", hierarchyOf(field).get(0).toString());
	}
}
