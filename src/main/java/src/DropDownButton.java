package src;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Button that shows a popup menu under itself when clicked.
 */
public class DropDownButton extends JButton {
    private JPopupMenu popupMenu = new JPopupMenu();

    public DropDownButton() {
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                popupMenu.show(DropDownButton.this, 0, getHeight());
            }
        });
    }

    /**
     * Adds an item to the popup menu; the items show in the order they were added.
     */
    public void addPopupMenuItem(JMenuItem menuItem) {
        popupMenu.add(menuItem);
    }
}
