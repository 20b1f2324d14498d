/*
 * Shows a party member's equipment and lets the player change it. The field state drives both draw
 * and update: 0 keeps focus on the member header, 1 chooses one of four slots, and 2 browses bag
 * items that fit the chosen slot. reset loads the shown members, the current member's level and
 * the slot names. From slot choice, a ConfirmDialog calls back onDialogResult, which either builds
 * the item list or empties the slot. The item list lives in statBar, a PagedList that paints its
 * rows through drawItems, and refreshBonus turns the highlighted item into per-stat differences
 * drawn in state 2.
 */
package rpg.extend.gameUI;

import javax.microedition.lcdui.Graphics;

import module.ekernel.input.KeyInput;
import rpg.basic.gameUtil.GameHost;
import rpg.basic.gameUtil.GameUtilListener;
import rpg.basic.info.ScreenInfo;
import rpg.basic.util.BasicUtil;
import rpg.basic.db.DbRecord;
import rpg.extend.db.RecordDatabase;
import rpg.extend.game.GameController;
import rpg.extend.game.PlayerState;
import rpg.extend.game.Role;
import rpg.extend.gameUtils.ConfirmDialog;
import rpg.extend.gameUtils.DialogBox;
import rpg.extend.gameUtils.UiPainter;

/**
 * equips and memberIndices run in parallel and selectedIndex points into both. slot, from 0 to 3,
 * picks the equipment slot, and itemIds lines up with the rows of statBar's single group.
 */
public class EquipPanel implements UiPanel, Drawable, GameUtilListener, GameHost {
   public int state;
   private DialogBox tipDialog;
   public int selectedIndex;
   private int slot;
   private String[] slotNames;
   private String[] slotDescs;
   private String description;
   public int[] memberIndices;
   private Role[] equips;
   private PlayerState player;
   private int level;
   /**
    * Four per-stat differences drawn in state 2. refreshBonus sets them all to zero outside that
    * state.
    */
   private int[] attrBonus;
   public static final int[] kinds = new int[]{8, 13, 15, 9, 10};
   private static final String[] statusTexts = new String[]{"\u672a\u88c5\u5907", " \u5df2\u88c5\u5907"};
   private static final String[] actionTexts = new String[]{"\u88c5\u5907", "\u5378\u4e0b"};
   private int panelX;
   private int panelY;
   private int panelWidth;
   private int panelHeight;
   private int listX;
   private int listY;
   private int listWidth;
   private int listHeight;
   private int descHeight;
   public static final String[] equipText = new String[]{"\u88c5\u5907"};
   private PagedList statBar;
   /**
    * Single-group arrays: group 0 is the only group handed to statBar.
    */
   private String[][] itemNames;
   private String[][] itemDescs;
   private String[][] itemLevels;
   private int[][] itemIcons;
   private int[] itemIds;
   /**
    * Non-null while the action menu is open. update reads no keys until onDialogResult or
    * closeDialog clears it.
    */
   ConfirmDialog confirmDialog;

   /**
    * The list sits 13 pixels in from the panel's left edge and 110 below its top, with 18 pixels
    * taken from each side, so listWidth is 230 - 36 = 194. listHeight is what remains above the
    * two-line description; with lineHeight 16 that is 280 - 110 - 36 = 134.
    */
   public EquipPanel() {
      this.itemNames = new String[1][];
      this.itemDescs = new String[1][];
      this.itemLevels = new String[1][];
      this.itemIcons = new int[1][];
      this.panelWidth = 230;
      this.panelHeight = 280;
      this.descHeight = BasicUtil.lineHeight * 2 + 4;
      this.panelY = ScreenInfo.screenHeight - this.panelHeight - 10;
      this.panelX = (ScreenInfo.screenWidth - this.panelWidth) / 2;
      this.listX = this.panelX + 13;
      this.listY = this.panelY + 110;
      this.listWidth = this.panelWidth - (this.listX - this.panelX + 5) * 2;
      this.listHeight = this.panelHeight - (this.listY - this.panelY) - this.descHeight;
      this.statBar = new PagedList(this);
      this.attrBonus = new int[4];
      this.slotNames = new String[4];
      this.slotDescs = new String[4];
   }

   /**
    * The frame, header, member card, description and divider lines are drawn in every state. The
    * switch adds the body for the current state, and the tip and the confirm dialog are drawn last
    * so they sit on top.
    */
   public void draw(Graphics g) {
      UiPainter.drawFramedPanel(g, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
      UiPainter.drawIconRow(g, this.panelX + 10, this.panelY, 0, this.state == 0);
      UiPainter.drawSelectedBox(g, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
      UiPainter.drawCharacterCard(g, this.equips[this.selectedIndex].getCategory(), this.panelX + 15, this.panelY, this.panelWidth / 2 - 40, 80, this.equips[this.selectedIndex].getName() + this.level + "\u7ea7", this.player.getTitle(this.equips[this.selectedIndex].getCategory()), this.state == 0);
      UiPainter.drawShiftedText(g, this.description, this.panelX + 24, this.panelY + this.panelHeight - this.descHeight, this.descHeight);
      g.setColor(9371719);
      g.drawLine(this.panelX + 6, this.panelY + 100, this.panelX + this.panelWidth - 6, this.panelY + 100);
      g.drawLine(this.panelX + 6, this.panelY + 102, this.panelX + this.panelWidth - 6, this.panelY + 102);
      switch(this.state) {
      case 0:
         UiPainter.drawAttributePanel(g, this.panelX + this.panelWidth / 2 - 5, this.panelY + 5, this.panelWidth / 2 - 5, 95, this.equips[this.selectedIndex]);
         // Passing -1 highlights no slot while focus is still on the header.
         UiPainter.drawInfoGrid(g, this.panelX + 13, this.panelY + 110, this.panelWidth - 20, this.panelHeight - this.descHeight - 110, -1, this.slotNames, this.equips[this.selectedIndex]);
         break;
      case 1:
         UiPainter.drawAttributePanel(g, this.panelX + this.panelWidth / 2 - 5, this.panelY + 5, this.panelWidth / 2 - 5, 95, this.equips[this.selectedIndex]);
         UiPainter.drawInfoGrid(g, this.panelX + 13, this.panelY + 110, this.panelWidth - 20, this.panelHeight - this.descHeight - 110, this.slot, this.slotNames, this.equips[this.selectedIndex]);
         break;
      case 2:
         // While browsing items, the attribute panel is replaced by stat rows that also show
         // attrBonus.
         UiPainter.drawStatRows(g, this.panelX + this.panelWidth / 2 - 5, this.panelY + 5, this.panelWidth / 2 - 5, 95, this.equips[this.selectedIndex].getStats(), this.attrBonus);
         UiPainter.drawRoundPanel(g, this.listX - 3, this.listY - 3, this.listWidth + 6, this.listHeight + 3);
         this.statBar.paint(g);
         UiPainter.drawScrollThumb(g, this.listX + this.listWidth + 8, this.listY - 3, this.listHeight + 3, this.statBar.getCurrentPage(), this.statBar.getPageCount());
         UiPainter.drawTitleBanner(g, this.listX + this.listWidth / 2 - 45, this.listY + this.listHeight, 90, this.statBar.getCurrentPage(), this.statBar.getPageCount());
      }

      if (this.tipDialog != null) {
         this.tipDialog.render(g);
      }

      if (this.confirmDialog != null) {
         this.confirmDialog.draw(g);
      }

   }

   private void showTip(String text) {
      this.tipDialog = DialogBox.show(this);
      this.tipDialog.showPopup(text, 15);
   }

   /**
    * Builds the shown members in party order. memberIndices maps a list position back to its party
    * index, so flags {true, false, true} give memberIndices {0, 2}.
    */
   private void loadMembers() {
      this.selectedIndex = 0;
      int memberCount = 0;
      boolean[] inParty = PlayerState.getInstance().getMemberInPartyFlags();

      int filledIndex;
      for(filledIndex = 0; filledIndex < inParty.length; ++filledIndex) {
         if (inParty[filledIndex]) {
            ++memberCount;
         }
      }

      // This keeps at least one entry, so selectedIndex 0 can index equips even when no member is
      // flagged.
      if (memberCount == 0) {
         memberCount = 1;
      }

      this.equips = new Role[memberCount];
      this.memberIndices = new int[memberCount];
      filledIndex = 0;

      for(int i = 0; i < inParty.length; ++i) {
         if (inParty[i]) {
            this.equips[filledIndex] = PlayerState.getInstance().getMember(i);
            this.memberIndices[filledIndex++] = i;
         }
      }

      // With no flagged member, member 0 is shown. memberIndices[0] is already 0 from array
      // creation, so both arrays agree.
      if (filledIndex == 0) {
         ++filledIndex;
         this.equips[0] = PlayerState.getInstance().getMember(0);
      }

   }

   /**
    * Caches the level drawn on the member card. Call it after selectedIndex changes or after
    * equipping.
    */
   public void refreshLevel() {
      this.level = this.equips[this.selectedIndex].getLevel();
   }

   /**
    * loadMembers must run before refreshLevel and loadItemInfo, because both index
    * equips[selectedIndex].
    */
   public void reset() {
      this.state = 0;
      this.player = PlayerState.getInstance();
      this.loadMembers();
      this.refreshLevel();
      this.loadItemInfo();

      for(int i = 0; i < this.attrBonus.length; ++i) {
         this.attrBonus[i] = 0;
      }

      this.description = "";
      UiPainter.resetScroll();
   }

   /**
    * In state 0, confirm or DOWN moves focus into the slots, and any other key goes to
    * GameUiManager.
    */
   public void update() {
      if (this.confirmDialog == null) {
         int keyCode = GameController.getInputMode();
         switch(this.state) {
         case 0:
            if (GameController.isConfirmPressed() || keyCode == KeyInput.DOWN) {
               this.state = 1;
               GameController.resetInput();
            } else {
               GameUiManager.handleKey(keyCode);
            }
            break;
         case 1:
            this.handleSelection();
            break;
         case 2:
            this.handleItemListInput();
         }

      }
   }

   public void showSelectedDesc() {
      this.setDescription(this.slotDescs[this.slot]);
   }

   /**
    * Fills the slot names and descriptions of the current member from table 6. A slot holding -1
    * is empty and gets the same label as statusTexts[0] with an empty description. slotNames and
    * slotDescs hold four entries, one per slot that prevSlot and nextSlot cycle through.
    */
   private void loadItemInfo() {
      int[] slots = this.equips[this.selectedIndex].getEquipped();

      for(int i = 0; i < slots.length; ++i) {
         if (slots[i] != -1) {
            DbRecord record = RecordDatabase.getInstance().getRecord(6, slots[i]);
            this.slotNames[i] = record.getString(0);
            this.slotDescs[i] = record.getString(1);
         } else {
            this.slotNames[i] = "\u672a\u88c5\u5907";
            this.slotDescs[i] = "";
         }
      }

   }

   /**
    * A null description becomes "", so drawShiftedText is never given null.
    */
   public void setDescription(String description) {
      if (description == null) {
         description = "";
      }

      this.description = description;
      UiPainter.resetScroll();
   }

   /**
    * Shows field 1 of the highlighted item's record and recomputes the stat preview. itemIds must
    * already match the list, so rebuildList has to run first.
    */
   public void refreshDescription() {
      DbRecord record = RecordDatabase.getInstance().getRecord(6, this.itemIds[this.statBar.getSelectedIndex()]);
      this.setDescription(record.getString(1));
      this.refreshBonus();
   }

   /**
    * Choice 0 leads to the item list and any other choice unequips the slot; see onDialogResult.
    */
   private final void openMenu() {
      this.confirmDialog = ConfirmDialog.obtain(this);
      this.confirmDialog.showChoice(null, actionTexts);
      GameController.resetInput();
   }

   /**
    * Confirm opens the equip/unequip menu. Back returns focus to the header and resets slot to 0,
    * so the next entry starts at the first slot.
    */
   private final void handleSelection() {
      if (GameController.isConfirmPressed()) {
         this.openMenu();
         GameController.resetInput();
      } else if (GameController.isBackPressed()) {
         this.state = 0;
         this.slot = 0;
         GameController.resetInput();
         return;
      }

      int keyCode = GameController.getInputMode();
      GameController.resetInput();
      // Keys LEFT and RIGHT cycle the member with wrap-around and reload its slots. Keys UP and
      // DOWN cycle the slot. Every move refreshes the description and the list.
      switch(keyCode) {
      case KeyInput.LEFT:
         --this.selectedIndex;
         if (this.selectedIndex < 0) {
            this.selectedIndex = this.memberIndices.length - 1;
         }

         this.refreshLevel();
         this.loadItemInfo();
         this.showSelectedDesc();
         this.rebuildList();
         break;
      case KeyInput.RIGHT:
         ++this.selectedIndex;
         if (this.selectedIndex > this.memberIndices.length - 1) {
            this.selectedIndex = 0;
         }

         this.refreshLevel();
         this.loadItemInfo();
         this.showSelectedDesc();
         this.rebuildList();
         break;
      case KeyInput.UP:
         this.prevSlot();
         this.showSelectedDesc();
         this.rebuildList();
         break;
      case KeyInput.DOWN:
         this.nextSlot();
         this.showSelectedDesc();
         this.rebuildList();
      }

   }

   /**
    * Wraps from 0 to 3, just as nextSlot wraps from 3 to 0.
    */
   private final void prevSlot() {
      --this.slot;
      if (this.slot < 0) {
         this.slot = 3;
      }

   }

   private final void nextSlot() {
      ++this.slot;
      if (this.slot > 3) {
         this.slot = 0;
      }

   }

   /**
    * Finds the member by party index through memberIndices and reads field 5 of the item record as
    * the required level. For example, an item needing level 12 on a level-10 member only shows a
    * tip with the 12 and keeps the list open. On success the slot is filled, the header and slot
    * names are reloaded, and focus returns to slot choice.
    */
   public final void equipSelected() {
      Role member = PlayerState.getInstance().getMember(this.memberIndices[this.selectedIndex]);
      int itemId = this.itemIds[this.statBar.getSelectedIndex()];
      DbRecord itemRecord = RecordDatabase.getInstance().getRecord(6, itemId);
      if (this.itemIds != null && this.itemIds.length > 0) {
         if (itemRecord.getInt(5) > member.getLevel()) {
            this.showTip(itemRecord.getInt(5) + "\u7ea7\u53ef\u7528");
            return;
         }

         member.equip(this.slot, itemId);
      }

      this.refreshLevel();
      this.loadItemInfo();
      this.returnToSlots();
   }

   /**
    * loadList must run first, because setDataWithValues is handed the newly allocated arrays:
    * names as labels, the x counts as values, and the icons.
    */
   public void rebuildList() {
      this.loadList();
      this.statBar.setDataWithValues(this.itemNames, this.itemDescs, this.itemIcons, this.listX, this.listY, this.listWidth, this.listHeight);
      UiPainter.resetScroll();
   }

   /**
    * First pass of loadList. It counts bag entries whose table 6 record fits the current slot and
    * member, so the arrays can be sized exactly.
    */
   private final int countMatches() {
      int cnt = 0;
      RecordDatabase db = RecordDatabase.getInstance();
      byte[][] itemList = PlayerState.getInstance().getItemList();

      for(int i = 0; i < itemList.length; ++i) {
         DbRecord record = db.getRecord(6, itemList[i][0]);
         if (this.matchesSlot(record.getInt(4), record.getInt(11))) {
            ++cnt;
         }
      }

      return cnt;
   }

   /**
    * kind is the record's field 4 and job is its field 11. Example with slot 2 and a member at
    * party index 1: kind 2 with job 1 or job 3 matches, kind 2 with job 0 does not, and kind 1
    * never matches.
    */
   public boolean matchesSlot(int kind, int job) {
      if (kind != this.slot) {
         return false;
      } else if (job < 3 && job == this.memberIndices[this.selectedIndex]) {
         return true;
      } else {
         // job 3 fits every member except the one at party index 0
         return job == 3 && this.memberIndices[this.selectedIndex] != 0;
      }
   }

   /**
    * Second pass, using the same test as countMatches, so k ends at cnt. Each bag row holds an
    * item id at [0] and a count at [1]; a count of 3 is shown as x3. On an exception the stack
    * trace is printed and the arrays keep whatever was filled so far.
    */
   public void loadList() {
      try {
         byte[][] itemList = PlayerState.getInstance().getItemList();
         RecordDatabase db = RecordDatabase.getInstance();
         int cnt = this.countMatches();
         this.itemNames[0] = new String[cnt];
         this.itemDescs[0] = new String[cnt];
         this.itemLevels[0] = new String[cnt];
         this.itemIds = new int[cnt];
         this.itemIcons[0] = new int[cnt];
         int k = 0;

         for(int i = 0; i < itemList.length; ++i) {
            DbRecord record = db.getRecord(6, itemList[i][0]);
            if (this.matchesSlot(record.getInt(4), record.getInt(11))) {
               this.itemIds[k] = itemList[i][0];
               this.itemNames[0][k] = record.getString(0);
               this.itemDescs[0][k] = "x" + String.valueOf(itemList[i][1]);
               this.itemIcons[0][k] = record.getInt(10);
               this.itemLevels[0][k++] = record.getString(1);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Keys UP and DOWN move through the list and update the preview. Mode five returns to slot
    * choice without equipping, and special mode equips.
    */
   public void handleItemListInput() {
      int key = GameController.getInputMode();
      // The list takes the key first, so the preview and description below read the new selection.
      this.statBar.handleKey(key);
      if (key == KeyInput.UP || key == KeyInput.DOWN) {
         this.refreshBonus();
         this.refreshDescription();
      }

      // Back is checked before confirm; when both are set, only back is acted on.
      if (GameController.isBackPressed()) {
         this.returnToSlots();
      } else if (GameController.isConfirmPressed()) {
         this.equipSelected();
      }

      GameController.resetInput();
   }

   /**
    * For each stat kind 0 to 3, adds the candidate item's values and subtracts those of the item
    * worn in this slot. Example: candidate kinds {0, 2} with values {5, 3}, over worn kinds {0}
    * with values {2}, gives {3, 0, 3, 0}. When the slot holds -1 there is no worn item, so nothing
    * is subtracted.
    */
   public void refreshBonus() {
      switch(this.state) {
      case 2:
         // stat change between the candidate item and the one currently worn in this slot
         RecordDatabase db = RecordDatabase.getInstance();
         int currentId = this.equips[this.selectedIndex].getEquipped()[this.slot];
         int candidateId = this.itemIds[this.statBar.getSelectedIndex()];
         int[] oldKinds = null;
         int[] oldValues = null;
         if (currentId >= 0) {
            oldKinds = db.getRecord(6, currentId).getIntArray(2);
            oldValues = db.getRecord(6, currentId).getIntArray(3);
         }

         int[] newKinds = db.getRecord(6, candidateId).getIntArray(2);
         int[] newValues = db.getRecord(6, candidateId).getIntArray(3);
         int[] delta = new int[4];

         for(int i = 0; i < 4; ++i) {
            for(int k = 0; k < newKinds.length; ++k) {
               if (newKinds[k] == i) {
                  delta[i] += newValues[k];
               }
            }

            if (oldKinds != null) {
               for(int k = 0; k < oldKinds.length; ++k) {
                  if (oldKinds[k] == i) {
                     delta[i] -= oldValues[k];
                  }
               }
            }
         }

         // Every branch stores delta[i] unchanged, so attrBonus ends equal to delta, zeros
         // included.
         for(int i = 0; i < this.attrBonus.length; ++i) {
            if (delta[i] > 0) {
               this.attrBonus[i] = delta[i];
            } else if (delta[i] < 0) {
               this.attrBonus[i] = delta[i];
            } else {
               this.attrBonus[i] = 0;
            }
         }
         break;
      default:
         for(int i = 0; i < this.attrBonus.length; ++i) {
            this.attrBonus[i] = 0;
         }
      }

   }

   /**
    * state is set before refreshBonus runs, so refreshBonus takes its default branch and clears
    * attrBonus.
    */
   public void returnToSlots() {
      this.state = 1;
      this.refreshBonus();
   }

   /**
    * Row painter for one page of the list. The highlight bar sits at selectedIndex * rowHeight;
    * row 2 with rowHeight 20 puts it at y + 39. Labels are left-aligned at x + 19, values are
    * right-aligned 20 pixels from the right edge, and icons run down the left side.
    */
   public void drawItems(Graphics g, int x, int y, int width, String[] labels, String[] values, int[] icons, int rowHeight, int selectedIndex) {
      UiPainter.drawButton(g, x, y + selectedIndex * rowHeight - 1, width, BasicUtil.lineHeight + 1, true);
      UiPainter.drawMenuItems(g, x + 19, y, labels, rowHeight, selectedIndex, Graphics.TOP | Graphics.LEFT);
      UiPainter.drawMenuItems(g, x + width - 20, y, values, rowHeight, selectedIndex, Graphics.TOP | Graphics.RIGHT);
      UiPainter.drawVerticalTicks(g, x + 1, y + 1, rowHeight, icons);
   }

   public void closeMessage() {
      this.tipDialog = null;
   }

   public void release() {
      if (this.statBar != null) {
         this.statBar.clear();
      }

   }

   public void closeDialog() {
      this.confirmDialog = null;
   }

   /**
    * Choice 0 rebuilds the list for the current slot. state becomes 2 before refreshDescription,
    * so its call to refreshBonus computes a real preview. With no fitting item a tip is shown and
    * focus stays on the slots. Any other choice empties the slot and reloads the names, and in
    * both cases the menu is closed.
    */
   public void onDialogResult(int index) {
      if (index == 0) {
         this.showSelectedDesc();
         this.rebuildList();
         if (!this.statBar.isEmpty()) {
            this.state = 2;
            this.refreshDescription();
         } else {
            this.showTip("\u80cc\u5305\u4e2d\u65e0\u9002\u5408\u7684\u88c5\u5907");
         }
      } else {
         this.equips[this.selectedIndex].unequip(this.slot);
         this.loadItemInfo();
      }

      this.confirmDialog = null;
   }
}
