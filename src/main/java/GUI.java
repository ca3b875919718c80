/*
 * Builds the AWT main window of a clipboard-sharing program and the modal dialogs it opens to add
 * hosts, copy and paste files, change options and manage trusted keys. The frame holds a shared
 * SynchronizedClipboard; its list shows the local clipboard in row 0 and one row per joined
 * clipboard, and the buttons act on the selected rows. The UI callbacks (reportStatus,
 * groupChanged, setMimeType, setFingerprint, authorize, popupError, setHourglass) let the rest of
 * the program push state into the window. Each nested dialog keeps a reference to the frame and
 * works through its clipboard, protocol and locator fields. File pasting copies on a background
 * thread while a progress dialog is shown.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

import rcm.awt.BorderPanel;
import rcm.awt.Constrain;
import rcm.awt.MultiLineLabel;
import rcm.awt.OkCancelDialog;
import rcm.awt.PopupDialog;
import rcm.awt.RunnableDialog;
import rcm.io.TempFile;
import rcm.progress.AWTProgressBar;
import rcm.progress.CancelException;
import rcm.util.Str;
import rcm.util.Win;
import rcm.win32.TrayIcon;
import rcm.win32.UnsupportedPlatformException;

/**
 * Main window; the constructor must run first, because every make* method fills a field that the
 * listeners and UI callbacks read later.
 */
public class GUI extends Frame implements UI {

	/**
	 * Group clipboard shared with every dialog through gui.clipboard; row 0 of groupList is this
	 * clipboard and later rows are its members.
	 */
	SynchronizedClipboard clipboard;
	/**
	 * Local address and port of this host; OptionsDialog replaces it when the port changes.
	 */
	Locator locator;
	MetaProtocol protocol;
	Button addButton;
	Button removeButton;
	Button reconnectButton;
	Button optionsButton;
	Button exitButton;
	List groupList;
	Label fingerprint;
	Label status;
	Button copyFilesButton;
	Button pasteFilesButton;
	/**
	 * Stays null when the platform has no tray icon, and then closing the window exits instead of
	 * hiding it.
	 */
	TrayIcon trayIcon;

	//
	// Window commands
	//

	void restore() {
		// Shows the frame again, un-minimizes it and raises it; the tray icon calls this on a
		// click.
		setVisible(true);
		setState(Frame.NORMAL);
		toFront();
	}

	/**
	 * Cleans up and terminates the JVM with the given code; cleanup errors are reported but never
	 * stop the exit.
	 */
	void exit(int status) {
		// Delete all temporary files
		try {
			if (trayIcon != null) {
				// The tray icon is disposed before the clipboard closes and temp files are
				// deleted, and the whole sequence sits in one try block.
				trayIcon.dispose();
			}
			clipboard.close();
			TempFile.deleteAllTempFiles();
		} catch (Throwable t) {
			Global.report(t);
		}
		System.exit(status);
	}

	// Main window component constructors

	Component makeTopPanel() {
		Panel panel = new Panel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));

		panel.add(new Label("Clipboard Group:"));

		panel.add(addButton = new Button("Add..."));
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				new AddDialog(GUI.this).show();
			}
		});

		panel.add(removeButton = new Button("Remove"));
		removeButton.setEnabled(false);
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Row 0 is the local clipboard, so row r maps to clipboards[r - 1]; selecting rows
				// 0 and 2 removes only clipboards[1], since k = -1 is skipped.
				Clipboard[] clipboards = clipboard.getClipboards();
				int[] indexes = groupList.getSelectedIndexes();
				for (int i = 0; i < indexes.length; i++) {
					int k = indexes[i] - 1;
					if (k >= 0) {
						clipboard.remove(clipboards[k]);
					}
				}
			}
		});

		panel.add(reconnectButton = new Button("Reconnect"));
		reconnectButton.setEnabled(false);
		reconnectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Re-adds the saved locator of each selected row other than row 0, so selected row
				// 3 uses locators[2]; rows whose locator is null are skipped.
				Locator[] locators = clipboard.getLocators();
				int[] indexes = groupList.getSelectedIndexes();
				if (indexes != null) {
					for (int i = 0; i < indexes.length; i++) {
						if (indexes[i] > 0) {
							Locator l = locators[indexes[i] - 1];
							if (l != null) {
								clipboard.add(l);
							}
						}
					}
				}
				// Re-evaluated after adding, so the button turns off once no selected row is still
				// disconnected.
				updateReconnectButton();
			}
		});
		
		panel.add(optionsButton = new Button("Options..."));
		optionsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				new OptionsDialog(GUI.this).show();
			}
		});

		panel.add(exitButton = new Button("Exit"));
		exitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				exit(0);
			}
		});

		return panel;
	}


	Component makeGroupList() {
		// Five visible rows with multiple selection; every selection change re-checks whether
		// Remove and Reconnect apply.
		groupList = new List(5);
		groupList.setMultipleMode(true);
		groupList.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				updateRemoveButton();
				updateReconnectButton();
			}
		});
		return groupList;
	}


	Component makeBottomPanel() {
		Panel panel = new Panel();
		panel.setLayout(new BorderLayout());
		panel.add(makeFingerprint(), BorderLayout.NORTH);
		panel.add(makeTextHelp(), BorderLayout.WEST);
		panel.add(makeFilesHelp(), BorderLayout.EAST);
		panel.add(makeStatusBar(), BorderLayout.SOUTH);
		return panel;
	}


	/**
	 * Starts empty; setFingerprint fills it later.
	 */
	Component makeFingerprint() {
		fingerprint = new Label("");
		return BorderPanel.wrap(fingerprint, 2);
	}


	Component makeTextHelp() {
		Panel panel = new Panel();
		panel.setLayout(new BorderLayout());
		MultiLineLabel label = new MultiLineLabel(
			"To copy TEXT between computers,\n" +
			"use the Copy and Paste commands\n" +
			"in your Windows and X applications.");
		// Borrows a plain Label's default font so this multi-line text matches the other labels.
		label.setFont(new Label().getFont());
		panel.add(BorderPanel.wrap(label, 5), BorderLayout.NORTH);
		return panel;
	}


	Component makeFilesHelp() {
		Panel panel = new Panel();
		panel.setLayout(new BorderLayout());
		MultiLineLabel label = new MultiLineLabel(
			"To copy FILES between computers,\n" +
			"use either the Windows Explorer,\n" +
			"the rcopy and rpaste commands,\n" +
			"or the buttons below.");
		panel.add(BorderPanel.wrap(label, 5), BorderLayout.NORTH);
		panel.add(makeFileButtons());
		return panel;
	}


	Component makeFileButtons() {
		Panel panel = new Panel();
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 2));
		String homedir;
		// The assignment sits inside the condition, so user.home wins and user.dir is tried only
		// when it is null; if both are null, currentDirectory is left unchanged.
		if (((homedir = System.getProperty("user.home")) != null)
		|| ((homedir = System.getProperty("user.dir")) != null)) {
			PopupDialog.currentDirectory = homedir;
		}

		panel.add(copyFilesButton = new Button("Copy Files"));
		copyFilesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				new CopyFilesDialog(GUI.this).show();
			}
		});

		panel.add(pasteFilesButton = new Button("Paste Files"));
		pasteFilesButton.setEnabled(false);
			// Enabled by setMimeType when files are on the clipboard
		pasteFilesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Reads the group clipboard with a null requestor and asks for the file-list
				// flavor; a clipboard holding only text ends up in the UnsupportedFlavorException
				// branch, which sets a status message without a popup.
				Transferable contents = clipboard.getContents(null);
				FileList fl;
				try {
					try {
						fl = (FileList)contents.getTransferData(Flavors.filesFlavor);
							// Throws NullPointerException if "contents" is null
						new PasteFilesDialog(GUI.this, fl).show();
					} catch (UnsupportedFlavorException e) {
						reportStatus("Paste failed: no files on clipboard.");
					}
				} catch (IOException e) {
					// I/O failures while getting the data are logged and also shown in a warning
					// dialog.
					Global.report(e);
					PopupDialog.warn(GUI.this, "Error", e.getMessage());
				}
			}
		});

		return panel;
	}


	Component makeStatusBar() {
		status = new Label("Ready.                                                      ");
			// Pad with spaces so we get a decent-size status bar
		return status;
	}



	//
	// Trivial update routines
	//

	synchronized void updateRemoveButton() {
		// Enabled when at least one row is selected, except when row 0 alone is selected; rows 0
		// and 2 together enable it, and the remove handler then skips row 0.
		int[] indexes = groupList.getSelectedIndexes();
		removeButton.setEnabled((indexes != null) && 
				(indexes.length > 0) && 
				!((indexes.length == 1) && (indexes[0] == 0)));
			// Can't remove the main Clipboard.
	}


	synchronized void updateReconnectButton() {
		// Enabled as soon as one selected row other than row 0 holds a DisconnectedClipboard;
		// otherwise it falls through and is disabled.
		Clipboard[] clipboards = clipboard.getClipboards();
		int[] indexes = groupList.getSelectedIndexes();
		if (indexes != null) {
			for (int i = 0; i < indexes.length; i++) {
				if ((indexes[i] != 0) &&
						(clipboards[indexes[i] - 1] instanceof SynchronizedClipboard.DisconnectedClipboard)) {
					reconnectButton.setEnabled(true);
					return;
				}
			}
		}
		reconnectButton.setEnabled(false);
	}


	//
	// UI methods
	//

	public void reportStatus(String message) {
		// After each status update the JVM is asked to run garbage collection and pending
		// finalizers, so every call pays that cost.
		status.setText(message);

		// Force garbage collection and finalization
		Runtime rt = Runtime.getRuntime();
		rt.gc();
		rt.runFinalization();
	}


	public void setHourglass(boolean hourglass) {
		setCursor(Cursor.getPredefinedCursor(
			hourglass ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}


	public void popupError(String message) {
		PopupDialog.warn(this, "Error", message);
	}


	public void setFingerprint(String fp) {
		fingerprint.setText(fp);
	}


	public synchronized void groupChanged() {
		// Rebuilds the list from scratch: the local clipboard name first, then each member name in
		// enumeration order. This clears the selection, so the two updates that follow disable
		// Remove and Reconnect.
		groupList.removeAll();
		groupList.add(clipboard.getName());
		for (Enumeration e = clipboard.clipboards(); e.hasMoreElements(); ) {
		    Clipboard c = (Clipboard)e.nextElement();
		    groupList.add(c.getName());
		}
		updateRemoveButton();
		updateReconnectButton();
	}


	public void setMimeType(String mimeType) {
		// The paste button is enabled only for the exact files MIME type; any other value,
		// including null, disables it.
		pasteFilesButton.setEnabled(Flavors.FILES_TYPE.equals(mimeType));
	}


	//
	// Authorization Dialog
	//

	static class AuthorizationDialog extends RunnableDialog {
		private final GUI gui;

   	   	/**
   	   	 * Timeout: after 30000 ms (30 seconds) it sets answer 1, the "No" button. An interrupt is
   	   	 * swallowed, so it also leads to "No".
   	   	 */
   	   	public void run() {
   	   		// Answer "No" if the user doesn't respond in time
   	   		try {
   	   			Thread.sleep(30000L);
   	   		} catch (InterruptedException e) {}
   	   		setAnswer(1);	// No
      	}

		public AuthorizationDialog(GUI gui, String message) {
			// The buttons are "Yes" (answer 0) and "No" (answer 1); the main frame is raised so
			// the question is seen.
			super(gui, "Allow Clipboard Join?", true, message, null, "Yes", "No", null);
			this.gui = gui;
			gui.toFront();
		}
	}

	/**
	 * Shows the join request and returns true only when the answer is 0, the "Yes" choice; a "No"
	 * click or the timeout answer returns false.
	 */
	public boolean authorize(String message) {
		AuthorizationDialog dlg = new AuthorizationDialog(this, message);
		dlg.show();
		return dlg.getAnswer() == 0;
	}



	//
	// Add Host To Clipboard Group
	//

	static class AddDialog extends OkCancelDialog {
		CheckboxGroup connectionType;
		Checkbox network;
		Checkbox serial;
		Label hostLabel;
		TextField host;
		Label portLabel;
		TextField port;
		Checkbox encrypted;			// Network encryption
		Label serialPortLabel;
		TextField serialPort;		// Serial port
		private final GUI gui;

		/**
		 * Enables the host, port and encryption controls only while Network is chosen, and the
		 * serial port field only while Serial is chosen. The encryption box stays disabled when
		 * encryption is unsupported.
		 */
		void updateConnectionControls() {
			// Connect to remote host on network
			boolean enabled = network.getState();
			hostLabel.setEnabled(enabled);
			host.setEnabled(enabled);
			portLabel.setEnabled(enabled);
			port.setEnabled(enabled);

			if (Encryption.isSupported()) {
				encrypted.setEnabled(enabled);
			}

			// Connect to local serial device
			enabled = serial.getState();
			serialPortLabel.setEnabled(enabled);
			serialPort.setEnabled(enabled);
		}

		/**
		 * Builds a locator string from the fields and adds it to the group; an empty host or
		 * serial port returns with no message.
		 */
		public void ok() {
			super.ok();
			if (network.getState()) {
				// Connect to remote host on network
				String h = host.getText().trim();
				if (h.length() == 0) return;
				String p = port.getText().trim();
				// The port is optional; when given it must be one to five digits, so "8080" passes
				// and "80a" or "123456" are rejected with a popup.
				if (p.length() > 0 && !p.matches("[0-9]{1,5}")) {
					gui.popupError("The port must be a number: " + p);
					return;
				}
				if (p.length() > 0) p = ":" + p;
				// The protocol prefix depends on the Encrypted box; host "alpha" with port "1099"
				// gives the chosen prefix followed by "alpha:1099", and an empty port gives just
				// the prefix and "alpha".
				String pr = Locator.PROTOCOL_PREFIX[encrypted.getState() ? Locator.SECURE_RMI : Locator.RMI];
				gui.clipboard.add(new Locator(pr + h + p));
			} else {
				// Connect to local serial device
				String p = serialPort.getText().trim();
				if (p.length() == 0) return;
				String pr = Locator.PROTOCOL_PREFIX[Locator.SERIAL];
				gui.clipboard.add(new Locator(pr + p));
			}
		}

		public AddDialog(GUI gui) {
			super(gui, "Add Host to Clipboard Group");
			this.gui = gui;
			Panel me = getControlsPane();

			me.setLayout(new GridBagLayout());

			connectionType = new CheckboxGroup();
			// Network is selected by default, so without serial support only network connections
			// can be made.
			network = new Checkbox(" Network", connectionType, true);
			serial = new Checkbox(" Serial", connectionType, false);
			
			me.add(hostLabel = new Label("Hostname:"), Constrain.labelLike(1, 1));
			me.add(host = new TextField(30), Constrain.fieldLike(2, 1, 2));
			me.add(portLabel = new Label("Port:"), Constrain.labelLike(1, 2));
			// The field is checked for digits when OK is pressed.
			me.add(port = new TextField(String.valueOf(Locator.DEFAULT_PORT), 5), Constrain.labelLike(2, 2));
			me.add(encrypted = new Checkbox("Encrypted", true), Constrain.labelLike(3, 2));
			
			// Without encryption support the box is forced off and locked, so ok() always picks
			// the plain RMI prefix.
			if (!Encryption.isSupported()) {
				encrypted.setState(false);
				encrypted.setEnabled(false);
			}

			// The radio buttons and serial controls are placed only when serial ports are
			// supported; otherwise the dialog shows just the network fields.
			if (Serial.isSupported()) {
				me.add(network, Constrain.labelLike(0, 0));
				me.add(serial, Constrain.labelLike(0, 10));
				me.add(serialPortLabel = new Label("Serial Port:"), Constrain.labelLike(1, 11));
				me.add(serialPort = new TextField(20), Constrain.labelLike(2, 11, 2));
				updateConnectionControls();
			}
		
			ItemListener itemListener = new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					updateConnectionControls();
				}
			};
			network.addItemListener(itemListener);
			serial.addItemListener(itemListener);


			// Enter acts as OK and Escape as Cancel, on the dialog and on the host and port
			// fields.
			KeyListener keyListener = new KeyAdapter() {
				public void keyPressed(KeyEvent event) {
					switch (event.getKeyCode()) {
						case KeyEvent.VK_ENTER:
							ok();
							break;
						case KeyEvent.VK_ESCAPE:
							cancel();
							break;
					}
				}
			};

			addKeyListener(keyListener);
			host.addKeyListener(keyListener);
			port.addKeyListener(keyListener);
			pack();
		}
	}



	//
	// Copy Files Dialog
	//

	static class CopyFilesDialog extends OkCancelDialog {

		TextField editFilename;
		List files;
		Button browseButton;
		Button addButton;
		Button removeButton;
		final GUI gui;

		/**
		 * Hides the dialog, then puts a FileList of every listed path on the group clipboard as a
		 * constant transferable; an IOException is shown as an error popup.
		 */
		public void ok() {
			super.ok();
			// Make the file(s) the contents of the clipboard
			setVisible(false);
			try {
				Transferable contents = new ConstantTransferable(new FileList(files.getItems()));
				gui.clipboard.setContents(contents, null);
			} catch (IOException e) {
				gui.popupError(e.toString());
			}
		}

		public void cancel() {
			super.cancel();
			// Cancelling leaves the clipboard unchanged and only updates the status line.
			gui.reportStatus("Copy cancelled.");
		}

		public CopyFilesDialog(GUI gui) {
			super(Win.findFrame(gui), "Choose Files or Directories To Copy");
			this.gui = gui;

			Panel mainPanel = getControlsPane();
			mainPanel.setLayout(new GridBagLayout());

			Constrain.add(mainPanel, new Label("Add:"), Constrain.labelLike(0, 0));
			Constrain.add(mainPanel, editFilename = new TextField(40), Constrain.fieldLike(1, 0));
			editFilename.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// Enter in the text field adds the typed path only if it exists; a missing
					// path shows a warning and selects the text so it can be retyped.
					String fn = editFilename.getText();
					if (fn.length() == 0) return;
					if (!new File(fn).exists()) {
						PopupDialog.warn(gui, "File Not Found", "File " + fn + " not found.");
						editFilename.selectAll();
						return;
					}
					files.add(fn);
					editFilename.setText("");
				}
			});

			Constrain.add(mainPanel, browseButton = new Button("Browse..."), Constrain.fieldLike(2, 0));
			browseButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// A chosen path is added to the list without an existence check; a null result
					// means the chooser was dismissed.
					String fn = PopupDialog.askFilename(gui, "Choose File To Copy", "", true);
					if (fn != null) {
						files.add(fn);
						editFilename.setText("");
					}
				}
			});

			Constrain.add(mainPanel, new Label("Selected Files/Directories:"), Constrain.fieldLike(0, 1, 3));

			Constrain.add(mainPanel, files = new List(5), Constrain.areaLike(0, 2, 2));
			files.setMultipleMode(true);
			files.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent event) {
					int[] indexes = files.getSelectedIndexes();
					// Remove is enabled only while at least one file is selected.
					removeButton.setEnabled((indexes != null) && (indexes.length > 0));
				}
			});

			Constrain.add(mainPanel, removeButton = new Button("Remove"), Constrain.labelLike(2, 2));
			removeButton.setEnabled(false);
			removeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					int[] indexes = files.getSelectedIndexes();
					if (indexes != null) {
						// Removes from the highest selected index down so earlier removals don't
						// shift later ones; with rows 1 and 3 selected, row 3 goes first, then row
						// 1.
						for (int i = indexes.length - 1; i >= 0; i--) {
							files.remove(indexes[i]);
						}
					}
					editFilename.setText("");
					removeButton.setEnabled(false);
				}
			});

			pack();
			PopupDialog.centerWindow(this, gui);
		}
	}


	//
	// Paste Files Dialog
	//

	static class PasteFilesDialog extends OkCancelDialog implements Runnable {
		FileList fileList;
		List files;
		TextField saveTo;
		Button browseButton;
		AWTProgressBar progressBar;
		Dialog progressDialog;
		final GUI gui;

		/**
		 * Shows a modal progress dialog while run() copies the files on a minimum-priority thread;
		 * the thread starts before show() because show() blocks until run() disposes the dialog.
		 */
		public void ok() {
			super.ok();
			progressBar = new AWTProgressBar();
			// Sixty spaces make the label wide enough to size the progress dialog.
			progressBar.getLabel().setText(Str.repeat(" ", 60));
				// Pad the label so the progress dialog is wide enough
			progressDialog = progressBar.makeDialog(gui, "Pasting Files", true);
			Thread t = new Thread(this);
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
			progressDialog.show();
		}

		public void cancel() {
			super.cancel();
			gui.reportStatus("Paste cancelled.");
		}

		/**
		 * Copies the clipboard's files into the directory typed in saveTo, reporting progress to
		 * progressBar.
		 */
		public void run() {
			String dir = saveTo.getText();
			try {
				try {
					fileList.copy(dir, progressBar);
				} finally {
					// Disposed in finally so the blocking show() in ok() returns even when the
					// copy fails or is cancelled.
					progressDialog.dispose();
				}
				// One file gives "Pasted a.txt to /tmp."; three files give "Pasted 3 files to
				// /tmp.".
				if (files.getItemCount() == 1) {
					gui.reportStatus("Pasted " + files.getItem(0) + " to " + dir + ".");
				} else {
					gui.reportStatus("Pasted " + files.getItemCount() + " files to " + dir + ".");
				}
			} catch (IOException e) {
				Global.report(e);
				PopupDialog.warn(gui, "Error", e.toString());
				gui.reportStatus("Paste failed.");
			} catch (CancelException e) {
				gui.reportStatus("Paste cancelled.");
			}
		}

		public PasteFilesDialog(GUI gui, FileList fileList) {
			// The private constructor builds the controls from the names; fileList is stored
			// afterwards, before the dialog can be shown and OK can start run().
			this(gui, fileList.getNames());
			this.fileList = fileList;
			Global.debug("file list is a " + fileList.getClass());
		}

		private PasteFilesDialog(GUI gui, String[] filenames) {
			super(Win.findFrame(gui), "Paste Files");
			this.gui = gui;
			Panel mainPanel = getControlsPane();
			mainPanel.setLayout(new GridBagLayout());

			Constrain.add(mainPanel, new Label("Pasted Files:"), Constrain.fieldLike(0, 0, 3));
			// Three visible rows with multiple selection; the list only displays the names, since
			// run() copies the whole FileList.
			Constrain.add(mainPanel, files = new List(3, true), Constrain.areaLike(0, 1, 3));
			files.removeAll();
			for (int i = 0; i < filenames.length; i++) {
				files.add(filenames[i]);
			}

			Constrain.add(mainPanel, new Label("Paste Files To:"), Constrain.labelLike(0, 2));
			// Starts at the shared current directory, which the main window sets to the user's
			// home directory when that property exists.
			Constrain.add(mainPanel, saveTo = new TextField(PopupDialog.currentDirectory, 40), Constrain.fieldLike(1, 2));
			saveTo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					ok();
				}
			});

			Constrain.add(mainPanel, browseButton = new Button("Browse..."), Constrain.labelLike(2, 2));
			browseButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					File defaultDir = new File(saveTo.getText());
					// Suggests the target directory joined with the first pasted name, so
					// "/home/u" and "a.txt" give "/home/u/a.txt"; with no names the file is built
					// from the directory and an empty child name.
					File defaultFn = new File(defaultDir, (files.getItemCount() > 0) ? files.getItem(0) : "");
					String dir = PopupDialog.askDirectory(gui, "Paste Files To Directory", defaultFn.toString(), false);
					if (dir != null) {
						saveTo.setText(dir);
					}
				}
			});

			pack();
			PopupDialog.centerWindow(this, gui);
		}
	}


	//
	// Remote Clip Options
	//

	static class OptionsDialog extends OkCancelDialog {
		TextField port;
		String originalPort;

		TextField keystoreFile;
		String originalKeystoreFile;
		Button browseButton;
		Checkbox encryptionRequired;
		Checkbox encryptionRequiredLocally;
		Button clearKeys;
		Button editKeys;
		final GUI gui;

		/**
		 * Applies three independent changes in order: the encryption requirements, the listening
		 * port, then the keystore file. A failure in one step doesn't skip the others.
		 */
		public void ok() {
			super.ok();

			// Handle changed state of "encryption required" checkbox
			boolean newEncryptionRequired = encryptionRequired.getState();
			boolean newEncryptionRequiredLocally = encryptionRequiredLocally.getState();
			// If either checkbox changed, both settings are written. If either now allows
			// unencrypted traffic, the plain RMI protocol also starts listening.
			if ((Encryption.isRequired() != newEncryptionRequired)
					|| (Encryption.isRequiredLocally() != newEncryptionRequiredLocally)) {
				Encryption.setRequired(newEncryptionRequired);
				Encryption.setRequiredLocally(newEncryptionRequiredLocally);
				if (!newEncryptionRequired || !newEncryptionRequiredLocally) {
					// Listen for unencrypted connections too
					try {
						gui.protocol.getProtocol(Locator.RMI).listen();
					} catch (Exception e) {
						Global.report(e);
						gui.popupError(e.toString());
					}
				}
			}

			// Handle changed port
			String newPort = port.getText().trim();
			// An unchanged port, compared after trimming, does nothing. A changed port must be one
			// to five digits, otherwise only an error is shown.
			if (!newPort.equals(originalPort) && !newPort.matches("[0-9]{1,5}")) {
				gui.popupError("The port must be a number: " + newPort);
			} else if (!newPort.equals(originalPort)) {
				Global.setLocalPort(Integer.parseInt(newPort));
				// Rebuilds the locator with the same protocol, local host and new port, then
				// refreshes the list and saves the port to the config. Listening is then stopped
				// and restarted so the new port is used.
				gui.locator = new Locator(gui.locator.getProtocol(), Global.getLocalHost(), Global.getLocalPort());
				gui.clipboard.setLocator(gui.locator);
				gui.groupChanged();
				Global.getConfig().put("Port", newPort);
				Global.getConfig().save();
				gui.protocol.stopListening();
				try {
					gui.protocol.listen();
				} catch (Exception e) {
					Global.report(e);
					gui.popupError("Can't listen for connections on " + newPort + ":\n" + e.toString());
				}
			}

			// Handle newly-entered keystore file
			String newKeystoreFile = keystoreFile.getText();
			// Compared without trimming, so only an actual text change saves the path, reloads the
			// keys and shows progress in the status bar.
			if (!newKeystoreFile.equals(originalKeystoreFile)) {
				Global.getConfig().put("Keystore", newKeystoreFile);
				Global.getConfig().save();
				File f = new File(newKeystoreFile);
				Encryption.setKeystoreFile(f);
				try {
					gui.setHourglass(true);
					gui.reportStatus("Loading keystore...");
					Encryption.getInstance().reloadKeys();
					gui.setHourglass(false);
					gui.reportStatus("Done.");
				} catch (Exception e) {
					Global.report(e);
					gui.setHourglass(false);
					gui.reportStatus("Loading keystore failed.");
					gui.popupError(e.toString());
				}
			}
		}

		public OptionsDialog(GUI gui) {
			super(gui, "Remote Clip Options");
			this.gui = gui;
			Panel me = getControlsPane();
			me.setLayout(new GridBagLayout());

			// Original values are kept so ok() can tell which settings the user changed.
			originalPort = String.valueOf(Global.getLocalPort());
			me.add(new Label("Port:"), Constrain.labelLike(0, 0));
			me.add(port = new TextField(originalPort), Constrain.labelLike(1, 0));

			originalKeystoreFile = Encryption.getKeystoreFile().toString();
			me.add(new Label("Keystore:"), Constrain.labelLike(0, 1));
			me.add(keystoreFile = new TextField(originalKeystoreFile), Constrain.fieldLike(1, 1));
			me.add(browseButton = new Button("..."), Constrain.labelLike(2, 1));
			browseButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					String fn = PopupDialog.askFilename(gui, "Choose Keystore File", keystoreFile.getText(), true);
					if (fn != null) {
						keystoreFile.setText(fn);
					}
				}
			});

			me.add(editKeys = new Button("Manage Trusted Keys..."), Constrain.labelLike(1, 2));
			me.add(clearKeys = new Button("Regenerate All Keys"), Constrain.labelLike(2, 2));

			me.add(encryptionRequired = new Checkbox("Require encryption on remote connections", Encryption.isRequired()), Constrain.labelLike(1, 4, 2));
			me.add(encryptionRequiredLocally = new Checkbox("Require encryption on local connections", Encryption.isRequiredLocally()), Constrain.labelLike(1, 5, 2));
			// Without encryption support every key and encryption control is disabled and an
			// explanatory label is added.
			if (!Encryption.isSupported()) {
				keystoreFile.setEnabled(false);
				encryptionRequired.setEnabled(false);
				encryptionRequiredLocally.setEnabled(false);
				editKeys.setEnabled(false);
				clearKeys.setEnabled(false);
				me.add(new MultiLineLabel("Encryption is supported only in Java 1.2 or later with JSSE installed.\n" +
						"See the Remote Clip web page for more details."), Constrain.labelLike(1, 5));
			}

			editKeys.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					new KeystoreDialog(gui).show();
				}
			});

			clearKeys.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// Regeneration runs in the main window's method, so its status and popups
					// appear there.
					gui.regenerateKeys();
				}
			});

			// Enter acts as OK and Escape as Cancel, on the dialog, the port field and both
			// checkboxes.
			KeyListener keyListener = new KeyAdapter() {
				public void keyPressed(KeyEvent event) {
					switch (event.getKeyCode()) {
						case KeyEvent.VK_ENTER:
							ok();
							break;
						case KeyEvent.VK_ESCAPE:
							cancel();
							break;
					}
				}
			};

			addKeyListener(keyListener);
			port.addKeyListener(keyListener);
			encryptionRequired.addKeyListener(keyListener);
			encryptionRequiredLocally.addKeyListener(keyListener);
			pack();
		}
	}

	/**
	 * Generates new encryption keys, shows the wait cursor and status text, then warns that
	 * earlier trust relationships are now invalid. On failure the cursor and status are restored
	 * and the error is shown.
	 */
	void regenerateKeys() {
		try {
			setHourglass(true);
			reportStatus("Regenerating keys...");
			Encryption.getInstance().regenerateKeys();
			setHourglass(false);
			reportStatus("Done.");
			PopupDialog.warn(this, "Regenerated Encryption Keys", 
					"New encryption keys have been generated for this host.\n\n" +
					"All trust relationships between this host and other hosts\n" +
					"are now invalid, so you will have to authorize access\n" +
					"when formerly-trusted hosts try to connect again.\n");
		} catch (Exception e) {
			Global.report(e);
			setHourglass(false);
			reportStatus("Regenerating keys failed.");
			popupError(e.toString());
		}
	}


	//
	// Keystore Dialog
	//

	static class KeystoreDialog extends OkCancelDialog {
		List certs;
		/**
		 * Kept index-aligned with the certs list rows so a selected row number addresses the
		 * matching certificate.
		 */
		Encryption.Cert[] certArray;
		Button removeButton;
		private final GUI gui;

		/**
		 * Certificate removals take effect at once, so OK only hides the dialog.
		 */
		public void ok() {
			super.ok();
			setVisible(false);
		}

		public void cancel() {
			super.cancel();
		}

		public KeystoreDialog(GUI gui) {
			super(Win.findFrame(gui), "Trusted Keys");
			this.gui = gui;

			Panel mainPanel = getControlsPane();
			mainPanel.setLayout(new GridBagLayout());

			Constrain.add(mainPanel, new Label("Trusted Keys:"), Constrain.fieldLike(0, 0, 2));
			Constrain.add(mainPanel, certs = new List(5), Constrain.areaLike(0, 1));
			certArray = Encryption.getInstance().getCertificates();
			for (int i = 0; i < certArray.length; i++) {
				// Each row shows the certificate name followed by its fingerprint in parentheses.
				certs.add(certArray[i].getName() + " (" + certArray[i].getFingerprint() + ")");
			}
			certs.setMultipleMode(true);

			certs.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent event) {
					int[] indexes = certs.getSelectedIndexes();
					removeButton.setEnabled((indexes != null) && (indexes.length > 0));
				}
			});

			Constrain.add(mainPanel, removeButton = new Button("Remove"), Constrain.labelLike(1, 1));
			removeButton.setEnabled(false);
			removeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					int[] indexes = certs.getSelectedIndexes();
					if (indexes != null) {
						// Walks the selection from the highest index down so each removal leaves
						// lower indexes valid. Each selected certificate is deleted, then the rest
						// of the array shifts left to stay aligned with the list.
						for (int i = indexes.length - 1; i >= 0; i--) {
							int k = indexes[i];
							certArray[k].delete();
							// Now remove item from array w/o creating a new array
							System.arraycopy(certArray, k + 1, certArray, k, certArray.length - k - 1);
							certs.remove(k);
						}
					}
					removeButton.setEnabled(false);
				}
			});

			pack();
			PopupDialog.centerWindow(this, gui);
		}
	}


	//
	// GUI constructor
	//

	public GUI(SynchronizedClipboard c, Locator locator, MetaProtocol protocol) throws Exception {
		// In debug mode the title also shows the local address and port to tell several instances
		// apart.
		super("Remote Clip");
		if (Global.getDebug().isEnabled()) {
			setTitle("Remote Clip (" + locator.getAddress().getHostAddress() + ":" + locator.getPort() + ")");
		}
		this.clipboard = c;
		this.locator = locator;
		this.protocol = protocol;

		setLayout(new BorderLayout());
		add(makeTopPanel(), BorderLayout.NORTH);
		add(makeGroupList(), BorderLayout.CENTER);
		add(makeBottomPanel(), BorderLayout.SOUTH);

		// Put our icon in the upper left corner
		URL iconURL = getClass().getResource("icon.gif");
		// The icon is loaded from the "icon.gif" resource next to this class.
		Image icon = getToolkit().getImage(iconURL);

		setIconImage(icon);

		// Creating the tray icon throws UnsupportedPlatformException where it isn't available; the
		// field is then left null.
		try {
			trayIcon = new TrayIcon("Remote Clip");
			trayIcon.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent evt) {
					restore();
				}
			});
			trayIcon.setVisible(true);
		} catch (UnsupportedPlatformException e) {
			trayIcon = null;
		}

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				// With a tray icon, closing only hides the window, which a click on the icon
				// restores; without one, closing exits the program.
				if (trayIcon != null) {
					setVisible(false);
				} else {
					exit(0);
				}
			}
		});

		// Fills the group list before pack() so the initial size fits its rows and the button
		// states start correct.
		groupChanged();

		pack();
		show();

		// The window is moved to (100, 100) after it is shown.
		setLocation(100, 100);

		Global.debug("Showed GUI");
	}
}
