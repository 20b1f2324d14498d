/*
 * Holds rows as groups of parallel arrays (labels, optional text values, optional ints) and shows
 * one page of the current group at a time through a Drawable renderer. Loading a group resets the
 * selection to its first item. layoutPage then works out the current page and the page count from
 * selectedIndex, and copies that page into the page arrays. paint hands those arrays to drawItems
 * together with the cursor row. handleKey moves between groups and items with wrap-around, and
 * between pages without it, then lays out the page again. setData or setDataWithValues must run
 * before paint or handleKey use the list.
 */
package rpg.extend.gameUI;

import javax.microedition.lcdui.Graphics;

import module.ekernel.input.KeyInput;
import rpg.basic.info.ScreenInfo;
import rpg.basic.util.BasicUtil;
import rpg.extend.gameUtils.UiPainter;

/**
 * 通用分页列表组件。
 *
 * 负责按页/分组组织菜单项数据，并处理列表的键盘导航。
 */
public class PagedList {
    private int originX, originY;       // 列表区域左上角坐标
    private String[] pageItems;         // 当前页面实际显示的数组
    private String[] pageItemValues;     // 当前页的值列
    private int[] pageIntValues;        // 当前页的整数值列
    private int[] allIntValues;         // 当前分组的全部整数值
    private String[] allItems;          // 当前分组的全部数据
    private String[] allItemValues;      // 当前分组的全部值数据
    public int itemHeight;              // 单项高度
    private int selectedIndex;          // 当前选中索引（全局）
    private int cursorInPage;           // 光标在当前页中的行位置
    private int areaHeight;             // 列表可用高度
    private int areaWidth;              // 列表可用宽度
    /**
     * Must be at least 1, because layoutPage divides by it and takes it as a modulus. That
     * requires areaHeight to be no smaller than itemHeight.
     */
    private int itemsPerPage;           // 每页显示条数（由高度和间距自动计算）
    private int itemCount;              // 当前分组总条数
    private int pageCount;              // 总页数
    private int currentPage;            // 当前页码（从 1 开始）
    private int pageItemCount;          // 当前页实际条数
    private String pageLabel;           // 页码文字
    private int groupIndex;             // 当前分组索引
    String[] extraLabels;               // 附加标签
    private int groupCount;             // 分组总数
    private int[][] intGroups;          // 整数值数据（多分组）
    private String[][] itemGroups;       // 文本数据（多分组）
    private String[][] valueGroups;      // 值列数据（多分组）
    private boolean loaded;             // 组件是否已加载完成
    Drawable renderer;                  // 绘制委托器（通过 drawItems() 方法绘制列表项）
    private boolean ready;              // 初始化就绪标志
    public PagedList(Drawable renderer) {
        // renderer：实现 Drawable 接口，负责将列表项绘制到指定位置
        this.renderer = renderer;
        // Sets the default row height. setDataWithValues keeps it, since only setData replaces it.
        initItemHeight(); // 初始化单条目高度
    }
    
    /**
     * 初始化完整数据并自动布局。
     *
     * 单次调用完成：设置项高、加载分组、布局分页。
     *
     * @param data   分组数据，每个子数组为一个分组的所有项
     * @param originX 列表区域 X 坐标
     * @param originY 列表区域 Y 坐标
     * @param areaWidth  列表区域宽度
     * @param areaHeight 列表区域高度
     * @param itemHeight 每项高度
     */
    public void setData(String[][] data, int originX, int originY, int areaWidth, int areaHeight, int itemHeight) {
        this.itemHeight = itemHeight;
        this.loaded = false;
        this.groupCount = data.length;
        this.itemGroups = data;
        this.valueGroups = null;
        this.intGroups = null;
        this.originX = originX;
        this.originY = originY;
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;
        // An areaHeight of 240 with itemHeight 32 gives 7 rows per page, because integer division
        // drops the remainder.
        this.itemsPerPage = this.areaHeight / this.itemHeight;

        this.groupIndex = 0;
        // loadGroup must run first: it resets selectedIndex and sets itemCount, and layoutPage
        // reads both.
        loadGroup(); // 加载第一分组的数据
        layoutPage(); // 根据总数和每页条数计算页码信息
        this.ready = true;
    }

    /**
     * 简化接口：设置单一列表（不分组）。
     *
     * 自动将数据封装为单个分组 {@code {data}} 后调用底层方法。
     */
    public void setSingleData(String[] labels, String[] values, int[] intValues, int originX, int originY, int areaWidth, int areaHeight) {
        // A null values or intValues leaves that group array null, which loadGroup and layoutPage
        // treat as an absent column.
        String[][] labelGroups = null;
        String[][] valueGroups = null;
        int[][] intValueGroups = null;
        if (labels != null) {
            labelGroups = new String[1][];
            labelGroups[0] = labels;
        }
        if (values != null) {
            valueGroups = new String[1][];
            valueGroups[0] = values;
        }
        if (intValues != null) {
            intValueGroups = new int[1][];
            intValueGroups[0] = intValues;
        }
        setDataWithValues(labelGroups, valueGroups, intValueGroups, originX, originY, areaWidth, areaHeight);
    }

    /**
     * 设置多列数据（标签 + 值 + 整数值）。
     *
     * 适用于需要在同一行显示标签和对应数值的场景。
     */
    public void setDataWithValues(String[][] labelGroups, String[][] valueGroups, int[][] intGroups, int originX, int originY, int areaWidth, int areaHeight) {
        // Unlike setData, this leaves itemHeight unchanged and does not set ready.
        this.loaded = false;
        this.groupCount = labelGroups.length;
        this.intGroups = intGroups;
        this.itemGroups = labelGroups;
        this.valueGroups = valueGroups;
        this.originX = originX;
        this.originY = originY;
        this.areaHeight = areaHeight;
        this.areaWidth = areaWidth;
        this.itemsPerPage = this.areaHeight / this.itemHeight;
        this.groupIndex = 0;
        loadGroup();
        layoutPage();
    }

    /** 设置项目高度为字体高度 + 2 的间距 */
    private void initItemHeight() {
        this.itemHeight = BasicUtil.fontHeight + 2;
    }

    /** 重新布局当前分页：根据选中索引定位页码，截取对应页面的数据 */
    private void layoutPage() {
        int lastPageItemCount = 0;
        // 当前页码 = 选中项的页码（从 1 开始）
        this.currentPage = this.selectedIndex / this.itemsPerPage + 1;

        // 计算总页数：整除时最后一页为满页，不整除时多出一页放余下的项
        if (this.itemCount % this.itemsPerPage == 0) {
            // Eight items at 4 per page give 2 full pages.
            this.pageCount = this.itemCount / this.itemsPerPage;
            if (this.itemCount <= 0) {
                this.pageCount = 1; // 没有项目时视为 1 页
            }
            lastPageItemCount = this.itemsPerPage; // 每页数量
        } else {
            // Six items at 4 per page give 2 pages, with 2 items on the last.
            this.pageCount = this.itemCount / this.itemsPerPage + 1;
            lastPageItemCount = this.itemCount % this.itemsPerPage; // 最后一页的项目数
        }

        // 构建页码标签字符串（如 "2/5"）
        this.pageLabel = new StringBuffer().append(this.currentPage).append("/").append(this.pageCount).toString();
        // 最后一页可能不满，取剩余数量
        this.pageItemCount = this.currentPage == this.pageCount ? lastPageItemCount : this.itemsPerPage;
        // With no items, pageItems stays null from loadGroup, so paint shows the empty marker.
        if (this.itemCount <= 0) {
            return;
        }
        // 截取当前页面的三个数组（标签、值、数值）
        this.pageItems = new String[this.pageItemCount];
        // The value and int columns are sliced only when their groups exist. Otherwise their page
        // arrays stay null, as loadGroup left them.
        if (this.valueGroups != null) {
            this.pageItemValues = new String[this.pageItemCount];
        }
        if (this.intGroups != null) {
            this.pageIntValues = new int[this.pageItemCount];
        }
        int row = 0;
        // Index of the page's first item. Page 2 at 4 per page with 2 items copies indices 4 and 5
        // into rows 0 and 1.
        int i = (this.currentPage - 1) * this.itemsPerPage;
        for (int end = i + this.pageItemCount; i < end; ++i) {
            this.pageItems[row] = this.allItems[i];
            if (this.valueGroups != null) {
                this.pageItemValues[row] = this.allItemValues[i];
            }
            if (this.intGroups != null) {
                this.pageIntValues[row] = this.allIntValues[i];
            }
            ++row;
        }
    }

    /** 加载当前分组的数据到 allItems/allItemValues/allIntValues */
    private void loadGroup() {
        // Every array is cleared before loading, so a group with no labels keeps nothing from the
        // previous group.
        this.pageItems = null;
        this.pageItemValues = null;
        this.pageIntValues = null;
        this.allItemValues = null;
        this.allItems = null;
        this.allIntValues = null;
        // Every group load restarts at the first item, even when LEFT or RIGHT wraps back to the
        // same group.
        this.selectedIndex = 0; // 重置选中到第 1 项
        this.cursorInPage = 0;

        if (this.intGroups != null) {
            this.allIntValues = this.intGroups[this.groupIndex];
        }

        // A null entry for the group leaves allItems null, and itemCount is then 0 below.
        this.allItems = this.itemGroups[this.groupIndex]; // 获取当前组的标签数据
        if (this.valueGroups != null) {
            this.allItemValues = this.valueGroups[this.groupIndex]; // 获取当前组的值数据
        }

        if (this.allItems != null) {
            this.itemCount = this.allItems.length;
        } else {
            this.itemCount = 0; // 空数据，避免空指针
        }
    }
    
    /** 绘制列表：有数据 → 委托 Drawable 绘制；无数据 → 显示 "空" */
    public void paint(Graphics graphics) {
        // pageItems is null both for an empty group and after clear.
        if (this.pageItems == null) {
            graphics.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
            graphics.setColor(0);
            // 空数据时在居中位置显示 "空" 字
            graphics.drawString("空", ScreenInfo.width >> 1, this.originY + 20, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        // Only the current page's rows are passed, with cursorInPage as the highlighted row, so
        // the renderer counts rows from 0.
        this.renderer.drawItems(graphics, this.originX, this.originY, this.areaWidth, this.pageItems, this.pageItemValues, this.pageIntValues, this.itemHeight, this.cursorInPage);
    }

    /**
     * 处理键盘输入，调度到对应的分页/分组操作。
     *
     * 键值映射：
     * <ul>
     *   <li>LEFT — 上一分组</li>
     *   <li>RIGHT — 下一分组</li>
     *   <li>UP — 上一项</li>
     *   <li>DOWN — 下一项</li>
     *   <li>128 — 上一页</li>
     *   <li>256 — 下一页</li>
     * </ul>
     * 处理完成后重置滚动位置。
     */
    public void handleKey(int command) {
        switch (command) {
            case KeyInput.LEFT:
                // Changing group reloads it, which also sends the selection back to the first
                // item.
                this.prevGroup();
                this.loadGroup();
                this.layoutPage();

                break;
            case KeyInput.RIGHT:
                this.nextGroup();
                this.loadGroup();
                this.layoutPage();
                break;
            case KeyInput.UP:
                if (this.itemCount <= 0) {
                    return; // 空列表无需响应
                }
                // prevItem and nextItem wrap at the ends and recompute cursorInPage. layoutPage
                // then moves to whichever page holds the new index.
                this.prevItem();
                this.layoutPage();
                break;
            case KeyInput.DOWN:
                if (this.itemCount <= 0) {
                    return; // 空列表无需响应
                }
                this.nextItem();
                this.layoutPage();
                break;
            // The page moves call layoutPage themselves.
            case 128:
                this.prevPage();
                break;
            case 256:
                this.nextPage();
                break;
            default:
                return; // 未定义的按键，不响应
        }
        // 重置滚动位置
        UiPainter.resetScroll();
    }

    /** 切换到下一页（将选中位置推到下一页的第一项） */
    private void nextPage() {
        if (this.currentPage >= this.pageCount) {
            return; // 已在最后一页
        }
        // 移动到下一页的起始位置（跳过当前页剩余项目）
        this.selectedIndex = this.selectedIndex + this.itemsPerPage - this.cursorInPage;
        this.cursorInPage = 0;
        this.layoutPage();
    }

    /** 切换到上一页（将选中位置推到上一页的第一项） */
    private void prevPage() {
        if (this.currentPage <= 1) {
            return; // 已在第一页
        }
        // The index minus cursorInPage is the current page's start, and one more itemsPerPage back
        // is the previous page's start. With 4 per page, index 9 at row 1 goes to 4.
        this.selectedIndex = this.selectedIndex - this.itemsPerPage - this.cursorInPage;
        this.cursorInPage = 0;
        this.layoutPage();
    }

    private final void prevGroup() {
        this.groupIndex--;
        if (this.groupIndex < 0) {
            this.groupIndex = this.groupCount - 1; // 循环到最后一组
        }
    }

    private final void nextGroup() {
        this.groupIndex++;
        if (this.groupIndex > this.groupCount - 1) {
            this.groupIndex = 0; // 循环到第一组
        }
    }
    
    /**
     * With 6 items at 4 per page, UP from index 0 wraps to 5, which sits in row 1 of page 2.
     */
    private void prevItem() {
        --this.selectedIndex;
        if (this.selectedIndex < 0) {
            this.selectedIndex = this.itemCount - 1; // 循环到最后一项
        }
        // 光标位置 = 选中索引在当前页中的偏移
        this.cursorInPage = this.selectedIndex % this.itemsPerPage;
    }

    private void nextItem() {
        ++this.selectedIndex;
        if (this.selectedIndex >= this.itemCount) {
            this.selectedIndex = 0; // 循环到第一项
        }
        this.cursorInPage = this.selectedIndex % this.itemsPerPage;
    }

    /** 直接设置选中索引（超出范围时截到最后一项） */
    public void setSelectedIndex(int index) {
        // Only the index changes here; cursorInPage and the page arrays keep their values until a
        // later layoutPage. An index past the end becomes the last item, or 0 for an empty list.
        this.selectedIndex = index;
        if (this.selectedIndex >= this.itemCount) {
            this.selectedIndex = this.itemCount - 1;
            if (this.selectedIndex < 0) {
                this.selectedIndex = 0;
            }
        }
    }

    /** 手动设置当前分组索引并重新加载数据 */
    public void setGroup(int selectedGroup) {
        // loadGroup resets the selection, so any setSelectedIndex meant for the new group must
        // come after this call.
        this.groupIndex = selectedGroup;
        this.loadGroup();
        this.layoutPage();
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public int getCurrentPage() {
        return this.currentPage;
    }

    public int getItemsPerPage() {
        return this.itemsPerPage;
    }

    /** 获取总页数 */
    public int getPageCount() {
        return this.pageCount;
    }

    public int getGroupIndex() {
        return this.groupIndex;
    }

    public int getCursorInPage() {
        return this.cursorInPage;
    }

    /** 判断当前列表是否为空（无数组或长度为 0） */
    public boolean isEmpty() {
        // Checks allItems, the whole current group, not the current page.
        if (this.allItems == null) {
            return true; // 引用为 null 视为空
        }
        if (this.allItems.length == 0) {
            return true; // 长度为 0 也视为空
        }
        return false;
    }

    /** 释放所有引用，帮助 GC 回收内存 */
    public void clear() {
        // After this, paint shows the empty marker, because pageItems is null.
        this.allItemValues = null;
        this.allItems = null;
        this.allIntValues = null;
        this.pageItems = null;
        this.pageItemValues = null;
        this.pageIntValues = null;
        this.extraLabels = null;
        this.valueGroups = null;
        this.intGroups = null;
        this.itemGroups = null;
    }
}
