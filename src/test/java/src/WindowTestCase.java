package src;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JTextComponentFixture;
import org.assertj.swing.junit.testcase.AssertJSwingJUnitTestCase;

/**
 * Starts the real window as main does and drives it; each test gets a fresh folder for its files
 * under target/, left in place so that no watched file vanishes after a test.
 */
public abstract class WindowTestCase extends AssertJSwingJUnitTestCase {
    /** Builds only where N is defined, by the code or by a -D build option. */
    protected static final String kernel = "__kernel void add(__global int* a) { a[get_global_id(0)] += N; }\n";

    protected FrameFixture window;
    protected File folder;

    @Override
    protected void onSetUp() throws Exception {
        robot().settings().delayBetweenEvents(10);
        folder = Files.createTempDirectory(Paths.get("target"), "files").toFile().getAbsoluteFile();
    }

    protected void start(String... args) {
        IntelOfflineCompiler ioc = GuiActionRunner.execute(() -> {
            IntelOfflineCompiler frame = new IntelOfflineCompiler(args);
            frame.initGUI();
            frame.setVisible(true);
            frame.setInitialState();
            return frame;
        });
        window = new FrameFixture(robot(), ioc);
    }

    protected JTextComponentFixture editor() {
        return window.textBox("openCLCodeEditorPane");
    }

    /**
     * Replaces the code, clicking into the editor first as a user does: under Xvfb, with no window
     * manager, the window does not take the focus back by itself when a dialog closes.
     */
    protected void edit(String code) {
        editor().click();
        editor().setText(code);
    }

    /** Builds the code from the Tools menu and returns the build log. */
    protected JTextComponentFixture build(String code) {
        edit(code);
        window.menuItemWithPath("Tools", "Build").click();
        return window.textBox("buildLogEditorPane");
    }

    /** Matches the showing button, check box or menu item with this text, padding aside. */
    protected <T extends AbstractButton> GenericTypeMatcher<T> withText(Class<T> type, String text) {
        return new GenericTypeMatcher<T>(type, true) {
            @Override
            protected boolean isMatching(T button) {
                return text.equals(button.getText().trim());
            }
        };
    }

    /**
     * Presses a button through the button itself: a robot click can reach a dialog just shown
     * under Xvfb before it takes input. Posted, not waited for, since it may open a modal dialog.
     */
    protected void press(AbstractButton button) {
        SwingUtilities.invokeLater(() -> button.doClick());
        robot().waitForIdle();
    }

    protected void press(Container root, String text) {
        press(robot().finder().find(root, withText(AbstractButton.class, text)));
    }

    /** Answers the showing option pane. */
    protected void answer(String button) {
        press(window.optionPane().target(), button);
    }

    /** Approves the file chooser opened by the given menu path with the given file. */
    protected void choose(File file, String... menuPath) {
        window.menuItemWithPath(menuPath).click();
        approve(file);
    }

    /** Approves the showing file chooser with the given file. */
    protected void approve(File file) {
        window.fileChooser().setCurrentDirectory(file.getParentFile()).fileNameTextBox().setText(file.getName());
        press(window.fileChooser().approveButton().target());
    }

    protected File write(String name, String text) throws Exception {
        File file = new File(folder, name);
        Files.writeString(file.toPath(), text);
        return file;
    }

    protected String read(File file) throws Exception {
        return Files.readString(file.toPath());
    }
}
