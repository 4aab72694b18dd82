# Stand-in for the app's server: the chat area - the conversation list and its
# rows, opening a chat with a person or a job's group, do-not-disturb, group members and notices,
# favorites, the leave-message banner, contacts and friend requests, reports. Request keys are those
# the screens under ui/activity/workpartner/ post; answers carry what model/Resp.java's classes read.
# The messages themselves go through the IM stand-in (im.py); this module keeps the rows.
#
# Tables:
#   chats        chatId -> one row of one account's list: {id, type, toAccount, toUID, name, image,
#                objectId, objectType, groupId, ownerUid, doNotDisturb, announcement} plus
#                '_owner' (uid whose list it is) and '_deleted' (IM seq up to which it was deleted,
#                None while shown). Types: 1 person, 2 a job's group (IM group "job<jobId>"),
#                -1 system (IM peer im.SYSTEM), -2 recommendations (peer "recommend"),
#                -3 invitations (peer "invitation"). /chat/list makes the rows the IM service's
#                conversations need: a person who wrote first, a job's group with messages, the
#                pinned system/recommendation/invitation rows.
#   favorites    id -> {id, content, imageUrl, createTime, '_owner'}
#   notices      id -> a group notice step {id, jobId, content, images, createTime, updateTime}
#   friends      id -> {id, '_from' uid (who asked), '_to' uid, status: 1 asked, 2 friends, 3 refused}
#   reports      id -> {id, typeId, objectType, objectId, content?, '_by'}
# Shared tables read: jobs (jobId -> job as find.py/company.py keep it: 'id', '_owner' the company's
# uid, '_created', '_msg' the company's standing message (company.py's saveMessageEdit writes it),
# '_announcement' its group's), applications (f"{jobId}:{uid}", find.py's shape). An invitation is
# an application in state INVITED (find.new_app), its id the taskId; find.py answers it
# (/job/invite/agreeInvites, rejectInvited); this module sends it to the invitation conversation.
# Friendships ('friends' below) are this module's: find.py's person page asks through friend_apply.
# Test-only calls (plain JSON):
#   /_stub/chat/user?account=         -> {uid, identifier, userSig, appId, session (IM, or null)}
#   /_stub/chat/job {owner, title?, leaveMessage?, members?}  -> {jobId}: a posted job of company
#                                        uid `owner` with applicants `members` (uids, comma list)
#   /_stub/chat/invite {jobId, uid}    -> {inviteId}: the company invites the person (a message in
#                                        its invitation conversation)
#   /_stub/chat/invitations            -> {invitations: [{id, jobId, uid, status 0 open, 1 agreed,
#                                        2 refused}]}, read from the INVITED-marked applications
#   /_stub/chat/recommend {jobId, uid} -> a job recommendation in the person's recommendations
#   /_stub/chat/friendRequest {from, to} (uids) -> the request the person page's button makes
#   /_stub/chat/rows?uid=, /_stub/chat/invitations, /_stub/chat/reports -> the tables, to check
import find     # owns applications (and invitations, which are applications)
import im
from account import profile
from core import ApiError, control, need, now_ms, route, store

NOT_FOUND = 100404
NOT_YOURS = 100403
SYSTEM_ROW, RECOMMEND_ROW, INVITE_ROW = -1, -2, -3
RECOMMEND_ACCOUNT, INVITE_ACCOUNT = 'recommend', 'invitation'


def uid_of(v):
    try:
        return int(v)
    except (TypeError, ValueError):
        raise ApiError(100004, '参数错误')


def display(u):
    """(name, image) of an account as the list and the members show it."""
    p = profile(u)
    name = p.get('nickName') or p.get('name') or p.get('shortName') or p.get('authedName') or ''
    if not name:
        acct = u.get('account') or ''
        name = acct[5:] if acct.startswith('00086') else acct
    return name, p.get('avatar') or p.get('logo') or ''


def job_of(job_id):
    job = store.table('jobs').get(uid_of(job_id))
    if job is None:
        raise ApiError(NOT_FOUND, '该职位不存在')
    return job


def group_account(job_id):
    return 'job%d' % int(job_id)


def job_members(job):
    """Uids in a job's group: the company and every applicant."""
    jid = job['id']
    out = [job['_owner']]
    for key, a in store.table('applications').items():
        j, _, uid = key.partition(':')
        if a['state'] == 'INVITED':      # not yet an applicant
            continue
        if str(j) == str(jid) and uid.isdigit() and int(uid) not in out:
            out.append(int(uid))
    return out


# ---- rows --------------------------------------------------------------------------------------
def rows_of(uid):
    return [r for r in store.table('chats').values() if r['_owner'] == uid]


def find_row(uid, type_, to_account):
    for r in rows_of(uid):
        if r['type'] == type_ and r['toAccount'] == to_account:
            return r
    return None


def new_row(uid, type_, to_account, **kw):
    cid = store.next_id('chat', 5001)
    r = {'id': cid, 'type': type_, 'toAccount': to_account, 'toUID': 0, 'name': '', 'image': '',
         'objectId': 0, 'objectType': 0, 'groupId': 0, 'ownerUid': 0, 'doNotDisturb': 0,
         'announcement': '', '_owner': uid, '_deleted': None}
    r.update(kw)
    store.table('chats')[cid] = r
    return r


def person_row(me, other):
    """me's row for the chat with the account other (found, shown again, or made)."""
    acct = im.identifier_of(other)
    r = find_row(me['uid'], 1, acct)
    name, image = display(other)
    if r is None:
        r = new_row(me['uid'], 1, acct, toUID=other['uid'], objectId=other['uid'],
                    objectType=other['role'])
    r.update(name=name, image=image)
    if r['_deleted'] is not None:
        r['_deleted'] = None
    return r


def join_group(job, uid):
    """Adds a person to the job's IM group as they join the job, so they get its messages from then on."""
    im.ensure_group(group_account(job['id']), job.get('title') or job.get('jobName') or '',
                    [im.identifier_of(uid)], im.identifier_of(job['_owner']))


def group_row(me, job):
    jid = job['id']
    gacct = group_account(jid)
    r = find_row(me['uid'], 2, gacct)
    if r is None:
        r = new_row(me['uid'], 2, gacct, objectId=jid, objectType=3, groupId=jid,
                    ownerUid=job['_owner'], announcement=job.get('_announcement') or '')
    r.update(name=job.get('title') or job.get('jobName') or '', image=job.get('image') or '')
    r['_deleted'] = None
    im.ensure_group(gacct, r['name'], [im.identifier_of(u) for u in job_members(job)],
                    im.identifier_of(job['_owner']))
    return r


def last_seq(identifier, ctype, peer):
    seqs = [m['seq'] for m in im.tbl()['messages'] if im.in_conv(m, identifier, ctype, peer)]
    return max(seqs) if seqs else 0


def sync_rows(me):
    """Rows for every conversation the IM service holds for me: a person who wrote first gets a
    row, a deleted row comes back when a newer message arrives; the system row is always there."""
    ident = im.identifier_of(me)
    if find_row(me['uid'], SYSTEM_ROW, im.SYSTEM) is None:
        new_row(me['uid'], SYSTEM_ROW, im.SYSTEM, name='系统消息')
    for m in im.tbl()['messages']:
        if not im.visible(m, ident):
            continue
        peer = im.peer_of(m, ident)
        if m['type'] == 'C2C':
            other = im.user_of(peer)
            if other is None:
                continue
            r = find_row(me['uid'], 1, peer)
            if r is None:
                person_row(me, other)
            elif r['_deleted'] is not None and m['seq'] > r['_deleted']:
                r['_deleted'] = None
        else:
            r = find_row(me['uid'], 2, peer)
            if r is not None and r['_deleted'] is not None and m['seq'] > r['_deleted']:
                r['_deleted'] = None
    for acct, type_, name in ((INVITE_ACCOUNT, INVITE_ROW, '工作邀请'),
                              (RECOMMEND_ACCOUNT, RECOMMEND_ROW, '推荐')):
        if find_row(me['uid'], type_, acct) is None and any(
                im.in_conv(m, ident, 'C2C', acct) for m in im.tbl()['messages']):
            new_row(me['uid'], type_, acct, name=name)   # pinned rows, made by the first message
    for job in store.table('jobs').values():      # the groups of my jobs that have messages
        gacct = group_account(job['id'])
        if find_row(me['uid'], 2, gacct) is None and me['uid'] in job_members(job) and any(
                m['type'] == 'Group' and m['to'] == gacct for m in im.tbl()['messages']):
            group_row(me, job)


def row_out(r):
    return {k: v for k, v in r.items() if not k.startswith('_')}


@route('/chat/list', auth=True)            # URL_CHAT_LIST, Resp.ChatListResp (a bare array)
def chat_list(req):
    me = req.user
    sync_rows(me)
    ident = im.identifier_of(me)
    shown = [r for r in rows_of(me['uid']) if r['_deleted'] is None]
    for r in shown:                            # names may have changed since the row was made
        other = store.user_by_id(r['toUID']) if r['type'] == 1 else None
        if other:
            r['name'], r['image'] = display(other)
    shown.sort(key=lambda r: -last_seq(ident, 'Group' if r['type'] == 2 else 'C2C', r['toAccount']))
    return [row_out(r) for r in shown]


@route('/chat/delete', auth=True)          # URL_CHAT_DELETE {id}
def chat_delete(req):
    r = store.table('chats').get(uid_of(need(req, 'id')))
    if r is None or r['_owner'] != req.user['uid'] or r['_deleted'] is not None:
        raise ApiError(NOT_FOUND, '该会话不存在')
    if r['type'] == SYSTEM_ROW:
        raise ApiError(NOT_YOURS, '系统消息不能删除')
    ident = im.identifier_of(req.user)
    r['_deleted'] = last_seq(ident, 'Group' if r['type'] == 2 else 'C2C', r['toAccount'])
    return {}


@route('/chat/chat', auth=True)            # URL_CHAT_CHAT {id, accountType}, Resp.ChatResp
def chat_open(req):
    me = req.user
    target, kind = need(req, 'id'), int(req.body.get('accountType') or 1)
    if kind == 2:                              # a job's group: its company and its applicants
        job = job_of(target)
        if me['uid'] not in job_members(job):
            raise ApiError(NOT_YOURS, '你不是该职位的成员')
        return row_out(group_row(me, job))
    other = store.user_by_id(target)
    if other is None:
        raise ApiError(NOT_FOUND, '该用户不存在')
    if other['uid'] == me['uid']:
        raise ApiError(100004, '不能和自己聊天')
    return row_out(person_row(me, other))


@route('/chat/doNotDisturb', auth=True)    # URL_DONOTDISTURB {id, doNotDisturb}
def chat_dnd(req):
    r = store.table('chats').get(uid_of(need(req, 'id')))
    if r is None or r['_owner'] != req.user['uid']:
        raise ApiError(NOT_FOUND, '该会话不存在')
    r['doNotDisturb'] = 1 if int(req.body.get('doNotDisturb') or 0) else 0
    if r['type'] == 2:                         # the IM service stops notifying this member too
        im.set_recv_opt(im.identifier_of(req.user), r['toAccount'],
                        'ReceiveNotNotify' if r['doNotDisturb'] else 'ReceiveAndNotify')
    return {}


@route('/chat/members', auth=True)         # URL_CHAT_MEMBERS {id = groupId (jobId)}
def chat_members(req):
    job = job_of(need(req, 'id'))
    uids = job_members(job)
    if req.user['uid'] not in uids:
        raise ApiError(NOT_YOURS, '你不是该群的成员')
    out = []
    for uid in uids:
        u = store.user_by_id(uid)
        if u:
            name, image = display(u)
            out.append({'systemUid': uid, 'image': image, 'name': name, 'nickName': name,
                        'toAccount': im.identifier_of(u), 'currentRole': u['role']})
    return out


# ---- group notices: the announcement and the steps of a job's group ---------------------------
def own_job(req, job_id):
    job = job_of(job_id)
    if job['_owner'] != req.user['uid']:
        raise ApiError(NOT_YOURS, '只有群主可以编辑')
    return job


def own_step(req):
    n = store.table('notices').get(uid_of(need(req, 'id')))
    if n is None:
        raise ApiError(NOT_FOUND, '该步骤不存在')
    own_job(req, n['jobId'])
    return n


@route('/chat/getNoticeSteps', auth=True)  # URL_CHAT_GETNOTICESTEPS {jobId}, Resp.GroupNoticeResp
def notice_steps(req):
    job = job_of(need(req, 'jobId'))
    if req.user['uid'] not in job_members(job):
        raise ApiError(NOT_YOURS, '你不是该群的成员')
    steps = [n for n in store.table('notices').values() if n['jobId'] == job['id']]
    return sorted(steps, key=lambda n: n['id'])


@route('/chat/addStep', auth=True)         # URL_CHAT_ADDSTEP {jobId, content, images}
def notice_add(req):
    job = own_job(req, need(req, 'jobId'))
    nid = store.next_id('notice')
    store.table('notices')[nid] = {'id': nid, 'jobId': job['id'], 'content': need(req, 'content'),
                                   'images': req.body.get('images') or '', 'createTime': now_ms(),
                                   'updateTime': now_ms()}
    return {'id': nid}


@route('/chat/modifyStep', auth=True)      # URL_CHAT_MODIFYSTEP {id, content, images}
def notice_modify(req):
    n = own_step(req)
    n.update(content=need(req, 'content'), images=req.body.get('images') or '', updateTime=now_ms())
    return {}


@route('/chat/deleteStep', auth=True)      # URL_CHAT_DELETESTEP {id}
def notice_delete(req):
    del store.table('notices')[own_step(req)['id']]
    return {}


@route('/chat/announce', auth=True)        # URL_CHAT_ANNOUNCE {id = groupId, announcement}
def announce(req):
    job = own_job(req, need(req, 'id'))
    text = req.body.get('announcement') or ''
    for r in store.table('chats').values():   # every member's row of the group
        if r['type'] == 2 and r['toAccount'] == group_account(job['id']):
            r['announcement'] = text
    job['_announcement'] = text
    return {}


# ---- favorites ---------------------------------------------------------------------------------
@route('/favorites/getFavoritesListByUid', auth=True)   # Resp.FavResp
def fav_list(req):
    mine = [f for f in store.table('favorites').values() if f['_owner'] == req.user['uid']]
    mine.sort(key=lambda f: -f['id'])
    return [row_out(f) for f in mine]


@route('/favorites/saveFavoritesEdit', auth=True)      # {id?, content, imageUrl}
def fav_save(req):
    content = req.body.get('content') or ''
    images = req.body.get('imageUrl') or ''
    if not content.strip() and not images.strip():
        raise ApiError(100004, '收藏内容不能为空')
    favs = store.table('favorites')
    fid = req.body.get('id')
    if fid:
        f = favs.get(uid_of(fid))
        if f is None or f['_owner'] != req.user['uid']:
            raise ApiError(NOT_FOUND, '该收藏不存在')
    else:
        fid = store.next_id('favorite')
        f = favs[fid] = {'id': fid, 'createTime': now_ms(), '_owner': req.user['uid']}
    f.update(content=content, imageUrl=images)
    return {'id': f['id']}


@route('/favorites/deleteFavorites', auth=True)        # {id}
def fav_delete(req):
    favs = store.table('favorites')
    f = favs.get(uid_of(need(req, 'id')))
    if f is None or f['_owner'] != req.user['uid']:
        raise ApiError(NOT_FOUND, '该收藏不存在')
    del favs[f['id']]
    return {}


@route('/favorites/getMessageByJobId', auth=True)      # URL_GETMESSAGEBYJOBID, Resp.LeaveMsgListResp
def leave_messages(req):
    """The companies' standing messages: of one job ({jobIds}) or of a company's jobs that the
    caller applied to ({toSystemUid}, the chat's banner)."""
    jobs = store.table('jobs')
    if req.body.get('jobIds') not in (None, ''):
        ids = req.body['jobIds'] if isinstance(req.body['jobIds'], list) else [req.body['jobIds']]
        picked = [jobs[int(i)] for i in ids if str(i).isdigit() and int(i) in jobs]
    else:
        company = uid_of(need(req, 'toSystemUid'))
        me = req.user['uid']
        picked = [j for j in jobs.values() if j.get('_owner') == company
                  and ('%s:%s' % (j['id'], me)) in store.table('applications')]
    return [{'jobId': j['id'], 'title': j.get('title') or j.get('jobName') or '',
             'content': j['_msg']} for j in picked if j.get('_msg')]


# ---- the jobs a person and a company share (PersonChatDetailActivity, InteractJobListActivity) --
PAGE = 20


def shared_jobs(req):
    """Jobs of the company (employerId) that the person (employeeId) applied to, newest first;
    the caller must be one of the two."""
    person, company = uid_of(need(req, 'employeeId')), uid_of(need(req, 'employerId'))
    me = req.user['uid']
    if me not in (person, company):
        raise ApiError(NOT_YOURS, '无权查看')
    apps = store.table('applications')
    jobs = [j for j in store.table('jobs').values() if j.get('_owner') == company
            and '%s:%s' % (j['id'], person) in apps]
    jobs.sort(key=lambda j: -(j.get('_created') or 0))
    return jobs


def job_row(j):
    return {'id': j['id'], 'systemUid': j.get('_owner'), 'image': j.get('image') or '',
            'latitude': j.get('latitude') or 0, 'longitude': j.get('longitude') or 0,
            'publishTime': j.get('_created') or 0, 'title': j.get('title') or '',
            'salary': j.get('salary') or 0, 'type': j.get('type') or 1,
            'typeName': j.get('typeName') or '', 'workType': j.get('workType') or '',
            'currentRole': 2}


@route('/job/getChatSetUp', auth=True)     # URL_GETCHATSETUP, Resp.NewJobPosRelListResp
def chat_setup(req):
    jobs = shared_jobs(req)
    return {'jobCount': len(jobs), 'jobList': [job_row(j) for j in jobs[:3]]}


@route('/job/interactJobs', auth=True)     # URL_INTERACTJOBS {pageStart,..}, Resp.JobPosRelListResp
def interact_jobs(req):
    jobs = shared_jobs(req)
    page = max(1, int(req.body.get('pageStart') or 1))
    part = jobs[(page - 1) * PAGE:page * PAGE]
    return {'data': [job_row(j) for j in part],
            'page': {'lastPage': page * PAGE >= len(jobs), 'totalRow': len(jobs),
                     'totalPage': (len(jobs) + PAGE - 1) // PAGE}}


# ---- invitations and recommendations, each a conversation of its own ---------------------------
# invitations  id -> {id, jobId, uid (the person invited), status 0 open, 1 agreed, 2 refused}
def public(job):
    return {k: v for k, v in job.items() if not k.startswith('_')}


def invite(job, person):
    """A company's invitation of a person to a job: kept, and sent to the person's invitation
    conversation as the app's type 9 JobInvite message."""
    a = find.new_app(job, person, state='INVITED')
    find.history(a, 'INVITED', desc='收到了邀请')
    iid = a['taskId']
    payload = {'type': 'JobInvite', 'invite': {'id': iid, 'job': {
        'id': job['id'], 'title': job.get('title') or '', 'salary': job.get('salary') or 0,
        'typeName': job.get('typeName') or ''}}}
    im.send_app_message(im.identifier_of(person), 9, custom=payload,
                        alert='邀请您参加工作：%s' % (job.get('title') or ''), frm=INVITE_ACCOUNT)
    return iid


# /job/invite/agreeInvites and /job/invite/rejectInvited are find.py's (one owner of invitations).


@route('/job/recommendJobList', auth=True)  # URL_JOB_RECOMMENDJOBLIST, Resp.JobListResp
def recommend_jobs(req):
    """Open jobs the person has not applied to, newest first."""
    me = req.user['uid']
    apps = store.table('applications')
    jobs = [j for j in store.table('jobs').values() if j.get('_owner') != me
            and '%s:%s' % (j['id'], me) not in apps and j.get('status') == find.OPEN]
    jobs.sort(key=lambda j: -(j.get('_created') or 0))
    return {'data': [public(j) for j in jobs[:20]]}


# ---- contacts and friend requests -------------------------------------------------------------
# A record is one pair of accounts: '_from' asked '_to'; status 1 asked, 2 friends, 3 refused.
def friend_rec(a, b):
    for f in store.table('friends').values():
        if {f['_from'], f['_to']} == {a, b}:
            return f
    return None


def friend_status(me, other):
    """As PersonDetailActivity reads it: 0 none, 1 I asked, 2 friends, 3 refused, 4 asked me."""
    f = friend_rec(me, other)
    if f is None:
        return 0
    if f['status'] == 1:
        return 1 if f['_from'] == me else 4
    return f['status']


def other_user(req):
    other = store.user_by_id(need(req, 'id'))
    if other is None:
        raise ApiError(NOT_FOUND, '该用户不存在')
    if other['uid'] == req.user['uid']:
        raise ApiError(100004, '不能添加自己')
    return other


def friend_list(me):
    out = []
    for f in store.table('friends').values():
        if me not in (f['_from'], f['_to']) or f['status'] == 3:
            continue
        other = store.user_by_id(f['_to'] if f['_from'] == me else f['_from'])
        if other is None:
            continue
        name, image = display(other)
        out.append({'id': f['id'], 'friendUid': other['uid'], 'image': image, 'name': name,
                    'type': 1 if other['role'] == 1 else 2, 'status': friend_status(me, other['uid'])})
    return out


@route('/friend/list', auth=True)          # URL_FRIEND_LIST, Resp.FriendListResp (a bare array)
def friends(req):
    return friend_list(req.user['uid'])


def friend_apply(me, other):
    """me asks other to be friends (the button on a person's page, URL_FRIEND_APPLY, is the home
    area's endpoint: it writes this table through here or in this shape)."""
    f = friend_rec(me, other)
    if f is not None and f['status'] == 2:
        raise ApiError(100005, '你们已经是好友了')
    if f is not None and f['status'] == 1 and f['_from'] == other:   # both asked: friends
        f['status'] = 2
        return f
    if f is None:
        fid = store.next_id('friend')
        f = store.table('friends')[fid] = {'id': fid}
    f.update(_from=me, _to=other, status=1, time=now_ms())
    return f


@route('/friend/applyAccept', auth=True)   # URL_FRIEND_APPLYACCEPT {id = the asker}, FriendListResp
def friend_accept(req):
    me, other = req.user['uid'], other_user(req)['uid']
    f = friend_rec(me, other)
    if f is None or f['status'] != 1 or f['_to'] != me:
        raise ApiError(NOT_FOUND, '没有该好友申请')
    f['status'] = 2
    return friend_list(me)


@route('/friend/delete', auth=True)        # URL_FRIEND_DELETE {id = the other account}
def friend_delete(req):
    f = friend_rec(req.user['uid'], uid_of(need(req, 'id')))
    if f is None:
        raise ApiError(NOT_FOUND, '该好友不存在')
    del store.table('friends')[f['id']]
    return {}


# ---- reports (IllegalActivity) -----------------------------------------------------------------
ILLEGAL_TYPES = [(1, '色情低俗'), (2, '广告骚扰'), (3, '政治敏感'), (4, '欺诈骗钱'), (5, '违法（暴力恐怖、违禁品等）')]


@route('/illegal/types', auth=True)        # URL_ILLEGAL_TYPES, Resp.IllegalListResp
def illegal_types(req):
    return [{'id': i, 'name': n} for i, n in ILLEGAL_TYPES]


@route('/illegal/report', auth=True)       # URL_ILLEGAL_REPORT {typeId, objectType "1" = a chat, objectId}
def illegal_report(req):
    type_id, obj = uid_of(need(req, 'typeId')), uid_of(need(req, 'objectId'))
    if type_id not in dict(ILLEGAL_TYPES):
        raise ApiError(100004, '请选择举报原因')
    if str(req.body.get('objectType')) == '1':
        r = store.table('chats').get(obj)
        if r is None or r['_owner'] != req.user['uid']:
            raise ApiError(NOT_FOUND, '该会话不存在')
    rid = store.next_id('report')
    store.table('reports')[rid] = {'id': rid, 'typeId': type_id, 'objectType': str(req.body.get('objectType')),
                                   'objectId': obj, '_by': req.user['uid'], 'time': now_ms()}
    return {}


@route('/job/jobReport', auth=True)        # URL_JOBREPORT {jobId, reportTypeId, content}
def job_report(req):
    job = job_of(need(req, 'jobId'))
    type_id = uid_of(need(req, 'reportTypeId'))
    if type_id not in dict(ILLEGAL_TYPES):
        raise ApiError(100004, '请选择举报原因')
    rid = store.next_id('report')
    store.table('reports')[rid] = {'id': rid, 'typeId': type_id, 'objectType': 'job',
                                   'objectId': job['id'], 'content': req.body.get('content') or '',
                                   '_by': req.user['uid'], 'time': now_ms()}
    return {}


# ---- test-only calls ---------------------------------------------------------------------------
@control('/_stub/chat/job')
def stub_job(req):
    """A posted job of company `owner` with applicants `members`, as the jobs area stores it."""
    owner = store.user_by_id(req.arg('owner'))
    if owner is None:
        raise ApiError(404, 'no owner')
    job = find.new_job(owner, req.arg('title') or 'job')
    job['_msg'] = req.arg('leaveMessage') or ''
    mem = req.arg('members') or []
    if isinstance(mem, str):
        mem = [m for m in mem.split(',') if m]
    for uid in mem:
        find.new_app(job, store.user_by_id(int(uid)))['state'] = 'WORKING'
    return {'jobId': job['id']}


@control('/_stub/chat/invite')
def stub_invite(req):
    """The company of job `jobId` invites person `uid` (the jobs area's inviteEmployees)."""
    person = store.user_by_id(req.arg('uid'))
    if person is None:
        raise ApiError(404, 'no such account')
    return {'inviteId': invite(job_of(req.arg('jobId')), person)}


@control('/_stub/chat/recommend')
def stub_recommend(req):
    """A job recommendation to person `uid` in its recommendation conversation."""
    person = store.user_by_id(req.arg('uid'))
    if person is None:
        raise ApiError(404, 'no such account')
    job = job_of(req.arg('jobId'))
    im.send_app_message(im.identifier_of(person), 9, custom={'type': 'JobRecommend', 'jobs': [public(job)]},
                        alert='为您推荐：%s' % (job.get('title') or ''), frm=RECOMMEND_ACCOUNT)
    return {'ok': True}


@control('/_stub/chat/invitations')
def stub_invitations(req):
    invs = sorted((a for a in store.table('applications').values() if a.get('invited')), key=lambda a: a['taskId'])
    return {'invitations': [{'id': a['taskId'], 'jobId': a['jobId'], 'uid': a['uid'],
                             'status': 0 if a['state'] == 'INVITED' else 2 if a['state'] == 'REJECTED' else 1}
                            for a in invs]}


@control('/_stub/chat/friendRequest')
def stub_friend_request(req):
    """Account `from` asks account `to` (uids) to be friends, as the person page's button does."""
    a, b = store.user_by_id(req.arg('from')), store.user_by_id(req.arg('to'))
    if a is None or b is None:
        raise ApiError(404, 'no such account')
    return dict(friend_apply(a['uid'], b['uid']))


@control('/_stub/chat/reports')
def stub_reports(req):
    return {'reports': list(store.table('reports').values())}


@control('/_stub/chat/rows')
def stub_rows(req):
    return {'rows': [dict(r) for r in rows_of(uid_of(req.arg('uid')))]}


@control('/_stub/chat/user')
def stub_user(req):
    """uid, IM identifier and session of an account (mobile or account as the app sends it)."""
    u = store.user_by_account(req.arg('account'))
    if u is None:
        raise ApiError(404, 'no account %s' % req.arg('account'))
    ident = im.identifier_of(u)
    return {'uid': u['uid'], 'identifier': ident, 'userSig': u['chatUserSig'],
            'appId': u['chatAppId'], 'session': im.tbl()['sessions'].get(ident)}
