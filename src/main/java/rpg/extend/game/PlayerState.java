/*
 * Keeps one shared record of the player's progress: three roles, per-role party flags, money,
 * gold, experience and level, score, capped byte counters and item counts, boolean key, collected
 * and unlock flags, a stored map position, a 13-entry slot array and a bag object. getInstance
 * builds it on first use and sizes the arrays from RecordDatabase counts, so the database must be
 * ready before that first call. Each count or flag mutator clears a matching valid flag, and the
 * list getters rebuild the compact lists only when asked. save and load stream all of this in one
 * fixed order, and reset restores new-game values.
 */
package rpg.extend.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import rpg.basic.actor.ActorState;
import rpg.basic.info.GameInfo;
import rpg.basic.scene.BattleMap;
import rpg.extend.db.RecordDatabase;

public class PlayerState {
    /**
     * Created and initialised on the first getInstance call and returned by every call after that.
     */
    private static PlayerState instance;

    /**
     * Changed by addScore, restored by load, zeroed by reset; it is saved right after the player's
     * direction.
     */
    public int score = 0;

    /**
     * 角色列表，0为主角，剩下的为队友
     */
    private Role[] members;

    /**
     * Set by setPosition and load; save writes the battle map's id rather than this field.
     */
    private int mapId;

    /**
     * Set only by load, then handed to the player actor by applyPosition.
     */
    private int direction;//玩家人物方向
    /**
     * reset sets posX and posY to -1, which hasPosition reads as no stored position.
     */
    private int posX;
    private int posY;

    /**
     * reset starts it at 100; addGold puts no limit on it.
     */
    private int gold;

    /**
     * 99 entries indexed by counter id, so valid ids are 0 to 98; addCounter keeps each entry at
     * or below 99.
     */
    private byte[] counters;
    /**
     * Indexed by item id, sized in init from the database, each entry kept at or below 99 by
     * addItem.
     */
    private byte[] itemCounts;
    /**
     * Filled by rebuildPartyIds with one GameData.roleCategories entry for each member whose
     * memberActive flag is set.
     */
    private int[] partyIds;

    /**
     * 角色物品栏
     */
    private byte[][] itemList;

    /**
     * False means itemList no longer matches itemCounts and is rebuilt on the next getItemList or
     * getItemKindCount call.
     */
    private boolean itemListValid;
    /**
     * addMoney keeps it at or below 999999; spendMoney subtracts with no lower bound.
     */
    private int money;
    /**
     * Both flag arrays are indexed like members; memberInParty drives countActiveMembers, the save
     * header and hasMemberAboveOneHp, while memberActive drives rebuildPartyIds and ensureLeader.
     */
    private boolean[] memberInParty;
    private boolean[] memberActive;

    /**
     * Read from the last saved field by load and cleared by applyPosition the first time it
     * applies a stored position.
     */
    private boolean syncPending;

    private Vector log = new Vector();

    /**
     * 当前等级
     */
    public int level;

    /**
     * Entries equal to 0 count as empty; each entry is written with writeByte, so only values from
     * -128 to 127 come back unchanged after save and load.
     */
    public int[] slots = new int[13];

    /**
     * Static, so it belongs to no single PlayerState; onAction sets it for action 0/3 and clears
     * it for action 0/4.
     */
    public static boolean pendingBattle = false;

    /**
     * Zeroed by reset and stored as a full int, apart from the two play-time bytes held by the
     * controller.
     */
    private int playTime;

    /**
     * Indexed by key id; keyFlagList holds the ids of the true entries.
     */
    public boolean[] keyFlags;
    private byte[] keyFlagList;
    private boolean keyFlagListValid;
    public boolean[] collectedFlags;
    private byte[] collectedList;
    private boolean collectedListValid;
    /**
     * Rows of {counterId, count} for every counter above zero, rebuilt by rebuildCounterList.
     */
    private byte[][] counterList;
    private boolean counterListValid;
    public boolean[] unlockFlags;
    /**
     * Ids of the true unlockFlags entries, kept as ints so ids above 127 keep their value.
     */
    private int[] unlockList;
    private boolean unlockListValid;
    /**
     * Assigned from BagData.getInstance in load and reset; save, onAction and the bag getters read
     * it.
     */
    rpg.basic.scene.BagData bag;

    public int exp;

    public static PlayerState getInstance() {
        if (instance == null) {
            instance = new PlayerState();
            instance.init();
        }
        return instance;
    }

    /**
     * Allocates the fixed-size arrays. Each flag and count array gets the database count plus one
     * entries, so ids run from 0 to that count inclusive; the same lengths fix the save layout.
     */
    private final void init() {
        RecordDatabase db = RecordDatabase.getInstance();
        // Three roles, created by index; getTitle also knows only categories 0 to 2.
        int memberCount = 3;
        this.members = new Role[memberCount];
        for (int i = 0; i < memberCount; i++) {
            this.members[i] = Role.create(i);
        }
        this.memberActive = new boolean[memberCount];
        this.memberInParty = new boolean[memberCount];
        this.counters = new byte[99];
        this.itemCounts = new byte[db.getCount(6) + 1];
        this.keyFlags = new boolean[db.getCount(8) + 1];
        this.collectedFlags = new boolean[db.getCount(7) + 1];
        this.unlockFlags = new boolean[db.getCount(10) + 1];
    }

    private PlayerState() {}

    /**
     * Returns the live array, so a caller's writes change this state directly.
     */
    public final int[] getSlots() {
        return this.slots;
    }

    public final void clearSlots() {
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i] = 0;
        }
    }

    /**
     * Returns the value of the slot-th non-zero entry, counting from 0 and skipping zeros. With
     * slots {0,5,0,7,...}, slot 0 gives 5 and slot 1 gives 7; a slot past the last filled entry
     * gives 0.
     */
    public final int getSlot(int slot) {
        int filledIndex = -1;
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i] != 0) {
                filledIndex++;
            }
            if (slot == filledIndex) {
                return this.slots[i];
            }
        }
        return 0;
    }

    /**
     * Writes into the first zero entry; when all 13 entries are filled the value is dropped
     * without notice.
     */
    public final void addSlot(int slot) {
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i] == 0) {
                this.slots[i] = slot;
                return;
            }
        }
    }

    /**
     * Returns null for any index outside 0 to 2 instead of throwing.
     */
    public final Role getMember(int index) {
        if (index >= 0 && index < this.members.length) {
            return this.members[index];
        }
        return null;
    }

    public final int getMemberCount() {
        return this.members.length;
    }

    /**
     * Recomputes every role's stats before returning the live array, so each call does that work.
     */
    public final Role[] getMembers() {
        for (int i = 0; i < this.members.length; i++) {
            this.members[i].computeStats();
        }
        return this.members;
    }

    public final int getMoney() {
        return this.money;
    }

    /**
     * A deposit that would push the total past 999999 is ignored in full rather than clamped: with
     * 999000, adding 1500 leaves 999000. A negative amount adds 0.
     */
    public final void addMoney(int money) {
        if (this.money + money > 999999) {
            return;
        }
        this.money += money < 0 ? 0 : money;
    }

    public final void spendMoney(int money) {
        this.money -= money;
    }

    /**
     * Counts entries above zero; a negative byte, which load can bring in, counts as empty.
     */
    private final int countPositive(byte[] values) {
        int count = 0;

        int i;
        for (i = 0; i < values.length; ++i) {
            byte v = values[i];
            if (v > 0) {
                ++count;
            }
        }

        return count;
    }

    private final int countTrue(boolean[] values) {
        int count = 0;

        int i;
        for (i = 0; i < values.length; ++i) {
            boolean v = values[i];
            if (v) {
                ++count;
            }
        }

        return count;
    }

    /**
     * An id outside itemCounts throws ArrayIndexOutOfBoundsException; at 99 the call does nothing
     * and the cached list stays valid.
     */
    public final void addItem(int itemId) {
        if (this.itemCounts[itemId] >= 99) {
            return;
        }
        ++this.itemCounts[itemId];
        this.itemListValid = false;
    }

    /**
     * Adds one at a time, so the cap still applies: 97 plus 5 ends at 99. A count of zero or less
     * does nothing.
     */
    public final void addItems(int itemId, int count) {
        for (int i = 0; i < count; i++) {
            this.addItem(itemId);
        }

    }

    public final void removeItems(int itemId, int count) {
        for (int i = 0; i < count; i++) {
            this.removeItem(itemId);
        }

    }

    /**
     * At zero the call does nothing, so counts never go below zero here.
     */
    public final void removeItem(int itemId) {
        if (this.itemCounts[itemId] <= 0) {
            return;
        }
        --this.itemCounts[itemId];
        this.itemListValid = false;
    }

    public final int getItemCount(int itemId) {
        return this.itemCounts[itemId];
    }

    /**
     * Returns the cached array, which a later rebuild of the same size overwrites in place.
     */
    public final byte[][] getItemList() {
        this.rebuildItemList();
        return this.itemList;
    }

    public final int getItemKindCount() {
        this.rebuildItemList();
        return this.itemList.length;
    }

    /**
     * Rebuilds rows of {itemId, count} in ascending id order, e.g. counts {0,3,0,2} give
     * {{1,3},{3,2}}. Ids are cast to byte, so ids above 127 appear negative.
     */
    private final void rebuildItemList() {
        if (this.itemListValid) {
            return;
        }
        this.itemListValid = true;
        int nonZeroCount = this.countPositive(this.itemCounts);
        // A new array is made only when the number of rows changes; otherwise the old one is
        // reused.
        if (this.itemList == null || this.itemList.length != nonZeroCount) {
            this.itemList = null;
            this.itemList = new byte[nonZeroCount][2];
        }

        byte[][] result = this.itemList;
        int itemId = 0;

        // rowIndex moves only on positive counts, so exactly nonZeroCount rows are filled.
        for (int rowIndex = 0; itemId < this.itemCounts.length; ++itemId) {
            byte count = this.itemCounts[itemId];
            if (count > 0) {
                result[rowIndex][0] = (byte) itemId;
                result[rowIndex++][1] = count;
            }
        }

    }

    public final void setKeyFlag(int key) {
        this.keyFlags[key] = true;
        this.keyFlagListValid = false;
    }

    public final void clearKeyFlag(int key) {
        this.keyFlags[key] = false;
        this.keyFlagListValid = false;
    }

    public final byte[] getKeyFlagList() {
        this.rebuildKeyFlagList();
        return this.keyFlagList;
    }

    /**
     * Lists the ids of set flags in ascending order as bytes, e.g. flags {false,true,true} give
     * {1,2}.
     */
    public final void rebuildKeyFlagList() {
        if (this.keyFlagListValid) {
            return;
        }
        this.keyFlagListValid = true;
        int nonZeroCount = this.countTrue(this.keyFlags);
        if (this.keyFlagList == null || this.keyFlagList.length != nonZeroCount) {
            this.keyFlagList = null;
            this.keyFlagList = new byte[nonZeroCount];
        }

        int keyId = 0;
        for (int rowIndex = 0; keyId < this.keyFlags.length; ++keyId) {
            boolean flag = this.keyFlags[keyId];
            if (flag) {
                this.keyFlagList[rowIndex++] = (byte) keyId;
            }
        }
    }

    /**
     * Same 99 cap as addItem; an id of 99 or more throws because the array has 99 entries.
     */
    public final void addCounter(int counter) {
        if (this.counters[counter] >= 99) {
            return;
        }
        ++this.counters[counter];
        this.counterListValid = false;
    }

    /**
     * Adds one at a time, so the total stops at 99; a count of zero or less does nothing.
     */
    public final void addCounters(int counter, int count) {
        for (int i = 0; i < count; i++) {
            this.addCounter(counter);
        }
    }

    /**
     * Stops at zero, like removeItem.
     */
    public final void removeCounter(int counter) {
        if (this.counters[counter] <= 0) {
            return;
        }
        --this.counters[counter];
        this.counterListValid = false;
    }

    public final void removeCounters(int counter, int count) {
        for (int i = 0; i < count; i++) {
            this.removeCounter(counter);
        }
    }

    public final int getCounter(int counter) {
        return this.counters[counter];
    }

    public final byte[][] getCounterList() {
        this.rebuildCounterList();
        return this.counterList;
    }

    public final int getCounterKindCount() {
        this.rebuildCounterList();
        return this.counterList.length;
    }

    /**
     * Same row layout and reuse rule as rebuildItemList, built from counters.
     */
    private final void rebuildCounterList() {
        if (this.counterListValid) {
            return;
        }
        this.counterListValid = true;
        int nonZeroCount = this.countPositive(this.counters);
        if (this.counterList == null || this.counterList.length != nonZeroCount) {
            this.counterList = null;
            this.counterList = new byte[nonZeroCount][2];
        }

        byte[][] result = this.counterList;
        int counterId = 0;

        for (int rowIndex = 0; counterId < this.counters.length; ++counterId) {
            byte count = this.counters[counterId];
            if (count > 0) {
                result[rowIndex][0] = (byte) counterId;
                result[rowIndex++][1] = count;
            }
        }

    }

    public final void setCollected(int id) {
        this.collectedFlags[id] = true;
        this.collectedListValid = false;
    }

    public final void clearCollected(int id) {
        this.collectedFlags[id] = false;
        this.collectedListValid = false;
    }

    public final byte[] getCollectedList() {
        this.rebuildCollectedList();
        return this.collectedList;
    }

    /**
     * Same order and byte cast as rebuildKeyFlagList, built from collectedFlags.
     */
    public final void rebuildCollectedList() {
        if (this.collectedListValid) {
            return;
        }
        this.collectedListValid = true;
        int nonZeroCount = this.countTrue(this.collectedFlags);
        if (this.collectedList == null || this.collectedList.length != nonZeroCount) {
            this.collectedList = null;
            this.collectedList = new byte[nonZeroCount];
        }

        int id = 0;

        for (int rowIndex = 0; id < this.collectedFlags.length; ++id) {
            boolean collected = this.collectedFlags[id];
            if (collected) {
                this.collectedList[rowIndex++] = (byte) id;
            }
        }

    }

    /**
     * Unlocks can only be set here; reset and load are the only ways they go back to false.
     */
    public final void setUnlocked(int id) {
        this.unlockFlags[id] = true;
        this.unlockListValid = false;
    }

    public final int[] getUnlockList() {
        this.rebuildUnlockList();
        return this.unlockList;
    }

    /**
     * Same scan as the other flag lists, but stores plain int ids.
     */
    public final void rebuildUnlockList() {
        if (this.unlockListValid) {
            return;
        }
        this.unlockListValid = true;
        int nonZeroCount = this.countTrue(this.unlockFlags);
        if (this.unlockList == null || this.unlockList.length != nonZeroCount) {
            this.unlockList = null;
            this.unlockList = new int[nonZeroCount];
        }

        int id = 0;

        for (int rowIndex = 0; id < this.unlockFlags.length; ++id) {
            boolean unlocked = this.unlockFlags[id];
            if (unlocked) {
                this.unlockList[rowIndex++] = id;
            }
        }

    }

    /**
     * Answers 1 or 0 rather than a boolean. An id outside unlockFlags gives 0 instead of throwing;
     * repeated getUnlockList calls rebuild only once while the list stays valid.
     */
    public int hasUnlock(int index) {
        for (int i = 0; i < getUnlockList().length; i++) {
            if (index == getUnlockList()[i]) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * Either coordinate being -1 counts as no position.
     */
    public final boolean hasPosition() {
        return this.posX != -1 && this.posY != -1;
    }

    /**
     * Leaves direction and syncPending as they are.
     */
    public final void setPosition(int mapId, int x, int y) {
        this.mapId = mapId;
        this.posX = x;
        this.posY = y;
    }

    public final int getMapId() {
        return this.mapId;
    }

    /**
     * The battle map's player must be a PlayerActor or the cast throws. Without a stored position
     * nothing moves and syncPending stays set for a later call.
     */
    public final void applyPosition() {
        ActorState actor = (PlayerActor) GameController.getInstance().getBattleMap().getPlayer();
        if (this.hasPosition()) {
            actor.setPosition(this.posX, this.posY);
            actor.setDirection(this.direction);
            // Passes the loaded flag to ActorState once, then clears it so later calls don't set
            // it again.
            if (this.syncPending) {
                syncPending = false;
                ActorState.savedFlag = true;
            }
        }
    }

    public int getPosX() {
        return this.posX;
    }

    public int getPosY() {
        return this.posY;
    }

    /**
     * id is a role category, not an array index; an id no role has gives -1 and the flag writes
     * throw.
     */
    public final void addMember(int id) {
        int index = this.indexOfMember(id);
        this.memberActive[index] = true;
        this.memberInParty[index] = true;
        this.rebuildPartyIds();
    }

    /**
     * Returns the first role whose category matches, or -1.
     */
    private final int indexOfMember(int roleId) {
        for (int i = 0; i < this.members.length; ++i) {
            Role member = this.members[i];
            if (member.getCategory() == roleId) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Clears both flags, then keeps a party member if one can be found, then refreshes partyIds.
     */
    public final void removeMember(int id) {
        int index = this.indexOfMember(id);
        this.memberActive[index] = false;
        this.memberInParty[index] = false;
        this.ensureLeader();
        this.rebuildPartyIds();
    }

    /**
     * When no role is left in the party, the first active role is put back in. With active
     * {false,true,false} and the party empty, role 1 rejoins; if none is active the party stays
     * empty.
     */
    private final void ensureLeader() {
        if (this.countActiveMembers() == 0) {
            for (int i = 0; i < this.memberActive.length; ++i) {
                boolean active = this.memberActive[i];
                if (active) {
                    this.memberInParty[i] = true;
                    break;
                }
            }

        }
    }

    /**
     * Counts memberInParty entries, not memberActive ones.
     */
    public final int countActiveMembers() {
        int count = 0;

        for (int i = 0; i < this.memberInParty.length; ++i) {
            boolean inParty = this.memberInParty[i];
            if (inParty) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Unlike getMember, an index outside 0 to 2 throws.
     */
    public final int getMemberId(int index) {
        return this.members[index].getCategory();
    }

    public final boolean[] getMemberInPartyFlags() {
        return this.memberInParty;
    }

    public final boolean[] getMemberActiveFlags() {
        return this.memberActive;
    }

    public int[] getBagSlots() {
        return bag.getSlots();
    }

    /**
     * Action 0/3 sets the leader to level 60 and flags a pending battle; action 0/4 sets level 1,
     * clears the flag and rebuilds the leader's skill ids. Every call is then forwarded to the
     * bag, which load or reset must have set.
     */
    public final void onAction(int type, int value) {
        if (type == 0) {
            if (value == 3) {
                pendingBattle = true;
                this.members[0].setLevel(60);
            } else if (value == 4) {
                this.members[0].setLevel(1);
                pendingBattle = false;
                this.members[0].rebuildSkillIds();
            }
        }

        this.bag.update(type, value);
    }

    public final int[] getBagCounts() {
        return this.bag.getCounts();
    }

    /**
     * The write order here is the save format: load must read the same fields in the same order.
     * Any exception ends the write early, leaves a partial stream and is passed on. slot selects
     * the summary slot passed to the main scene.
     */
    public final void save(DataOutputStream stream, int slot) throws IOException {
        try {
            GameController controller = GameController.getInstance();
            BattleMap map = controller.getBattleMap();
            GameInfo eventInfo = PartyFormation.getInfo();

            int i;
            // The party flags come first and, with the map id, play time and leader level, form
            // the header also sent to markSlotSaved.
            for (i = 0; i < this.memberInParty.length; ++i) {
                stream.writeBoolean(this.memberInParty[i]);
            }

            // Taken from the battle map, not from the mapId field.
            stream.writeInt(map.getMapId());
            // writeByte keeps only the low 8 bits of each play-time value.
            stream.writeByte(controller.getPlayTime()[0]);
            stream.writeByte(controller.getPlayTime()[1]);
            stream.writeByte(this.getMember(0).getLevel());
            controller.mainScene.markSlotSaved(slot, this.memberInParty, map.getMapId(), controller.getPlayTime()[0], controller.getPlayTime()[1], this.getMember(0).getLevel());

            // The bag's own array lengths set how many ints are written, so load must see arrays
            // of the same length.
            for (i = 0; i < this.bag.getCounts().length; ++i) {
                stream.writeInt(this.bag.getCounts()[i]);
            }

            for (i = 0; i < this.memberActive.length; ++i) {
                stream.writeBoolean(this.memberActive[i]);
            }

            stream.writeInt(playTime);
            stream.writeInt(this.money);
            stream.writeInt(exp);
            stream.writeInt(this.level);
            stream.writeInt(this.gold);

            // Counter and item counts fit in a byte because their mutators cap them at 99.
            for (i = 0; i < this.counters.length; ++i) {
                stream.writeByte(this.counters[i]);
            }

            for (i = 0; i < this.itemCounts.length; ++i) {
                stream.writeByte(this.itemCounts[i]);
            }

            for (i = 0; i < this.keyFlags.length; ++i) {
                stream.writeBoolean(this.keyFlags[i]);
            }

            for (i = 0; i < this.collectedFlags.length; ++i) {
                stream.writeBoolean(this.collectedFlags[i]);
            }

            for (i = 0; i < this.unlockFlags.length; ++i) {
                stream.writeBoolean(this.unlockFlags[i]);
            }

            // Position and direction come from the live actor, not from posX, posY and direction.
            ActorState actor = (PlayerActor) map.getPlayer();
            stream.writeInt(actor.getPosX());
            stream.writeInt(actor.getPosY());
            stream.writeInt(actor.getDirection());
            stream.writeInt(this.score);
            // GameInfo writes its own section; its read must consume exactly the same bytes.
            eventInfo.write(stream);
            // Each role writes its own block, in members order.
            for (i = 0; i < this.members.length; ++i) {
                this.members[i].save(stream);
            }

            for (i = 0; i < this.slots.length; ++i) {
                stream.writeByte(slots[i]);
            }

            // index 0 and indices 12..20 are always stored as zero
            for (i = 0; i < bag.getSlots().length; ++i) {
                if (i == 0 || (i > 11 && i < 21)) {
                    stream.writeByte(0x00);
                } else {
                    stream.writeByte(bag.getSlots()[i]);
                }
            }

            // Written last; load reads it back into syncPending.
            stream.writeBoolean(ActorState.savedFlag);
        } catch (Exception e) {
            // A failed write reaches the caller.
            throw e;
        }
    }

    /**
     * Reads fields in exactly the order save writes them. An exception stops reading, leaves
     * the remaining fields as they were and is passed on to the caller.
     */
    public final void load(DataInputStream stream) throws IOException {
        try {
            // The bag is fetched here so the bag arrays below and later onAction calls have an
            // object to use.
            this.bag = rpg.basic.scene.BagData.getInstance();
            GameController controller = GameController.getInstance();
            GameInfo eventInfo = PartyFormation.getInfo();

            int i;
            // Every array length used below comes from init, so the database counts must match
            // those at save time or the stream falls out of line.
            for (i = 0; i < this.memberInParty.length; ++i) {
                this.memberInParty[i] = stream.readBoolean();
            }

            this.mapId = stream.readInt();
            // Array elements are evaluated left to right, so the first saved byte becomes element
            // 0; readByte is signed, so a saved value above 127 returns negative.
            controller.setPlayTime(new int[]{stream.readByte(), stream.readByte()});
            // Discards the leader-level byte so the fields after it stay lined up.
            stream.readByte();

            for (i = 0; i < this.bag.getCounts().length; ++i) {
                this.bag.getCounts()[i] = stream.readInt();
            }

            for (i = 0; i < this.memberActive.length; ++i) {
                this.memberActive[i] = stream.readBoolean();
            }

            this.playTime = stream.readInt();
            this.money = stream.readInt();
            this.exp = stream.readInt();
            this.level = stream.readInt();
            this.gold = stream.readInt();

            for (i = 0; i < this.counters.length; ++i) {
                this.counters[i] = stream.readByte();
            }

            for (i = 0; i < this.itemCounts.length; ++i) {
                this.itemCounts[i] = stream.readByte();
            }

            for (i = 0; i < this.keyFlags.length; ++i) {
                this.keyFlags[i] = stream.readBoolean();
            }

            for (i = 0; i < this.collectedFlags.length; ++i) {
                this.collectedFlags[i] = stream.readBoolean();
            }

            for (i = 0; i < this.unlockFlags.length; ++i) {
                this.unlockFlags[i] = stream.readBoolean();
            }

            // Only stored here; applyPosition moves the actor later.
            this.posX = stream.readInt();
            this.posY = stream.readInt();
            this.direction = stream.readInt();
            this.score = stream.readInt();
            eventInfo.read(stream);
            // Clearing these flags makes every cached list rebuild from the loaded counts.
            this.counterListValid = false;
            this.itemListValid = false;
            this.keyFlagListValid = this.collectedListValid = this.unlockListValid = false;

            // Roles read their blocks in the same order save wrote them.
            for (i = 0; i < this.members.length; ++i) {
                this.members[i].load(stream);
            }

            for (i = 0; i < this.slots.length; ++i) {
                this.slots[i] = stream.readByte();
            }

            for (i = 0; i < bag.getSlots().length; ++i) {
                bag.getSlots()[i] = stream.readByte();
            }

            // The last saved flag becomes syncPending, which applyPosition later passes to
            // ActorState.
            this.syncPending = stream.readBoolean();
        } catch (Exception e) {
            // A failed read reaches the caller.
            throw e;
        }
    }

    /**
     * Sets new-game values: empty bag, slots, party, counts and flags, no stored position, and
     * starting exp, gold, level and score.
     */
    public final void reset() {
        this.bag = rpg.basic.scene.BagData.getInstance();

        int i;
        for (i = 0; i < this.bag.getCounts().length; ++i) {
            this.bag.getCounts()[i] = 0;
        }

        for (i = 0; i < bag.getSlots().length; ++i) {
            bag.getSlots()[i] = 0;
        }

        this.clearSlots();

        for (i = 0; i < this.memberActive.length; ++i) {
            this.memberActive[i] = false;
        }

        for (i = 0; i < this.memberInParty.length; ++i) {
            this.memberInParty[i] = false;
        }

        this.playTime = 0;
        this.money = 0;

        for (i = 0; i < bag.getSlots().length; ++i) {
            bag.getSlots()[i] = 0;
        }

        for (i = 0; i < this.counters.length; ++i) {
            this.counters[i] = 0;
        }

        for (i = 0; i < this.itemCounts.length; ++i) {
            this.itemCounts[i] = 0;
        }

        for (i = 0; i < this.keyFlags.length; ++i) {
            this.keyFlags[i] = false;
        }

        for (i = 0; i < this.collectedFlags.length; ++i) {
            this.collectedFlags[i] = false;
        }

        for (i = 0; i < this.unlockFlags.length; ++i) {
            this.unlockFlags[i] = false;
        }

        // Position -1 makes hasPosition false, so applyPosition moves nothing until a position is
        // set or loaded.
        this.mapId = 0;
        this.posX = this.posY = -1;

        for (i = 0; i < this.members.length; ++i) {
            this.members[i].reset();
        }

        exp = 0;
        // A new game starts with 100 gold at level 1 and no exp or score.
        gold = 100;
        level = 1;
        score = 0;
        // Clearing every valid flag makes each list rebuild from the zeroed arrays.
        this.counterListValid = this.itemListValid = false;
        this.keyFlagListValid = this.collectedListValid = this.unlockListValid = false;
    }

    /**
     * Counts active roles, then fills partyIds in member order. Going through getMembers
     * recomputes every role's stats as a side effect, and ids come from GameData.roleCategories by
     * index rather than from each role's category.
     */
    public final void rebuildPartyIds() {
        int count = 0;
        Role[] persons = this.getMembers();

        for (int i = 0; i < persons.length; ++i) {
            if (this.getMemberActiveFlags()[i]) {
                ++count;
            }
        }

        this.partyIds = new int[count];
        int index = 0;

        for (int i = 0; i < persons.length; ++i) {
            if (this.getMemberActiveFlags()[i]) {
                this.partyIds[index++] = GameData.roleCategories[i];
            }
        }

    }

    public int getGold() {
        return this.gold;
    }

    /**
     * No cap, and a negative amount lowers gold.
     */
    public void addGold(int gold) {
        this.gold += gold;
    }

    public int getExp() {
        return exp;
    }

    public int getScore() {
        return score;
    }

    /**
     * Gains at most one level per call: level 1 with 1000 exp plus 500 gives 1500 > 1200, so exp
     * 300 at level 2; 5000 from 0 leaves 3800 at level 2. Exactly the threshold does not level up.
     * Level 6 can reach 7, after which gains stop.
     */
    public void addExp(int exp) {

        if (level > 6 || this.exp > 8400) {
            return;
        }

        this.exp += exp;

        if (this.exp > this.getNextLevelExp()) {
            this.exp -= this.getNextLevelExp();
            ++level;
        }

    }

    /**
     * Exp needed to leave the current level; level 7 and above, and any level below 1, use 8400.
     */
    public int getNextLevelExp() {
        switch (level) {
            case 1:
                return 1200;
            case 2:
                return 2400;
            case 3:
                return 4800;
            case 4:
                return 6000;
            case 5:
                return 7200;
            case 6:
                return 8400;
            default:
                return 8400;
        }
    }

    /**
     * 增加分数
     *
     * @param score 增加的分数
     */
    public void addScore(int score) {
        this.score += score;
    }

    /**
     * 获取角色的称号
     *
     * @param category 角色种类
     * @return 角色的称号
     */
    public String getTitle(int category) {
        // Chooses by level, then by role category 0 to 2; any level outside 1 to 5 gets the level
        // 6 titles, and any other category gets an empty string.
        if (level == 1) {
            switch (category) {
                case 0:
                    return "农家少年";
                case 1:
                    return "稻香悍妇";
                case 2:
                    return "神秘美女";
            }
        } else if (level == 2) {
            switch (category) {
                case 0:
                    return "热忱少年";
                case 1:
                    return "河东狮吼";
                case 2:
                    return "风姿婉转";
            }
        } else if (level == 3) {
            switch (category) {
                case 0:
                    return "初出茅庐";
                case 1:
                    return "青春侠女";
                case 2:
                    return "紫衣女侠";
            }
        } else if (level == 4) {
            switch (category) {
                case 0:
                    return "知名少侠";
                case 1:
                    return "明教少主";
                case 2:
                    return "绝世佳人";
            }
        } else if (level == 5) {
            switch (category) {
                case 0:
                    return "名动江湖";
                case 1:
                    return "无双无对";
                case 2:
                    return "紫衣龙王";
            }
        } else if (level == 6) {
            switch (category) {
                case 0:
                    return "侠行千里";
                case 1:
                    return "十步一杀";
                case 2:
                    return "不留声名";
            }
        } else {
            switch (category) {
                case 0:
                    return "侠行千里";
                case 1:
                    return "十步一杀";
                case 2:
                    return "不留声名";
            }
        }

        return "";
    }

    /**
     * Only roles in the party count; an empty party gives false.
     */
    public boolean hasMemberAboveOneHp() {
        for (int i = 0; i < this.memberInParty.length; i++) {
            if (this.memberInParty[i] && this.getMember(i).getHp() > 1) {
                return true;
            }
        }

        return false;
    }
}
