package rpg.basic.scene;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads a scene file entry section by section (see BaseScene for the layout). The sections are
 * read by one map load after another, in order; SceneState.step counts them.
 */
public class SceneLoader {
	/** Room for the ids of the actors loaded at once. */
	public static final int MAX_ACTORS = 64;

	private static DataInputStream in;

	/** Allocates the shared tables, once at boot. */
	public static void prepare() {
		BaseScene.sceneIds = new int[MAX_ACTORS];
		BaseScene.sceneCount = 0;
	}

	/** Starts reading a scene entry; the next section read must be the map section. */
	public static DataInputStream begin(byte[] data) {
		in = new DataInputStream(new ByteArrayInputStream(data));
		SceneState.step = 0;
		return in;
	}

	/** The stream for section step; fails when the sections are read out of order. */
	public static DataInputStream section(int step) throws IOException {
		if (in == null || SceneState.step != step) {
			throw new IOException("scene section " + step + " read out of order");
		}
		++SceneState.step;
		return in;
	}

	/** Drops the stream after the last section. */
	public static void end() {
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
		}
		in = null;
	}
}
