#!/usr/bin/env python3
"""Packs the MIDlet's resources into src/main/resources.

- /0.bin: the spinner strip and the splash, blank placeholder PNGs.
- /1.bin: the string table of the eight labels below.
- /x.key, /x.index, /x.word for each letter a-z, from dictionary.txt (one entry a line:
  headword, a tab, the definition), LZMA "alone" files with the real uncompressed size.
"""
import lzma
import os
import struct
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, "..", "resources")

LABELS = [
    "Từ điển Anh-Việt\nPhiên bản %s",
    "Cảm ơn bạn đã mua bản đầy đủ. Mọi thắc mắc xin gửi về ",
    "Bạn có muốn mua bản đầy đủ với giá %s không?",
    "Mua",
    "Giới thiệu",
    "Anh-Việt",
    "Thoát",
    "Tra từ",
]


def png(width, height, rgb):
    """A one-colour RGB PNG."""
    def chunk(kind, data):
        body = kind + data
        return struct.pack(">I", len(data)) + body + struct.pack(">I", zlib.crc32(body))
    rows = b"".join(b"\0" + bytes(rgb) * width for _ in range(height))
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def bundle(entries):
    """2-byte LE count n, n 4-byte LE offsets, then the data: n offsets give n-1 entries."""
    offsets, pos = [], 0
    for entry in entries:
        offsets.append(pos)
        pos += len(entry)
    offsets.append(pos)
    return (struct.pack("<H", len(offsets)) + b"".join(struct.pack("<I", o) for o in offsets)
            + b"".join(entries))


def string_table(strings):
    data = struct.pack(">H", len(strings))
    for s in strings:
        b = s.encode("utf-8")
        data += struct.pack(">H", len(b)) + b
    return data


def pack_lzma(data):
    """LZMA alone: 5 property bytes, the 8-byte LE size, the stream; the dictionary covers it."""
    packed = lzma.compress(data, format=lzma.FORMAT_ALONE, filters=[
        {"id": lzma.FILTER_LZMA1, "dict_size": max(4096, len(data))}])
    return packed[:5] + struct.pack("<Q", len(data)) + packed[13:]


def letter_files(entries):
    """The key, index and word files of one letter's (headword, definition) entries."""
    tokens, numbers, words, index = [], {}, [], b""

    def number(token):
        if token not in numbers:
            numbers[token] = len(tokens)
            tokens.append(token)
        return numbers[token]

    for headword, definition in entries:
        keys = [number(t) for t in headword.split()]
        start = len(words)
        words.extend(number(t) for t in definition.split())
        index += struct.pack("<I", start)[:3] + struct.pack("<I", len(words) - 1)[:3]
        index += bytes([len(keys)]) + b"".join(struct.pack("<H", k) for k in keys)
    key = b"".join(bytes([len(t.encode("utf-8"))]) + t.encode("utf-8") for t in tokens) + b"\0"
    word = b"".join(struct.pack("<H", n) for n in words)
    return key, index, word


def main():
    with open(os.path.join(OUT, "0.bin"), "wb") as f:
        f.write(bundle([png(8 * 32, 32, (255, 255, 255)), png(200, 120, (230, 230, 230))]))
    with open(os.path.join(OUT, "1.bin"), "wb") as f:
        f.write(bundle([string_table(LABELS)]))
    letters = {}
    with open(os.path.join(HERE, "dictionary.txt"), encoding="utf-8") as f:
        for line in f:
            if line.strip():
                headword, definition = line.rstrip("\n").split("\t")
                letters.setdefault(headword[0].lower(), []).append((headword, definition))
    for letter, entries in letters.items():
        for ext, data in zip(("key", "index", "word"), letter_files(sorted(entries))):
            with open(os.path.join(OUT, letter + "." + ext), "wb") as f:
                f.write(pack_lzma(data))


if __name__ == "__main__":
    main()
