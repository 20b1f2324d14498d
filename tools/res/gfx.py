"""Writes /res/ani.bin, /res/spt.bin and /res/tile.bin from gfx.txt (formats: notes a2 §3.3).

ani entry: u16 spriteSet, u8 renderMode, u8 animIndex, u8 nameFrame, i16 frameWidth, i16 panelWidth,
           u8 nActions, per action u8 nFrames, per frame u16 spriteFrame, i16 dx, i16 dy, u8 ticks.
spt entry: u32 pngLength, png, u16 nFrames, per frame u16 x, y, w, h.
The art is a blank placeholder: every frame and every tile is a flat box of one colour (or clear).
"""
import os
import struct
import zlib

import pack

SRC = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'gfx.txt')
COUNT = 136
CLEAR = (0, 0, 0, 0)


def png(w, lines):
    """lines: one bytes row of w RGBA pixels for each line of the image."""
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body) & 0xffffffff)
    raw = b''.join(b'\0' + line for line in lines)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, len(lines), 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def rgb(s):
    return CLEAR if s == '-' else (int(s[0:2], 16), int(s[2:4], 16), int(s[4:6], 16), 255)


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


def sheet(frames, fw, fh, colour, boxes=None):
    """A grid sheet of frames, each a flat box of colour; boxes {i: (w, h, colour)} gives some
    frames another size and colour. Returns (png, rects)."""
    boxes = boxes or {}
    cw = max([fw] + [b[0] for b in boxes.values()])
    ch = max([fh] + [b[1] for b in boxes.values()])
    per_row = max(1, min(frames, 512 // cw))
    rows = (frames + per_row - 1) // per_row
    fill = [boxes[i][2] if i in boxes else colour for i in range(frames)] + [CLEAR] * (rows * per_row - frames)
    lines = []
    for r in range(rows):
        lines += [b''.join(bytes(c) * cw for c in fill[r * per_row:(r + 1) * per_row])] * ch
    rects = [((i % per_row) * cw, (i // per_row) * ch) + boxes.get(i, (fw, fh))[:2] for i in range(frames)]
    return png(per_row * cw, lines), rects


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
        kind, w, h, colour = r[1], int(r[2]), int(r[3]), rgb(r[4])
        index, mode, name = int(r[5]), int(r[6]), int(r[7])
        if kind == 'char':
            spts[i] = spt(*sheet(10, 16, 24, colour))
            anis[i] = ani(i, mode, index, name, w // 2, person_actions(w, h))
        else:
            n = 8 if kind == 'mark' else 24
            spts[i] = spt(*sheet(2, w, h, colour))
            dy = -h if kind == 'mark' else -h // 2
            acts = [[(0, -w // 2, dy, 4), (1, -w // 2, dy, 4)] for _ in range(n)]
            anis[i] = ani(i, mode, index, name, w // 2, acts)
    boxes = {}
    for r in src['digits']:
        for k in range(int(r[2])):
            boxes.setdefault(int(r[0]), {})[int(r[1]) + k] = (int(r[3]), int(r[4]), rgb(r[5]))
    for r in src['ui']:
        i, n, w, h = [int(v) for v in r[:4]]
        spts[i] = spt(*sheet(n, w, h, rgb(r[4]), boxes.get(i)))
    pack.write_pack('ani.bin', anis)
    pack.write_pack('spt.bin', spts)
    tiles = dict((int(r[0]) - 1, (16, 16, rgb(r[2]))) for r in src['tiles'])
    pack.write_pack('tile.bin', [sheet(len(tiles), 16, 16, CLEAR, tiles)[0]])


if __name__ == '__main__':
    main()
