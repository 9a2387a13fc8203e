/*
 * Provides a Swing editor for OpenCL kernel source that runs an external offline compiler as a
 * child process and shows its build log, assembly and LLVM output. The constructor fixes the
 * temporary file paths and the target bitness from the command line. initGUI then builds every
 * component through lazy getters and wires toolbar buttons, menu items and keys to the handler
 * methods. A build writes the editor text to the temporary .cl file, finds the compiler binary,
 * runs it, and reads the log, assembly, LLVM and IR files back into the panes and fields. The
 * editorChanged flag and openFile drive the window title and every save prompt, while the two view
 * flags and the saved divider positions decide what the right-hand split pane shows. Callers must
 * construct, call initGUI, show the frame and then call setInitialState, as main does.
 */
package src;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The UI fields stay null until initGUI runs the lazy getters, and the handlers use those fields
 * directly, so no handler may run before initGUI has finished.
 */
public class IntelOfflineCompiler extends JFrame {
	
	/* Members */
	
	/* UI elements */
	private JEditorPane openCLCodeEditorPane;
	private JEditorPane buildLogEditorPane;
	private JEditorPane assemblyViewEditorPane;
	private JEditorPane llvmViewEditorPane;
	private JTextArea openCLLineNumbersTextArea;
	private JScrollPane openCLCodeScrollPane;
	private JScrollPane buildLogScrollPane;
	private JScrollPane assemblyViewScrollPane;
	private JScrollPane llvmViewScrollPane;
	private JSplitPane mainSplitPane;
	private JSplitPane codeLogSplitPane;
	private JSplitPane llvmAssemblySplitPane;
	private CustomToolBar iocToolBar;
	private JButton newButton;
	private JButton loadFromFileButton;
	private JButton buildButton;
	private DropDownButton saveButton;
	private JButton createProgramBinaryButton;
	private JToggleButton showAssemblyCodeButton;
	private JToggleButton showLLVMCodeButton;
	/**
	 * These mirror the selected state of the assembly and LLVM toggles. Each show handler reads
	 * the other flag to decide whether the right-hand pane still has content and whether the inner
	 * divider position must be saved.
	 */
	private boolean assemblyButtonSelected;
	private boolean llvmButtonSelected;
	private JMenuBar iocMenuBar;
	private JMenu fileMenu;
	private JMenu viewMenu;
	private JMenu toolsMenu;
	private JMenu helpMenu;
	private JMenuItem newMenuItem;
	private JMenuItem loadFromFileMenuItem;
	private JMenuItem saveOpenCLMenuItem;
	private JMenuItem saveAssemblyMenuItem;
	private JMenuItem saveLLVMMenuItem;
	private JMenuItem exitMenuItem;
	private JCheckBoxMenuItem showAssemblyCodeMenuItem;
	private JCheckBoxMenuItem showLLVMCodeMenuItem;
	private JMenuItem gotoMenuItem;
	private JMenuItem buildMenuItem;
	private JMenuItem createProgramBinaryMenuItem;
	private JMenuItem optionsMenuItem;
	private JMenuItem aboutMenuItem;
	private JMenuItem saveOpenCLPopupMenuItem;
	private JMenuItem saveAssemblyPopupMenuItem;
	private JMenuItem saveLLVMPopupMenuItem;
	/**
	 * One chooser serves every open and save dialog. Each dialog adds its own extension filter
	 * first and removes it afterwards, so filters do not pile up from one dialog to the next.
	 */
	private JFileChooser iocFileChooser;
	private FileNameExtensionFilter clFileFilter;
	private FileNameExtensionFilter llvmFileFilter;
	private FileNameExtensionFilter asmFileFilter;
	private FileNameExtensionFilter irFileFilter;
	
	/* Files and Paths */
	private File inputFile;
	/**
	 * Like inputFile, these are temporary paths fixed once in the constructor and reused by every
	 * build, each run overwriting the last. exitActionEvent deletes all five.
	 */
	private File outputFile;
	private File assemblyFile;
	private File llvmFile;
	private File irFile;
	private String outputString;
	private String assemblyString;
	private String llvmString;
	/**
	 * This holds the raw bytes of the last .ir output and is null until the first build; the
	 * program-binary actions are enabled only by a build.
	 */
	private byte[] irData;
	
	/* Helper objects */
	private boolean editorChanged = false;
	/**
	 * fileModified shows its reload prompt only while this flag is false.
	 */
	private boolean fileChangedInternally = false; 
	private Options optionsDialog;
	private GotoLineDialog gotoLineDialog;
	private String buildOptionsString;
	private String architectureString = "";
	/**
	 * These are positions copied from the Options dialog. Device 0 builds with -device=cpu and 1
	 * with -device=gpu; architecture 0, 1 and 2 map to sse41, sse42 and avx in buildActionEvent
	 * and to the matching title suffix in optionsActionEvent.
	 */
	private int architectureIndex;
	private int deviceIndex = 0;
	private FileListener iocFileListener;
	/**
	 * This is null while the editor holds an untitled buffer. Ctrl+S, the title and saveOpenCL all
	 * branch on it.
	 */
	private File openFile = null;
	/**
	 * These are divider positions saved when a view is hidden and restored when it is shown again.
	 * They stay at -1 until the first hide records a real position.
	 */
	private int mainDividerLocation = -1;
	private int llvmAssemblyDividerLocation = -1;
	
	/* Build Options */
	private String architectureBitness = "x64";
	/**
	 * These defaults apply when the command line gives fewer than two arguments; args[0] replaces
	 * the bitness and args[1] the type.
	 */
	private String architectureType = "sse_41";
	
	/* Strings */
	private String iocTitle = "Intel(R) OpenCL SDK Offline Compiler";
	/**
	 * getIOCTitle joins these parts. The bitness part is fixed in the constructor, and the device
	 * and architecture parts change only in optionsActionEvent.
	 */
	private String bitnessStringForTitle;
	private String architectureStringForTitle = "";
	private String deviceStringForTitle = "CPU - ";
	
	/**
	 * The constructor does no UI work beyond choosing the look and feel. Every component is built
	 * later by initGUI, so the frame is not usable until that has run.
	 */
	public IntelOfflineCompiler(String[] args) {
		
		// Setup Look and Feel as the system's
		try {
			// If the system look and feel cannot be set, the exception is swallowed and Swing
			// keeps its default look.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception e) { }
		
		// Initializations
		UUID uuid = UUID.randomUUID();
		// The five work files share one random UUID prefix in the temp directory, so two running
		// instances never write each other's .cl, .log, .asm, .bc or .ir files.
		String tmpDirectory = System.getProperty("java.io.tmpdir");
		String filePrefix = tmpDirectory + "/" + uuid.toString();
		inputFile = new File(filePrefix + ".cl");
		outputFile = new File(filePrefix + ".log");
		assemblyFile = new File(filePrefix + ".asm");
		llvmFile = new File(filePrefix + ".bc");
		irFile = new File(filePrefix + ".ir");
		buildOptionsString = "";
		// The listener is created idle here. It is pointed at a file only by start, in
		// loadFromFileActionEvent and saveOpenCL.
		iocFileListener = new FileListener(this);
		if (args.length > 0) {
			architectureBitness = args[0];
		} 
		// Only a case-insensitive "x86" means 32 bit. For example, "X86" gives "32 bit" and
		// compiler ioc32, while "x64" or any other value gives "64 bit" and ioc64.
		if (architectureBitness.equalsIgnoreCase("x86")) {
			bitnessStringForTitle = "32 bit";
		} else {
			bitnessStringForTitle = "64 bit";
		}
		
		// The second argument is only stored here. initGUI passes it to the Options dialog as the
		// starting architecture type.
		if (args.length > 1) {
			architectureType = args[1];
		}
		
		
	}
	
	/* This method initializes the GUI given all the instantiations on the constructor */
	public void initGUI() {
		
		// Set the IOC icon
		setIconImage(new ImageIcon(getClass().getResource("/META_INF/images/ioc.png")).getImage());
		
		// A read error on a toolbar background leaves that icon null, and CustomToolBar receives
		// the null as it is.
		ImageIcon horizontalIcon = null;
		try {
			URL imageURL = getClass().getResource("/META_INF/images/toolbar_top.bmp");
			Image image = ImageIO.read(imageURL);
			horizontalIcon = new ImageIcon(image);
		}
		catch (IOException e) {	}
		ImageIcon verticalIcon = null;
		try {
			URL imageURL = getClass().getResource("/META_INF/images/toolbar_vertical.bmp");
			Image image = ImageIO.read(imageURL);
			verticalIcon = new ImageIcon(image);
		}
		catch (IOException e) {	}
		// The toolbar shows the buttons in the order they are added below.
		iocToolBar = new CustomToolBar(horizontalIcon, verticalIcon);
		iocToolBar.add(getNewButton());
		iocToolBar.add(getLoadFromFileButton());
		iocToolBar.add(getBuildButton());
		iocToolBar.add(getSaveButton());
		iocToolBar.add(getCreateProgramBinaryButton());
		iocToolBar.add(getShowAssemblyCodeButton());
		iocToolBar.add(getShowLLVMCodeButton());
		iocToolBar.setBackground(Color.WHITE);
		iocFileChooser = new JFileChooser();
		iocFileChooser.setName("iocFileChooser");
		this.add(iocToolBar, BorderLayout.PAGE_START);
		// getMainSplitPane builds the whole pane tree, including openCLCodeEditorPane and the
		// line-number area. The dialogs and the document listener created at the end of this
		// method depend on those fields being non-null.
		this.getContentPane().add(getMainSplitPane());
		iocMenuBar = new JMenuBar();
		iocMenuBar.add(getFileMenu());
		iocMenuBar.add(getViewMenu());
		iocMenuBar.add(getToolsMenu());
		iocMenuBar.add(getHelpMenu());
		setJMenuBar(iocMenuBar);
		setTitle(getIOCTitle());
		// Closing the window does nothing by itself and instead runs exitActionEvent. That way a
		// Cancel in the save prompt keeps the window open, and the temp files are deleted on every
		// path that exits.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(
				new WindowAdapter() {
					public void windowClosing(WindowEvent event) {
						exitActionEvent(null);
					}
				}
		);
		// This must come after the toolbar, menus and split panes exist, because it enables or
		// disables their items and removes the right-hand views, starting with both views hidden.
		setGUIInitialState();
		setSize(670, 550);
		setLocation(400, 180);
		setMinimumSize(new Dimension(600, 500));
		clFileFilter = new FileNameExtensionFilter("OpenCL Code (*.cl)", "cl");
		llvmFileFilter = new FileNameExtensionFilter("LLVM Code (*.bc)", "bc");
		asmFileFilter = new FileNameExtensionFilter("Assembly Code (*.asm)", "asm");
		irFileFilter = new FileNameExtensionFilter("IR Binary Data (*.ir)", "ir");
		// The Options dialog gets the command-line architecture type; its current choices are
		// copied back only when optionsActionEvent runs.
		optionsDialog = new Options(this, architectureType);
		gotoLineDialog = new GotoLineDialog(this, openCLCodeEditorPane);
		// The listener is attached last, after the placeholder text is already in the document, so
		// setting that text never passes through it.
		openCLCodeEditorPane.getDocument().addDocumentListener(new IOCDocumentListener(this, openCLCodeEditorPane, openCLLineNumbersTextArea));
	}
	
	/**
	 * Like every getter below, this builds its component on the first call and returns the same
	 * instance afterwards. Handlers then use the field directly.
	 */
	private JEditorPane getOpenCLCodeEditorPane() {
		if (openCLCodeEditorPane == null) {
			openCLCodeEditorPane = new JEditorPane();
			openCLCodeEditorPane.setEditable(true);
			openCLCodeEditorPane.setEditorKit(new IOCEditorKit());
			openCLCodeEditorPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
			openCLCodeEditorPane.setFont(new Font("Courier New", Font.PLAIN, 13));
			// This placeholder is selected by setInitialState, so the first keystroke replaces it.
			openCLCodeEditorPane.setText("/* Please Write the OpenCL Kernel(s) code here or load it from a text file */");
			openCLCodeEditorPane.setName("openCLCodeEditorPane");
			// Key presses are forwarded to keyPressedEvent, which handles the Ctrl shortcuts.
			openCLCodeEditorPane.addKeyListener(
					new KeyAdapter() {
						public void keyPressed(KeyEvent event) {
							keyPressedEvent(event);
						}
					}
			);
		}
		return openCLCodeEditorPane;
	}
	
	private JEditorPane getBuildLogEditorPane() {
		if (buildLogEditorPane == null) {
			buildLogEditorPane = new JEditorPane();
			buildLogEditorPane.setEditable(false);
			buildLogEditorPane.setEditorKit(new IOCEditorKit());
			buildLogEditorPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
			buildLogEditorPane.setFont(new Font("Courier New", Font.PLAIN, 13));
			// The three output panes are read-only and grey. buildActionEvent turns the log pane
			// green or red to show the result of a build.
			buildLogEditorPane.setBackground(new Color(240, 240, 240));
			buildLogEditorPane.setName("buildLogEditorPane");
		}
		return buildLogEditorPane;
	}
	
	private JEditorPane getAssemblyViewEditorPane() {
		if (assemblyViewEditorPane == null) {
			assemblyViewEditorPane = new JEditorPane();
			assemblyViewEditorPane.setEditable(false);
			assemblyViewEditorPane.setEditorKit(new IOCEditorKit());
			assemblyViewEditorPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
			assemblyViewEditorPane.setFont(new Font("Courier New", Font.BOLD, 13));
			assemblyViewEditorPane.setBackground(new Color(240, 240, 240));
			assemblyViewEditorPane.setName("assemblyViewEditorPane");
		}
		return assemblyViewEditorPane;
	}
	
	private JEditorPane getLLVMViewEditorPane() {
		if (llvmViewEditorPane == null) {
			llvmViewEditorPane = new JEditorPane();
			llvmViewEditorPane.setEditable(false);
			llvmViewEditorPane.setEditorKit(new IOCEditorKit());
			llvmViewEditorPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
			llvmViewEditorPane.setFont(new Font("Courier New", Font.BOLD, 13));
			llvmViewEditorPane.setBackground(new Color(240, 240, 240));
			llvmViewEditorPane.setName("llvmViewEditorPane");
		}
		return llvmViewEditorPane;
	}
	
	private JTextArea getOpenCLLineNumbersTextArea() {
		if (openCLLineNumbersTextArea == null) {
			// The line-number column starts at "1" to match the one-line placeholder.
			openCLLineNumbersTextArea = new JTextArea("1");
			openCLLineNumbersTextArea.setFont(new Font("Courier New", Font.PLAIN, 13));
			openCLLineNumbersTextArea.setBackground(new Color(192, 192, 192));
			openCLLineNumbersTextArea.setEditable(false);
			openCLLineNumbersTextArea.setName("openCLLineNumbersTextArea");
		}
		return openCLLineNumbersTextArea;
	}
	
	private JScrollPane getOpenCLCodeScrollPane() {
		if (openCLCodeScrollPane == null) {
			openCLCodeScrollPane = new JScrollPane();
			// Scroll bars are always shown on the code pane, unlike the output panes, where they
			// appear as needed.
			openCLCodeScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			openCLCodeScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			// A titled border is wrapped around the scroll pane's existing border, and an empty
			// zero-width border sits between them.
			openCLCodeScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder((BorderFactory.createTitledBorder("OpenCL Code")),
					(BorderFactory.createEmptyBorder(0, 0, 0, 0))),
					openCLCodeScrollPane.getBorder()));
			openCLCodeScrollPane.getViewport().add(getOpenCLCodeEditorPane());
			// As the row header, the line numbers scroll vertically together with the code.
			openCLCodeScrollPane.setRowHeaderView(getOpenCLLineNumbersTextArea());
		}
		return openCLCodeScrollPane;
	}
	
	private JScrollPane getBuildLogScrollPane() {
		if (buildLogScrollPane == null) {
			buildLogScrollPane = new JScrollPane(getBuildLogEditorPane());
			buildLogScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			buildLogScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			buildLogScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder((BorderFactory.createTitledBorder("Build Log")),
					(BorderFactory.createEmptyBorder(0, 0, 0, 0))),
					buildLogScrollPane.getBorder()));
		}
		return buildLogScrollPane;
	}
	
	private JScrollPane getAssemblyViewScrollPane() {
		if (assemblyViewScrollPane == null) {
			assemblyViewScrollPane = new JScrollPane(getAssemblyViewEditorPane());
			assemblyViewScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			assemblyViewScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			assemblyViewScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder((BorderFactory.createTitledBorder("Assembly View")),
					(BorderFactory.createEmptyBorder(0, 0, 0, 0))),
					assemblyViewScrollPane.getBorder()));
		}
		return assemblyViewScrollPane;
	}
	
	private JScrollPane getLLVMViewScrollPane() {
		if (llvmViewScrollPane == null) {
			llvmViewScrollPane = new JScrollPane(getLLVMViewEditorPane());
			llvmViewScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			llvmViewScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			llvmViewScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder((BorderFactory.createTitledBorder("LLVM View")),
					(BorderFactory.createEmptyBorder(0, 0, 0, 0))),
					llvmViewScrollPane.getBorder()));
		}
		return llvmViewScrollPane;
	}
	
	private JSplitPane getCodeLogSplitPane() {
		if (codeLogSplitPane == null) {
			// Code sits above the log. With a resize weight of 0.75, the code pane takes three
			// quarters of any extra height; for example, 100 extra pixels give 75 to the code and
			// 25 to the log.
			codeLogSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, getOpenCLCodeScrollPane(), getBuildLogScrollPane());
			codeLogSplitPane.setOneTouchExpandable(true);
			codeLogSplitPane.setResizeWeight(0.75);
		}
		return codeLogSplitPane;
	}
	
	private JSplitPane getLLVMAssemblySplitPane() {
		if (llvmAssemblySplitPane == null) {
			// Assembly is the top component and LLVM the bottom. The show handlers refill these
			// two slots, because in a vertical split the right component is the bottom one.
			llvmAssemblySplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, getAssemblyViewScrollPane(), getLLVMViewScrollPane());
			llvmAssemblySplitPane.setOneTouchExpandable(true);
			llvmAssemblySplitPane.setResizeWeight(0.5);
		}
		return llvmAssemblySplitPane;
	}
	
	private JSplitPane getMainSplitPane() {
		if (mainSplitPane == null) {
			mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, getCodeLogSplitPane(), getLLVMAssemblySplitPane());
			mainSplitPane.setOneTouchExpandable(true);
			// With a weight of 0.85, the editor side takes 85 percent of any extra width, and the
			// output views get the rest.
			mainSplitPane.setResizeWeight(0.85);
		}
		return mainSplitPane;
	}
	
	/**
	 * Each toolbar button below follows the same pattern: it loads a 32-pixel icon from the
	 * classpath, ignoring read errors, and forwards clicks to the same handler as its menu item.
	 */
	private JButton getNewButton() {
		if (newButton == null) {
			newButton = new JButton();
			try {
				URL imageURL = getClass().getResource("/META_INF/images/new_32.bmp");
				Image image = ImageIO.read(imageURL);
				Icon icon = new ImageIcon(image);
				newButton.setIcon(icon);
			}
			catch (IOException e) {	}
			newButton.setToolTipText("New");
			newButton.setBackground(Color.WHITE);
			newButton.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							newActionEvent(event);
						}
					}
			);
		}
		return newButton;
	}
	
	private JButton getLoadFromFileButton() {
		if (loadFromFileButton == null) {
			loadFromFileButton = new JButton();
			try {
				URL imageURL = getClass().getResource("/META_INF/images/load_32.bmp");
				Image image = ImageIO.read(imageURL);
				Icon icon = new ImageIcon(image);
				loadFromFileButton.setIcon(icon);
			}
			catch (IOException e) {	}
			loadFromFileButton.setToolTipText("Load From File");
			loadFromFileButton.setBackground(Color.WHITE);
			loadFromFileButton.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							loadFromFileActionEvent(event);
						}
					}
			);
		}
		return loadFromFileButton;
	}
	
	private JButton getBuildButton() {
		if (buildButton == null) {
			buildButton = new JButton();
			try {
				URL imageURL = getClass().getResource("/META_INF/images/build_32.bmp");
				Image image = ImageIO.read(imageURL);
				Icon icon = new ImageIcon(image);
				buildButton.setIcon(icon);
			}
			catch (IOException e) {	}
			buildButton.setToolTipText("Build");
			buildButton.setBackground(Color.WHITE);
			buildButton.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							buildActionEvent(event);
						}
					}
			);
		}
		return buildButton;
	}
	
	/**
	 * The save button has no action listener of its own here. Its three popup items call the same
	 * save handlers as the File menu.
	 */
	private JButton getSaveButton() {
		if (saveButton == null) {
			saveButton = new DropDownButton();
			try {
				URL imageURL = getClass().getResource("/META_INF/images/save_32.bmp");
				Image image = ImageIO.read(imageURL);
				Icon icon = new ImageIcon(image);
				saveButton.setIcon(icon);
			}
			catch (IOException e) {	}
			saveButton.setToolTipText("Save...");
			saveButton.setBackground(Color.WHITE);
			saveButton.addPopupMenuItem(getSaveOpenCLPopupMenuItem());
			saveButton.addPopupMenuItem(getSaveLLVMPopupMenuItem());
			saveButton.addPopupMenuItem(getSaveAssemblyPopupMenuItem());
		}
		return saveButton;
	}
	
	private JButton getCreateProgramBinaryButton() {
		if (createProgramBinaryButton == null) {
			createProgramBinaryButton = new JButton();
			try {
				URL imageURL = getClass().getResource("/META_INF/images/createir_32.bmp");
				Image image = ImageIO.read(imageURL);
				Icon icon = new ImageIcon(image);
				createProgramBinaryButton.setIcon(icon);
			}
			catch (IOException e) {	}
			createProgramBinaryButton.setToolTipText("Create Program Binary");
			createProgramBinaryButton.setBackground(Color.WHITE);
			createProgramBinaryButton.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							createProgramBinaryActionEvent(event);
						}
					}
			);
		}
		return createProgramBinaryButton;
	}

	/**
	 * Clicking the toggle and clicking the View menu checkbox both reach
	 * showAssemblyCodeActionEvent. That handler then sets both controls to the same selected
	 * state.
	 */
	private JToggleButton getShowAssemblyCodeButton() {
		if (showAssemblyCodeButton == null) {
			showAssemblyCodeButton = new JToggleButton();
			try {
				URL imageURL = getClass().getResource("/META_INF/images/asm_32.bmp");
				Image image = ImageIO.read(imageURL);
				Icon icon = new ImageIcon(image);
				showAssemblyCodeButton.setIcon(icon);
			}
			catch (IOException e) {	}
			showAssemblyCodeButton.setToolTipText("Show Assembly Code");
			showAssemblyCodeButton.setBackground(Color.WHITE);
			showAssemblyCodeButton.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							showAssemblyCodeActionEvent(event);
						}
					}
			);
		}
		return showAssemblyCodeButton;
	}
	
	private JToggleButton getShowLLVMCodeButton() {
		if (showLLVMCodeButton == null) {
			showLLVMCodeButton = new JToggleButton();
			try {
				URL imageURL = getClass().getResource("/META_INF/images/llvm_32.bmp");
				Image image = ImageIO.read(imageURL);
				Icon icon = new ImageIcon(image);
				showLLVMCodeButton.setIcon(icon);
			}
			catch (IOException e) {	}
			showLLVMCodeButton.setToolTipText("Show LLVM Code");
			showLLVMCodeButton.setBackground(Color.WHITE);
			showLLVMCodeButton.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							showLLVMCodeActionEvent(event);
						}
					}
			);
		}
		return showLLVMCodeButton;
	}
	
	/**
	 * The File menu holds new and load, then the three save items, then exit, with separators
	 * between the groups.
	 */
	private JMenu getFileMenu() {
		if (fileMenu == null) {
			fileMenu = new JMenu();
			fileMenu.setText("File");
			fileMenu.setMnemonic('F');
			fileMenu.add(getNewMenuItem());
			fileMenu.add(getLoadFromFileMenuItem());
			fileMenu.addSeparator();
			fileMenu.add(getSaveOpenCLMenuItem());
			fileMenu.add(getSaveAssemblyMenuItem());
			fileMenu.add(getSaveLLVMMenuItem());
			fileMenu.addSeparator();
			fileMenu.add(getExitMenuItem());
		}
		return fileMenu;
	}
	
	private JMenu getViewMenu() {
		if (viewMenu == null) {
			viewMenu = new JMenu();
			viewMenu.setText("View");
			viewMenu.setMnemonic('V');
			viewMenu.add(getShowAssemblyCodeMenuItem());
			viewMenu.add(getShowLLVMCodeMenuItem());
			viewMenu.add(getGotoMenuItem());
		}
		return viewMenu;
	}

	private JMenu getToolsMenu() {
		if (toolsMenu == null) {
			toolsMenu = new JMenu();
			toolsMenu.setText("Tools");
			toolsMenu.setMnemonic('T');
			toolsMenu.add(getBuildMenuItem());
			toolsMenu.add(getCreateProgramBinaryMenuItem());
			toolsMenu.addSeparator();
			toolsMenu.add(getOptionsMenuItem());
		}
		return toolsMenu;
	}
	
	private JMenu getHelpMenu() {
		if (helpMenu == null) {
			helpMenu = new JMenu();
			helpMenu.setText("Help");
			helpMenu.setMnemonic('H');
			helpMenu.add(getAboutMenuItem());
		}
		return helpMenu;
	}
	
	/**
	 * Menu items share their handlers with the toolbar, so a menu item and its button always do
	 * the same thing.
	 */
	private JMenuItem getNewMenuItem() {
		if (newMenuItem == null) {
			newMenuItem = new JMenuItem();
			newMenuItem.setText("New");
			newMenuItem.setMnemonic('N');
			newMenuItem.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							newActionEvent(event);
						}
					}
			);
		}
		return newMenuItem;
	}
	
	private JMenuItem getLoadFromFileMenuItem() {
		if (loadFromFileMenuItem == null) {
			loadFromFileMenuItem = new JMenuItem();
			loadFromFileMenuItem.setText("Load From File...");
			loadFromFileMenuItem.setMnemonic('L');
			loadFromFileMenuItem.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							loadFromFileActionEvent(event);
						}
					}
			);
		}
		return loadFromFileMenuItem;
	}
	
	private JMenuItem getSaveOpenCLMenuItem() {
		if (saveOpenCLMenuItem == null) {
			saveOpenCLMenuItem = new JMenuItem();
			saveOpenCLMenuItem.setText("Save OpenCL...");
			saveOpenCLMenuItem.setMnemonic('O');
			saveOpenCLMenuItem.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							saveOpenCLActionEvent(event);
						}
					}
			);
		}
		return saveOpenCLMenuItem;
	}
	
	private JMenuItem getSaveAssemblyMenuItem() {
		if (saveAssemblyMenuItem == null) {
			saveAssemblyMenuItem = new JMenuItem();
			saveAssemblyMenuItem.setText("Save Assembly...");
			saveAssemblyMenuItem.setMnemonic('A');
			saveAssemblyMenuItem.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							saveAssemblyActionEvent(event);
						}
					}
			);
		}
		return saveAssemblyMenuItem;
	}
	
	private JMenuItem getSaveLLVMMenuItem() {
		if (saveLLVMMenuItem == null) {
			saveLLVMMenuItem = new JMenuItem();
			saveLLVMMenuItem.setText("Save LLVM...");
			saveLLVMMenuItem.setMnemonic('V');
			saveLLVMMenuItem.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							saveLLVMActionEvent(event);
						}
					}
			);
		}
		return saveLLVMMenuItem;
	}
	
	private JMenuItem getExitMenuItem() {
		if (exitMenuItem == null) {
			exitMenuItem = new JMenuItem();
			exitMenuItem.setText("Exit");
			exitMenuItem.setMnemonic('x');
			exitMenuItem.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							exitActionEvent(event);
						}
					}
			);
		}
		return exitMenuItem;
	}
	
	/**
	 * The checkbox item's own selected state is what the handler reads through event.getSource.
	 */
	private JCheckBoxMenuItem getShowAssemblyCodeMenuItem() {
		if (showAssemblyCodeMenuItem == null) {
			showAssemblyCodeMenuItem = new JCheckBoxMenuItem();
			showAssemblyCodeMenuItem.setText("Show Assembly Code");
			showAssemblyCodeMenuItem.setMnemonic('A');
			showAssemblyCodeMenuItem.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							showAssemblyCodeActionEvent(event);
						}
					}
			);
		}
		return showAssemblyCodeMenuItem;
	}
	
	private JCheckBoxMenuItem getShowLLVMCodeMenuItem() {
		if (showLLVMCodeMenuItem == null) {
			showLLVMCodeMenuItem = new JCheckBoxMenuItem();
			showLLVMCodeMenuItem.setText("Show LLVM Code");
			showLLVMCodeMenuItem.setMnemonic('V');
			showLLVMCodeMenuItem.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							showLLVMCodeActionEvent(event);
						}
					}
			);
		}
		return showLLVMCodeMenuItem;
	}
	
	private JMenuItem getGotoMenuItem() {
		if (gotoMenuItem == null) {
			gotoMenuItem = new JMenuItem();
			gotoMenuItem.setText("Go To...");
			gotoMenuItem.setMnemonic('G');
			gotoMenuItem.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							gotoActionEvent(event);
						}
					}
			);
		}
		return gotoMenuItem;
	}

	private JMenuItem getBuildMenuItem() {
		if (buildMenuItem == null) {
			buildMenuItem = new JMenuItem();
			buildMenuItem.setText("Build");
			buildMenuItem.setMnemonic('B');
			buildMenuItem.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							buildActionEvent(event);
						}
					}
			);
		}
		return buildMenuItem;
	}
	
	private JMenuItem getCreateProgramBinaryMenuItem() {
		if (createProgramBinaryMenuItem == null) {
			createProgramBinaryMenuItem = new JMenuItem();
			createProgramBinaryMenuItem.setText("Create Program Binary...");
			createProgramBinaryMenuItem.setMnemonic('i');
			createProgramBinaryMenuItem.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							createProgramBinaryActionEvent(event);
						}
					}
			);
		}
		return createProgramBinaryMenuItem;
	}
	
	private JMenuItem getOptionsMenuItem() {
		if (optionsMenuItem == null) {
			optionsMenuItem = new JMenuItem();
			optionsMenuItem.setText("Options...");
			optionsMenuItem.setMnemonic('O');
			optionsMenuItem.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							optionsActionEvent(event);
						}
					}
			);
		}
		return optionsMenuItem;
	}
	
	private JMenuItem getAboutMenuItem() {
		if (aboutMenuItem == null) {
			aboutMenuItem = new JMenuItem();
			aboutMenuItem.setText("About");
			aboutMenuItem.setMnemonic('A');
			aboutMenuItem.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							aboutActionEvent(event);
						}
					}
			);
		}
		return aboutMenuItem;
	}
	
	/**
	 * The popup items have no mnemonics and use labels without the trailing dots; otherwise they
	 * behave like the File menu save items.
	 */
	private JMenuItem getSaveOpenCLPopupMenuItem() {
		if (saveOpenCLPopupMenuItem == null) {
			saveOpenCLPopupMenuItem = new JMenuItem();
			saveOpenCLPopupMenuItem.setText("Save OpenCL");
			saveOpenCLPopupMenuItem.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							saveOpenCLActionEvent(event);
						}
					}
			);
		}
		return saveOpenCLPopupMenuItem;
	}

	private JMenuItem getSaveAssemblyPopupMenuItem() {
		if (saveAssemblyPopupMenuItem == null) {
			saveAssemblyPopupMenuItem = new JMenuItem();
			saveAssemblyPopupMenuItem.setText("Save Assembly");
			saveAssemblyPopupMenuItem.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							saveAssemblyActionEvent(event);
						}
					}
			);
		}
		return saveAssemblyPopupMenuItem;
	}

	private JMenuItem getSaveLLVMPopupMenuItem() {
		if (saveLLVMPopupMenuItem == null) {
			saveLLVMPopupMenuItem = new JMenuItem();
			saveLLVMPopupMenuItem.setText("Save LLVM");
			saveLLVMPopupMenuItem.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							saveLLVMActionEvent(event);
						}
					}
			);
		}
		return saveLLVMPopupMenuItem;
	}

	/**
	 * This reacts to Ctrl+G, Ctrl+O and Ctrl+S typed in the code editor; other keys pass through
	 * untouched.
	 */
	private void keyPressedEvent(KeyEvent event) {
		// The equality test requires Ctrl alone. Ctrl+Shift+S, for example, has extra modifier
		// bits and is ignored.
		if (event.getModifiers() == KeyEvent.CTRL_MASK) {
			switch (event.getKeyCode()) {
				case KeyEvent.VK_G : gotoActionEvent(null); break;
				case KeyEvent.VK_O : loadFromFileActionEvent(null); break;
				case KeyEvent.VK_S : {
					// An untitled buffer opens the Save As dialog. A buffer that came from or was
					// saved to a file is written straight back to openFile with no dialog.
					if (openFile == null) {
						saveOpenCLActionEvent(null);
					}
					else {
						saveOpenCL(openFile);
					}
					
					break;
				}
			}
		}
	}
	
	/**
	 * This resets the editor to an untitled, unmodified buffer. When there are unsaved changes the
	 * user is asked first, and the reset is abandoned unless the answer is No or the save dialog
	 * is approved.
	 */
	private void newActionEvent(ActionEvent event) {
		if (editorChanged) {
			int optionSelected = launchSaveDialog();
			switch (optionSelected) {
				case JOptionPane.YES_OPTION : {
					int option = saveOpenCLActionEvent(null);
					if (option != JFileChooser.APPROVE_OPTION) return;
					break;
				}
				case JOptionPane.NO_OPTION: break;
				case JOptionPane.CANCEL_OPTION: return;
				// The default case catches CLOSED_OPTION, when the prompt is dismissed without a
				// button, and treats it like Cancel.
				default: return;
			}
		}
		// The listener is stopped before openFile is cleared, so the file that was open is no
		// longer watched.
		iocFileListener.stop();
		openFile = null;
		openCLCodeEditorPane.setText("");
		// setGUIInitialState runs after the text is cleared and resets editorChanged, so the empty
		// editor starts unmodified. It also disables and hides the build outputs from the previous
		// source.
		setGUIInitialState();
		setTitle(getIOCTitle());
	}
	
	/**
	 * This loads a source file into the editor after the same save prompt as newActionEvent. If
	 * the chooser is cancelled, nothing changes.
	 */
	private void loadFromFileActionEvent(ActionEvent event) {
		if (editorChanged) {
			int optionSelected = launchSaveDialog();
			switch (optionSelected) {
				case JOptionPane.YES_OPTION : {
					int option = saveOpenCLActionEvent(null);
					if (option != JFileChooser.APPROVE_OPTION) return;
					editorChanged = false;
					break;
				}
				case JOptionPane.NO_OPTION: break;
				case JOptionPane.CANCEL_OPTION: return;
				default : return;
			}
		}
		iocFileChooser.addChoosableFileFilter(clFileFilter);
		int option = iocFileChooser.showOpenDialog(this);
		if (option == JFileChooser.APPROVE_OPTION) {
			File file = iocFileChooser.getSelectedFile();
			// The file bytes are decoded with the platform default charset.
			openCLCodeEditorPane.setText(new String(IOCUtils.readFile(file, this)));
			iocFileListener.stop();
			// editorChanged is cleared after setText, so replacing the text leaves the buffer
			// unmodified. The listener is moved from the old file to the newly loaded one.
			editorChanged = false;
			iocFileListener.start(file);
			openFile = file;
			setTitle(getIOCTitle());
		}
		iocFileChooser.removeChoosableFileFilter(clFileFilter);
	}
	
	/**
	 * This returns the chooser result so that newActionEvent, loadFromFileActionEvent and
	 * exitActionEvent can abandon their action when the user cancels the save.
	 */
	private int saveOpenCLActionEvent(ActionEvent event) {
		iocFileChooser.addChoosableFileFilter(clFileFilter);
		// The preset name "*.cl" shows the expected extension in the name field.
		iocFileChooser.setSelectedFile(new File("*.cl"));
		int option = iocFileChooser.showSaveDialog(this);
		if (option == JFileChooser.APPROVE_OPTION) {
			File file = iocFileChooser.getSelectedFile();
			// A name without an extension gets one appended; for example, "kernel" becomes
			// "kernel.cl", while "kernel.txt" is kept as it is. The test itself is delegated to
			// IOCUtils.hasExtension.
			if (!IOCUtils.hasExtension(file)) {
				String fileFullPath = file.getPath();
				file = new File(fileFullPath + ".cl");
			}
			saveOpenCL(file);
		}
		iocFileChooser.removeChoosableFileFilter(clFileFilter);
		return option;
	}
	
	private void saveAssemblyActionEvent(ActionEvent event) {
		iocFileChooser.addChoosableFileFilter(asmFileFilter);
		iocFileChooser.setSelectedFile(new File("*.asm"));
		int option = iocFileChooser.showSaveDialog(this);
		if (option == JFileChooser.APPROVE_OPTION) {
			File file = iocFileChooser.getSelectedFile();
			if (!IOCUtils.hasExtension(file)) {
				String fileFullPath = file.getPath();
				file = new File(fileFullPath + ".asm");
			}
			// This writes whatever the assembly pane shows, in the platform default charset. After
			// a build with empty output, that is the "No Assembly code available" message.
			IOCUtils.writeFile(file, assemblyViewEditorPane.getText().getBytes(), this);
		}
		iocFileChooser.removeChoosableFileFilter(asmFileFilter);
	}
	
	private void saveLLVMActionEvent(ActionEvent event) {
		iocFileChooser.addChoosableFileFilter(llvmFileFilter);
		iocFileChooser.setSelectedFile(new File("*.bc"));
		int option = iocFileChooser.showSaveDialog(this);
		if (option == JFileChooser.APPROVE_OPTION) {
			File file = iocFileChooser.getSelectedFile();
			if (!IOCUtils.hasExtension(file)) {
				String fileFullPath = file.getPath();
				file = new File(fileFullPath + ".bc");
			}
			// This saves the LLVM pane's text, not the .bc file the compiler wrote, so the bytes
			// are the displayed text encoded with the default charset.
			IOCUtils.writeFile(file, llvmViewEditorPane.getText().getBytes(), this);
		}
		iocFileChooser.removeChoosableFileFilter(llvmFileFilter);
	}
	
	/**
	 * This is reached from the Exit item and from the window close button; the latter passes null,
	 * which is never read. After the same save prompt as the other actions, it stops the listener,
	 * deletes the temp files and ends the JVM.
	 */
	private void exitActionEvent(ActionEvent event) {
		if (editorChanged) {
			int optionSelected = launchSaveDialog();
			switch (optionSelected) {
				case JOptionPane.YES_OPTION : {
					int option = saveOpenCLActionEvent(null);
					if (option != JFileChooser.APPROVE_OPTION) return;
					editorChanged = false;
					break;
				}
				case JOptionPane.NO_OPTION: break;
				case JOptionPane.CANCEL_OPTION: return;
				default: return;
			}
		}
		iocFileListener.stop();
		// File.delete returns false without throwing for a file that was never created, such as
		// .asm after a GPU build or any file before the first build.
		inputFile.delete();
		outputFile.delete();
		assemblyFile.delete();
		llvmFile.delete();
		irFile.delete();
		dispose();
		// System.exit ends the process even if other non-daemon threads are still running.
		System.exit(0);
	}
	
	/**
	 * This shows or hides the assembly view. The new state comes from the control that fired, the
	 * toggle or the menu checkbox, and both controls are then set to match it.
	 */
	private void showAssemblyCodeActionEvent(ActionEvent event) {
		// The event must be non-null here. Every caller passes one, either from a listener or from
		// doClick in setBuildRelatedComponents.
		AbstractButton abstractButton = (AbstractButton)event.getSource();
		assemblyButtonSelected = abstractButton.getModel().isSelected();
		if (assemblyButtonSelected) {	
			showAssemblyCodeMenuItem.setSelected(true);
			showAssemblyCodeButton.setSelected(true);
			// When LLVM is already visible, the main divider is read and set back unchanged, so
			// only the inner divider moves to its saved position.
			if (llvmButtonSelected) {
				mainDividerLocation = mainSplitPane.getDividerLocation();
				llvmAssemblySplitPane.setDividerLocation(llvmAssemblyDividerLocation);
				mainSplitPane.setDividerLocation(mainDividerLocation);
			}
			else {
				// When the right side was empty, its divider is restored to the 5-pixel width it
				// had before hiding and moved back to its last position.
				llvmAssemblySplitPane.setDividerLocation(llvmAssemblyDividerLocation);
				mainSplitPane.setDividerSize(5);
				mainSplitPane.setDividerLocation(mainDividerLocation);
			}
			// Both components are set back each time, because hiding removes them from their split
			// panes.
			llvmAssemblySplitPane.setTopComponent(assemblyViewScrollPane);
			mainSplitPane.setRightComponent(llvmAssemblySplitPane);
		}
		else {
			showAssemblyCodeMenuItem.setSelected(false);
			showAssemblyCodeButton.setSelected(false);
			if (llvmButtonSelected) {
				// The inner divider position is worth saving only when both views were visible.
				// The main divider is always saved before anything is removed.
				llvmAssemblyDividerLocation = llvmAssemblySplitPane.getDividerLocation();
			}
			mainDividerLocation = mainSplitPane.getDividerLocation();
			llvmAssemblySplitPane.setTopComponent(null);
			// With both views hidden, the right side is removed and the divider width set to 0, so
			// the code and log panes fill the whole frame.
			if (!llvmButtonSelected) {
				mainSplitPane.setRightComponent(null);
				mainSplitPane.setDividerSize(0);
			}
		}
	}
	
	/**
	 * This mirrors showAssemblyCodeActionEvent for the LLVM view, which fills the bottom slot of
	 * the inner split pane.
	 */
	private void showLLVMCodeActionEvent(ActionEvent event) {
		AbstractButton abstractButton = (AbstractButton)event.getSource();
		llvmButtonSelected = abstractButton.getModel().isSelected();
		if (llvmButtonSelected) {
			showLLVMCodeMenuItem.setSelected(true);
			showLLVMCodeButton.setSelected(true);
			if (assemblyButtonSelected) {
				mainDividerLocation = mainSplitPane.getDividerLocation();
				llvmAssemblySplitPane.setDividerLocation(llvmAssemblyDividerLocation);
				mainSplitPane.setDividerLocation(mainDividerLocation);
			}
			else {
				llvmAssemblySplitPane.setDividerLocation(llvmAssemblyDividerLocation);
				mainSplitPane.setDividerSize(5);
				mainSplitPane.setDividerLocation(mainDividerLocation);
			}
			// In this vertical split, setRightComponent sets the bottom component, so LLVM returns
			// below assembly.
			llvmAssemblySplitPane.setRightComponent(llvmViewScrollPane);
			mainSplitPane.setRightComponent(llvmAssemblySplitPane);
		}
		else {
			showLLVMCodeMenuItem.setSelected(false);
			showLLVMCodeButton.setSelected(false);
			if (assemblyButtonSelected) {
				llvmAssemblyDividerLocation = llvmAssemblySplitPane.getDividerLocation();
			}
			mainDividerLocation = mainSplitPane.getDividerLocation();
			llvmAssemblySplitPane.setRightComponent(null);
			if (!assemblyButtonSelected) {
				mainSplitPane.setRightComponent(null);
				mainSplitPane.setDividerSize(0);
			}
		}
	}
		
	/**
	 * This runs one build synchronously. It writes the editor text to the temp .cl file, finds the
	 * compiler, runs it with the current options, then loads the log, the text outputs and the IR
	 * bytes, and finally enables the build-related actions.
	 */
	private void buildActionEvent(ActionEvent event) {
		// An empty editor shows an error dialog and builds nothing. Whitespace-only text is not
		// caught by this test.
		if (openCLCodeEditorPane.getText().isEmpty()) {
			launchNoCodeDialog();
			return;
		}
		String code = openCLCodeEditorPane.getText();
		// The source is rewritten on every build, so the compiler always sees the current editor
		// text and never the saved file.
		IOCUtils.writeFile(inputFile, code.getBytes(), this);
		String iocPath = getIOCPath();
		if (iocPath == null) {
			// With no compiler found, the log turns red and the outputs and enabled actions from
			// any earlier build stay as they were.
			buildLogEditorPane.setText("Error: No Compiler found");
			buildLogEditorPane.setBackground(new Color(225, 150, 150));
			return;
		}
		try {
			// The wait cursor is set before waitFor blocks the event thread; the default cursor is
			// restored only once the compiler has exited.
			Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
			setCursor(waitCursor);
			openCLCodeEditorPane.setCursor(waitCursor);
			// The argument array has nine fixed slots. Slots 6 to 8 hold build options, SIMD level
			// and device, and any of them left unset stay a single space. With all defaults, slots
			// 6 and 7 are " " and slot 8 is "-device=cpu".
			String[] executionString = new String[9];
			executionString[0] = iocPath;
			executionString[1] = "-input=" + inputFile.getAbsolutePath();
			executionString[2] = "-output=" + outputFile.getAbsolutePath();
			executionString[3] = "-asm=" + assemblyFile.getAbsolutePath();
			executionString[4] = "-llvm=" + llvmFile.getAbsolutePath();
			executionString[5] = "-ir=" + irFile.getAbsolutePath();
			executionString[6] = " ";
			executionString[7] = " ";
			executionString[8] = " ";
			if (!buildOptionsString.isEmpty()) {
				executionString[6] = "-bo=" + buildOptionsString;
			}
			// The SIMD flag is sent only after the Options dialog has returned a non-empty
			// architecture string, and an index outside 0 to 2 leaves the slot blank.
			if (!architectureString.isEmpty()) {
				switch (architectureIndex) {
					case 0: executionString[7] = "-simd=sse41"; break;
					case 1: executionString[7] = "-simd=sse42"; break;
					case 2: executionString[7] = "-simd=avx"; break;
				}
			}
			switch (deviceIndex) {
				case 0 : {
					executionString[8] = "-device=cpu";
					break;
				}
				case 1 : {
					executionString[8] = "-device=gpu";
					// A GPU build blanks the -asm and -llvm slots, so the compiler is not asked
					// for those files. The output panes then show a not-supported message instead.
					executionString[3] = " ";
					executionString[4] = " ";
					break;
				}
			}
			// What the compiler prints is not shown, so it is discarded: a pipe that nobody reads would
			// fill up and stop the compiler, and waitFor below would never return.
			Process p = new ProcessBuilder(executionString).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			p.waitFor();
			// p.destroy runs only after waitFor has returned, so by then the compiler has already
			// exited.
			p.destroy();
			Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
			setCursor(defaultCursor);
			openCLCodeEditorPane.setCursor(defaultCursor);
			outputString = new String(IOCUtils.readFile(outputFile, this));
			// Success is judged only by the word "succeeded" appearing anywhere in the log: green
			// background if it does, red otherwise.
			if (outputString.contains("succeeded")) {
				buildLogEditorPane.setBackground(new Color(150, 225, 150));
			}
			else {
				buildLogEditorPane.setBackground(new Color(225, 150, 150));
			}
			buildLogEditorPane.setText(outputString);
			// Assembly and LLVM files are read only for device 0. Output that is empty or only
			// whitespace is replaced by a message, so the pane is never blank after a build.
			if (deviceIndex == 0) {
				assemblyString = new String(IOCUtils.readFile(assemblyFile, this));
				if (assemblyString.trim().isEmpty()) {
					assemblyViewEditorPane.setText("No Assembly code available\n");
				}
				else {
					assemblyViewEditorPane.setText(assemblyString);	
				}
				llvmString = new String(IOCUtils.readFile(llvmFile, this));
				if (llvmString.trim().isEmpty()) {
					llvmViewEditorPane.setText("No LLVM code available\n");
				}
				else {
					llvmViewEditorPane.setText(llvmString);
				}
			}
			else {
				assemblyViewEditorPane.setText("This feature is not supported by the selected device\n");
				llvmViewEditorPane.setText("This feature is not supported by the selected device\n");
			}
			// The IR bytes are kept for every device and are what createProgramBinaryActionEvent
			// writes.
			irData = IOCUtils.readFile(irFile, this);
		}
		catch (IOException e) {
			IOCUtils.launchInternalErrorDialog(this);
		}
		catch (InterruptedException e) {
			IOCUtils.launchInternalErrorDialog(this);
		}
		// This also runs after a caught exception, enabling the output actions even when the build
		// did not finish.
		setBuildRelatedComponents(true);
	}
	
	private void gotoActionEvent(ActionEvent event) {
		gotoLineDialog.launch();
	}
	
	/**
	 * This writes the bytes of the last build's .ir output to a file the user picks. Unlike the
	 * other save actions, no extension is appended to a name that lacks one.
	 */
	private void createProgramBinaryActionEvent(ActionEvent event) {
		iocFileChooser.addChoosableFileFilter(irFileFilter); 
		iocFileChooser.setSelectedFile(new File("*.ir"));
		int returnVal = iocFileChooser.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = iocFileChooser.getSelectedFile();
			IOCUtils.writeFile(file, irData, this);
		}
		iocFileChooser.removeChoosableFileFilter(irFileFilter);
	}
	
	private void optionsActionEvent(ActionEvent event) {
		// The dialog's current choices are read back as soon as setVisible returns and copied into
		// the build fields.
		optionsDialog.setVisible(true);
		buildOptionsString = optionsDialog.getBuildOptionsString();
		architectureString = optionsDialog.getArchitectureString();
		architectureIndex = optionsDialog.getArchitectureIndex();
		deviceIndex = optionsDialog.getDeviceIndex();
		// An unknown device index clears the device prefix of the title; in buildActionEvent the
		// same value leaves the device slot blank.
		switch (deviceIndex) {
			case 0 : deviceStringForTitle = "CPU - "; break;
			case 1 : deviceStringForTitle = "GPU - "; break;
			default: deviceStringForTitle = ""; break;
		}
		// For example, index 2 adds " - AVX" to the title. Before the dialog has been used, no
		// architecture suffix appears at all.
		switch (architectureIndex) {
			case 0 : architectureStringForTitle = " - SSE4.1"; break;
			case 1 : architectureStringForTitle = " - SSE4.2"; break;
			case 2 : architectureStringForTitle = " - AVX"; break;
			default : architectureStringForTitle = ""; break;
		}
		setTitle(getIOCTitle());
	}
	
	private void aboutActionEvent(ActionEvent event) {
		launchAboutDialog();
	}
	
	/**
	 * This puts the window into its no-build state: output actions disabled, both views hidden and
	 * the buffer unmodified. It runs from initGUI and from newActionEvent.
	 */
	private void setGUIInitialState() {
		// This comes before the flags are cleared, so any view still shown is toggled off through
		// its handler, which detaches the panes and saves divider positions.
		setBuildRelatedComponents(false);
		assemblyButtonSelected = false;
		llvmButtonSelected = false;
		editorChanged = false;
		// The views are detached directly as well, which covers the first call from initGUI, when
		// no handler has run yet.
		llvmAssemblySplitPane.setRightComponent(null);
		llvmAssemblySplitPane.setTopComponent(null);
		mainSplitPane.setRightComponent(null);
		mainSplitPane.setDividerSize(0);
	}
	
	/**
	 * This enables or disables every control whose action needs a build output: program binary,
	 * both view toggles and their menu checkboxes, and the assembly and LLVM save items.
	 */
	private void setBuildRelatedComponents(boolean isEnabled) {
		createProgramBinaryButton.setEnabled(isEnabled);
		// A visible view is closed by clicking its toggle before the toggle is disabled, so the
		// normal hide path in the handler runs while the button can still be clicked.
		if (assemblyButtonSelected && !isEnabled) { 
			showAssemblyCodeButton.doClick();
			assemblyButtonSelected = false;
		}
		showAssemblyCodeButton.setEnabled(isEnabled);
		if (llvmButtonSelected && !isEnabled) {
			showLLVMCodeButton.doClick(); 
			llvmButtonSelected = false;
		}
		showLLVMCodeButton.setEnabled(isEnabled);
		saveAssemblyMenuItem.setEnabled(isEnabled);
		saveLLVMMenuItem.setEnabled(isEnabled);
		showAssemblyCodeMenuItem.setEnabled(isEnabled);
		showLLVMCodeMenuItem.setEnabled(isEnabled);
		createProgramBinaryMenuItem.setEnabled(isEnabled);
		saveAssemblyPopupMenuItem.setEnabled(isEnabled);
		saveLLVMPopupMenuItem.setEnabled(isEnabled);
	}
	
	/**
	 * This returns the absolute path of the compiler binary, or null if it is not found. The
	 * search looks in the working directory, then under INTELOCLSDKROOT, then in each PATH entry,
	 * and stops at the first file that exists.
	 */
	private String getIOCPath() {
		// The name depends on bitness and system: "x86" on Windows gives ioc32.exe, and any other
		// bitness on another system gives ioc64.
		String fileName = "ioc";
		if (architectureBitness.equalsIgnoreCase("x86")) {
			fileName += "32";
		}
		else {
			fileName += "64";
		}
		if (IOCUtils.isWindows()) {
			fileName += ".exe";
		}
		// A relative File resolves against the process working directory.
		File iocFile = new File(fileName);
		if (iocFile.exists()) {
			return iocFile.getAbsolutePath();
		}
		else {
			String path = System.getenv("INTELOCLSDKROOT");
			if (path != null) {
				if (IOCUtils.isWindows()) {
					// On Windows the SDK root is extended with bin\ and the bitness; for example,
					// a root ending in a backslash with x64 yields root\bin\x64\ioc64.exe. On
					// other systems the name is appended to the variable's value as it is.
					path += "bin\\" + architectureBitness + "\\";
				}
				iocFile = new File(path + fileName);
				if (iocFile.exists()) {
					return iocFile.getAbsolutePath();
				}
			}
		}
		String path = System.getenv("PATH");
		if (path != null) {
			String splitter;
			if (IOCUtils.isWindows()) {
				splitter = ";";
			}
			else {
				splitter = ":";
			}
			// PATH is split with the system separator; for example, "/usr/bin:/opt/x/bin" on Linux
			// yields two entries, each tried in turn with "/ioc64".
			String[] paths = path.split(splitter);
			for (String currentPath : paths) {
				if (IOCUtils.isWindows()) {
					iocFile = new File(currentPath + "\\" + fileName);
				}
				else {
					iocFile = new File(currentPath + "/" + fileName);
				}
				if (iocFile.exists()) {
					return iocFile.getAbsolutePath();
				}
			}
		}
		return null;
	}
	
	/**
	 * The single padded OK button is the only choice offered, since explicit button labels replace
	 * the buttons the option type would add.
	 */
	private void launchNoCodeDialog() {
		Object[] buttonOptions = { "        OK       " };
		JOptionPane.showOptionDialog(
				this,
				"No OpenCL code available, please enter code on the OpenCL Code editor",
				"Intel(R) OpenCL SDK Offline Compiler",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.ERROR_MESSAGE,
				null,
				buttonOptions, 
				buttonOptions[0]
		);
	}

	/**
	 * Returns YES_OPTION, NO_OPTION or CANCEL_OPTION, or CLOSED_OPTION if the prompt is closed.
	 * Cancel is the default button. The padding in the labels only widens the buttons.
	 */
	private int launchSaveDialog() {
		Object[] buttonOptions = { "       Yes        ", "        No        ", "      Cancel      " };
		return JOptionPane.showOptionDialog(
				this,
				"The file currently open has been changed, do you want to save it first ?",
				"Intel(R) OpenCL SDK Offline Compiler",
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				buttonOptions,
				buttonOptions[2]
		);
	}
	
	private void launchAboutDialog() {
		Object[] buttonOptions = { "        OK       " };
		// If the about image cannot be read, the icon stays null and JOptionPane falls back to the
		// default error-message icon.
		Icon icon = null;
		try {
			URL imageURL = getClass().getResource("/META_INF/images/about.bmp");
			Image image = ImageIO.read(imageURL);
			icon = new ImageIcon(image);
		}
		catch (IOException e) {	}
		JOptionPane.showOptionDialog(
				this,
				"Intel(R) OpenCL SDK Offline Compiler\nVersion 1.1.0.1\n(C) Intel Corporation 2011. All rights reserved",
				"About Intel(R) OpenCL SDK Offline Compiler",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.ERROR_MESSAGE,
				icon,
				buttonOptions,
				buttonOptions[0]
		);
	}
	
	/**
	 * This handles the open file disappearing from disk. No is the default; any answer other than
	 * Yes, including closing the prompt, discards the editor contents.
	 */
	public void fileRemoved(File file) {
		Object[] buttonOptions = { "       Yes        ", "        No        " };
		int optionSelected = JOptionPane.showOptionDialog(
				this,
				"The file " + file.getAbsolutePath() + " doesn't exist anymore.\n" + "Do you want to keep it in the editor ?",
				"Intel(R) OpenCL SDK Offline Compiler",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null, 
				buttonOptions, 
				buttonOptions[1]
		);
		// editorChanged is cleared first, so newActionEvent skips its save prompt and resets
		// straight to an untitled buffer. After Yes, the text stays and openFile still names the
		// removed file.
		if (optionSelected != JOptionPane.YES_OPTION) {
			editorChanged = false;
			newActionEvent(null);
		}
	}
	
	/**
	 * This offers to reload the open file after an outside change. No is the default and keeps the
	 * editor text as it is.
	 */
	public void fileModified(File file) {
		if (!fileChangedInternally) {
			Object[] buttonOptions = { "       Yes        ", "        No        " };
			int optionSelected = JOptionPane.showOptionDialog(
					this,
					"The file " + file.getAbsolutePath() + " has been changed outside of the editor.\n" + "Do you want to reload it ?",
					"Intel(R) OpenCL SDK Offline Compiler",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null, 
					buttonOptions, 
					buttonOptions[1]
			);
			if (optionSelected == JOptionPane.YES_OPTION) {
				// A reload replaces the text and clears the modified mark, just as loading the
				// file did.
				openCLCodeEditorPane.setText(new String(IOCUtils.readFile(file, this)));
				editorChanged = false;
				setTitle(getIOCTitle());
			}
		}
	}
	
	/**
	 * This needs a visible window so the editor can take focus. Selecting all text lets the first
	 * keystroke replace the placeholder.
	 */
	public void setInitialState() {
		openCLCodeEditorPane.grabFocus();
		openCLCodeEditorPane.selectAll();
	}
	
	/**
	 * This writes the editor text to the file and makes it the open, watched file. The unmodified
	 * state and title are set here, so both Ctrl+S and the Save dialog end the same way.
	 */
	private void saveOpenCL(File file) {
		editorChanged = false;
		IOCUtils.writeFile(file, openCLCodeEditorPane.getText().getBytes(), this);	
		// The listener is restarted on the saved file, which may differ from the one it watched
		// before, such as after Save As.
		iocFileListener.stop();
		iocFileListener.start(file);
		openFile = file;
		setTitle(getIOCTitle());
	}
	
	/**
	 * This builds the window title. Before the options are used on a 64-bit run, it is iocTitle
	 * plus " (CPU - 64 bit) - New File"; after editing kernel.cl with device 1 and AVX chosen, it
	 * ends " (GPU - 64 bit - AVX) - kernel.cl*".
	 */
	private String getIOCTitle() {
		return iocTitle + " (" + deviceStringForTitle + bitnessStringForTitle + architectureStringForTitle + ") - " 
				+ (openFile == null ? "New File" : openFile.getName()) 
				+ (editorChanged ? "*" : "");
	}
	
	public void setEditorChange() {
		// Only the first change after an unmodified state sets the flag and updates the title;
		// later changes return at once.
		if (!editorChanged) {
			editorChanged = true;
			setTitle(getIOCTitle());
		}
	}
	
	// main section
	public static void main(String[] args) {	
		// The order matters: the constructor sets the paths and bitness, initGUI builds the
		// components, setVisible shows the frame, and setInitialState can give the editor focus
		// only once the frame is visible.
		IntelOfflineCompiler ioc = new IntelOfflineCompiler(args);
		ioc.initGUI();
		ioc.setVisible(true);
		ioc.setInitialState();
	}
}
