/*
 * Runs one event loop that owns the current screen. Other threads append input as int arrays to
 * pendingEvents and Runnables to pendingTasks under the shared lock, then notify it. The loop
 * wakes, dispatches events to the top screen, repaints, runs tasks and steps any queued
 * animations. Screen switches go through setCurrentForm, which may queue transition animations;
 * runCallback plays them one at a time, and applyForm installs the destination when the last one
 * ends. initialize must run first, since it creates the display, painter and event thread that the
 * other members use.
 */
import java.util.Vector;

public final class AppManager
{
    
    private boolean paused = false;
    
    /**
     * Runnables for the event thread, appended under the lock by callSerially and runLater and run
     * by runPending in arrival order.
     */
    private Vector pendingTasks = new Vector();
   
    /**
     * Monitor shared by the queues and waits here. Posting threads notify it to wake the event
     * loop, and initialize also hands it to PlatformDisplay.
     */
    static final Object lock = new Object();
   
    private static final AppManager instance = new AppManager();
   
    /**
     * Pause in ms after each animation frame in runCallback. Only values above zero pause, so the
     * default -1 means no pause.
     */
    private static int sleepMillis = -1;
    
    private Painter view;
   
    private PlatformDisplay display;
    
    private Thread eventThread;
    
    private int pressTimeout = 1000;
   
    /**
     * Delay before the first long-press repeat. repeatInterval is the gap between later repeats.
     */
    private int firstRepeatDelay = 800;
    
    private int repeatInterval = 10;
    
    /**
     * Target length in ms of one processOne pass. The wait shrinks by lastCost but never drops
     * below 30 ms.
     */
    private int pauseInterval = 20;
    
    private boolean lowMemory;
    
    private boolean secondaryMode;
    
    /**
     * Counts drag callbacks since the last release; dragged drops the first six.
     */
    private int dragCount = 0;
   
    /**
     * Animations played one at a time from index 0. It stays null until setCurrentForm first needs
     * it, so every reader checks for null.
     */
    private Vector animationQueue;
    
    private boolean pressPending;
   
    /**
     * True between keyPressed and keyReleased. It keeps canWait false, so the loop keeps running
     * to deliver long-press repeats.
     */
    private boolean holding;
   
    private boolean releaseForwarded;
   
    /**
     * int arrays whose first element is the event type (1 press, 2 release, 3 drag, 4 key down, 5
     * key up, 7 resize). postEvent fills it and processOne empties it.
     */
    private Vector pendingEvents = new Vector();
    
    /**
     * Time in ms at or after which the next long-press repeat is due.
     */
    private long nextRepeat;
  
    private int heldKey;
    
    /**
     * How long the last processOne pass took after its wait, in ms. It is subtracted from
     * pauseInterval for the next wait.
     */
    private long lastCost;
   
    /**
     * Last key pressed. applyForm resets it to 0, so the release of a key pressed before a screen
     * change is not forwarded unless releaseForwarded is already set.
     */
    private int lastKey;

    private Screen keyTarget;
   
    private boolean editing;
 
    private AppManager() {}
  
    /**
     * Does nothing once display is set, so later calls have no effect. The first call builds the
     * display, wires the painter to its native graphics and copies the platform key codes into
     * Screen.
     */
    public static void initialize(final Object currentMIDlet) {
        if (AppManager.instance.display == null) {
            AppManager.instance.display = PlatformFactory.create();
            PlatformDisplay.setLock(lock);
            AppManager.instance.display.init(currentMIDlet);
            AppManager.instance.view = new Painter(AppManager.instance.display.getNativeGraphics());
            AppManager.instance.display.setGraphics(AppManager.instance.view);
            Screen.leftSoftKey = AppManager.instance.display.getSoftkeyCodes(0)[0];
            Screen.rightSoftKey = AppManager.instance.display.getSoftkeyCodes(1)[0];
            // A second right soft key code is copied only when the platform reports more than one.
            if (AppManager.instance.display.getSoftkeyCodes(1).length > 1) {
                Screen.rightSoftKey2 = AppManager.instance.display.getSoftkeyCodes(1)[1];
            }
            Screen.clearKey = AppManager.instance.display.getClearKeyCode();
            Screen.backspaceKey = AppManager.instance.display.getBackspaceKeyCode();
            Screen.backKey = AppManager.instance.display.getBackKeyCode();
            // Marks the device low end when it has more than 65536 colours and 30 times its pixel
            // count exceeds total memory. For example, 240 by 320 gives 2,304,000, so a runtime
            // with less total memory than that sets lowMemory.
            AppManager.instance.lowMemory = (AppManager.instance.display.numColors() > 65536 && AppManager.instance.display.getDisplayWidth() * AppManager.instance.display.getDisplayHeight() * 30 > Runtime.getRuntime().totalMemory());
            if (AppManager.instance.eventThread == null) {
                AppManager.instance.secondaryMode = AppManager.instance.display.hasSecondaryMode();
                (AppManager.instance.eventThread = new EventThread("EDT")).setPriority(6);
                // The event thread gets priority 6, one above the normal 5, before it starts.
                AppManager.instance.eventThread.start();
            }
        }
    }
  
    public static AppManager getInstance() {
        return AppManager.instance;
    }
    
    final PlatformDisplay getDisplay() {
        return this.display;
    }
    
    public final boolean isEventThread() {
        return this.eventThread == Thread.currentThread();
    }
    
    final void setSleep(final int n) {
        this.display.setSleepTime(n);
    }
    
    /**
     * Throws on the event thread, where runLater is the alternative. The notify wakes the loop if
     * it is blocked in wait.
     */
    public final void callSerially(final Runnable runnable) {
        if (this.isEventThread()) {
            throw new IllegalStateException("Call serially must never be invoked from the EDT");
        }
        synchronized (AppManager.lock) {
            this.pendingTasks.addElement(runnable);
            AppManager.lock.notify();
        }
    }
 
    /**
     * Blocks the caller until the wrapper reports done, waiting on the lock in 50 ms slices;
     * runPending's notify can end a slice early. On the event thread it throws, because
     * callSerially does.
     */
    public final void callAndWait(final Runnable runnable) {
    	final RunnableWrapper wrapper = new RunnableWrapper(runnable, 0);
        this.callSerially(wrapper);
        synchronized (AppManager.lock) {
            while (!wrapper.isDone()) {
                try {
                    AppManager.lock.wait(50L);
                }
                catch (InterruptedException ex) {}
            }
        }
    }
  
    /**
     * Works only on the event thread; other threads return at once. It runs passes until no event,
     * task or held key remains, then plays every queued animation to its end.
     */
    final void drainEvents() {
        if (!this.isEventThread()) {
            return;
        }
        while (!this.isIdle()) {
            this.processOne();
        }
        while (this.animationQueue != null && this.animationQueue.size() > 0) {
            this.processOne();
        }
    }
    
    private static void release(final Screen screen) {
        if (screen != null) {
            screen.onTransitionEnd();
        }
    }
    
    /**
     * Plays one step of the head animation; animate returning false means it has finished. A
     * finished transition is removed and its source screen is ended. If another transition
     * follows, that one is started; otherwise the destination is ended too and is made current
     * when the source is still the screen shown. An animation still running, or a finished one
     * that is not a transition, is painted and flushed, then the thread pauses for sleepMillis if
     * that is positive.
     */
    private void runCallback() {
        final Animation animation = (Animation)this.animationQueue.elementAt(0);
        if (!animation.animate()) {
            this.animationQueue.removeElementAt(0);
            if (animation instanceof TransitionStyle) {
                final Screen screen = (Screen)((TransitionStyle)animation).getSource();
                release(screen);
                if (this.animationQueue.size() > 0) {
                    final Animation next = (Animation)this.animationQueue.elementAt(0);
                    if (next instanceof TransitionStyle) {
                        ((TransitionStyle)next).initTransition();
                        return;
                    }
                }
                else {
                    final Screen screen2 = (Screen)((TransitionStyle)animation).getDestination();
                    release(screen2);
                    // Skips installing the destination when another screen has replaced the source
                    // in the meantime, unless the source was null.
                    if (screen == null || screen == this.display.getCurrent() || screen == this.getTopForm()) {
                        this.applyForm(screen2);
                    }
                    ((TransitionStyle)animation).cleanup();
                }
                return;
            }
        }
        animation.paint(this.view);
        this.display.flushGraphics();
        if (AppManager.sleepMillis > 0) {
            try {
                synchronized (AppManager.lock) {
                    AppManager.lock.wait(AppManager.sleepMillis);
                }
            }
            catch (InterruptedException ex) {
				ex.printStackTrace();
            }
        }
    }
    
    /**
     * The first loop runs while holding the lock until a screen is current, and handles only
     * animations and tasks, since events need a target screen. The second loop never ends and
     * blocks only when canWait finds nothing to do. A Throwable in either loop is printed and
     * shown in an error dialog, and the second loop then carries on.
     */
    final void runLoop() {
        try {
            synchronized (AppManager.lock) {
                while (this.display.getCurrent() == null) {
                    if (this.canWait()) {
                        // wait releases the lock, so posting threads can enqueue and notify
                        // meanwhile.
                        AppManager.lock.wait();
                    }
                    if (this.animationQueue != null && this.animationQueue.size() > 0) {
                        this.runCallback();
                    }
                    else {
                        this.runPending();
                    }
                }
            }
        }
        catch (Throwable obj) {
            obj.printStackTrace();
            Dialog.show("Error", "An internal application error occurred: " + obj.toString(), "OK", null);
        }
        while (true) {
            try {
                while (true) {
                    synchronized (AppManager.lock) {
                        if (this.canWait()) {
                            AppManager.lock.wait();
                        }
                    }
                    this.processOne();
                }
            }
            catch (Throwable obj2) {
                obj2.printStackTrace();
                Dialog.show("Error", "An internal application error occurred: " + obj2.toString(), "OK", null);
            }
        }
    }
    
    /**
     * One pass. If an animation is queued, it plays one frame and returns, leaving events for a
     * later pass. Otherwise it waits max(30, pauseInterval - lastCost) ms; for example 20 - 5
     * gives 15, so it waits 30 ms. Then it dispatches every pending event to topForm(true),
     * repaints, delivers long-press repeats and runs queued tasks.
     */
    private void processOne() {
        try {
            if (this.animationQueue != null && this.animationQueue.size() != 0) {
                this.runCallback();
                return;
            }
            synchronized (AppManager.lock) {
                AppManager.lock.wait(Math.max(30L, this.pauseInterval - this.lastCost));
            }
        }
        catch (Exception obj) {
			obj.printStackTrace();
        }
        // Timing starts after the wait, so lastCost covers only dispatch, painting and tasks.
        long currentTimeMillis = System.currentTimeMillis();
        while (this.pendingEvents.size() > 0) {
            final int[] array = (int[])this.pendingEvents.elementAt(0);
            this.pendingEvents.removeElementAt(0);
            final Screen form = this.topForm(true);
            switch (array[0]) {
                case 1: {
                    // Events hold the type, then x,y pairs, so offset 1 yields the x values and
                    // offset 2 the y values.
                    final int[] array3 = sliceEvent(1, array);
                    final int[] array4 = sliceEvent(2, array);
                    form.pointerPressed(array3[0], array4[0]);
                    continue;
                }
                case 2: {
                    final int[] array5 = sliceEvent(1, array);
                    final int[] array6 = sliceEvent(2, array);
                    form.pointerReleased(array5[0], array6[0]);
                    continue;
                }
                case 3: {
                    final int[] array7 = sliceEvent(1, array);
                    final int[] array8 = sliceEvent(2, array);
                    form.pointerDragged(array7[0], array8[0]);
                    continue;
                }
                case 4: {
                    (this.keyTarget = form).keyPressed(array[1]);
                    continue;
                }
                case 5: {
                    // A release goes only to the screen that had the press, not to one a dialog closed onto.
                    if (form == this.keyTarget) form.keyReleased(array[1]);
                    continue;
                }
                case 7: {
                    form.sizeChanged(array[1], array[2]);
                    continue;
                }
                case 8: {
                    form.multiPointerDragged(sliceEvent(1, array), sliceEvent(2, array));
                    continue;
                }
                case 11: {
                    form.multiPointerPressed(sliceEvent(1, array), sliceEvent(2, array));
                    continue;
                }
            }
        }
        this.view.setTarget(this.display.getNativeGraphics());
        this.display.updateFrame();
        // A current screen is required here, since repaintAnimations is called on it directly.
        final Screen current = this.display.getCurrent();
        current.repaintAnimations();
        final long currentTimeMillis2 = System.currentTimeMillis();
        // A held key repeats longKeyPress once per pass, no sooner than repeatInterval after the last
        // repeat.
        if (this.holding && this.nextRepeat <= currentTimeMillis2) {
            current.longKeyPress(this.heldKey);
            // With the defaults, a key pressed at time 0 first repeats on the first pass at or
            // after 800 ms. Each later pass without animations waits at least 30 ms first, which
            // spaces repeats more widely than the 10 ms interval.
            this.nextRepeat = currentTimeMillis2 + this.repeatInterval;
        }
        if (this.pressPending && this.pressTimeout <= currentTimeMillis2) {
            this.pressPending = false;
        }
        this.runPending();
        this.lastCost = System.currentTimeMillis() - currentTimeMillis;
    }
    
    private boolean queueEmpty() {
        return this.pendingTasks.size() == 0;
    }
    public static void setText(final Component widget, final String text) {
        widget.setText(text);
        widget.repaint();
    }
    
    /**
     * Takes a snapshot and removes it from the queue before running, so runnables queued meanwhile
     * wait for the next pass. The notify then wakes callAndWait.
     */
    private void runPending() {
        final int size = this.pendingTasks.size();
        if (size > 0) {
            final Runnable[] array = new Runnable[size];
            for (int i = 0; i < size; ++i) {
                array[i] = (Runnable)this.pendingTasks.elementAt(0);
                this.pendingTasks.removeElementAt(0);
            }
            for (int j = 0; j < size; ++j) {
                array[j].run();
            }
            synchronized (AppManager.lock) {
                AppManager.lock.notify();
            }
        }
    }
    
    /**
     * On the event thread, target runs on a new thread while this thread keeps doing passes every
     * pauseInterval ms, so the screen stays responsive. An error the wrapper captured is then
     * rethrown to the caller. Off the event thread, target simply runs on the caller.
     */
    public final void invokeAndBlock(final Runnable target) {
        if (this.isEventThread()) {
            final RunnableWrapper wrapper;
            final Thread thread = new Thread(wrapper = new RunnableWrapper(target, 1));
            thread.start();
            // Keep the event loop running while the worker thread finishes
            while (thread.isAlive()) {
                try {
                    synchronized (AppManager.lock) {
                        AppManager.lock.wait(this.pauseInterval);
                    }
                    this.processOne();
                }
                catch (InterruptedException ex) {
    				ex.printStackTrace(); 
                }
            }
            if (wrapper.getError() != null) {
                throw wrapper.getError();
            }
        }
        else {
            target.run();
        }
    }
   
    public final boolean isSecondary() {
        return this.secondaryMode;
    }
   
    /**
     * Throws before initialize. Off the event thread, the request is queued with callSerially and
     * handled later. On the event thread, the old screen is hidden and deinitialized and the new
     * one is initialized and laid out. Then, under the lock, the switch is either queued as
     * transitions or applied at once.
     */
    final void setCurrentForm(final Screen screen) {
        if (this.eventThread == null) {
            throw new IllegalStateException("Initialize must be invoked before setCurrent!");
        }
        if (!this.isEventThread()) {
            this.callSerially(new RunnableWrapper(screen, null));
            return;
        }
        Screen current = this.display.getCurrent();
        if (current != null) {
            current.hideNotify();
            if (current.isInitialized()) {
                current.deinitialize();
            }
        }
        if (!screen.isInitialized()) {
            screen.initialize();
        }
        screen.setLayoutDirty(true);
        screen.layoutContainer();
        synchronized (AppManager.lock) {
            boolean b = false;
            // When transitions are queued, the last one's destination is taken as the current
            // screen, so a new transition chains from where the queue will end.
            if (this.animationQueue != null && this.animationQueue.size() > 0) {
                final Object lastElement = this.animationQueue.lastElement();
                if (lastElement instanceof TransitionStyle) {
                    current = (Screen)((TransitionStyle)lastElement).getDestination();
                    this.display.setCurrent(current);
                }
            }
            // A disposed dialog is replaced by its previous form. Its out transition, if it has
            // one, is queued back to that form.
            if (current != null && current instanceof Dialog && ((Dialog)current).isDisposed()) {
                final TransitionStyle outTransition;
                if ((outTransition = current.getTransitionOut()) != null && ((Dialog)current).getPreviousForm() != null) {
                    this.startTransition(outTransition.copy(), current, ((Dialog)current).getPreviousForm());
                }
                current = ((Dialog)current).getPreviousForm();
                this.display.setCurrent(current);
            }
            if (screen != current && ((current != null && current.getTransitionOut() != null) || screen.getTransitionIn() != null)) {
                if (this.animationQueue == null) {
                    this.animationQueue = new Vector();
                }
                // The outgoing transition plays only when the new screen is not a dialog, and the
                // incoming one only when the old screen is not a dialog; with no current screen,
                // neither plays.
                if (current != null && !(screen instanceof Dialog)) {
                    final TransitionStyle transition;
                    if (current != null && (transition = current.getTransitionOut()) != null) {
                        this.startTransition(transition.copy(), current, screen);
                        b = true;
                    }
                }
                if (current != null && !(current instanceof Dialog)) {
                    final TransitionStyle inTransition;
                    if ((inTransition = screen.getTransitionIn()) != null) {
                        this.startTransition(inTransition.copy(), current, screen);
                        b = true;
                    }
                }
            }
            AppManager.lock.notify();
            // When no transition was queued here but the queue is not empty, a default scroll
            // transition is appended so the switch follows the queued animations. An empty queue
            // applies the screen at once.
            if (!b) {
                if (this.animationQueue != null && this.animationQueue.size() != 0) {
	                this.startTransition(ScrollTransition.createDefault(), current, screen);
	            }
	            else {
	                this.applyForm(screen);
	            }
            }
        }
    }
  
    /**
     * Makes the destination visible, initializes the transition and appends it. Only a transition
     * that lands at the queue head is started here; runCallback starts later ones when they reach
     * the head.
     */
    private void startTransition(final TransitionStyle transitionStyle, final Screen screen, final Screen screen2) {
        screen2.setVisible(true);
        transitionStyle.init(screen, screen2);
        this.animationQueue.addElement(transitionStyle);
        if (this.animationQueue.size() == 1) {
            transitionStyle.initTransition();
        }
    }
    
    /**
     * Hides the old screen, shows next and notifies the display. On the event thread it also
     * resizes next and lays it out again when its size differs from the display's, then repaints
     * it.
     */
    private void applyForm(final Screen next) {
        final Screen previous;
        if ((previous = this.display.getCurrent()) != null) {
            previous.setVisible(false);
        }
        final Screen target = next;
        this.display.setCurrent(target);
        target.setVisible(true);
        this.display.currentChanged();
        final int g = target.getWidth();
        final int h = target.getHeight();
        if (this.isEventThread() && (g != this.display.getDisplayWidth() || h != this.display.getDisplayHeight())) {
            target.setSize(new Size(this.display.getDisplayWidth(), this.display.getDisplayHeight()));
            target.setLayoutDirty(true);
            target.layoutContainer();
        }
        this.lastKey = 0;
        this.repaint(target);
    }
    
    public static void setSleepMillis(final int x) {
        AppManager.sleepMillis = x;
    }
    
    /**
     * Clears all key-hold state before handing the text to the platform editor, so no repeat or
     * release from before the edit is delivered. editing is true only while the platform call
     * runs.
     */
    final void editString(final Component widget, final int maxSize, final int constraint, final String text) {
        this.editing = true;
        this.holding = false;
        this.pressPending = false;
        this.releaseForwarded = false;
        this.display.editString(widget, maxSize, constraint, text);
        this.editing = false;
    }
    
    private void postEvent(final int[] array) {
        synchronized (AppManager.lock) {
            this.pendingEvents.addElement(array);
            AppManager.lock.notify();
        }
    }
    
    // Packs the event type followed by interleaved x/y values
    private static int[] encodeEvent(final int[] array, final int[] array2, final int n) {
        // For xs {10, 20} and ys {5, 6} with type 3, the result is {3, 10, 5, 20, 6}. A single
        // pointer gives {type, x, y}.
        if (array.length == 1) {
            return new int[] { n, array[0], array2[0] };
        }
        final int[] array3;
        (array3 = new int[1 + (array.length << 1)])[0] = n;
        int n2 = 1;
        for (int i = 0; i < array.length; ++i) {
            array3[n2] = array[i];
            ++n2;
            array3[n2] = array2[i];
            ++n2;
        }
        return array3;
    }
    
    /**
     * Type 4 marks a press and type 5 a release, matching the cases in processOne.
     */
    private static int[] keyEvent(final int n, final boolean b) {
        if (b) {
            return new int[] { 4, n };
        }
        return new int[] { 5, n };
    }

    /**
     * Posts a key press and starts hold tracking. The first repeat comes after firstRepeatDelay.
     */
    public final void keyPressed(final int keyCode) {
        if (this.display.getCurrent() == null) {
            return;
        }
        this.postEvent(keyEvent(keyCode, true));
        this.pressPending = true;
        this.heldKey = keyCode;
        this.nextRepeat = System.currentTimeMillis() + this.firstRepeatDelay;
        this.holding = true;
        this.lastKey = keyCode;
    }
    
    public final void keyReleased(final int keyCode) {
        // Hold state is cleared even with no current screen, so a repeat never outlives the key.
        this.holding = false;
        this.pressPending = false;
        if (this.display.getCurrent() == null) {
            return;
        }
        // Forwarded only for the last pressed key, or once any release has been forwarded. That
        // flag stays set until editString.
        if (this.releaseForwarded || keyCode == this.lastKey) {
            this.releaseForwarded = true;
            this.postEvent(keyEvent(keyCode, false));
        }
    }
   
    /**
     * Nothing is posted with no current screen. Otherwise the first six calls since the last
     * release are dropped, and the seventh and later are posted as type 3.
     */
    public final void dragged(final int[] array, final int[] array2) {
        if (this.display.getCurrent() == null) {
            return;
        }
        ++this.dragCount;
        if (this.dragCount < 7) {
            return;
        }
        this.postEvent(encodeEvent(array, array2, 3));
    }
    
    public final void pressed(final int[] array, final int[] array2) {
        if (this.display.getCurrent() == null) {
            return;
        }
        this.postEvent(encodeEvent(array, array2, 1));
    }
 
    public final void released(final int[] array, final int[] array2) {
        // Reset even when no screen is current, so the next drag counts from zero.
        this.dragCount = 0;
        if (this.display.getCurrent() == null) {
            return;
        }
        this.postEvent(encodeEvent(array, array2, 2));
    }
 
    public final void sizeChanged(final int n, final int n2) {
        final Screen current;
        if ((current = this.display.getCurrent()) == null) {
            return;
        }
        // A size equal to the current screen's is not posted.
        if (n == current.getWidth() && n2 == current.getHeight()) {
            return;
        }
        this.postEvent(new int[] { 7, n, n2 });
    }
    public final void requestRepaint() {
        this.postEvent(new int[] { 9 });
    }
    public final void flushRepaint() {
        this.postEvent(new int[] { 10 });
    }
   
    private boolean isIdle() {
        synchronized (AppManager.lock) {
            return this.pendingEvents.size() == 0 && this.queueEmpty() && !this.holding;
        }
    }
    
    // Takes every second value starting at the given offset
    private static int[] sliceEvent(final int n, final int[] array) {
        // For {3, 10, 5, 20, 6}, offset 1 gives {10, 20} and offset 2 gives {5, 6}. The result
        // length is array.length / 2.
        final int[] array2 = new int[array.length / 2];
        int n2 = 0;
        for (int i = n; i < array.length; i += 2) {
            array2[n2] = array[i];
            ++n2;
        }
        return array2;
    }
   
    /**
     * True only when there is no work: no animating screen, queued animation, event, pending paint
     * or task, and no held key. A held key keeps the loop polling for repeats.
     */
    private boolean canWait() {
        final Screen current;
        if (((current = this.display.getCurrent()) != null && current.isAnimating()) || (this.animationQueue != null && this.animationQueue.size() != 0) || this.pendingEvents.size() != 0 || this.display.hasPendingPaints() || !this.queueEmpty() || this.holding) {
            return false;
        }
        return true;
    }
   
    final Screen getCurrentScreen() {
        return this.topForm(false);
    }
    
    /**
     * Returns the destination of the last queued transition, which is the screen shown once the
     * queue ends. With none, b chooses the raw current screen, as event dispatch does, over
     * getTopForm.
     */
    private Screen topForm(final boolean b) {
        Screen screen = null;
        if (this.animationQueue != null) {
            for (int i = 0, size = this.animationQueue.size(); i < size; ++i) {
                final Object elementAt;
                if ((elementAt = this.animationQueue.elementAt(i)) instanceof TransitionStyle) {
                    screen = (Screen)((TransitionStyle)elementAt).getDestination();
                }
            }
        }
        if (screen == null) {
            if (b) {
                return this.display.getCurrent();
            }
            screen = this.getTopForm();
        }
        return screen;
    }
   
    /**
     * Looks past a disposed dialog, first to its previous form, else to the destination of the
     * first queued transition. In every other case, including a disposed dialog with neither, it
     * returns the current screen.
     */
    public final Screen getTopForm() {
        final Screen display;
        if ((display = this.display.getCurrent()) != null && display instanceof Dialog && ((Dialog)display).isDisposed()) {
            final Screen previous;
            if ((previous = display.getPreviousForm()) != null) {
                return previous;
            }
            for (int i = 0, size = this.animationQueue == null ? 0 : this.animationQueue.size(); i < size; ++i) {
                final Object elementAt;
                if ((elementAt = this.animationQueue.elementAt(i)) instanceof TransitionStyle) {
                    return (Screen)((TransitionStyle)elementAt).getDestination();
                }
            }
        }
        return display;
    }
    
    public final int numColors() {
        return this.display.numColors();
    }
  
    public final boolean isLowEndDevice() {
        return this.lowMemory;
    }
    
    public final int getDisplayWidth() {
        return this.display.getDisplayWidth();
    }
    
    public final int getDisplayHeight() {
        return this.display.getDisplayHeight();
    }
    
    final void repaint(final Animation animation) {
        this.display.repaint(animation);
    }
    
    public final int getColorAt(final int n) {
        return this.display.getColor(n);
    }

    public final boolean isDirty() {
        return this.paused;
    }

    public final void setDirty(final boolean paused) {
        this.paused = paused;
    }
    
    public final boolean isDoubleBuffered() {
        return false;
    }
    
    static AppManager peekInstance() {
        return AppManager.instance;
    }

    private final Vector listeners = new Vector();

    /** The listener hears onHide/onShow(current screen), on the event thread, when the host hides or shows the canvas. */
    public final void addListener(final ScreenListener listener) {
        this.listeners.addElement(listener);
    }

    /** The canvas was hidden or shown; called from the platform's thread. */
    final void platformEvent(final boolean shown) {
        // Each listener gets its own task through runLater. The current screen is read when that
        // task runs on the event thread, not when the platform reports the change.
        for (int i = 0; i < this.listeners.size(); ++i) {
            final ScreenListener listener = (ScreenListener)this.listeners.elementAt(i);
            this.runLater(new Runnable() {
                public void run() {
                    if (shown) {
                        listener.onShow(AppManager.this.display.getCurrent());
                    }
                    else {
                        listener.onHide(AppManager.this.display.getCurrent());
                    }
                }
            });
        }
    }

    /** True while the host shows the MIDlet's canvas. */
    public final boolean isShown() {
        return this.display.isShown();
    }

    /** Queues the task for the event thread; unlike callSerially it may be called on that thread too. */
    public final void runLater(final Runnable task) {
        synchronized (AppManager.lock) {
            this.pendingTasks.addElement(task);
            AppManager.lock.notify();
        }
    }

    /** Runs the task on a thread of its own. */
    public final void runInBackground(final Runnable task) {
        new Thread(task).start();
    }

    public final int getGameAction(final int keyCode) {
        return this.display.getGameAction(keyCode);
    }

    /** True when the screen takes pointer (touch) input. */
    public final boolean isFingerTouch() {
        return this.display.hasPointerEvents();
    }
}
