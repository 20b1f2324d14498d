"""Background music: a tiny type-0 MIDI file per track, a few notes each.

BasicUtil.playSound(n, loop) plays /res/n.mid; GameData.bgmPaths also names g.mid.
  0.mid  opening / story start      1.mid, 2.mid  map music by map tier      3.mid  battle
  g.mid  the fifth track of GameData.bgmPaths
"""
import struct

import pack

# name: (tempo in beats per minute, program, [(MIDI note, length in quarter notes), ...])
TRACKS = {
    '0.mid': (80, 73, [(62, 1), (65, 1), (67, 2), (69, 1), (67, 1), (65, 2)]),
    '1.mid': (96, 24, [(60, 1), (62, 1), (64, 1), (67, 1), (69, 2), (67, 2)]),
    '2.mid': (72, 71, [(57, 2), (60, 1), (62, 1), (64, 2), (62, 2)]),
    '3.mid': (140, 48, [(64, 1), (64, 1), (67, 1), (64, 1), (71, 1), (69, 1), (67, 2)]),
    'g.mid': (100, 0, [(72, 1), (67, 1), (64, 1), (60, 2)]),
}
TICKS = 96  # per quarter note


def var_len(n):
    out = [n & 0x7f]
    n >>= 7
    while n:
        out.insert(0, (n & 0x7f) | 0x80)
        n >>= 7
    return bytes(out)


def midi(bpm, program, notes):
    ev = var_len(0) + b'\xff\x51\x03' + struct.pack('>I', 60000000 // bpm)[1:]
    ev += var_len(0) + bytes([0xc0, program])
    for note, beats in notes:
        ev += var_len(0) + bytes([0x90, note, 96])
        ev += var_len(beats * TICKS) + bytes([0x80, note, 0])
    ev += var_len(0) + b'\xff\x2f\x00'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, TICKS)
            + b'MTrk' + struct.pack('>I', len(ev)) + ev)


def main():
    for name, (bpm, program, notes) in TRACKS.items():
        pack.write_file(name, midi(bpm, program, notes))


if __name__ == '__main__':
    main()
