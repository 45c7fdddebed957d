/** Makes the display for the platform the MIDlet runs on. */
final class PlatformFactory {
    private PlatformFactory() {
    }

    static PlatformDisplay create() {
        // Every call makes a new display; callers keep the one they use.
        return new DisplayImpl();
    }
}
