"""Placeholder art for the title, logo intro, map splash and battle backgrounds.

Every image is a one-colour PNG (pack.blank_png) of the size the code draws it at:
  gamelogo.bin  0      logo intro backdrop (GameMainScreen.drawLogoFrame, drawn at 0,0)
                1..3   top row of the intro: 2 at x 0, 1 at x w2+1, 3 at x w2+w1+2; 1 drops from above,
                       2 and 3 rise from the bottom (initLogoPositions / updateLogoAnim)
                4      game title under piece 1, faded in
                5, 6   two pieces sliding in from the left (to 6,217) and the right (to 44,180)
                7      not drawn by the code
                8..10  drifting "light" sprites (LogoAnimator)
                11     title menu background (drawLogoBackground)
                12, 13 opening story pictures, centred at the top of a black screen (MapScene.paintIntro)
  logoPng.bin   14     logo on the exit/about screen, centred
  image.bin     3      map splash, centred on black (MapScene.paintMap)
  bk/01..03.png        battle backgrounds, full screen (BattleScene2.loadBackground)
"""
import pack

# index: (width, height, rgba)
GAMELOGO = {
    0: (240, 320, (16, 24, 48, 255)),
    1: (80, 120, (150, 40, 30, 255)),
    2: (79, 160, (120, 90, 40, 255)),
    3: (79, 160, (120, 90, 40, 255)),
    4: (240, 80, (200, 170, 60, 255)),
    5: (100, 40, (60, 110, 60, 255)),
    6: (150, 60, (60, 90, 140, 255)),
    7: (16, 16, (0, 0, 0, 0)),
    8: (24, 24, (255, 240, 160, 160)),
    9: (16, 16, (255, 220, 120, 160)),
    10: (20, 20, (255, 255, 200, 160)),
    11: (240, 320, (24, 40, 72, 255)),
    12: (200, 120, (60, 50, 40, 255)),
    13: (200, 120, (40, 50, 60, 255)),
}
LOGO_PNG = {14: (100, 50, (200, 60, 40, 255))}
IMAGE = {3: (200, 100, (80, 80, 80, 255))}
BATTLE_BACKGROUNDS = {
    'bk/01.png': (240, 320, (40, 70, 40, 255)),
    'bk/02.png': (240, 320, (70, 60, 40, 255)),
    'bk/03.png': (240, 320, (40, 50, 80, 255)),
}


def images(table):
    return {i: pack.blank_png(w, h, rgba) for i, (w, h, rgba) in table.items()}


def main():
    pack.write_pack('gamelogo.bin', images(GAMELOGO))
    pack.write_pack('logoPng.bin', images(LOGO_PNG))
    pack.write_pack('image.bin', images(IMAGE))
    for name, (w, h, rgba) in BATTLE_BACKGROUNDS.items():
        pack.write_file(name, pack.blank_png(w, h, rgba))


if __name__ == '__main__':
    main()
