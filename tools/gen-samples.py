#!/usr/bin/env python3
"""Writes the 60 note samples src/main/res/raw/octave{2..6}_{1..12}.wav (MIDI 36..95).

Each file is a short decaying tone of its note's pitch: mono, 16-bit, 11025 Hz, 0.7 s.
AppUtils.readPcmSamples skips a 702-byte header, so the RIFF header is padded to 702 bytes
with a 'junk' chunk before the 'data' chunk.
Usage: python3 tools/gen-samples.py [output dir]
"""
import math
import os
import struct
import sys

RATE = 11025
SECONDS = 0.7
HEADER = 702

def tone(midi):
    freq = 440.0 * 2 ** ((midi - 69) / 12.0)
    n = int(RATE * SECONDS)
    out = bytearray()
    for i in range(n):
        t = i / RATE
        env = min(1.0, i / 40.0) * math.exp(-3.5 * t)
        v = math.sin(2 * math.pi * freq * t) + 0.3 * math.sin(4 * math.pi * freq * t)
        out += struct.pack('<h', int(20000 * env * v / 1.3))
    return bytes(out)

def wav(pcm):
    fmt = struct.pack('<4sIHHIIHH', b'fmt ', 16, 1, 1, RATE, RATE * 2, 2, 16)
    # RIFF header (12) + fmt chunk (24) + junk chunk (8 + pad) + data chunk header (8) = 702
    pad = HEADER - 12 - len(fmt) - 8 - 8
    junk = struct.pack('<4sI', b'junk', pad) + b'\0' * pad
    data = struct.pack('<4sI', b'data', len(pcm)) + pcm
    body = b'WAVE' + fmt + junk + data
    out = struct.pack('<4sI', b'RIFF', len(body)) + body
    assert out.index(b'data') + 8 == HEADER
    return out

def main():
    outdir = sys.argv[1] if len(sys.argv) > 1 else os.path.join(
        os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'res', 'raw')
    os.makedirs(outdir, exist_ok=True)
    for midi in range(36, 96):
        octave, step = midi // 12 - 1, midi % 12 + 1
        with open(os.path.join(outdir, 'octave%d_%d.wav' % (octave, step)), 'wb') as f:
            f.write(wav(tone(midi)))

if __name__ == '__main__':
    main()
