package module.ekernel.sptset.midp2image;

/**
 * Fills the sprite set cache that SpriteSet.load(int) reads from.
 */
public class SpriteLoader {

	/** Makes the cache hold ids 0..n-1 at least. */
	public static void allocate(int n) {
		SpriteSet.allocate(n);
	}

	/**
	 * Reads entry id of the pack at path into the cache and returns it. The mode is not needed:
	 * every loaded set is kept.
	 */
	public static SpriteSet load(String path, int id, int mode) {
		return SpriteSet.load(path, id);
	}
}
