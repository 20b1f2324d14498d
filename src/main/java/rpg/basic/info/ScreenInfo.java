package rpg.basic.info;

/**
 * Screen geometry shared by every screen. The game runs on a 240x320 portrait screen; width and
 * height are valid from class load, because static initializers and the loading view read them.
 */
public class ScreenInfo {
	/** Screen width and height in pixels. */
	public static int width = 240;
	public static int height = 320;
	/** The same size, reassigned by GameController.create. */
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	/** Width of the visible play area. */
	public static int panelX = 240;

	/** Credits roll: section titles and the lines under them. */
	public static String[] creditTitles = new String[0];
	public static String[] creditLines = new String[0];

	/**
	 * Fills the remaining screen data once the database is read: the sizes are made consistent
	 * and the credits get their text.
	 */
	public static void initialize() {
		screenWidth = width;
		screenHeight = height;
		// The titles stand right-aligned above the lines, which start two rows lower.
		creditTitles = new String[] { "游戏制作", "人员名单" };
		creditLines = new String[] { "策划：策划组", "程序：程序组", "美术：美术组", "音乐：音效组", "测试：测试组", "感谢您的游玩" };
	}
}
