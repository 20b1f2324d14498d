/*
 * Builds and draws a quest screen with two tab groups and lets the player browse them and read
 * details. Group 0 lists the current main story stage followed by the side quests found in the
 * player's bag slots. Group 1 lists unlocked entries read from database table 10. reset fills the
 * label arrays and hands them to the PagedList, which calls back into drawChoices/drawItems to
 * paint rows. update moves a small state machine between tab focus (0), list focus (1) and a
 * scrolling detail view (2), and enterDetail picks the text that the detail view shows.
 */
package rpg.extend.gameUI;

import javax.microedition.lcdui.Graphics;

import module.ekernel.input.KeyInput;
import rpg.basic.db.DbRecord;
import rpg.basic.info.ScreenInfo;
import rpg.basic.util.BasicUtil;
import rpg.extend.db.RecordDatabase;
import rpg.extend.game.GameController;
import rpg.extend.game.PlayerState;
import rpg.extend.gameUtils.MessageUtil;
import rpg.extend.gameUtils.UiPainter;

public class QuestPanel implements UiPanel, Drawable {
   /**
    * Top-left corner of the panel, set once by initLayout from the screen size, so the panel stays
    * centred horizontally and 10 pixels above the bottom edge.
    */
   private int originX;
   private int originY;
   private int panelWidth;
   private int panelHeight;
   /**
    * Area handed to the PagedList and used for the scroll thumb and detail text, inset from the
    * panel origin.
    */
   private int contentX;
   private int contentY;
   private int contentWidth;
   private int contentHeight;
   /**
    * 0 means the tab header has focus, 1 means the list has focus, and 2 means the detail text is
    * shown; draw and update switch on it.
    */
   private int state;
   private PagedList selector;
   private String hintText;
   /**
    * Maps a row of group 0 to the bag slot index of its side quest; entry 0 is the stage row and
    * is never read.
    */
   private int[] indexMap;
   /**
    * labels[0] holds group 0 rows and labels[1] holds group 1 rows; both are replaced on each
    * reset, and setData receives the outer array.
    */
   public String[][] labels = new String[2][];
   /**
    * Parallel to labels[1]: entry i is the detail text for row i of group 1.
    */
   private String[] descriptions;
   /**
    * When set, backing out of the list calls restoreLastState instead of returning to tab focus,
    * and the flag is cleared so it acts only once.
    */
   public static boolean resumePending;
   /**
    * Row i belongs to bag slot questIds[i]; column 0 is the quest name and later columns are
    * progress texts picked by the slot's last digit. Rows have 2 to 5 columns.
    */
   public static final String[][] questTexts = new String[][]{
      {"\u6253\u62b1\u4e0d\u5e73", "\u524d\u5f80\u897f\u8700\u53e4\u9053\uff0c\u5e2e\u52a9\u674e\u4e07\u5168\u593a\u56de\u88ab\u5f3a\u76d7\u62a2\u8d70\u7684\u4f20\u5bb6\u5b9d\u3002", "\u593a\u56de\u4f20\u5bb6\u5b9d\uff0c\u56de\u53bb\u4ea4\u7ed9\u674e\u4e07\u5168\u3002"},
      {"\u5ac9\u6076\u5982\u4ec7", "\u7b54\u5e94\u5e2e\u52a9\u7c89\u4e1d\u524d\u5f80\u8700\u9053\u62a2\u56de\u88ab\u593a\u7684\u5b9d\u5251\u3002", "\u53d1\u73b0\u88ab\u9a97\uff0c\u56de\u53bb \u77bf\u5858\u6808\u9053\u627e\u9a97\u5b50\u62a5\u4ec7\u3002"},
      {"\u6311\u6218\u5251\u795e", "\u51c6\u5907\u597d\u540e\u968f\u65f6\u627e\u5230\u5353\u4e0d\u51e1\u63a5\u53d7\u8003\u9a8c\u3002"},
      {"\u52a9\u4eba\u4e3a\u4e50", "\u6cbf\u9014\u5e2e\u52a9\u5f20\u5927\u5a18\u5bfb\u627e\u5f20\u5927\u53d4\u3002", "\u8003\u8651\u662f\u5426\u628a\u53d7\u4f24\u5f20\u5927\u53d4\u9001\u56de\u5bb6\u3002", "\u628a\u53d7\u4f24\u7684\u5f20\u5927\u53d4\u9001\u56de\u5bb6\u3002", "\u628a\u53d7\u4f24\u7684\u5f20\u5927\u53d4\u9001\u56de\u5bb6\u3002"},
      {"\u5de7\u9047\u673a\u7f18", "\u51ed\u501f\u8fd0\u6c14\u5bfb\u627e\u795e\u79d8\u4eba\u5b66\u4e60\u5438\u8840\u5927\u6cd5\u3002", "\u51c6\u5907\u597d\u540e\u6311\u6218\u795e\u79d8\u4eba\u3002"},
      {"\u53e4\u9053\u70ed\u80a0", "\u5e2e\u52a9\u4f5f\u5927\u5a18\u5230\u67ab\u534e\u8c37\u627e\u56de\u732b\u3002", "\u628a\u732b\u5e26\u56de\u7ed9\u7a3b\u9999\u6751\u7684\u4f5f\u5927\u5a18\u3002"},
      {"\u884c\u4fa0\u4ed7\u4e49", "\u5e2e\u52a9\u91d1\u5927\u5a18\u5230\u87e0\u9f99\u5c71\u9053\u9644\u8fd1\u627e\u56de\u91d1\u5927\u53d4\u3002", "\u628a\u91d1\u5927\u53d4\u9001\u56de\u5bb6\u53bb\u3002"},
      {"\u5fcd\u8005\u65e0\u654c", "\u628a\u4e66\u4fe1\u5e26\u7ed9\u5728\u67ab\u534e\u5c0f\u5f84\u7684\u738b\u864e\u7684\u5e08\u5144\u3002", "\u628a\u5f20\u9f99\u7684\u4e66\u4fe1\u5e26\u56de\u7ed9\u5c71\u6d1e2\u4e2d\u738b\u864e\u3002"},
      {"\u662f\u798f\u662f\u7978", "\u5e2e\u5927\u53d4\u53bb\u7a3b\u9999\u6751\u53d6\u91cd\u8981\u7684\u4e1c\u897f\u3002", "\u628a\u5305\u88f9\u4ea4\u8fd8\u7ed9\u65e0\u540d\u5c71\u9053\u7684\u5510\u5468\u5927\u53d4\u3002"},
      {"\u89c1\u4e49\u52c7\u4e3a", "\u5e2e\u52a9\u5434\u5927\u5a18\u6551\u51fa\u5434\u5927\u53d4\u3002", "\u628a\u5434\u5927\u53d4\u5e26\u56de\u5230\u5434\u5927\u5a18\u90a3\u91cc\u3002"}};
   /**
    * Slot indices that have quest text; because the values run 2..11 in order, slot n uses row n -
    * 2.
    */
   private static final int[] questIds = new int[]{2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

   public QuestPanel() {
      this.initLayout();
   }

   /**
    * Example with a 240x320 screen: originY = 320 - 280 - 10 = 30, originX = (240 - 230) / 2 = 5,
    * content starts at (25, 70) and is 175 by 230 pixels.
    */
   private void initLayout() {
      this.panelWidth = 230;
      this.panelHeight = 280;
      this.originY = ScreenInfo.screenHeight - this.panelHeight - 10;
      this.originX = (ScreenInfo.screenWidth - this.panelWidth) / 2;
      this.contentX = this.originX + 20;
      this.contentY = this.originY + 40;
      this.contentWidth = this.panelWidth - 55;
      this.contentHeight = this.panelHeight - 50;
      // The panel passes itself so the list can call back into drawChoices and drawItems when it
      // paints.
      this.selector = new PagedList(this);
   }

   public int getState() {
      return this.state;
   }

   /**
    * Linear search over questIds; 2 gives 0, 11 gives 9, and any other id, such as 0, 1 or 12,
    * gives -1.
    */
   private int indexOfQuestId(int questId) {
      for (int idx = 0; idx < questIds.length; ++idx) {
         if (questIds[idx] == questId) {
            return idx;
         }
      }
      return -1;
   }

   /**
    * Maps a story stage number to a title by ranges, so several consecutive stages share one
    * title; stages outside 5..81 fall to the default, which is the same string getStageDescription
    * returns by default.
    */
   public String getStageTitle(int stage) {
      switch (stage) {
         default:
            return "\u7a7a";
         case 5: case 6: case 7: return "\u5c0f\u83b2\u6c60\u8bd5\u70bc";
         case 8: case 9: case 10: case 11: case 12: case 13: case 14: return "\u521d\u8bd5\u673a\u5173";
         case 15: return "\u8fd4\u56de\u6751\u5e84";
         case 16: case 17: return "\u51fa\u4e8b\u4e86\uff01";
         case 18: return "\u67e5\u63a2";
         case 19: case 20: case 21: case 22: case 23: case 24: return "\u6c47\u5408";
         case 25: case 26: case 27: return "\u524d\u5f80\u5723\u706b\u6559";
         case 28: return "\u5f80\u524d\u6b66\u5f53";
         case 29: return "\u5de7\u9047";
         case 30: return "\u8be2\u95ee\u5c0f\u9053\u58eb";
         case 31: case 32: case 33: case 34: case 35: case 36: case 37: case 38: return "\u6b66\u5f53\u5bc6\u9053";
         case 39: case 40: case 41: case 42: case 43: case 44: case 45: return "\u6551\u6025";
         case 46: return "\u518d\u89c1\u5b8b\u638c\u95e8";
         case 47: return "\u5b8b\u638c\u95e8\u7684\u59d4\u6258";
         case 48: return "\u8ffd\uff01";
         case 49: case 50: case 51: case 52: case 53: case 54: return "\u65b0\u7684\u76ee\u6807";
         case 55: return "\u6751\u4e2d\u67e5\u63a2";
         case 56: return "\u8be2\u95ee";
         case 57: case 58: case 59: case 60: case 61: case 62: case 63: case 64: return "\u53e4\u4e95\u5bc6\u9053";
         case 65: return "\u53bb\u5927\u5385";
         case 66: return "\u5bfb\u627e\u738b\u82e5\u537f";
         case 67: case 68: case 69: case 70: case 71: case 72: case 73: return "\u51fa\u53d1";
         case 74: return "\u518d\u6b21\u51fa\u53d1";
         case 75: return "\u4e00\u540c\u4e0a\u5c71";
         case 76: case 77: case 78: case 79: case 80: return "\u5723\u706b\u6559\u5371\u96be";
         case 81: return "\u5f00\u901a\u5bc6\u9053";
      }
   }

   /**
    * Uses exactly the same stage ranges as getStageTitle, so a stage's title and description
    * always belong to the same range.
    */
   public String getStageDescription(int stage) {
      switch (stage) {
         default:
            return "\u7a7a";
         case 5: case 6: case 7: return "\u5230\u5c0f\u83b2\u6c60\u7554\u5357\u8fb9\u7684\u5c0f\u83b2\u6c60\uff0c\u901a\u8fc7\u5e08\u7236\u5f20\u767e\u65e0\u8bbe\u7f6e\u7684\u8003\u9a8c\u3002";
         case 8: case 9: case 10: case 11: case 12: case 13: case 14: return "\u7528\u5929\u5b57\u4e00\u53f7\u7ed9\u4e88\u7684\u60c5\u62a5\u6253\u5f00\u5c0f\u83b2\u6c60\u673a\u5173\u3002";
         case 15: return "\u901a\u8fc7\u8bd5\u70bc\u4e86\uff0c\u6309\u539f\u8def\u8fd4\u56de\u6751\u5b50\u5427\u3002";
         case 16: case 17: return "\u542c\u8d75\u5927\u53d4\u8bf4\u5bb6\u91cc\u6765\u4e86\u5f88\u591a\u9ed1\u8863\u4eba\uff0c\u8d76\u7d27\u56de\u53bb\u770b\u770b\u3002\u5bb6\u7684\u65b9\u5411\u5c31\u5728\u7a3b\u9999\u6751\u897f\u5317\u9762\u3002";
         case 18: return "\u770b\u6837\u5b50\u8fd9\u91cc\u7ecf\u8fc7\u4e86\u4e00\u573a\u5927\u6218\uff0c\u5148\u56db\u5904\u67e5\u63a2\u4e0b\u6709\u6ca1\u6709\u4ec0\u4e48\u7ebf\u7d22\u3002";
         case 19: case 20: case 21: case 22: case 23: case 24: return "\u627e\u5230\u4e86\u5e08\u7236\u9057\u7559\u7684\u5305\u88f9\uff0c\u56de\u53bb\u548c\u5f20\u4e50\u7476\u6c47\u5408\u5427\u3002";
         case 25: case 26: case 27: return "\u4ece\u5e08\u7236\u9057\u7559\u7684\u4e66\u4fe1\u4e0a\u770b\uff0c\u4e00\u5b9a\u6709\u4ec0\u4e48\u5927\u9ebb\u70e6\u4e86\uff0c\u53bb\u6606\u4ed1\u5149\u660e\u9876\u5427\u3002\u901a\u5f80\u5149\u660e\u9876\u7684\u9053\u8def\u5c31\u5728\u6751\u5b50\u4e1c\u5357\u9762\u3002";
         case 28: return "\u53d7\u6b66\u5f53\u90dd\u9053\u957f\u59d4\u6258\uff0c\u524d\u5f80\u6b66\u5f53\uff0c\u4ece\u6751\u5b50\u4e1c\u5357\u9762\u987a\u8def\u8d70\u5c31\u5230\u4e86\u3002";
         case 29: return "\u6ca1\u60f3\u5230\u9047\u5230\u4e86\u4e00\u4e2a\u7f8e\u5973\uff0c\u5c31\u4e00\u8d77\u540c\u8def\u5427\u3002";
         case 30: return "\u6b66\u5f53\u4e0a\u5c71\u7684\u8def\u4f3c\u4e4e\u88ab\u963b\u4e86\uff0c\u95ee\u95ee\u5c71\u4e0b\u4e1c\u9762\u7684\u5c0f\u9053\u58eb\u5427\u3002";
         case 31: case 32: case 33: case 34: case 35: case 36: case 37: case 38: return "\u4ece\u6b66\u5f53\u5bc6\u9053\u5c31\u53ef\u4ee5\u8fdb\u5165\u6b66\u5f53\uff0c\u672a\u6765\u7684\u5927\u4fa0\u5728\u7b49\u7740\u4f60\uff0c\u8d76\u7d27\u4ece\u6b66\u5f53\u5c71\u4e1c\u9762\u7684\u5bc6\u9053\u4e0a\u5c71\u5427\u3002";
         case 39: case 40: case 41: case 42: case 43: case 44: case 45: return "\u6b66\u5f53\u5c71\u4e2d\u5230\u5904\u90fd\u662f\u654c\u4eba\uff0c\u524d\u5f80\u6b66\u5f53\u5927\u5385\u770b\u770b\uff0c\u6b66\u5f53\u5927\u5385\u5c31\u5728\u6b66\u5f53\u6b63\u5317\u65b9\u3002";
         case 46: return "\u53bb\u6b66\u5f53\u5927\u5385\u518d\u89c1\u5b8b\u638c\u95e8\u3002";
         case 47: return "\u53d7\u5b8b\u638c\u95e8\u7684\u59d4\u6258\uff0c\u524d\u5f80\u5ce8\u7709\u5c71\u62dc\u4f1a\u6c90\u638c\u95e8\u3002\u4ece\u6b66\u5f53\u5c71\u4e0b\u5f80\u897f\u8d70\uff0c\u5c31\u662f\u901a\u5f80\u5ce8\u7709\u7684\u8def\u4e86\u3002";
         case 48: return "\u6709\u9053\u5947\u602a\u7684\u9ed1\u5f71\uff0c\u5feb\u8ffd\uff01";
         case 49: case 50: case 51: case 52: case 53: case 54: return "\u5f20\u4e50\u7476\u79bb\u5f00\u4e86\u961f\u4f0d\uff0c\u4f9d\u5979\u7684\u6027\u683c\u4e00\u5b9a\u4f1a\u524d\u5f80\u5ce8\u7709\uff0c\u524d\u5f80\u5ce8\u7709\uff0c\u6cbf\u8def\u6253\u63a2\u6d88\u606f\u5427\u3002\u4ece\u6b66\u5f53\u5c71\u4e0b\u5f80\u897f\u8d70\uff0c\u5c31\u662f\u901a\u5f80\u5ce8\u7709\u7684\u8def\u4e86\u3002";
         case 55: return "\u8fd9\u662f\u5ce8\u7709\u5c71\u4e0b\u7684\u5c0f\u6751\u5e84\uff0c\u5982\u679c\u5f20\u4e50\u7476\u7ecf\u8fc7\u8fd9\u91cc\uff0c\u4e00\u5b9a\u4f1a\u6709\u4eba\u77e5\u9053\uff0c\u5728\u6751\u4e2d\u56db\u5904\u95ee\u95ee\u5427\u3002";
         case 56: return "\u4e0d\u77e5\u9053\u5143\u519b\u5b88\u4f4f\u90a3\u5c4b\u5b50\u6253\u7b97\u505a\u4ec0\u4e48\uff0c\u5728\u6751\u4e2d\u95ee\u95ee\u6709\u6ca1\u6709\u529e\u6cd5\u53ef\u4ee5\u6f5c\u5165\u5c4b\u4e2d\u3002";
         case 57: case 58: case 59: case 60: case 61: case 62: case 63: case 64: return "\u4ece\u51e4\u59d0\u5904\u5f97\u77e5\u6751\u5317\u67af\u4e95\u6709\u9053\u8def\u901a\u5f80\u5143\u519b\u5b88\u4f4f\u7684\u5c4b\u5b50\uff0c\u5c31\u4ece\u90a3\u6f5c\u5165\u5427\u3002";
         case 65: return "\u7ed3\u679c\u8eab\u4f53\u6ca1\u4e8b\uff0c\u53bb\u5ba2\u6808\u5927\u5385\u53bb\u627e\u5f20\u4e50\u7476\u5427\u3002";
         case 66: return "\u529d\u8bf4\u597d\u4e86\u5f20\u4e50\u7476\uff0c\u51fa\u5ba2\u6808\u5bfb\u627e\u738b\u82e5\u537f\u4e00\u540c\u524d\u5f80\u6606\u4ed1\u5c71\u3002";
         case 67: case 68: case 69: case 70: case 71: case 72: case 73: return "\u4e09\u4eba\u4e00\u8d77\uff0c\u5176\u5229\u65ad\u91d1\uff01\u524d\u5f80\u6606\u4ed1\u5c71\uff0c\u524d\u5f80\u6606\u4ed1\u5c71\u7684\u8def\u5c31\u5728\u6751\u5b50\u7684\u5de6\u8fb9\u3002";
         case 74: return "\u4e8b\u60c5\u65e2\u7136\u5df2\u7ecf\u89e3\u51b3\uff0c\u90a3\u4e5f\u8be5\u524d\u5f80\u6606\u4ed1\u5c71\u4e86\uff0c\u4ece\u6751\u897f\u5c0f\u8def\u4e0a\u8d70\u5c31\u80fd\u5230\u6606\u4ed1\u5c71\u3002";
         case 75: return "\u6ca1\u60f3\u5230\u6606\u4ed1\u5c71\u4e5f\u88ab\u5143\u519b\u5305\u56f4\u4e86\uff0c\u8d76\u7d27\u6740\u4e0a\u5c71\u53bb\u5427\u3002";
         case 76: case 77: case 78: case 79: case 80: return "\u738b\u82e5\u537f\u7adf\u7136\u662f\u8499\u53e4\u4eba\uff0c\u770b\u6765\u8fd9\u6b21\u5723\u706b\u6559\u5371\u673a\uff0c\u8d76\u7d27\u987a\u7740\u5c71\u8def\u524d\u5f80\u5149\u660e\u9876\uff01";
         case 81: return "\u53d7\u5230\u5f20\u767e\u65e0\u6240\u6258\uff0c\u4ece\u6559\u4e2d\u897f\u8fb9\u67f4\u623f\u524d\u5f80\u5bc6\u9053\uff0c\u5e26\u9886\u6559\u4f17\u9003\u79bb\u3002";
      }
   }

   /**
    * Returns null for any id not in questIds; buildQuestList relies on that null to skip slots
    * without quest text.
    */
   public String getQuestName(int questId) {
      int idx = this.indexOfQuestId(questId);
      if (idx == -1) {
         return null;
      }
      return questTexts[idx][0];
   }

   /**
    * textIndex is not range-checked, so a value at or past the row's length throws
    * ArrayIndexOutOfBoundsException; callers pass the slot's last digit.
    */
   public String getQuestText(int questId, int textIndex) {
      int idx = this.indexOfQuestId(questId);
      if (idx == -1) {
         return null;
      }
      return questTexts[idx][textIndex];
   }

   public void draw(Graphics graphics) {
      UiPainter.drawFramedPanel(graphics, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
      // The icon row is drawn highlighted only while the tab header has focus.
      UiPainter.drawIconRow(graphics, this.originX + 10, this.originY, 4, this.state == 0);
      UiPainter.drawSelectedBox(graphics, this.originX, this.originY, this.panelWidth, this.panelHeight);
      UiPainter.drawWhiteBox(graphics, this.originX + 13, this.originY + 30, this.panelWidth - 26, this.panelHeight - 40);
      // Tabs switch to their active look once focus has left the header (state 1 or 2).
      UiPainter.drawActiveTabs(graphics, this.originX + 13, this.originY + 30, this.selector.getGroupIndex(), this.state != 0, this.selector.isEmpty());
      switch (this.state) {
         case 0: case 1:
            this.selector.paint(graphics);
            // The thumb sits 10 pixels right of the content area and spans contentHeight - 20,
            // positioned from the selector's current page and page count.
            UiPainter.drawScrollThumb(graphics, this.contentX + this.contentWidth + 10, this.contentY, this.contentHeight - 20, this.selector.getCurrentPage(), this.selector.getPageCount());
            break;
         case 2:
            // The detail view scrolls hintText inside the content area; its scroll offset is reset
            // by enterDetail.
            MessageUtil.drawScrollText(graphics, this.hintText, this.contentX, this.contentY, this.contentHeight, 2899582);
            break;
      }
   }

   /**
    * Both groups must be rebuilt before setData, because the selector takes the labels array as it
    * stands; rows are two line heights tall.
    */
   public void reset() {
      this.state = 0;
      this.buildQuestList();
      this.loadItems();
      this.selector.setData(this.labels, this.contentX, this.contentY, this.contentWidth, this.contentHeight, BasicUtil.lineHeight << 1);
   }

   /**
    * Two passes: the first counts qualifying slots to size the arrays, and the second fills them.
    * A slot qualifies when its last digit is neither 0 nor 9 and its index has quest text. For
    * example, slots[3] = 21 is listed under row 1's name, while 20 or 19 is skipped.
    */
   public void buildQuestList() {
      int count = 0;
      int[] slots = PlayerState.getInstance().getBagSlots();

      int s;
      for(s = 0; s < slots.length; ++s) {
         if (slots[s] % 10 != 0 && slots[s] % 10 != 9) {
            String name = this.getQuestName(s);
            if (name != null) {
               ++count;
            }
         }
      }

      // slot 0 holds the current main story stage, the rest the active side quests
      this.indexMap = new int[count + 1];
      this.labels[0] = new String[count + 1];
      // Row 0 is always the stage title taken from bag count 0, so group 0 has at least one row
      // even with no side quests.
      this.labels[0][0] = this.getStageTitle(PlayerState.getInstance().getBagCounts()[0]);
      s = 1;

      // This pass reads slot indices 0 through 12, so the slots array needs at least 13 entries;
      // slots 0, 1 and 12 never add a row because they have no quest name.
      for(int t = 0; t < 13; ++t) {
         if (slots[t] % 10 != 0 && slots[t] % 10 != 9) {
            String name = this.getQuestName(t);
            if (name != null) {
               this.labels[0][s] = this.getQuestName(t);
               this.indexMap[s++] = t;
            }
         }
      }

   }

   /**
    * Each unlock id selects a record in table 10, whose string 0 becomes the row label and string
    * 1 the detail text; an empty unlock list leaves both arrays empty.
    */
   public void loadItems() {
      int[] unlocks = PlayerState.getInstance().getUnlockList();
      this.labels[1] = new String[unlocks.length];
      this.descriptions = new String[unlocks.length];
      RecordDatabase db = RecordDatabase.getInstance();

      for(int i = 0; i < unlocks.length; ++i) {
         DbRecord rec = db.getRecord(10, unlocks[i]);
         this.labels[1][i] = rec.getString(0);
         this.descriptions[i] = rec.getString(1);
      }

   }

   /**
    * Every path that stays in this method ends in resetInput, so a key press is handled once per
    * frame.
    */
   public void update() {
      int inputMode = GameController.getInputMode();
      switch (this.state) {
         case 0:
            // From tab focus, confirm or DOWN moves into the list; any other input goes to
            // GameUiManager.handleKey.
            if (!GameController.isConfirmPressed() && inputMode != KeyInput.DOWN) {
               GameUiManager.handleKey(inputMode);
               break;
            }

            this.showList();
            break;
         case 1:
            if (GameController.isConfirmPressed()) {
               this.enterDetail();
               // Returns at once so the same confirm press does not also reach the selector.
               return;
            }

            if (GameController.isBackPressed()) {
               if (resumePending) {
                  resumePending = false;
                  GameController.getInstance().restoreLastState();
               } else {
                  this.state = 0;
               }

               GameController.resetInput();
               return;
            }

            // The selector moves the selection; the back check in case 2 cannot fire here, because
            // back was already handled above.
            this.selector.handleKey(inputMode);
            // falls through to the close check of the detail view
         case 2:
            // Back from the detail view returns to list focus and keeps the selector's position.
            if (GameController.isBackPressed()) {
               this.showList();
            }
      }

      GameController.resetInput();
   }

   /**
    * In group 0, row 0 shows the description of the current stage, and other rows show "name:text"
    * for the mapped slot. In group 1 the row's description is used. If group 1 is empty, hintText
    * is left as showList set it.
    */
   public void enterDetail() {
      this.state = 2;
      MessageUtil.resetScrollOffset();
      int[] slots = PlayerState.getInstance().getBagSlots();
      if (this.selector.getGroupIndex() == 0) {
         if (this.selector.getSelectedIndex() == 0) {
            this.hintText = this.getStageDescription(PlayerState.getInstance().getBagCounts()[0]);
         } else {
            int questId = this.indexMap[this.selector.getSelectedIndex()];
            // The slot value's last digit, the one the list filter reads, is the column in
            // questTexts; 23 shows column 3.
            this.hintText = (new StringBuffer()).append(this.getQuestName(questId)).append(":").append(this.getQuestText(questId, slots[questId] % 10)).toString();
         }
      } else if (this.descriptions.length > 0) {
         this.hintText = this.descriptions[this.selector.getSelectedIndex()];
      }

   }

   /**
    * Clearing hintText keeps stale detail text from showing if enterDetail sets nothing new.
    */
   public void showList() {
      this.hintText = "";
      this.state = 1;
   }

   /**
    * Paints rows stacked at rowHeight spacing. The selected row is only highlighted once focus has
    * left the tab header: it is shifted 2 pixels right and down and drawn with activeColor and
    * black text. Each row's background is a rounded rectangle 1.5 line heights tall with 10-pixel
    * corners.
    */
   public void drawChoices(Graphics graphics, int x, int y, String[] items, int rowHeight, int width, int selected, int anchor) {
      int fgColor;
      int bgColor;
      for(int i = 0; i < items.length; ++i) {
         int offset;
         if (i == selected && this.state != 0) {
            offset = 2;
            bgColor = UiPainter.activeColor;
            fgColor = 0;
         } else {
            offset = 0;
            bgColor = UiPainter.panelColor;
            fgColor = UiPainter.textColor;
         }

         graphics.setColor(bgColor);
         graphics.fillRoundRect(x + offset, y + i * rowHeight + offset, width, BasicUtil.lineHeight * 3 / 2, 10, 10);
         String mark;
         // Only group 0 rows carry a mark. The first row gets one mark while the selector reports
         // page 1, and every other row gets the second.
         if (this.selector.getGroupIndex() == 0) {
            if (i == 0 && this.selector.getCurrentPage() == 1) {
               mark = "\u4e3b";
            } else {
               mark = "\u652f";
            }

            graphics.setColor(0);
            graphics.drawString(mark, x + 4 + offset, y + i * rowHeight + BasicUtil.fontSize / 4 + offset, anchor);
         }

         graphics.setColor(fgColor);
         // Text starts after a gap of two font sizes plus 4 pixels, leaving room for the mark;
         // with fontSize 12 it begins at x + 28.
         graphics.drawString(items[i], x + BasicUtil.fontSize * 2 + offset + 4, y + offset + i * rowHeight + BasicUtil.fontSize / 4, anchor);
         if (i == selected && this.state != 0) {
            // The anchor is BOTTOM | RIGHT, so the icon's bottom-right corner sits at the row's
            // lower edge.
            UiPainter.drawIconAt(graphics, x + 138, y + i * rowHeight + BasicUtil.lineHeight * 3 / 2, 8 | 32);
         }
      }

   }

   /**
    * Delegates to drawChoices with the anchor TOP | LEFT.
    */
   public void drawItems(Graphics graphics, int x, int y, int width, String[] items, String[] extras, int[] values, int rowHeight, int selected) {
      this.drawChoices(graphics, x, y, items, rowHeight, width, selected, 16 | 4);
   }

   /**
    * The null check lets release be called even if the selector was never created.
    */
   public void release() {
      if (this.selector != null) {
         this.selector.clear();
      }

   }
}
