// Stand-in for the device's JSR-135 MetaDataControl: the tags ("title", "author", "album") a player read from its media.
package javax.microedition.media.control;

public interface MetaDataControl extends javax.microedition.media.Control {
    String[] getKeys();

    String getKeyValue(String key);
}
