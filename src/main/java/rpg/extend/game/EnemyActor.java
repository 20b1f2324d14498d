/*
 * Drives a map actor from a SceneEvent. On each updateAi call it checks the scene's trigger
 * condition and, when it holds, runs the scene's nodes through SceneDirector with the map's script
 * bridge. aiState is 0 without a scene target and 1 with one. startAction sets it to 3, and
 * updateReturn recomputes it once the director is no longer busy. setTarget and hasReachedTarget
 * bound horizontal movement around a point, stopping motion once the actor leaves the range. draw
 * shows a marker while a move action touches the player.
 */
package rpg.extend.game;

import javax.microedition.lcdui.Graphics;
import module.ekernel.animation.Animation;
import rpg.basic.actor.ActorState;
import rpg.basic.scene.SceneDirector;
import rpg.basic.scene.SceneEvent;
import rpg.basic.scene.SceneNode;
import rpg.basic.util.BasicUtil;
import rpg.extend.script.ScriptBridge;

/**
 * The inherited downPressed and selectedIndex hold motion values with 10 fractional bits, as
 * setTarget and turn set them.
 */
public class EnemyActor extends ActorState {
    protected SceneEvent scene;

    private int aiState;
    private int savedDir;
    private int cooldown;
    public EnemyActor(int id, Animation anim) {
        super(id, anim);
    }

    public boolean attachScene(SceneEvent event) {
        scene = event;
        return super.attachScene(scene);
    }

    /**
     * After every move, the state is recomputed from whether the scene has a target.
     */
    public void onMove(int speedType, int speedX, int speedY) {
        super.onMove(speedType, speedX, speedY);
        updateAiState();
    }

    /**
     * The dir argument is not used; only both motion values are zeroed.
     */
    public void resetMotion(int dir) {
        downPressed = 0;
        selectedIndex = 0;
    }

    public void detach() {
        scene = null;
        super.detach();
    }


    public void dispose() {
        scene = null;
        super.dispose();
    }

    /**
     * The range check runs first, so motion stops at the target even when the actor is disabled.
     * An idle actor (action 0) only checks its trigger; aiState is consulted only while it does
     * something else.
     */
    public void updateAi() {
        if (hasReachedTarget()) {
            selectedIndex = 0;
            downPressed = 0;
        }
        if (!isEnabled()) {
            return;
        }
        if (isIdle()) {
            if (shouldAct()) {
                startAction();
            }
            return;
        }
        switch (aiState) {
            case 0: {
                updateIdle();
                break;
            }
            case 1: {
                updateWalk();
                break;
            }
            // State 3 waits for the director; any state other than 0, 1 and 3 does nothing here.
            case 3: {
                updateReturn();
                break;
            }
        }
    }

    public boolean isIdle() {
        switch (action) {
            case 0: {
                return true;
            }
        }
        return false;
    }

    private final void pickCooldown() {
        cooldown = BasicUtil.random(20, true) + 20;
    }

    public void updateWalk() {
        if (shouldAct()) {
            startAction();
            return;
        }
    }

    public final void updateIdle() {
        if (shouldAct()) {
            startAction();
            return;
        }
    }

    /**
     * Restores aiState from the scene target and then zeroes motion. savedDir is passed, but
     * resetMotion ignores it.
     */
    public final void updateReturn() {
        if (!SceneDirector.getInstance().isBusy()) {
            updateAiState();
            resetMotion(savedDir);
        }
    }

    private final boolean hasSceneTarget() {
        return scene != null && scene.getTarget() != null;
    }

    private final void updateAiState() {
        if (hasSceneTarget()) {
            aiState = 1;
            pickCooldown();
            return;
        }
        aiState = 0;
    }

    /**
     * The direction is saved before onFinish, which subclasses may override. aiState 3 then holds
     * the actor until SceneDirector is no longer busy.
     */
    public final void startAction() {
        savedDir = direction;
        onFinish();
        aiState = 3;
    }

    public void onFinish() {
    }

    /**
     * Velocity is set only when a move path exists. 11264 is 11 << 10, so each of the four handled
     * codes moves 11 whole units per step along one axis. setDirection is skipped when the
     * direction is already dir.
     */
    protected void turn(int dir) {
        if (getMovePath() != null) {
            switch (dir) {
                case -2147483644: {
                    downPressed = -11264;
                    selectedIndex = 0;
                    break;
                }
                case 3: {
                    downPressed = 0;
                    selectedIndex = 11264;
                    break;
                }
                case 4: {
                    downPressed = 11264;
                    selectedIndex = 0;
                    break;
                }
                case 5: {
                    downPressed = 0;
                    selectedIndex = -11264;
                    break;
                }
            }
        }

        if (direction == dir) {
            return;
        }
        setDirection(dir);
    }

    /**
     * Zeroes both motion values and switches each of the four codes that turn handles to a paired
     * code; any other direction is left as it is.
     */
    protected void stopMovement() {
        selectedIndex = 0;
        downPressed = 0;

        switch (direction) {
            case -2147483644: {
                setDirection(-2147483647);
                break;
            }
            case 3: {
                setDirection(0);
                break;
            }
            case 4: {
                setDirection(1);
                break;
            }
            case 5: {
                setDirection(2);
                break;
            }
        }
    }


    /**
     * triggerScript, which runs the scene, is reached only on an active map when the trigger
     * condition holds.
     */
    protected boolean shouldAct() {
        if (map.isActive() && canAct()) {
            return triggerScript();
        }
        return false;
    }

    protected boolean canAct() {
        if (scene == null) {
            return false;
        }
        // Type 1 needs the actor to face and touch the player, and type 2 only to touch. Type 3
        // fires on every check, while type 0 and unknown types never fire.
        switch (scene.getTriggerType()) {
            case 0: {
                return false;
            }
            case 1: {
                return (isFacingPlayer() && isTouchingPlayer());
            }
            case 2: {
                return isTouchingPlayer();
            }
            case 3: {
                return true;
            }
        }
        return false;
    }

    public void draw(Graphics g, int x, int y, int id) {
        if (this.hidden && !this.inView) {
            return;
        }
        super.draw(g, x, y, id);
        // The marker shows only on an active map, during a move action, while touching the player;
        // otherwise each draw hides it.
        if (map.isActive() && isMoveAction(action) && isTouchingPlayer()) {
            showMarker(110, 7);
        } else {
            hideMarker();
        }
    }

    public boolean isMoveAction(int id) {
        // Actions 4 through 18 inclusive count as move actions.
        if (id < 4 || id > 18) {
            return false;
        }
        return true;
    }

    protected boolean triggerScript() {
        SceneNode[] nodes = scene.getNodes();
        if (nodes != null) {
            SceneDirector sceneDirector = SceneDirector.getInstance();
            // The map must be a MapScene. Its script bridge is created on first use and reused by
            // later triggers.
            if (((MapScene)map).script == null) {
                GameController.getInstance();
                ((MapScene)map).script = ScriptBridge.getInstance(GameController.getGraphics(), (MapScene)map);
            }
            // The director's result decides whether startAction follows in updateAi and its
            // helpers.
            return sceneDirector.run(nodes, ((MapScene)map).script);
        }
        return false;
    }

    private static final int[] DIRS = {1, -2147483647, 0, 2};

    private int targetX;
    private int range;
    /**
     * originX becomes targetX, and speed becomes the starting downPressed in fixed point; speed 3
     * gives 3072.
     */
    public void setTarget(int originX, int range, int speed) {
        clearTarget();

        downPressed = speed << 10;
        this.targetX = originX;
        this.range = range;
    }

    // True once the actor has left the range around targetX, is blocked, or rests on targetX.
    private boolean hasReachedTarget() {
        // A range of 0 or less turns the check off. currentX drops the 10 fractional bits of posX.
        // With targetX 100 and range 20, currentX 121 counts as reached, and so does currentX 100
        // with downPressed 0.
        if (range > 0) {
            int currentX = posX >> 10;

            if (Math.abs(currentX - targetX) > range || isBlocked() || isColliding() ||
                currentX - targetX == 0 && downPressed == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * A range of 0 turns the reached check off until setTarget sets a new one.
     */
    private void clearTarget() {
        targetX = 0;
        range = 0;
    }
    public EnemyActor() {
    }

    private boolean hidden;
    private boolean inView;
}
