package rpg.basic.scene;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import module.ekernel.animation.Animation;
import module.ekernel.container.Renderable;
import module.ekernel.input.KeyEvent;
import module.ekernel.input.KeyInput;
import module.ekernel.input.PointerEvent;
import module.ekernel.input.PointerInput;
import module.ekernel.map.mutilayers.MultiLayerMap;
import module.utils.ResourceLoader;
import rpg.basic.actor.Actor;
import rpg.basic.actor.ActorState;
import rpg.basic.gameUtil.GameHost;
import rpg.basic.gameUtil.GameUtilListener;
import rpg.extend.game.PartyFormation;
import rpg.extend.game.PlayerActor;

/**
 * A map: tiles, actors streamed in by blocks, events, doors, the camera, and the scene file
 * reader. Positions are px in fixed point (10 fractional bits); tiles are 16 px.
 *
 * Scene file entry (/res/sceneN.bin entry e is map 10N+e), big-endian, read one section a load
 * step:
 * <pre>
 * map:     u8 tileW,tileH · u16 cols,rows · u8 layers · u16 tileset (entry of /res/tile.bin)
 *          u16 blockW,blockH (px) · u8 music · i16 startX,startY (tile) · u8 startState
 *          u8 flags (1 show splash, 2 roaming enemies on)
 * tiles:   layers × rows × cols u8 (0 empty, k the k-th tile) · rows × cols u8 attribute
 *          (0 walk, 1 wall, 2+ terrain)
 * actors:  u16 n, per definition: u16 id · u8 type · u16 anim · i16 tx,ty · u8 state (bit 7 mirror)
 *          u8 action · u8 priority · u8 flags (1 hero, 2 hidden, 4 inactive, 8 aggressive)
 *          i16 script · i16 info · i16 encounterGroup · i8 hitLeft,hitTop,hitRight,hitBottom
 *          then u16 blocks, per block: u8 n, n × u16 actor id (ascending; never the hero)
 * events:  u16 n, per event: u16 id · i16 tx,ty · u8 w,h · u8 trigger (0 step on, 1 action key, 2 auto)
 *          i16 info (-1 always live, else live until that info entry is marked) · u8 pages,
 *          pages × u16 script; then per block: u8 n, n × u16 event id;
 *          then u16 doors, per door: i16 tx,ty · u8 w,h · u16 map · i16 x,y (tile, -1 = its start)
 * scripts: u16 n, per script: u8 trigger · u16 nodes, per node: u8 op · u8 argc · argc × i16 · UTF text
 * </pre>
 */
public abstract class BaseScene extends Scene implements BattleMap, Renderable, GameHost, GameUtilListener {
	/** Definition record fields. */
	private static final int D_TYPE = 0, D_ANIM = 1, D_TX = 2, D_TY = 3, D_STATE = 4, D_ACTION = 5, D_PRIORITY = 6,
			D_FLAGS = 7, D_SCRIPT = 8, D_INFO = 9, D_GROUP = 10, D_HIT = 11;
	private static final int F_HERO = 1, F_HIDDEN = 2, F_INACTIVE = 4, F_AGGRESSIVE = 8;
	/** First id given to actors a script spawns. */
	private static final int SPAWN_ID = 1000;
	/** Camera speed toward a script target, px a frame. */
	private static final int CAMERA_STEP = 8;

	/** 0/1 play, 3/4 loading view, 7 frozen, 13 intro, 14 exchange, 15/17 paint only, 16 ferry, 18 wave, 20 shop. */
	public int phase;
	/** The hero. */
	public Actor menuSelected;
	/** The splash picture instead of the map. */
	public boolean showLogo;
	public ActorState[] actors = new ActorState[16];
	public int actorCount;
	/** View top-left. */
	public int cameraX, cameraY;
	/** Where a script points the camera. */
	public int viewX, viewY;
	/** Frames << 10. */
	public int timer;
	public MultiLayerMap mapLayer;
	/** Block width and height in px. */
	public int blockSize, blockRows;
	public int currentBlock;
	/** Per block, the actor definition ids loaded while the view is in it (ascending). */
	public int[][] blockIds;
	public int[] pendingBlocks;
	/** Per block, the ids of its events. */
	public int[][] blockEvents;
	public int mapIndex;
	public int layerIndex;
	public int musicId;

	/** Step of MapScene.runSceneStep. */
	public static int loadPhase;
	/** The raw scene entry. */
	public static byte[] sceneBin;
	/** Ids of the actors loaded now. */
	public static int[] sceneIds = new int[SceneLoader.MAX_ACTORS];
	public static int sceneCount;
	public static Image splashImage;
	/** The map loaded before this one, where exitMap goes back to. */
	private static int previousMap;

	private Hashtable definitions = new Hashtable();
	private SceneData[] events = new SceneData[0];
	private int[][] eventPages;
	private int[][] doors = new int[0][];
	private SceneEvent[] scripts = new SceneEvent[0];
	private int startX, startY, startState;
	private boolean monstersOn;
	private boolean followHero = true;
	private int nextSpawnId = SPAWN_ID;
	private int lastTileX, lastTileY;
	private boolean tileKnown;

	public BaseScene() {
	}

	// ---- hooks the map class defines ----

	public abstract void changeMap(int mapId, int x, int y);

	public abstract void runEvent(SceneData scene);

	public abstract Actor createActor(int type, Animation animation);

	public abstract void updateBlocks();

	/** A symbol encounter (RoamingActor). */
	public abstract void startBattle(int[] slots, int id);

	/** A scripted battle (ScriptBridge.startScriptBattle). */
	public abstract void startBattle(int[] slots, int id, boolean first, boolean second);

	public abstract void setEffect(int effectId, int mode);

	public abstract void restoreParty();

	public abstract void setHomeMap(int map);

	public abstract void openFerry();

	public abstract void openExchange();

	public abstract void openMenuPage(int page);

	public abstract void moveActor(int actorId, int step, int target);

	public abstract void showDialog(int portrait, String name, String text, int position, int style);

	public abstract void showSpeech(int speakerCode, String text, int style, int extra);

	public abstract boolean isDialogClosed();

	public abstract void setSelection(int value);

	public abstract boolean isInputEnabled();

	// ---- Renderable ----

	public void handleKey(KeyEvent e) {
		handleKey((KeyInput) e);
	}

	public void handlePointer(PointerEvent e) {
		handlePointer((PointerInput) e);
	}

	public void handleKey(KeyInput e) {
	}

	public void handlePointer(PointerInput e) {
	}

	// ---- current scene ----

	/** Makes this map current when none is; true when it is. */
	public boolean ensureActive() {
		SceneManager manager = SceneManager.getInstance();
		if (manager.getScene() == null) {
			manager.setScene(this);
		}
		return manager.getScene() == this;
	}

	/** The current map; this one when none is set. */
	public BaseScene getCurrentScene() {
		Scene scene = SceneManager.getInstance().getScene();
		return scene instanceof BaseScene ? (BaseScene) scene : this;
	}

	public int getMapId() {
		return mapIndex;
	}

	// ---- loading ----

	/**
	 * Section 1: size, tileset, blocks, music, start, flags. This map becomes current and stays
	 * in the loading phase (3) until the map class starts it.
	 */
	public void loadMap() throws IOException {
		DataInputStream in = SceneLoader.begin(sceneBin);
		in = SceneLoader.section(0);
		int tileW = in.readUnsignedByte();
		int tileH = in.readUnsignedByte();
		int cols = in.readUnsignedShort();
		int rows = in.readUnsignedShort();
		int layers = in.readUnsignedByte();
		int tileset = in.readUnsignedShort();
		blockSize = in.readUnsignedShort();
		blockRows = in.readUnsignedShort();
		musicId = in.readUnsignedByte();
		startX = in.readShort();
		startY = in.readShort();
		startState = in.readUnsignedByte();
		int flags = in.readUnsignedByte();
		showLogo = (flags & 1) != 0;
		monstersOn = (flags & 2) != 0;
		phase = 3;
		Image tiles = null;
		try {
			tiles = ResourceLoader.loadImage("/res/tile.bin", tileset);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mapLayer.init(tiles, tileW, tileH, cols, rows, layers);
		if (SceneManager.getInstance().getScene() instanceof BaseScene) {
			previousMap = ((BaseScene) SceneManager.getInstance().getScene()).mapIndex;
		}
		SceneManager.getInstance().setScene(this);
	}

	/** Section 2: the tile layers and the attribute layer. */
	public void loadTiles() throws IOException {
		DataInputStream in = SceneLoader.section(1);
		int size = mapLayer.getCols() * mapLayer.getRows();
		for (int layer = 0; layer < mapLayer.getLayerCount(); ++layer) {
			byte[] cells = new byte[size];
			in.readFully(cells);
			mapLayer.setLayer(layer, cells);
		}
		byte[] attr = new byte[size];
		in.readFully(attr);
		mapLayer.setAttr(attr);
	}

	/** Section 3: the actor definitions and block lists; the hero is made here. */
	public void loadActors() throws IOException {
		DataInputStream in = SceneLoader.section(2);
		int n = in.readUnsignedShort();
		for (int i = 0; i < n; ++i) {
			int id = in.readUnsignedShort();
			int[] d = new int[D_HIT + 4];
			d[D_TYPE] = in.readUnsignedByte();
			d[D_ANIM] = in.readUnsignedShort();
			d[D_TX] = in.readShort();
			d[D_TY] = in.readShort();
			int state = in.readUnsignedByte();
			d[D_STATE] = (state & 0x80) != 0 ? (state & 0x7F) | 0x80000000 : state;
			d[D_ACTION] = in.readUnsignedByte();
			d[D_PRIORITY] = in.readUnsignedByte();
			d[D_FLAGS] = in.readUnsignedByte();
			d[D_SCRIPT] = in.readShort();
			d[D_INFO] = in.readShort();
			d[D_GROUP] = in.readShort();
			for (int k = 0; k < 4; ++k) {
				d[D_HIT + k] = in.readByte();
			}
			definitions.put(new Integer(id), d);
			if ((d[D_FLAGS] & F_HERO) != 0) {
				PlayerActor hero = new PlayerActor(0, Animation.get(d[D_ANIM]));
				addSceneId(id);
				setup(hero, id, d);
				hero.setPosition(startX, startY, startState);
				menuSelected = hero;
			}
		}
		int blocks = in.readUnsignedShort();
		blockIds = new int[blocks][];
		int longest = 0;
		for (int b = 0; b < blocks; ++b) {
			blockIds[b] = readIds(in);
			longest = Math.max(longest, blockIds[b].length);
		}
		pendingBlocks = new int[longest];
		currentBlock = 0;
	}

	/** Section 4: the events, their block lists and the doors. */
	public void loadEvents() throws IOException {
		DataInputStream in = SceneLoader.section(3);
		int n = in.readUnsignedShort();
		events = new SceneData[n];
		eventPages = new int[n][];
		for (int i = 0; i < n; ++i) {
			int id = in.readUnsignedShort();
			int tx = in.readShort();
			int ty = in.readShort();
			int w = in.readUnsignedByte();
			int h = in.readUnsignedByte();
			int trigger = in.readUnsignedByte();
			int info = in.readShort();
			int[] pages = new int[in.readUnsignedByte()];
			for (int p = 0; p < pages.length; ++p) {
				pages[p] = in.readUnsignedShort();
			}
			events[i] = new SceneData(id, tx, ty, w, h, trigger, mapIndex, info, null);
			eventPages[i] = pages;
		}
		blockEvents = new int[blockIds.length][];
		for (int b = 0; b < blockIds.length; ++b) {
			blockEvents[b] = readIds(in);
		}
		doors = new int[in.readUnsignedShort()][7];
		for (int i = 0; i < doors.length; ++i) {
			doors[i][0] = in.readShort();
			doors[i][1] = in.readShort();
			doors[i][2] = in.readUnsignedByte();
			doors[i][3] = in.readUnsignedByte();
			doors[i][4] = in.readUnsignedShort();
			doors[i][5] = in.readShort();
			doors[i][6] = in.readShort();
		}
	}

	/** Section 5: the scripts; the events and the hero get their pages. */
	public void loadScripts() throws IOException {
		DataInputStream in = SceneLoader.section(4);
		scripts = new SceneEvent[in.readUnsignedShort()];
		for (int i = 0; i < scripts.length; ++i) {
			int trigger = in.readUnsignedByte();
			SceneNode[] nodes = new SceneNode[in.readUnsignedShort()];
			for (int k = 0; k < nodes.length; ++k) {
				int op = in.readUnsignedByte();
				int[] args = new int[in.readUnsignedByte()];
				for (int a = 0; a < args.length; ++a) {
					args[a] = in.readShort();
				}
				String text = in.readUTF();
				nodes[k] = new SceneNode(op, args, text);
			}
			scripts[i] = new GameScene(trigger, nodes);
		}
		SceneLoader.end();
		for (int i = 0; i < events.length; ++i) {
			SceneEvent[] pages = new SceneEvent[eventPages[i].length];
			for (int p = 0; p < pages.length; ++p) {
				pages[p] = script(eventPages[i][p]);
			}
			events[i] = new SceneData(events[i].id, events[i].tileX, events[i].tileY, events[i].width, events[i].height,
					events[i].trigger, mapIndex, events[i].condInfo, pages.length == 0 ? null : pages);
		}
		eventPages = null;
	}

	private static int[] readIds(DataInputStream in) throws IOException {
		int[] ids = new int[in.readUnsignedByte()];
		for (int k = 0; k < ids.length; ++k) {
			ids[k] = in.readUnsignedShort();
		}
		return ids;
	}

	private SceneEvent script(int index) {
		return index >= 0 && index < scripts.length ? scripts[index] : null;
	}

	/** Places a new actor as its definition says and joins it to this map. */
	private void setup(ActorState a, int id, int[] d) {
		a.setPosition(d[D_TX], d[D_TY], d[D_STATE]);
		a.action = d[D_ACTION];
		a.priority = d[D_PRIORITY];
		a.hidden = (d[D_FLAGS] & F_HIDDEN) != 0;
		a.aggressive = (d[D_FLAGS] & F_AGGRESSIVE) != 0;
		a.setActive((d[D_FLAGS] & F_INACTIVE) == 0);
		a.infoIndex = d[D_INFO];
		a.area.encounterGroup = d[D_GROUP];
		if (d[D_HIT] != 0 || d[D_HIT + 2] != 0) {
			a.hitLeft = d[D_HIT];
			a.hitTop = d[D_HIT + 1];
			a.hitRight = d[D_HIT + 2];
			a.hitBottom = d[D_HIT + 3];
		}
		a.attachTo(this, id);
		addActor(a);
	}

	// ---- actors ----

	private void addSceneId(int id) {
		if (!containsId(id) && sceneCount < sceneIds.length) {
			sceneIds[sceneCount++] = id;
		}
	}

	private static boolean containsId(int id) {
		for (int i = 0; i < sceneCount; ++i) {
			if (sceneIds[i] == id) {
				return true;
			}
		}
		return false;
	}

	private static void removeSceneId(int id) {
		for (int i = 0; i < sceneCount; ++i) {
			if (sceneIds[i] == id) {
				sceneIds[i] = sceneIds[--sceneCount];
				return;
			}
		}
	}

	/** Makes actor definition id and adds it to the map (slot is not used). */
	public void loadBlock(int slot, int id) {
		int[] d = (int[]) definitions.get(new Integer(id));
		if (d == null || containsId(id)) {
			return;
		}
		ActorState a = (ActorState) createActor(d[D_TYPE], Animation.get(d[D_ANIM]));
		addSceneId(id);
		setup(a, id, d);
		a.attachScene(script(d[D_SCRIPT]));
	}

	/** Drops actor id from the map. */
	public void unloadBlock(int id) {
		ActorState a = findActor(id);
		if (a != null) {
			a.dispose();
			removeFromList(a);
		}
		removeSceneId(id);
	}

	public void addActor(ActorState actor) {
		for (int i = 0; i < actorCount; ++i) {
			if (actors[i] == actor) {
				return;
			}
		}
		if (actorCount == actors.length) {
			ActorState[] grown = new ActorState[actorCount * 2];
			System.arraycopy(actors, 0, grown, 0, actorCount);
			actors = grown;
		}
		actors[actorCount++] = actor;
	}

	private void removeFromList(ActorState actor) {
		for (int i = 0; i < actorCount; ++i) {
			if (actors[i] == actor) {
				System.arraycopy(actors, i + 1, actors, i, actorCount - i - 1);
				actors[--actorCount] = null;
				return;
			}
		}
	}

	public ActorState[] getActors(int[] n) {
		n[0] = actorCount;
		return actors;
	}

	public Vector getActorList() {
		Vector list = new Vector(actorCount);
		for (int i = 0; i < actorCount; ++i) {
			list.addElement(actors[i]);
		}
		return list;
	}

	/** The loaded actor with this id, or null. */
	public ActorState findActor(int id) {
		for (int i = 0; i < actorCount; ++i) {
			if (actors[i].getId() == id) {
				return actors[i];
			}
		}
		return null;
	}

	/** Removes a script-removed actor. */
	public void removeChaseActor(ActorState actor) {
		if (actor != null) {
			actor.dispose();
			removeFromList(actor);
			removeSceneId(actor.getId());
		}
	}

	/**
	 * C5: a script spawns an actor of a type. It looks like the first definition of that type on
	 * this map (animation 84 when there is none) and gets an id of its own.
	 */
	public ActorState createActor(int type, int slot) {
		int anim = 84;
		for (Enumeration e = definitions.elements(); e.hasMoreElements();) {
			int[] d = (int[]) e.nextElement();
			if (d[D_TYPE] == type && (d[D_FLAGS] & F_HERO) == 0) {
				anim = d[D_ANIM];
				break;
			}
		}
		ActorState a = (ActorState) createActor(type, Animation.get(anim));
		int id = slot >= 0 ? slot : nextSpawnId++;
		addSceneId(id);
		a.attachTo(this, id);
		addActor(a);
		return a;
	}

	/**
	 * Drops the actors that are disposed or whose life ran out, and refreshes the one-shot event
	 * actors (115, 116) from the info store: key sequence 1 once their info entry is marked.
	 */
	public void refreshActors() {
		for (int i = actorCount - 1; i >= 0; --i) {
			ActorState a = actors[i];
			if (a.isDisposed()) {
				removeFromList(a);
				removeSceneId(a.getId());
			} else if ((a.getKind() == 115 || a.getKind() == 116) && a.infoIndex >= 0) {
				a.keySequence = PartyFormation.hasInfoEntry(mapIndex, a.infoIndex) ? 1 : 0;
			}
		}
	}

	/** Re-reads the conditions after a story flag changed. */
	public void refreshState() {
		refreshActors();
	}

	/** Releases the actors and the loader state; the next map load starts at step 0. */
	public void dispose() {
		for (int i = 0; i < actorCount; ++i) {
			actors[i].dispose();
			actors[i] = null;
		}
		actorCount = 0;
		sceneCount = 0;
		loadPhase = 0;
		EventManager.getInstance().stop();
	}

	// ---- the hero ----

	public ActorState getPlayer() {
		return menuSelected instanceof ActorState ? (ActorState) menuSelected : null;
	}

	/** The hero may act on the keys (the hero stops by itself when they are taken away). */
	public boolean acceptsInput() {
		return !Actor.inputLocked && (phase == 0 || phase == 1) && isInputEnabled();
	}

	/** Free play: no script, no dialog, on the map. NPCs only talk then. */
	public boolean isActive() {
		return (phase == 0 || phase == 1) && isInputEnabled();
	}

	/** Roaming enemies move and meet the hero only on maps that have them, outside scripts. */
	public boolean areMonstersActive() {
		return monstersOn && !EventManager.getInstance().isRunning();
	}

	/** No dialog or menu is open and the map is in free play. */
	public boolean noOverlayOpen() {
		return isDialogClosed() && (phase == 0 || phase == 1);
	}

	public boolean isInputLocked() {
		return Actor.inputLocked || !isInputEnabled();
	}

	// ---- camera ----

	/** The hero's place on the screen. */
	public int getScreenX() {
		return 120;
	}

	public int getScreenY() {
		return 160;
	}

	/** Puts the camera so that actor a shows at screen sx,sy. */
	public void placeActor(Actor a, int sx, int sy) {
		cameraX = clampX(a.posX - (sx << 10));
		cameraY = clampY(a.posY - (sy << 10));
	}

	private int clampX(int x) {
		int max = (mapLayer.getWidth() - 240) << 10;
		return x > max ? max : x < 0 ? 0 : x;
	}

	private int clampY(int y) {
		int max = (mapLayer.getHeight() - 320) << 10;
		return y > max ? max : y < 0 ? 0 : y;
	}

	/** Follows the hero, or moves toward a script's camera target; then streams the blocks. */
	public void updateView() {
		if (followHero) {
			ActorState hero = getPlayer();
			if (hero != null) {
				placeActor(hero, getScreenX(), getScreenY());
			}
		} else {
			cameraX = clampX(approach(cameraX, viewX));
			cameraY = clampY(approach(cameraY, viewY));
		}
		updateBlocks();
	}

	private static int approach(int from, int to) {
		int step = CAMERA_STEP << 10;
		return to > from + step ? from + step : to < from - step ? from - step : to;
	}

	/** A script points the camera at fx,fy (top-left, px << 10); reset != 0 jumps there. */
	public void setCameraPos(int fx, int fy, int reset) {
		viewX = fx;
		viewY = fy;
		followHero = false;
		if (reset != 0) {
			cameraX = clampX(fx);
			cameraY = clampY(fy);
		}
	}

	/** The camera follows the hero again. */
	public void resetView() {
		followHero = true;
	}

	/** Tile changes are applied at once, so there is nothing left to apply. */
	public void refreshScene() {
	}

	public MultiLayerMap getMapInfo() {
		return mapLayer;
	}

	/** A script changes the attribute of tile x,y (e.g. opens a gate with 0). */
	public void onTileAction(int x, int y, int attr) {
		mapLayer.setCell(-1, x, y, attr);
	}

	// ---- events and doors ----

	public SceneData getEvent(int id) {
		for (int i = 0; i < events.length; ++i) {
			if (events[i].id == id) {
				return events[i];
			}
		}
		return null;
	}

	/**
	 * The map's own logic of a frame: the timer, then, in free play, the doors and events under
	 * the hero. A door or step-on event fires when the hero enters its tile, an action event when
	 * the hero presses the action key on or facing it, an automatic event at once.
	 */
	public void updateScene() {
		timer += 1 << 10;
		ActorState hero = getPlayer();
		if (hero == null || (phase != 0 && phase != 1)) {
			return;
		}
		int tx = (hero.posX >> 10) >> 4;
		int ty = (hero.posY >> 10) >> 4;
		boolean moved = tileKnown && (tx != lastTileX || ty != lastTileY);
		lastTileX = tx;
		lastTileY = ty;
		tileKnown = true;
		if (isInputEnabled() && checkTriggers(hero, tx, ty, moved)) {
			KeyEvent.getInstance().clearKeyState();
		}
	}

	/** The doors and events the hero sets off on tile tx,ty; true when one started. */
	private boolean checkTriggers(ActorState hero, int tx, int ty, boolean moved) {
		if (moved) {
			for (int i = 0; i < doors.length; ++i) {
				int[] d = doors[i];
				if (tx >= d[0] && ty >= d[1] && tx < d[0] + d[2] && ty < d[1] + d[3]) {
					hero.halt();
					changeMap(d[4], d[5], d[6]);
					return true;
				}
			}
		}
		boolean examine = hero.actionPressed;
		int fx = tx, fy = ty;
		switch (hero.state & 0xFFFF) {
		case 0:
		case 3:
			++fy;
			break;
		case 2:
		case 5:
			--fy;
			break;
		case 1:
		case 4:
			fx += (hero.state & 0x80000000) != 0 ? -1 : 1;
			break;
		}
		int[] ids = blockEvents != null && currentBlock < blockEvents.length ? blockEvents[currentBlock] : null;
		for (int i = 0; ids != null && i < ids.length; ++i) {
			SceneData e = getEvent(ids[i]);
			if (e == null || !e.isActive() || e.getEvents() == null) {
				continue;
			}
			if (e.trigger == SceneData.AUTO || (e.trigger == SceneData.STEP_ON ? moved && e.contains(tx, ty)
					: examine && (e.contains(tx, ty) || e.contains(fx, fy)))) {
				hero.halt();
				hero.actionPressed = false;
				runEvent(e);
				return true;
			}
		}
		return false;
	}

	// ---- script commands ----

	/**
	 * Map commands: 1..6 effects (setEffect), 10 full restore, 11 ferry menu, 12 exchange menu,
	 * 13 add a ferry destination, 14 menu page arg.
	 */
	public void runMapCommand(int cmd, int arg) {
		switch (cmd) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			setEffect(cmd, arg);
			break;
		case 10:
			restoreParty();
			break;
		case 11:
			openFerry();
			break;
		case 12:
			openExchange();
			break;
		case 13:
			setHomeMap(arg);
			break;
		case 14:
			openMenuPage(arg);
			break;
		}
	}

	/** Sub-commands: 0 go to map a1 at tile a2,a3; 1 move actor a1 (speed a2, distance a3); 2 battle a1..a3 of kind a4. */
	public void runSubCommand(int sub, int a1, int a2, int a3, int a4) {
		switch (sub) {
		case 0:
			changeMap(a1, a2, a3);
			break;
		case 1:
			moveActor(a1, a2, a3);
			break;
		case 2:
			startBattle(new int[] {a1, a2, a3}, a4);
			break;
		}
	}

	/** Goes to map m at its start. */
	public void enterMapById(int m) {
		changeMap(m, -1, -1);
	}

	/** Goes back to the map the hero came from, at its start. */
	public void exitMap() {
		changeMap(previousMap, -1, -1);
	}

	/** Ends the look of a cut-scene: flashing and effect pictures off, the stripes open. */
	public void onDestroy() {
		setEffect(2, 2);
		setEffect(5, 2);
		setEffect(6, 2);
		setEffect(3, 0);
	}
}
