package src;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.text.Element;

/**
 * Modal dialog that asks for a line number and moves the caret of the editor to the start of
 * that line.
 */
public class GotoLineDialog {
    private JFrame owner;
    private JEditorPane editor;

    public GotoLineDialog(JFrame owner, JEditorPane editor) {
        this.owner = owner;
        this.editor = editor;
    }

    /**
     * An empty, non-numeric or out-of-range entry leaves the caret where it is and says so;
     * Cancel does nothing.
     */
    public void launch() {
        Element root = editor.getDocument().getDefaultRootElement();
        int lineCount = root.getElementCount();
        String input = JOptionPane.showInputDialog(owner, "Line number (1 - " + lineCount + "):", "Go To Line",
                JOptionPane.QUESTION_MESSAGE);
        if (input == null)
            return;
        int line;
        try {
            line = Integer.parseInt(input.trim());
        }
        catch (NumberFormatException e) {
            line = 0;
        }
        if ((line < 1) || (line > lineCount)) {
            JOptionPane.showMessageDialog(owner, "\"" + input + "\" is not a line number from 1 to " + lineCount,
                    "Go To Line", JOptionPane.ERROR_MESSAGE);
            return;
        }
        editor.setCaretPosition(root.getElement(line - 1).getStartOffset());
        editor.grabFocus();
    }
}
