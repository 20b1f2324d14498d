package rpg.basic.scene;

/**
 * The script engine. It runs the pages given to start one after another, node by node, until a
 * node has to wait (a dialog, a timer, an actor); the next update goes on from there.
 *
 * Opcodes (arguments in order; "text" is the node's text):
 * 0 END ends the page · 1 WAIT frames · 2 TALK portrait,position,style + "Name：text" ·
 * 3 SPEAK speakerCode,style + "Name：text" · 4 MSG + text · 5 ASK + "question|first|second"
 * (the answer, 0 or 1, -1 when cancelled, is kept for JNE) · 6 JNE value,n skips n nodes when the
 * answer is not value · 7 JMP n skips n nodes · 10 CMD id,a1,a2,a3,a4 · 11 FLAG group,flag ·
 * 12 GIVE id,a1,a2 · 13 TAKE id,a1,a2 · 14 PARTY action,member · 15 SHOP page ·
 * 16 BATTLE e1,e2,e3,battleId,boss · 17 CAMERA tx,ty,reset · 18 CAMRESET · 20 APOS id,tx,ty ·
 * 21 AFACE id,state,mirror · 22 AMOVE id,speed,dist · 23 AWAIT id · 24 AON id · 25 AOFF id ·
 * 26 ASHOW id,visible · 27 SPAWN type,tx,ty,mode,life.
 */
public class EventManager {
	public static final int END = 0, WAIT = 1, TALK = 2, SPEAK = 3, MSG = 4, ASK = 5, JNE = 6, JMP = 7;
	public static final int CMD = 10, FLAG = 11, GIVE = 12, TAKE = 13, PARTY = 14, SHOP = 15, BATTLE = 16;
	public static final int CAMERA = 17, CAMRESET = 18;
	public static final int APOS = 20, AFACE = 21, AMOVE = 22, AWAIT = 23, AON = 24, AOFF = 25, ASHOW = 26, SPAWN = 27;

	/** Nodes run in one update at most, so a script that loops back on itself cannot hang a frame. */
	private static final int MAX_STEPS = 64;

	private static final int WAIT_NONE = 0, WAIT_FRAMES = 1, WAIT_DIALOG = 2, WAIT_ANSWER = 3, WAIT_ACTOR = 4, WAIT_FRAME = 5;

	private static EventManager instance;

	private SceneEvent[] events;
	private ScriptHandler handler;
	private int eventIndex;
	private int pc;
	private boolean running;
	private int waitMode;
	private int waitCount;
	private int result;

	public static EventManager getInstance() {
		if (instance == null) {
			instance = new EventManager();
		}
		return instance;
	}

	public boolean isRunning() {
		return running;
	}

	/** Starts running events (in turn) on handler. */
	public void start(SceneEvent[] events, ScriptHandler handler) {
		this.events = events;
		this.handler = handler;
		this.eventIndex = 0;
		this.pc = 0;
		this.waitMode = WAIT_NONE;
		this.result = 0;
		this.running = events != null && events.length > 0;
	}

	/** Drops the running script. */
	public void stop() {
		running = false;
		events = null;
		handler = null;
		waitMode = WAIT_NONE;
	}

	/** Runs nodes until one waits or the last page ends; called once a frame. */
	public void update() {
		if (!running) {
			return;
		}
		if (!isWaitOver()) {
			return;
		}
		for (int steps = 0; running && steps < MAX_STEPS; ++steps) {
			SceneNode[] nodes = eventIndex < events.length && events[eventIndex] != null
					? events[eventIndex].getNodes() : null;
			if (nodes == null || pc >= nodes.length) {
				nextEvent();
				continue;
			}
			SceneNode node = nodes[pc++];
			if (node != null && execute(node)) {
				return;
			}
		}
	}

	private void nextEvent() {
		++eventIndex;
		pc = 0;
		if (events == null || eventIndex >= events.length) {
			stop();
		}
	}

	private static BaseScene scene() {
		return (BaseScene) SceneManager.getInstance().getScene();
	}

	/** True when the node the script waits on is done. */
	private boolean isWaitOver() {
		switch (waitMode) {
		case WAIT_FRAMES:
			if (--waitCount > 0) {
				return false;
			}
			break;
		case WAIT_DIALOG:
			if (!scene().isDialogClosed()) {
				return false;
			}
			break;
		case WAIT_ANSWER:
			if (!scene().isDialogClosed()) {
				return false;
			}
			result = handler.getAnswer();
			break;
		case WAIT_ACTOR:
			if (!handler.isActorFinished(waitCount)) {
				return false;
			}
			break;
		}
		waitMode = WAIT_NONE;
		return true;
	}

	/** Runs one node; true when the script must wait. */
	private boolean execute(SceneNode n) {
		ScriptHandler h = handler;
		switch (n.op) {
		case END:
			nextEvent();
			return false;
		case WAIT:
			waitCount = n.arg(0);
			waitMode = WAIT_FRAMES;
			return waitCount > 0;
		case TALK: {
			String text = n.text;
			int colon = text.indexOf("：");
			scene().showDialog(n.arg(0), colon < 0 ? "" : text.substring(0, colon), text.substring(colon + 1), n.arg(1), n.arg(2));
			waitMode = WAIT_DIALOG;
			return true;
		}
		case SPEAK:
			scene().showSpeech(n.arg(0), n.text, n.arg(1), 0);
			waitMode = WAIT_DIALOG;
			return true;
		case MSG:
			h.showMessage(n.text);
			waitMode = WAIT_DIALOG;
			return true;
		case ASK: {
			String[] parts = split(n.text);
			scene().setSelection(-1);
			h.askQuestion(parts[0], parts[1], parts[2]);
			waitMode = WAIT_ANSWER;
			return true;
		}
		case JNE:
			if (result != n.arg(0)) {
				pc += n.arg(1);
			}
			return false;
		case JMP:
			pc += n.arg(0);
			return false;
		case CMD:
			h.executeCommand(n.arg(0), n.arg(1), n.arg(2), n.arg(3), n.arg(4));
			return false;
		case FLAG:
			h.setGameFlag(n.arg(0), n.arg(1));
			return false;
		case GIVE:
			h.applyModifier(n.arg(0), n.arg(1), n.arg(2));
			return false;
		case TAKE:
			h.setModifier(n.arg(0), n.arg(1), n.arg(2));
			return false;
		case PARTY:
			h.changeParty(n.arg(0), n.arg(1));
			return false;
		case SHOP:
			h.enterMap(n.arg(0));
			waitMode = WAIT_FRAME;
			return true;
		case BATTLE:
			h.startScriptBattle(n.arg(0), n.arg(1), n.arg(2), n.arg(3), n.arg(4));
			waitMode = WAIT_FRAME;
			return true;
		case CAMERA:
			h.setCameraAt(n.arg(0), n.arg(1), n.arg(2));
			return false;
		case CAMRESET:
			h.refreshView();
			return false;
		case APOS:
			h.setActorPosition(n.arg(0), n.arg(1), n.arg(2));
			return false;
		case AFACE:
			h.setActorFlag(n.arg(0), n.arg(1), n.arg(2));
			return false;
		case AMOVE:
			h.executeCommand(9, n.arg(0), n.arg(1), n.arg(2), 1);
			return false;
		case AWAIT:
			waitCount = n.arg(0);
			waitMode = WAIT_ACTOR;
			return true;
		case AON:
			h.activateActor(n.arg(0));
			return false;
		case AOFF:
			h.deactivateActor(n.arg(0));
			return false;
		case ASHOW:
			h.executeCommand(8, n.arg(0), n.arg(1), 0, 0);
			return false;
		case SPAWN:
			h.spawnTimedActor(n.arg(0), n.arg(1), n.arg(2), n.arg(3), n.arg(4));
			return false;
		}
		return false;
	}

	/** "q|a|b" into its three parts; missing parts are empty. */
	private static String[] split(String text) {
		String[] parts = {"", "", ""};
		int start = 0;
		for (int i = 0; i < 3; ++i) {
			int bar = text.indexOf('|', start);
			if (bar < 0 || i == 2) {
				parts[i] = text.substring(start);
				break;
			}
			parts[i] = text.substring(start, bar);
			start = bar + 1;
		}
		return parts;
	}
}
