package rpg.basic.actor;

import javax.microedition.lcdui.Graphics;
import module.ekernel.animation.Animation;
import module.ekernel.map.mutilayers.MultiLayerMap;
import rpg.basic.scene.BaseScene;
import rpg.basic.scene.Scene;
import rpg.basic.scene.SceneEvent;

/**
 * A map actor: fixed-point motion (px << 10), walls from the map's attribute layer, an animation
 * drawn by state, and the hooks the actor kinds override. States: 0 stand down, 1 stand side
 * (right), 2 stand up, 3 walk down, 4 walk side, 5 walk up, 14 stunned, 18..20 attack; bit 31
 * mirrors a side state to face left.
 */
public class ActorState extends Actor {

	/** Tile size in px, as the scripts assume. */
	public static final int TILE = 16;

	/** While set, symbol encounters do not start. */
	public static boolean encountersLocked;

	/** Pending sync flag carried by the save. */
	public static boolean savedFlag;

	/** Set while the game starts from a save. */
	public static boolean fromSave;

	/** Kind passed to the constructor (the createActor type). */
	public int kind;

	/** Definition id in the map (attachTo). */
	public int id = -1;

	public boolean active = true;

	public boolean disposed;

	/** Hidden by a script: not drawn. */
	public boolean hidden;

	/** A non-permanent actor is disposed when lifeTime counts down to 0. */
	public boolean permanent = true;

	public int lifeTime;

	/** X and y velocity of the base physics, px << 10 per frame. */
	public int downPressed;

	public int selectedIndex;

	public int accelX;

	public int accelY;

	/** Move of this frame, cut short by the walls. */
	public int stepX;

	public int stepY;

	/** RoamingActor's own velocity, the velocity it applied and its home point. */
	public int velX;

	public int velY;

	public int lastVelX;

	public int lastVelY;

	public int homeX;

	public int homeY;

	/** 6 steers by setMoveDir, 7 moves by tryMove without turning; else free. */
	public int moveMode;

	/** Animation action; bit 31 mirrored. */
	public int state;

	/** Facing; follows state. */
	public int direction;

	/** Interaction kind: 0 trigger only, 4..18 talkable. */
	public int action;

	/** Tick within the action. */
	public int frame;

	public Animation animation;

	public int drawArg;

	/** Sprite box in px relative to the anchor. */
	public int drawLeft = -8;

	public int drawRight = 8;

	public int drawTop = -24;

	public int drawBottom;

	/** Hit box in px relative to the anchor. */
	public int hitLeft = -6;

	public int hitRight = 6;

	public int hitTop = -12;

	public int hitBottom;

	/** When set, drawOverlay is skipped. */
	public boolean skipOverlay;

	public int keySequence;

	public int infoIndex = -1;

	public boolean aggressive;

	/** Set on the hero on the frame its talk key is first pressed. */
	public boolean actionPressed;

	/** Name shown above the actor, or null. */
	public String label;

	/** Terrain attribute under the feet. */
	public int terrain;

	public Scene scene;

	public BaseScene map;

	/** The script page this actor runs. */
	public SceneEvent sceneEvent;

	public Area area = new Area();

	/** Target of a scripted move, or null. */
	public Object moveTarget;

	private boolean blockedX;

	private boolean blockedY;

	private Animation marker;

	private int markerAction;

	private int markerTick;

	private int markerTime;

	private int moveFrames;

	private int actionLoops;

	private int nextState;

	private int lastX;

	private int lastY;

	/**
	 * Encounter data of the actor's definition.
	 */
	public static class Area {

		public int battleType;

		public int encounterGroup;

		/** Frames left before an encounter may start. */
		public int delay = 30;

		public int getEncounterGroup() {
			return this.encounterGroup;
		}

		/** Counts the start delay down, one frame a call. */
		public void refresh() {
			if (this.delay > 0) {
				this.delay--;
			}
		}
	}

	public ActorState() {
	}

	public ActorState(int kind, Animation anim) {
		this.kind = kind;
		this.animation = anim;
		if (anim != null) {
			int[] box = anim.getBounds(0);
			if (box[2] > box[0] && box[3] > box[1]) {
				this.drawLeft = box[0];
				this.drawTop = box[1];
				this.drawRight = box[2];
				this.drawBottom = box[3];
			}
		}
	}

	/** True for the standing states 0, 1, 2 (mirrored or not). */
	public static boolean isHaltState(int s) {
		s &= 0xFFFF;
		return s == 0 || s == 1 || s == 2;
	}

	public int getKind() {
		return this.kind;
	}

	public int getId() {
		return this.id;
	}

	public boolean isAggressive() {
		return this.aggressive;
	}

	public boolean isEnabled() {
		return this.active && !this.disposed;
	}

	public boolean isDisposed() {
		return this.disposed;
	}

	public void setActive(boolean state) {
		this.active = state;
	}

	/** Joins a map; the map owns the list. */
	public ActorState attachTo(Scene scene, int index) {
		this.scene = scene;
		if (scene instanceof BaseScene) {
			this.map = (BaseScene) scene;
		}
		this.id = index;
		return this;
	}

	/** Sets the script page this actor runs; false without one. */
	public boolean attachScene(SceneEvent event) {
		this.sceneEvent = event;
		return event != null;
	}

	/** Leaves the map: the map drops it on its next refresh. */
	public void detach() {
		this.disposed = true;
		this.active = false;
	}

	public void dispose() {
		this.disposed = true;
		this.active = false;
		this.marker = null;
	}

	// ------------------------------------------------------------------ per-frame chain

	public void updateState() {
		if (!isEnabled()) {
			return;
		}
		update();
		think();
		updatePhysics();
		if (this.moveFrames > 0 && --this.moveFrames == 0) {
			stopMoving();
		}
		if (this.markerTime > 0 && --this.markerTime == 0) {
			this.marker = null;
		}
		if (!this.permanent && --this.lifeTime <= 0) {
			dispose();
		}
		this.sortOrder = this.posY >> 10;
	}

	/** Behaviour before thinking; nothing by default. */
	public void update() {
	}

	/** Decides this frame's velocity; nothing by default. */
	public void think() {
	}

	public void updatePhysics() {
		if (!canUpdate()) {
			return;
		}
		applyFriction();
		this.downPressed += this.accelX;
		this.selectedIndex += this.accelY;
		this.stepX = this.downPressed;
		this.stepY = this.selectedIndex;
		updateFrame();
		applyMovement();
	}

	/** Moves by this frame's step, cut short by the walls. */
	public void applyMovement() {
		isBlockedY();
		isBlockedX();
		updateTerrain();
		resolveTerrain();
		this.posX += this.stepX;
		this.posY += this.stepY;
	}

	public boolean canUpdate() {
		return !this.disposed;
	}

	/** Acceleration dies away by half each frame. */
	public void applyFriction() {
		this.accelX /= 2;
		this.accelY /= 2;
	}

	/** Next tick of the action; at its end a counted action switches to its next state. */
	public void updateFrame() {
		if (this.animation == null) {
			return;
		}
		if (++this.frame >= this.animation.getFrameCount(this.state & 0xFFFF)) {
			this.frame = 0;
			if (this.actionLoops > 0 && --this.actionLoops == 0) {
				changeState(this.nextState);
			}
		}
	}

	public void changeState(int s) {
		if (this.state != s) {
			this.state = s;
			this.frame = 0;
		}
		this.direction = s;
	}

	public void setDirection(int dir) {
		this.direction = dir;
		changeState(dir);
	}

	public int getDirection() {
		return this.direction;
	}

	public int getState() {
		return this.state;
	}

	// ------------------------------------------------------------------ walls

	private MultiLayerMap mapInfo() {
		if (this.map == null) {
			return null;
		}
		return this.map.getMapInfo();
	}

	/** True when the hit box moved by dx,dy (px << 10) touches a wall. */
	private boolean hitsWall(int dx, int dy) {
		MultiLayerMap m = mapInfo();
		if (m == null) {
			return false;
		}
		int x = (this.posX + dx) >> 10;
		int y = (this.posY + dy) >> 10;
		return m.isBlockedRect(x + this.hitLeft, y + this.hitTop, x + this.hitRight, y + this.hitBottom + 1);
	}

	/** The longest move up to d along one axis that stays off the walls, in whole px. */
	private int freeStep(int d, boolean xAxis) {
		int s = d;
		while (s != 0) {
			if (!(xAxis ? hitsWall(s, this.stepY) : hitsWall(0, s))) {
				return s;
			}
			if (s > 0) {
				s = s > 1024 ? ((s - 1) & ~1023) : 0;
			} else {
				s = s < -1024 ? -((-s - 1) & ~1023) : 0;
			}
		}
		return 0;
	}

	/**
	 * True when a wall stops the x move (this frame's step, or the velocity when standing); the
	 * step is cut to reach the wall.
	 */
	public boolean isBlockedX() {
		int d = this.stepX != 0 ? this.stepX : this.downPressed;
		this.blockedX = false;
		if (d == 0 || hitsWall(0, 0)) {
			return false;
		}
		int free = freeStep(d, true);
		if (free == d) {
			return false;
		}
		if (this.stepX != 0) {
			this.stepX = free;
		}
		this.blockedX = true;
		return true;
	}

	public boolean isBlockedY() {
		int d = this.stepY != 0 ? this.stepY : this.selectedIndex;
		this.blockedY = false;
		if (d == 0 || hitsWall(0, 0)) {
			return false;
		}
		int free = freeStep(d, false);
		if (free == d) {
			return false;
		}
		if (this.stepY != 0) {
			this.stepY = free;
		}
		this.blockedY = true;
		return true;
	}

	/** Whether the last move ran into a wall. */
	public boolean isBlocked() {
		return this.blockedX || this.blockedY;
	}

	/** Whether this actor touches the hero. */
	public boolean isColliding() {
		ActorState hero = hero();
		return hero != null && hero != this && overlaps(hero);
	}

	/** Reads the terrain attribute under the feet. */
	public void updateTerrain() {
		MultiLayerMap m = mapInfo();
		if (m == null) {
			return;
		}
		this.terrain = m.getAttr((this.posX >> 10) / m.tileWidth, (this.posY >> 10) / m.tileHeight);
	}

	/** A diagonal move into a wall corner keeps only its x part. */
	public void resolveTerrain() {
		if (this.stepX != 0 && this.stepY != 0 && hitsWall(this.stepX, this.stepY) && !hitsWall(0, 0)) {
			this.stepY = 0;
		}
	}

	/** Velocity of RoamingActor's physics stops at a wall on each side. */
	public boolean hitTopWall() {
		if (this.velY < 0 && hitsWall(0, this.velY)) {
			this.velY = 0;
			return true;
		}
		return false;
	}

	public boolean hitBottomWall() {
		if (this.velY > 0 && hitsWall(0, this.velY)) {
			this.velY = 0;
			return true;
		}
		return false;
	}

	public boolean hitLeftWall() {
		if (this.velX < 0 && hitsWall(this.velX, 0)) {
			this.velX = 0;
			return true;
		}
		return false;
	}

	public boolean hitRightWall() {
		if (this.velX > 0 && hitsWall(this.velX, 0)) {
			this.velX = 0;
			return true;
		}
		return false;
	}

	/** Turns a RoamingActor to walk where its velocity points. */
	public void updateFacing() {
		int ax = Math.abs(this.velX);
		int ay = Math.abs(this.velY);
		if (ax == 0 && ay == 0) {
			return;
		}
		if (ax >= ay) {
			changeState(this.velX > 0 ? 4 : 0x80000000 | 4);
		} else {
			changeState(this.velY > 0 ? 3 : 5);
		}
	}

	public void saveVelocity() {
		this.lastVelX = this.velX;
		this.lastVelY = this.velY;
	}

	// ------------------------------------------------------------------ other actors

	private ActorState hero() {
		if (this.scene == null) {
			return null;
		}
		Object p = this.scene.getPlayer();
		return p instanceof ActorState ? (ActorState) p : null;
	}

	/** Whether the hit boxes overlap. */
	public boolean overlaps(ActorState o) {
		return overlaps(o, 0);
	}

	private boolean overlaps(ActorState o, int grow) {
		int ax = this.posX >> 10;
		int ay = this.posY >> 10;
		int bx = o.posX >> 10;
		int by = o.posY >> 10;
		return ax + this.hitLeft - grow < bx + o.hitRight && bx + o.hitLeft < ax + this.hitRight + grow
				&& ay + this.hitTop - grow < by + o.hitBottom && by + o.hitTop < ay + this.hitBottom + grow;
	}

	public boolean collidesWith(ActorState o) {
		return o != null && overlaps(o);
	}

	/** Whether the hero stands within 4 px of this actor. */
	public boolean isTouchingPlayer() {
		ActorState hero = hero();
		return hero != null && hero != this && overlaps(hero, 4);
	}

	/**
	 * Whether the hero faces this actor and pressed its talk key this frame, so a closed dialogue
	 * does not reopen at once.
	 */
	public boolean isFacingPlayer() {
		ActorState hero = hero();
		if (hero == null || hero == this || !hero.actionPressed) {
			return false;
		}
		int dx = this.posX - hero.posX;
		int dy = this.posY - hero.posY;
		switch (hero.state & 0xFFFF) {
		case 0:
		case 3:
			return dy > 0;
		case 2:
		case 5:
			return dy < 0;
		case 1:
		case 4:
			return (hero.state & 0x80000000) != 0 ? dx < 0 : dx > 0;
		}
		return false;
	}

	/** Symbol encounter: the start delay has run out and the hero touches this actor. */
	public boolean isEncounterReady() {
		return this.area.delay == 0 && isColliding();
	}

	public boolean isMoving() {
		return this.downPressed != 0 || this.selectedIndex != 0 || this.velX != 0 || this.velY != 0;
	}

	public boolean isReady() {
		return !isMoving();
	}

	// ------------------------------------------------------------------ hooks

	public boolean isAttacking() {
		return false;
	}

	/** The action key; the hero talks with it. */
	public void onAction() {
	}

	public void startPatrol(int baseX, int dist, int speed) {
		this.downPressed = speed << 10;
	}

	public void resetMotion(int dir) {
		this.downPressed = 0;
		this.selectedIndex = 0;
	}

	/** Sets the move mode and velocity in px per frame. */
	public void onMove(int type, int vx, int vy) {
		this.moveMode = type;
		this.downPressed = vx << 10;
		this.selectedIndex = vy << 10;
	}

	protected void stopMoving() {
		this.downPressed = 0;
		this.selectedIndex = 0;
	}

	protected void stopMovement() {
		stopMoving();
	}

	protected void turn(int dir) {
		setDirection(dir);
	}

	protected boolean shouldAct() {
		return false;
	}

	protected boolean canAct() {
		return false;
	}

	protected boolean triggerScript() {
		return false;
	}

	public Object getTarget() {
		return this.moveTarget;
	}

	public Object getMovePath() {
		return this.moveTarget;
	}

	/** Move mode 7: true when the way toward dir is free, so the actor keeps its facing. */
	public boolean tryMove(int dir) {
		return !hitsWall(this.downPressed, this.selectedIndex);
	}

	/** Move mode 6: the velocity's speed is kept and pointed toward dir. */
	public void setMoveDir(int dir) {
		int speed = Math.max(Math.abs(this.downPressed), Math.abs(this.selectedIndex));
		switch (dir & 0xFFFF) {
		case 3:
			this.downPressed = 0;
			this.selectedIndex = speed;
			break;
		case 5:
			this.downPressed = 0;
			this.selectedIndex = -speed;
			break;
		case 4:
			this.downPressed = (dir & 0x80000000) != 0 ? -speed : speed;
			this.selectedIndex = 0;
			break;
		}
	}

	// ------------------------------------------------------------------ position

	public void setPosition(int tx, int ty) {
		this.posX = (tx * TILE + TILE / 2) << 10;
		this.posY = (ty * TILE + TILE - 1) << 10;
		this.homeX = this.posX;
		this.homeY = this.posY;
		this.sortOrder = this.posY >> 10;
	}

	public void setPosition(int tx, int ty, int s) {
		setPosition(tx, ty);
		changeState(s);
	}

	/** Tile column of the anchor. */
	public int getPosX() {
		return (this.posX >> 10) / TILE;
	}

	/** Tile row whose setPosition spot (its bottom px row) is nearest the anchor. */
	public int getPosY() {
		return ((this.posY >> 10) - TILE / 2 + 1) / TILE;
	}

	/** Anchor in px << 10. */
	public int getX() {
		return this.posX;
	}

	public int getY() {
		return this.posY;
	}

	public void snapTo(int x, int y) {
		this.posX = x;
		this.posY = y;
		this.sortOrder = y >> 10;
	}

	public void moveTo(int tx, int ty) {
		setPosition(tx, ty);
	}

	/** Puts the anchor on the tile whose top-left is fx,fy (px << 10), in state s. */
	public void placeAt(int fx, int fy, int s) {
		snapTo(fx + ((TILE / 2) << 10), fy + ((TILE - 1) << 10));
		this.homeX = this.posX;
		this.homeY = this.posY;
		changeState(s);
	}

	// ------------------------------------------------------------------ script control

	/** Stops and stands in the current facing. */
	public void halt() {
		this.downPressed = 0;
		this.selectedIndex = 0;
		this.velX = 0;
		this.velY = 0;
		this.moveFrames = 0;
		int s = this.state & 0xFFFF;
		if (s >= 3 && s <= 5) {
			changeState((this.state & 0x80000000) | (s - 3));
		}
	}

	public void resumeMove() {
		this.active = true;
	}

	public void advance() {
		updateFrame();
	}

	public void reset() {
		halt();
		this.actionLoops = 0;
		this.moveTarget = null;
	}

	public void setValueFlagged(int s) {
		changeState(s);
	}

	/** Velocity in half px per frame. */
	public void setVelocity(int halfX, int halfY) {
		this.downPressed = halfX << 9;
		this.selectedIndex = halfY << 9;
	}

	public void setMirror(boolean mirror) {
		changeState(mirror ? this.state | 0x80000000 : this.state & 0x7FFFFFFF);
	}

	/** Walks vx,vy px per frame for the given frames, facing the way it goes. */
	public void setMovement(int vx, int vy, int frames) {
		this.downPressed = vx << 10;
		this.selectedIndex = vy << 10;
		this.moveFrames = frames;
		if (vx != 0) {
			changeState(vx > 0 ? 4 : 0x80000000 | 4);
		} else if (vy != 0) {
			changeState(vy > 0 ? 3 : 5);
		}
	}

	/** Plays action a loops times (0 = until changed), then switches to state next. */
	public void setAction(int a, int loops, int next) {
		changeState(a);
		this.frame = 0;
		this.actionLoops = loops;
		this.nextState = next;
	}

	public boolean isFinished() {
		return this.actionLoops <= 0 && this.moveFrames <= 0 && !isMoving();
	}

	public boolean isDead() {
		return this.disposed;
	}

	// ------------------------------------------------------------------ markers

	/** Shows action a of an animation above the head until hidden. */
	public void showMarker(int anim, int a) {
		Animation m = Animation.get(anim);
		if (this.marker != m || this.markerAction != a) {
			this.markerTick = 0;
		}
		this.marker = m;
		this.markerAction = a;
		this.markerTime = 0;
	}

	public void hideMarker() {
		if (this.markerTime == 0) {
			this.marker = null;
		}
	}

	/** A speech bubble: action a of animation 110 for its own length (kind is not needed). */
	public void startTextBubble(int kind, int a) {
		showMarker(110, a);
		this.markerTime = Math.max(1, this.marker.getFrameCount(a));
	}

	/** Action a of animation anim above the head for time frames. */
	public void loadStateData(int anim, int a, int time) {
		showMarker(anim, a);
		this.markerTime = time > 0 ? time : Math.max(1, this.marker.getFrameCount(a));
	}

	// ------------------------------------------------------------------ drawing

	public void draw(Graphics g, int camX, int camY, int layer) {
		if (this.hidden) {
			return;
		}
		paint(g, camX, camY, layer);
	}

	public void paint(Graphics g, int camX, int camY, int layer) {
		drawActor(g, camX, camY, layer);
	}

	/** Draws the current frame at the anchor, then the marker and the overlay. */
	public void drawActor(Graphics g, int camX, int camY, int offset) {
		int rx = (this.posX >> 10) - camX + offset;
		int ry = (this.posY >> 10) - camY + offset;
		if (rx + this.drawRight < 0 || rx + this.drawLeft > g.getClipX() + g.getClipWidth()
				|| ry + this.drawBottom < 0 || ry + this.drawTop - 32 > g.getClipY() + g.getClipHeight()) {
			return;
		}
		if (this.animation != null) {
			this.animation.draw(g, rx, ry, this.state, this.frame, this.drawArg);
		}
		drawDecorations(g, rx, ry);
		if (!this.skipOverlay) {
			drawOverlay(g);
		}
	}

	/** The marker above the head at screen rx,ry. */
	public void drawDecorations(Graphics g, int rx, int ry) {
		this.lastX = rx;
		this.lastY = ry;
		if (this.marker == null) {
			return;
		}
		int n = this.marker.getFrameCount(this.markerAction);
		if (n > 0) {
			this.marker.draw(g, rx, ry + this.drawTop - 2, this.markerAction, this.markerTick % n, 0);
			this.markerTick++;
		}
	}

	/** The name label above the head, at the spot drawDecorations saw last. */
	public void drawOverlay(Graphics g) {
		if (this.label == null) {
			return;
		}
		g.setColor(0xFFFFFF);
		g.drawString(this.label, this.lastX, this.lastY + this.drawTop - 2, Graphics.HCENTER | Graphics.BOTTOM);
	}
}
