/*
 * Runs an enemy in battle from a database record. load copies the record's stats and its parallel
 * lists of action ids and chances. On each turn performAction moves to the next valid action,
 * rolls against that action's chance and sets up a skill, an item, a flee or the default action.
 * The overridden phase hooks (onBegin, onIdle, runPreStep, runStartStep, runEndStep, onHurt) set
 * waitTimer and actionData[2] as the actor's animation moves on. actionData is shared state: slot
 * 0 marks fleeing (4) or a changed target (5), slot 1 chooses how processTurn ends the turn, and
 * slot 12 holds the skill record id. The reward getters return record values only once the actor
 * is dead.
 */
package rpg.extend.game;

import javax.microedition.lcdui.Graphics;
import module.ekernel.animation.Animation;
import rpg.basic.db.DbRecord;
import rpg.basic.util.BasicUtil;
import rpg.extend.db.RecordDatabase;

/**
 * Record-driven enemy combatant. isEnemyTurn is always true and isReviving always false.
 */
public class CombatActor extends Combatant
{
	private int[] cooldowns = new int[3];
	
	/**
	 * Current slot in actionIds and actionChances; -1 means no slot is chosen yet, and load sets
	 * it back to -1.
	 */
	private int actionIndex;
	
	public DbRecord data;
	/**
	 * actionIds and actionChances are parallel, copied from record fields 8 and 9 in load.
	 */
	private int[] actionIds;
	private int[] actionChances;

	private final void initBattleState()
	{
	}

	/**
	 * Only -1 marks an empty slot; every other id, 0 included, is valid.
	 */
	private final boolean isValidAction(int actionId)
	{
		switch (actionId) {
		case -1:
			return false;
		case 0:
			return true;
		}
		return true;
	}

	protected void onHit()
	{
		// While isNotDone holds it only notifies the battle; otherwise the full action pipeline
		// runs, and that pipeline notifies at its end.
		if (this.isNotDone()){
			this.notifyBattle();
		}
		else
			this.performAction();
	}

	/**
	 * Each stage re-checks isFleeing, so a lock set midway stops the rest.
	 */
	private final void performAction()
	{
		if (this.isFleeing()) {
			return;
		}

		// actionIndex must move before executeAction reads it, so each turn uses the next slot of
		// the list.
		this.advanceAction();

		this.executeAction();

		this.processTurn();

		this.notifyBattle();
	}

	public final void setDefaultDelay(){this.lane = 40; }

	public final void onTurnEnd2()
	{
	}

	private final void advanceAction()
	{
		if (this.isFleeing()) {
			return;
		}
		
		this.findNextAction();
	}

	/**
	 * Moves to the next valid slot. Past the end it sets -1, and executeAction then moves on from the
	 * start, so the list cycles.
	 */
	private final void findNextAction()
	{
		// Trace with actionIds {5, -1, 7} starting at -1: the first call stops at slot 0, the next
		// skips slot 1 and stops at 2, and the third finds no room left and sets -1.
		while (this.actionIndex < this.actionIds.length - 1) {
			++this.actionIndex;
			if (this.isValidAction(this.actionIds[this.actionIndex])) {
				return;
			}
		}
		this.actionIndex = -1;
	}

	private final void executeAction() {
		if (this.isFleeing()) {
			return;
		}
		
		if (!this.isStunned2()) {
			this.onTurnEnd2();
		}
		
		// After a wrap to -1 this restarts from the first valid slot, so in the trace above the
		// action after 7 is 5 again.
		if (this.actionIndex <= -1) {
			this.findNextAction();
		}

		int actionId = this.chooseActionId();
		// 0 means no chosen action and fills the default action data; 100 flees; 101 and 102 both
		// set up item 0; any other id is passed to setupSkill as a skill id.
		switch (actionId) {

		case 0:
			this.fillActionData();
			return;

		case 100:
			this.performFlee();
			return;

		case 101:
			this.setupItem(0);
			return;

		case 102:
			this.setupItem(0);
			return;

		default:
			this.setupSkill(actionId, 0);
			return;
		}
	}


	public int chooseActionId()
	{
		if (!this.isReadyToAct()) {
			return 0;
		}
		int roll = BasicUtil.random(100, true);
		// Each chance unit is worth 10 on the 100-range roll: a stored chance of 3 picks the
		// action when the roll is below 30, otherwise 0 is returned.
		if (roll < this.actionChances[this.actionIndex] * 10) {
			return this.actionIds[this.actionIndex];
		}
		return 0;
	}


	private void performFlee()
	{
		this.prepareFlee();
	}

	private final void processTurn()
	{
		if (this.isFleeing()) {
			return;
		}

		// actionData[1] of 7 or 2 ends the turn by clearing the formation and row. A value of 1
		// builds a one-actor formation, and any other value ends the turn through endTurn, which
		// does the same clearing.
		if (this.isSpecialState()) {
			this.clearFormation();
			this.resetRow();
			return;
		}

		if (this.isAttackState()) {
			this.setupCounterAttack();
			return;
		}

		this.endTurn();
	}

	private final void setupCounterAttack()
	{
		// Only this actor goes into members before buildFormation, and currentRow returns to 0
		// because onBegin and onIdle read formation[currentRow].
		this.members[0] = this;
		this.memberCount = 1;
		this.buildFormation();
		this.currentRow = 0;
	}

	private final void finishAction()
	{
		this.clearFormation();
		this.resetRow();
	}

	private final void endTurn()
	{
		this.finishAction();
	}

	private final boolean isAttackState()
	{
		return this.actionData[1] == 1;
	}

	private final boolean isSpecialState()
	{
		return (this.actionData[1] == 7) || (this.actionData[1] == 2);
	}

	protected void onRecover(){}




	protected boolean isReviving()
	{
		return false;
	}

	protected boolean isStunned2()
	{
		return false;
	}

	public boolean isSkillAction()
	{
		// Record field 10 is also the animation kind that load uses, so ids 50 to 55 mark actors
		// that animate their own skill pose in onIdle.
		switch (this.data.getInt(10)) {
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
			return true;
		}
		return false;
	}

	private final boolean isFleeing()
	{
		return actionData[0] == 4;
	}

	protected final void collectOpponents()
	{
		memberCount = battle.collectAllyTargets(members);
	}


	protected final void collectOwnSide()
	{
		memberCount = battle.collectReadyEnemies(members);
	}

	protected boolean isDrawn()
    {
        return !isHidden();
    }

	/**
	 * True while the actor is hidden (visible cleared); a dead actor stays drawn so its popups
	 * finish.
	 */
	private final boolean isHidden()
	{
		return !this.visible;
	}
	
	protected void onTargetChange()
	{
		actionData[0] = 5;
	}

	/**
	 * Exp, money, cultivation and reputation come from record fields 1, 7, 2 and 13. A living
	 * actor yields 0, or null for the drop list read from field 6.
	 */
	protected int getExpReward()
	{
		if (this.isDead()) {
			return this.data.getInt(1);
		}
		return 0;
	}

	protected int[] getDropItemIds()
	{
		if (!this.isDead()) {
			return null;
		}
		return this.data.getIntArray(6);
	}

	protected int getMoneyReward()
	{
		if (this.isDead()) {
			return this.data.getInt(7);
		}
		return 0;
	}

	protected int getCultivationReward()
	{
		if (this.isDead()) {
			return this.data.getInt(2);
		}
		return 0;
	}

	protected int getReputationReward()
	{
		if (this.isDead()) {
			return this.data.getInt(13);
		}
		return 0;
	}


	protected boolean canUseSkill()
	{
		return false;
	}


	protected final void onStatusExpired(int status) { }

	public void onEscapeFailed()
	{
		returnToIdle();
	}

	/**
	 * Target points are offsets from this actor's position in the same units as posX and posY: the
	 * approach point is 51200 to the left, and the move point is 25600 to the left and 10240 less
	 * on y.
	 */
	@Override
	protected int getApproachX()
	{
		return this.posX - 51200;
	}

	
	@Override
	protected int getApproachY()
	{
		return this.posY + 2;
	}

	@Override
	protected int getSpawnX()
	{
		return this.posX + PartyFormation.slotStepX;
	}

	
	@Override
	protected int getSpawnY()
	{
		return this.posY;
	}

	@Override
	protected int getMoveX()
	{
		return this.posX - 25600;
	}

	@Override
	protected int getMoveY()
	{
		return this.posY -  10240;
	}

	@Override
	protected int getHitX()
	{
		return this.posX;
	}

	@Override
	protected int getHitY()
	{
		return this.posY;
	}

	protected String[][] grantRewards(int exp, int cultivation)
	{
		return null;
	}
	
	public boolean canEscape()
	{
		return true;
	}

	@Override
	protected void onEscaped()
	{
		// Motion stops and the battle re-checks victory, the same request onDeath makes.
		velX = velY = 0;
		battle.requestVictoryCheck();
	}

	@Override
	protected boolean isEnemyTurn()
	{
		return true;
	}

	@Override
	protected void onDeath()
	{
		battle.requestVictoryCheck();		
	}

	@Override
	public void onBegin()
	{
		waitTimer = 0;
		actionData[2] = 1;
		// The loop overwrites the HUD value for each qualifying member, so the last non-null
		// member in the row with animIndex below 3 wins; if no member qualifies, the value is left
		// unchanged.
		for (int i = 0; i < formation[currentRow].length; ++i) {
			if (formation[currentRow][i] != null &&
					formation[currentRow][i].animator.animIndex < 3) {
				BattleHudPanel.selectedAnimId = formation[currentRow][i].animator.animIndex;
			}
		}
	}

	@Override
	public void onHurt()
	{
		// Phase 4 holds for a waitTimer of 3, with the actor pushed back at velX -4096 and shaken
		// for those same 3.
		phase = 4;
		waitTimer = 3;
		velX = -4096;
		setShake(waitTimer, 3);
		if (isStunned2()) {
			setDefaultDelay();
		}
	}

	@Override
	protected void runPreStep()
	{
		final DbRecord record = RecordDatabase.getInstance().getRecord(4, actionData[12]);
		final int[] animIds = record.getIntArray(10);
		final int power = record.getInt(9) * attack / 10;
		final int skillKind = record.getInt(4);
		// aux counts the calls. Each call plays animIds[aux] and waits its frame count until the
		// list runs out; then the call plays the side's first formation animation and enters the
		// wait state.
		if (aux < animIds.length) {
			playAnimation(animIds[aux]);
			waitTimer = animator.getFrameCount(animIds[aux ++]);
		}
		else {
			++ aux;
			waitTimer = 0;
			playAnimation(PartyFormation.formationTable[PartyFormation.getSideIndex(kind)][0]);
			setWaitState();
		}
		
		// The share is applied from the second call on. For example, field 9 of 15 with attack 20
		// gives power 30; with 3 ids, calls 2, 3 and 4 each apply -10, so -30 in all. Integer
		// division drops remainders, so power 10 with 3 ids applies -3 three times.
		if (aux > 1 && isSpecialSkill(skillKind) && power > 0) {
			applyToMembers(-power / animIds.length);
		}
	}

	@Override
	public void onIdle() 
	{
		int skillId = actionData[12];
		// The overlay is shown only for skill ids that PartyFormation accepts.
		if (PartyFormation.isEligible(skillId)) {
			battle.showOverlay();
		}

		// Skill-kind actors play their own pose 2; the others spawn effect 89, pose 2, on
		// themselves. Either way waitTimer is set to that pose's length.
		if (isSkillAction()) {
			int poseIndex = 2;
			waitTimer = animator.getFrameCount(poseIndex);
			playAnimation(poseIndex);
		}
        else {
        	int effectId = 89;
			int poseIndex = 2;
			waitTimer = Animation.get(effectId).getFrameCount(poseIndex);

			spawnEffect(1, effectId, poseIndex, this, new Combatant[] {this});
		}
		for (int i = 0; i < formation[currentRow].length; ++i) {
			if (formation[currentRow][i] != null &&
					formation[currentRow][i].animator.animIndex < 3) {
				BattleHudPanel.selectedAnimId = formation[currentRow][i].animator.animIndex;
			}
		}
		actionData[2] = 1;
		
		DbRecord skillRecord = RecordDatabase.getInstance().getRecord(
				4, skillId);
		
		// The cost in field 8 is taken only if mp covers it; with mp 5 and a cost of 8, mp stays 5
		// and the action still goes on.
		if (this.mp >= skillRecord.getInt(8)) {
			this.mp -= skillRecord.getInt(8);
		}
	}

	@Override
	protected void runStartStep() {
		actionData[2] = 2;
		waitTimer = 0;
	}

	@Override
	public void onActionUpdate() 
	{
		velX = -getSpawnX() / 3;
		velY = -getSpawnY()  / 3;
		waitTimer = 3;
	}

	@Override
	protected void runEndStep() 
	{
		// aux returns to 0, so the next runPreStep starts again at the first animation id.
		waitTimer = aux = 0;
		actionData[2] = 0;
		enableEffects();
	}

	@Override
	protected String getName()
	{
		return data.getString(0);
	}

	public void load(int pos, int rank)
	{
		PartyFormation partyMgr = PartyFormation.getInstance();
		data = partyMgr.queryRecord(pos);
		// Both arrays take the length of field 8, so field 9 must hold at least that many entries
		// for the copy to succeed.
		actionIds = new int[data.getIntArray(8).length];
		actionChances = new int[data.getIntArray(8).length];
		System.arraycopy(data.getIntArray(8), 0, actionIds, 0, actionIds.length);
		System.arraycopy(data.getIntArray(9), 0, actionChances, 0, actionChances.length);
		int kind = data.getInt(10);
		this.kind = kind;
		animator = Animation.load("/res/ani.bin", kind, 2);
		maxHp = data.getInt(3);
		attack = data.getInt(4);
		// Initiative and attack are both read from field 4.
		initiative = data.getInt(4);
		defense = data.getInt(5);
		lane = partyMgr.getColSize(1);
		element = partyMgr.getRowSize(1);
		hp = maxHp;
        initBattleState();
		// With -1 here, the first turn's advanceAction lands on the first valid slot.
		actionIndex = -1;
		this.rank = rank;
		initFromData(partyMgr.findFrontRow(rank));
		resetCounters();
		drawArg = data.getInt(11);
	}
	
	@Override
	protected int getTargetElement()
	{
		return data.getInt(14);
	}

	/**
	 * After this, methods that read data or animator must not run until load is called again.
	 */
	public final void release()
	{
		data = null;
		animator = null;
	}

	public void enterDefeat() {
		super.enterDefeat();
		// Because this is set after super.enterDefeat, it replaces any wait that the call chose.
		waitTimer = 5;
	}

	@Override
	protected void paintBody(Graphics g, int x, int y) {}

	@Override
	protected void paintFront(Graphics g) {}

	public CombatActor(BattleScene2 scene) {
		super(scene);
	}

}
