import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** An image decoded from bytes read at once from an array or a stream. */
final class StreamImage extends Image {
    private StreamImage(byte[] data) {
        super(display().createImage(data, 0, data.length));
    }

    static StreamImage fromBytes(byte[] data) {
        return new StreamImage(data);
    }

    static StreamImage fromStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole stream is held in memory before decoding. The stream is left open.
        byte[] buf = new byte[1024];
        int n;
        // read returns -1 at the end; a read of 0 also ends the loop.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new StreamImage(out.toByteArray());
    }
}
