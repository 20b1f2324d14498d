/*
 * Holds fixed lookup data for the game as static tables: three display names, a four-entry
 * category array, five MIDI resource paths and a two-entry label array. getMapName turns a map id
 * into its display string and getMapMusicId turns a map id into a small music index; both are
 * plain switches with no shared state. Role.init reads roleNames and roleCategories with the same
 * role index, so any index it is given must be valid in both arrays.
 */
package rpg.extend.game;

public class GameData {
   public static final String[] reservedNames = new String[9];
   public static final String[] roleNames = new String[]{"\u6c90\u6b62\u98ce", "\u5f20\u4e50\u7476", "\u738b\u82e5\u537f"};
   public static final int[] roleCategories = new int[]{0, 1, 2, 3};
   /**
    * Entries are found only by their position, so inserting a path shifts the index of every later
    * entry.
    */
   public static final String[] bgmPaths = new String[]{"/res/0.mid", "/res/1.mid", "/res/2.mid", "/res/3.mid", "/res/g.mid"};
   public static final String[] yesNoLabels = new String[]{"\u662f", "\u5426"};

   /**
    * Returns the display string for a map id, or the empty string when no case matches: ids 5, 14,
    * 26, 28, 45 to 50, 55 to 60, and anything below 0 or above 65. Different ids can share a
    * string; 18 and 65 return the same text. Some results begin with a space, and that space is
    * part of the returned value.
    */
   public static String getMapName(int mapId) {
      switch(mapId) {
      case 0:
         return "\u9690\u5c45\u5730";
      case 1:
         return "\u5c0f\u83b2\u6c60\u7554";
      case 2:
         return "\u7a3b\u9999\u6751";
      case 3:
         return "\u5f20\u5bb6";
      case 4:
         return "\u7a3b\u9999\u6751\u5ba2\u6808";
      // Case 5 falls into default and breaks out of the switch, so id 5 reaches the final
      // empty-string return.
      case 5:
      default:
         break;
      case 6:
         return "\u65e0\u540d\u5c71\u9053";
      case 7:
         return "\u67ab\u534e\u8c37";
      case 8:
         return "\u67ab\u534e\u5c0f\u5f84";
      case 9:
         return " \u6b66\u5f53\u5c71\u4e0b";
      case 10:
         return " \u6b66\u5f53\u5bc6\u9053";
      case 11:
         return " \u6b66\u5f53\u5bc6\u5f84";
      case 12:
         return "\u6b66\u5f53\u5c71\u6d1e";
      case 13:
         return " \u6b66\u5f53\u67f4\u623f";
      case 15:
         return " \u6b66\u5f53\u5ba2\u623f";
      case 16:
         return "\u5927\u5385";
      case 17:
         return "\u6b66\u5f53\u5ba2\u623f";
      case 18:
         return "\u6b66\u5f53\u5c71";
      case 19:
         return "\u87e0\u9f99\u5c71\u9053";
      case 20:
         return "\u77bf\u5858\u6808\u9053";
      case 21:
         return "\u897f\u8700\u53e4\u9053";
      case 22:
         return "\u5ce8\u7709\u5c0f\u6751";
      case 23:
         return "\u53e4\u4e95\u4e95\u9053";
      case 24:
         return "\u53e4\u4e95\u9053\u53e3";
      case 25:
         return "\u67f4\u623f";
      case 27:
         return "\u5ba2\u6808";
      case 29:
         return "\u8700\u9053";
      case 30:
         return "\u897f\u57df\u53e4\u9053";
      case 31:
         return "\u6606\u4ed1\u5c71\u4e0b";
      case 32:
         return "\u6606\u4ed1\u5c71\u9053";
      case 33:
         return "\u5149\u660e\u603b\u575b";
      case 34:
         return "\u5149\u660e\u5ba2\u623f";
      case 35:
         return "\u5149\u660e\u67f4\u623f";
      case 36:
         return "\u5723\u706b\u5c0f\u8def";
      case 37:
         return "\u5723\u706b\u5bc6\u9053";
      case 38:
         return "\u65ad\u5d16";
      case 39:
         return "\u5c0f\u83b2\u6c60";
      case 40:
         return "\u5149\u660e\u5927\u5385";
      case 41:
         return "\u521d\u8bd5\u79d8\u5883\uff08\u4f4e\uff09";
      case 42:
         return "\u521d\u8bd5\u79d8\u5883\uff08\u4e2d\uff09";
      case 43:
         return "\u521d\u8bd5\u79d8\u5883\uff08\u9ad8\uff09";
      case 44:
         return "\u8ff7\u4e4b\u6d1e\uff08\u4f4e\uff09";
      case 51:
         return "\u9524\u70bc\u79d8\u5883\uff08\u4f4e\uff09";
      case 52:
         return "\u9524\u70bc\u79d8\u5883\uff08\u4e2d\uff09";
      case 53:
         return "\u9524\u70bc\u79d8\u5883\uff08\u9ad8\uff09";
      case 54:
         return "\u8ff7\u4e4b\u6d1e\uff08\u4e2d\uff09";
      case 61:
         return "\u8bc1\u9053\u79d8\u5883\uff08\u4f4e\uff09";
      case 62:
         return "\u8bc1\u9053\u79d8\u5883\uff08\u4e2d\uff09";
      case 63:
         return "\u8bc1\u9053\u79d8\u5883\uff08\u9ad8\uff09";
      case 64:
         return " \u8ff7\u4e4b\u6d1e\uff08\u9ad8\uff09";
      case 65:
         return "\u6b66\u5f53\u5c71";
      }

      return "";
   }

   /**
    * Maps a map id to a music index. Id 0 gives 3, the ids in the first group give 1, and every
    * other id gives 2, including negative and unlisted ids. For example, id 41 matches no label,
    * lands on default and returns 2.
    */
   public static int getMapMusicId(int mapId) {
      switch(mapId) {
      case 0:
         return 3;
      case 1:
      case 2:
      case 3:
      case 4:
      case 13:
      case 15:
      case 16:
      case 18:
      case 22:
      case 34:
      case 35:
      case 40:
         return 1;
      // These labels only name ids that already share the default result, so removing them would
      // not change any return value.
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 14:
      case 17:
      case 19:
      case 20:
      case 21:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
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
         return 2;
      }
   }
}
