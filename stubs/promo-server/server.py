#!/usr/bin/env python3
"""Stand-in for the promo server that StartActivity.fetchAppList posts to.

This is a stand-in, not the real service. It answers POST /www/app_alert.php (form field "pid",
the caller's package name, required) with the contents of app_list.json beside this file, read
on every request. Other paths get 404 and other methods 405.

Usage: python3 server.py [port]    (listens on 127.0.0.1, port 8099 by default)
"""
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

PATH = "/www/app_alert.php"
DATA_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "app_list.json")


class PromoHandler(BaseHTTPRequestHandler):
    def _reply(self, status, body, content_type="text/plain; charset=utf-8", headers=None):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        for name, value in (headers or {}).items():
            self.send_header(name, value)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def _path(self):
        return self.path.split("?", 1)[0]

    def do_POST(self):
        if self._path() != PATH:
            self._reply(404, b"not found\n")
            return
        length = int(self.headers.get("Content-Length") or 0)
        form = parse_qs(self.rfile.read(length).decode("utf-8", "replace"))
        if not form.get("pid", [""])[0].strip():
            self._reply(400, b"missing pid\n")
            return
        with open(DATA_FILE, "rb") as f:
            body = f.read()
        self._reply(200, body, "application/json; charset=utf-8")

    def _refuse(self):
        if self._path() != PATH:
            self._reply(404, b"not found\n")
        else:
            self._reply(405, b"method not allowed\n", headers={"Allow": "POST"})

    do_GET = do_HEAD = do_PUT = do_DELETE = do_PATCH = do_OPTIONS = _refuse


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8099
    server = ThreadingHTTPServer(("127.0.0.1", port), PromoHandler)
    print("promo stand-in on http://127.0.0.1:%d%s" % (port, PATH), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
