package src;

import javax.swing.JEditorPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Listens to the code editor: every insertion or removal marks the editor as changed and
 * renumbers the line-number column, 1 to N for the N lines of the code.
 */
public class IOCDocumentListener implements DocumentListener {
    private IntelOfflineCompiler owner;
    private JEditorPane codePane;
    private JTextArea lineNumbers;

    public IOCDocumentListener(IntelOfflineCompiler owner, JEditorPane codePane, JTextArea lineNumbers) {
        this.owner = owner;
        this.codePane = codePane;
        this.lineNumbers = lineNumbers;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        documentChanged();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        documentChanged();
    }

    /**
     * Plain text has no attributes, so attribute changes are ignored.
     */
    @Override
    public void changedUpdate(DocumentEvent e) {
    }

    private void documentChanged() {
        owner.setEditorChange();
        // The root element holds one child element per line, even for an empty document.
        int lineCount = codePane.getDocument().getDefaultRootElement().getElementCount();
        StringBuilder numbers = new StringBuilder("1");
        for (int line = 2; line <= lineCount; line++)
            numbers.append('\n').append(line);
        lineNumbers.setText(numbers.toString());
    }
}
