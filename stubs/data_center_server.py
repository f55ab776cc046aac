#!/usr/bin/env python3
"""Stand-in for the data center that FNToolAdapter reports to (the real one can't be had here).

Usage: python3 stubs/data_center_server.py PORT   (PORT 0 picks a free one)

Listens on 127.0.0.1, prints "listening on PORT", then takes each POSTed event: a JSON object
with an event_id is printed as one line, "event <event_id> <json>", and answered
{"code": 1, "msg": "success"}; any other body gets status 400.
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            event = json.loads(body.decode("utf-8"))
            ok = isinstance(event, dict) and isinstance(event.get("event_id"), str)
        except ValueError:
            ok = False
        if ok:
            print("event %s %s" % (event["event_id"], json.dumps(event, ensure_ascii=False, sort_keys=True)), flush=True)
            status, answer = 200, {"code": 1, "msg": "success"}
        else:
            print("rejected %r" % body[:200], flush=True)
            status, answer = 400, {"code": 0, "msg": "body must be a JSON object with an event_id"}
        data = json.dumps(answer).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    server = HTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print("listening on %d" % server.server_address[1], flush=True)
    server.serve_forever()
