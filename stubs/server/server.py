#!/usr/bin/env python3
# Stand-in for the app's server (the API gateway at https://api.recruitapp.example/api and the
# plain-http hosts of Constant.java). Python 3 standard library only; all state in memory.
#
# Start (root, for the low ports), from the repository root:
#     python3 stubs/server/server.py [--port 443] [--http-port 80] [--bind 127.0.0.1] [--quiet]
# It prints "stand-in server ready ..." once both ports listen; stop it with SIGTERM or Ctrl-C.
# TLS uses stubs/server/cert.pem + key.pem (remake with stubs/server/make_cert.sh, which also
# remakes the app's trust store src/main/res/raw/server). The app reaches it through
# -Djdk.net.hosts.file=stubs/hosts. --http-port 0 turns the plain-http listener off.
#
# API calls: POST <any host>/api<path> (also /app-gateway/api<path>, or <path> alone), on both
# ports. The request is the app's {"header":{...,"parameters":{"token":..}},"body":{...}} as raw
# JSON (application/json), or as the field "json" of a form-encoded or multipart body, or of the
# query string. The user is identified by header.parameters.token (header.token also accepted).
# Every answer is HTTP 200, one line of JSON, application/json; charset=utf-8:
#     {"header":{"status":1,...},
#      "businessStatus":{"status":1,"errorCode":0,"errorMsg":""},   # status 0 + code/msg = refused
#      "body":{...}}
# An unknown path or a crashing handler answers header.status 0 (the app shows "系统服务出错了!")
# and is logged to stderr. A stale/unknown token on an auth=True endpoint answers errorCode 100001.
#
# Test control calls (GET or POST; arguments in the query string or a JSON body; answers plain
# JSON; a refusal is HTTP 404 with {"error": "..."}):
#     /_stub/reset                  -> {"ok":true}                  forget everything
#     /_stub/sms?to=<account>       -> {"to","code","purpose","text","time"}  last code sent there
#                                      (account as the app sends it, '0008613800000000' or e-mail;
#                                      a bare mobile '13800000000' also works)
#     /_stub/expire?account=<acct>  -> {"ok":true,"uid":N,"expired":n}  drop the user's tokens, so
#                                      its next authenticated call answers errorCode 100001
#     /_stub/state                  -> the whole store as JSON, for debugging
# Other paths: GET serves files put with core.store.put_file (image/video hosts); else 404.
#
# Adding endpoints: every *.py file next to this one (other than server.py, core.py and names
# starting with '_') is imported at start, in name order, as a top-level module (account.py ->
# "account"), so an area is just a new file, e.g. jobs.py, that registers its handlers with
# core's @route / @control / @raw decorators (see core.py). Nothing here needs to change.
import sys
sys.dont_write_bytecode = True  # keep stubs/server free of __pycache__
import argparse
import email.parser
import email.policy
import glob
import importlib
import json
import os
import signal
import ssl
import threading
import traceback
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)
import core  # noqa: E402
from core import ApiError, Req, store  # noqa: E402

QUIET = False
API_PREFIXES = ('/app-gateway/api', '/api')


def load_areas():
    names = []
    for f in sorted(glob.glob(os.path.join(HERE, '*.py'))):
        name = os.path.basename(f)[:-3]
        if name in ('server', 'core') or name.startswith('_'):
            continue
        importlib.import_module(name)
        names.append(name)
    return names


def parse_api_request(req):
    """Fills req.header/body/form/files from the request body or query string."""
    ctype = (req.content_type or '').lower()
    text = None
    if ctype.startswith('multipart/'):
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b'Content-Type: ' + req.content_type.encode() + b'\r\n\r\n' + req.raw)
        for part in msg.iter_parts():
            name = part.get_param('name', header='content-disposition')
            data = part.get_payload(decode=True) or b''
            if part.get_filename():
                req.files[name] = (part.get_filename(), data)
            else:
                req.form[name] = data.decode('utf-8', 'replace')
        text = req.form.get('json')
    elif ctype.startswith('application/x-www-form-urlencoded') and not req.raw.lstrip().startswith(b'{'):
        req.form = {k: v[-1] for k, v in parse_qs(req.raw.decode('utf-8', 'replace')).items()}
        text = req.form.get('json')
    elif req.raw.strip():
        text = req.raw.decode('utf-8', 'replace')
    if text is None:
        text = req.query.get('json')
    if not text:
        return
    doc = json.loads(text)
    if isinstance(doc, dict) and ('header' in doc or 'body' in doc):
        req.header = doc.get('header') or {}
        req.body = doc.get('body') or {}
    else:
        req.body = doc
    params = req.header.get('parameters') or {}
    req.token = params.get('token') or req.header.get('token')
    req.user = store.user_by_token(req.token)


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    server_version = 'stand-in'

    def setup(self):
        ctx = getattr(self.server, 'ssl_context', None)
        if ctx:  # TLS handshake here, in the connection's own thread
            self.request = ctx.wrap_socket(self.request, server_side=True)
        super().setup()

    def log_message(self, fmt, *args):
        if not QUIET:
            sys.stderr.write('[stand-in] %s %s\n' % (self.address_string(), fmt % args))

    def read_body(self):
        if 'chunked' in (self.headers.get('Transfer-Encoding') or '').lower():
            out = b''
            while True:
                size = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
                if size == 0:
                    while self.rfile.readline().strip():
                        pass
                    return out
                out += self.rfile.read(size)
                self.rfile.readline()
        n = int(self.headers.get('Content-Length') or 0)
        return self.rfile.read(n) if n else b''

    def send(self, status, ctype, data):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(data)

    def do_GET(self):
        url = urlsplit(self.path)
        host = (self.headers.get('Host') or '').split(':')[0].lower()
        query = {k: v[-1] for k, v in parse_qs(url.query).items()}
        req = Req(self.command, host, url.path, query, self.read_body(),
                  self.headers.get('Content-Type'))
        with store.lock:  # one handler at a time; the answer is sent after the lock is released
            try:
                res = answer(req)
            except Exception:
                traceback.print_exc()
                res = js(core.broken_envelope('stand-in handler failed'))
        self.send(*res)

    do_POST = do_PUT = do_HEAD = do_DELETE = do_GET


def js(obj, status=200):
    return status, 'application/json; charset=utf-8', core.dumps(obj).encode('utf-8')


def answer(req):
    """(status, content type, bytes) for one request."""
    path = req.path
    if path in core.CONTROLS:
        if req.raw.strip().startswith(b'{'):
            req.body = json.loads(req.raw)
        try:
            return js(core.CONTROLS[path](req))
        except ApiError as e:
            return js({'error': e.msg}, 404)
    api = path
    for p in API_PREFIXES:
        if path.startswith(p + '/'):
            api = path[len(p):]
            break
    if api in core.ROUTES:
        fn, auth = core.ROUTES[api]
        parse_api_request(req)
        if auth and req.user is None:
            env = core.fail_envelope(core.LOGIN_INVALID, '登录已失效，请重新登录')
        else:
            try:
                env = core.ok_envelope(fn(req))
            except ApiError as e:
                env = core.fail_envelope(e.code, e.msg)
        if not QUIET:
            bs = env['businessStatus']
            sys.stderr.write('[stand-in] %s -> %s %s\n' % (api, bs['errorCode'] or 'ok', bs['errorMsg']))
        return js(env)
    prefixes = [p for p in core.RAWS if path.startswith(p) and req.method in core.RAWS[p][1]]
    if prefixes:
        res = core.RAWS[max(prefixes, key=len)][0](req)
        return res if isinstance(res, tuple) else js(res)
    f = store.get_file(req.host, path) if req.method in ('GET', 'HEAD') else None
    if f:
        return 200, f[0], f[1]
    if path.startswith('/api/') or path.startswith('/app-gateway/'):
        sys.stderr.write('[stand-in] UNKNOWN ENDPOINT %s %s\n' % (req.method, path))
        return js(core.broken_envelope('no such endpoint: ' + path))
    return 404, 'text/plain; charset=utf-8', b'not found\n'


class Server(ThreadingHTTPServer):
    daemon_threads = True
    allow_reuse_address = True
    ssl_context = None

    def handle_error(self, request, client_address):
        e = sys.exc_info()[1]
        if isinstance(e, (ssl.SSLError, ConnectionError, TimeoutError)):
            if not QUIET:
                sys.stderr.write('[stand-in] connection %s: %s\n' % (client_address, e))
        else:
            super().handle_error(request, client_address)


def main():
    global QUIET
    ap = argparse.ArgumentParser(description='Stand-in for the app server')
    ap.add_argument('--port', type=int, default=443, help='https port (0 = off)')
    ap.add_argument('--http-port', type=int, default=80, help='plain http port (0 = off)')
    ap.add_argument('--bind', default='127.0.0.1')
    ap.add_argument('--cert', default=os.path.join(HERE, 'cert.pem'))
    ap.add_argument('--key', default=os.path.join(HERE, 'key.pem'))
    ap.add_argument('--quiet', action='store_true', help='no per-request log on stderr')
    a = ap.parse_args()
    QUIET = a.quiet
    areas = load_areas()

    servers = []
    if a.port:
        s = Server((a.bind, a.port), Handler)
        s.ssl_context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        s.ssl_context.load_cert_chain(a.cert, a.key)
        servers.append(s)
    if a.http_port:
        servers.append(Server((a.bind, a.http_port), Handler))
    for s in servers:
        threading.Thread(target=s.serve_forever, daemon=True).start()

    stop = threading.Event()
    signal.signal(signal.SIGTERM, lambda *_: stop.set())
    signal.signal(signal.SIGINT, lambda *_: stop.set())
    print('stand-in server ready on %s https:%s http:%s areas: %s' %
          (a.bind, a.port, a.http_port, ', '.join(areas)), flush=True)
    while not stop.wait(1):
        pass
    for s in servers:
        s.shutdown()
        s.server_close()


if __name__ == '__main__':
    main()
