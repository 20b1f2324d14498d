/*
 * A player-controlled battle unit that drives its turn through a menu state machine. The state
 * field holds 0 (skill list), 2 (command menu), 3 (item list), 4 (target selection) or -1 (turn
 * ended), and stateStack keeps earlier states so backing out retraces the menus. A dialog choice
 * goes through onDialogResult, dispatchSelect, a skill, item or command handler, finishSelect and
 * applyMode, which builds the target rows; handleInput then moves the row cursor and confirms
 * through notifyBattle. The same object plays the skill steps (runStartStep, runPreStep,
 * runEndStep), draws a sliding name banner for special-kind skills and writes hp and mp back to
 * its Role when rewards are granted.
 */
package rpg.extend.game;

import javax.microedition.lcdui.Graphics;
import module.ekernel.animation.Animation;
import module.ekernel.input.KeyEvent;
import rpg.basic.db.DbRecord;
import rpg.basic.gameUtil.GameHost;
import rpg.basic.info.ScreenInfo;
import rpg.basic.util.BasicUtil;
import rpg.extend.db.RecordDatabase;
import rpg.extend.gameUtils.ConfirmDialog;
import rpg.extend.gameUtils.UiPainter;

public class BattleScene extends Combatant implements GameHost {
	/**
	 * Starting clip height for the name banner; resetSlide restores it, and stepSlide sets
	 * clipHeight to 0 once the banner has closed.
	 */
	private static final int CLIP_HEIGHT = 4;

	GameController controller;
	// 状态：机器（BattleScene）
	private int state;
	/**
	 * Static, so one value is shared by every instance; resetCounter sets it back to zero.
	 */
	private static int counter;
	/**
	 * Cached by findPartner; getPartner returns this cache without searching again.
	 */
	BattleScene partner;
	// 名字横幅的滑动动画
	private int slideX = 20;
	private int slideDepth = 0;
	private int clipWidth = 0;
	private int clipHeight = CLIP_HEIGHT;
	/**
	 * Static, so every instance shares one banner phase: 0 widens the clip, 1 slides the names, 2
	 * closes the strip.
	 */
	private static int slidePhase = 0;

	// 上下文：选项选择界面
	ConfirmDialog dialog;
	/**
	 * Holds the states to return to when backing out; enterState pushes and returnToPreviousState
	 * pops.
	 */
	private IntStack stateStack = new IntStack(4);
	public Role role;
	private boolean autoFight;
	private int startMaxHp;
	/**
	 * Reset to zero when a dialog is cancelled.
	 */
	private int idleCounter = 0;
	private int actionType = 0;
	private int selectedSkillId = 0;
	private int selectedItemId = 0;
	/**
	 * Row confirmed last; when restoring is set, handleInput confirms this row again without
	 * reading keys.
	 */
	private int savedCursor = 0;

	/**
	 * Refills members with the battle's enemy targets; memberCount is the number collected.
	 */
	protected final void collectOpponents() {
		memberCount = battle.collectEnemyTargets(members);
	}

	protected final void collectOwnSide() {
		memberCount = battle.collectReadyAllies(members);
	}

	/**
	 * Puts a base stat back from the role's stats when a timed status ends; per setupBattle, index
	 * 0 is max hp, 1 max mp, 2 attack and 3 defense. Status 0 returns the unit to idle unless it
	 * is dead.
	 */
	protected final void onStatusExpired(int status) {
		int[] stats = this.role.getStats();
		switch (status) {
		case 0:
			if (this.isDead()) {
				return;
			}

			this.returnToIdle();
			break;
		case 1:
		case 2:
		case 6:
		case 7:
		default:
			break;
		case 3:
			this.defense = stats[3];
			break;
		case 5:
			this.attack = stats[2];
			break;
		case 15:
			// After the maximum is restored, changeHp is called with a zero delta and the HUD is
			// refreshed so the panel shows the new maximum.
			this.maxHp = stats[0];
			this.changeHp(0);
			BattleHudPanel.getCurrent().refreshStats();
			break;
		case 16:
			this.maxMp = stats[1];
			this.changeMp(0);
			BattleHudPanel.getCurrent().refreshStats();
		}

	}

	protected void onHit() {
		// A hit is only acted on during target selection (state 4); all other states ignore it.
		switch (this.state) {
		case 4:
			this.handleInput();
		case 0:
		default:
		}
	}

	public static void resetCounter() {
		counter = 0;
	}

	// 按键处理：切换目标行，确认后通知战斗
	private final void handleInput() {
		if (restoring) {
			currentRow = savedCursor;
			notifyBattle();
			return;
		}
		if (GameController.isBackPressed()) {
			returnToPreviousState();
		}

		switch (KeyEvent.getInstance().getKey()) {
		case KeyEvent.LEFT:
		case KeyEvent.UP:
			this.moveCursorDown();
			break;
		case KeyEvent.RIGHT:
		case KeyEvent.DOWN:
			this.moveCursorUp();
			break;
		case KeyEvent.FIRE:

			notifyBattle();

			// Saved after confirming so a later restoring pass lands on the same row.
			savedCursor = currentRow;
		case 0:
		case 3:
		case 5:
		case 6:
		case 7:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		default:
		}

		KeyEvent.getInstance().reset();
	}

	/**
	 * Steps forward and wraps; with rowCount 3, row 2 becomes 0.
	 */
	private final void moveCursorDown() {
		this.currentRow++;
		if (this.currentRow > this.rowCount - 1) {
			this.currentRow = 0;
		}

	}

	/**
	 * Steps back and wraps; with rowCount 3, row 0 becomes 2.
	 */
	private final void moveCursorUp() {
		this.currentRow--;
		if (this.currentRow < 0) {
			this.currentRow = this.rowCount - 1;
		}

	}

	/**
	 * The stack is cleared and endTurn sets state to -1 before enterState(2) pushes it, so backing
	 * out of this command menu pops -1 and reaches endSelection.
	 */
	protected void onRecover() {
		this.clearStates();
		this.endTurn();
		this.enterState(2);
	}

	public final void endTurn() {
		this.state = -1;
		checkAutoEnd();
	}

	// 压入当前状态并进入新状态
	private final void enterState(int next) {
		this.pushState();
		switch (next) {

		case 0:
			this.enterSkillList();
			break;
		case 1:
		case 9:
		default:
			break;
		case 2:
			this.enterCommandMenu();
			break;
		case 3:
			this.enterItemList();
			break;
		case 4:
			this.enterTargetSelect();
		}

	}

	// 弹出上一个状态并返回该状态
	private final void returnToPreviousState() {

		// Reopens the screen for the popped state. Popping 3 means the player backs out of targets
		// after picking an item, so that item is given back before the list is rebuilt; popping -1
		// ends this unit's selection.
		switch (this.popState()) {
		case 0:
			this.enterSkillList();
			break;
		case 1:
		default:
			break;
		case 2:
			this.enterCommandMenu();
			break;
		case 3:
			this.returnSelectedItem();
			this.enterItemList();
			break;
		case 4:
			this.enterTargetSelect();
			break;
		case -1:
			if (this.isFrozen()) {
				this.checkAutoEnd();
			}

			this.endSelection();
		}

	}

	// 归还已选物品
	private final void returnSelectedItem() {
		PlayerState.getInstance().addCounter(this.actionData[16]);
	}

	private final void endSelection() {
		// Hands control back through the battle's unit cycle.
		battle.cycleUnitBack();
	}

	// 进入指令菜单
	private final void enterCommandMenu() {
		this.state = 2;
		this.openCommandMenu();
	}

	// 进入物品列表
	private final void enterItemList() {
		this.state = 3;
		this.openItemList();
	}

	// 进入技能列表
	private final void enterSkillList() {
		this.state = 0;
		this.openSkillList();
	}

	// 进入目标选择
	private final void enterTargetSelect() {
		// Target selection always starts on the first row.
		this.state = 4;
		this.resetRow();
		BasicUtil.flash(16777011, 60);
	}

	public void enterDefeat() {
		super.enterDefeat();
		// Waits 5 ticks after the base defeat handling.
		this.waitTimer = 5;
	}

	/**
	 * Marks the action at start step 1. When actionData[17] is 1, the wait is the length of
	 * animation 97; otherwise the unit is hidden for 3 ticks and the menu effect is spawned.
	 */
	public void onBegin() {
		this.actionData[2] = 1;
		if (this.actionData[17] == 1) {
			this.waitTimer = Animation.load("/res/ani.bin", 97, 2).getDuration(0);
			this.waitTimer = Animation.get(97).getDuration(0);
		} else {
			this.waitTimer = 3;
			this.visible = false;
			this.openMenu();
		}

	}

	public void setupTarget() {
		super.setupTarget();
		this.waitTimer = 3;
		this.openMenu();
	}

	public void openMenu() {
		// Spawns effect 83 with this unit as both source and only target.
		this.spawnEffect(1, 83, 1, this, new Combatant[] { this });
	}

	/**
	 * actionData[12] holds the skill id. A special-kind skill shows the scene overlay, passes this
	 * unit's name as the filter, restarts the banner animation and waits 43 ticks; other skills
	 * wait for the length of animation 8.
	 */
	public void onIdle() {
		int skillId = this.actionData[12];
		if (PartyFormation.isEligible(skillId)) {
			this.battle.showOverlay();
		}

		if (PartyFormation.isSpecialKind(skillId)) {
			this.waitTimer = 43;
			BattleScene2.getInstance().showOverlay();
			BattleScene2.getInstance().setFilter();
			BattleScene2.filterId = this.getName();
			this.resetSlide();
		} else {
			this.waitTimer = this.animator.getDuration(8);
		}

		this.playAnimation(this.getPoseAnimId(0));
		this.actionData[2] = 1;
		DbRecord record = RecordDatabase.getInstance().getRecord(4, skillId);

		// The cost in record field 8 is taken only when it can be paid in full, so mp never drops
		// below zero here.
		if (this.mp >= record.getInt(8)) {
			this.mp -= record.getInt(8);
		}
	}

	protected void runStartStep() {
		this.actionData[2] = 2;
		PartyFormation.getInstance().getColSize(0);
		this.waitTimer = 0;

		// Steps forward by a twentieth of the screen width in 10-bit fixed point; a 240-pixel
		// width gives 12 << 10 = 12288.
		this.posX += ScreenInfo.screenWidth / 20 << 10;

	}

	public BattleScene getPartner() {
		return this.partner;
	}

	/**
	 * A kind 0 unit pairs with the first ally from index 1 on that has a role and is ready to act;
	 * any other unit can pair only with ally 0, and only if that ally is kind 0. A found partner
	 * is cached in partner.
	 */
	public BattleScene findPartner() {
		if (this.kind == 0) {
			for (int i = 1; i < this.battle.allies.length; ++i) {
				if (this.battle.allies[i].role == null
						|| !this.battle.allies[i].isReadyToAct()) {
					continue;
				}

				this.partner = this.battle.allies[i];
				return this.partner;
			}

			return null;
		} else if (this.battle.allies[0].role != null
				&& this.battle.allies[0].isReadyToAct()
				&& this.battle.allies[0].kind == 0) {
			this.partner = this.battle.allies[0];
			return this.partner;
		} else {
			return null;
		}
	}

	public int getPartnerPoseAnimId() {
		// Kind 2 gets pose 7; every other kind gets pose 8.
		switch (this.kind) {
		case 0:
			return 8;
		case 2:
			return 7;
		default:
			return 8;
		}
	}

	protected void runEndStep() {
		// Clears the step markers and the animation index so the next skill starts from its first
		// animation.
		this.actionData[2] = 0;
		this.waitTimer = 0;
		this.aux = 0;
		this.enableEffects();
		if (PartyFormation.isDisabled(this.actionData[12]) && this.partner != null) {
			this.partner.playAnimation(this.partner.getPartnerPoseAnimId());
		}

	}

	/**
	 * Each call plays the next animation from record field 10 and waits its duration; past the
	 * end, the side's first formation pose is played and the unit waits. drain is field 9 times
	 * attack over 10: field 9 set to 5 with attack 40 gives 20, and with 4 animations each
	 * qualifying call applies -5 to members once aux is above 1.
	 */
	protected void runPreStep() {
		DbRecord record = RecordDatabase.getInstance().getRecord(4, this.actionData[12]);
		int[] animIds = record.getInts(10);
		int drain = record.getInt(9) * this.attack / 10;
		int skillType = record.getInt(4);
		int share;
		if (this.aux < animIds.length) {

			this.playAnimation(animIds[this.aux]);
			this.waitTimer = this.animator.getDuration(animIds[this.aux++]);

		} else {

			++this.aux;
			this.waitTimer = 0;
			this.playAnimation(PartyFormation.formationTable[PartyFormation.getSideIndex(this.kind)][0]);
			this.setWaitState();
			BattleScene ally = this.getPartner();
			if (PartyFormation.isDisabled(this.actionData[12]) && ally != null) {
				ally.playAnimation(this.getPoseAnimId(0));
			}

		}

		if (this.aux > 1 && isSpecialSkill(skillType) && drain > 0) {
			share = -drain / animIds.length;
			this.applyToMembers(share);
		}

	}

	/**
	 * Draws only while a special-kind skill is at step 1, and advances the slide once per paint.
	 * With a partner there are two strips, one opening from the left edge and one from the right;
	 * each strip's clip grows by 2 * slideDepth around its line.
	 */
	protected void paintBar(Graphics g) {
		if (PartyFormation.isSpecialKind(this.actionData[12]) && this.actionData[2] == 1) {
			if (this.partner != null) {
				g.setClip(0, ScreenInfo.screenHeight / 3 - (UiPainter.markerFont.getHeight(0) >> 1)
						- this.slideDepth, this.clipWidth,
						this.clipHeight + 2 * this.slideDepth);
				UiPainter.markerFont.drawFrame(g, ScreenInfo.screenWidth / 2,
						ScreenInfo.screenHeight / 3 - UiPainter.markerFont.getHeight(0), 0, 17);
				if (this.slideDepth > 0) {
					UiPainter.arrowFont.drawFrame(g, this.slideX,
							ScreenInfo.screenHeight / 3 - UiPainter.markerFont.getHeight(0),
							this.animator.nameFrame, 4 | 16);
				}

				g.setClip(ScreenInfo.screenWidth - this.clipWidth, ScreenInfo.screenHeight
						/ 3 - 2 + (UiPainter.markerFont.getHeight(0) >> 1)
						- this.slideDepth, this.clipWidth,
						this.clipHeight + 2 * this.slideDepth);
				UiPainter.markerFont.drawFrame(g, ScreenInfo.screenWidth / 2,
						ScreenInfo.screenHeight / 3 - 2, 0, 17);
				if (this.slideDepth > 0) {
					// The partner's name moves in the opposite direction, mirrored as 100 -
					// slideX.
					UiPainter.arrowFont.drawFrame(g, 100 - this.slideX,
							ScreenInfo.screenHeight / 3 - 2,
							this.partner.animator.nameFrame, 4 | 16);
				}
			} else {
				g.setClip(0, ScreenInfo.screenHeight / 3 - 2
						- this.slideDepth, this.clipWidth,
						this.clipHeight + 2 * this.slideDepth);
				UiPainter.markerFont.drawFrame(g, ScreenInfo.screenWidth / 2,
						ScreenInfo.screenHeight / 3 - UiPainter.markerFont.getHeight(0) / 2, 0, 17);
				if (this.slideDepth > 0) {
					UiPainter.arrowFont.drawFrame(g, this.slideX,
							ScreenInfo.screenHeight / 3 - UiPainter.arrowFont.getHeight(0) / 2,
							this.animator.nameFrame, 4 | 16);
				}
			}

			this.stepSlide();
		}

	}

	/**
	 * Phase 0 widens the clip by 50 per frame until it covers the screen (a 240-pixel width takes
	 * 5 frames), then opens slideDepth by 4 per frame up to half the marker height. Phase 1 moves
	 * slideX by 2 until it passes half the width minus 70. Phase 2 closes the depth in steps of 4
	 * and then zeroes clipHeight.
	 */
	protected void stepSlide() {
		switch (slidePhase) {
		case 0:
			if (this.clipWidth < ScreenInfo.screenWidth) {
				this.clipWidth += 50;
			} else if (this.slideDepth + 4 < UiPainter.markerFont.getHeight(0) >> 1) {
				this.slideDepth += 4;
				this.slideX += 4;
			} else {
				this.slideX += 2;
				slidePhase = 1;
			}
			break;
		case 1:
			this.slideX += 2;
			if (this.slideX > (ScreenInfo.screenWidth >> 1) - 70) {
				this.slideX += 2;
				slidePhase = 2;
			}
			break;
		case 2:
			// slideDepth only changes in steps of 4 from 0, so it reaches exactly 0 here.
			if (this.slideDepth != 0) {
				this.slideDepth -= 4;
				this.slideX += 4;
			} else {
				this.clipHeight = 0;
			}
		default:
			break;

		}
	}

	protected void resetSlide() {
		this.slideX = 20;
		this.slideDepth = 0;
		this.clipWidth = 0;
		this.clipHeight = CLIP_HEIGHT;
		slidePhase = 0;
	}

	/**
	 * Puts this unit, and a linked skill's partner, back at the start point with no velocity.
	 */
	public void resetPosition() {
		this.posX = this.startX;
		this.posY = this.startY;
		this.velX = 0;
		this.velY = 0;
		Combatant ally = this.getPartner();
		if (PartyFormation.isDisabled(this.actionData[12]) && ally != null) {
			ally.posX = ally.startX;
			ally.posY = ally.startY;
			ally.velX = 0;
			ally.velY = 0;
		}

	}

	public void onHurt() {
		// A frozen unit skips the hurt pose and knockback but still waits 3 ticks; either way
		// phase becomes 4.
		if (this.isFrozen()) {
			this.waitTimer = 3;
		} else {
			this.playAnimation(this.getPoseAnimId(1));

			this.waitTimer = 3;
			// 2048 is 2 in the same 10-bit fixed point that positions use.
			this.velX = 2048;

		}

		this.phase = 4;
	}

	public void onDialogResult(int index) {
		this.clearMenu();
		this.dispatchSelect(index);
	}

	/**
	 * On cancel, a final step puts the unit back in place and returns it to idle; otherwise one
	 * menu state is undone and the battle is told to re-enter.
	 */
	public void closeDialog() {
		this.clearMenu();
		if (this.isFinalStep()) {
			this.resetPosition();
			this.returnToIdle();
		} else {
			this.returnToPreviousState();
			this.idleCounter = 0;
			this.battle.onEnter();
		}

	}

	// 处理选择：模式：选项：结束菜单
	private final void clearMenu() {
		this.dialog = null;
	}

	/**
	 * Sends the chosen index to the handler for the current menu, then runs the start step when
	 * the action is already marked at step 1.
	 */
	private final void dispatchSelect(int index) {
		switch (this.state) {
		case 0:
			this.selectSkill(index);
			break;
		case 2:
			this.dispatchAction(index);
			break;
		case 3:
			this.selectItem(index);
		default:
		}
		if (this.actionData[2] == 1) {
			this.runStartStep();

		}

	}

	// 处理选择：分发：动作
	private final void dispatchAction(int index) {
		// 0 fills the action data and goes straight to targets, 1 opens skills, 2 opens items, 3
		// finishes the action and 4 flees; other indexes do nothing.
		switch (index) {
		case 0:
			this.fillActionData();
			this.finishSelect();
			break;
		case 1:
			this.chooseSkillCommand();
			break;
		case 2:
			this.chooseItemCommand();
			break;
		case 3:
			this.actionType = 3;
			this.finishAction();
			break;
		case 4:
			this.actionType = 4;
			this.flee();
			break;

		}

	}

	public final void finishAction() {
		this.beginMove();
		this.notifyBattle();
	}

	private final void flee() {
		this.prepareFlee();
		// Sets the battle state to 1 and ticks at once so the escape is handled in this frame.
		this.battle.state = 1;
		this.tick();
	}

	protected void notifyBattle() {
		super.notifyBattle();
	}

	private final void chooseItemCommand() {
		PlayerState.getInstance();
		this.enterState(3);
	}

	private final void chooseSkillCommand() {
		// When the unit cannot act, the command menu opens again without pushing a state.
		if (this.isReadyToAct()) {
			this.enterState(0);
		} else {
			this.enterCommandMenu();
		}

	}

	// 处理选择：分派：技巧
	private final void selectSkill(int index) {
		int skillId = this.role.getSkillIds()[index];
		this.selectedSkillId = skillId;
		this.setupSkill(skillId, this.role.getLevel());
		this.finishSelect();
	}

	// 处理选择：分推：项目
	private final void selectItem(int index) {
		PlayerState playerState = PlayerState.getInstance();
		// The chosen item leaves the stock at once; returnSelectedItem gives it back through
		// actionData[16] if the choice is undone.
		byte itemId = playerState.getCounterList()[index][0];
		this.selectedItemId = itemId;
		this.setupItem(itemId);
		playerState.removeCounter(itemId);
		this.finishSelect();
	}

	// 处理选择：选择完成
	private final void finishSelect() {
		this.applyMode();
		this.countRows();

		this.enterState(4);

	}

	// 处理选择：模式：应用模式
	private final void applyMode() {
		// actionData[1] picks the target pool: 1 and 2 use the own side, 3 to 7 use opponents, and
		// 3 to 6 sort them by priority before rows are built. Any other value leaves members and
		// the rows as they were.
		switch (this.actionData[1]) {
		case 1:
			this.collectOwnSide();
			this.buildFormation();
			break;
		case 2:
			this.collectOwnSide();
			this.addAllToGroups();
			break;
		case 3:
			this.collectOpponents();
			this.sortByPriority(this.members);
			this.buildFormation();
			break;
		case 4:
			this.collectOpponents();
			this.sortByPriority(this.members);
			this.buildThreeColumnRows();
			break;
		case 5:
			this.collectOpponents();
			this.sortByPriority(this.members);
			this.buildTwoColumnRows();
			break;
		case 6:
			this.collectOpponents();
			this.sortByPriority(this.members);
			this.buildGroupedFormation();
			break;
		case 7:
			this.collectOpponents();
			this.addAllToGroups();
			break;
		default:
			break;
		}

	}

	// 打开指令菜单
	private final void openCommandMenu() {
		this.dialog = ConfirmDialog.obtain(this);
		this.dialog.reopen(this.battle.isAutoMode());
	}

	// 打开技能列表
	private final void openSkillList() {
		// Each skill is flagged usable or not so the dialog can show which ones the unit can cast.
		RecordDatabase db = RecordDatabase.getInstance();
		int[] skillIds = this.role.getSkillIds();
		int count = skillIds.length;
		boolean[] usable = new boolean[count];

		for (int i = 0; i < count; ++i) {
			usable[i] = this.canUseSkill(db.getRecord(4, skillIds[i]), skillIds[i]);
		}

		this.dialog = ConfirmDialog.obtain(this);
		this.dialog.setupItems(skillIds, null, usable, 2);
	}

	/**
	 * A skill needs its mp cost from field 8, and a linked skill also needs a partner; findPartner
	 * updates the cached partner as a side effect.
	 */
	public boolean canUseSkill(DbRecord record, int skillId) {
		if (this.mp >= record.getInt(8)) {

			if (PartyFormation.isDisabled(skillId) && this.findPartner() == null) {
				return false;
			}

			return true;
		} else {
			return false;
		}
	}

	// 打开物品列表
	private final void openItemList() {
		// Arrays are sized by the number of item kinds; ids come from column 0 of the counter list
		// and amounts from the current stock.
		PlayerState playerState = PlayerState.getInstance();
		byte[][] counters = playerState.getCounterList();
		int kindCount = playerState.getCounterKindCount();
		RecordDatabase db = RecordDatabase.getInstance();
		String[] names = new String[kindCount];
		int[] ids = new int[kindCount];
		int[] amounts = new int[kindCount];

		for (int i = 0; i < playerState.getCounterKindCount(); ++i) {
			DbRecord record = db.getRecord(5, counters[i][0]);
			ids[i] = counters[i][0];
			names[i] = record.getString(1).trim();
			amounts[i] = playerState.getCounter(counters[i][0]);
		}

		this.dialog = ConfirmDialog.obtain(this);
		this.dialog.setupItems(ids, amounts, null, 3);
	}

	public void onEnd() {
		// Closes and drops any open dialog when the unit's turn ends.
		if (this.dialog != null) {
			this.dialog.close();
			this.dialog = null;
		}

	}

	// 上下文：状态：推
	private final void pushState() {
		stateStack.push(this.state);
	}

	// 上下文：状态：弹出
	private final int popState() {
		return stateStack.pop();
	}

	// 上下文：重置状态：
	private final void clearStates() {
		stateStack.clear();
	}

	// 玩家单位：动画：玩家动画
	public void playAnimation(int id) {
		this.setAnimId(id);
	}

	// 渲染：动作：单位：绘制覆盖
	protected void paintFront(Graphics g) {
		// The dialog overlay is drawn only in the three menu states.
		switch (this.state) {
		case 2:
		case 0:
		case 3:
			this.paintOverlay(g);
			break;
		default:
			break;
		}

	}

	public void paintOverlay(Graphics g) {
		if (this.dialog == null) {
			return;
		}

		this.dialog.draw(g);

	}

	// 渲染：绘制身体
	protected void paintBody(Graphics g, int x, int y) {
		this.animator.paint(g, x, y, this.animId, this.animTick, this.drawArg);
	}

	private boolean isShowingTargets() {
		return this.battle.state == 0 && this.state == 4;
	}

	// 渲染：标记当前选中的目标
	public void paintExtra(Graphics g, int frame) {
		// In modes 4 and 6, a symbol is drawn on every front slot the area rule reaches from the
		// chosen rank, and on the rank itself; other modes let each member of the current row
		// paint its own status.
		if (this.isShowingTargets()) {
			g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
			Combatant[] row = this.formation[this.currentRow];
			int i;
			if (this.isSpecialMode()) {
				PartyFormation layout = PartyFormation.getInstance();

				for (i = 0; i < PartyFormation.frontLayout.length; ++i) {
					int slot = PartyFormation.frontLayout[i][2];
					if (this.isTargetable(row[0].getRank(), slot) || row[0].getRank() == slot) {
						UiPainter.drawSymbol(g, layout.findFrontRow(slot)[0], layout.findFrontRow(slot)[1],
								false, frame);
					}
				}

			} else {
				for (i = 0; i < row.length; ++i) {
					if (row[i] != null) {
						row[i].paintStatus(g, frame);
					}
				}

			}
		}
	}

	public boolean isTargetable(int rank, int target) {
		// Mode 6 targets adjacent slots and mode 4 targets slots in the same tier; every other
		// mode gives false.
		return this.actionData[1] == 6 ? PartyFormation.isAdjacent(rank, target)
				: (this.actionData[1] == 4
						? PartyFormation.getTierIndex(rank) == PartyFormation.getTierIndex(target)
						: false);
	}

	public boolean isSpecialMode() {
		return this.actionData[1] == 6 || this.actionData[1] == 4;
	}

	protected boolean isDrawn() {
		return this.visible;
	}

	protected void onTargetChange() {
		this.onReset();
		this.active = true;
	}

	public void checkAutoEnd() {
		// A frozen unit has status timer 0 cleared and returns to idle.
		if (this.isFrozen()) {
			this.statusTimers[0] = 0;
			this.returnToIdle();
		}

	}

	protected int getExpReward() {
		return 0;
	}

	protected int[] getDropItemIds() {
		return null;
	}

	protected int getMoneyReward() {
		return 0;
	}

	protected boolean canUseSkill() {
		return !this.isDead();
	}

	/**
	 * Any pending item is returned and hp and mp are written back to the role even for a dead
	 * unit; only living units gain bonus points and exp, and a dead unit gets null.
	 */
	protected String[][] grantRewards(int exp, int cultivation) {
		this.onReset();
		this.syncDbState();
		if (!this.isDead()) {
			this.role.addBonusPoints(cultivation);
			return this.role.gainExp(exp);
		}
		return null;
	}

	public void onReset() {
		// actionData[0] equal to 2 marks a pending item action.
		if (this.actionData[0] == 2) {
			this.returnSelectedItem();
		}
	}

	private final void syncDbState() {
		this.role.setHp(this.hp);
		this.role.setMp(this.mp);
	}

	protected void changeHp(int delta) {
		super.changeHp(delta);
	}

	protected int getApproachX() {
		// 51200 is 50 << 10, an offset of 50 in fixed point.
		return this.posX + 51200;
	}

	protected int getApproachY() {
		return this.posY + 1;
	}

	protected int getSpawnX() {
		// Offsets by a fiftieth of the screen height in fixed point.
		return this.posX + (ScreenInfo.screenHeight / 50 << 10);
	}

	protected int getSpawnY() {
		return this.posY + (ScreenInfo.screenHeight / 50 << 10);
	}

	protected int getHitX() {
		return this.posX;
	}

	protected int getHitY() {
		return this.posY;
	}

	protected int getMoveX() {
		// 25600 and 10240 are 25 << 10 and 10 << 10.
		return this.posX + 25600;
	}

	protected int getMoveY() {
		return this.posY + 10240;
	}

	protected void onEscaped() {
		this.battle.showEscapeSucceeded();
	}

	public boolean canEscape() {
		// Only an auto-fighting unit can escape, and only when the random roll comes in below 7.
		if (this.autoFight) {
			return BasicUtil.random(10, true) < 7;
		}
		return false;
	}

	public void onActionUpdate() {
		this.loadPositions();
	}

	protected boolean isEnemyTurn() {
		return !this.isDead() || this.battle.units[this.battle.currentUnit].isGone();
	}

	public boolean isGone() {
		// True only for an item action whose id is 6, 7 or 8.
		if (this.actionData[0] != 2) {
			return false;
		} else {
			switch (this.actionData[16]) {
			case 6:
			case 7:
			case 8:
				return true;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			default:
				return false;
			}
		}
	}

	protected void onDeath() {
		this.battle.requestDefeatCheck();
	}

	protected String getName() {
		return this.role.getName();
	}

	/**
	 * startMaxHp keeps the starting maximum for isReviving.
	 */
	public void setupBattle(int slotIndex, int cardIndex, boolean autoAttack) {
		// Copies stats from the party member in slotIndex: max hp, max mp, attack, defense,
		// element and lane; initiative is always 10. cardIndex picks the formation row passed to
		// initFromData.
		this.role = PlayerState.getInstance().getMember(slotIndex);
		int category = this.role.getCategory();
		this.kind = category;
		this.animator = Animation.load("/res/ani.bin", category, 1);
		int[] stats = this.role.getStats();
		this.maxHp = stats[0];
		this.maxMp = stats[1];
		this.startMaxHp = this.maxHp;
		this.hp = this.role.getHp();
		this.mp = this.role.getMp();
		this.attack = stats[2];
		this.initiative = 10;
		this.defense = stats[3];
		this.element = stats[5];
		this.lane = stats[6];
		int[] row = PartyFormation.getInstance().loadRow(cardIndex, 0);
		this.autoFight = autoAttack;
		this.initFromData(row);
		this.resetCounters();
	}

	public final void releaseData() {
		this.role = null;
		this.animator = null;
	}

	public BattleScene(BattleScene2 scene) {
		super(scene);
		this.controller = GameController.getInstance();

	}

	/**
	 * The threshold is 20 percent of the starting maximum hp.
	 */
	protected boolean isReviving() {
		// Multiplies before dividing to keep precision; e.g. startMaxHp 150 gives a threshold of 30.
		// startMaxHp is set once in setupBattle, so status changes to maxHp do not move it.
		return this.hp < this.startMaxHp * 20 / 100;
	}

	/**
	 * Static, so one call to setRestoring affects every instance.
	 */
	private static boolean restoring = false;

	public static void setRestoring(boolean value) {
		restoring = value;
	}

	/**
	 * This unit never gives cultivation or reputation rewards; both are always 0.
	 */
	protected int getCultivationReward() {
		return 0;
	}

	protected int getReputationReward() {
		return 0;
	}

}
