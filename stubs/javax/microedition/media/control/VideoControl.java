// Stand-in for JSR-135's VideoControl: the device's video output, which draws nothing here; the project only asks a player for one.
package javax.microedition.media.control;

/**
 * Declares none of JSR-135's methods, such as initDisplayMode or getSnapshot.
 */
public interface VideoControl extends javax.microedition.media.Control {
}
