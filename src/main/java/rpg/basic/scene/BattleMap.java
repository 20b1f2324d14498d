package rpg.basic.scene;

import rpg.basic.actor.ActorState;

/**
 * The map as the saved state sees it: its number and the hero.
 */
public interface BattleMap {
	int getMapId();

	ActorState getPlayer();
}
