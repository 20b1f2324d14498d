/*
 * Shows the inventory panel. reset reads the party and four item groups from PlayerState, looks up
 * their texts and values in RecordDatabase, and hands the arrays to a PagedList cursor built with
 * this menu. update runs a three-state machine: 0 focuses the top icon row, 1 moves through the
 * list, and 2 picks a party member for the chosen entry. Confirming goes through confirmSelection
 * and useSelected to item use, skill learning or equipping; afterwards the affected group is
 * reloaded and the cursor position restored. An open message box suspends all input until
 * closeMessage clears it.
 */
package rpg.extend.gameUI;

import javax.microedition.lcdui.Graphics;

import module.ekernel.input.KeyInput;
import rpg.basic.db.DbRecord;
import rpg.basic.gameUtil.GameUtilListener;
import rpg.basic.info.ScreenInfo;
import rpg.basic.util.BasicUtil;
import rpg.extend.db.RecordDatabase;
import rpg.extend.game.GameController;
import rpg.extend.game.PlayerState;
import rpg.extend.game.Role;
import rpg.extend.gameUtils.DialogBox;
import rpg.extend.gameUtils.UiPainter;

public class ItemMenu implements UiPanel, GameUtilListener, Drawable{
	
	/**
	 * Panel mode: 0 is icon-row focus, 1 is list navigation, 2 is role selection; draw, update and
	 * drawItems all branch on it.
	 */
	private int state;
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;
	private int listX;
	private int listY;
	private int listWidth;
	private int descHeight;
	private int rowHeight;
	public  PagedList cursor;
	private DialogBox messageBox;
	private Role[] roles;
	private int roleIndex;
	// 道具分组名
	public static final String[] tabNames = {"物品","装备"};
	// 各分组文本（组 → 项）
	String[][] itemNames  = new String[4][];    // 底部提示文本
	String[][] itemDescs  = new String[4][];    // 列表文字
	String[][] itemCounts = new String[4][];    // 数量文本
	/**
	 * Per-group numbers read from a group-specific field of each record (field 9, 4, 10 or 2 for
	 * groups 0 to 3); they are passed to the cursor alongside the texts.
	 */
	private int[][] itemValues  = new int[4][];

	/**
	 * When true, a group-0 item is applied to every role in turn rather than only to roleIndex,
	 * and all role cards draw as usable.
	 */
	private boolean sharedUse;
	public ItemMenu() {
		panelWidth      = 230;
		panelHeight     = 280;
		this.rowHeight=2*BasicUtil.fontHeight + 4;
	    this.panelY=(ScreenInfo.screenHeight-panelHeight-10);
	    this.panelX=(ScreenInfo.screenWidth-panelWidth)/2;
		this.listX=this.panelX+28;
		this.listY=this.panelY+45;
		// The list is inset 28 px on the left, and the same margin plus 5 is mirrored on the
		// right; a 230-px panel gives a 164-px list.
		this.listWidth=this.panelWidth-(this.listX-this.panelX+5)*2;
		// With a 16-px font, rowHeight is 36, so the list area is 280 - 45 - 36 = 199 px tall,
		// leaving the bottom row for the item name.
		this.descHeight=this.panelHeight-(this.listY-this.panelY)-rowHeight;
		this.cursor = new PagedList(this);
	}
	
	public void draw(Graphics g) {
		UiPainter.drawFramedPanel(g, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
		UiPainter.drawIconRow(g,panelX+10,panelY,3,state==0);
		UiPainter.drawSelectedBox(g, panelX, panelY, panelWidth, panelHeight);
		drawItemName(g);
		switch(state) {
			case 0:
			case 1:
				UiPainter.drawWhiteBox(g,panelX+13,panelY+30,panelWidth-26,panelHeight-rowHeight-30);
				UiPainter.drawTabStrip(g, panelX+13, panelY+30, cursor.getGroupIndex(), state!=0, cursor.isEmpty());
				UiPainter.drawRoundPanel(g,listX-3,listY-3,listWidth+6,descHeight+3);
				drawCursor(g);
				UiPainter.drawScrollThumb(g, listX+listWidth+8, listY-3, descHeight+3, cursor.getCurrentPage(), cursor.getPageCount());
				UiPainter.drawTitleBanner(g, listX+listWidth/2-45, listY+descHeight, 90, cursor.getCurrentPage(), cursor.getPageCount());
				break;
			case 2:
				for(int i=0;i<roles.length;i++) {
		    		// Cards split the height above the name row into thirds; with rowHeight 36
		    		// each is 81 px, and card i sits at panelY+4+81*i.
		    		UiPainter.drawHeroCard(g,panelX+6,panelY+4+((panelHeight-rowHeight)/3)*i,panelWidth-12,(panelHeight-rowHeight)/3,roles[i],canUseOn(i));
		    	}
				break;
		}
		drawMessage(g);
	}
	private boolean canUseOn(int idx){
		return idx == roleIndex || sharedUse;
	}
	public void drawItemName(Graphics g) {
		// The guard covers an empty or shorter group, where the selected index has no entry to
		// show.
		if(cursor.getSelectedIndex()<itemNames[cursor.getGroupIndex()].length)
			UiPainter.drawShiftedText(g,itemNames[cursor.getGroupIndex()][cursor.getSelectedIndex()],panelX+24,panelY+panelHeight-rowHeight,rowHeight);
	}
	public void drawMessage(Graphics g) {
		if(messageBox!=null) messageBox.render(g);
	}
	
	public void drawCursor(Graphics g) {
		cursor.paint(g);
	}
	
	public void reset() {
		state=0;
		loadRoles();
		loadItems();
		loadSkillBooks();
		loadMaterials();
		loadEquipments();
		// All four groups must be loaded before the cursor receives the arrays, because it takes
		// the whole table at once.
		cursor.setDataWithValues(itemDescs,itemCounts,itemValues,listX,listY,listWidth,descHeight);
	}
	
	public void loadRoles() {
		boolean[] b=PlayerState.getInstance().getMemberInPartyFlags();
		int sum=0;
		for(int j=0;j<b.length;j++) {
			if(b[j]) sum++;
		}
		// With nobody flagged, one slot is still made and filled with member 0. Flags
		// {true,false,true} give two roles: members 0 and 2.
		if(sum==0) sum=1;
		this.roles=new Role[sum];
		int filled=0;
		for(int i=0;i<b.length;i++) {
			if(b[i]) {
				roles[filled++]=PlayerState.getInstance().getMember(i);
			}
		}
		if(filled==0) roles[0]=PlayerState.getInstance().getMember(0);
	}
	
	public void loadEquipments() {
		byte[][] b=PlayerState.getInstance().getItemList();
		RecordDatabase db=RecordDatabase.getInstance();
		itemDescs[2]=new String[b.length];
		itemCounts[2]=new String[b.length];
		itemValues[2]=new int[b.length];
		itemNames[2]=new String[b.length];
		for(int i=0;i<b.length;i++) {
			itemDescs[2][i]=db.getRecord(6,b[i][0]).getString(0);
			itemCounts[2][i]="x"+String.valueOf(b[i][1]);
			itemNames[2][i]=db.getRecord(6,b[i][0]).getString(1);
			itemValues[2][i]=db.getRecord(6,b[i][0]).getInt(10);
		}
	}
	
	public void loadItems() {
		byte[][] b=PlayerState.getInstance().getCounterList();
		RecordDatabase db=RecordDatabase.getInstance();
		itemDescs[0]=new String[b.length];
		itemCounts[0]=new String[b.length];
		itemValues[0]=new int[b.length];
		itemNames[0]=new String[b.length];
		for(int i=0;i<b.length;i++) {
			itemDescs[0][i]=db.getRecord(5,b[i][0]).getString(0);
			itemCounts[0][i]="x"+String.valueOf(b[i][1]);
			itemNames[0][i]=db.getRecord(5,b[i][0]).getString(1);
			itemValues[0][i]=db.getRecord(5,b[i][0]).getInt(9);
		}
	}
	
	public void loadSkillBooks() {
		byte[] b=PlayerState.getInstance().getCollectedList();
		RecordDatabase db=RecordDatabase.getInstance();
		itemDescs[1]=new String[b.length];
		itemCounts[1]=new String[b.length];
		itemNames[1]=new String[b.length];
		itemValues[1]=new int[b.length];
		for(int i=0;i<b.length;i++) {
			itemDescs[1][i]=db.getRecord(7,b[i]).getString(0);
			itemCounts[1][i]="";
			itemNames[1][i]=db.getRecord(7,b[i]).getString(1);
			itemValues[1][i]=db.getRecord(7,b[i]).getInt(4); 
		}
	}
	
	public void loadMaterials() {
		byte[] b=PlayerState.getInstance().getKeyFlagList();
		RecordDatabase db=RecordDatabase.getInstance();
		itemDescs[3]=new String[b.length];
		itemCounts[3]=new String[b.length];
		itemNames[3]=new String[b.length];
		itemValues[3]=new int[b.length];
		for(int i=0;i<b.length;i++) {
			itemDescs[3][i]=db.getRecord(8,b[i]).getString(0);
			itemCounts[3][i]="";
			itemNames[3][i]=db.getRecord(8,b[i]).getString(1);
			itemValues[3][i]=db.getRecord(8,b[i]).getInt(2);
		}
	}
	
	public void confirmSelection() {
		if(cursor.isEmpty()) return;
		if(cursor.getGroupIndex()==0) {
			byte[][] b=PlayerState.getInstance().getCounterList();
			int index=cursor.getSelectedIndex();
			// Group-0 ids above 20, and id 15, are refused outside battle before any role is
			// picked.
			if(b[index][0]>20||b[index][0]==15){
				showMessage("战斗中才可用");
				return;
			}
			// Field 2 equal to 2 marks an item that applies to the whole party; the role cursor
			// always restarts at the first member.
			if(RecordDatabase.getInstance().getRecord(5,b[index][0]).getInt(2)==2)
				sharedUse=true;
			else
				sharedUse=false;
			roleIndex=0;
	    	state=2;
		}else if(cursor.getGroupIndex()==1) {
			useSelected();
		}else if(cursor.getGroupIndex()==2) {
			state=2;
	    	sharedUse=false;
	    	roleIndex=0;
			state=2;
		}
		
	}
	
	/** 返回列表状态，重新加载物品数据并恢复光标位置 */
	private void refreshAfterUse() {
	    state=1;
	    int group=cursor.getGroupIndex();
	    // Group and index are saved first and set back after the rebuilt arrays are handed in.
	    // Only group 0 is reloaded here, so other callers reload their own group beforehand.
	    int s=cursor.getSelectedIndex();
	    loadItems();
	    cursor.setDataWithValues(itemDescs, itemCounts,itemValues, listX, listY, listWidth, descHeight);
	    cursor.setSelectedIndex(s);
	   cursor.setGroup(group);
	}
	
	public void update() {
		// An open message box blocks all input until closeMessage drops it.
		if(messageBox!=null) return;
		int d=GameController.getInputMode();
		switch (state) {
		case 0:
			if(GameController.isConfirmPressed()||d == KeyInput.DOWN) {
				state=1;
			}else
				GameUiManager.handleKey(d);
			break;
		case 1:
			if(GameController.isBackPressed()) {
				state=0;
				GameController.resetInput();
				return;
			}
			if(GameController.isConfirmPressed()) {
				confirmSelection();
				GameController.resetInput();
				return;
			}else if(d == KeyInput.DOWN || d == KeyInput.UP ||d==KeyInput.LEFT||d==KeyInput.RIGHT) {
				// Any direction key resets the painter's scroll before the cursor moves.
				UiPainter.resetScroll();
			}
			cursor.handleKey(d);
			break;
		case 2:
			if(GameController.isBackPressed()) {
				refreshAfterUse();
			}
			// Back and confirm are both checked in the same frame, so a confirm after a back still
			// calls useSelected.
			if(GameController.isConfirmPressed()) {
				useSelected();
			}
			switch(d) {
			    case KeyInput.UP:
			    	// UP steps back and DOWN steps forward, with wraparound. With 3 roles,
			    	// going back from index 0 gives 2.
			    	roleIndex=(--roleIndex<0?roles.length-1:roleIndex);
			    	GameController.resetInput();
			    	return;
			    case KeyInput.DOWN:
			    	roleIndex=(++roleIndex>roles.length-1?0:roleIndex);
			    	GameController.resetInput();
			    	return;
			}
			break;
		}
		GameController.resetInput();
	}
	
	public void useSelected() {
		int group=cursor.getGroupIndex();
		if(group==0) {
			useItem();
		}else if(group==1) {
			learnSkill();
		}else if(group==2) {
			equipSelected();
		}
	}
	
	private void equipSelected() {
		byte[][] b=PlayerState.getInstance().getItemList();
		int i=cursor.getSelectedIndex();
		DbRecord rec=RecordDatabase.getInstance().getRecord(6,b[i][0]);

	 // A role of category 0 is refused field-11 value 3. Any other role must match field 11
	 // exactly unless it is 3, and field 5 is the required level.
	 if(roles[roleIndex].getCategory()==0&&rec.getInt(11)==3) {
			showMessage("装备不匹配角色");
			return;
		}
		if(roles[roleIndex].getCategory()!=rec.getInt(11)&&rec.getInt(11)!=3) {
			showMessage("装备不匹配角色");
			return;
		}
		if(roles[roleIndex].getLevel()<rec.getInt(5)) {  
			showMessage("角色等级不够");  
			return;  
		}
		// Stats are copied into a new array before equip, so the comparison dialog still has the
		// values from before the change.
		int[] origStats=new int[roles[roleIndex].getStats().length];
		System.arraycopy(roles[roleIndex].getStats(),0,origStats,0,origStats.length);
		roles[roleIndex].equip(rec.getInt(4),b[i][0]);
		int[] afterStats=roles[roleIndex].getStats();

		messageBox=DialogBox.show(this);
		messageBox.showStats(origStats, afterStats, roles[roleIndex].getName());
		// The equipment group is reloaded here because refreshAfterUse only reloads group 0.
		loadEquipments();
		refreshAfterUse();
		GameController.resetInput();
	}
	
	/** 使用选中物品，返回是否使用成功 */
	public boolean useItem() {
	    boolean foundRole=false;
	    byte[][] items = PlayerState.getInstance().getCounterList();
	    if (items.length == 0) return false;
	    int index = cursor.getSelectedIndex();
	    if (items[index][0] >= 20) {
	        showMessage("战斗中才可用");
	        return false;
	    }

	    if (sharedUse) {
	        // Each role that accepts the item adds one counter, and one is removed after the loop.
	        // With three roles where two accept, there are two additions and one removal.
	        for (int i = 0; i < roles.length; i++) {
	        	if (roles[i].useItem(items[index][0])){
	        		foundRole = true;
	        		PlayerState.getInstance().addCounter(items[index][0]);
	        	}
	        }
	        if (!foundRole) return false;
	        PlayerState.getInstance().removeCounter(items[index][0]);
	    } else {
	        if (!roles[roleIndex].useItem(items[index][0])) {
	            return false;
	        }
	    }
	    // 使用后检查剩余
	    if (items[index][1] == 1) {
	        showMessage("该药品已使用完");
	        refreshAfterUse();
	        return true;
	    }
	    return true;
	}
	
	public void learnSkill() {
	    PlayerState p = PlayerState.getInstance();
	    byte[] b = p.getCollectedList();
	    if (b.length == 0) return;
	    byte bookId = b[cursor.getSelectedIndex()];
	    DbRecord rec = RecordDatabase.getInstance().getRecord(7, bookId);
	    // Field 2 of the book record names the member who can learn it, and field 3 gives the
	    // skill passed to learnSkill.
	    int memberIndex = rec.getInt(2);
	    // 检查该角色是否在队伍中
	    if(p.getMemberInPartyFlags()[memberIndex]) {
	        p.getMember(memberIndex).learnSkill(rec.getInt(3));
	        showMessage("使用技能书获得技能：" + itemDescs[1][cursor.getSelectedIndex()]);
	        // The book is cleared and group 1 rebuilt, with the cursor restored the same way
	        // refreshAfterUse does it.
	        p.clearCollected(bookId);
	        // 刷新分组数据
	        int group = cursor.getGroupIndex();
	        int s = cursor.getSelectedIndex();
	        loadSkillBooks();
	        cursor.setDataWithValues(itemDescs, itemCounts, itemValues,listX, listY, listWidth, descHeight);
	        cursor.setSelectedIndex(s);
	        cursor.setGroup(group);
	    } else {
	        showMessage("有缘之人还未出现！");
	    }
	}
	
	public void showMessage(String msg) {
	    // Setting messageBox makes update return early and makes draw render the box on top.
	    messageBox = DialogBox.show(this);
	    messageBox.showPopup(msg, 18);
	}
	public void closeMessage() {  
	    // Dropping the box lets update process input again and stops drawMessage from rendering
	    // it.
	    messageBox = null;  
	}
	// ================================================================
   //  绘制列表行
   // ================================================================
   public void drawItems(Graphics g, int x, int y, int width,
                       String[] names, String[] counts, int[] icons,
                       int spacing, int selected) {
       // 选中高亮
       if (state != 1) selected = -1;          // 非选中状态不高亮任何项
       // Rows are only highlighted in state 1. The box top is y + selected*spacing - 1, so with
       // spacing 20 and row 3 it is y+59.
       if(selected!=-1)
    	   UiPainter.drawButton(g,x,y+(selected*spacing)-1,width,BasicUtil.fontHeight+1,true);
       UiPainter.drawMenuItems(g,x+19,y,names,spacing,selected, Graphics.TOP | Graphics.LEFT);
       // Names are left-aligned 19 px in, and counts are right-aligned 15 px from the right edge
       // on the same rows.
       UiPainter.drawMenuItems(g,x+width-15,y,counts,spacing,selected, Graphics.TOP | Graphics.RIGHT);  
       UiPainter.drawVerticalTicks(g, x, y+1, spacing, icons);
   }

	public void release() {
	if (cursor != null) cursor.clear();
	// All four groups are dropped, so reset must rebuild them before drawItemName indexes
	// itemNames again.
	for(int i=0;i<4;i++){
	    itemNames[i]=null;
	    itemDescs[i]=null;
	    itemCounts[i]=null;
	    itemValues[i]=null;
	}
	}
}
