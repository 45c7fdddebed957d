import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A record that FatStore can write to and read back from its lists.
 */
interface Persistable {
	void write(DataOutputStream os) throws IOException;

	/**
	 * Must read the fields in exactly the order write emitted them.
	 */
	void read(DataInputStream is) throws IOException;
}
