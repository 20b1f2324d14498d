"""Writes /res/ani.bin, /res/spt.bin and /res/tile.bin from gfx.txt (formats: notes a2 §3.3).

ani entry: u16 spriteSet, u8 renderMode, u8 animIndex, u8 nameFrame, i16 frameWidth, i16 panelWidth,
           u8 nActions, per action u8 nFrames, per frame u16 spriteFrame, i16 dx, i16 dy, u8 ticks.
spt entry: u32 pngLength, png, u16 nFrames, per frame u16 x, y, w, h.
The art is placeholder: flat shapes made here.
"""
import os
import struct
import zlib

import pack

SRC = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'gfx.txt')
COUNT = 136


def png(w, h, px):
    """px: list of h rows of w (r, g, b, a) tuples."""
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body) & 0xffffffff)
    raw = b''.join(b'\0' + b''.join(bytes(p) for p in row) for row in px)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def canvas(w, h):
    return [[(0, 0, 0, 0)] * w for _ in range(h)]


def rect(px, x, y, w, h, c):
    for j in range(max(0, y), min(len(px), y + h)):
        for i in range(max(0, x), min(len(px[0]), x + w)):
            px[j][i] = c


def rgb(s, a=255):
    return (int(s[0:2], 16), int(s[2:4], 16), int(s[4:6], 16), a)


def shade(c, k):
    return (min(255, int(c[0] * k)), min(255, int(c[1] * k)), min(255, int(c[2] * k)), c[3])


def read():
    sections, cur = {}, None
    for line in open(SRC, encoding='utf-8'):
        line = line.strip()
        if not line or line.startswith('#'):
            continue
        if line.startswith('=='):
            cur = sections.setdefault(line[2:].strip(), [])
            continue
        cur.append([f.strip() for f in line.split('|')])
    return sections


def sheet(frames, fw, fh, draw=None, sizes=None):
    """A grid sheet of frames; draw(px, x, y, i) paints frame i; sizes {i: (w, h)} overrides
    the frame size of some frames. Returns (png, rects)."""
    sizes = sizes or {}
    cw = max([fw] + [s[0] for s in sizes.values()])
    ch = max([fh] + [s[1] for s in sizes.values()])
    per_row = max(1, min(frames, 512 // cw))
    rows = (frames + per_row - 1) // per_row
    w, h = per_row * cw, rows * ch
    px = canvas(w, h)
    rects = []
    for i in range(frames):
        x, y = (i % per_row) * cw, (i // per_row) * ch
        if draw:
            draw(px, x, y, i)
        rects.append((x, y) + sizes.get(i, (fw, fh)))
    return png(w, h, px), rects


# 3x5 pixel glyphs, rows top to bottom, '#' = set.
FONT = {
    '0': ['###', '#.#', '#.#', '#.#', '###'], '1': ['.#.', '##.', '.#.', '.#.', '###'],
    '2': ['###', '..#', '###', '#..', '###'], '3': ['###', '..#', '.##', '..#', '###'],
    '4': ['#.#', '#.#', '###', '..#', '..#'], '5': ['###', '#..', '###', '..#', '###'],
    '6': ['###', '#..', '###', '#.#', '###'], '7': ['###', '..#', '.#.', '.#.', '.#.'],
    '8': ['###', '#.#', '###', '#.#', '###'], '9': ['###', '#.#', '###', '..#', '###'],
    '/': ['..#', '..#', '.#.', '#..', '#..'],
}


def glyph(px, x, y, ch, colour, k):
    """Draws ch at scale k with a one-pixel dark outline; the frame is (3k+2) x (5k+2)."""
    rows = FONT[ch]
    for j, row in enumerate(rows):
        for i, c in enumerate(row):
            if c == '#':
                rect(px, x + i * k, y + j * k, k + 2, k + 2, (0, 0, 0, 255))
    for j, row in enumerate(rows):
        for i, c in enumerate(row):
            if c == '#':
                rect(px, x + 1 + i * k, y + 1 + j * k, k, k, colour)


def spt(image, rects):
    out = struct.pack('>I', len(image)) + image + struct.pack('>H', len(rects))
    return out + b''.join(struct.pack('>HHHH', *r) for r in rects)


def ani(set_id, mode, index, name, fw, actions):
    """actions: list of lists of (frame, dx, dy, ticks)."""
    out = struct.pack('>HBBBhhB', set_id, mode, index, name, fw, -fw - 5, len(actions))
    for frames in actions:
        out += struct.pack('>B', len(frames))
        for f in frames:
            out += struct.pack('>HhhB', *f)
    return out


# Person frames: 0,1 down; 2,3 side (facing right); 4,5 up; 6 stunned; 7 attack side; 8 attack down; 9 attack up.
def person(colour):
    body, skin, eye = rgb(colour), (240, 200, 160, 255), (20, 20, 20, 255)

    def draw(px, x, y, i):
        w, h = 16, 24
        leg = 1 if i in (1, 3, 5) else 0
        rect(px, x + 4, y + 9, 8, 11, body)                       # body
        rect(px, x + 4, y + 20, 3, 4 - leg, shade(body, 0.6))      # legs
        rect(px, x + 9, y + 20 + leg, 3, 4 - leg, shade(body, 0.6))
        rect(px, x + 4, y + 1, 8, 8, skin)                         # head
        rect(px, x + 4, y + 0, 8, 3, (60, 40, 20, 255))            # hair
        if i in (0, 1, 8):                                         # facing down: two eyes
            rect(px, x + 5, y + 5, 2, 2, eye)
            rect(px, x + 9, y + 5, 2, 2, eye)
        elif i in (2, 3, 7):                                       # facing right: one eye
            rect(px, x + 10, y + 5, 2, 2, eye)
        elif i in (4, 5, 9):                                       # facing up: hair only
            rect(px, x + 4, y + 0, 8, 6, (60, 40, 20, 255))
        if i == 6:                                                 # stunned: stars
            rect(px, x + 2, y + 0, 2, 2, (255, 255, 0, 255))
            rect(px, x + 12, y + 1, 2, 2, (255, 255, 0, 255))
        if i in (7, 8, 9):                                         # attack: a blade
            rect(px, x + 12, y + 10, 4, 2, (230, 230, 240, 255))
    return sheet(10, 16, 24, draw)


def person_actions(w, h):
    def a(*fs):
        return [(f, -w // 2, -h, 4) for f in fs]
    acts = [a(0), a(2), a(4), a(0, 1), a(2, 3), a(4, 5)]
    acts += [a(2, 3)] * 8                    # 6-13 battle
    acts += [a(6, 6)]                        # 14 stunned
    acts += [a(2, 3)] * 3                    # 15-17 battle
    acts += [a(7, 2), a(8, 0), a(9, 4)]      # 18-20 attack side, down, up
    acts += [a(2, 3)] * 3                    # 21-23 battle
    return acts


def main():
    src = read()
    anis, spts = {}, {}
    listed = {int(r[0]): r for r in src['ani']}
    for i in range(COUNT):
        r = listed.get(i, [str(i), 'effect', '16', '16', '-', '3', '0', '0'])
        kind, w, h, colour = r[1], int(r[2]), int(r[3]), r[4]
        index, mode, name = int(r[5]), int(r[6]), int(r[7])
        if kind == 'char':
            spts[i] = spt(*person(colour))
            anis[i] = ani(i, mode, index, name, w // 2, person_actions(w, h))
        else:
            n = 8 if kind == 'mark' else 24
            c = None if colour == '-' else rgb(colour)

            def draw(px, x, y, f, c=c, w=w, h=h):
                if c and f == 0:
                    rect(px, x, y, w, h, c)
                    rect(px, x + 1, y + 1, w - 2, h - 2, shade(c, 0.8))
            spts[i] = spt(*sheet(2, w, h, draw))
            dy = -h if kind == 'mark' else -h // 2
            acts = [[(0, -w // 2, dy, 4), (1, -w // 2, dy, 4)] for _ in range(n)]
            anis[i] = ani(i, mode, index, name, w // 2, acts)
    glyphs = {}
    for r in src['glyphs']:
        for k, ch in enumerate(r[2]):
            glyphs.setdefault(int(r[0]), {})[int(r[1]) + k] = (ch, rgb(r[3]), int(r[4]))
    for r in src['ui']:
        i, n, w, h = [int(v) for v in r]
        g = glyphs.get(i, {})

        def draw(px, x, y, f, g=g):
            if f in g:
                glyph(px, x, y, *g[f])
        sizes = dict((f, (3 * v[2] + 2, 5 * v[2] + 2)) for f, v in g.items())
        spts[i] = spt(*sheet(n, w, h, draw, sizes))
    pack.write_pack('ani.bin', anis)
    pack.write_pack('spt.bin', spts)

    tiles = src['tiles']
    px = canvas(16 * len(tiles), 16)
    for r in tiles:
        k, c, pattern = int(r[0]), rgb(r[2]), r[3]
        x = (k - 1) * 16
        rect(px, x, 0, 16, 16, c)
        dark = shade(c, 0.7)
        if pattern == 'brick':
            for y in (0, 5, 10, 15):
                rect(px, x, y, 16, 1, dark)
            for y, off in ((1, 0), (6, 4), (11, 0)):
                rect(px, x + off, y, 1, 4, dark)
                rect(px, x + off + 8, y, 1, 4, dark)
        elif pattern == 'dots':
            for (i, j) in ((2, 3), (9, 6), (5, 11), (13, 13), (12, 1)):
                rect(px, x + i, j, 1, 1, dark)
        elif pattern == 'wave':
            for y in (4, 11):
                for i in range(0, 16, 4):
                    rect(px, x + i, y + (i // 4) % 2, 3, 1, shade(c, 1.4))
        elif pattern == 'planks':
            for y in (0, 8):
                rect(px, x, y, 16, 1, dark)
    pack.write_pack('tile.bin', [png(16 * len(tiles), 16, px)])


if __name__ == '__main__':
    main()
