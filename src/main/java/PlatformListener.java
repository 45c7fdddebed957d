/** The action listener: buttons, lists and commands report a CommandEvent to it. */
interface PlatformListener {
    /**
     * A listener may consume the event to stop later listeners in a ListenerList.
     */
    void actionPerformed(CommandEvent evt);
}
