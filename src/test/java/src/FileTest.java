/*
 * Exercises file handling in the real window: loading, saving through the drop-down, the menu and
 * Ctrl+S, the default .cl extension, and the watcher that reacts to changes made outside. Each
 * test works in its own folder and checks both the file contents and the frame title, which ends
 * with the open file's name.
 */
package src;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JMenuItem;

import org.assertj.swing.core.KeyPressInfo;
import org.assertj.swing.timing.Timeout;
import org.junit.Test;

public class FileTest extends WindowTestCase {

    @Test
    public void loadReadsTheFileAndNamesItInTheTitle() throws Exception {
        File kernel = write("loaded.cl", "__kernel void k() {}\n");
        start();
        choose(kernel, "File", "Load From File...");
        editor().requireText("__kernel void k() {}\n");
        assertThat(window.target().getTitle()).endsWith(" - loaded.cl");
    }

    @Test
    public void saveDropDownWritesTheCodeAndCtrlSWritesToTheOpenFile() throws Exception {
        File saved = new File(folder, "saved.txt");
        start();
        editor().setText("first");
        press(robot().finder().findByType(DropDownButton.class));
        // The item lives in the drop-down's popup and is matched by its trimmed text.
        window.menuItem(withText(JMenuItem.class, "Save OpenCL")).click();
        approve(saved);
        assertThat(read(saved)).isEqualTo("first");
        assertThat(window.target().getTitle()).endsWith(" - saved.txt");
        edit("second");
        // Ctrl+S writes to the file named by the last save, without a chooser, so the new contents
        // can be read straight away.
        editor().pressAndReleaseKey(KeyPressInfo.keyCode(KeyEvent.VK_S).modifiers(KeyEvent.CTRL_MASK));
        assertThat(read(saved)).isEqualTo("second");
        assertThat(window.target().getTitle()).endsWith(" - saved.txt");
    }

    @Test
    public void aNameWithoutExtensionIsSavedAsCl() throws Exception {
        start();
        edit("code");
        // A name without an extension is saved with .cl appended.
        choose(new File(folder, "kernel"), "File", "Save OpenCL...");
        assertThat(read(new File(folder, "kernel.cl"))).isEqualTo("code");
        assertThat(window.target().getTitle()).endsWith(" - kernel.cl");
    }

    @Test
    public void watchingAsksToReloadAChangedFileAndToKeepADeletedOne() throws Exception {
        File watched = write("watched.cl", "one");
        start();
        choose(watched, "File", "Load From File...");
        write("watched.cl", "two");
        // The watcher compares modification times, not contents. Moving the time two seconds ahead
        // makes the change visible even if the rewrite landed on the same timestamp.
        watched.setLastModified(watched.lastModified() + 2000);
        // Changes are found by polling, so the dialog is waited for up to five seconds.
        assertThat(window.optionPane(Timeout.timeout(5000)).target().getMessage().toString()).contains("changed outside");
        answer("Yes");
        editor().requireText("two");
        assertThat(window.target().getTitle()).endsWith(" - watched.cl");
        assertThat(watched.delete()).isTrue();
        assertThat(window.optionPane(Timeout.timeout(5000)).target().getMessage().toString()).contains("doesn't exist anymore");
        // Declining to keep the deleted file empties the editor and resets the title to New File.
        answer("No");
        editor().requireEmpty();
        assertThat(window.target().getTitle()).endsWith(" - New File");
    }
}
