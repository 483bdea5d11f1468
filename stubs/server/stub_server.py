#!/usr/bin/env python3
# Stand-in for the app's outside servers, on this machine: the dictionary server (GET /getMap/<package>
# and the SQLite dictionary files under /dict/, built at start from the SQL text in dictionary/),
# the font download (/font/font.ttf), the translation endpoint (/translate, word by word with the
# stub dictionary's words) and the image-search endpoint (/images and the placeholder PNGs under /img/).
# Usage: python3 stub_server.py [port]   (default 18731, binds 127.0.0.1, prints "READY <port>")

import glob
import hashlib
import json
import os
import re
import shutil
import signal
import sqlite3
import struct
import sys
import tempfile
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
SQL_DIR = os.path.join(HERE, "dictionary")
REPO_FONT = os.path.join(HERE, "..", "..", "src", "main", "assets", "fonts", "NotoSerif-Regular.ttf")

# folder in the URL -> the files the app downloads from it
DICT_FOLDERS = {
    "en-en": ["phrases.db", "meanings.db"],
    "en-bn": ["translations.db", "grammar.db"],
}

SEPARATORS = re.compile(r'([\s.,!?;:"()\[\]{}\u0964]+)')


def build_databases(build_dir):
    for sql_file in sorted(glob.glob(os.path.join(SQL_DIR, "*.sql"))):
        name = os.path.splitext(os.path.basename(sql_file))[0] + ".db"
        conn = sqlite3.connect(os.path.join(build_dir, name))
        with open(sql_file, encoding="utf-8") as f:
            conn.executescript(f.read())
        conn.commit()
        conn.close()


def find_font():
    if os.path.exists(REPO_FONT):
        return REPO_FONT
    # the machine's fonts, regular faces (no "-Bold" etc.) and shorter names first
    fonts = sorted(glob.glob("/usr/share/fonts/**/*.ttf", recursive=True),
                   key=lambda path: ("-" in os.path.basename(path), len(os.path.basename(path)), path))
    return fonts[0] if fonts else None


def png(width, height, rgb):
    row = b"\x00" + bytes(rgb) * width
    raw = row * height

    def chunk(kind, data):
        return (struct.pack(">I", len(data)) + kind + data
                + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff))

    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw))
            + chunk(b"IEND", b""))


def is_bengali(text):
    return any("\u0980" <= c <= "\u09ff" for c in text)


class Dictionary:
    def __init__(self, build_dir):
        self.phrases = os.path.join(build_dir, "phrases.db")
        self.translations = os.path.join(build_dir, "translations.db")

    def translate_word(self, word, target):
        with sqlite3.connect(self.phrases) as conn:
            ids = [row[0] for row in conn.execute(
                "SELECT id FROM phrases WHERE phrase = ?", (word.lower(),))]
        if not ids:
            return word
        with sqlite3.connect(self.translations) as conn:
            rows = conn.execute(
                "SELECT TRANSLATED_WORD FROM translations WHERE PHRASE_ID IN (%s) ORDER BY rowid"
                % ",".join("?" * len(ids)), ids).fetchall()
        want_bengali = target.startswith("bn")
        for (translated,) in rows:
            if is_bengali(translated) == want_bengali:
                return translated
        return word

    def translate(self, text, target):
        parts = SEPARATORS.split(text)
        # odd positions hold the separators
        return "".join(part if i % 2 or not part else self.translate_word(part, target)
                       for i, part in enumerate(parts))


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        pass

    def base(self):
        return "http://" + self.headers.get("Host", "127.0.0.1:%d" % self.server.server_address[1])

    def send(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        try:
            self.wfile.write(body)
        except (BrokenPipeError, ConnectionResetError):
            pass

    def send_json(self, obj):
        self.send(200, "application/json; charset=utf-8", json.dumps(obj, ensure_ascii=False).encode("utf-8"))

    def send_file(self, path, content_type):
        with open(path, "rb") as f:
            self.send(200, content_type, f.read())

    def not_found(self):
        self.send(404, "text/plain; charset=utf-8", b"not found\n")

    def do_POST(self):
        # HttpURLConnection turns a GET into a POST when setDoOutput(true) is called
        length = int(self.headers.get("Content-Length", 0))
        if length:
            self.rfile.read(length)
        self.do_GET()

    def do_GET(self):
        url = urlsplit(self.path)
        parts = [unquote(p) for p in url.path.split("/") if p]
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        server = self.server

        if len(parts) == 2 and parts[0] == "getMap":
            base = self.base()
            self.send_json({"mapMain": base + "/dict", "mapAnother": base + "/dict",
                            "mapFont": base + "/font/font.ttf"})
        elif len(parts) == 3 and parts[0] == "dict" and parts[2] in DICT_FOLDERS.get(parts[1], []):
            self.send_file(os.path.join(server.build_dir, parts[2]), "application/octet-stream")
        elif parts == ["font", "font.ttf"] and server.font:
            self.send_file(server.font, "font/ttf")
        elif parts == ["translate"]:
            text = query.get("q", "")
            self.send_json({"translation": server.dictionary.translate(text, query.get("tl", "bn"))})
        elif parts == ["images"]:
            word = query.get("q", "")
            base = self.base()
            self.send_json({"urls": ["%s/img/%s-%d.png" % (base, quote(word, safe=""), n)
                                     for n in range(1, 21)]})
        elif len(parts) == 2 and parts[0] == "img" and parts[1].endswith(".png"):
            digest = hashlib.md5(parts[1][:-4].encode("utf-8")).digest()
            self.send(200, "image/png", png(64, 64, digest[:3]))
        else:
            self.not_found()


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18731
    build_dir = tempfile.mkdtemp(prefix="stub_dictionary_")
    signal.signal(signal.SIGTERM, lambda signum, frame: sys.exit(0))
    try:
        build_databases(build_dir)
        server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
        server.build_dir = build_dir
        server.dictionary = Dictionary(build_dir)
        server.font = find_font()
        if server.font is None:
            print("no TTF font found: /font/font.ttf answers 404", file=sys.stderr, flush=True)
        print("READY %d" % server.server_address[1], flush=True)
        try:
            server.serve_forever()
        except KeyboardInterrupt:
            pass
        server.server_close()
    finally:
        shutil.rmtree(build_dir, ignore_errors=True)


if __name__ == "__main__":
    main()
