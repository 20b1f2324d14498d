"""Writes /res/data.bin, the game database read by rpg.extend.db.RecordDatabase.loadTable.

Source: data.txt beside this file (tables 3-10); tables 0-2 (level curves) are the formula in
level_row. Entry t of the pack is table t:
    byte count; count x { byte id; fields in RecordDatabase.getLayout(t) order }
Field codes: 0 byte, 1 short, 2 int, 3 UTF string, 4 int array (byte n, n x int).
"""
import os
import struct

import pack

# Copy of RecordDatabase.layouts, indexed by table (getLayout: tables 0-2 share the first).
LEVEL = [2, 1, 1, 1, 0]
LAYOUTS = {
    3: [3, 1, 1, 2, 1, 1, 4, 1, 4, 4, 0, 0, 0, 1, 0],
    4: [3, 0, 0, 0, 0, 3, 0, 0, 1, 1, 4, 0, 4, 4, 4, 4, 0],
    5: [3, 3, 0, 0, 0, 1, 1, 1, 1, 0],
    6: [3, 3, 4, 4, 0, 0, 1, 1, 1, 1, 1, 0, 0],
    7: [3, 3, 0, 0, 0],
    8: [3, 3, 0],
    9: [4],
    10: [3, 3, 3, 2],
}
TABLES = 11
ITEM_IDS = 101          # table 6 is dense 0..100 (gems 99, 100)
SRC = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.txt')


def level_row(member, level):
    """exp to leave the level, max HP, max MP, attack, defence of a member at a level."""
    return [100 * level, 100 + 20 * level + 10 * member, 30 + 5 * level, 10 + 3 * level, 5 + level]


def filler_item(i):
    return ['杂物%d' % i, '没有用处的杂物', [], [], 3, 1, 0, 0, 0, 0, 0, 0, 0]


def parse(path):
    """{table: {id: [fields as text]}} from data.txt."""
    tables, cur = {}, None
    for line in open(path, encoding='utf-8'):
        line = line.strip()
        if not line or line.startswith('#'):
            continue
        if line.startswith('=='):
            cur = tables.setdefault(int(line[2:].split()[0]), {})
            continue
        cells = [c.strip() for c in line.split('|')]
        cur[int(cells[0])] = cells[1:]
    return tables


def value(code, cell):
    if code == 3:
        return cell
    if code == 4:
        return [] if cell in ('-', '') else [int(x) for x in cell.split(',')]
    return int(cell)


def field(code, v):
    if code == 0:
        return struct.pack('>b', v)
    if code == 1:
        return struct.pack('>h', v)
    if code == 2:
        return struct.pack('>i', v)
    if code == 3:
        b = v.encode('utf-8')          # readUTF: u16 length + (modified) UTF-8, fine without NUL
        return struct.pack('>H', len(b)) + b
    return struct.pack('>b', len(v)) + b''.join(struct.pack('>i', x) for x in v)


def table_bytes(layout, rows):
    out = struct.pack('>b', len(rows))
    for rid in sorted(rows):
        vals = rows[rid]
        assert len(vals) == len(layout), (rid, vals)
        out += struct.pack('>b', rid) + b''.join(field(c, v) for c, v in zip(layout, vals))
    return out


def main():
    src = parse(SRC)
    entries = []
    for t in range(TABLES):
        if t < 3:
            rows = dict((lv, level_row(t, lv)) for lv in range(1, 61))
            entries.append(table_bytes(LEVEL, rows))
            continue
        layout = LAYOUTS[t]
        rows = dict((rid, [value(c, x) for c, x in zip(layout, cells)]) for rid, cells in src.get(t, {}).items())
        if t == 6:
            for i in range(ITEM_IDS):
                rows.setdefault(i, filler_item(i))
        entries.append(table_bytes(layout, rows))
    pack.write_pack('data.bin', entries)


if __name__ == '__main__':
    main()
