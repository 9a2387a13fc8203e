/*
 * Drives builds through the Tools menu of the real window and checks what they produce: the log
 * text and its background color, the assembly and LLVM views, the view toggles and the save
 * commands. Each test calls start, sometimes with an architecture argument, and then build from
 * WindowTestCase, which replaces the editor code and returns the log fixture. The shared kernel
 * compiles only when N is defined, so prefixing it with a #define decides whether the build
 * succeeds or fails.
 */
package src;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.fixture.JTextComponentFixture;
import org.junit.Test;

public class BuildTest extends WindowTestCase {

    /** Shows both output views, as a user does to read them. */
    private void showViews() {
        // Each item toggles its view, so this is called once after a build; before any build the
        // items are disabled.
        window.menuItemWithPath("View", "Show Assembly Code").click();
        window.menuItemWithPath("View", "Show LLVM Code").click();
    }

    private JToggleButton toolBarToggle(String toolTip) {
        // The toggles are told apart only by tool tip, and the lookup fails unless exactly one
        // matches.
        return robot().finder().find(window.target(), new GenericTypeMatcher<JToggleButton>(JToggleButton.class) {
            @Override
            protected boolean isMatching(JToggleButton button) {
                return toolTip.equals(button.getToolTipText());
            }
        });
    }

    @Test
    public void buildFillsAGreenLogAndTheAssemblyAndLLVMViews() {
        start();
        JTextComponentFixture log = build("#define N 4\n" + kernel);
        assertThat(log.text()).contains("succeeded");
        // The log background reports the verdict; the failing test expects a different color.
        assertThat(log.target().getBackground()).isEqualTo(new Color(150, 225, 150));
        showViews();
        // The register names, %rbp here and %ebp in the 32-bit test, tell the two architectures
        // apart.
        assertThat(window.textBox("assemblyViewEditorPane").text()).contains("add:").contains("%rbp");
        assertThat(window.textBox("llvmViewEditorPane").text()).contains("define").contains("@add(");
    }

    /** The compiler prints its log too; a full pipe that nobody read hung the window. */
    @Test(timeout = 60000)
    public void aBuildWhoseCompilerPrintsALongLogEnds() {
        start();
        // Repeats the same statement 400 times, giving one warning per line and so a long compiler
        // log. The timeout makes a hang fail the test instead of blocking the run.
        String code = "__kernel void many(__global int* a) {\n" + "    a[0] == 1;\n".repeat(400) + "}\n";
        assertThat(build(code).text()).contains("400 warnings generated.").contains("succeeded");
    }

    @Test
    public void startedWithX86TheBuildIs32Bit() {
        // The x86 argument selects the 32-bit target for the session.
        start("x86");
        assertThat(build("#define N 4\n" + kernel).text()).contains("succeeded");
        showViews();
        assertThat(window.textBox("assemblyViewEditorPane").text()).contains("add:").contains("%ebp").doesNotContain("%rbp");
    }

    @Test
    public void aFaultyKernelGivesARedLogWithTheError() {
        start();
        // Without the #define, N is undeclared and the build fails.
        JTextComponentFixture log = build(kernel);
        assertThat(log.text()).contains("error: use of undeclared identifier 'N'").doesNotContain("succeeded");
        assertThat(log.target().getBackground()).isEqualTo(new Color(225, 150, 150));
        showViews();
        // After a failed build the assembly view holds a fixed notice ending in a newline.
        assertThat(window.textBox("assemblyViewEditorPane").text()).isEqualTo("No Assembly code available\n");
    }

    @Test
    public void anEmptyEditorIsNotBuilt() {
        start();
        build("");
        // Empty code is refused before compiling. The message box must be answered, and the views
        // stay disabled because nothing was built.
        assertThat(window.optionPane().target().getMessage().toString()).startsWith("No OpenCL code available");
        answer("OK");
        window.menuItemWithPath("View", "Show LLVM Code").requireDisabled();
    }

    @Test
    public void theViewsShowAfterABuildWithButtonAndMenuItemInStep() {
        start();
        window.menuItemWithPath("View", "Show Assembly Code").requireDisabled();
        build("#define N 4\n" + kernel);
        window.menuItemWithPath("View", "Show Assembly Code").click();
        // The menu item and the tool bar toggle share one selected state, so selecting either
        // shows on the other.
        assertThat(toolBarToggle("Show Assembly Code").isSelected()).isTrue();
        JTextComponent assemblyView = window.textBox("assemblyViewEditorPane").target();
        press(toolBarToggle("Show LLVM Code"));
        assertThat(window.menuItemWithPath("View", "Show LLVM Code").target().isSelected()).isTrue();
        window.textBox("llvmViewEditorPane").requireVisible();
        // Turning assembly off leaves LLVM showing, so the two views are independent. The assembly
        // pane was fetched earlier because fixture lookups match only showing components by
        // default.
        press(toolBarToggle("Show Assembly Code"));
        assertThat(window.menuItemWithPath("View", "Show Assembly Code").target().isSelected()).isFalse();
        window.textBox("llvmViewEditorPane").requireVisible();
        assertThat(assemblyView.isShowing()).isFalse();
    }

    @Test
    public void assemblyLLVMAndTheProgramBinarySaveToFiles() throws Exception {
        start();
        build("#define N 4\n" + kernel);
        File assembly = new File(folder, "out.asm");
        File llvm = new File(folder, "out.bc");
        File binary = new File(folder, "out.ir");
        showViews();
        choose(assembly, "File", "Save Assembly...");
        // Each saved file must equal its view's text exactly.
        assertThat(read(assembly)).isEqualTo(window.textBox("assemblyViewEditorPane").text());
        choose(llvm, "File", "Save LLVM...");
        assertThat(read(llvm)).isEqualTo(window.textBox("llvmViewEditorPane").text());
        choose(binary, "Tools", "Create Program Binary...");
        // Only the leading bytes are compared, since the binary is not text.
        assertThat(Files.readAllBytes(binary.toPath())).startsWith('B', 'C', 0xC0, 0xDE);
    }
}
