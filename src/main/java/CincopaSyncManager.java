/*
 * Runs a background thread that periodically pulls media files from a remote sync server into
 * local device folders, and offers dialogs to set up which folders sync. createInstance loads the
 * saved entries from FatStore into folders and starts run on its own thread. run first deletes any
 * file left pending by an interrupted download. It then syncs each entry whose interval has
 * elapsed: it fetches a file listing over HTTP, drops names already present locally, streams the
 * rest to disk and sends a CommandEvent to listeners for each completed file. manageFolders,
 * editFolder, selectRemoteFolder and chooseLocalDirectory edit the same folders vector and persist
 * it through saveFolders, and editFolder notifies this object's monitor so a waiting sync thread
 * wakes up and rechecks.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.TextField;

/**
 * Singleton reached through getInstance; its Runnable body is the endless sync loop.
 */
public final class CincopaSyncManager implements Runnable {
	/**
	 * Created lazily by the first getInstance call.
	 */
	private static CincopaSyncManager instance;

	/**
	 * Each listener receives a CommandEvent carrying the full local path of every file that
	 * downloaded completely.
	 */
	private ListenerList listeners = new ListenerList();

	/**
	 * Shared by the sync thread and the UI dialogs; it is saved and loaded under the same FatStore
	 * key in saveFolders and createInstance.
	 */
	private Vector folders = new Vector();
    /**
     * Returned as is by getMarkerXs and paired index by index with markerYs; both arrays hold
     * eight entries.
     */
    private static final int[] markerXs = { 0, 4, 4, 7, 4, 4, 0, 1 };
    private static final int[] markerYs = { 1, 2, 0, 3, 6, 4, 5, 3 };

	/**
	 * Set to "Downloading <name>" while a file transfers and to "Idle" before each wait; read by
	 * other classes through getStatus.
	 */
	private String status = "idle";

	private CincopaSyncManager() {
	}

	/**
	 * Never returns; the outer catch of Throwable keeps one failed pass from ending the thread.
	 */
	public void run() {

		// Remove partial downloads left over from an interrupted run
		for (int i = 0; i < folders.size(); i++) {
			dw fold = (dw) folders
					.elementAt(i);
			// A pending file is recorded before each download and cleared after it, so a non-null
			// value at startup means the last run stopped mid-file and the partial file must go.
			if (dw.getPendingFile(fold) != null) {
				try {
					FileConnection con = (FileConnection) Connector.open(
							dw.getPendingFile(fold),
							Connector.READ_WRITE);
					if (con.exists())
						con.delete();
					con.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		for (;;) {
			try {
				// Starts at one day (1440) and drops to the smallest interval of any eligible
				// entry; intervals of 15 and 60 give a 15-minute wait.
				long minutes = 24 * 60;
				if (folders.size() > 0) {
					for (int i = 0; i < folders.size(); i++) {
						dw fold = (dw) folders
								.elementAt(i);
						// Entries with interval -1 (the "Never" choice in editFolder) or an empty
						// login or password are neither synced nor counted toward the wait time.
						if (dw.getInterval(fold) > 0
								&& dw.getUserName(fold) != null
								&& dw.getUserName(fold).length() > 0
								&& dw.getPassword(fold) != null
								&& dw
										.getPassword(fold).length() > 0) {
							long now = System.currentTimeMillis();
							// The interval is in minutes; 15 becomes 900000 ms, and the 1000L
							// makes the product a long.
							if (now - dw.getLastSync(fold) > dw.getInterval(fold) * 60
									* 1000L) {
								FileConnection con = null;
								DataInputStream is = null;
								try {
									String folder = dw.getLocalFolder(fold);
									// The trailing slash lets the later concatenation with
									// fileName form folder/file.
									if (!folder.endsWith("/"))
										dw.appendLocalFolder(fold, "/");
									con = (FileConnection) Connector
											.open(
													dw.getLocalFolder(fold),
													Connector.READ_WRITE);
									// A folder that is missing or not both readable and writable
									// is skipped, yet lastSync is still updated below, so it is
									// retried only after a full interval.
									if (con.exists() && con.canRead()
											&& con.canWrite()) {
										// The local listing is taken before the request, so it
										// reflects the folder as it was at the start of this pass.
										Enumeration enu = con.list();
										String userName = dw.getUserName(fold);
										String password = dw.getPassword(fold);
										String remoteFolderRef = dw.getRemoteFolder(fold);
										String codecVideo = dw
												.getVideoCodec(fold);
										String codecImage = dw
												.getImageCodec(fold);
										String codecData = dw
												.getDataCodec(fold);
										// Mode "f" asks for the file list of one remote folder;
										// login, password and folder id are URL-encoded, while the
										// codec values go in unchanged.
										String command = "http://sync.example/SyncServer/CincopaServlet?m="
												+ "f" + "&u=" + AdManager.urlEncode(userName) + "&p="
												+ AdManager.urlEncode(password)
												+ "&id=" + AdManager.urlEncode(remoteFolderRef)
												+ "&ve=" + codecVideo + "&ae="
												+ codecImage + "&de=" + codecData;

										Vector contents = new Vector();

										is = Connector
												.openDataInputStream(command);
										// The response is a short entry count, then for each entry
										// a short field count and that many UTF key/value pairs;
										// "filename" and "content" are the keys used below.
										short length = is.readShort();
										for (int k = 0; k < length; k++) {
											short fieldCount = is.readShort();
											Hashtable entry = new Hashtable();
											contents.addElement(entry);

											for (int k2 = 0; k2 < fieldCount; k2++) {
												String key = is.readUTF();
												String val = is.readUTF();
												entry.put(key, val);
											}
										}
										is.close();
										// Reached only after the whole listing was parsed without
										// an IOException.
										AdManager.getInstance().markOnline();
										// Skip files that already exist locally
										while (enu.hasMoreElements()) {
											String nex = (String) enu.nextElement();
											for (int k = 0; k < contents.size(); k++) {
												Hashtable ent = (Hashtable) contents
														.elementAt(k);
												if (nex.equals(ent
														.get("filename"))) {
													contents.removeElementAt(k);
													break;
												}
											}
										}
										// The directory handle is released here; each download
										// opens its own connection for its file.
										con.close();
										if (contents.size() > 0) {
											for (int k = 0; k < contents.size(); k++) {
												Hashtable ent = (Hashtable) contents
														.elementAt(k);
												String fileName = (String) ent
														.get("filename");
												String contentCommand = (String) ent.get("content");
												// Names containing '/', '\\' or '%', or equal to "."
												// or "..", are skipped so that a remote name cannot
												// place a file outside the chosen folder.
												if (hasPathElements(fileName)) {
													continue;
												}
												status = "Downloading "
														+ fileName;
												System.out
														.println("Requesting content URL: "
																+ contentCommand);

												// Saved before the file is opened, so that if the
												// process dies mid-transfer the startup cleanup in
												// run deletes the partial file.
												dw.setPendingFile(fold,
														dw.getLocalFolder(fold)
																+ fileName);
												saveFolders();
												FileConnection outFile = null;
												HttpConnection input = null;
												OutputStream out = null;
												InputStream in = null;
												try {
													outFile = (FileConnection) Connector
															.open(
																	dw
																			.getLocalFolder(fold)
																			+ fileName,
																	Connector.READ_WRITE);
													input = (HttpConnection) Connector
															.open(contentCommand,
																	Connector.READ);
													// HttpConnection.getLength returns -1 when the
													// server sends no length; the fullLength >
													// realLength test is then false and the file is
													// kept.
													long fullLength = input.getLength();
													in = input
															.openDataInputStream();
													byte[] buffer = new byte[4096];
													outFile.create();
													out = outFile
															.openOutputStream();
													int length2 = in
															.read(buffer);
													boolean errored = false;
													long realLength = 0;
													// read returns -1 at end of stream; any non-negative
													// count, including 0, continues the loop.
													while (length2 >= 0) {
														// Stops once free space is no more than the bytes
														// about to be written; reading 4096 bytes with 4096
														// available sets errored.
														if (outFile
																.availableSize() <= length2) {
															errored = true;
															break;
														}
														realLength += length2;
														out
																.write(
																		buffer,
																		0,
																		length2);
														length2 = in
																.read(buffer);
													}
													input.close();
													out.close();
													in.close();
													// Three outcomes: out of space deletes the file and
													// shows a dialog; a short transfer deletes it
													// silently; a complete one fires the event. A
													// deleted file is absent locally, so the next pass
													// requests it again.
													if (errored) {
														outFile.delete();
														AdManager
																.closeQuietly(outFile);
														Dialog
																.show(
																		"Out Of Space",
																		"Device is out of space for file: "
																				+ fileName,
																		"OK",
																		"");
													} else if (fullLength > realLength) {
														outFile.delete();
														outFile.close();
													} else {
														outFile.close();
														listeners
																.fireEvent(new CommandEvent(
																		dw
																				.getLocalFolder(fold)
																				+ fileName));
													}
												} catch (IOException e) {
													// Any I/O error releases every handle and deletes
													// the partial file, so the next pass lists it again.
													e.printStackTrace();
													// Let's retry later
													AdManager
															.closeQuietly(input);
													AdManager
															.closeQuietly(out);
													AdManager
															.closeQuietly(in);
													if (outFile != null && outFile.exists())
														outFile.delete();
													AdManager
															.closeQuietly(outFile);
												}
												// Cleared after every outcome, success or failure,
												// and saved so that startup cleanup does not delete
												// a finished file.
												dw.setPendingFile(fold, null);
												saveFolders();
											}
										}
									} else
										con.close();
								} catch (Throwable e) {
									// Any other failure for this entry abandons it for this pass;
									// lastSync is still updated below.
									e.printStackTrace();
									AdManager.closeQuietly(is);
									AdManager.closeQuietly(con);
								}
								// Recording the time even after a failure makes a failing entry
								// wait a full interval instead of retrying right away.
								dw.setLastSync(fold, System.currentTimeMillis());
							}
							minutes = Math.min(minutes, dw
									.getInterval(fold));
						}
					}
					status = "Idle";
					synchronized (this) {
						try {
							// The wait releases the monitor; a notify from createInstance or
							// editFolder ends it early. For a 15-minute minimum this is 900000 ms.
							wait(minutes * 60 * 1000l);
						} catch (InterruptedException e) {
						}
					}
					// Skips the untimed wait below, which is meant only for an empty folder list.
					continue;
				}
				status = "Idle";
				synchronized (this) {
					try {
						// With no entries there is nothing to time, so the thread sleeps until a
						// notify, such as the one editFolder sends after adding an entry.
						wait();
					} catch (InterruptedException e) {
					}
				}
			} catch (Throwable t) {
				// Logs and falls through to the next pass of the loop.
				System.out
						.println("Entire loop exception, this shouldn't happen!");
				t.printStackTrace();
			}
		}
	}

	public static CincopaSyncManager getInstance() {
		if (instance == null) {
			instance = createInstance();
		}
		return instance;
	}

	private static CincopaSyncManager createInstance() {
		CincopaSyncManager i = new CincopaSyncManager();
		// dwClass caches the loaded class, so Class.forName runs only on the first call.
		i.folders = FatStore.getInstance().loadList(
				"CincopaManager", dwClass == null ? (dwClass = loadClass("dw"))
						: dwClass);
		// notify wakes the new thread only if it is already waiting; otherwise its first pass
		// simply runs.
		new Thread(i).start();
		synchronized (i) {
			i.notify();
		}
		return i;
	}

	public void manageFolders() {
		// Shows the list again after each Add, Edit or Delete, until Finish is chosen or the list
		// becomes empty.
		for (;;) {
			Dialog dia = new Dialog("Cincopa");
			Command choice;
			// With no entries, the user sees an intro and goes straight to adding a folder, and
			// the method then ends.
			if (folders.size() == 0) {
				Dialog
						.show(
								"Cincopa",
								"Cincopa allows you to seamlessly syncrhonize/transcode media from "
										+ " your PC over the internet, for more information please go to http://sync.example/cincopa",
								"OK", "Cancel");
				editFolder(null);
				break;
			}
			ListView list = new ListView(
					folders);
			list.setRenderer(new SyncItemRenderer(this, false));
			list.setPrototype("XXXXXXXXXXXX");
			list.setFixedSelection(5);
			dia.setScrollable(false);
			dia.setLayout(new BorderLayout());
			dia.addComponent("Center", list);
			dia.addComponent("South", new SyncStatusLabel(this,
					"Status: " + status));
			dia.addCommand(new Command("Finish"));
			Command com_add = new Command("Add");
			dia.addCommand(com_add);
			Command com_edit;
			dia.addCommand(com_edit = new Command("Edit"));
			Command com_delete = new Command(
					"Delete");
			dia.addCommand(com_delete);
			// Finish and any other result fall to the final else and end the loop.
			choice = dia.show("North", true);
			if (choice == com_add || choice == com_edit) {
				if (choice == com_edit) {
					// Edit acts on the entry at the list's current selection index.
					editFolder( (dw) folders
						.elementAt(list.getSelectedIndex()));
				} else {
					editFolder(null);
				}
				if (folders.size() <= 0)
					break;
			} else if (choice == com_delete) {
				if (folders.size() > 0) {
					// Deletes only when an item is selected, and saves at once so the sync
					// thread's next pass no longer sees the entry.
					if (list.getSelectedIndex() >= 0)
						folders.removeElementAt(list.getSelectedIndex());
				}
				saveFolders();
				if (folders.size() <= 0)
					break;
			} else {
				break;
			}
		}
	}

	/**
	 * A null argument means add a new entry; otherwise the given entry is edited. New entries
	 * default to a 15-minute interval, "3gp_lowres" video and "medium" images.
	 */
	private void editFolder(dw fold) {
		String title = "Add Folder";
		String userName = "";
		String password = "";
		int interval = 15;
		String videoCodec = "3gp_lowres";
		String imageCodec = "medium";
		if (fold != null) {
			title = "Edit Folder";
			userName = dw.getUserName(fold);
			password = dw.getPassword(fold);
			interval = dw.getInterval(fold);
			videoCodec = dw.getVideoCodec(fold);
			imageCodec = dw.getImageCodec(fold);
		} else if (folders.size() > 0) {
			// Prefill the login of a new folder from the first existing one
			dw first = (dw) folders.elementAt(0);
			userName = dw.getUserName(first);
			password = dw.getPassword(first);
		}
		Dialog dia = new Dialog(title);
		dia.setLayout(new GridLayout(5, 2));
		TextInput nameTxt = new TextInput(userName);
		TextInput passwordTxt = new TextInput(password);
		ChoiceWidget timeBox = new ChoiceWidget(new String[] { "Never",
				"15 Minutes", "30 Minutes", "1 Hour", "6 hours", "Daily" });
		// Parallel to the labels above; index 0 ("Never") maps to -1, which run treats as
		// disabled. If the interval matches no value, the widget keeps its default selection.
		int[] timeMinutes = { -1, 15, 30, 60, 6 * 60, 24 * 60 };
		for (int i = 0; i < timeMinutes.length; i++) {
			if (interval == timeMinutes[i]) {
				timeBox.setSelectedIndex(i);
				break;
			}
		}
        // Parallel to the display labels of the two choice boxes, so "3GP" at index 0 stores
        // "3gp_lowres".
        String[] codecValues = { "3gp_lowres", "original" };
        String[] imageCodecValues = { "small", "medium", "large", "original" };
		ChoiceWidget videoCodecBox = new ChoiceWidget(new Object[] { "3GP", "Original Video" });
		ChoiceWidget imageCodecBox = new ChoiceWidget(new Object[] { "Small",
				"Medium", "Large", "Original Size" });
		for (int i = 0; i < codecValues.length; i++) {
			if (codecValues[i].equals(videoCodec)) {
				videoCodecBox.setSelectedIndex(i);
				break;
			}
		}
		for (int i = 0; i < imageCodecValues.length; i++) {
			if (imageCodecValues[i].equals(imageCodec)) {
				imageCodecBox.setSelectedIndex(i);
				break;
			}
		}
		// Password input constraint
		passwordTxt.setConstraint(TextField.PASSWORD);
		dia.addComponent(new Label("Login"));
		dia.addComponent(nameTxt);
		dia.addComponent(new Label("Password"));
		dia.addComponent(passwordTxt);
		dia.addComponent(new Label("Refresh"));
		dia.addComponent(timeBox);
		dia.addComponent(new Label("Video Transcoding"));
		dia.addComponent(videoCodecBox);
		dia.addComponent(new Label("Image Scaling"));
		dia.addComponent(imageCodecBox);
		Command com_next = new Command("Next");
		Command com_cancel = new Command("Cancel");
		dia.addCommand(com_next);
		dia.addCommand(com_cancel);
		Command res = dia.show("North", true);
		if (res == com_next) {
			dw target = fold;
			if (fold == null) {
				target = new dw();
			}
			// Values are written into an existing entry right away, before the connection test and
			// folder choice; a new entry joins folders only once a remote folder is chosen.
			dw.setUserName(target, nameTxt.getText());
			dw.setPassword(target,
					passwordTxt.getText());
			dw.setInterval(target, timeMinutes[timeBox
					.getSelectedIndex()]);
			dw.setVideoCodec(target, codecValues[videoCodecBox
					.getSelectedIndex()]);
			dw.setImageCodec(target, imageCodecValues[imageCodecBox
					.getSelectedIndex()]);
			// The data codec is always stored as "original" and has no input in the dialog.
			dw.setDataCodec(target, "original");
			// If the login or password is empty or "Never" is chosen, the dialog reopens through
			// recursion. For a new entry the fields reset to the defaults or the prefilled login.
			if (dw.getUserName(target).length() > 0
					&& dw.getPassword(target)
							.length() > 0
					&& dw.getInterval(target) > 0) {
				Dialog dia2=new Dialog("Checking...");
				dia2.addComponent(new Label("Testing Connection"));
				dia2.show("Center", false);
				final Vector providers = new Vector();
				final String userName2 = dw.getUserName(target);
				final String password2 = dw.getPassword(target);
				// invokeAndBlock lets ProviderFetchTask fill providers while this dialog waits; an
				// empty vector afterwards means the fetch failed.
				AppManager.getInstance().invokeAndBlock(new ProviderFetchTask(this, userName2, password2, providers));
				dia2.dispose();
				// Retry reopens manageFolders only when entries already exist; this return skips
				// the notify at the end.
				if (providers.size() == 0) {
					if (Dialog.show("Failed",
							"Server Connection failed, please go to cincopa.com and make sure your account works as expected",
							"Retry", "Cancel") && folders.size() > 0) {
						manageFolders();
					}
					return;
				}

				// The local directory is chosen before the remote folder; cancelling here leaves
				// folders unchanged.
				final String newName = chooseLocalDirectory();
				if (newName != null) {
					String ref = null;

					final String userName3 = dw.getUserName(target);
					final String password3 = dw.getPassword(target);

					// A single provider goes straight to its folder tree; several providers first
					// show a picker.
					if (providers.size() == 1) {
						ref = selectRemoteFolder(
								userName3, password3, (String) ((Hashtable) providers
										.elementAt(0)).get("id"), null);
					} else {
						Dialog dia2x=new Dialog("Select a Provider");
						dia2x.setLayout(new BorderLayout());
						dia2x.setScrollable(false);
						ListView providerList = new ListView(
								providers);
						providerList.setRenderer(new EntryRenderer(this));
						providerList.setPrototype("XXXXXXXXXXXXXXXXXXXXXXXXX");
						providerList.setFixedSelection(5);
						dia2x.addComponent("Center", providerList);
						Command cf = new Command("OK");
						Command cc = new Command("Cancel");
						dia2x.addCommand(cf);
						dia2x.addCommand(cc);
						Command res3 = dia2x.show("Center", true);
						if (res3 == cf) {
							Hashtable ga = (Hashtable) providerList.getSelectedItem();
							ref = (selectRemoteFolder(userName3,
									password3, (String) ga.get("id"),
									null));
						}
					}
					// A null ref, from a cancel or a failed fetch, leaves a new entry out of
					// folders; the local and remote folders are set and saved only on success.
					if (ref != null) {
						if (fold == null) {
							folders.addElement(target);
						}
						dw.setLocalFolder(target, newName);
						dw.setRemoteFolder(target, ref);
						saveFolders();
					}
				}
			} else {
				editFolder(fold);
			}
		}
		// Wakes the sync thread so changed settings take effect without waiting out the current
		// interval.
		synchronized (this) {
			notify();
		}
	}

	private String selectRemoteFolder(String name, String password,
			String providerId, Hashtable remPlace) {
		Hashtable tree=null;
		// Repeats the fetch until a tree arrives or the user chooses Cancel on the error dialog,
		// which returns null.
		for (;;) {
			Dialog dia2=new Dialog("Connecting");
			dia2.addComponent(new Label("Fetching Directories..."));
			dia2.show("North", false);
			final Hashtable fetched = new Hashtable();
			// TreeFetchTask fills fetched; an empty table means the fetch failed.
			AppManager.getInstance().invokeAndBlock(new TreeFetchTask(this, name, password, providerId, fetched));
			dia2.dispose();
			if (fetched.size() != 0) {
				tree=fetched;
			}

			if (tree != null) {
				break;
			}
			if (!Dialog.show("Error", "Connection error to remote server", "Retry", "Cancel"))
				return null;
		}
		Dialog dia = new Dialog("Select Remote Folder");
		dia.setLayout(new BorderLayout());
		dia.setScrollable(false);
		// The list starts at the root's "children"; FolderNavigator gets the list and the tree,
		// presumably to walk through nested children.
		ListView folderList = new ListView((Vector) tree.get("children"));
		folderList.addActionListener(new FolderNavigator(this, folderList, tree));
		folderList.setRenderer(new EntryRenderer(this));
		folderList.setPrototype("XXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
		folderList.setFixedSelection(5);
		dia.addComponent("Center", folderList);
		Command cf = new Command("OK");
		Command cc = new Command("Cancel");
		dia.addCommand(cf);
		dia.addCommand(cc);
		Command res = dia.show("Center", true);
		String ref = null;
		if (res == cf) {
			Hashtable ga = (Hashtable) folderList.getSelectedItem();
			// Returns the "reference" of the selected node, which run later sends as the folder
			// id.
			ref = (String) ga.get("reference");
		}
		return ref;
	}

	private String chooseLocalDirectory() {
		// The label lets the duplicate and error dialogs, from inside nested loops and catch
		// blocks, restart the picker from the top.
		outer: for (;;) {
			Dialog dia = new Dialog("Select a Directory");
			dia.setLayout(new BorderLayout());
			dia.setScrollable(false);
			FileList fl=new FileList();
			fl.setScrollable(false);
			fl.setFolderMode(true);
			dia.addComponent("Center", fl);
			Command cc = new Command("Cancel");
			dia.addCommand(cc);
			Command cn = new Command("New folder");
			dia.addCommand(cn);
			Command cf = new Command("OK");
			dia.addCommand(cf);
			Command res3 = dia.show("Center", true);
			if (res3 == cf) {
				String path = fl.getCurrentPath();
				// A path already used by any entry is rejected, including the path of the entry
				// being edited.
				for (int i = 0; i < folders.size(); i++) {
					if (dw.getLocalFolder(
							(dw) folders.elementAt(i)).equals(path)) {
						if (Dialog
								.show(
										"Duplicate Entry",
										"A folder can only be synchronized with one remote source, eithr create a new directory or remove synchronization source",
										"Retry", "Cancel")) {
							continue outer;
						} else {
							return null;
						}
					}
				}
				return path;
			} else if (res3 == cn) {
				dia = new Dialog("New Folder");
				TextInput nt = new TextInput("FolderName");
				dia.addComponent(nt);
				dia.addCommand(cf);
				dia.addCommand(cc);
				Command res4 = dia.show("North", true);
				if (res4 == cf) {
					// The new path has no trailing slash; run appends one on the first sync.
					final String newName = fl
							.getCurrentPath() + nt.getText();
					FileConnection con2 = null;
					try {
						con2 = (FileConnection) Connector.open(
								newName, Connector.READ_WRITE);
						con2.mkdir();
						con2.close();
					} catch (IOException e) {
						// The handle may be open if mkdir failed, so it is released before the
						// retry prompt.
						AdManager.closeQuietly(con2);
						if (Dialog.show("Error", "Could not create folder "
								+ nt.getText(), "Retry", "Cancel"))
							continue outer;
						return null;
					}
					return newName;
				}
			} else {
				return null;
			}
		}

	}

	/**
	 * Format: a short key count, then for each key a UTF name and a type byte, where 1 is a UTF
	 * string, 2 a nested table and 3 a short count of child tables. A count of 2 with ("name", 1,
	 * "Music") and ("x", 3, two tables) yields name plus a two-element "children" vector.
	 */
	private Hashtable readTree(DataInputStream is)
			throws IOException {
		short length = is.readShort();
        Hashtable h=new Hashtable();
		for (int k = 0; k < length; k++) {
			final String key = is.readUTF();
            byte valueType = is.readByte();
            switch(valueType){
			case 1:
				String value = is.readUTF();
				h.put(key, value);
				break;
			case 2:
                Hashtable subTable=readTree(is);
                h.put(key, subTable);
				break;
			case 3:
				short numVectors = is.readShort();
				Vector v = new Vector();
				for (int k2 = 0; k2 < numVectors; k2++) {
					Hashtable subt = readTree(is);
					// The back-link makes the tree cyclic, so a child can reach its parent.
					subt.put("parent", h);
					v.addElement(subt);
				}
				// Lists are stored under "children" whatever key the stream used.
				h.put("children", v);
				break;
			default:
                // IllegalStateException is not an IOException, so it passes through fetchTree's
                // catch unchanged.
                throw new IllegalStateException("Tree value illegal "
						+ valueType + " for key " + key);
			}
		}
		return h;
	}

	private void saveFolders() {
		FatStore.getInstance().saveList(
				"CincopaManager", folders);
	}

	private static boolean hasPathElements(String name) {
		if (name == null) {
			return false;
		}
		// A null name returns false and is not skipped by this check.
		return name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
				|| name.indexOf('%') >= 0 || name.equals(".")
				|| name.equals("..");
	}

	/**
	 * Registers a listener that is notified when a file has been downloaded.
	 * 
	 * @param listener
	 *            the listener to add
	 */

	public void addListener(final PlatformListener listener) {
		listeners.addListener(listener);
	}

	/**
	 * Filled once by createInstance and reused on later calls.
	 */
	private static Class dwClass;
	
	private static Class loadClass(final String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException ex) {
			// Turns the checked ClassNotFoundException into an error, so callers need no try
			// block.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
	

	/**
	 * Returns the shared array itself, so a caller that changes it changes every later result.
	 */
	static int[] getMarkerXs() {
		return markerXs;
	}

	static int[] getMarkerYs() {
		return markerYs;
	}

	/**
	 * The value may be rewritten by the sync thread between calls.
	 */
	static String getStatus(final CincopaSyncManager manager) {
		return manager.status;
	}

	static Vector fetchProviders(CincopaSyncManager manager, String userName,
			String password) throws IOException {
		DataInputStream is = null;
		try {
			// Mode "p" lists the providers for a login; the reply uses the same count, field count
			// and key/value format as the file listing in run.
			String command = "http://sync.example/SyncServer/CincopaServlet?m="
					+ "p" + "&u=" + AdManager.urlEncode(userName) + "&p="
					+ AdManager.urlEncode(password);
			final Vector providers = new Vector();
			is = Connector.openDataInputStream(command);
			short length = is.readShort();
			for (int k = 0; k < length; k++) {
				short fieldCount = is.readShort();
				Hashtable entry = new Hashtable();
				providers.addElement(entry);

				for (int k2 = 0; k2 < fieldCount; k2++) {
					String key = is.readUTF();
					String val = is.readUTF();
					entry.put(key, val);
				}
			}
			is.close();
			return providers;
		} catch (IOException ex) {
			throw rethrow(ex);
		} finally {
			AdManager.closeQuietly(is);
		}
	}

	static Hashtable fetchTree(CincopaSyncManager manager, String userName,
			String password, String providerId) throws IOException {
		DataInputStream is = null;
		try {
			String command = "http://sync.example/SyncServer/CincopaServlet?m="
					+ "t" + "&u=" + AdManager.urlEncode(userName) + "&p="
					+ AdManager.urlEncode(password) + "&id=" + AdManager.urlEncode(providerId);
			is = Connector
					.openDataInputStream(command);
			// readTree is an instance method, hence the manager argument.
			Hashtable tree = manager.readTree(is);
			is.close();
			return tree;
		} catch (IOException ex) {
			throw rethrow(ex);
		} finally {
			AdManager.closeQuietly(is);
		}
	}

	// Throws a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is erased, so the cast checks nothing at runtime and the original exception propagates
		// as is; the RuntimeException return type only lets callers write throw rethrow(ex).
		throw (T) thrown;
	}

}
