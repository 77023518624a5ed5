#!/usr/bin/env python3
# Stand-in for the clinic API server (apiurl), which can't be had here: takes POST /app/mobileclinic/postjsontomongo
# on 127.0.0.1:<port> (default 8100), keeps each body as a line of <file> (default clinicapi.jsonl) and answers 200.
# Run: python3 stubs/clinicapi.py [port] [file]
import http.server
import sys

port = int(sys.argv[1]) if len(sys.argv) > 1 else 8100
store = sys.argv[2] if len(sys.argv) > 2 else "clinicapi.jsonl"


class Api(http.server.BaseHTTPRequestHandler):
	def do_POST(self):
		if self.path != "/app/mobileclinic/postjsontomongo":
			self.send_error(404)
			return
		body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
		with open(store, "ab") as f:
			f.write(body.replace(b"\n", b" ") + b"\n")
		self.send_response(200)
		self.send_header("Content-Length", "2")
		self.end_headers()
		self.wfile.write(b"OK")


http.server.ThreadingHTTPServer(("127.0.0.1", port), Api).serve_forever()
