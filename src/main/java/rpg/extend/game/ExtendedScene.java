package rpg.extend.game;

import module.ekernel.animation.Animation;
import rpg.basic.scene.GameScene;

public class ExtendedScene extends EnemyActor {
    public ExtendedScene(int id, Animation animation) {
        super(id, animation);
    }

    /**
     * Always reports success, whatever the base class does.
     */
    public boolean attachScene(GameScene scene) {
        super.attachScene(scene);
        return true;
    }

    /**
     * Acts only at key sequence 0: marks the info for the current map, then runs the
     * script.
     */
    protected boolean shouldAct() {
        switch (keySequence) {
            case 0:
                if (canAct()) {
                    PartyFormation.markInfo(GameController.getInstance().getBattleMap().getMapId(), infoIndex);
                    return triggerScript();
                }
                break;
            default:
                break;
        }

        return false;
    }
}
