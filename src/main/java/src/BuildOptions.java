/*
 * Collects standard OpenCL build options through a fixed grid of check boxes in a modal dialog and
 * returns the chosen ones as one string. The constructor lays out every widget. Because the dialog
 * is modal, a setVisible(true) call blocks until OK, Cancel or closing the window hides it, and
 * the caller then reads getBuildOptionsString. OK joins the labels of the checked boxes with
 * single spaces, while Cancel and closing the window both clear the string. The check boxes keep
 * their state from one showing to the next.
 */
package src;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal dialog with a check box for each standard OpenCL build option, opened by the "..." button
 * of the options dialog.
 */
public class BuildOptions extends JDialog {
    /**
     * Each label is also the flag text: okActionEvent copies a checked box's text straight into
     * the result. Rows come from the index, so an eleventh entry would start a sixth row at y 170
     * and end at 200, below the 180-pixel panel.
     */
    private static final String[] availableOptions = {"-cl-single-precision-constant", "-cl-denorms-are-zero",
                                                      "-cl-opt-disable", "-cl-mad-enable",
                                                      "-cl-no-signed-zeros", "-cl-unsafe-math-optimizations",
                                                      "-cl-finite-math-only", "-cl-fast-relaxed-math",
                                                      "-w", "-Werror"};
    /**
     * Holds one box per option, at the same index as availableOptions; initGUI fills it.
     */
    private JCheckBox[] optionCheckBoxes = new JCheckBox[availableOptions.length];
    private JButton okButton;
    private JButton cancelButton;

    /**
     * Options checked at the last OK, joined by single spaces; empty after Cancel.
     */
    private String buildOptionsString = "";

    /**
     * Passing true makes the dialog modal on the frame, so showing it blocks the caller until it
     * is hidden.
     */
    public BuildOptions(Frame frame) {
        super(frame, true);
        initGUI();
        this.setTitle("Build Options");
        this.setResizable(false);
    }

    private void initGUI() {
        // With a null layout every component needs the explicit bounds set below.
        getContentPane().setLayout(null);
        this.setSize(new Dimension(580, 260));
        this.setPreferredSize(new Dimension(580, 260));
        this.setLocation(550, 300);

        JPanel optionsPanel = new JPanel();
        optionsPanel.setBackground(Color.WHITE);
        optionsPanel.setLayout(null);
        getContentPane().add(optionsPanel);
        optionsPanel.setBounds(0, 0, 574, 180);

        // Two columns of five, in the order of availableOptions.
        for (int i = 0; i < availableOptions.length; i++) {
            optionCheckBoxes[i] = new JCheckBox();
            optionCheckBoxes[i].setText(availableOptions[i]);
            optionCheckBoxes[i].setBackground(Color.WHITE);
            optionsPanel.add(optionCheckBoxes[i]);
            // Column is i % 2 and row is i / 2: for i = 5, x = 10 + 280 = 290 and y = 10 + 2 * 32
            // = 74, the right box of the third row.
            optionCheckBoxes[i].setBounds(10 + (i % 2) * 280, 10 + (i / 2) * 32, 270, 30);
        }

        okButton = new JButton();
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                okActionEvent(e);
            }
        });
        getContentPane().add(okButton);
        okButton.setBounds(394, 192, 85, 23);

        cancelButton = new JButton();
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelActionEvent(e);
            }
        });
        getContentPane().add(cancelButton);
        cancelButton.setBounds(484, 192, 85, 23);

        // cancel on window close
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                // Closing the window counts as Cancel, so the result then reads as empty rather
                // than as the last OK.
                cancelActionEvent(null);
            }
        });
    }

    private void okActionEvent(ActionEvent evt) {
        // Boxes are visited in array order, so checking -w and then -cl-mad-enable still yields
        // "-cl-mad-enable -w". The space goes before each item but the first, so the string has no
        // leading or trailing blank.
        StringBuilder options = new StringBuilder();
        for (JCheckBox optionCheckBox : optionCheckBoxes) {
            if (optionCheckBox.isSelected()) {
                if (options.length() > 0)
                    options.append(' ');
                options.append(optionCheckBox.getText());
            }
        }
        buildOptionsString = options.toString();
        this.setVisible(false);
    }

    private void cancelActionEvent(ActionEvent evt) {
        // Only the string is cleared; the boxes stay as they were left.
        buildOptionsString = "";
        this.setVisible(false);
    }

    public String getBuildOptionsString() {
        return buildOptionsString;
    }
}
