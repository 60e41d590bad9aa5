#!/usr/bin/env python3
"""Stand-in for the RedCubana.com news site (no machine here reaches the real one).

Serves over HTTPS on port 443 what news/NewsHttp.kt asks for: the WordPress posts API
(/wp-json/wp/v2/posts, with _embedded featured media), the RSS feed (/feed/) and the photos
under /wp-content/uploads/, built from stories.json beside this file.

Usage: server.py DIR. At its first start it makes, in DIR, a certificate for redcubana.com
(openssl; valid ten years) and a truststore holding it (keytool; password "changeit"); later starts
keep and reuse them, so a JVM that already read the truststore reaches a restarted server. Each
start writes a hosts file mapping redcubana.com to 127.0.0.1. The test JVM reads them through
-Djdk.net.hosts.file and -Djavax.net.ssl.trustStore. DIR/pid holds its process id once it listens.
"""
import email.utils
import html
import json
import os
import ssl
import subprocess
import sys
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HOST = "redcubana.com"
HERE = os.path.dirname(os.path.abspath(__file__))
STORIES = json.load(open(os.path.join(HERE, "stories.json"), encoding="utf-8"))


def link(story):
    return f"https://{HOST}/{story['slug']}/"


def photo(story):
    return f"https://{HOST}/wp-content/uploads/{story['photo']}"


def api():
    return json.dumps([{
        "date": story["date"],
        "link": link(story),
        "title": {"rendered": html.escape(story["title"])},
        "_embedded": {"wp:featuredmedia": [{
            "source_url": photo(story),
            "media_details": {"sizes": {"medium": {"source_url": photo(story)}}},
        }]},
    } for story in STORIES]).encode()


def rss():
    items = "".join(
        f"<item><title>{html.escape(story['title'])}</title><link>{link(story)}</link>"
        f"<pubDate>{email.utils.format_datetime(datetime.fromisoformat(story['date']).replace(tzinfo=timezone.utc))}</pubDate></item>"
        for story in STORIES)
    return f'<?xml version="1.0" encoding="UTF-8"?><rss version="2.0"><channel><title>RedCubana</title>{items}</channel></rss>'.encode()


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        path = self.path.split("?")[0]
        if path == "/wp-json/wp/v2/posts":
            self.reply(api(), "application/json; charset=UTF-8")
        elif path == "/feed/":
            self.reply(rss(), "application/rss+xml; charset=UTF-8")
        elif path.startswith("/wp-content/uploads/") and os.path.basename(path) in os.listdir(os.path.join(HERE, "uploads")):
            with open(os.path.join(HERE, "uploads", os.path.basename(path)), "rb") as f:
                self.reply(f.read(), "image/png")
        else:
            self.send_error(404)

    def reply(self, body, kind):
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main(out):
    os.makedirs(out, exist_ok=True)
    cert, key, store = (os.path.join(out, name) for name in ("cert.pem", "key.pem", "truststore.jks"))
    if not all(os.path.exists(path) for path in (cert, key, store)):
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650", "-subj", f"/CN={HOST}",
                        "-addext", f"subjectAltName=DNS:{HOST}", "-keyout", key, "-out", cert], check=True, capture_output=True)
        if os.path.exists(store):
            os.remove(store)
        subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", HOST, "-file", cert, "-keystore", store,
                        "-storepass", "changeit"], check=True, capture_output=True)
    with open(os.path.join(out, "hosts"), "w") as f:
        f.write(f"127.0.0.1 {HOST}\n")
    server = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    with open(os.path.join(out, "pid"), "w") as f:
        f.write(str(os.getpid()))
    server.serve_forever()


if __name__ == "__main__":
    main(sys.argv[1])
