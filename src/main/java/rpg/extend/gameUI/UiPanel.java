package rpg.extend.gameUI;

import javax.microedition.lcdui.Graphics;

/**
 * UI 面板基接口
 */
public interface UiPanel {

    /** 更新逻辑 */
    void update();

    /** 渲染 */
    void draw(Graphics g);

    /** 重置面板状态 */
    void reset();

    /** 释放资源 */
    void release();
}
