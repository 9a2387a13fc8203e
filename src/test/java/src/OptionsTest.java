/*
 * Tests the Options dialog: committing or cancelling its settings, the Build Options sub-dialog,
 * and the effect that build options have on compiling. Dialogs are found by title only while
 * showing. Buttons and check boxes go through press, so a modal dialog they open does not block
 * the test thread.
 */
package src;

import static org.assertj.core.api.Assertions.assertThat;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import org.assertj.swing.core.matcher.DialogMatcher;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.fixture.DialogFixture;
import org.junit.Test;

public class OptionsTest extends WindowTestCase {

    private DialogFixture dialog(String title) {
        // A hidden dialog with the same title is passed over; only the showing one matches.
        return window.dialog(DialogMatcher.withTitle(title).andShowing());
    }

    private DialogFixture openOptions() {
        window.menuItemWithPath("Tools", "Options...").click();
        return dialog("Options");
    }

    private JComboBox<?> architecture(DialogFixture options) {
        return options.comboBox("architectureComboBox").target();
    }

    @Test
    public void okCommitsAndRetitlesCancelRestoresAndBuildOptionsAreAppended() {
        start();
        DialogFixture options = openOptions();
        options.comboBox("deviceComboBox").requireDisabled();
        press(options.target(), "Use Build Options");
        // The text field is editable only while Use Build Options is checked.
        options.textBox("buildOptionsTextField").requireEnabled().setText("-DN=4");
        press(options.target(), "...");
        DialogFixture buildOptions = dialog("Build Options");
        press(buildOptions.target(), "-w");
        press(buildOptions.target(), "-cl-mad-enable");
        press(buildOptions.target(), "OK");
        // The sub-dialog's OK appends its flags, in grid order, after the typed text with a space
        // between.
        options.textBox("buildOptionsTextField").requireText("-DN=4 -cl-mad-enable -w");
        press(options.target(), "Use current platform architecture");
        // The index is set directly on the event thread. After OK it shows in the title as CPU -
        // 64 bit - AVX.
        GuiActionRunner.execute(() -> architecture(options).setSelectedIndex(2));
        press(options.target(), "OK");
        assertThat(window.target().getTitle()).endsWith("(CPU - 64 bit - AVX) - New File");

        DialogFixture reopened = openOptions();
        press(reopened.target(), "Use current platform architecture");
        // Both boxes are flipped and then cancelled, so the next opening must show exactly what
        // the first OK committed.
        press(reopened.target(), "Use Build Options");
        reopened.textBox("buildOptionsTextField").requireDisabled();
        press(reopened.target(), "Cancel");
        assertThat(window.target().getTitle()).endsWith("(CPU - 64 bit - AVX) - New File");
        DialogFixture restored = openOptions();
        restored.checkBox(withText(JCheckBox.class, "Use Build Options")).requireSelected();
        restored.checkBox(withText(JCheckBox.class, "Use current platform architecture")).requireNotSelected();
        restored.textBox("buildOptionsTextField").requireEnabled().requireText("-DN=4 -cl-mad-enable -w");
        assertThat(architecture(restored).getSelectedIndex()).isEqualTo(2);
        press(restored.target(), "Cancel");
    }

    @Test
    public void committedBuildOptionsReachTheCompiler() {
        start();
        // Without a -D option the shared kernel fails to build.
        assertThat(build(kernel).text()).doesNotContain("succeeded");
        DialogFixture options = openOptions();
        press(options.target(), "Use Build Options");
        options.textBox("buildOptionsTextField").setText("-DN=4");
        press(options.target(), "OK");
        assertThat(build(kernel).text()).contains("succeeded");
        // Cancelling an untouched dialog must leave the committed options in effect.
        press(openOptions().target(), "Cancel");
        assertThat(build(kernel).text()).contains("succeeded");
    }

    @Test
    public void theDefaultArchitectureArgumentIsShownAndRestoredByCancel() {
        // The x64 and avx arguments preselect index 2. Cancel must restore that choice, not a
        // built-in default.
        start("x64", "avx");
        DialogFixture options = openOptions();
        assertThat(architecture(options).getSelectedIndex()).isEqualTo(2);
        press(options.target(), "Cancel");
        assertThat(architecture(openOptions()).getSelectedIndex()).isEqualTo(2);
    }
}
