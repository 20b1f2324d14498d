"""string.bin: the help (entry 0) and about (entry 1) pages of the title menu.

Entry layout, read by module.utils.ResourceLoader.loadText (big-endian):
  u8 lines per page, u8 characters per line, u16 y of the first line, u16 line spacing,
  then the text in UTF-8; '\\n' starts a new line, longer lines are cut at the characters per line
  (an ASCII character counts as half).
The page sits in GameMainScreen's 230x280 panel at y 30 (320 - 280 - 10); the page counter is drawn
on the panel's bottom edge, so 12 lines of 20 px from y 45 end above it.
"""
import struct

import pack

LINES_PER_PAGE = 12
CHARS_PER_LINE = 16
TOP = 45
SPACING = 20

HELP = """【操作说明】
方向键或数字键2468：移动
确定键或数字键5：确认、对话
左软键：确认、打开菜单
右软键：返回、取消
地图中按软键打开菜单。
【战斗】
选择攻击、技能、物品或逃跑。
击败敌人可获得经验和金钱。
【存档】
菜单中可以存档，共两个位置。
开始游戏时可读取存档继续游戏。
【提示】
多与村中的人交谈，可以得到线索。
"""

ABOUT = """【关于】
角色扮演游戏
适用屏幕：240x320
操作：手机键盘
如有问题，请访问游戏频道：
wap.portal.example
感谢您的游玩！
"""

TEXTS = [HELP, ABOUT]


def entry(text):
    return struct.pack('>BBHH', LINES_PER_PAGE, CHARS_PER_LINE, TOP, SPACING) + text.strip('\n').encode('utf-8')


def main():
    pack.write_pack('string.bin', [entry(t) for t in TEXTS])


if __name__ == '__main__':
    main()
