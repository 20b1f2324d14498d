/*
 * Builds and runs a buy list on top of TradeList. loadItems(mode) reads one database table, keeps
 * the records with a positive price and fills the inherited arrays. getMaxCount caps a purchase by
 * money and by holding limit, and trade charges the player and grants the goods. Modes 0, 1 and 2
 * deal in counters or items, and mode 3 deals in unlocks. loadItems must run first, since both
 * other methods index the arrays it builds, and the same mode should be passed to all three.
 */
package rpg.extend.gameUI;

import rpg.basic.db.DbRecord;
import rpg.basic.other.TradeList;
import rpg.extend.db.RecordDatabase;
import rpg.extend.game.PlayerState;

public class BagItemList extends TradeList {
  protected RecordDatabase db;
  
  /**
   * The cap is the smaller of what money affords and what the holding limit leaves. The division
   * is by unitPrices, which loadItems fills only with prices above 0. Example in mode 1: money
   * 250, price 60 and 97 held give min(250 / 60 = 4, 99 - 97 = 2) = 2.
   */
  public int getMaxCount(int mode, int index) {
    PlayerState player = PlayerState.getInstance();
    if (mode == 3) {
      // Whatever hasUnlock returns is subtracted from 1, so a return of 1 leaves a limit of 0 and
      // nothing can be bought.
      limit = 1 - player.hasUnlock(itemIds[index]);
      return Math.min((PlayerState.getInstance()).getMoney() / unitPrices[index], limit);
    } 
    // Counters and items share a cap of 99, minus the amount already held.
    if (mode == 0) {
      limit = 99 - player.getCounter(itemIds[index]);
    } else {
      limit = 99 - player.getItemCount(itemIds[index]);
    } 
    return Math.min((PlayerState.getInstance()).getMoney() / unitPrices[index], limit);
  }
  
  public String trade(int mode, int index, int count) {
    // A count of 0 returns null without touching money or goods.
    if (count == 0) {
      return null;
    }
    // The total is deducted before the goods are granted by mode; the count is not checked against
    // getMaxCount here.
    int totalPrice = count * getUnitPrice(index);
    PlayerState player = PlayerState.getInstance();
    player.spendMoney(totalPrice);

    switch (mode) {
      case 0:
        player.addCounters(itemIds[index], count);
        break;
      case 1:
      case 2:
        player.addItems(itemIds[index], count);
        break;
      case 3:
        player.setUnlocked(itemIds[index]);
        break;
    } 

    // money is re-read after the deduction so the list shows the new balance.
    money = PlayerState.getInstance().getMoney();
    return resultText;
  }
  
  public void loadItems(int mode) {
    money = PlayerState.getInstance().getMoney();
    db = RecordDatabase.getInstance();
    // Table 6 is split at id 18: mode 2 covers records 0 to 17 and mode 1 the rest. Example: with
    // 30 records, mode 1 gets itemCount 12 and reads ids 18 to 29.
    int minEquipId = 18;
    switch (mode) {
      case 3:
        itemCount = db.getCount(10);
        break;
      case 0:
        itemCount = db.getCount(5);
        break;
      case 1:
        itemCount = db.getCount(6) - minEquipId;
        break;
      case 2:
        itemCount = minEquipId;
        break;
    } 
    String[] descTexts = new String[itemCount];
    int[] icons = new int[itemCount];
    int[] prices = new int[itemCount];
    int[] indices = new int[itemCount];
    String[][] rowLabels = new String[itemCount][2];
    // Only records whose price field is above 0 are kept, packed to the front. A rejected record's
    // slot is overwritten by the next record.
    int count = 0;
    switch (mode) {
      case 0:
        for (int i = 0; i < itemCount; i++) {
          DbRecord rec = db.getRecord(5, i);

          prices[count] = rec.getInt(7);
          if (prices[count] > 0) {
            descTexts[count] = rec.getString(1);
            icons[count] = rec.getInt(9);
            // indices keeps the record id, which trade later hands to the player through itemIds.
            indices[count] = i;
            rowLabels[count][0] = rec.getString(0);
            rowLabels[count][1] = Integer.toString(prices[count]);
            count++;
          }
        }
        break;
      case 1:
        for (int i = minEquipId; i < itemCount + minEquipId; i++) {
          DbRecord rec = db.getRecord(6, i);

          prices[count] = rec.getInt(6);
          if (prices[count] > 0) {
            descTexts[count] = rec.getString(1);
            icons[count] = rec.getInt(10);
            indices[count] = i;
            rowLabels[count][0] = rec.getString(0);
            rowLabels[count][1] = Integer.toString(prices[count]);
            count++;
          }
        }
        break;
      case 2:
        for (int i = 0; i < itemCount; i++) {
          DbRecord rec = db.getRecord(6, i);

          prices[count] = rec.getInt(6);
          if (prices[count] > 0) {
            descTexts[count] = rec.getString(1);
            icons[count] = rec.getInt(10);
            indices[count] = i;
            rowLabels[count][0] = rec.getString(0);
            rowLabels[count][1] = Integer.toString(prices[count]);
            count++;
          }
        }
        break;
      case 3:
        for (int i = 0; i < itemCount; i++) {
          DbRecord rec = db.getRecord(10, i);

          prices[count] = rec.getInt(2);
          if (prices[count] > 0) {
            // Nothing is read from table 10 for a description, so the text is empty.
            descTexts[count] = "";
            icons[count] = rec.getInt(3);
            indices[count] = i;
            rowLabels[count][0] = rec.getString(0);
            rowLabels[count][1] = Integer.toString(prices[count]);
            count++;
          }
        }
        break;
    } 
    // Arrays are trimmed to the kept rows. unitPrices receives the price field and iconIds the
    // icon field. labels shares the row arrays of rowLabels.
    descriptions = new String[count];
    iconIds = new int[count];
    unitPrices = new int[count];
    itemIds = new int[count];
    labels = new String[count][2];
    System.arraycopy(descTexts, 0, descriptions, 0, count);
    System.arraycopy(icons, 0, iconIds, 0, count);
    System.arraycopy(prices, 0, unitPrices, 0, count);
    System.arraycopy(indices, 0, itemIds, 0, count);
    System.arraycopy(rowLabels, 0, labels, 0, count);
    itemCount = count;
  }
}
