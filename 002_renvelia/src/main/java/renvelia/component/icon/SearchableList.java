/*
 * Panel with a search field stacked above a scrollable JList. Each key release in the field
 * re-runs FilterListModel.filter with the field text, so the list shows the items that contain
 * that text, ignoring case. setItems replaces the model and reapplies the current filter text.
 * Items must be Strings for filtering to work.
 */
package renvelia.component.icon;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class SearchableList extends JPanel implements KeyListener {
    private FilterListModel model;
    private JList list;
    private JScrollPane scroll;
    private JTextField searchField;

    public SearchableList(Vector items) {
        super();
        setOpaque(false);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        createComponents(items);
    }

    public void setItems(Vector items) {
        // The model is built from an array snapshot of the Vector, so later changes to the Vector
        // are not seen until setItems is called again.
        model = new FilterListModel(this, items.toArray());
        list.setModel(model);
        applyFilter();
    }

    private void createComponents(Vector items) {
        searchField = new JTextField();
        searchField.addKeyListener(this);
        model = new FilterListModel(this, items.toArray());
        list = new JList(model);

        scroll = new JScrollPane(list);

        // A wide maximum with the preferred height keeps BoxLayout from stretching the field
        // vertically, leaving the spare height to the list.
        searchField.setMaximumSize(new Dimension(1000, (int) searchField.getPreferredSize().getHeight()));

        add(searchField);
        add(scroll);
    }

    private void applyFilter() {
        model.filter(searchField.getText());
        // Setting the viewport view again makes the scroll pane lay out and show the list after
        // the model's contents change.
        scroll.setViewportView(list);
    }

    public void keyTyped(KeyEvent k) {
    }

    public void keyPressed(KeyEvent k) {
    }

    /**
     * Filtering on release sees the field text after the keystroke has been applied, including
     * deletions.
     */
    public void keyReleased(KeyEvent k) {
        applyFilter();
    }

    public Object getSelectedValue() {
        return list.getSelectedValue();
    }
}
