"""Writes the game's pack container, read by module.utils.ResourceLoader.

Layout (big-endian): u16 count, then count x u32 length, then the entries' bytes back to back.
Entry i of a pack is the i-th payload. A missing entry is written as an empty payload.
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(__file__), '..', '..', 'src', 'main', 'resources', 'res')


def write_pack(name, entries):
    """entries: a list of bytes (None = empty) or a dict {index: bytes}."""
    if isinstance(entries, dict):
        n = max(entries) + 1 if entries else 0
        entries = [entries.get(i) for i in range(n)]
    entries = [e or b'' for e in entries]
    data = struct.pack('>H', len(entries)) + b''.join(struct.pack('>I', len(e)) for e in entries) + b''.join(entries)
    write_file(name, data)


def write_file(name, data):
    path = os.path.join(OUT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def blank_png(w, h, rgba=(0, 0, 0, 0)):
    """A w x h PNG of one colour: the placeholder for the game's missing art."""
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body) & 0xffffffff)
    row = b'\0' + bytes(rgba) * w
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h)) + chunk(b'IEND', b''))
