package rpg.basic.info;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Game memory that goes into a save.
 */
public interface GameInfo {
	void write(DataOutputStream out) throws IOException;

	/** Replaces the whole content with what is read. */
	void read(DataInputStream in) throws IOException;
}
