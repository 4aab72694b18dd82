# Stand-in for the Tencent IM service (the old TIM SDK's server side): the IM area. The app's
# com.tencent.TIM* stand-ins (stubs/java/com/tencent) talk to it in plain JSON over HTTP at
# http://im.recruitapp.example/im/<call> (POST; stubs/hosts maps the host to 127.0.0.1). It keeps
# every message in memory, per conversation, and hands them to the other side's poller.
#
# Protocol (request and answer are JSON objects; the answer has "code": 0, or "code": n and
# "error": text for a refusal, always HTTP 200):
#   /im/login   {identifier, userSig, appId, accountType} -> {session, since, conversations:
#               [{type, peer, unread}]} (unread counts messages up to since; the poller brings
#               the rest). userSig/appId must match the account's chatUserSig /
#               chatAppId when the identifier is an account's chatUserAccount. A new login
#               replaces the identifier's session: the old session's next poll answers
#               {forceOffline: true}.
#   /im/logout  {identifier, session} -> {}  (ends the session if it is still the current one)
#   /im/poll    {identifier, session, since} -> {messages: [...], since}: the messages for the
#               account with seq > since that others sent, oldest first (messages sent while it
#               was offline included: a login's since is the last seq a poll handed out).
#               An unknown session answers code 6014.
#   /im/send    {from, session, type: "C2C"|"Group", peer, elems, rand} -> {seq, time, elems}
#   /im/history {identifier, session, type, peer, count, before} -> {messages}: newest first,
#               seq < before (0 = from the newest), at most count, after the account's last clear
#   /im/read    {identifier, session, type, peer} -> {}   marks the conversation read
#   /im/deleteConversation {identifier, session, type, peer} -> {}  clears it for that account
#   /im/profiles {identifier, session, users: [id..]} -> {profiles: [{identifier, nickName}]}
#   /im/groupInfo {identifier, session, groups: [gid..]} -> {groups: [{groupId, groupName}]}
#   /im/groupSelfInfo {identifier, session, groupId} -> {recvOpt: "ReceiveAndNotify"|
#               "NotReceive"|"ReceiveNotNotify"}
# A message: {seq, time (seconds), from, type, to (receiver identifier or group id), elems, rand}.
# Elements: {kind: "text", text} | {kind: "custom", data, desc, ext} (data/ext as UTF-8 text) |
# {kind: "image", url} | {kind: "sound", url}. /im/send takes image/sound elements as
# {kind, name?, data: base64}; the file is kept and served at http://img.recruitapp.example/im/...
#
# The app's own wire format on top (imkit/IMConversation, IMMessage): a first custom element with
# desc "" whose data is the message type ("1" text, "2" image, "9" custom JSON in a second custom
# element with desc "custom", "22" image URL as text, "24"/"25" JSON {text, jobId, linkPoint,
# canJump} as text, "26" link, "27" notice) and whose ext is the alert text.
#
# Groups: a group's members get its messages. Other areas create groups and system messages with
#     import im
#     im.ensure_group(group_id, name=None, members=(identifiers...), owner=None)
#     im.add_members(group_id, identifiers); im.remove_member(group_id, identifier)
#     im.set_recv_opt(identifier, group_id, 'ReceiveNotNotify')
#     im.send_app_message(to, msg_type, text=None, custom=None, alert=None, frm=im.SYSTEM,
#                         group=False)             # e.g. a JobInvite (type 9) or a notice (25)
#     im.identifier_of(user)                       # an account's chatUserAccount
# A sender joins the group it writes to, and an account that reads a group's history joins it.
# Test calls (plain JSON): /_stub/im/send {to, msgType, text?, custom?, alert?, from?, group?},
# /_stub/im/group {groupId, name?, members?, owner?}, /_stub/im/recvOpt {identifier, groupId, opt},
# /_stub/im/messages?identifier=&peer=&type=  (what that account sees, oldest first).
import base64
import json
import secrets
import time

from core import ApiError, control, raw, store

SYSTEM = 'admin'                 # sender of the app server's system messages
IMAGE_HOST = 'http://img.recruitapp.example'
RECV_OPTS = ('ReceiveAndNotify', 'NotReceive', 'ReceiveNotNotify')

NOT_LOGGED_IN = 6014
KICKED = 6208
BAD_REQUEST = 6017
BAD_SIG = 70001
BAD_APPID = 70003


def tbl():
    t = store.table('im')
    if not t:
        t.update(messages=[], sessions={}, delivered={}, read={}, cleared={}, groups={})
    return t


def ok(**kw):
    kw['code'] = 0
    return kw


def refuse(code, msg):
    raise ApiError(code, msg)


# ---- accounts ----------------------------------------------------------------------------------
def user_of(identifier):
    for u in store.users.values():
        if u.get('chatUserAccount') == identifier:
            return u
    return None


def identifier_of(user):
    """An account's IM identifier (user dict or uid)."""
    if not isinstance(user, dict):
        user = store.user_by_id(user)
    return user and user.get('chatUserAccount')


def nickname(identifier):
    if identifier == SYSTEM:
        return '系统消息'
    u = user_of(identifier)
    if not u:
        return ''
    for key in ('person', 'enterprise'):
        p = u.get(key) or {}
        for f in ('nickName', 'name', 'authedName', 'shortName'):
            if p.get(f):
                return p[f]
    return ''


# ---- conversations -----------------------------------------------------------------------------
def conv_key(identifier, ctype, peer):
    return '%s|%s|%s' % (identifier, ctype, peer)


def peer_of(m, me):
    """The peer of message m in me's conversation list."""
    if m['type'] == 'Group':
        return m['to']
    return m['to'] if m['from'] == me else m['from']


def members(gid):
    g = tbl()['groups'].get(gid)
    return g['members'] if g else []


def visible(m, me):
    if m['from'] == me:
        return True
    if m['type'] == 'Group':
        return me in members(m['to'])
    return m['to'] == me


def in_conv(m, me, ctype, peer):
    return m['type'] == ctype and visible(m, me) and peer_of(m, me) == peer


def latest_seq(me, ctype, peer):
    seqs = [m['seq'] for m in tbl()['messages'] if in_conv(m, me, ctype, peer)]
    return max(seqs) if seqs else 0


def unread_counts(me, upto):
    """Unread per conversation among messages up to seq upto (later ones reach the poller)."""
    t = tbl()
    counts = {}
    for m in t['messages']:
        if m['from'] == me or not visible(m, me):
            continue
        if m['seq'] > upto:
            counts.setdefault((m['type'], peer_of(m, me)), 0)
            continue
        key = (m['type'], peer_of(m, me))
        ck = conv_key(me, *key)
        if m['seq'] > max(t['read'].get(ck, 0), t['cleared'].get(ck, 0)):
            counts[key] = counts.get(key, 0) + 1
        else:
            counts.setdefault(key, 0)
    return [{'type': k[0], 'peer': k[1], 'unread': n} for k, n in counts.items()]


# ---- groups ------------------------------------------------------------------------------------
def ensure_group(group_id, name=None, members=(), owner=None):
    gid = str(group_id)
    g = tbl()['groups'].setdefault(gid, {'groupId': gid, 'name': '', 'owner': owner,
                                         'members': [], 'recvOpt': {}})
    if name is not None:
        g['name'] = name
    if owner:
        g['owner'] = owner
        add_members(gid, [owner])
    add_members(gid, members)
    return g


def add_members(group_id, identifiers):
    g = tbl()['groups'].get(str(group_id)) or ensure_group(group_id)
    for i in identifiers or ():
        if i and i not in g['members']:
            g['members'].append(i)


def remove_member(group_id, identifier):
    g = tbl()['groups'].get(str(group_id))
    if g and identifier in g['members']:
        g['members'].remove(identifier)


def set_recv_opt(identifier, group_id, opt):
    if isinstance(opt, int):
        opt = RECV_OPTS[opt]
    if opt not in RECV_OPTS:
        raise ApiError(BAD_REQUEST, 'recvOpt must be one of %s' % (RECV_OPTS,))
    ensure_group(group_id)['recvOpt'][identifier] = opt


# ---- messages ----------------------------------------------------------------------------------
def keep_file(seq, i, elem, kind):
    try:
        data = base64.b64decode(elem.get('data') or '')
    except ValueError:
        refuse(BAD_REQUEST, 'bad %s data' % kind)
    name = elem.get('name') or ''
    ext = name.rsplit('.', 1)[-1].lower() if '.' in name else ('jpg' if kind == 'image' else 'amr')
    ctype = {'jpg': 'image/jpeg', 'jpeg': 'image/jpeg', 'png': 'image/png', 'gif': 'image/gif',
             'webp': 'image/webp'}.get(ext, 'application/octet-stream')
    path = '/im/%d-%d.%s' % (seq, i, ext)
    store.put_file(path, data, ctype)
    return {'kind': kind, 'url': IMAGE_HOST + path}


def clean_elems(seq, elems):
    out = []
    for i, e in enumerate(elems or []):
        kind = e.get('kind')
        if kind == 'text':
            out.append({'kind': 'text', 'text': str(e.get('text') or '')})
        elif kind == 'custom':
            out.append({'kind': 'custom', 'data': str(e.get('data') or ''),
                        'desc': str(e.get('desc') or ''), 'ext': str(e.get('ext') or '')})
        elif kind in ('image', 'sound'):
            out.append({'kind': kind, 'url': e['url']} if e.get('url') and not e.get('data')
                       else keep_file(seq, i, e, kind))
        else:
            refuse(BAD_REQUEST, 'unknown element kind %r' % kind)
    if not out:
        refuse(BAD_REQUEST, 'message without elements')
    return out


def send(frm, to, elems, group=False, rand=None):
    """Stores a message from frm to an identifier (or a group) and returns it."""
    to = str(to)
    if not to:
        refuse(BAD_REQUEST, 'no peer')
    if group:
        ensure_group(to)
        if frm != SYSTEM:
            add_members(to, [frm])
    seq = store.next_id('im_seq')
    m = {'seq': seq, 'time': int(time.time()), 'from': frm, 'type': 'Group' if group else 'C2C',
         'to': to, 'elems': clean_elems(seq, elems), 'rand': rand or secrets.randbelow(1 << 31)}
    t = tbl()
    t['messages'].append(m)
    t['read'][conv_key(frm, m['type'], peer_of(m, frm))] = seq   # own messages count as read
    return m


def send_app_message(to, msg_type, text=None, custom=None, alert=None, frm=SYSTEM, group=False):
    """A message in the app's format (see the top): type element, then the text or custom JSON."""
    elems = [{'kind': 'custom', 'desc': '', 'data': str(msg_type), 'ext': alert or ''}]
    if custom is not None:
        elems.append({'kind': 'custom', 'desc': 'custom',
                      'data': custom if isinstance(custom, str)
                      else json.dumps(custom, ensure_ascii=False)})
    if text is not None:
        elems.append({'kind': 'text', 'text': text if isinstance(text, str)
                      else json.dumps(text, ensure_ascii=False)})
    return send(frm, to, elems, group)


# ---- the calls of the app's TIM stand-in -------------------------------------------------------
def session_user(b, key='identifier'):
    """The identifier of a call, refused unless its session is the current one."""
    me = b.get(key)
    cur = tbl()['sessions'].get(me)
    if not me or cur is None:
        refuse(NOT_LOGGED_IN, 'not logged in')
    if cur != b.get('session'):
        refuse(KICKED, 'logged in on another device')
    return me


def conv_args(b):
    ctype = 'Group' if b.get('type') == 'Group' else 'C2C'
    peer = str(b.get('peer') or '')
    if not peer:
        refuse(BAD_REQUEST, 'no peer')
    return ctype, peer


def c_login(b):
    me = b.get('identifier')
    if not me:
        refuse(BAD_REQUEST, 'no identifier')
    u = user_of(me)
    if u and b.get('userSig') != u.get('chatUserSig'):
        refuse(BAD_SIG, 'userSig invalid')
    if u and str(b.get('appId')) != str(u.get('chatAppId')):
        refuse(BAD_APPID, 'sdkAppId does not match')
    t = tbl()
    t['sessions'][me] = secrets.token_hex(12)   # any older session is kicked off
    since = t['delivered'].get(me, 0)
    return ok(session=t['sessions'][me], since=since, conversations=unread_counts(me, since))


def c_logout(b):
    t = tbl()
    if b.get('identifier') and t['sessions'].get(b['identifier']) == b.get('session'):
        del t['sessions'][b['identifier']]
    return ok()


def c_poll(b):
    t = tbl()
    me = b.get('identifier')
    cur = t['sessions'].get(me)
    if not me or cur is None:
        refuse(NOT_LOGGED_IN, 'not logged in')
    if cur != b.get('session'):
        return ok(forceOffline=True)
    since = int(b.get('since') or 0)
    out = [m for m in t['messages'] if m['seq'] > since and m['from'] != me and visible(m, me)]
    since = max([since] + [m['seq'] for m in out])
    t['delivered'][me] = max(t['delivered'].get(me, 0), since)   # handed out: not again at login
    return ok(messages=out, since=since)


def c_send(b):
    frm = session_user(b, 'from')
    ctype, peer = conv_args(b)
    m = send(frm, peer, b.get('elems'), ctype == 'Group', b.get('rand'))
    return ok(seq=m['seq'], time=m['time'], elems=m['elems'])


def c_history(b):
    me = session_user(b)
    ctype, peer = conv_args(b)
    if ctype == 'Group':
        add_members(peer, [me])
    t = tbl()
    before = int(b.get('before') or 0)
    count = max(0, int(b.get('count') or 20))
    floor = t['cleared'].get(conv_key(me, ctype, peer), 0)
    msgs = [m for m in t['messages'] if m['seq'] > floor and (before <= 0 or m['seq'] < before)
            and in_conv(m, me, ctype, peer)]
    msgs.reverse()
    return ok(messages=msgs[:count])


def c_read(b):
    me = session_user(b)
    ctype, peer = conv_args(b)
    t = tbl()
    ck = conv_key(me, ctype, peer)
    t['read'][ck] = max(t['read'].get(ck, 0), latest_seq(me, ctype, peer))
    return ok()


def c_delete(b):
    me = session_user(b)
    ctype, peer = conv_args(b)
    t = tbl()
    ck = conv_key(me, ctype, peer)
    last = latest_seq(me, ctype, peer)
    t['cleared'][ck] = max(t['cleared'].get(ck, 0), last)
    t['read'][ck] = max(t['read'].get(ck, 0), last)
    return ok()


def c_profiles(b):
    session_user(b)
    return ok(profiles=[{'identifier': i, 'nickName': nickname(i)} for i in b.get('users') or []])


def c_group_info(b):
    session_user(b)
    groups = tbl()['groups']
    return ok(groups=[{'groupId': str(g), 'groupName': (groups.get(str(g)) or {}).get('name', '')}
                      for g in b.get('groups') or []])


def c_group_self(b):
    me = session_user(b)
    g = tbl()['groups'].get(str(b.get('groupId')))
    return ok(recvOpt=(g or {}).get('recvOpt', {}).get(me, 'ReceiveAndNotify'))


CALLS = {'/im/login': c_login, '/im/logout': c_logout, '/im/poll': c_poll, '/im/send': c_send,
         '/im/history': c_history, '/im/read': c_read, '/im/deleteConversation': c_delete,
         '/im/profiles': c_profiles, '/im/groupInfo': c_group_info,
         '/im/groupSelfInfo': c_group_self}


@raw('/im/', methods=('POST',))
def im_call(req):
    fn = CALLS.get(req.path.rstrip('/'))
    if fn is None:
        return {'code': BAD_REQUEST, 'error': 'no such IM call: ' + req.path}
    try:
        body = json.loads(req.raw.decode('utf-8') or '{}') if req.raw.strip() else {}
        if not isinstance(body, dict):
            raise ValueError('not an object')
    except ValueError as e:
        return {'code': BAD_REQUEST, 'error': 'bad JSON: %s' % e}
    try:
        return fn(body)
    except ApiError as e:
        return {'code': e.code, 'error': e.msg}


# ---- test calls --------------------------------------------------------------------------------
@control('/_stub/im/send')
def stub_send(req):
    to = req.arg('to')
    if not to:
        raise ApiError(404, 'to missing')
    group = str(req.arg('group', '')).lower() in ('1', 'true', 'group') or req.arg('type') == 'Group'
    return send_app_message(to, req.arg('msgType', 1), text=req.arg('text'),
                            custom=req.arg('custom'), alert=req.arg('alert'),
                            frm=req.arg('from') or SYSTEM, group=group)


@control('/_stub/im/group')
def stub_group(req):
    gid = req.arg('groupId')
    if not gid:
        raise ApiError(404, 'groupId missing')
    mem = req.arg('members') or []
    if isinstance(mem, str):
        mem = [m for m in mem.split(',') if m]
    return ensure_group(gid, req.arg('name'), mem, req.arg('owner'))


@control('/_stub/im/recvOpt')
def stub_recv_opt(req):
    set_recv_opt(req.arg('identifier'), req.arg('groupId'), req.arg('opt'))
    return {'ok': True}


@control('/_stub/im/messages')
def stub_messages(req):
    me = req.arg('identifier')
    peer = req.arg('peer')
    ctype = req.arg('type') or ('Group' if peer and peer in tbl()['groups'] else 'C2C')
    out = [m for m in tbl()['messages'] if not me or visible(m, me)]
    if me and peer:
        out = [m for m in out if in_conv(m, me, ctype, peer)]
    return {'messages': out}
