/*
 * Moves a logo image around the screen. randomize picks one of three preloaded images, a start
 * point, per-axis steps and a horizontal range, and each draw paints the image and then advances
 * it one step. Horizontal motion reverses after covering more than range pixels. Vertical motion
 * only goes downward and wraps to the top once it passes the bottom edge. The images sit in a
 * static array loaded once and shared by all instances.
 */
package rpg.extend.gameUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import module.utils.ResourceLoader;
import rpg.basic.info.ScreenInfo;
import rpg.basic.util.GameUtil;

/**
 * 在屏幕上飘动的logo
 */
public class LogoAnimator {
	//当前位置
	private int posX;
	private int posY;
	
	//当前方向上累计移动的距离，超过范围后横向反转方向
	private int travelX;
	private int travelY;
	
	//单次移动的步长
	private int stepX;
	private int stepY;
	
	//范围限定：超过这个范围就切换方向
	private int range;
	
	//logo图
	private Image logo;
	
	//屏幕宽度的四分之一，用于随机起始位置
	private int quarterWidth;
	
	//随机步长的可选集合
	private static final int[] stepXChoices = { 1, 2, 3, 4};
	
	//随机步长的可选集合，y轴
	private static final int[] stepYChoices = { 2, 3, 4};
	
	//随机横向范围
	private static final int[] rangeChoices = { 50, 70, 90};
	
	//logo图，提前加载好，然后在this.logo里引用
	private static Image[] logos;
	
	public LogoAnimator() {
		this.randomize();
	}
	
	public static void loadLogos() {
		try {
			logos= new Image[3];
			logos[0] = ResourceLoader.loadImage("/res/gamelogo.bin",8); 
			logos[1] = ResourceLoader.loadImage("/res/gamelogo.bin",9);
			logos[2] = ResourceLoader.loadImage("/res/gamelogo.bin",10);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**随机化：在图片，起始位置，速度，移动范围上进行随机化调整*/
	public void randomize() {
		if(logos == null) {
			loadLogos();
		}
		
		//选logo
		int logoChoice = GameUtil.random(3, true);
		logo = logos[logoChoice];
		
		// When the first draw picked image 0, a second draw of 0 replaces it with image 2.
		if (GameUtil.random(2,true) == 0 && (logoChoice == 0)) {
			logo = logos[2];
		}
		
		//选起始位置
		quarterWidth = ScreenInfo.width / 4;
		// A random offset within one quarter of the width plus 0, 1 or 2 whole quarters; posY uses
		// width quarters too.
		posX = GameUtil.random(quarterWidth, true) + GameUtil.random(3, true) * quarterWidth;
		posY = GameUtil.random(quarterWidth, true) + GameUtil.random(3, true) * quarterWidth;
		
		//选步长
		stepX = stepXChoices[GameUtil.random(stepXChoices.length, true)];
		stepY = stepYChoices[GameUtil.random(stepYChoices.length, true)];
		
		//重置累计移动距离
		travelX = 0;
		travelY = 0;
		
		//选范围大小
		range = rangeChoices[GameUtil.random(rangeChoices.length, true)];
	}
	
	/**更新动画*/
	public void update() {
		posX += stepX;
		posY += stepY;
		
		travelX += stepX;
		travelY += stepY;
		
		//判定移动范围是否到达极限，反转步长
		if(Math.abs(travelX)>range) {
			//翻转
			stepX= -stepX;
			// The count restarts at the new step, so a bounce comes every fixed number of frames:
			// with range 50 and step 3 the first turn comes at travelX 51 after 17 steps, then
			// travelX runs from -3 to -51 over the next 17.
			travelX = 0;
			travelX +=stepX;
		}
		
		//y轴的范围就不做判定，直接超过了回到屏幕顶部，然后继续往下走
		if(posY>ScreenInfo.height) {			
			//位置回到顶部
			posY = 0;
			travelY=0;
		}
	}
	
	public void draw(Graphics g) {
		//绘制并更新动画
		g.drawImage(logo,posX,posY,Graphics.TOP|Graphics.LEFT);
		// The logo moves once per draw call, so its speed follows the frame rate.
		update();
	}

}
