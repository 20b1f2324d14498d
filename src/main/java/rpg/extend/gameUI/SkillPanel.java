/*
 * Lists each party member's skills and casts a usable one on party members. The field state picks
 * the mode: 0 keeps focus on the member header, 10 browses the current member's skill list and
 * switches members, and 2 picks a target for the chosen skill. reset loads the members, the
 * selected member's numbers and one list group per member from table 4, then hands them to
 * statBar, whose row painting calls drawItems. selectSkill checks a skill before entering state 2.
 * useSkill spends MP, applies the skill to one target or to the whole party, and gives the MP back
 * when nobody was affected.
 */
package rpg.extend.gameUI;

import javax.microedition.lcdui.Graphics;

import module.ekernel.input.KeyInput;
import rpg.basic.gameUtil.GameUtilListener;
import rpg.basic.info.ScreenInfo;
import rpg.basic.util.BasicUtil;
import rpg.basic.db.DbRecord;
import rpg.extend.db.RecordDatabase;
import rpg.extend.game.GameController;
import rpg.extend.game.PlayerState;
import rpg.extend.game.Role;
import rpg.extend.gameUtils.DialogBox;
import rpg.extend.gameUtils.UiPainter;

/**
 * skillNames, skillDescs, skillCosts and skillIcons are indexed first by member position in
 * equips, then by skill position in that member's getSkillIds order.
 */
public class SkillPanel implements UiPanel, Drawable, GameUtilListener {
   private int state;
   private int selectedIndex;
   private int targetIndex;
   private PagedList statBar = new PagedList(this);
   private Role[] equips;
   String[][] skillNames;
   String[][] skillDescs;
   String[][] skillCosts;
   private int[][] skillIcons;
   private int[] skillIds;
   private int listX;
   private int listY;
   private int listWidth;
   private int listHeight;
   private int level;
   /**
    * Text copies of the selected member's HP, MP and stats 2 and 3, rebuilt by refreshSkillStats.
    * playerLevelText holds the MP.
    */
   private String skillLevelText;
   private String playerLevelText;
   private String mpText;
   private String spText;
   private int panelX;
   private int panelY;
   private int panelWidth;
   private int panelHeight;
   private int descHeight;
   /**
    * Set by selectSkill. When true, useSkill affects every member and no target is chosen.
    */
   private boolean partyWide;
   private DialogBox tipDialog;

   public SkillPanel() {
      this.initLayout();
   }

   /**
    * The list is inset 30 pixels, so listWidth is 230 - 70 = 160, narrower than the list on the
    * equipment panel.
    */
   private void initLayout() {
      this.panelWidth = 230;
      this.panelHeight = 280;
      this.descHeight = BasicUtil.lineHeight * 2 + 4;
      this.panelY = ScreenInfo.screenHeight - this.panelHeight - 10;
      this.panelX = (ScreenInfo.screenWidth - this.panelWidth) / 2;
      this.listX = this.panelX + 30;
      this.listY = this.panelY + 110;
      this.listWidth = this.panelWidth - (this.listX - this.panelX + 5) * 2;
      this.listHeight = this.panelHeight - (this.listY - this.panelY) - this.descHeight;
      this.statBar = new PagedList(this);
   }

   /**
    * The bottom skill text is painted in every state. The member card and the list appear in
    * states 0 and 10, while state 2 replaces them with one card per member.
    */
   public void draw(Graphics g) {
      UiPainter.drawFramedPanel(g, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
      UiPainter.drawIconRow(g, this.panelX + 10, this.panelY, 2, this.state == 0);
      UiPainter.drawSelectedBox(g, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
      this.paintSkillName(g);
      switch(this.state) {
      case 0:
      case 10:
         UiPainter.drawCharacterCard(g, this.equips[this.selectedIndex].getCategory(), this.panelX + 15, this.panelY, this.panelWidth / 2 - 40, 80, this.equips[this.selectedIndex].getName() + this.level + "\u7ea7", PlayerState.getInstance().getTitle(this.equips[this.selectedIndex].getCategory()), this.state == 0);
         UiPainter.drawAttributePanel(g, this.panelX + this.panelWidth / 2 - 5, this.panelY + 5, this.panelWidth / 2 - 5, 95, this.equips[this.selectedIndex]);
         g.setColor(9371719);
         g.drawLine(this.panelX + 6, this.panelY + 100, this.panelX + this.panelWidth - 6, this.panelY + 100);
         g.drawLine(this.panelX + 6, this.panelY + 102, this.panelX + this.panelWidth - 6, this.panelY + 102);
         UiPainter.drawRoundPanel(g, this.listX - 3, this.listY - 3, this.listWidth + 6, this.listHeight + 3);
         this.statBar.paint(g);
         UiPainter.drawScrollThumb(g, this.listX + this.listWidth + 8, this.listY - 3, this.listHeight + 3, this.statBar.getCurrentPage(), this.statBar.getPageCount());
         UiPainter.drawTitleBanner(g, this.listX + this.listWidth / 2 - 45, this.listY + this.listHeight, 90, this.statBar.getCurrentPage(), this.statBar.getPageCount());
         break;
      case 1:
      default:
         break;
      case 2:
         for(int i = 0; i < this.equips.length; ++i) {
            // Each card takes a third of the area above the description, so three members fill it.
            // When partyWide is set, every card is highlighted.
            UiPainter.drawHeroCard(g, this.panelX + 6, this.panelY + 4 + (this.panelHeight - this.descHeight) / 3 * i, this.panelWidth - 12, (this.panelHeight - this.descHeight) / 3, this.equips[i], this.partyWide || i == this.targetIndex);
         }
      }

      if (this.tipDialog != null) {
         this.tipDialog.render(g);
      }

   }

   /**
    * loadMembers must come first, because refreshSkillStats and loadSkillData index equips.
    */
   public void reset() {
      this.state = 0;
      this.loadMembers();
      this.refreshSkillStats();
      this.loadSkillData();
      // skillDescs, read from field 0, become the row labels and skillCosts the right-hand values;
      // skillNames only appear in the bottom text.
      this.statBar.setDataWithValues(this.skillDescs, this.skillCosts, this.skillIcons, this.listX, this.listY, this.listWidth, this.listHeight);
   }

   public void update() {
      // In state 0, confirm or DOWN enters the list, and any other key goes to GameUiManager.
      int inputMode = GameController.getInputMode();
      switch(this.state) {
      case 0:
         if (!GameController.isConfirmPressed() && inputMode != KeyInput.DOWN) {
            GameUiManager.handleKey(inputMode);
         } else {
            this.state = 10;
         }
         break;
      case 1:
      default:
         break;
      case 2:
         if (GameController.isBackPressed()) {
            this.state = 10;
         }

         if (GameController.isConfirmPressed()) {
            this.useSkill();
         }

         // A party-wide skill has no single target, so up and down are not handled.
         if (this.partyWide) {
            GameController.resetInput();
            return;
         }

         switch(inputMode) {
         // UP and DOWN move the target across members with wrap-around.
         case KeyInput.UP:
            --this.targetIndex;
            if (this.targetIndex < 0) {
               this.targetIndex = this.equips.length - 1;
            }
            break;
         case KeyInput.DOWN:
            ++this.targetIndex;
            if (this.targetIndex > this.equips.length - 1) {
               this.targetIndex = 0;
            }
         }

         GameController.resetInput();
         break;
      case 10:
         if (GameController.isBackPressed()) {
            this.state = 0;
            GameController.resetInput();
            return;
         }

         if (GameController.isConfirmPressed()) {
            this.selectSkill();
            GameController.resetInput();
            return;
         }

         // RIGHT selects the next member and LEFT the previous one, both with wrap-around. UP and
         // DOWN only reset the scroll. Every key is then passed to the list.
         if (inputMode != KeyInput.DOWN && inputMode != KeyInput.UP) {
            if (inputMode == KeyInput.RIGHT) {
               ++this.selectedIndex;
               if (this.selectedIndex > this.equips.length - 1) {
                  this.selectedIndex = 0;
               }

               this.refreshSkillStats();
               UiPainter.resetScroll();
            } else if (inputMode == KeyInput.LEFT) {
               --this.selectedIndex;
               if (this.selectedIndex < 0) {
                  this.selectedIndex = this.equips.length - 1;
               }

               this.refreshSkillStats();
               UiPainter.resetScroll();
            }
         } else {
            UiPainter.resetScroll();
         }

         this.statBar.handleKey(inputMode);
         GameController.resetInput();
      }

   }

   /**
    * The text comes from skillNames at the list's group and selection. The length check skips
    * drawing when the selection is past the end of the group; for example, a member with no skills
    * has a group of length 0.
    */
   public void paintSkillName(Graphics g) {
      if (this.statBar.getSelectedIndex() < this.skillNames[this.statBar.getGroupIndex()].length) {
         UiPainter.drawShiftedText(g, this.skillNames[this.statBar.getGroupIndex()][this.statBar.getSelectedIndex()], this.panelX + 24, this.panelY + this.panelHeight - this.descHeight, this.descHeight);
      }

   }

   /**
    * Picks members the same way as the equipment panel: flagged members in party order, or member
    * 0 alone when none is flagged. The four skill arrays get one group per shown member, which
    * loadSkillData then fills.
    */
   public void loadMembers() {
      this.selectedIndex = 0;
      int memberCount = 0;
      boolean[] inParty = PlayerState.getInstance().getMemberInPartyFlags();

      int i;
      for(i = 0; i < inParty.length; ++i) {
         if (inParty[i]) {
            ++memberCount;
         }
      }

      if (memberCount == 0) {
         memberCount = 1;
      }

      this.equips = new Role[memberCount];
      this.skillIds = new int[memberCount];
      i = 0;

      int memberIndex;
      for(memberIndex = 0; memberIndex < inParty.length; ++memberIndex) {
         if (inParty[memberIndex]) {
            this.equips[i] = PlayerState.getInstance().getMember(memberIndex);
            ++i;
         }
      }

      if (i == 0) {
         this.equips[0] = PlayerState.getInstance().getMember(0);
         i = 1;
      }

      this.skillNames = new String[i][];
      this.skillDescs = new String[i][];
      this.skillCosts = new String[i][];
      this.skillIcons = new int[i][];
   }

   /**
    * Reads each member's skills from table 4. Field 0 is the list label, field 8 the cost shown on
    * the right and later compared with MP, field 11 the icon, and field 5 the bottom text.
    */
   public void loadSkillData() {
      RecordDatabase db = RecordDatabase.getInstance();

      for(int i = 0; i < this.equips.length; ++i) {
         int[] memberSkillIds = this.equips[i].getSkillIds();
         this.skillDescs[i] = new String[memberSkillIds.length];
         this.skillCosts[i] = new String[memberSkillIds.length];
         this.skillIcons[i] = new int[memberSkillIds.length];
         this.skillNames[i] = new String[memberSkillIds.length];

         for(int k = 0; k < memberSkillIds.length; ++k) {
            DbRecord record = db.getRecord(4, memberSkillIds[k]);
            this.skillDescs[i][k] = record.getString(0);
            this.skillCosts[i][k] = String.valueOf(record.getInt(8));
            this.skillIcons[i][k] = record.getInt(11);
            this.skillNames[i][k] = record.getString(5);
         }
      }

   }

   /**
    * Call this after selectedIndex changes or after a cast, because selectSkill compares against
    * the MP text stored here.
    */
   public void refreshSkillStats() {
      int[] attrs = this.equips[this.selectedIndex].getStats();
      this.skillLevelText = new StringBuffer().append("").append(this.equips[this.selectedIndex].getHp()).toString();
      this.playerLevelText = new StringBuffer().append("").append(this.equips[this.selectedIndex].getMp()).toString();
      this.mpText = new StringBuffer().append("").append(attrs[2]).toString();
      this.spText = new StringBuffer().append("").append(attrs[3]).toString();
      this.level = this.equips[this.selectedIndex].getLevel();
   }

   /**
    * A skill is usable only when its field 4 equals 10 and its cost in field 8 is no higher than
    * the member's MP. For example, cost 12 with MP 10 only shows a tip and stays in the list. The
    * target starts at the first member.
    */
   public void selectSkill() {
      if (this.statBar.isEmpty()) {
         return;
      }
      DbRecord record = RecordDatabase.getInstance().getRecord(4, this.equips[this.selectedIndex].getSkillIds()[this.statBar.getSelectedIndex()]);
      if (record.getInt(4) != 10 || record.getInt(8) > Integer.parseInt(this.playerLevelText)) {
         this.showTip("\u65e0\u6cd5\u4f7f\u7528\u8be5\u6280\u80fd");
         return;
      }

      // type 2 skills act on the whole party
      this.partyWide = record.getInt(7) == 2;

      this.targetIndex = 0;
      this.state = 2;
   }

   /**
    * Uses the selected member's skill at the list selection. state stays 2 afterwards, so the
    * skill can be cast again.
    */
   public void useSkill() {
      DbRecord record = RecordDatabase.getInstance().getRecord(4, this.equips[this.selectedIndex].getSkillIds()[this.statBar.getSelectedIndex()]);
      // MP is read before spendSkillMp so that it can be put back below. If spendSkillMp fails,
      // nothing else happens.
      int lastMp = this.equips[this.selectedIndex].getMp();
      boolean anyHealed = false;
      if (!this.equips[this.selectedIndex].spendSkillMp(record)) {
         return;
      }

      if (this.partyWide) {
         for(int i = 0; i < this.equips.length; ++i) {
            if (this.equips[i].applyHealing(record)) {
               anyHealed = true;
            }
         }
      } else if (this.equips[this.targetIndex].applyHealing(record)) {
         anyHealed = true;
      }

      // nobody was affected, so give back the spent MP
      if (!anyHealed) {
         // For example, MP 30 before the cast is set back to 30, whatever spendSkillMp changed.
         this.equips[this.selectedIndex].setMp(lastMp);
      }

      this.refreshSkillStats();
   }

   /**
    * Rows are highlighted only while browsing in state 10. In any other state selected becomes -1,
    * so no bar is drawn and drawMenuItems is given -1.
    */
   public void drawItems(Graphics g, int x, int y, int width, String[] labels, String[] values, int[] icons, int rowHeight, int selected) {
      if (this.state != 10) {
         selected = -1;
      }

      if (selected != -1) {
         UiPainter.drawButton(g, x, y + selected * rowHeight - 1, width, BasicUtil.lineHeight + 1, true);
      }

      UiPainter.drawMenuItems(g, x + 19, y, labels, rowHeight, selected, Graphics.TOP | Graphics.LEFT);
      UiPainter.drawMenuItems(g, x + width - 15, y, values, rowHeight, selected, Graphics.TOP | Graphics.RIGHT);
      UiPainter.drawVerticalTicks(g, x + 1, y + 1, rowHeight, icons);
   }

   private void showTip(String text) {
      this.tipDialog = DialogBox.show(this);
      this.tipDialog.showPopup(text, 18);
   }

   public void closeMessage() {
      this.tipDialog = null;
   }

   /**
    * Drops the skill arrays. reset recreates them through loadMembers and loadSkillData.
    */
   public void release() {
      if (this.statBar != null) {
         this.statBar.clear();
      }

      this.skillNames = null;
      this.skillDescs = null;
      this.skillIcons = null;
   }
}
