/*
 * Runs one fighter's side of a battle: its stats, a fixed-point position and animation, a turn
 * state machine, the grid of targets an action hits, and how damage, skills, items and timed
 * statuses land. Subclasses supply positions, target lists and reactions through the abstract
 * hooks. The expected order is to fill actionData (fillActionData, setupSkill, setupItem,
 * beginMove or prepareFlee), call tick to choose targets and enter phase 2, then call updateTurn
 * every frame; it counts down waitTimer and walks actionData[2] through the steps until
 * dispatchToRow hands the action to every combatant in the chosen row. Their receiveAction changes
 * hp, mp and statusTimers and queues number popups in a six-slot ring that paintWithOffset draws
 * and expires. The phase values 0, 2, 4, 5 and 6 are read as idle, preparing, recovering, dead and
 * escaped.
 */
package rpg.extend.game;

import javax.microedition.lcdui.Graphics;
import module.ekernel.animation.Animation;
import rpg.basic.db.DbRecord;
import rpg.basic.info.ScreenInfo;
import rpg.basic.util.BasicUtil;
import rpg.extend.db.RecordDatabase;
import rpg.extend.gameUtils.UiPainter;

public abstract class Combatant {
   /**
    * Only isSelectable reads this flag. initFromData sets it and prepareFlee clears it, so a
    * fleeing unit can no longer be picked.
    */
   public boolean active = false;
   /**
    * Turn state read by isIdle, isPreparing, isDead and isEscaped. updateTurn acts only on 2 and
    * 4, and every other value leaves it idle apart from running the timed effects.
    */
   protected int phase;
   /**
    * Target grid of up to three rows of three. Builders fill each row from column 0, so countRows,
    * pruneCurrentRow and pruneRowByState can treat an empty column 0 or the first null as the end
    * of a row. currentRow picks the row an action hits.
    */
   protected Combatant[][] formation = new Combatant[3][3];
   protected int rowCount;
   protected int currentRow;
   /**
    * Candidate list filled by collectOwnSide or collectOpponents. Only the first memberCount
    * entries are read by the builders and by sortByPriority.
    */
   protected Combatant[] members = new Combatant[6];
   protected int memberCount;
   /**
    * One buffer shared by every instance. dispatchToRow overwrites it on each dispatch, so
    * receivers must finish with it before the next dispatch.
    */
   private static int[] sharedActionData = new int[22];
   /**
    * Action record. Index 0 is the kind (0 from fillActionData, 1 skill, 2 item, 3 move, 4 flee, 5
    * done), 1 the target mode, 2 the current step, 11 the negated attack, 12 the skill id, 13 the
    * caster's attack, 16 the item id and 17 a bonus flag.
    */
   protected int[] actionData = new int[22];
   protected int[] extraData = new int[14];
   /**
    * Decremented only by isWaitOver. A value of 0 or below ends the wait on the very next check.
    */
   protected int waitTimer;
   public int aux;
   private int[][] flags = new int[1][3];
   protected Animation animator;
   public int kind;
   protected int animTick;
   protected short frameLength;
   protected int animId;
   protected int animIndex;
   protected int drawArg;
   public boolean visible = true;
   private int rowSlots = 3;
   private int tally = 0;
   private int flashTick;
   protected int maxHp;
   protected int hp;
   protected int maxMp;
   protected int mp;
   public int shakeOffset;
   public int shakeTime;
   public int shakeAmount;
   protected int attack;
   protected int initiative;
   protected int defense;
   protected int element;
   protected int lane;
   protected int rank;
   protected int[] statusTimers;
   private int[] statusBuffer;
   public static final int[] slotIds = new int[]{33, 34, 35};
   /**
    * Popup motion per frame 0 to 7, filled once by initTables. Rows 0 and 1 drift x left or right,
    * and row 2 is the rising y arc.
    */
   private static final int[][] offsets = new int[3][8];
   /**
    * Ring of six popup records. queueHead is the next slot to write, and a full ring overwrites
    * its oldest entry.
    */
   protected int[][] effectQueue = new int[6][];
   protected int queueHead;
   protected BattleScene2 battle;
   /**
    * startX and startY are the home spot that resetToStart restores. advanceFrame adds velX and
    * velY to the position on every frame.
    */
   protected int startX;
   protected int startY;
   protected int posX;
   protected int posY;
   protected int velX;
   protected int velY;
   /**
    * Parallel timed-effect arrays read together at the same index by runEffects. The length of
    * effectFrames sets how many entries are read, so the other three must be at least as long.
    */
   public int[] effectIds;
   public int[] effectArgs;
   public int[] effectParams;
   public int[] effectFrames;
   public int effectIndex;
   public boolean effectsEnabled;

   protected void notifyBattle() {
      this.battle.markTurnEnd();
   }

   /**
    * The pose table row is chosen by this unit's kind. Pose 0 is used for standing (initFromData,
    * returnToIdle, setupRetreat), 2 for dying, 3 for reviving and 4 for the frozen and
    * default-command pose.
    */
   public final int getPoseAnimId(int index) {
      return PartyFormation.formationTable[PartyFormation.getSideIndex(this.kind)][index];
   }

   /**
    * A wait of 4 means runEscapeCheck runs on the fourth updateTurn after stepAction puts the unit
    * in phase 2.
    */
   protected final void prepareFlee() {
      this.active = false;
      this.actionData[0] = 4;
      this.waitTimer = 4;
   }

   /**
    * Phase 4 sends updateTurn to updateRecover rather than the step machine. applyStatus type 0
    * matches no stat case, so it only sets statusTimers[0] to 1, and isFrozen holds until the next
    * tickStatus.
    */
   protected final void beginMove() {
      this.phase = 4;
      this.actionData[0] = 3;
      this.applyStatus(0, 0, 0, 1);
   }

   /**
    * Target mode 3 makes runSubAction call refreshAll. The attack is stored negated so a receiver
    * adds it as damage: attack 20 gives -20. Slot 17 is 1 when PartyFormation flags this unit's
    * lane, and that selects the scaled damage path in applyHit.
    */
   protected final void fillActionData() {
      this.actionData[0] = 0;
      this.actionData[1] = 3;
      this.actionData[9] = this.getElement();
      this.actionData[11] = -this.attack;
      this.actionData[18] = this.rank;
      this.actionData[17] = this.hasFlag(this.lane) ? 1 : 0;
      this.actionData[4] = 0;
      this.actionData[5] = 0;
      this.actionData[6] = 0;
   }

   private final int getElement() {
      return this.element;
   }

   /**
    * Skill records live in table 4. Column 7 becomes the target mode, and columns 14, 12, 13 and
    * 15 become the ids, animations, params and frame numbers that runEffects plays. The caster's
    * attack is taken now, so applySkill scales by the value at cast time.
    */
   protected final void setupSkill(int skillId, int level) {
      DbRecord record = RecordDatabase.getInstance().getRecord(4, skillId);
      // A missing record prints an empty line and leaves actionData and the effect arrays as they
      // were.
      if (record == null) {
         System.out.println();
      } else {
         this.actionData[0] = 1;
         this.actionData[1] = record.get(7);
         this.actionData[12] = skillId;
         this.actionData[13] = this.attack;
         this.effectIds = record.getArray(14);
         this.effectArgs = record.getArray(12);
         this.effectParams = record.getArray(13);
         this.effectFrames = record.getArray(15);
      }
   }

   /**
    * Item records live in table 5. Column 2 gives the target mode that runSubAction switches on.
    */
   protected final void setupItem(int itemId) {
      int value = RecordDatabase.getInstance().getRecord(5, itemId).get(2);
      this.actionData[0] = 2;
      this.actionData[1] = value;
      this.actionData[16] = itemId;
   }

   protected final void resetRow() {
      this.currentRow = 0;
   }

   protected final void clearFormation() {
      for(int row = 0; row < 3; ++row) {
         for(int col = 0; col < 3; ++col) {
            this.formation[row][col] = null;
         }
      }

   }

   /**
    * Appends member to the first row that is empty or whose head has a different rank, at the
    * first free column there. With row 0 headed by rank 2, a rank-2 member skips row 0 and starts
    * row 1, while a rank-1 member joins row 0.
    */
   private final void addToGroup(Combatant member) {
      Combatant[][] formation = this.formation;
      int rank = member.getRank();

      int row;
      // There is no bound on row or col, so the grid must have room. Otherwise the index runs past
      // 2 and throws ArrayIndexOutOfBoundsException.
      for(row = 0; formation[row][0] != null && formation[row][0].getRank() == rank; ++row) {
      }

      int col;
      for(col = 0; formation[row][col] != null; ++col) {
      }

      formation[row][col] = member;
   }

   /**
    * Starts a new row with member at column 0. With more than three calls after clearFormation,
    * the search runs past row 2 and throws.
    */
   private final void addNewRow(Combatant member) {
      Combatant[][] formation = this.formation;

      int row;
      for(row = 0; formation[row][0] != null; ++row) {
      }

      formation[row][0] = member;
   }

   /**
    * Appends member to row only when PartyFormation.isAdjacent accepts the head's rank and the
    * member's. The row must already have a head, because a null column 0 throws
    * NullPointerException.
    */
   private final void addToRow(Combatant member, int row) {
      Combatant[][] formation = this.formation;
      int memberRank = member.getRank();
      int col = 0;
      if (PartyFormation.isAdjacent(formation[row][0].getRank(), memberRank)) {
         while(formation[row][col] != null) {
            ++col;
         }

         formation[row][col] = member;
      }
   }

   /**
    * Insertion sort of the first memberCount entries by descending rank, which keeps the order of
    * equal ranks. rankOf gives null -1, so empty slots sink to the end. Ranks [1, 3, 2] become [3,
    * 2, 1].
    */
   protected final void sortByPriority(Combatant[] list) {
      for(int i = 1; i < this.memberCount; ++i) {
         Combatant current = list[i];

         int j;
         for(j = i; j > 0 && this.rankOf(list[j - 1]) < this.rankOf(current); --j) {
            list[j] = list[j - 1];
         }

         list[j] = current;
      }

   }

   public int rankOf(Combatant member) {
      if (member == null) {
         return -1;
      } else {
         return member.getRank();
      }
   }

   /**
    * Gives each member its own row in list order, so it needs memberCount of 3 or fewer.
    */
   protected final void buildFormation() {
      this.clearFormation();

      for(int i = 0; i < this.memberCount; ++i) {
         this.addNewRow(this.members[i]);
      }

   }

   /**
    * Each member first heads its own row. Then every row i is offered every member through
    * addToRow, so the final rows depend on PartyFormation.isAdjacent. All rows i below memberCount
    * have a head, so addToRow never meets a null head here.
    */
   protected final void buildGroupedFormation() {
      this.clearFormation();

      for(int i = 0; i < this.memberCount; ++i) {
         this.addNewRow(this.members[i]);
      }

      for(int i = 0; i < this.memberCount; ++i) {
         for(int j = 0; j < this.memberCount; ++j) {
            this.addToRow(this.members[j], i);
         }
      }

   }

   /**
    * Buckets members by PartyFormation.getKindGroup, which must return 0 or 1, with at most three
    * per bucket. Non-empty buckets are copied to rows in bucket order, so a lone group 1 lands in
    * row 0.
    */
   protected final void buildTwoColumnRows() {
      this.clearFormation();
      Combatant[][] groups = new Combatant[2][3];

      for(int i = 0; i < this.memberCount; ++i) {
         int memberRank = this.members[i].getRank();
         int slot = 0;
         int group = PartyFormation.getKindGroup(memberRank);

         while(groups[group][slot] != null) {
            ++slot;
         }

         groups[group][slot] = this.members[i];
      }

      int row = 0;

      for(int g = 0; g < 2; ++g) {
         if (groups[g][0] != null) {
            this.formation[row][0] = groups[g][0];
            this.formation[row][1] = groups[g][1];
            this.formation[row][2] = groups[g][2];
            ++row;
         }
      }

   }

   /**
    * The same packing with three tiers from PartyFormation.getTierIndex and at most two members
    * per tier, placed in columns 0 and 1.
    */
   protected final void buildThreeColumnRows() {
      this.clearFormation();
      Combatant[][] groups = new Combatant[3][2];

      for(int i = 0; i < this.memberCount; ++i) {
         int memberRank = this.members[i].getRank();
         int slot = 0;
         int tier = PartyFormation.getTierIndex(memberRank);

         while(groups[tier][slot] != null) {
            ++slot;
         }

         groups[tier][slot] = this.members[i];
      }

      int row = 0;

      for(int g = 0; g < 3; ++g) {
         if (groups[g][0] != null) {
            this.formation[row][0] = groups[g][0];
            this.formation[row][1] = groups[g][1];
            ++row;
         }
      }

   }

   protected final void addAllToGroups() {
      this.clearFormation();

      for(int i = 0; i < this.memberCount; ++i) {
         this.addToGroup(this.members[i]);
      }

   }

   /**
    * Counts a row only when its column 0 is set, which every builder above guarantees for
    * non-empty rows.
    */
   protected final void countRows() {
      int count = 0;

      for(int row = 0; row < 3; ++row) {
         if (this.formation[row][0] != null) {
            ++count;
         }
      }

      this.rowCount = count;
   }

   /**
    * Nulls dead members of the current row and reports whether any survive. The scan stops at the
    * first null, so a slot nulled on an earlier call hides later members. With [dead A, live B],
    * the first call returns true and the second returns false, which makes the callers rebuild.
    */
   protected final boolean pruneCurrentRow() {
      boolean alive = false;
      Combatant[] row = this.formation[this.currentRow];

      for(int i = 0; i < 3 && row[i] != null; ++i) {
         if (row[i].isOnField()) {
            alive = true;
         } else {
            row[i] = null;
         }
      }

      return alive;
   }

   /**
    * Like pruneCurrentRow, but all three columns are checked, so gaps left by earlier pruning do
    * not hide live members.
    */
   protected final boolean pruneRowFully() {
      boolean alive = false;
      Combatant[] row = this.formation[this.currentRow];

      for(int i = 0; i < 3; ++i) {
         if (row[i] != null) {
            if (row[i].isOnField()) {
               alive = true;
            } else {
               row[i] = null;
            }
         }
      }

      return alive;
   }

   /**
    * Keeps members whose isEnemyTurn is true. It stops at the first null, like pruneCurrentRow.
    */
   protected final boolean pruneRowByState() {
      boolean alive = false;
      Combatant[] row = this.formation[this.currentRow];

      for(int i = 0; i < 3 && row[i] != null; ++i) {
         if (row[i].isEnemyTurn()) {
            alive = true;
         } else {
            row[i] = null;
         }
      }

      return alive;
   }

   /**
    * Timed effects advance on every call, including idle phases, before the phase-specific step
    * runs.
    */
   public final void updateTurn() {
      this.runEffects();
      switch(this.phase) {
      case 2:
         this.onTurnEnd();
         break;
      case 4:
         this.updateRecover();
         break;
      default:
         break;
      }

   }

   /**
    * Targets are chosen first, from actionData[1], and then stepAction starts the action. Both
    * read actionData, so it must be filled before this call.
    */
   public final void tick() {
      this.runAction();
      this.stepAction();
   }

   /**
    * Decrements before the check. A timer of 4 returns true on the fourth call, and 0 returns true
    * at once, leaving the timer at -1.
    */
   public final boolean isWaitOver() {
      --this.waitTimer;
      if (this.waitTimer <= 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Only moves (kind 3) and flee (kind 4) take a scripted position. Other kinds keep their
    * current one.
    */
   public final void loadPositions() {
      switch(this.actionData[0]) {
      case 3:
         this.posX = this.getMoveX();
         this.posY = this.getMoveY();
         break;
      case 4:
         this.posX = this.getSpawnX();
         this.posY = this.getSpawnY();
      }

   }

   public void resetToStart() {
      this.posX = this.startX;
      this.posY = this.startY;
      this.velX = 0;
      this.velY = 0;
   }

   /**
    * Kinds 0, 1 and 2 pick targets. Kind 3, kind 4 and the done marker 5 leave the formation
    * untouched.
    */
   public final void runAction() {
      switch(this.actionData[0]) {
      case 0:
         this.runSubAction();
         break;
      case 1:
         this.runSubAction();
         break;
      case 2:
         this.runSubAction();
         break;
      default:
         break;
      }
   }

   /**
    * Mode 1 prunes by isEnemyTurn and rebuilds from the own side, 2 and 7 regroup the own side or
    * the opponents by rank, 3 keeps the current row while anyone lives, and 4 and 6 rebuild from
    * the sorted opponents. Any other mode leaves the last grid.
    */
   public final void runSubAction() {
      switch(this.actionData[1]) {
      case 1:
         this.refreshFormation();
         break;
      case 2:
         this.rebuildLayout();
         break;
      case 3:
         this.refreshAll();
         break;
      case 4:
         this.attackRowSorted();
         break;
      case 6:
         this.attackRowGrouped();
         break;
      case 7:
         this.rebuildWithLayout();
         break;
      default:
         break;
      }

   }

   /**
    * Runs collect, group, count and pick a random row, in that order. The random row needs
    * rowCount from countRows.
    */
   public final void rebuildLayout() {
      this.collectOwnSide();
      this.addAllToGroups();
      this.countRows();
      this.updateRowIndex();
   }

   public final void rebuildWithLayout() {
      this.collectOpponents();
      this.addAllToGroups();
      this.countRows();
      this.updateRowIndex();
   }

   /**
    * The rebuild is skipped while the current row still holds a live member. After a rebuild
    * currentRow stays 0 and rowCount is not recomputed.
    */
   public final void attackRowSorted() {
      if (!this.pruneRowFully()) {
         this.resetRow();
         this.collectOpponents();
         this.sortByPriority(this.members);
         this.buildThreeColumnRows();
      }
   }

   public final void attackRowGrouped() {
      if (!this.pruneRowFully()) {
         this.resetRow();
         this.collectOpponents();
         this.sortByPriority(this.members);
         this.buildGroupedFormation();
      }
   }

   /**
    * Uses the one-member-per-row layout, so at most three own-side members can be placed.
    */
   public final void refreshFormation() {
      if (!this.pruneRowByState()) {
         this.collectOwnSide();
         this.buildFormation();
         this.countRows();
         this.updateRowIndex();
      }
   }

   public final void refreshAll() {
      if (!this.pruneCurrentRow()) {
         this.collectOpponents();
         this.buildFormation();
         this.countRows();
         this.updateRowIndex();
      }
   }

   /**
    * BasicUtil.randomIndex picks the row from rowCount, so countRows must run first.
    */
   public final void updateRowIndex() {
      this.currentRow = BasicUtil.randomIndex(this.rowCount, true);
   }

   public void applyDefaultCommand() {
      this.playAnimation(this.getPoseAnimId(4));
   }

   public abstract void onBegin();

   /**
    * The target is column 0 of the current row, which must be non-null. Kind 2 lines up at the
    * horizontal screen centre, converted to fixed point by the shift of 10. Setting step 2 with a
    * zero wait makes the next updateTurn run beginCharge.
    */
   public void setupTarget() {
      Combatant target = this.formation[this.currentRow][0];
      this.waitTimer = 0;
      if (this.kind == 2) {
         this.posX = ScreenInfo.screenWidth / 2 << 10;
         this.posY = target.getApproachY();
      } else {
         this.posX = target.getApproachX();
         this.posY = target.getApproachY();
      }

      this.actionData[2] = 2;
   }

   /**
    * Step 4 with a zero wait makes the next check run returnToIdle in runStartPhase.
    */
   public void setupRetreat() {
      this.actionData[2] = 4;
      this.waitTimer = 0;
      this.playAnimation(this.getPoseAnimId(0));
   }

   public void onWait() {
   }

   /**
    * A single timed effect is set up (pattern 1, animation 82, action 1) that fires when
    * effectIndex reaches the frame number from PartyFormation.getHitType. The wait equals the
    * charge animation's length, so step 0 (the dispatch) follows once that animation has played.
    */
   protected void beginCharge() {
      this.actionData[2] = 0;
      int animationIndex = PartyFormation.getWeightCode(this.kind);
      this.setEffectData(new int[]{1}, new int[]{82}, new int[]{1}, new int[]{PartyFormation.getHitType(this.kind, animationIndex)});
      this.enableEffects();
      this.waitTimer = this.animator.duration(animationIndex);
      this.playAnimation(animationIndex);
      this.visible = true;
   }

   /**
    * Sets phase 2 (preparing), then picks the step by action kind. Kind 0 comes from
    * fillActionData, 1 from setupSkill, 2 from setupItem, 3 from beginMove and 4 from prepareFlee.
    */
   protected void stepAction() {
      // Phase 2 is set before the switch, so hooks called here can move the unit to another phase.
      this.phase = 2;
      switch(this.actionData[0]) {
      case 0:
         this.onBegin();
         return;
      case 1:
         // The wait of 10 and step 3 mean that runPhase later calls onIdle. Skills the check
         // rejects call onIdle at once.
         if (PartyFormation.isEligible(this.actionData[12])) {
            this.waitTimer = 10;
            this.actionData[2] = 3;
         } else {
            this.onIdle();
         }
         break;
      case 2:
         this.onWait();
         break;
      case 3:
         this.applyDefaultCommand();
         break;
      case 4:
         this.onActionUpdate();
         break;
      default:
         break;
      }
   }

   public abstract void onActionUpdate();

   /**
    * Once the wait ends the turn phase runs. The combatant goes back to idle only if that left it
    * neither escaped, preparing nor dead.
    */
   private final void onTurnEnd() {
      if (this.isWaitOver()) {
         this.runTurnPhase();
         if (!this.isEscaped() && !this.isPreparing() && !this.isDead()) {
            this.onEnd();
            this.returnToIdle();
         }
      }

   }

   /**
    * After the step runs, the action is marked done (kind 5) unless it is still preparing, frozen
    * or dead. isNotDone, and so canMove, then report false.
    */
   private final void runTurnPhase() {
      switch(this.actionData[0]) {
      case 0:
         this.runStartPhase();
         break;
      case 1:
         this.runPhase();
         break;
      case 2:
         this.dispatchToRow();
         this.resetToStart();
         this.returnToIdle();
         break;
      case 4:
         this.runEscapeCheck();
         break;
      default:
         break;
      }

      if (!this.isPreparing() && !this.isFrozen() && !this.isDead()) {
         this.actionData[0] = 5;
      }

   }

   /**
    * The skill steps are run by the subclass hooks. Steps 4 and 8 end the action, and step 4 also
    * dispatches it to the row and clears the skill id to -1.
    */
   protected void runPhase() {
      switch(this.actionData[2]) {
      case 0:
         this.runPreStep();
         break;
      case 1:
         this.runStartStep();
         break;
      case 2:
         this.clearSteps();
         this.runEndStep();
         break;
      case 3:
         // Step 3 falls through into default, so only onIdle runs.
         this.onIdle();
      default:
         break;
      case 4:
         this.dispatchToRow();
         this.resetToStart();
         this.returnToIdle();
         this.actionData[12] = -1;
         break;
      case 8:
         this.returnToIdle();
         this.resetToStart();
      }

   }

   public void onIdle() {
   }

   protected abstract void runStartStep();

   protected abstract void runEndStep();

   protected abstract void runPreStep();

   protected void setWaitState() {
      this.waitTimer = 3;
      this.actionData[2] = 4;
   }

   public void onEnd() {
   }

   public void paintOverlay(Graphics g) {
   }

   /**
    * The steps shown chain 1 → 2 → 0 → 4: approach the target, play the charge, then dispatch the
    * hit, go home and play the retreat pose, and finally return to idle.
    */
   private final void runStartPhase() {
      switch(this.actionData[2]) {
      case 0:
         this.dispatchToRow();
         this.resetToStart();
         this.setupRetreat();
         break;
      case 1:
         this.setupTarget();
         break;
      case 2:
         // beginCharge sets step 0, and the case falls through to the break without running step 0
         // in the same call.
         this.clearSteps();
         this.beginCharge();
      case 3:
      default:
         break;
      case 4:
         this.returnToIdle();
      }

   }

   protected void clearSteps() {
      this.velX = 0;
      this.velY = 0;
   }

   /**
    * The effect starts in the first player that is not running. If all are busy, nothing is
    * spawned. Above render mode 3 the sign bit is set on action.
    */
   public void spawnEffect(int pattern, int effectAnimId, int action, Combatant source, Combatant[] targets) {
      EffectPlayer[] effects = this.battle.getEffects();
      if (this.animator.renderMode > 3) {
         action |= Integer.MIN_VALUE;
      }

      for(int i = 0; i < effects.length; ++i) {
         if (!effects[i].isRunning()) {
            effects[i].start(pattern, effectAnimId, action, source, targets);
            break;
         }
      }

   }

   /**
    * The copy keeps this unit's actionData unchanged, because receivers write into the data they
    * get (applyHit clears slot 17). All receivers in the row share the one buffer, so the first
    * receiver's change is seen by those after it.
    */
   public void dispatchToRow() {
      System.arraycopy(this.actionData, 0, sharedActionData, 0, this.actionData.length);
      int length = this.formation[this.currentRow].length;

      for(int i = 0; i < length; ++i) {
         if (this.formation[this.currentRow][i] != null) {
            this.formation[this.currentRow][i].receiveAction(sharedActionData);
         }
      }

   }

   private final void runEscapeCheck() {
      if (this.canEscape()) {
         this.enterEscapedPhase();
         this.onEscaped();
      } else {
         this.onEscapeFailed();
      }

   }

   protected void resetCounters() {
      this.velX = 0;
      this.velY = 0;
   }

   public abstract boolean canEscape();

   private final void enterEscapedPhase() {
      this.phase = 6;
   }

   /**
    * Frozen takes priority over reviving, and the pose is chosen from that state.
    */
   protected void returnToIdle() {
      this.phase = 0;
      if (this.isFrozen()) {
         this.playAnimation(this.getPoseAnimId(4));
      } else if (this.isReviving()) {
         this.playAnimation(this.getPoseAnimId(3));
      } else {
         this.playAnimation(this.getPoseAnimId(0));
      }
   }

   protected abstract boolean isReviving();

   /**
    * Ends phase 4 once the wait runs out, by returning to idle and then snapping back to the start
    * position.
    */
   private final void updateRecover() {
      if (this.isWaitOver()) {
         this.returnToIdle();
         this.resetToStart();
      }

   }

   /**
    * Reports false only for a live, unfrozen unit that is busy. Dead, escaped or frozen units
    * never block.
    */
   public final boolean canAct() {
      if (!this.isAlive()) {
         return true;
      } else if (this.isFrozen()) {
         return true;
      } else {
         return this.isIdle();
      }
   }

   private final boolean isIdle() {
      return this.phase == 0;
   }

   private final void resetFlags() {
      for(int i = 0; i < 1; ++i) {
         this.flags[i][0] = -1;
      }

   }

   public final void receiveAction(int[] data) {
      switch(data[0]) {
      case 0:
         this.applyHit(data);
         break;
      case 1:
         this.applySkill(data);
         break;
      case 2:
         this.applyItemUse(data);
      default:
      }

   }

   /**
    * A zero or positive value counts as healing and returns to idle. A negative one kills the unit
    * when hp has reached 0 and otherwise calls onHurt.
    */
   private final void afterDamage(int value) {
      if (value >= 0) {
         this.returnToIdle();
      } else {
         if (this.hp <= 0) {
            this.enterDying();
         } else {
            this.onHurt();
         }

      }
   }

   /**
    * Damage is the negated attack from slot 11 plus a random term. Without the flag, a successful
    * PartyFormation.chanceHit ends in enterDefeat, and otherwise defense offsets the damage,
    * capped at 0 so the result never heals. With the flag, PartyFormation.scaleByBonus sets the
    * value.
    */
   private final void applyHit(int[] data) {
      int element = this.getElement();
      int damage = data[11] + BasicUtil.randomIndex(3, false);
      PartyFormation partyFormation = PartyFormation.getInstance();
      int finalDamage;
      if (data[17] == 0) {
         if (partyFormation.chanceHit(element)) {
            this.enterDefeat();
            return;
         }

         // Attack 20 (slot 11 is -20) against defense 8 gives -12 plus the random term. Against
         // defense 30 the sum is positive and the cap makes it 0.
         finalDamage = Math.min(0, damage + this.defense);
      } else {
         finalDamage = partyFormation.scaleByBonus(damage);
      }

      // Frozen targets take half damage through applyDamage. The others show the number and update
      // hp.
      if (this.isFrozen()) {
         this.applyDamage(false, finalDamage);
      } else {
         // The first unfrozen receiver that sees the flag clears it in the shared buffer and gets
         // the style-4 popup. Later receivers in the same row see 0.
         if (data[17] == 1) {
            data[17] = 0;
            this.queueDamage(0, finalDamage);
         } else {
            this.queueEffect(0, 0, finalDamage);
         }

         this.changeHp(finalDamage);
         this.afterDamage(finalDamage);
      }
   }

   /**
    * Halves with Java division, which truncates toward zero, so -7 becomes -3 and -1 becomes 0.
    * afterDamage runs after enterRecover, so a half of 0 or more returns to idle at once, while a
    * negative half leaves the unit in phase 4 until updateRecover.
    */
   public void applyDamage(boolean flag, int value) {
      int half = value / 2;
      this.changeHp(half);
      this.enterRecover();
      this.queueEffect(0, 0, half);
      this.afterDamage(half);
   }

   public void enterRecover() {
      this.phase = 4;
      this.waitTimer = 0;
   }

   private final boolean hasFlag(int index) {
      return PartyFormation.getInstance().isFlagged(index);
   }

   /**
    * Enters phase 4 with no wait and queues an all-zero popup record, which draws style 0, the
    * tiny icon.
    */
   public void enterDefeat() {
      this.phase = 4;
      this.waitTimer = 0;
      int[] data = new int[6];
      data[1] = 0;
      this.enqueueEffect(data);
   }

   /**
    * Only members of the current row that are alive get the popup. hp is not changed here.
    */
   public void applyToMembers(int value) {
      for(int i = 0; i < this.formation[this.currentRow].length; ++i) {
         if (this.formation[this.currentRow][i] != null && this.formation[this.currentRow][i].isAlive()) {
            this.formation[this.currentRow][i].queueEffect(0, 0, value);
         }
      }

   }

   /**
    * Type 0 picks style 5 for zero or negative values and 6 for positive ones, and type 1 uses 7.
    * Any other type leaves style 0, the tiny icon. delay becomes the starting frame counter, so a
    * negative delay delays the popup.
    */
   public void queueEffect(int type, int delay, int value) {
      int[] data = new int[5];
      data[0] = delay;
      data[3] = value;
      switch(type) {
      case 0:
         data[1] = value <= 0 ? 5 : 6;
         break;
      case 1:
         data[1] = 7;
      }

      this.enqueueEffect(data);
   }

   /**
    * The popup always starts at frame 0 with style 4.
    */
   public final void queueDamage(int delay, int value) {
      int[] data = new int[5];
      data[1] = 4;
      data[0] = 0;
      data[3] = value;
      this.enqueueEffect(data);
   }

   /**
    * Damage is the skill's column 9 times the caster's attack divided by 10: power 15 and attack
    * 20 give 30. A revive only affects dead targets and clears their death first. Any other skill
    * on a dead target does nothing.
    */
   private final void applySkill(int[] data) {
      DbRecord record = RecordDatabase.getInstance().getRecord(4, data[12]);
      int actionKind = record.get(4);
      int damage = record.get(9) * data[13] / 10;
      if (this.isRevive(actionKind)) {
         if (!this.isDead()) {
            return;
         }

         this.resetAfterRevive();
      }

      // The checks run in order, and only the first matching category applies. Kind 9 is both
      // revive and support, so a revived unit is also healed.
      if (!this.isDead()) {
         if (this.isCureKind(actionKind)) {
            this.clearTemporaryStatus();
         }

         if (this.isStatBoost(actionKind)) {
            this.applyStatus(actionKind, record.get(9), 0, record.get(6));
         } else if (this.isDisableKind(actionKind)) {
            this.applyDisableStatus(actionKind, 50, record.get(9), record.get(6));
         } else if (this.isSupportSkill(actionKind)) {
            this.applySupportEffect(actionKind, record.get(9));
         } else if (this.isSpecialSkill(actionKind)) {
            // Element ratios apply only when the subclass reports a target element. The base
            // getTargetElement returns -1, which skips them.
            int element = record.get(16);
            if (this.getTargetElement() != -1) {
               damage = this.getElementRatio(element, this.getTargetElement()) * damage / 10;
            }

            int delta = -damage + BasicUtil.randomIndex(3, false);
            this.changeHp(delta);
            this.afterDamage(delta);
         }

      }
   }

   /**
    * Returns a multiplier in tenths. A difference of 1 or -4 halves damage (5), -1 or 4 gives 15,
    * and anything else, or element 0 on either side, is neutral (10). With attacker 2 and target
    * 1, 30 damage becomes 15. For elements 1 to 5 the cases form a ring.
    */
   private int getElementRatio(int a, int b) {
      if (a != 0 && b != 0) {
         switch(a - b) {
         case -4:
         case 1:
            return 5;
         case -1:
         case 4:
            return 15;
         default:
            return 10;
         }
      } else {
         return 10;
      }
   }

   protected int getTargetElement() {
      return -1;
   }

   public boolean isSupportSkill(int skillKind) {
      switch(skillKind) {
      case 9:
      case 10:
         return true;
      default:
         return false;
      }
   }

   public boolean isSpecialSkill(int skillKind) {
      switch(skillKind) {
      case 11:
         return true;
      default:
         return false;
      }
   }

   public boolean isStatBoost(int skillKind) {
      switch(skillKind) {
      case 3:
      case 5:
      case 15:
      case 16:
         return true;
      default:
         return false;
      }
   }

   public boolean isDisableKind(int skillKind) {
      switch(skillKind) {
      case 1:
      case 2:
         return true;
      default:
         return false;
      }
   }

   public boolean isRevive(int skillKind) {
      switch(skillKind) {
      case 9:
         return true;
      default:
         return false;
      }
   }

   /**
    * Heals in tenths of max hp: power 3 with maxHp 90 heals 27, clamped to the missing amount. A
    * power of 0 does nothing.
    */
   public void applySupportEffect(int skillKind, int power) {
      if (power != 0) {
         int heal = this.maxHp * power / 10;
         switch(skillKind) {
         case 9:
         case 10:
            if (this.hp + heal > this.maxHp) {
               heal = this.maxHp - this.hp;
            }

            this.changeHp(heal);
            this.queueEffect(0, 0, heal);
            this.returnToIdle();
            break;
         case 11:
            this.changeHp(-heal);
            this.queueEffect(0, 0, heal);
         }

      }
   }

   /**
    * The mp version of the heal, for kind 10 only. Its popup uses type 1, so it draws with style
    * 7.
    */
   public void applyMpEffect(int skillKind, int power) {
      if (power != 0) {
         int heal = this.maxMp * power / 10;
         switch(skillKind) {
         case 10:
            if (this.mp + heal > this.maxMp) {
               heal = this.maxMp - this.mp;
            }

            this.changeMp(heal);
            this.queueEffect(1, 0, heal);
         default:
         }
      }
   }

   private final void resetAfterRevive() {
      if (this.isDead()) {
         this.clearAllStatuses();
         this.returnToIdle();
      }
   }

   /**
    * Column 5 of the item record serves as both the effect value and the hp value, column 6 as the
    * mp value, and column 4 as the status duration. For stat boosts the mp value is passed as the
    * percent applyStatus uses for type 16.
    */
   private final void applyItemUse(int[] data) {
      DbRecord record = RecordDatabase.getInstance().getRecord(5, data[16]);
      int itemKind = record.get(3);
      int effectValue = record.get(5);
      int hpValue = record.get(5);
      int mpValue = record.get(6);
      if (this.isRevive(itemKind)) {
         if (!this.isDead()) {
            return;
         }

         this.resetAfterRevive();
      }

      if (!this.isDead()) {
         this.spawnEffect(1, 89, 1, this, new Combatant[]{this});
         // The unit waits for the length of the effect animation it just spawned on itself.
         this.waitTimer = Animation.of(89).duration(1);
         if (this.isCureKind(itemKind)) {
            this.clearTemporaryStatus();
         }

         if (this.isStatBoost(itemKind)) {
            this.applyStatus(itemKind, effectValue, mpValue, record.get(4));
         } else if (this.isDisableKind(itemKind)) {
            this.applyDisableStatus(itemKind, 100, effectValue, record.get(4));
         } else if (this.isSupportSkill(itemKind)) {
            // Heals hp and mp from the same record. afterDamage gets the non-negative power value,
            // so the unit returns to idle.
            this.applySupportEffect(itemKind, hpValue);
            this.applyMpEffect(itemKind, mpValue);
            this.afterDamage(hpValue);
         } else if (this.isSpecialSkill(itemKind)) {
            int delta = -hpValue;
            this.queueEffect(0, 0, delta);
            this.changeHp(delta);
            this.afterDamage(delta);
         }

      }
   }

   public boolean isCureKind(int kindValue) {
      return kindValue == 12;
   }

   /**
    * Above render mode 2 an effect is spawned on the unit. hp is forced to 0 even when it was
    * above, and onDeath runs here and again in paintEffectSlot, so it can run more than once for
    * one death.
    */
   private final void enterDying() {
      if (this.animator.renderMode > 2) {
         this.spawnEffect(1, 72, 2, this, new Combatant[]{this});
      }

      this.phase = 5;
      this.hp = 0;
      this.playAnimation(this.getPoseAnimId(2));
      this.onDeath();
   }

   public abstract void onHurt();

   public final boolean isEscaped() {
      return this.phase == 6;
   }

   public final boolean isDead() {
      return this.phase == 5;
   }

   /**
    * Phase 6 (escaped) also counts as not alive, so escaped units are pruned from rows and skipped
    * by applyToMembers.
    */
   public final boolean isAlive() {
      return !this.isDead() && !this.isEscaped();
   }

   public final boolean canMove() {
      return this.isAlive() && !this.isStunned() && this.isNotDone();
   }

   /**
    * Not ready while status slot 2 is set or slot 1 is still running. These are the slots
    * applyDisableStatus sets and clearTemporaryStatus clears.
    */
   public boolean isReadyToAct() {
      if (this.isDead()) {
         return false;
      } else {
         return this.statusTimers[2] != 0 ? false : this.statusTimers[1] <= 0;
      }
   }

   /**
    * Kind 5 is the done marker set by runTurnPhase and initFromData.
    */
   protected final boolean isNotDone() {
      return this.actionData[0] != 5;
   }

   public final boolean isStunned() {
      return false;
   }

   /**
    * Status slot 0 counts as frozen. beginMove sets it for one tick.
    */
   public final boolean isFrozen() {
      return this.statusTimers[0] > 0;
   }

   public final boolean isSelectable() {
      return !this.isAlive() ? false : !this.isStunned() && this.active;
   }

   public final boolean isActive() {
      return this.isAlive();
   }

   public final boolean isOnField() {
      return this.isAlive();
   }

   /**
    * The low 16 bits select the animation index used for the frame length, while animId keeps the
    * whole value for drawing. With no animator nothing changes.
    */
   protected final void setAnimId(int id) {
      if (this.animator == null) {
         return;
      }
      this.animId = id;
      int index = id & '\uffff';
      this.animTick = 0;
      this.frameLength = this.animator.duration(index);
      this.animIndex = index;
   }

   /**
    * Moves by velocity, then loops the animation tick back to 0 when it reaches frameLength.
    */
   public final void advanceFrame() {
      this.posX += this.velX;
      this.posY += this.velY;
      ++this.animTick;
      if (this.isFrameDone()) {
         this.animTick = 0;
      }

   }

   public final boolean isFrameDone() {
      return this.animTick >= this.frameLength;
   }

   public final void advanceMotion() {
      this.advanceFrame();
   }

   /**
    * The same offset is added to x and y. Dead units draw only their body, and popups are drawn
    * either way.
    */
   public void paintWithOffset(Graphics g, int offset) {
      int x = (this.posX >> 10) + offset;
      int y = (this.posY >> 10) + offset;
      if (this.isDead()) {
         this.paintBody(g, x, y);
      } else {
         this.paintAnimation(g, x, y);
         this.paintGauge(g);
      }

      this.paintEffects(g);
   }

   /**
    * A 15 by 4 bar, 7 pixels left of the unit's x and 50 above its y.
    */
   protected void paintGauge(Graphics g) {
      UiPainter.drawSplitBar(g, (this.posX >> 10) - 7, (this.posY >> 10) - 50, 15, 4, this.hp, this.maxHp);
   }

   public void paintStatus(Graphics g, int offset) {
      int x = this.posX >> 10;
      int y = (this.posY >> 10) - 50;
      if (this.animator.renderMode > 3) {
         UiPainter.drawSymbol(g, x, y, false, offset);
      } else {
         UiPainter.drawSymbol(g, x, y, true, offset);
      }

   }

   protected abstract void paintBody(Graphics g, int x, int y);

   private final void paintAnimation(Graphics g, int x, int y) {
      if (this.animator == null) {
         return;
      }
      // Above render mode 3 the sign bit is set on the id passed to the animator. spawnEffect sets
      // the same bit on action under the same condition.
      if (this.animator.renderMode > 3) {
         this.animator.draw(g, x, y, this.animId | Integer.MIN_VALUE, this.animTick, this.drawArg);
      } else {
         this.animator.draw(g, x, y, this.animId, this.animTick, this.drawArg);
      }

      this.paintFlash(g, x, y);
   }

   /**
    * Index 1 is used while stunned and index 2 while not ready to act. flashTick keeps its value
    * when the state ends, so the loop resumes where it stopped.
    */
   private final void paintFlash(Graphics g, int x, int y) {
      int index = -1;
      if (this.isStunned()) {
         index = 1;
      } else if (!this.isReadyToAct()) {
         index = 2;
      }

      if (index >= 0) {
         // The call where flashTick reaches the animation length draws nothing and resets the tick
         // to 0.
         if (this.flashTick < Animation.of(104).duration(index)) {
            Animation.of(104).draw(g, x, y - 45, index, this.flashTick++, 0);
         } else {
            this.flashTick = 0;
         }
      }

   }

   /**
    * Returns the fixed-point value, not screen pixels.
    */
   public final int getRawY() {
      return this.getPosY();
   }

   public final void paint(Graphics g) {
      this.paintOverlay(g);
   }

   public final boolean isPreparing() {
      return this.phase == 2;
   }

   public final boolean isFinalStep() {
      return this.actionData[2] == 8;
   }

   public final int getMaxHp() {
      return this.maxHp;
   }

   /**
    * Clamps the result to 0..maxHp: hp 5 with delta -12 gives 0.
    */
   protected void changeHp(int delta) {
      this.hp += delta;
      this.hp = Math.max(0, this.hp);
      this.hp = Math.min(this.maxHp, this.hp);
   }

   public final int getHp() {
      return this.hp;
   }

   public final int getMp() {
      return this.mp;
   }

   public final int getMaxMp() {
      return this.maxMp;
   }

   protected void changeMp(int delta) {
      this.mp += delta;
      this.mp = Math.max(0, this.mp);
      this.mp = Math.min(this.maxMp, this.mp);
   }

   public int getShakeOffset() {
      return this.shakeOffset;
   }

   public void setShake(int time, int amount) {
      this.shakeTime = time;
      this.shakeAmount = amount;
   }

   /**
    * Runs while shakeTime is at least 0, flipping sign with the parity of the decremented time.
    * setShake(3, 2) gives +2, -2, +2, -2 and then 0, and the amount is cleared too. resetShake
    * sets time 0, so one more frame gives -amount.
    */
   public void updateShake() {
      if (this.shakeTime >= 0) {
         --this.shakeTime;
         if ((this.shakeTime & 1) == 0) {
            this.shakeOffset = this.shakeAmount;
         } else {
            this.shakeOffset = -this.shakeAmount;
         }
      } else {
         this.shakeOffset = 0;
         this.shakeAmount = 0;
      }

   }

   public final void resetShake() {
      this.shakeTime = 0;
      this.shakeOffset = 0;
   }

   protected final int getRank() {
      return this.rank;
   }

   /**
    * data holds the screen x, the screen y and the rank. The x and y are shifted into fixed point.
    * kind must be set before this call because getPoseAnimId reads it. The statusTimers array
    * comes from the BattleScene2 constructor, so the no-argument constructor leaves it null and
    * this method would throw.
    */
   protected final void initFromData(int[] data) {
      this.startX = data[0] << 10;
      this.startY = data[1] << 10;
      this.posX = this.startX;
      this.posY = this.startY;
      this.rank = data[2];
      this.phase = 0;
      this.playAnimation(this.getPoseAnimId(0));
      this.resetStatusTimers();
      this.resetEffectQueue();
      // Marks the action done so canMove is false until a new action record is filled.
      this.actionData[0] = 5;
      this.resetFlags();
      this.active = true;
   }

   private final void clearAllStatuses() {
      for(int i = 0; i < 17; ++i) {
         this.statusTimers[i] = 0;
      }

   }

   /**
    * A status that is already running only gets a new duration, so boosts do not stack. Otherwise
    * the stat is multiplied by (percent + 10) / 10, so defense 20 with percent 5 becomes 30,
    * truncated. The attack boost is copied into slot 11 so later hits use it.
    */
   private final void applyStatus(int type, int percent, int mpPercent, int duration) {
      if (this.statusTimers[type] > 0) {
         this.statusTimers[type] = duration;
      } else {
         switch(type) {
         case 3:
            this.defense = this.defense * (percent + 10) / 10;
            break;
         case 5:
            this.attack = this.attack * (percent + 10) / 10;
            this.actionData[11] = -this.attack;
            break;
         case 15:
            this.maxHp = this.maxHp * (percent + 10) / 10;
            BattleHudPanel.getCurrent().refreshStats();
            break;
         case 16:
            this.maxMp = this.maxMp * (mpPercent + 10) / 10;
            BattleHudPanel.getCurrent().refreshStats();
         }

         this.statusTimers[type] = duration;
      }
   }

   /**
    * Only types 1 and 2 are set, and the new duration replaces any running one.
    */
   private final void applyDisableStatus(int type, int chance, int power, int duration) {
      switch(type) {
      case 1:
      case 2:
         this.statusTimers[type] = duration;
      default:
      }
   }

   private final void resetStatusTimers() {
      for(int i = 0; i < 17; ++i) {
         this.statusTimers[i] = 0;
      }

   }

   /**
    * Only slots 1 and 2 are cleared, the ones isReadyToAct reads.
    */
   private final void clearTemporaryStatus() {
      for(int i = 0; i < 17; ++i) {
         switch(i) {
         case 1:
         case 2:
            this.statusTimers[i] = 0;
         }
      }

   }

   public final void tickStatus() {
      this.updateStatusTimers();
   }

   private final void updateStatusTimers() {
      this.decrementStatusTimers();
   }

   /**
    * Only positive timers count down. A timer of 3 reaches 0 on the third tick, and
    * onStatusExpired runs once as it hits 0.
    */
   private final void decrementStatusTimers() {
      for(int i = 0; i < 17; ++i) {
         if (this.statusTimers[i] > 0) {
            --this.statusTimers[i];
            if (this.statusTimers[i] == 0) {
               this.onStatusExpired(i);
            }
         }
      }

   }

   protected abstract void onStatusExpired(int index);

   /**
    * step goes -17, -14 and so on up to 4, so the y offsets are -17, -31, -42, -50, -55, -57, -56,
    * -52: the popup rises, slows and dips slightly. The x rows move 5 pixels per frame.
    */
   private static final void initTables() {
      int yOffset = 0;
      int step = -20;
      int offsetA = -5;
      int offsetB = 5;

      for(int i = 0; i < 8; ++i) {
         step += 3;
         yOffset += step;
         offsets[0][i] = offsetA * i;
         offsets[1][i] = offsetB * i;
         offsets[2][i] = yOffset;
      }

   }

   /**
    * There is no full check. A seventh record replaces the one at queueHead, which is the oldest.
    */
   protected final void enqueueEffect(int[] data) {
      this.effectQueue[this.queueHead] = data;
      ++this.queueHead;
      if (this.queueHead >= 6) {
         this.queueHead = 0;
      }

   }

   private final void resetEffectQueue() {
      for(int i = 0; i < 6; ++i) {
         this.effectQueue[i] = null;
      }

      this.queueHead = 0;
   }

   public final boolean isEffectQueueEmpty() {
      int i;
      for(i = 0; i < 6 && this.effectQueue[i] == null; ++i) {
      }

      if (i >= 6) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Starts at queueHead, the oldest slot, and visits all six in ring order.
    */
   private final void paintEffects(Graphics g) {
      int i = this.queueHead;

      do {
         this.paintEffectSlot(g, i);
         ++i;
         if (i >= 6) {
            i = 0;
         }
      } while(i != this.queueHead);

   }

   /**
    * Record slot 0 is the frame counter. A negative value delays the popup without drawing it.
    * From 0 to 7 it indexes offsets, so a starting delay above 7 would index past the table.
    */
   private final void paintEffectSlot(Graphics g, int slot) {
      int[][] queue = this.effectQueue;
      if (queue[slot] != null) {
         if (queue[slot][0] < 0) {
            ++queue[slot][0];
         } else {
            this.paintEffectFrame(g, queue[slot]);
            // A popup lasts 8 drawn frames. Clearing the last popup of a unit at 0 hp calls
            // onDeath again.
            if (++queue[slot][0] >= 8) {
               if (queue[slot] != null && this.hp <= 0) {
                  this.onDeath();
               }

               queue[slot] = null;
            }
         }
      }
   }

   /**
    * Absolute values are drawn, so damage and heals differ only by style. The negation is written
    * back into the record, so it applies once.
    */
   private final void paintEffectFrame(Graphics g, int[] effect) {
      int ex = this.getEffectX(effect[0]);
      int ey = this.getEffectY(effect[0]);
      if (effect[3] < 0) {
         effect[3] = -effect[3];
      }

      switch(effect[1]) {
      case 0:
         UiPainter.drawTinyIcon(g, ex, ey);
         break;
      case 4:
         UiPainter.drawDigits(g, ex, ey, effect[3], 0);
         break;
      case 5:
         UiPainter.drawDigits(g, ex, ey, effect[3], 20);
         break;
      case 6:
         UiPainter.drawDigits(g, ex, ey, effect[3], 10);
         break;
      case 7:
         UiPainter.drawDigits(g, ex, ey, effect[3], 20);
      }

   }

   /**
    * Units that are BattleScene instances drift popups left, and all others drift them right.
    */
   private final int getEffectX(int index) {
      return this instanceof BattleScene ? this.getScreenX() + offsets[0][index] : this.getScreenX() + offsets[1][index];
   }

   private final int getEffectY(int index) {
      return this.getScreenY() + offsets[2][index];
   }

   // positions are kept in fixed point with 10 fractional bits
   public final int getScreenX() {
      return this.posX >> 10;
   }

   public final int getScreenY() {
      return this.posY >> 10;
   }

   public final int getPosX() {
      return this.posX;
   }

   public final int getPosY() {
      return this.posY;
   }

   /**
    * Allocates the 17 status slots that every status loop walks.
    */
   public Combatant(BattleScene2 battle) {
      this.battle = battle;
      this.statusTimers = new int[17];
      this.statusBuffer = new int[17];
   }

   protected abstract int getApproachX();

   protected abstract int getApproachY();

   protected abstract int getSpawnX();

   protected abstract int getSpawnY();

   protected abstract int getMoveY();

   protected abstract int getMoveX();

   protected abstract int getHitX();

   protected abstract int getHitY();

   protected abstract void collectOwnSide();

   protected abstract void collectOpponents();

   protected abstract void onEscaped();

   public void onEscapeFailed() {
      this.resetToStart();
      this.battle.showEscapeFailed();
      this.notifyBattle();
      this.returnToIdle();
   }

   public void paintExtra(Graphics g, int y) {
   }

   protected abstract String getName();

   public void playAnimation(int id) {
      this.setAnimId(id);
   }

   public void onReset() {
   }

   protected abstract void onDeath();

   protected abstract void onHit();

   protected abstract void onRecover();

   protected abstract void paintFront(Graphics g);

   protected abstract boolean isDrawn();

   protected abstract boolean isEnemyTurn();

   protected abstract int getExpReward();

   protected abstract int getMoneyReward();

   protected abstract int getCultivationReward();

   protected abstract int getReputationReward();

   protected abstract int[] getDropItemIds();

   protected abstract boolean canUseSkill();

   protected abstract String[][] grantRewards(int exp, int cultivation);

   protected abstract void onTargetChange();

   public boolean isEffectsEnabled() {
      return this.effectsEnabled;
   }

   public void setEffectData(int[] ids, int[] args, int[] params, int[] frames) {
      this.effectIds = ids;
      this.effectArgs = args;
      this.effectParams = params;
      this.effectFrames = frames;
   }

   public void enableEffects() {
      this.effectIndex = 0;
      this.effectsEnabled = true;
   }

   public void disableEffects() {
      this.effectIndex = 0;
      this.effectsEnabled = false;
   }

   /**
    * An effect fires when effectIndex equals one of its frame numbers. The index grows by one per
    * updateTurn call and is not reset here, so each entry fires at most once until enableEffects
    * or disableEffects resets it.
    */
   public void runEffects() {
      if (this.isEffectsEnabled()) {
         for(int i = 0; i < this.effectFrames.length; ++i) {
            if (this.effectIndex == this.effectFrames[i]) {
               this.spawnEffect(this.effectIds[i], this.effectArgs[i], this.effectParams[i], this, this.formation[this.currentRow]);
            }
         }

         ++this.effectIndex;
      }
   }

   public boolean isGone() {
      return false;
   }

   public Combatant() {
   }

   static {
      // The offset tables are filled when the class loads, before any popup is drawn.
      initTables();
   }
}
