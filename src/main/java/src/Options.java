/*
 * Modal options dialog that edits additional build options, the target device and the instruction
 * set architecture, and hands the committed choices to callers through the getters. The "..."
 * button opens a BuildOptions dialog whose string is appended to the build options text field. OK
 * copies the widget values into the committed fields and snapshots the widgets with
 * saveOptionsState. Cancel and closing the window call applyOptionsState, which puts the widgets
 * back to the last snapshot. The device index 1 (HD Graphics) disables both architecture controls
 * and forces the committed architecture to be empty, both in the listeners and in the restore
 * step.
 */
package src;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Tabbed options dialog for Intel(R) OpenCL SDK and Offline Compiler. 
 * Contains additional build option strings, selected architecture and device. 
 */
public class Options extends JDialog {
    private JPanel buildOptionsPanel;
    private JTabbedPane optionsTabbedPane;
    private JButton buildOptionsButton;
    private JButton okButton;
    private JButton cancelButton;
    private JCheckBox useBuildOptionCheckBox;
    private JTextField buildOptionsTextField;
    
    /**
     * Values committed by OK; they stay as they are until the next OK.
     */
    private String buildOptionsString = "";
    private String architectureString = "";
    /**
     * Stays -1, with architectureString empty, whenever no explicit architecture was committed:
     * the device is HD Graphics or "Use current platform architecture" was checked at OK.
     */
    private int architectureIndex = -1;
    /**
     * Updated at OK only while the device combo is enabled, so on a non-Windows system it keeps
     * its initial 0.
     */
    private int deviceIndex = 0;
    /**
     * Always 0, 1 or 2, from getDefaultArchitectureIndex; it is the combo selection that the
     * "current platform" checkbox falls back to.
     */
    private int defaultArchitectureIndex;
    
    private BuildOptions buildOptionsDialog;
    private JComboBox architectureComboBox;
    private JComboBox deviceComboBox;
    private JCheckBox setArchitectureCheckBox;
    
    /**
     * States of tabbed options dialog
     */
    private boolean useBuildOptionState;
    private boolean setArchitectureState;
    private String buildOptionsState;
    /**
     * Snapshot of the widgets rather than the committed values; for example, the text is kept even
     * while "Use Build Options" is unchecked.
     */
    private int chosenArchitectureState;
    private int chosenDeviceState;

    /**
     * defaultArchitecture must not be null, since getDefaultArchitectureIndex calls
     * equalsIgnoreCase on it.
     */
    public Options(Frame frame, String defaultArchitecture) {
        super(frame, true);
        // Computed before initGUI because initGUI selects this index in the architecture combo.
        defaultArchitectureIndex = getDefaultArchitectureIndex(defaultArchitecture);
        initGUI();
        this.setTitle("Options");
        this.setResizable(false);
        
        buildOptionsDialog = new BuildOptions(frame);
        // First snapshot, taken after the widgets exist, so a Cancel before any OK restores the
        // initial widget state.
        saveOptionsState();
    }
   
    private void initGUI() {
        // With a null layout, each component appears only where its setBounds call places it.
        getContentPane().setLayout(null);
        this.setSize(new Dimension(500, 350));
        this.setPreferredSize(new Dimension(500, 350));
        this.setLocation(550, 300);

        buildOptionsPanel = new JPanel();
        buildOptionsPanel.setBackground(Color.WHITE);
        buildOptionsPanel.setLayout(null);

        optionsTabbedPane = new JTabbedPane();
        optionsTabbedPane.addTab("Build Settings", buildOptionsPanel);
        getContentPane().add(optionsTabbedPane);
        optionsTabbedPane.setBounds(0, 0, 494, 277);

        buildOptionsButton = new JButton();
        buildOptionsButton.setText("...");
        buildOptionsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                buildOptionsActionEvent(e);
            }
        });
        buildOptionsPanel.add(buildOptionsButton);
        buildOptionsButton.setBounds(446, 50, 33, 21);

        buildOptionsTextField = new JTextField();
        // Starts disabled to match the unchecked "Use Build Options" box;
        // useBuildOptionsActionEvent keeps the two in step.
        buildOptionsTextField.setEnabled(false);
        buildOptionsPanel.add(buildOptionsTextField);
        buildOptionsTextField.setBounds(10, 50, 430, 20);
        buildOptionsTextField.setName("buildOptionsTextField");
        
        useBuildOptionCheckBox = new JCheckBox();
        useBuildOptionCheckBox.setText("Use Build Options");
        useBuildOptionCheckBox.setBackground(Color.WHITE);
        useBuildOptionCheckBox.setSelected(false);
        useBuildOptionCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                useBuildOptionsActionEvent(e);
            }
        });
        buildOptionsPanel.add(useBuildOptionCheckBox);
        useBuildOptionCheckBox.setBounds(10, 20, 430, 30);
        
        
        // Target OpenCL Device panel
        JPanel devicePanel = new JPanel();
        devicePanel.setBackground(Color.WHITE);
        devicePanel.setLayout(null);
        buildOptionsPanel.add(devicePanel);
        devicePanel.setBounds(10, 80, 470, 60);
        devicePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(
                             BorderFactory.createTitledBorder("Target OpenCL Device"),
                             BorderFactory.createEmptyBorder(0, 0, 0, 0)),
                             devicePanel.getBorder()));
        
        // Index order matters: index 1 is treated as HD Graphics in okActionEvent,
        // setTargetDeviceActionEvent and applyOptionsState.
        String[] availableDevices = {"Intel(R) Core(TM) Processor Family", "Intel(R) HD Graphics Processor Family"};
        deviceComboBox = new JComboBox(availableDevices);
        devicePanel.add(deviceComboBox);
        deviceComboBox.setBounds(10, 25, 430, 20);
        deviceComboBox.setName("deviceComboBox");
        deviceComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setTargetDeviceActionEvent(e);
            }
        });
        
        // the target device can only be chosen on Windows
        if (!IOCUtils.isWindows()) {
            deviceComboBox.setEnabled(false);
        }
        
        
        // Instruction Set Architecture panel
        JPanel architecturePanel = new JPanel();
        architecturePanel.setBackground(Color.WHITE);
        architecturePanel.setLayout(null);
        buildOptionsPanel.add(architecturePanel);
        architecturePanel.setBounds(10, 150, 470, 80);
        architecturePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(
                             BorderFactory.createTitledBorder("Instruction Set Architecture"),
                             BorderFactory.createEmptyBorder(0, 0, 0, 0)),
                             architecturePanel.getBorder()));

        setArchitectureCheckBox = new JCheckBox();
        setArchitectureCheckBox.setText("Use current platform architecture");
        setArchitectureCheckBox.setBackground(Color.WHITE);
        setArchitectureCheckBox.setSelected(true);
        setArchitectureCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setArchitectureActionEvent(e);
            }
        });
        architecturePanel.add(setArchitectureCheckBox);
        setArchitectureCheckBox.setBounds(10, 15, 430, 30);

        // Order must match getDefaultArchitectureIndex: 0 is SSE4.1, 1 is SSE4.2 and 2 is AVX.
        String[] availableArchitectures = {"Streaming SIMD Extension 4.1 (SSE4.1)", 
                                           "Streaming SIMD Extension 4.2 (SSE4.2)", 
                                           "Advanced Vector Extension (AVX)"};
        architectureComboBox = new JComboBox(availableArchitectures);
        architectureComboBox.setSelectedIndex(defaultArchitectureIndex);
        // Disabled because the "current platform" box starts checked; unchecking it enables the
        // combo.
        architectureComboBox.setEnabled(false);
        architecturePanel.add(architectureComboBox);
        architectureComboBox.setBounds(10, 45, 430, 20);
        architectureComboBox.setName("architectureComboBox");
        
        
        // "OK" and "Cancel" buttons
        okButton = new JButton();
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                okActionEvent(e);
            }
        });
        getContentPane().add(okButton);
        okButton.setBounds(348, 288, 65, 23);
        
        cancelButton = new JButton();
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelActionEvent(e);
            }
        });
        getContentPane().add(cancelButton);
        cancelButton.setBounds(419, 288, 65, 23);
        
        
        // cancel on window close
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                // Passing null works because cancelActionEvent does not read its event.
                cancelActionEvent(null);
            }
        });
    }
    
    /**
     * Whatever getBuildOptionsString returns once setVisible returns is appended with one space.
     * For example, a field holding "-g" and a returned "-cl-opt-disable" give "-g
     * -cl-opt-disable", while an empty field takes the returned string as is.
     */
    private void buildOptionsActionEvent(ActionEvent evt) {
        buildOptionsDialog.setVisible(true);
        String buildOptionsAdditionalString = buildOptionsDialog.getBuildOptionsString();
        if (buildOptionsTextField.getText().isEmpty())
            buildOptionsTextField.setText(buildOptionsAdditionalString);
        else
            buildOptionsTextField.setText(buildOptionsTextField.getText() + " " + buildOptionsAdditionalString);
    }
    
    /**
     * Commits the dialog. For example, device 1 gives architectureString "" and index -1 whatever
     * the combo shows. With device 0, the box unchecked and AVX selected, it commits "Advanced
     * Vector Extension (AVX)" and 2.
     */
    private void okActionEvent(ActionEvent evt) {
        if (useBuildOptionCheckBox.isSelected()) {
            buildOptionsString = buildOptionsTextField.getText();
        } else {
            buildOptionsString = "";
        }
        
        if (deviceComboBox.isEnabled()) {
            deviceIndex = deviceComboBox.getSelectedIndex();
        }
       
        // Uses the committed deviceIndex, so on non-Windows, where the device combo is disabled,
        // only the checkbox decides.
        if ((deviceIndex == 1) || (setArchitectureCheckBox.isSelected())) {
            architectureString = "";
            architectureIndex = -1;
        } else {
            architectureString = (String)architectureComboBox.getSelectedItem();
            architectureIndex = architectureComboBox.getSelectedIndex();
        }
        
        // Snapshot after committing, so a later Cancel returns to exactly what this OK accepted.
        saveOptionsState();
        this.setVisible(false);
    }
    
    private void cancelActionEvent(ActionEvent evt) {
        // Cancel keeps the build options, architecture and device values from the last OK.
        applyOptionsState();
        this.setVisible(false);
    }
    
    /**
     * Only the enabled state changes; the text stays, and okActionEvent ignores it unless the box
     * is checked.
     */
    private void useBuildOptionsActionEvent(ActionEvent e) {
        AbstractButton abstractButton = (AbstractButton)e.getSource();
        if (abstractButton.getModel().isSelected())
            buildOptionsTextField.setEnabled(true);
        else
            buildOptionsTextField.setEnabled(false);
    }
    
    /**
     * Checking the box resets the combo to the default architecture and locks it. Unchecking only
     * unlocks it and keeps the current selection.
     */
    private void setArchitectureActionEvent(ActionEvent e) {
        AbstractButton abstractButton = (AbstractButton)e.getSource();
        if (abstractButton.getModel().isSelected()) {
            architectureComboBox.setSelectedIndex(defaultArchitectureIndex);
            architectureComboBox.setEnabled(false);
        } else {
            architectureComboBox.setEnabled(true);
        }
    }
    
    /**
     * For HD Graphics, both architecture controls are locked. For the processor, the checkbox is
     * unlocked, and the combo is unlocked only when the checkbox is not checked, so a checked box
     * keeps the default locked in.
     */
    private void setTargetDeviceActionEvent(ActionEvent e) {
        JComboBox eventComboBox = (JComboBox)e.getSource();
        int chosenIndex = eventComboBox.getSelectedIndex();
        switch (chosenIndex) {
            case 0: // Intel(R) Core(TM) Processor Family
                setArchitectureCheckBox.setEnabled(true);
                if (!setArchitectureCheckBox.isSelected())
                    architectureComboBox.setEnabled(true);
                break;
            case 1: // Intel(R) HD Graphics Processor Family
                setArchitectureCheckBox.setEnabled(false);
                architectureComboBox.setEnabled(false);
                break;
        }
    }

    /**
     * Matching ignores case: "AVX" gives 2, "sse4_2" gives 1, and "sse4_1" or "" give 0.
     */
    private int getDefaultArchitectureIndex(String defaultArchitecture) {
        if (defaultArchitecture.equalsIgnoreCase("avx"))
            return 2;
        else if (defaultArchitecture.equalsIgnoreCase("sse4_2"))
            return 1;
        else // anything else maps to SSE4.1
            return 0;
    }
   
    public String getBuildOptionsString() {
        return buildOptionsString;
    }
    
    public String getArchitectureString() {
        return architectureString;
    }
    
    public int getArchitectureIndex() {
        return architectureIndex;
    }
    
    public int getDeviceIndex() {
        return deviceIndex;
    }

    /**
     * Saves states of options dialog
     */
    public void saveOptionsState() {
        // Records the widgets, not the committed getter values, so applyOptionsState can rebuild
        // what the user saw at the last OK.
        useBuildOptionState = useBuildOptionCheckBox.isSelected();
        buildOptionsState = buildOptionsTextField.getText();
        setArchitectureState = setArchitectureCheckBox.isSelected();
        chosenArchitectureState = architectureComboBox.getSelectedIndex();
        chosenDeviceState = deviceComboBox.getSelectedIndex();
    }
    
    /**
     * Restores previous saved states of options dialog
     */
    public void applyOptionsState() {
        // Order matters. The device selection is restored first, then the architecture checkbox
        // and combo. The device-based enablement then overrides, and the saved architecture
        // selection comes last.
        useBuildOptionCheckBox.setSelected(useBuildOptionState);
        if (useBuildOptionState)
            buildOptionsTextField.setEnabled(true);
        else
            buildOptionsTextField.setEnabled(false);
        buildOptionsTextField.setText(buildOptionsState);
        deviceComboBox.setSelectedIndex(chosenDeviceState);
        if (setArchitectureState) {
            architectureComboBox.setSelectedIndex(defaultArchitectureIndex);
            architectureComboBox.setEnabled(false);
        } else
            architectureComboBox.setEnabled(true);
        setArchitectureCheckBox.setSelected(setArchitectureState);
        // The saved HD Graphics device locks both architecture controls, matching
        // setTargetDeviceActionEvent. For the processor, only the checkbox is re-enabled, and the
        // combo keeps the enablement set just above.
        if (chosenDeviceState == 1) {
            setArchitectureCheckBox.setEnabled(false);
            architectureComboBox.setEnabled(false);
        } else
            setArchitectureCheckBox.setEnabled(true);
        // Runs after the reset to defaultArchitectureIndex above, so the saved selection is the
        // one that remains.
        architectureComboBox.setSelectedIndex(chosenArchitectureState);
    }
}
