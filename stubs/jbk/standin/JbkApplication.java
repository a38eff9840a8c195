// Stand-in for a Fujitsu JBK application: an AWT Frame with one of each JBK widget, the host for JBK runs.
package standin;

import com.fujitsu.component.gui.JFCheckList;
import com.fujitsu.component.gui.JFChoice;
import com.fujitsu.component.gui.JFComponent;
import com.fujitsu.component.gui.JFContainer;
import com.fujitsu.component.gui.JFField;
import com.fujitsu.component.gui.JFGroupbox;
import com.fujitsu.component.gui.JFImageButton;
import com.fujitsu.component.gui.JFLightPanel;
import com.fujitsu.component.gui.JFListView;
import com.fujitsu.component.gui.JFMultiLineLabel;
import com.fujitsu.component.gui.JFProgressbar;
import com.fujitsu.component.gui.JFScrollbaredPanel;
import com.fujitsu.component.gui.JFStatusbar;
import com.fujitsu.component.gui.JFTabPanel;
import com.fujitsu.component.gui.JFTableView;
import com.fujitsu.component.gui.JFTextArea;
import com.fujitsu.component.gui.JFTextEdit;
import com.fujitsu.component.gui.JFToggleButton;
import com.fujitsu.component.gui.JFTree;
import com.fujitsu.component.gui.JFTree.JFTreeNode;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class JbkApplication {

    public static Frame createFrame() {
        Frame frame = new Frame("JBK Application");
        frame.setLayout(new GridLayout(0, 3));

        JFField field = new JFField();
        field.setText("Fujitsu");
        frame.add(field);
        JFTextEdit textEdit = new JFTextEdit();
        textEdit.setText("Edit me");
        frame.add(textEdit);
        JFTextArea textArea = new JFTextArea();
        textArea.setText("Line one\nLine two");
        frame.add(textArea);

        JFChoice choice = new JFChoice();
        choice.addItem("Tokyo");
        choice.addItem("Osaka");
        choice.addItem("Kyoto");
        choice.select(0);
        frame.add(choice);
        JFCheckList checkList = new JFCheckList(3);
        checkList.addItem("Apple", true);
        checkList.addItem("Banana", false);
        checkList.addItem("Cherry", true);
        frame.add(checkList);
        JFListView listView = new JFListView();
        listView.addItem("Red");
        listView.addItem("Green");
        listView.addItem("Blue");
        frame.add(listView);

        JFGroupbox groupbox = new JFGroupbox();
        groupbox.setLayout(new GridLayout(0, 1));
        groupbox.add(new JFToggleButton("Agree", null));
        groupbox.add(new JFToggleButton("Express", "delivery"));
        frame.add(groupbox);
        final JFProgressbar progressbar = new JFProgressbar(0, 100);
        progressbar.setValue(40);
        frame.add(progressbar);
        JFImageButton imageButton = new JFImageButton();
        imageButton.setName("Advance1");
        imageButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                progressbar.setValue(progressbar.getValue() + 10);
            }
        });
        frame.add(imageButton);

        JFScrollbaredPanel scrollbaredPanel = new JFScrollbaredPanel();
        scrollbaredPanel.setLayout(new GridLayout(1, 1));
        scrollbaredPanel.add(new JFMultiLineLabel("First line\nSecond line"));
        frame.add(scrollbaredPanel);
        frame.add(new JFStatusbar("Ready"));
        JFTableView tableView = new JFTableView(3, 2);
        tableView.setHeaderCellString(0, 0, "Name");
        tableView.setHeaderCellString(0, 1, "Qty");
        tableView.setCellString(0, 0, "Pen");
        tableView.setCellString(0, 1, "12");
        tableView.setCellString(1, 0, "Ink & Paper");
        tableView.setCellString(1, 1, "3");
        tableView.setCellObject(2, 0, new Object());
        tableView.setCellString(2, 1, "0");
        frame.add(tableView);

        JFTreeNode root = new JFTreeNode(new Object[] { "Root" });
        JFTreeNode fruits = root.add(new JFTreeNode(new Object[] { "Fruits", Integer.valueOf(2) }));
        fruits.add(new JFTreeNode(new Object[] { "Apple" }));
        fruits.add(new JFTreeNode(new Object[] { "Pear" }));
        root.add(new JFTreeNode(new Object[] { "Vegetables" }));
        JFTree tree = new JFTree(root, true);
        tree.open(root);
        tree.open(fruits);
        frame.add(tree);
        JFTabPanel tabPanel = new JFTabPanel();
        JFLightPanel general = new JFLightPanel();
        general.setLayout(new GridLayout(1, 1));
        JFField tabField = new JFField();
        tabField.setText("On the first tab");
        general.add(tabField);
        tabPanel.addTab("General", general);
        JFContainer details = new JFContainer();
        details.setLayout(new GridLayout(1, 1));
        details.add(new JFComponent());
        tabPanel.addTab("Details", details);
        frame.add(tabPanel);

        frame.setSize(900, 600);
        return frame;
    }

    public static void main(String[] args) {
        Frame frame = createFrame();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        frame.setVisible(true);
    }
}
