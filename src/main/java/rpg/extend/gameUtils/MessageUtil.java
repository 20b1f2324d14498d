/*
 * Static helpers for message text and save slots. parseHighlights strips ‘ and ’ marks and stores
 * the positions of the text between them in highlightMarks, which drawHighlightedChars checks
 * while laying characters out in a grid. Saving serialises PlayerState into a byte array that
 * SaveStore keeps per slot, and summaries for two slots live in parallel static arrays. The
 * scrolling helpers share static scrollOffset and tick, so only one scrolling text advances
 * correctly at a time.
 */
package rpg.extend.gameUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import rpg.basic.actor.ActorState;
import rpg.basic.info.ScreenInfo;
import rpg.basic.util.GameUtil;
import rpg.extend.game.GameController;
import rpg.extend.game.GameMainScreen;
import rpg.extend.game.PartyFormation;
import rpg.extend.game.PlayerState;

/**
 * 消息框跟字体相关的辅助工具类
 */
public class MessageUtil  {
	//当前是否处于高亮区段：用‘’括起来的文字需要用颜色区分
	public static boolean highlighted = false;
	
	//高亮标记：存放需要高亮显示的字符在转换后字符串中的位置
	public static Vector highlightMarks = new Vector();
	
	//存档数据的读写
	private static SaveStore saveStore = new SaveStore();
	
	//每个存档栏位的概要数据
	public static boolean[][] slotPartyFlags = new boolean[2][3];
	public static int[] slotMapIds = new int[2];
	public static int[] slotHours = new int[2];
	public static int[] slotMinutes = new int[2];
	public static int[] slotLeaderLevels = new int[2];
	
	/**解析加了高亮标记的字符串，将其转换为普通字符串，同时将需要高亮显示的字符的位置记录下来 */
	public static String parseHighlights(String text) {
		StringBuffer result = new StringBuffer();
		int removeCount = 0;
		highlightMarks.removeAllElements();
		
		for(int i=0;i<text.length();i++) {			
			char c = text.charAt(i);
			// Example: "a‘bc’d" becomes "abcd", with marks "1" and "2", because each removed quote
			// shifts later positions back by one.
			if("\u2018".equals(String.valueOf(c))) {
				removeCount++;
				highlighted = true;
			}
			else if("\u2019".equals(String.valueOf(c))) {
				removeCount++;
				highlighted = false;
			}
			else {
				result.append(c);
				//记录需要高亮的字符的位置：减去移除的字符之后，正好是新字符串中的位置
				if(highlighted) {
					highlightMarks.addElement(String.valueOf(i-removeCount));
				}
			}
		}
		
		return result.toString();
	}
	
	/**
	 * 逐字绘制字符串，每个字符在自己的格子里水平居中，每行charPerLine个字符；
	 * 位置记录在highlightMarks中的字符用高亮颜色绘制
	 * @return 是否已将字符串中的字符全部画出
	 */
	public static final boolean drawHighlightedChars(Graphics g,int x,int y,int deltaX,int deltaY,String text,int charLimit,int charPerLine,int textColor, int page) {
		g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
		boolean end = false;                 //是否将字符串中的字符全部画出来了
		// Positions assume two lines of charPerLine per page, so on page p the first character
		// drawn is matched against mark 2*charPerLine*p; text must be the part of the parsed
		// string that starts at that position.
		int counter = charPerLine * page * 2;   //当前字符在整段文本中的位置
		
		g.setColor(textColor);
		int len = text.length();             //字符串的长度
		// The charLimit argument caps the number of characters drawn; the result is true only when
		// the whole string fits under that cap.
		int chars = Math.min(len, charLimit);    //本次要画出的字符数

		int startX = x;
		int startY = y;
		
		for(int i=0; i<chars; i++,counter++) {
			if(MessageUtil.highlightMarks.contains(String.valueOf(counter))) {
				g.setColor(0xfc8c04);
			} else {
				
				g.setColor(textColor);
			}
			char ch = text.charAt(i);
			// The subtraction happens before the shift, so each character is centred in its
			// deltaX-wide cell.
			g.drawChar(ch,startX+(deltaX-g.getFont().charWidth(ch)>>1),startY,Graphics.LEFT|Graphics.TOP);
			
			// 换到下一行
			if((i+1) % charPerLine == 0) {
				startX = x;
				startY += deltaY;
			}
			else {
				startX += deltaX;
			}
		}
		//检查是否所有的字符都已经被画完了
		if (chars >= len) {
			end = true;
		}
		return end;
	}	
	
	/**
	 * 保存游戏进度到指定存档位
	 */
	public static final boolean saveSlot(int slot) {
		boolean saved = false;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(byteArrayOutputStream);
			
			// False when the slot was not written.
			PlayerState.getInstance().save(out, slot);
			saved = saveStore.saveRecord(byteArrayOutputStream.toByteArray(), slot);
			
			byteArrayOutputStream.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// save marks the slot before the write; 写不进时按存储重读栏位
		if (!saved) {
			GameController.getInstance().getMainScene().loadSaveFlags();
		}
		return saved;
	}
	
	/**
	 * 读取指定存档位的游戏进度
	 */
	public static final boolean loadSlot(int slot) {
		try {
			// With no save data the game state is reset and false returned; false too if reading
			// throws.
			if (!hasSave(slot)) {
				// 没有存档时恢复初值
				resetSaveState();
				
				return false;
			}
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(saveStore.loadRecord(slot));
			DataInputStream in = new DataInputStream(byteArrayInputStream);
			
			PlayerState.getInstance().load(in);
			
			byteArrayInputStream.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 读取存档栏位的概要数据
	 */
	public static final boolean loadSlotData(int slot) {
		try {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(saveStore.loadRecord(slot));
			DataInputStream in = new DataInputStream(byteArrayInputStream);

			for (int i = 0; i < slotPartyFlags[slot].length; i++) {
				slotPartyFlags[slot][i] = in.readBoolean();
			}
			slotMapIds[slot] = in.readInt();
			slotHours[slot] = in.readByte();
			slotMinutes[slot] = in.readByte();
			slotLeaderLevels[slot] = in.readByte();
			byteArrayInputStream.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 设置存档栏位的概要数据
	 */
	public static void setSlotData(int slot, boolean[] flags, int mapId, int hours, int minutes, int leaderLevel) {
		// Copies flags.length entries, so flags may hold at most 3 and slot must be 0 or 1.
		for (int i = 0; i < flags.length; i++) {
			slotPartyFlags[slot][i] = flags[i];
		}
		slotMapIds[slot] = mapId;
		slotHours[slot] = hours;
		slotMinutes[slot] = minutes;
		slotLeaderLevels[slot] = leaderLevel;
	}
	
	/**
	 * 恢复初值
	 */
	public static final void resetSaveState() {
		PlayerState.getInstance().reset();
		PartyFormation.clearInfo();
		PartyFormation.initInfo();
		
		ActorState.encountersLocked = false;
	}
	
	/**
	 * 测试当前记录是否存在
	 */
	public static final boolean hasSave(int slot) {
		return saveStore.getRecordCount(slot) > 0;
	}
	
	/**
	 * 逐字绘制字符串，每行charPerLine个字符
	 */
	public static final boolean drawCharColumns(Graphics g, String text, int x,int y,int deltaX,int deltaY, int charPerLine,int textColor) {
		g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
		boolean end = false;
		
		g.setColor(textColor);
		int len = text.length();
		// lines always equals len, so every character is drawn and the method always returns true.
		int lines = Math.min(len, text.length());
		
		int startLineX = x;
		int startLineY = y;
		
		for(int i=0; i<lines; i++) {
			char ch = text.charAt(i);

			g.setColor(textColor);
			g.drawChar(ch,startLineX+(deltaX-g.getFont().charWidth(ch)>>1),startLineY,Graphics.LEFT|Graphics.TOP);

			if((i+1) % charPerLine == 0) {
				// 换到下一行
				startLineX = x;
				startLineY += deltaY;
			}
			else {
				startLineX += deltaX;
			}
		}

		//检查是否所有的字符都已经被画完了
		if (lines >= len) {
			end = true;
		}
		
		return end;
	}	
	
	
	//以下为和滚动相关的属性和方法，使用静态变量保存滚动状态
	private static int scrollOffset = GameUtil.fontHeight;
	static int tick = 0;
	
	//重置offset
	public static void resetScrollOffset() {
		scrollOffset = 0;	
	}
	
	/**从下往上循环滚动绘制一段文本*/
	public static void drawScrollText(Graphics g, String text, int x, int y, int h, int color) {
		int lH = GameUtil.fontHeight;
		//按照每行可容纳的字符数拆分文本
		String[] ls = GameUtil.splitLines(text, (ScreenInfo.width - (x << 1)) / GameUtil.charWidth);
		
		int cnt = ls.length;
		int maxLine = h / lH;
		
		// 文本不超过可显示行数时不滚动
		if (cnt <= maxLine) {
			// Text that fits is held still, with its first line at y: for h 60 and line height 12,
			// maxLine is 5 and the offset is 60.
			scrollOffset = maxLine * lH;
		} 
		// 设置裁剪区域，只显示指定区域内容
		g.setClip(x - 5, y + 3, ScreenInfo.width - (x << 1) + 10, h);
		// 滚动绘制
		for (int i = 0; i < cnt; i++) {
			g.setColor(color);
			g.drawString(ls[i], x, y + h + i * lH - scrollOffset, Graphics.TOP|Graphics.LEFT);
		}
		// 重新设置裁剪区域，不然会导致其他绘制只在裁剪区域内进行
		g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
		// 设置滚动速度
		if (cnt > maxLine) {
			// With tick changed only by these two methods, it holds only 0 or 3, so this test
			// passes on every call and the text rises one pixel per frame.
			if (tick % 3 == 0) {
				scrollOffset++;
				tick = 0;
			}
			
			// Once the last line has passed above the clip area the offset restarts at 1, so the
			// text scrolls in from below again; 8 lines of 12 pixels in a 60-pixel area restart
			// after 156.
			if (scrollOffset > cnt * lH + h) {
				scrollOffset = 1;
			}
			tick+=3;
		}
	}
	
	/**滚动绘制一段文本，单步，全部滚出显示区域后返回true*/
	public static boolean drawScrollTextStep(Graphics g, String text, int x, int y, int h, int color) {
		boolean stop = false;
		int lH = GameUtil.fontHeight;
		//按照每行可容纳的字符数拆分文本
		String[] ls = GameUtil.splitLines(text, (ScreenInfo.width - (x << 1)) / GameUtil.charWidth);
		
		int cnt = ls.length;
		int maxLine = h / lH;
		
		// 设置裁剪区域，只显示指定区域内容
		g.setClip(x - 5, y, ScreenInfo.width - (x << 1) + 10, h);
		// 滚动绘制
		for (int i = 0; i < cnt; i++) {
			g.setColor(color);
			g.drawString(ls[i], x, y + h + i * lH - scrollOffset, Graphics.TOP|Graphics.LEFT);
		}
		// 重新设置裁剪区域，不然会导致其他绘制只在裁剪区域内进行
		g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
		// 设置滚动速度
		if (tick % 3 == 0) {
			scrollOffset++;
			tick = 0;
		}
		// 判断是否停止
		if (scrollOffset > cnt * lH + h) {
			stop = true;
		} else {
			tick+=3;
		}
		
		return stop;
	}
	
	//绘制一组可以选择的字符串，选中项带背景框高亮
	public static void drawSelectableLines(Graphics g, int x, int y,String[] lines,int lineSpacing,int selected,int anchor) {
		for (int i = 0; i < lines.length; ++i) {
			if (i == selected) {
				// The selected line is drawn white on a red background, and the others are drawn
				// in black.
				GameUtil.drawHighlightedString(g, lines[i], x, y + i * lineSpacing, anchor, 0xe81f58,0xffffff);
			} else {
				g.setColor(0);
				g.drawString(lines[i], x, y + i * lineSpacing,anchor);
			}
		}
	}
	
	
	/**初始化边框和填充的基本样式*/
	public static void resetBasicLayout() {
		GameUtil.initFrameStyle(0x0, 50);
	}
	
	//绘制一个横向标题栏：背景加上下两条边线
	public static void drawHeaderBar(Graphics g, int y, int h) {
		// 绘制背景
		GameUtil.fillBackground(g, 0, y, ScreenInfo.width, h);
		// 上下边线
		g.setColor(0x86f2cc);
		// The two edge lines are on the bar's first and last rows, y and y+h-1, inside its h-pixel
		// height.
		g.drawLine(0, y, ScreenInfo.width, y);
		
		g.setColor(0x86f2cc);
		g.drawLine(0, y + h - 1, ScreenInfo.width, y + h - 1);
	}
	
}
