/*
 * Serves remote theme previews as a list model. The constructor starts a thread that fetches the
 * theme names and then downloads preview images on demand. getItemAt queues any theme that still
 * has no image and wakes the thread, which takes the queue in order, sets each image and tells the
 * listeners on the event thread. close sets closing and wakes the thread so its loop ends, then
 * blocks on a CacheCleaner; finished marks that run has returned. addItem and removeItem do
 * nothing.
 */
import java.util.Enumeration;
import java.util.Vector;

final class ThemeList implements ListModel, Runnable {
	
	/**
	 * Starts empty, so size() is 0 until the names arrive.
	 */
	private NamedImage[] themes;
	/**
	 * Filled by getItemAt and emptied by the worker thread; each Vector call is synchronized on
	 * its own.
	 */
	private Vector pendingDownloads;
	/**
	 * Set by close and checked by the worker on each loop, so the thread stops only after its
	 * current download.
	 */
	private boolean closing;
	private boolean finished;
	private Vector listeners, changeListeners;
	private int selectedIndex;
	private final SettingsForm manager;
	
	public ThemeList(SettingsForm manager) {
		this.manager = manager;
		themes = new NamedImage[0];
		pendingDownloads = new Vector();
		closing = false;
		finished = false;
		listeners = new Vector();
		changeListeners = new Vector();
		selectedIndex = 0;
		// The thread is started from the constructor, so fetching begins as soon as the model
		// exists.
		new Thread(this).start();
	}
	
	public final void close() {
		Dialog waitDialog = new Dialog("Please Wait");
		waitDialog.setLayout(new BorderLayout());
		waitDialog.addComponent("Center", new Label("Closing Connections..."));
		waitDialog.showPacked("Center", false);
		// Set before notify, so the woken thread sees it and leaves its loop.
		closing = true;
		synchronized (this) {
			this.notify();
		}
		AppManager.getInstance().invokeAndBlock(
			new CacheCleaner(this)
		);
	}
	
	public final void run() {
		try {
			// An exception here or in the loop ends run with a dialog: a permission message for
			// SecurityException, a network message otherwise.
			String[] imgNames = AdManager.getInstance().fetchThemeList("majimob");
			themes = new NamedImage[imgNames.length];
			for (int i = 0; i < imgNames.length; i++) {
				themes[i] = new NamedImage(manager, null, imgNames[i]);				
			}
			// Every change here is reported as event type 2 with index -1.
			notifyListeners(2, -1);
			while (!closing) {
				while (pendingDownloads.size() > 0) {
					NamedImage theme = (NamedImage) pendingDownloads.elementAt(0);
					pendingDownloads.removeElementAt(0);
					// Downloads a preview at 48 by 64 for the theme's name.
					theme.setImage(AdManager.getInstance().fetchThemePreview("majimob", theme.getName(), 48, 64));
					notifyListeners(2, -1);
				}
				synchronized (this) {
					try {
						// The 100 ms timeout makes the loop check again even without a notify.
						this.wait(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			if (e instanceof SecurityException) {
				Dialog.show("Permission", "Application is not allowed to access the network."
				+"\nPlease exit MajiPlayer and enable network connectivity permissions.", "OK", "");
			} else {
				Dialog.show("Error", "Network Error occured.\nPlease try again later.", "Ok", "");
			}
		}
		// Reached after both a normal close and a failure.
		finished = true;
	}
	
	public final Object getItemAt(int index) {
		// previews are downloaded lazily by the worker thread
		if (themes[index].getImage() == null && !pendingDownloads.contains(themes[index])) {
			pendingDownloads.addElement(themes[index]);
			synchronized (this) {
				this.notify();
			}
		}
		return themes[index];
	}
	
	public final int size() {
		return themes.length;
	}
	
	/**
	 * Change listeners get the old and new index, even when the two are equal.
	 */
	public final void setSelectedIndex(int index) {
		int oldIndex = selectedIndex;
		selectedIndex = index;
		Enumeration changes = changeListeners.elements();
		while (changes.hasMoreElements()) {
			PointListener l = (PointListener) changes.nextElement();
			l.onPoint(oldIndex, selectedIndex);
		}
	}
	
	/**
	 * The list is read-only, so both mutators are empty.
	 */
	public final void addItem(Object element) {}
	public final void removeItem(int index) {}
	
	public final void addListener(InputListener l) {
		listeners.addElement(l);
	}
	
	public final void removeListener(InputListener l) {
		listeners.removeElement(l);
	}
	
	private void notifyListeners(int eventType, int index) {
		// Off the event thread the call is posted again through callSerially, so onInput always
		// runs on the event thread.
		if (!AppManager.getInstance().isEventThread()) {
			AppManager.getInstance().callSerially(new DeferredCall(this, eventType, index));
			return;
		}
		for (int i = 0; i < listeners.size(); i++) {
			InputListener l = (InputListener) listeners.elementAt(i);
			l.onInput(eventType, index);
		}
	}
	
	public final void addChangeListener(PointListener l) {
		changeListeners.addElement(l);
	}
	
	public final void removeChangeListener(PointListener l) {
		changeListeners.removeElement(l);
	}
	
	public final int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Static accessors give other classes access to this model's private state.
	 */
	static void notifyListeners(ThemeList list, int eventType, int index) {
		list.notifyListeners(eventType, index);
	}

	static boolean isFinished(ThemeList list) {
		return list.finished;
	}

	static void setThemes(ThemeList list, NamedImage[] themes) {
		list.themes = themes;
	}

	static void setPendingDownloads(ThemeList list, Vector pendingDownloads) {
		list.pendingDownloads = pendingDownloads;
	}

	static void setListeners(ThemeList list, Vector listeners) {
		list.listeners = listeners;
	}

	static void setChangeListeners(ThemeList list, Vector changeListeners) {
		list.changeListeners = changeListeners;
	}
}
