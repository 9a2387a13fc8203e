/*
 * Checks the main window apart from building: the start-up state, feedback while editing, New with
 * unsaved changes, Go To, About and Exit. The exit test changes JVM-wide state, the temporary
 * directory property and the exit guard, and restores both in a finally block so later tests run
 * normally.
 */
package src;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.Dimension;

import javax.swing.JTextArea;

import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.security.NoExitSecurityManagerInstaller;
import org.junit.Test;

public class WindowTest extends WindowTestCase {
    /**
     * This is the editor text at start. It is expected to be fully selected, so that typing
     * replaces it.
     */
    private static final String placeholder = "/* Please Write the OpenCL Kernel(s) code here or load it from a text file */";

    @Test
    public void startsWithToolBarMenusAndSelectedPlaceholder() {
        // Each start replaces the window fixture, so the checks after the second call apply to the
        // default 64-bit window.
        start("x86");
        assertThat(window.target().getTitle()).endsWith("(CPU - 32 bit) - New File");
        start();
        assertThat(window.target().getTitle()).endsWith("(CPU - 64 bit) - New File");
        assertThat(window.toolBar().target()).isInstanceOf(CustomToolBar.class);
        assertThat(window.menuItemWithPath("Help", "About")).isNotNull();
        editor().requireText(placeholder);
        assertThat(editor().target().getSelectedText()).isEqualTo(placeholder);
    }

    @Test
    public void editingMarksTitleNumbersLinesAndDoesNotWrap() {
        start();
        // Two newlines give three lines. The 300-character line must widen the editor past its
        // viewport rather than wrap.
        editor().enterText("a\nb\n" + "x".repeat(300));
        assertThat(window.target().getTitle()).endsWith("New File*");
        JTextArea lineNumbers = (JTextArea) window.textBox("openCLLineNumbersTextArea").target();
        assertThat(lineNumbers.getText()).isEqualTo("1\n2\n3");
        Dimension view = editor().target().getParent().getSize();
        assertThat(editor().target().getWidth()).isGreaterThan(view.width);
        // Even with all text deleted there is one line, numbered 1.
        editor().deleteText();
        assertThat(lineNumbers.getText()).isEqualTo("1");
    }

    @Test
    public void newAsksToSaveAChangedEditor() {
        start();
        editor().setText("kernel");
        window.menuItemWithPath("File", "New").click();
        // Cancel keeps the text. No discards it without saving and resets the title and the view
        // items.
        answer("Cancel");
        editor().requireText("kernel");
        window.menuItemWithPath("File", "New").click();
        answer("No");
        editor().requireEmpty();
        assertThat(window.target().getTitle()).endsWith(" - New File");
        window.menuItemWithPath("View", "Show Assembly Code").requireDisabled();
    }

    @Test
    public void goToMovesTheCaretToTheLineAndRefusesABadEntry() {
        start();
        editor().setText("first\nsecond\nthird");
        window.menuItemWithPath("View", "Go To...").click();
        window.optionPane().textBox().setText("3");
        answer("OK");
        assertThat(editor().target().getCaretPosition()).isEqualTo(13);
        window.menuItemWithPath("View", "Go To...").click();
        window.optionPane().textBox().setText("4");
        answer("OK");
        // Four is past the last of three lines, so an error is shown and the caret stays at 13.
        window.optionPane().requireErrorMessage().requireMessage("\"4\" is not a line number from 1 to 3");
        answer("OK");
        assertThat(editor().target().getCaretPosition()).isEqualTo(13);
    }

    @Test
    public void aboutShowsVersionAndIcon() {
        start();
        window.menuItemWithPath("Help", "About").click();
        assertThat(window.optionPane().target().getMessage().toString()).contains("Version 1.1.0.1");
        assertThat(window.optionPane().target().getIcon()).isNotNull();
        answer("OK");
    }

    @Test
    public void exitAsksToSaveThenDeletesTheTemporaryFiles() {
        // Pointing the temporary directory at the test folder makes the build's temporary files
        // visible to the test.
        String tmpDirectory = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", folder.getPath());
        // Exit would end the JVM; the guard stops that so the test can check what remains
        // afterwards.
        NoExitSecurityManagerInstaller noExit = NoExitSecurityManagerInstaller.installNoExitSecurityManager();
        try {
            start();
            editor().setText("__kernel void k() {}");
            window.menuItemWithPath("Tools", "Build").click();
            // A build leaves a .cl file behind in the temporary directory.
            assertThat(folder.list()).anyMatch(name -> name.endsWith(".cl"));
            window.menuItemWithPath("File", "Exit").click();
            answer("Cancel");
            window.requireVisible();
            window.menuItemWithPath("File", "Exit").click();
            answer("No");
            // After No, the temporary files are gone and the frame is disposed; isDisplayable is
            // read on the event thread.
            assertThat(folder.list()).isEmpty();
            assertThat(GuiActionRunner.execute(() -> window.target().isDisplayable())).isFalse();
        } finally {
            noExit.uninstall();
            System.setProperty("java.io.tmpdir", tmpDirectory);
        }
    }
}
