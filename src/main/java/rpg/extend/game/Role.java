/*
 * Keeps one party member's progression: level, experience, current hp and mp, the set of unlocked
 * skills, four equipment slots and nine upgrade counters. Stats are built lazily from the role's
 * database row for its level, plus upgrade tables and equipped items, and are cached until a
 * change marks them dirty. recalculate recomputes the stats, refills hp and mp and rebuilds the
 * skill list. Equipping moves items between the slots and the shared PlayerState inventory. save
 * and load handle the same fields in one fixed order, so a change to either must be mirrored in
 * the other.
 */
package rpg.extend.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import rpg.basic.db.DbRecord;
import rpg.extend.db.RecordDatabase;
import rpg.extend.gameUI.EquipUpgradeScreen;

public class Role {
   public int level;
   private int category;
   /**
    * Level held before the latest gainExp call, shown in the level-up message.
    */
   private int prevLevel;
   private int roleIndex;
   public int[] stats;
   private int hp;
   private int mp;
   private int exp;
   private String name;
   /**
    * Skill ids the role can use, rebuilt from database table 4 whenever the level or the unlocked
    * set changes.
    */
   private int[] skillIds;
   /**
    * Skills unlocked regardless of level, keyed by Integer id. canLearn checks only whether a key
    * is present, and the stored values differ between learnSkill and load.
    */
   private Hashtable unlocked;
   /**
    * Item id per slot, where -1 means the slot is empty.
    */
   private int[] equipped;
   /**
    * Space-separated names of skills whose required level equals the current level, collected by
    * rebuildSkillIds during gainExp.
    */
   private String learnedText;
   private int bonusPoints;
   private int honor;
   /**
    * Upgrade levels, used as row indices into EquipUpgradeScreen.upgradeValues when stats are
    * computed.
    */
   private int[] counters;
   // true once stats hold the computed values
   private boolean statsValid;

   public final int getCategory() {
      return this.category;
   }

   public final String getName() {
      return this.name;
   }

   public final int[] getSkillIds() {
      return this.skillIds;
   }

   /**
    * Scans skill records from the highest id down to 1, so id 0 is never considered, and keeps
    * those canLearn accepts. A kept skill whose required level equals the current level has its
    * name appended to learnedText. A skill that PartyFormation reports as disabled is swapped into
    * slot 0. For example, found [9, 7] plus disabled skill 4 gives [9, 7, 4], and the swap turns
    * it into [4, 7, 9]. The result is trimmed to the number of skills found.
    */
   public void rebuildSkillIds() {
      RecordDatabase db = RecordDatabase.getInstance();
      int count = db.getCount(4);
      int[] found = new int[count];
      int foundCount = 0;

      int skillId;
      for(skillId = count - 1; skillId > 0; --skillId) {
         DbRecord record = db.getRecord(4, skillId);
         int owner = record.getInt(1);
         int requiredLevel = record.getInt(2);
         if(this.canLearn(requiredLevel, owner, skillId)) {
            if(requiredLevel == this.getLevel()) {
               this.learnedText = new StringBuffer().append(this.learnedText).append(" ").append(record.getString(0)).toString();
            }

            found[foundCount++] = skillId;
            if(PartyFormation.isDisabled(skillId)) {
               // swap the skill just added with the first entry
               int swap = found[0];
               found[0] = found[foundCount - 1];
               found[foundCount - 1] = swap;
            }
         }
      }

      this.skillIds = new int[foundCount];
      if(foundCount != 0) {
         System.arraycopy(found, 0, this.skillIds, 0, foundCount);
      }

      found = null;
   }

   /**
    * While PlayerState.pendingBattle is set, every skill owned by this role qualifies, whatever
    * its level or unlock state. Otherwise a skill also needs its level requirement met or an entry
    * in unlocked.
    */
   private boolean canLearn(int requiredLevel, int owner, int skillId) {
      if(PlayerState.pendingBattle) {
         return this.roleIndex == owner;
      } else {
         return this.roleIndex == owner && (requiredLevel <= this.getLevel() || this.unlocked.get(new Integer(skillId)) != null);
      }
   }

   public final void learnSkill(int skillId) {
      RecordDatabase db = RecordDatabase.getInstance();
      this.unlocked.put(new Integer(skillId), db.getRecord(4, skillId));
      this.rebuildSkillIds();
   }

   public final void forgetSkill(int skillId) {
      this.unlocked.remove(new Integer(skillId));
      this.rebuildSkillIds();
   }

   public final void clearUnlocked() {
      this.unlocked.clear();
      this.rebuildSkillIds();
   }

   /**
    * Marking the stats dirty first makes the getStats call in refillVitals recompute them, so hp
    * and mp refill to the new maxima.
    */
   public final void recalculate() {
      this.markStatsDirty();
      this.refillVitals();
   }

   public final void refillVitals() {
      int[] maxStats = this.getStats();
      this.rebuildSkillIds();
      this.hp = maxStats[0];
      this.mp = maxStats[1];
   }

   private final void markStatsDirty() {
      this.statsValid = false;
   }

   /**
    * Builds stats from the record at table roleIndex, row level. Indices 0 to 3 add a database
    * column to an upgrade value. Index 4 is column 0 alone, the same column gainExp uses as this
    * level's experience threshold. Indices 5 and 6 come only from upgrade tables. The upgrade rows
    * are read in a permuted order: stats[0] uses row 3 with counter 3, stats[1] uses row 0 with
    * counter 0, and so on. Equipment bonuses are added last.
    */
   public final void computeStats() {
      if(!this.statsValid) {
         DbRecord record = RecordDatabase.getInstance().getRecord(this.roleIndex, this.level);
         this.statsValid = true;
         this.stats[0] = record.getInt(1) + EquipUpgradeScreen.upgradeValues[3][this.getCounter(3)];
         this.stats[1] = record.getInt(2) + EquipUpgradeScreen.upgradeValues[0][this.getCounter(0)];
         this.stats[2] = record.getInt(3) + EquipUpgradeScreen.upgradeValues[1][this.getCounter(1)];
         this.stats[3] = record.getInt(4) + EquipUpgradeScreen.upgradeValues[4][this.getCounter(4)];
         this.stats[4] = record.getInt(0);
         this.stats[5] = EquipUpgradeScreen.upgradeValues[5][this.getCounter(5)];
         this.stats[6] = EquipUpgradeScreen.upgradeValues[2][this.getCounter(2)];
         this.applyEquipmentBonuses();
      }
   }

   public final int[] getStats() {
      this.computeStats();
      return this.stats;
   }

   public final int getHp() {
      return this.hp;
   }

   /**
    * Clamps hp to the range 1 to stats[0], so this setter never brings hp below 1. For example, -5
    * gives 1, and 999 with a maximum of 200 gives 200. It reads stats directly, so the bound is
    * the last computed maximum.
    */
   public final void setHp(int value) {
      this.hp = Math.max(value, 1);
      this.hp = Math.min(this.hp, this.stats[0]);
   }

   public final int getMp() {
      return this.mp;
   }

   /**
    * Clamps mp to the range 0 to stats[1]; unlike hp, mp can reach zero.
    */
   public final void setMp(int value) {
      this.mp = Math.max(value, 0);
      this.mp = Math.min(this.mp, this.stats[1]);
   }

   public final int getLevel() {
      return this.level;
   }

   /**
    * Caps the level at 60 with no lower bound. recalculate then refills hp and mp and rebuilds the
    * skills for the new level.
    */
   public final void setLevel(int value) {
      if(value > 60) {
         value = 60;
      }

      this.level = value;
      this.recalculate();
   }

   public final int getExp() {
      return this.exp;
   }

   /**
    * Returns null at level 60, where the amount is not added, and when exp stays below the
    * threshold in column 0 of the current level's row. Otherwise it levels up repeatedly,
    * subtracting each threshold it passes. With thresholds of 100 and 200 for levels 1 and 2, exp
    * 0 plus 350 gives level 2 with 250 left, then level 3 with 50. Each step recalculates, adding
    * new skills to learnedText. Any leftover exp stays when level 60 ends the loop.
    */
   public final String[][] gainExp(int amount) {
      this.prevLevel = this.level;
      this.learnedText = "";
      RecordDatabase db = RecordDatabase.getInstance();
      if(this.level == 60) {
         return null;
      } else {
         this.exp += amount;
         if(this.exp >= db.getRecord(this.roleIndex, this.level).getInt(0)) {
            while(this.exp >= db.getRecord(this.roleIndex, this.level).getInt(0) && this.level < 60) {
               ++this.level;
               this.exp -= db.getRecord(this.roleIndex, this.level - 1).getInt(0);
               this.recalculate();
            }

            return this.buildLevelUpMessage();
         } else {
            return null;
         }
      }
   }

   /**
    * Returns a single row. The first cell reports the name, prevLevel and new level; a second cell
    * exists only when learnedText holds skill names.
    */
   private final String[][] buildLevelUpMessage() {
      String[][] lines;
      if(this.learnedText != null && !this.learnedText.equals("")) {
         lines = new String[1][2];
         lines[0][1] = new StringBuffer().append("\u5b66\u4f1a").append(this.learnedText).toString();
      } else {
         lines = new String[1][1];
      }

      lines[0][0] = new StringBuffer().append(this.getName()).append(this.prevLevel).append("\u7ea7\u5347\u81f3").append(this.level).append("\u7ea7").toString();
      return lines;
   }

   public final int[] getEquipped() {
      return this.equipped;
   }

   /**
    * Adds the bonuses from each slot's item record in table 6, where columns 2 and 3 are parallel
    * arrays of stat indices and amounts. A slot whose lookup returns null adds nothing.
    */
   private final void applyEquipmentBonuses() {
      RecordDatabase db = RecordDatabase.getInstance();

      for(int slot = 0; slot < this.equipped.length; ++slot) {
         DbRecord record = db.getRecord(6, this.equipped[slot]);
         if(record != null) {
            this.addStats(record.getIntArray(2), record.getIntArray(3));
         }
      }

   }

   /**
    * indices and amounts are parallel arrays, so amounts must be at least as long as indices. A
    * null indices array does nothing.
    */
   public final void addStats(int[] indices, int[] amounts) {
      if(indices == null) {
         return;
      }

      for(int index = 0; index < indices.length; ++index) {
         this.stats[indices[index]] += amounts[index];
      }

   }

   /**
    * Empties the slot and returns any previous item to the shared inventory. The stats are only
    * marked dirty, so current hp and mp are not clamped to the new maxima.
    */
   public final void unequip(int slot) {
      int previous = this.equipped[slot];
      this.equipped[slot] = -1;
      if(previous != -1) {
         PlayerState.getInstance().addItem(previous);
      }

      this.markStatsDirty();
   }

   /**
    * Takes itemId out of the inventory and gives back the item it replaces, if there was one.
    */
   public final void equip(int slot, int itemId) {
      int previous = this.equipped[slot];
      this.equipped[slot] = itemId;
      PlayerState state = PlayerState.getInstance();
      state.removeItem(itemId);
      if(previous != -1) {
         state.addItem(previous);
      }

      this.markStatsDirty();
   }

   /**
    * Restores hp and mp by tenths of their maxima, using columns 5 and 6 of the item's record in
    * table 5. For example, max hp 200 and rate 3 restores 60, capped at the maximum. It returns
    * false without using the item when hp is full and the item heals only hp, or when mp is full
    * and the item restores mp. On success one of the item is removed through removeCounter.
    */
   public final boolean useItem(int itemId) {
      DbRecord record = RecordDatabase.getInstance().getRecord(5, itemId);
      int[] maxStats = this.getStats();
      int hpRate = record.getInt(5);
      int mpRate = record.getInt(6);
      if(this.hp != maxStats[0] || hpRate <= 0 || mpRate > 0) {
         if(this.mp != maxStats[1] || mpRate <= 0) {
            int hpGain = maxStats[0] * hpRate / 10;
            int mpGain = maxStats[1] * mpRate / 10;
            this.hp = Math.min(maxStats[0], this.hp + hpGain);
            this.mp = Math.min(maxStats[1], this.mp + mpGain);
            PlayerState.getInstance().removeCounter(itemId);
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   public static final Role create(int roleIndex) {
      Role role = new Role();
      role.init(roleIndex);
      return role;
   }

   /**
    * roleIndex selects the GameData entries and is also the table id for the stats and experience
    * rows. equipped must exist before reset runs, because reset fills it with -1.
    */
   private final void init(int roleIndex) {
      this.roleIndex = roleIndex;
      this.category = GameData.roleCategories[roleIndex];
      this.name = GameData.roleNames[roleIndex];
      this.unlocked = new Hashtable(10);
      this.equipped = new int[4];
      this.reset();
   }

   /**
    * The seven stats match the indices computeStats writes, and the nine counters match what save
    * and load transfer.
    */
   private Role() {
      this.stats = new int[7];
      this.counters = new int[9];
   }

   /**
    * Writes level, hp, mp, exp, bonusPoints and honor as ints. It then writes the unlocked count
    * and each skill id as single bytes, followed by the four slots and nine counters as ints.
    * Unlocked ids are written in Hashtable enumeration order.
    */
   public final void save(DataOutputStream out) throws IOException {
      try {
         out.writeInt(this.level);
         out.writeInt(this.hp);
         out.writeInt(this.mp);
         out.writeInt(this.exp);
         out.writeInt(this.bonusPoints);
         out.writeInt(this.honor);
         out.writeByte(this.unlocked.size());
         Enumeration keys = this.unlocked.keys();

         while(keys.hasMoreElements()) {
            int skillId = ((Integer)keys.nextElement()).intValue();
            out.writeByte(skillId);
         }

         int length = this.equipped.length;

         for(int index = 0; index < length; ++index) {
            out.writeInt(this.equipped[index]);
         }

         for(int index = 0; index < this.counters.length; ++index) {
            out.writeInt(this.counters[index]);
         }

      } catch (Exception e) {
         // A failed write reaches the caller.
         throw e;
      }
   }

   /**
    * Reads the fields in the same order save writes them. clearUnlocked runs first to drop old
    * unlocks; the stored ids are then inserted and the skill list is rebuilt for the loaded level.
    * hp and mp are kept as stored rather than refilled. Stats are recomputed at the end, once
    * equipment and counters are in place.
    */
   public final void load(DataInputStream in) throws IOException {
      try {
         this.level = in.readInt();
         this.hp = in.readInt();
         this.mp = in.readInt();
         this.exp = in.readInt();
         this.bonusPoints = in.readInt();
         this.honor = in.readInt();
         this.clearUnlocked();
         byte unlockedCount = in.readByte();

         for(int index = 0; index < unlockedCount; ++index) {
            byte skillId = in.readByte();
            this.unlocked.put(new Integer(skillId), new Integer(0));
         }

         this.rebuildSkillIds();
         int length = this.equipped.length;

         for(int index = 0; index < length; ++index) {
            this.equipped[index] = in.readInt();
         }

         this.markStatsDirty();

         for(int index = 0; index < this.counters.length; ++index) {
            this.counters[index] = in.readInt();
         }

         this.computeStats();
      } catch (Exception e) {
         // A failed read reaches the caller.
         throw e;
      }

   }

   public void resetHp() {
      this.hp = this.getStats()[0];
   }

   public void resetMp() {
      this.mp = this.getStats()[1];
   }

   /**
    * Acts only when hp is below its maximum and column 4 of the record equals 10. It then adds
    * column 9 tenths of max hp, so max 200, rate 5 and hp 50 gives 150, and recomputes the stats.
    */
   public boolean applyHealing(DbRecord record) {
      if(this.hp == this.stats[0]) {
         return false;
      } else if(record.getInt(4) == 10) {
         int rate = record.getInt(9);
         this.setHp(this.hp + this.stats[0] * rate / 10);
         this.markStatsDirty();
         this.computeStats();
         return true;
      } else {
         return false;
      }
   }

   /**
    * Records whose column 4 is not 10 cost nothing and return true. Otherwise it returns false and
    * changes nothing when mp would go negative, such as mp 30 against a cost of 40.
    */
   public boolean spendSkillMp(DbRecord record) {
      if(record.getInt(4) == 10) {
         int cost = record.getInt(8);
         int remaining = this.mp - cost;
         if(remaining < 0) {
            return false;
         }

         this.setMp(remaining);
         this.markStatsDirty();
         this.computeStats();
      }

      return true;
   }

   /**
    * Restores a new role's defaults: level 1, no exp or bonus points, empty slots, zero counters
    * and no unlocks. It then recalculates to refill hp and mp; honor is left unchanged.
    */
   public final void reset() {
      GameController.getInstance();
      this.level = 1;
      this.exp = 0;
      this.bonusPoints = 0;
      int length = this.equipped.length;

      for(int index = 0; index < length; ++index) {
         this.equipped[index] = -1;
      }

      for(int index = 0; index < this.counters.length; ++index) {
         this.counters[index] = 0;
      }

      this.clearUnlocked();
      this.recalculate();
   }

   /**
    * Public counterpart of markStatsDirty; the next getStats or computeStats call rebuilds the
    * stats.
    */
   public void invalidateStats() {
      this.statsValid = false;
   }

   public int[] getCounters() {
      return this.counters;
   }

   public int getBonusPoints() {
      return this.bonusPoints;
   }

   public void addBonusPoints(int amount) {
      this.bonusPoints += amount;
   }

   /**
    * Gold belongs to the shared PlayerState, so every role reports the same value.
    */
   public int getGold() {
      return PlayerState.getInstance().getGold();
   }

   /**
    * index must be 0 to 8; computeStats reads counters 0 to 5.
    */
   public int getCounter(int index) {
      return this.counters[index];
   }

   public int getHonor() {
      return this.honor;
   }

   public void setBonusPoints(int bonusPoints) {
      this.bonusPoints = bonusPoints;
   }

   public void setHonor(int honor) {
      this.honor = honor;
   }
}
