"""Writes /res/sceneN.bin (the maps) from the readable sources in maps/ beside this file.

maps/mapM.txt is map M, written to entry M % 10 of /res/scene{M // 10}.bin. The entry layout is
the one documented in rpg.basic.scene.BaseScene (big-endian), section by section:

  map      u8 tileW,tileH  u16 cols,rows  u8 layers  u16 tileset  u16 blockW,blockH (px)  u8 music
           i16 startX,startY  u8 startState  u8 flags (1 splash, 2 roaming enemies on)
  tiles    layers x rows x cols u8 cell (0 empty, k = k-th tile of tile.bin entry 0)
           rows x cols u8 attribute (0 walk, 1 wall)
  actors   u16 n; per actor: u16 id, u8 type, u16 anim, i16 x,y, u8 state (bit 7 mirror), u8 action,
           u8 priority, u8 flags (1 hero, 2 hidden, 4 inactive, 8 aggressive), i16 script, i16 info,
           i16 encounter group, i8 hitLeft,hitTop,hitRight,hitBottom (all 0 = the default box)
           u16 blocks; per block: u8 n, n x u16 actor id (ascending, never the hero)
  events   u16 n; per event: u16 id, i16 x,y, u8 w,h, u8 trigger (0 step on, 1 action key, 2 auto),
           i16 info (-1 always live), u8 pages, pages x u16 script
           per block: u8 n, n x u16 event id;  u16 doors; per door: i16 x,y, u8 w,h, u16 map, i16 x,y
  scripts  u16 n; per script: u8 trigger, u16 nodes; per node: u8 op, u8 argc, argc x i16, UTF text

Source file: "key value" header lines, then sections (a line starting "# " is a comment) "== tiles", "== actors", "== events",
"== doors" and one "== script NAME TRIGGER" per script. Script lines are "OP arg arg ... "text"";
a line ":label" marks the next node, and JNE/JMP take a label (written as the number of nodes
to skip). Actors and events name their script; "-" is none.
"""
import glob
import os
import re
import struct

import pack

HERE = os.path.dirname(os.path.abspath(__file__))

# tile characters: (cell, attribute)
TILES = {
    '.': (1, 0),   # floor
    '#': (2, 1),   # wall
    ',': (3, 0),   # grass
    '~': (4, 1),   # water
    '=': (5, 0),   # path
    'w': (6, 1),   # wood (solid: tables, chests, counters)
    'r': (7, 1),   # roof
    's': (8, 0),   # sand
}
FACING = {'down': 0, 'right': 1, 'up': 2, 'left': 0x81}
ACTOR_FLAGS = {'hero': 1, 'hidden': 2, 'inactive': 4, 'aggressive': 8}
TRIGGERS = {'step': 0, 'act': 1, 'auto': 2}
# opcodes of rpg.basic.scene.EventManager
OPS = {'END': 0, 'WAIT': 1, 'TALK': 2, 'SPEAK': 3, 'MSG': 4, 'ASK': 5, 'JNE': 6, 'JMP': 7,
       'CMD': 10, 'FLAG': 11, 'GIVE': 12, 'TAKE': 13, 'PARTY': 14, 'SHOP': 15, 'BATTLE': 16,
       'CAMERA': 17, 'CAMRESET': 18, 'APOS': 20, 'AFACE': 21, 'AMOVE': 22, 'AWAIT': 23,
       'AON': 24, 'AOFF': 25, 'ASHOW': 26, 'SPAWN': 27}
VIEW_W, VIEW_H = 240, 320
MARGIN = 32   # px beyond the view in which an actor of a block is kept


def num(s):
    return -1 if s == '-' else int(s, 0)


def parse(path):
    head, sections, cur = {}, [], None
    for raw in open(path, encoding='utf-8'):
        line = raw.rstrip('\n')
        if line.startswith('=='):
            cur = (line[2:].split(), [])
            sections.append(cur)
        elif cur is None:
            line = line.split('#', 1)[0].strip()
            if line:
                k, *v = line.split()
                head[k] = v
        elif cur[0][0] == 'tiles':
            if line.strip() and not line.startswith('# '):
                cur[1].append(line.strip())
        elif line.strip() and not line.strip().startswith('#'):
            cur[1].append(line.strip())
    return head, sections


def table(lines):
    return [[c.strip() for c in l.split('|')] for l in lines]


def script_nodes(lines):
    """[(op, args, text)] with labels resolved to skips."""
    labels, body = {}, []
    for l in lines:
        if l.startswith(':'):
            labels[l[1:]] = len(body)
        else:
            body.append(l)
    nodes = []
    for i, l in enumerate(body):
        m = re.match(r'^(\w+)\s*([^"]*?)\s*(?:"(.*)")?$', l)
        op, args, text = m.group(1), m.group(2).split(), m.group(3) or ''
        if op in ('JNE', 'JMP'):
            args[-1] = str(labels[args[-1]] - (i + 1))
        nodes.append((OPS[op], [num(a) for a in args], text))
    return nodes


def block_members(items, bw, bh, map_w, map_h):
    """Per block (row-major), the ids whose px rect [x0,x1)x[y0,y1) the view can show from it."""
    cols, rows = map_w // bw, -(-map_h // bh)
    blocks = []
    for b in range(cols * rows):
        bx, by = b % cols, b // cols
        cx0, cx1 = bx * bw, min((bx + 1) * bw - 1, map_w - VIEW_W)
        cy0, cy1 = by * bh, min((by + 1) * bh - 1, map_h - VIEW_H)
        blocks.append(sorted(i for i, x0, y0, x1, y1 in items
                             if x1 > cx0 - MARGIN and x0 < cx1 + VIEW_W + MARGIN
                             and y1 > cy0 - MARGIN and y0 < cy1 + VIEW_H + MARGIN))
    return blocks


def build(path):
    head, sections = parse(path)
    cols, rows = int(head['size'][0]), int(head['size'][1])
    bw, bh = (int(v) for v in head.get('block', [cols * 16, rows * 16]))
    start = head['start']
    flags = sum({'logo': 1, 'monsters': 2}[f] for f in head.get('flags', []))
    sec = {s[0][0]: s for s in sections}
    scripts = [s for s in sections if s[0][0] == 'script']
    script_ids = {s[0][1]: i for i, s in enumerate(scripts)}

    out = struct.pack('>BBHHBHHHBhhBB', 16, 16, cols, rows, 1, int(head.get('tileset', ['0'])[0]), bw, bh,
                      int(head['music'][0]), int(start[0]), int(start[1]), FACING[start[2]], flags)

    grid = sec['tiles'][1]
    assert len(grid) == rows and all(len(r) == cols for r in grid), path + ': tile grid is not ' + str(head['size'])
    out += bytes(TILES[c][0] for r in grid for c in r) + bytes(TILES[c][1] for r in grid for c in r)

    actors = table(sec['actors'][1])
    out += struct.pack('>H', len(actors))
    items = []
    for a in actors:
        aid, typ, anim, x, y, face, action, prio, fl, scr, info, group = a[:12]
        hit = [int(v) for v in a[12].split(',')] if len(a) > 12 else [0, 0, 0, 0]
        f = sum(ACTOR_FLAGS[w] for w in fl.split(',') if w != '-')
        out += struct.pack('>HBHhhBBBBhhh4b', int(aid), int(typ), int(anim), int(x), int(y), FACING[face],
                           int(action), int(prio), f, script_ids[scr] if scr != '-' else -1, num(info), num(group), *hit)
        if not f & 1:
            px, py = int(x) * 16, int(y) * 16
            items.append((int(aid), px - 16, py - 16, px + 32, py + 16))
    blocks = block_members(items, bw, bh, cols * 16, rows * 16)
    out += struct.pack('>H', len(blocks))
    for ids in blocks:
        out += struct.pack('>B', len(ids)) + b''.join(struct.pack('>H', i) for i in ids)

    events = table(sec['events'][1]) if 'events' in sec else []
    out += struct.pack('>H', len(events))
    eitems = []
    for e in events:
        eid, x, y, w, h, trig, info, pages = e
        pages = [script_ids[p] for p in pages.split(',')]
        out += struct.pack('>HhhBBBhB', int(eid), int(x), int(y), int(w), int(h), TRIGGERS[trig], num(info), len(pages))
        out += b''.join(struct.pack('>H', p) for p in pages)
        eitems.append((int(eid), int(x) * 16, int(y) * 16, (int(x) + int(w)) * 16, (int(y) + int(h)) * 16))
    for ids in block_members(eitems, bw, bh, cols * 16, rows * 16):
        out += struct.pack('>B', len(ids)) + b''.join(struct.pack('>H', i) for i in ids)
    doors = table(sec['doors'][1]) if 'doors' in sec else []
    out += struct.pack('>H', len(doors))
    for d in doors:
        out += struct.pack('>hhBBHhh', *[num(v) for v in d])

    out += struct.pack('>H', len(scripts))
    for s in scripts:
        nodes = script_nodes(s[1])
        out += struct.pack('>BH', int(s[0][2]), len(nodes))
        for op, args, text in nodes:
            t = text.encode('utf-8')
            out += struct.pack('>BB', op, len(args)) + b''.join(struct.pack('>h', a) for a in args)
            out += struct.pack('>H', len(t)) + t
    return out


def main():
    files = {}
    for path in glob.glob(os.path.join(HERE, 'maps', 'map*.txt')):
        m = int(re.search(r'map(\d+)\.txt$', path).group(1))
        files.setdefault(m // 10, {})[m % 10] = build(path)
    for f, entries in files.items():
        pack.write_pack('scene%d.bin' % f, entries)


if __name__ == '__main__':
    main()
