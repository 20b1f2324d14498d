/*
 * Holds formation data for up to three slots, used as a singleton. It has fixed front and back
 * position tables looked up by the code in their third column, a key-to-cost table, and static
 * switches that map kind or id numbers to groups, range types, flags and hit types. setSlots
 * compacts the given ids into slotIds and then calls shuffleSlots, which randomly assigns each
 * filled index to a position of order; indexOfSlot searches that table. A static InfoStore records
 * marked group and index pairs. getInfo and hasInfoEntry create it when absent, and clearInfo
 * drops it.
 */
package rpg.extend.game;

import rpg.basic.db.DbRecord;
import rpg.basic.info.InfoEntry;
import rpg.basic.info.InfoStore;
import rpg.basic.info.ScreenInfo;
import rpg.basic.util.BasicUtil;
import rpg.extend.db.RecordDatabase;

public class PartyFormation {
    private static PartyFormation instance;

    public static final PartyFormation getInstance() {
        if(instance == null) {
            instance = new PartyFormation();
        }

        return instance;
    }

    private PartyFormation() {
    }

    /**
     * Valid indices are 0 to 2 for both size tables; others throw ArrayIndexOutOfBoundsException.
     */
    public final int getRowSize(int rowIndex) {
        return rowSizes[rowIndex];
    }

    public final int getColSize(int colIndex) {
        return colSizes[colIndex];
    }

    /**
     * A higher percent passes for more draws; the comparison is strict. chanceCrit applies the
     * same test to its own draw.
     */
    public final boolean chanceHit(int percent) {
        return BasicUtil.random(100, true) < percent;
    }

    public final boolean chanceCrit(int percent) {
        return BasicUtil.random(100, true) < percent;
    }

    /**
     * Multiplies before dividing, so the result truncates: 7 gives 1050 / 100 = 10. A base above
     * about 14.3 million overflows int before the division.
     */
    public final int scaleByBonus(int base) {
        return base * 150 / 100;
    }

    public static boolean isSpecialKind(int kind) {
        switch(kind) {
        case 3:
        case 7:
        case 9:
        case 14:
        case 21:
        case 23:
        case 24:
        case 26:
            return true;
        default:
            return false;
        }
    }

    /**
     * The result is copied into the shared rowBuffer, so the next call overwrites an array a
     * caller still holds; col is passed on but not matched.
     */
    public final int[] loadRow(int row, int col) {
        System.arraycopy(findBackRow(row, col), 0, rowBuffer, 0, rowBuffer.length);
        return rowBuffer;
    }

    /**
     * Matches row against the third column. Row 2 gives {35, 200, 2}, and an unmatched row such as
     * 7 falls back to the first entry, {64, 172, 0}.
     */
    public final int[] findBackRow(int row, int col) {
        int[][] layout = getBackLayout();

        for(int i = 0; i < layout.length; i++) {
            if(row == layout[i][2]) {
                return layout[i];
            }
        }

        return layout[0];
    }

    /**
     * Returns the table's own row, not a copy, so writes to it change frontLayout. groupCode 0
     * gives {188, 167, 0}; unmatched codes fall back to the first entry.
     */
    public int[] findFrontRow(int groupCode) {
        int[][] layout = getFrontLayout();

        for(int i = 0; i < layout.length; i++) {
            if(groupCode == layout[i][2]) {
                return layout[i];
            }
        }

        return layout[0];
    }

    public int[][] getFrontLayout() {
        return frontLayout;
    }

    public int[][] getBackLayout() {
        return backLayout;
    }

    /**
     * Types 1, 3 and 5 form group 1; every other type, negatives included, is group 0.
     */
    public static final int getKindGroup(int skillType) {
        switch(skillType) {
        case 5:
        case 3:
        case 1:
            return 1;
        default:
            return 0;
        }
    }

    /**
     * Positions 0 and 1 are tier 0 and positions 2 and 3 are tier 1; anything else, negatives
     * included, is tier 2.
     */
    public static final int getTierIndex(int position) {
        switch(position) {
        case 1:
        case 0:
            return 0;
        case 2:
        case 3:
            return 1;
        default:
            return 2;
        }
    }

    /**
     * An even pos is adjacent to pos + 1 and pos ± 2, so 2 pairs with 3, 4 and 0. An odd pos is
     * adjacent to pos - 1 and pos ± 2, so 3 pairs with 2, 5 and 1. A negative odd pos gives
     * remainder -1 and takes the odd branch.
     */
    public static final boolean isAdjacent(int pos, int other) {
        if(pos % 2 == 0) {
            switch(pos - other) {
            case -1:
            case -2:
            case 2:
                return true;
            default:
                return false;
            }
        } else {
            switch(pos - other) {
            case 2:
            case 1:
            case -2:
                return true;
            default:
                return false;
            }
        }
    }

    public final int getCount() {
        return count;
    }

    public final DbRecord queryRecord(int id) {
        return RecordDatabase.getInstance().getRecord(3, id);
    }

    // Randomly hands the numbers 0..fill-1 to free positions of the order table.
    public final int[] shuffleSlots(int fill) {
        // Every position is marked free as -1 first, so earlier assignments never survive; fill 0
        // returns all -1.
        for(int i = 0; i < order.length; i++) {
            order[i] = -1;
        }

        int slot = 0;
        int position = 0;

    filling:
        do {
            // Each free position gets a coin flip, and after a full sweep position resets to 0 for
            // another pass. Passes continue until all fill numbers are placed, so fill must not
            // exceed order.length, 3, or the loop cannot end. For fill 2, a first pass might place
            // 0 at position 1, and a second place 1 at position 0, giving {1, 0, -1}.
            do {
                if(slot >= fill) {
                    break filling;
                }

                while(position < order.length) {
                    if(order[position] == -1) {
                        if(BasicUtil.random(2, true) < 1) {
                            order[position] = slot++;
                            if(slot >= fill) {
                                break filling;
                            }
                        }
                    }
                    position++;
                }
            } while(position < order.length - 1);

            position = 0;
        } while(true);

        return order;
    }

    /**
     * Returns 0 when index is absent, the same as a match at position 0.
     */
    public final int indexOfSlot(int index) {
        for(int i = 0; i < order.length; i++) {
            if(order[i] == index) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Slots past getCount hold -1 after setSlots.
     */
    public int getSlot(int index) {
        return slotIds[index];
    }

    /**
     * Entries of -1 are skipped and the rest are packed to the front: {5, -1, 8} gives slotIds {5,
     * 8, -1}, count 2, then shuffleSlots(2). More than three non -1 entries throw
     * ArrayIndexOutOfBoundsException.
     */
    public final void setSlots(int[] slots) {
        int len = slots.length;
        count = 0;

        for(int i = 0; i < slotIds.length; i++) {
            slotIds[i] = -1;
        }

        for(int i = 0; i < len; i++) {
            if(slots[i] != -1) {
                slotIds[count++] = slots[i];
            }
        }

        shuffleSlots(count);
    }

    public static int getRangeType(int kind) {
        // The first group maps to 1 and 33, 25 and 16 map to 2; every other kind, including the
        // listed ones that fall through to default, maps to 3.
        switch(kind) {
        case 39:
        case 38:
        case 32:
        case 31:
        case 30:
        case 29:
        case 21:
        case 20:
        case 19:
        case 9:
        case 8:
        case 7:
        case 6:
        case 65:
            return 1;
        case 33:
        case 25:
        case 16:
            return 2;
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 17:
        case 18:
        case 22:
        case 23:
        case 24:
        case 26:
        case 27:
        case 28:
        case 34:
        case 35:
        case 36:
        case 37:
        case 40:
        case 41:
        case 42:
        case 43:
        case 44:
        case 45:
        default:
            return 3;
        }
    }

    public static boolean isDisabled(int kind) {
        return false;
    }

    public static boolean isFlagged(int kind) {
        // Only the twelve kinds before the first return are flagged; all others are not.
        switch(kind) {
        case 27:
        case 26:
        case 25:
        case 17:
        case 16:
        case 15:
        case 13:
        case 4:
        case 3:
        case 40:
        case 35:
        case 34:
            return true;
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 14:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 36:
        case 37:
        case 38:
        case 39:
        default:
            return false;
        }
    }

    public static final int getSideIndex(int kind) {
        return kind >= 3 ? 1 : 0;
    }

    public static final int getWeightCode(int value) {
        return value <= 3 ? 7 : 1;
    }

    /**
     * Position 0 always gives 3. Position 1 gives 4, 5 or 6 for kinds 11, 7 and 9, and 2
     * otherwise. Position 2 gives 4, and any other position gives 2.
     */
    public static final int getHitType(int position, int kind) {
        if(position == 0) {
            return 3;
        } else if(position == 1) {
            switch(kind) {
            case 11:
                return 4;
            case 7:
                return 5;
            case 9:
                return 6;
            }

            return 2;
        } else {
            return position == 2 ? 4 : 2;
        }
    }

    public static boolean isEligible(int kind) {
        // Only the fifteen kinds before the first return are eligible; every other kind is not.
        switch(kind) {
        case 25:
        case 22:
        case 21:
        case 20:
        case 16:
        case 15:
        case 12:
        case 9:
        case 7:
        case 6:
        case 28:
        case 31:
        case 30:
        case 32:
        case 27:
            return true;
        case 8:
        case 10:
        case 11:
        case 13:
        case 14:
        case 17:
        case 18:
        case 19:
        case 23:
        case 24:
        case 26:
        case 29:
        default:
            return false;
        }
    }

    public static final boolean isLowTier(int id) {
        return id < 4;
    }

    /**
     * The first matching key wins: key 7 gives 70, and a missing key gives -1.
     */
    public final int getCostByKey(int key) {
        int len = costTable.length;

        for(int i = 0; i < len; i++) {
            if(costTable[i][0] == key) {
                return costTable[i][1];
            }
        }

        return -1;
    }

    public static void initInfo() {
        infoStore = new InfoStore();
    }

    public static InfoStore getInfo() {
        if(infoStore == null) {
            initInfo();
        }

        return infoStore;
    }

    public static void clearInfo() {
        infoStore = null;
    }

    /**
     * The store is not created here. infoStore must already exist through initInfo or getInfo;
     * after clearInfo the get throws NullPointerException. The entry is put back so that a newly
     * created one is stored.
     */
    public static void markInfo(int group, int index) {
        InfoEntry entry = (InfoEntry)infoStore.get(group);
        if(entry == null) {
            entry = new InfoEntry();
        }

        entry.put(index, 1);
        infoStore.put(group, entry);
    }

    /**
     * Creates the store when absent, so this never throws on a null store; any non-null value at
     * index counts as present.
     */
    public static boolean hasInfoEntry(int group, int index) {
        if(infoStore == null) {
            initInfo();
        }

        InfoEntry entry = (InfoEntry)infoStore.get(group);
        return entry != null ? entry.get(index) != null : false;
    }

    public static int getGroupCode(int id) {
        int code;
    select:
        {
            // The listed ids map to 0 and all others to -1; the labelled block just leaves the
            // switch with code set.
            switch(id) {
            case 10:
            case 11:
            case 12:
            case 23:
            case 24:
            case 25:
            case 36:
            case 37:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
                code = 0;
                break select;
            default:
                code = -1;
            }
        }

        return code;
    }

    /**
     * order maps each position to a shuffled slot index, or -1 when free.
     */
    private int order[] = new int[3];
    private int count;
    private int slotIds[] = new int[3];
    private int rowBuffer[] = new int[3];
    public static final int formationTable[][] = new int[][]{
        {6, 9, 11, 10, 6},
        {0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0},
    };
    public static InfoStore infoStore;
    private static int costTable[][] = new int[][]{
        {6, 60},
        {7, 70},
        {8, 80},
    };
    private static int _bonusTable[][] = new int[][] {
        {1, 150},
        {2, 151},
        {3, 152},
        {4, 153},
        {5, 154},
        {6, 155},
        {7, 156},
        {8, 157},
        {9, 158},
        {10, 159},
    };
    private static final int[] rowSizes = {
        5, 20, 10
    };
    private static final int[] colSizes = {
        5, 3, 5
    };
    /**
     * The third column is the code findFrontRow matches; backLayout is searched the same way by
     * findBackRow.
     */
    public static final int frontLayout[][] = new int[][] {
        { 174, 126, 1, },
        { 188, 167, 0, },
        { 178, 220, 2, },
    };
    
    public static final int backLayout[][] = new int[][] {
        { 64, 172, 0, },
        { 44, 146, 1, },
        { 35, 200, 2, },
    };
    public static final int cellSize;
    /**
     * Division binds tighter than the shift, so a 240-wide screen gives (240 / 30) << 10 = 8192,
     * and slotStepY gives 30 << 10 = 30720.
     */
    public static final int slotStepX = ScreenInfo.width / 30 << 10;
    public static final int slotStepY = ScreenInfo.width / 8 << 10;

    static {
        // Read once when the class initialises, so a 320-high screen gives 32 and later size
        // changes are not picked up.
        cellSize = ScreenInfo.height / 10;
    }
}
