/*
 * Builds and runs a sell list from what the player holds. loadItems(mode) walks the player's
 * counter list (mode 0) or item list (modes 1 and 2), looks each id up in the database, and fills
 * the inherited arrays plus stockCounts. getMaxCount then caps a sale at the amount held, and
 * trade pays the player and removes the goods. loadItems must run first, with the same mode.
 */
package rpg.extend.gameUI;

import rpg.basic.db.DbRecord;
import rpg.basic.other.TradeList;
import rpg.extend.db.RecordDatabase;
import rpg.extend.game.PlayerState;

public class BagStockList extends TradeList {
  protected RecordDatabase db;
  private int[] stockCounts;
  
  /**
   * The cap ignores money and price. It is the amount held when the list was loaded, and trade
   * does not update it, so it stays as loaded until loadItems runs again.
   */
  public int getMaxCount(int mode, int index) {
    return stockCounts[index];
  }

  public String trade(int mode, int index, int count) {
    // A count of 0 returns null with no change.
    if (count == 0) {
      return null;
    }
    int totalPrice = count * getUnitPrice(index);
    PlayerState player = PlayerState.getInstance();
    // Money is added before the goods are removed.
    player.addMoney(totalPrice);

    switch (mode) {
      case 0:
        player.removeCounters(itemIds[index], count);
        break;
      case 1:
      case 2:
        player.removeItems(itemIds[index], count);
        break;
    } 

    money = PlayerState.getInstance().getMoney();
    return resultText;
  }
  
  public void loadItems(int mode) {
    PlayerState player = PlayerState.getInstance();
    db = RecordDatabase.getInstance();
    switch (mode) {
      case 0:
        itemCount = player.getCounterKindCount();
        break;
      case 1:
      case 2:
        itemCount = player.getItemKindCount();
        break;
    } 
    descriptions = new String[itemCount];
    iconIds = new int[itemCount];
    unitPrices = new int[itemCount];
    itemIds = new int[itemCount];
    labels = new String[itemCount][2];
    stockCounts = new int[itemCount];
    int index = 0;
    int count = 0;
    switch (mode) {
      case 0:
        for (index = 0; index < itemCount; index++) {
          byte counterId = player.getCounterList()[index][0];
          DbRecord rec = db.getRecord(5, counterId);
          descriptions[index] = rec.getString(1);
          iconIds[index] = rec.getInt(9);
          // Counters sell at field 8 of table 5, while the buy list reads field 7. Every held
          // counter is listed, even one whose price is 0.
          unitPrices[index] = rec.getInt(8);
          itemIds[count++] = counterId;
          labels[index][0] = rec.getString(0);
          labels[index][1] = Integer.toString(unitPrices[index]);
          stockCounts[index] = player.getCounter(counterId);
        } 
        break;
      case 1:
      case 2:
        for (count = 0; count < itemCount; count++) {
          byte itemId = player.getItemList()[count][0];
          DbRecord rec = db.getRecord(6, itemId);
          descriptions[count] = rec.getString(1);
          iconIds[count] = rec.getInt(10);
          // Items sell at field 7 of table 6, while the buy list reads field 6.
          unitPrices[count] = rec.getInt(7);
          itemIds[index++] = itemId;
          labels[count][0] = rec.getString(0);
          labels[count][1] = Integer.toString(unitPrices[count]);
          stockCounts[count] = player.getItemCount(itemId);
        } 
        break;
    } 
  }
}
