# Stand-in for the app's server: the shared core that the area modules (account.py, jobs.py, ...)
# build on. It holds the endpoint registries, the in-memory store and the answer envelope; it does
# no networking (server.py does). Standard library only.
#
# An area module does:
#     from core import route, control, raw, store, ApiError, need
#     @route('/user/login')                  # path after the API base ".../api"
#     def login(req): ... return {...}       # the answer's "body"; raise ApiError(code, msg) to refuse
#     @route('/qcloud/sign', auth=True)      # refused with errorCode 100001 unless header token valid
#     def sign(req): req.user ...            # the logged-in user (a dict from store.users)
#     @control('/_stub/credit')              # a test-only call, answered with plain JSON
#     def credit(req): return {...}
#     @raw('/upload/')                       # any other HTTP path prefix (e.g. file uploads)
#     def upload(req): return 200, 'text/plain', b'ok'   (or a dict -> JSON)
# Handlers run one at a time under store.lock, so they need no locking of their own but must not
# block. Area state lives in store.table('<name>') (a dict emptied by /_stub/reset) and ids come
# from store.next_id('<name>').
import json
import secrets
import threading
import time

ROUTES = {}    # API path ('/user/login') -> (handler, auth)
CONTROLS = {}  # '/_stub/...' -> handler
RAWS = {}      # path prefix -> (handler, methods)

LOGIN_INVALID = 100001   # Resp.SimpleResp.onError logs out and broadcasts ACTION_USER_STATE_INVALID
BAD_PARAM = 100004


def route(path, auth=False):
    """Registers an API endpoint; path as in Constant.URL_*, i.e. without the '/api' base."""
    def deco(fn):
        ROUTES[path] = (fn, auth)
        return fn
    return deco


def control(path):
    """Registers a test-only call under /_stub/; it answers plain JSON, not the app's envelope."""
    def deco(fn):
        CONTROLS[path] = fn
        return fn
    return deco


def raw(prefix, methods=('GET', 'POST', 'PUT')):
    """Registers a handler for any other path starting with prefix (longest prefix wins)."""
    def deco(fn):
        RAWS[prefix] = (fn, tuple(methods))
        return fn
    return deco


class ApiError(Exception):
    """Raised by a handler to refuse: answered as businessStatus status 0 with this code/message."""
    def __init__(self, code, msg):
        super().__init__(msg)
        self.code, self.msg = code, msg


class Req:
    """One request. For API calls: header/body are the app's {"header":..,"body":..};
    token is header.parameters.token (or header.token); user is its user dict or None."""
    def __init__(self, method, host, path, query, raw_body, content_type):
        self.method, self.host, self.path, self.query = method, host, path, query
        self.raw, self.content_type = raw_body, content_type
        self.header, self.body, self.form, self.files = {}, {}, {}, {}
        self.token, self.user = None, None

    def arg(self, key, default=None):
        """A test call's argument: from the query string, else the JSON body."""
        if key in self.query:
            return self.query[key]
        return self.body.get(key, default) if isinstance(self.body, dict) else default


def need(req, *keys):
    """The body values for keys; refuses (BAD_PARAM) when one is absent or empty."""
    vals = []
    for k in keys:
        v = req.body.get(k)
        if v is None or (isinstance(v, str) and not v.strip()):
            raise ApiError(BAD_PARAM, '缺少参数 %s' % k)
        vals.append(v.strip() if isinstance(v, str) else v)
    return vals[0] if len(vals) == 1 else vals


def now_ms():
    return int(time.time() * 1000)


# ---- the answer envelope, as JSHttp.ApiResponse.parseJson reads it --------------------------
# header.status 1 = the call was served (else the app shows "系统服务出错了!");
# businessStatus.status 1 = success, then body goes to the Resp class's parseBody;
# otherwise businessStatus.errorCode / errorMsg go to onError and to response.msg.
def _header(status):
    return {'status': status, 'sender': 'jobnow_gateway_V0.0.0.1',
            'receiver': 'jobnow_app_android_V0.0.0.1', 'acceptContent': 'json',
            'acceptEncoding': 'UTF-8', 'sendTime': time.strftime('%Y-%m-%d %H:%M:%S')}


def ok_envelope(body=None):
    return {'header': _header(1), 'businessStatus': {'status': 1, 'errorCode': 0, 'errorMsg': ''},
            'body': {} if body is None else body}


def fail_envelope(code, msg):
    return {'header': _header(1), 'businessStatus': {'status': 0, 'errorCode': code, 'errorMsg': msg},
            'body': {}}


def broken_envelope(msg):
    """header.status 0: the gateway itself failed (unknown endpoint, handler crash)."""
    h = _header(0)
    h['errorMsg'] = msg
    return {'header': h, 'businessStatus': {'status': 0, 'errorCode': -1, 'errorMsg': msg}, 'body': {}}


# ---- the in-memory store ---------------------------------------------------------------------
class Store:
    def __init__(self):
        self.lock = threading.RLock()
        self.reset()

    def reset(self):
        with self.lock:
            self.users = {}      # uid -> user dict (see new_user)
            self.accounts = {}   # account as the app sends it ('00086'+mobile, or e-mail) -> uid
            self.tokens = {}     # token -> uid
            self.codes = {}      # (purpose, account) -> pending check code
            self.outbox = {}     # account -> list of {'to','code','purpose','text','time'}
            self.files = {}      # (host or None, path) -> (content type, bytes), served by GET
            self.counters = {}
            self.tables = {}

    def table(self, name):
        """A dict for an area's own state, emptied by reset."""
        return self.tables.setdefault(name, {})

    def next_id(self, name, start=1):
        self.counters[name] = self.counters.get(name, start - 1) + 1
        return self.counters[name]

    # users
    def new_user(self, account, password, role):
        uid = self.next_id('uid', 10001)
        u = {'uid': uid, 'account': account, 'password': password, 'role': role,
             'createTime': now_ms(), 'transPwd': None, 'birthday': None,
             'chatUserAccount': 'u%d' % uid, 'chatUserSig': secrets.token_hex(32),
             'chatAppId': '1400000001', 'chatAccountType': '8000'}
        self.users[uid] = u
        self.accounts[account] = uid
        return u

    def user_by_id(self, uid):
        return self.users.get(int(uid)) if str(uid).isdigit() else None

    def user_by_account(self, account):
        """Exact account, or a bare mobile number with the app's '00086' area prefix added."""
        if account is None:
            return None
        uid = self.accounts.get(account) or self.accounts.get('00086' + account)
        return self.users.get(uid)

    def user_by_token(self, token):
        return self.users.get(self.tokens.get(token)) if token else None

    def new_token(self, user):
        t = secrets.token_hex(16)
        self.tokens[t] = user['uid']
        return t

    def drop_tokens(self, user):
        """Invalidates every token of the user; returns how many there were."""
        mine = [t for t, uid in self.tokens.items() if uid == user['uid']]
        for t in mine:
            del self.tokens[t]
        return len(mine)

    # check codes (the stand-in sends no SMS/e-mail: it keeps them in the outbox)
    def send_code(self, account, purpose):
        code = '%06d' % secrets.randbelow(1000000)
        self.codes[(purpose, account)] = code
        self.outbox.setdefault(account, []).append(
            {'to': account, 'code': code, 'purpose': purpose, 'time': now_ms(),
             'text': '验证码 %s' % code})
        return code

    def check_code(self, account, purpose, code, consume=False):
        ok = code is not None and self.codes.get((purpose, account)) == str(code).strip()
        if ok and consume:
            del self.codes[(purpose, account)]
        return ok

    def last_sms(self, to):
        box = self.outbox.get(to) or self.outbox.get('00086' + (to or ''))
        return box[-1] if box else None

    # files served over plain HTTP (image/video hosts)
    def put_file(self, path, data, content_type='application/octet-stream', host=None):
        self.files[(host, path)] = (content_type, data)

    def get_file(self, host, path):
        return self.files.get((host, path)) or self.files.get((None, path))

    def dump(self):
        def clean(o):
            if isinstance(o, dict):
                return {(':'.join(map(str, k)) if isinstance(k, tuple) else str(k)): clean(v)
                        for k, v in o.items()}
            if isinstance(o, (list, tuple)):
                return [clean(v) for v in o]
            if isinstance(o, (bytes, bytearray)):
                return '<%d bytes>' % len(o)
            return o
        return clean({'users': self.users, 'accounts': self.accounts, 'tokens': self.tokens,
                      'codes': self.codes, 'outbox': self.outbox, 'counters': self.counters,
                      'files': {k: v[0] + ' ' + clean(v[1]) for k, v in self.files.items()},
                      'tables': self.tables})


store = Store()


# ---- the control calls every area shares ------------------------------------------------------
@control('/_stub/reset')
def _reset(req):
    store.reset()
    return {'ok': True}


@control('/_stub/state')
def _state(req):
    return store.dump()


@control('/_stub/sms')
def _sms(req):
    m = store.last_sms(req.arg('to'))
    if not m:
        raise ApiError(404, 'no code sent to %s' % req.arg('to'))
    return m


@control('/_stub/expire')
def _expire(req):
    u = store.user_by_account(req.arg('account'))
    if not u:
        raise ApiError(404, 'no account %s' % req.arg('account'))
    return {'ok': True, 'uid': u['uid'], 'expired': store.drop_tokens(u)}


def dumps(obj):
    """One line of JSON (MultipartThread/GetThread read a single line)."""
    return json.dumps(obj, ensure_ascii=False, separators=(',', ':'))
