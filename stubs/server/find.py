# Stand-in for the app's server: finding jobs and taking part in them - the
# home feed and banner, cities, job search, the nearby map, a job's detail, likes and sign-up
# list, a company's and a person's page, friend requests; applying, the joined jobs by state and
# their steps (join, give up, drop out, finish, upload the work, rate), invitations, job intents.
# Request keys are those the screens post; answers carry what model/Resp.java's classes read.
#
# Shared tables (see the area rules): store.table('jobs') jobId -> the job as the API returns it
# plus '_' keys ('_owner' uid, '_created', '_city' city code, '_likes' list of uids);
# store.table('applications') "jobId:uid" -> the ONE shape every area reads and writes (this module
# owns it: new_app, set_state, history, stage): {'jobId', 'uid', 'state' (company.py's names:
# INVITED, APPLIED, WORKING, REPORTED, PAID, COMMENTED, REJECTED, EXITED), 'invited' (the employer
# invited the person; stays set once answered), 'approved' (the employer took the sign-up without
# hiring at once), 'taskId' (also the invitation's id), 'time'/'createTime', 'updateTime', 'new'
# (red point for the employer), 'content'/'images' (the sign-up note), 'data' (work uploaded),
# 'rated'/'rating' (the person rated the employer), 'staffRating' (the employer rated the person,
# who is then COMMENTED), 'history' (rows as queryHistoryRecord answers
# them, each with the 'state' it led to)}.
# Job statuses are QuickJob.statusMap's (company.py): the person side lists status 5 (published).
# Own tables: 'find_intents' (job intents of the + menu), 'find_wishes' (wishes pinned on the
# map), 'find_polymers' (the map's clusters), 'find_feed' (token -> where "change batch" goes on).
#
# The person's stage on a job, stage(a) (the 5 tabs of JobInActivity, TYPE_* 1..5, and the 'type'
# the list posts), from the state:
#   1 applying (signed up, waiting for the employer; or invited), 2 working (taken on and joined;
#   the work is uploaded meanwhile), 3 to be paid (finished), 4 finished, to evaluate (paid; stays
#   there once rated), 5 exited (cancelled, given up, dropped out, invitation refused).
#
# Test-only calls (data the employer's and profile screens of other areas make):
#   /_stub/find/job?owner=<account>&title=..[&salary&city&lat&lon&address&area&number] -> {"jobId"}
#   /_stub/find/profile?account=..&name=..[&gender&age&evaluation&logo&address&phone]
#   /_stub/find/app?jobId=..&account=..&state=<1..5>[&approve=1][&invite=1]   the employer's side
#                                       (stage 1..5 -> APPLIED/INVITED, WORKING, REPORTED, PAID, EXITED)
#   /_stub/find/intent_expire?id=..     a job intent as old as its week (inactive)
import math
import os

from core import ApiError, need, now_ms, route, control, store
import account
import chat     # owns the friendships (table 'friends')
import cloud_storage

NOT_FOUND = 100404
WRONG_STATE = 100409
FORBIDDEN = 100403

APPLYING, WORKING, TO_PAY, TO_EVALUATE, CLOSED = 1, 2, 3, 4, 5
STAGE = {'INVITED': APPLYING, 'APPLIED': APPLYING, 'WORKING': WORKING, 'REPORTED': TO_PAY,
         'PAID': TO_EVALUATE, 'COMMENTED': TO_EVALUATE, 'REJECTED': CLOSED, 'EXITED': CLOSED}
OPEN = 5        # QuickJob.statusMap: published, taking applications


def stage(a):
    """The person's tab (1..5) for an application's state."""
    return STAGE[a['state']]


def first_address(j):
    al = j.get('addressList') or []
    return al[0] if al else {'address': '', 'addressLat': 0.0, 'addressLon': 0.0, 'addressDetail': ''}

# Cities the homepage offers (Resp.CitylListResp); codes as AMap's city codes.
CITIES = [('010', '北京', 'beijing'), ('021', '上海', 'shanghai'), ('020', '广州', 'guangzhou'),
          ('0755', '深圳', 'shenzhen'), ('1852', '香港', 'xianggang')]


def jobs():
    return store.table('jobs')


def apps():
    return store.table('applications')


def _int(v, default=0):
    try:
        return int(str(v).strip())
    except (TypeError, ValueError):
        return default


def get_job(req, key='jobId'):
    j = jobs().get(_int(req.body.get(key) if key in req.body else req.body.get('id'), -1))
    if not j:
        raise ApiError(NOT_FOUND, '工作不存在')
    return j


def user_name(u):
    p = account.profile(u)
    return p.get('name') or p.get('nickName') or p.get('authedName') or u['account']


def user_avatar(u):
    p = account.profile(u)
    return p.get('avatar') or p.get('logo') or ''


def app_of(job, uid):
    return apps().get('%d:%d' % (job['id'], uid))


def signed_up(job):
    """The applications on the job that are not closed, oldest first."""
    out = [a for k, a in apps().items() if a['jobId'] == job['id'] and stage(a) != CLOSED]
    return sorted(out, key=lambda a: a['time'])


def job_view(job, viewer=None):
    """The job as the API returns it, with the viewer's own flags and live counts."""
    v = {k: val for k, val in job.items() if not k.startswith('_')}
    owner = store.user_by_id(job['_owner'])
    ups = signed_up(job)
    uid = viewer['uid'] if viewer else None
    a = app_of(job, uid) if uid else None
    v.update(applyNumber=len(ups), signUpNumber=len(ups),
             participantNumber=len([x for x in ups if stage(x) in (WORKING, TO_PAY, TO_EVALUATE)]),
             clickLikeCount=len(job.get('_likes', [])), clickCheck=1 if uid in job.get('_likes', []) else 0,
             selfPublish=uid == job['_owner'], applied=bool(a and stage(a) != CLOSED),
             currentRole=owner['role'] if owner else 1, systemUid=job['_owner'],
             signUpImage=[user_avatar(store.user_by_id(x['uid'])) for x in ups[:8]],
             user={'fullName': user_name(owner) if owner else '', 'systemUid': job['_owner'],
                   'avatar': user_avatar(owner) if owner else ''})
    if a:
        # phase 0: signed up, not yet taken on (JobInDetailActivity then cancels instead of quitting)
        v.update(taskId=a['taskId'], phase=0 if stage(a) == APPLYING else stage(a) - 1,
                 operateAction=','.join(actions(a)),
                 actionDescription=a.get('desc', ''), redPointFlag=1 if a.get('new') else 0)
    return v


def new_job(owner, title, salary=100, city='', lat=22.3, lon=114.17, address='', number=5,
            content='', work_type='', type_name=''):
    jid = store.next_id('jobId', 1001)
    t = now_ms()
    jobs()[jid] = {
        'id': jid, 'title': title, 'content': content or title, 'salary': salary,
        'startTime': t + 86400000, 'number': number, 'status': OPEN, 'jobStatus': '招聘中',
        'openApply': 1, 'publishTime': t, 'createTime': t, 'updateTime': t, 'readCount': 0,
        'workType': work_type, 'typeName': type_name, 'type': '', 'contentTag': '', 'images': '',
        'contactPeople': '', 'contactMobile': '', 'deposit': '', 'depositId': '', 'hide': '',
        'addressList': [{'address': address or title, 'addressLat': lat, 'addressLon': lon,
                         'addressDetail': ''}],
        '_owner': owner['uid'], '_created': t, '_city': city, '_likes': []}
    return jobs()[jid]


# ---- test-only seeding (data other areas' screens create) --------------------------------------
@control('/_stub/find/job')
def seed_job(req):
    """A posted job: owner=<account>&title=..[&salary&city&lat&lon&address&area&number&deposit]."""
    owner = store.user_by_account(req.arg('owner'))
    if not owner:
        raise ApiError(404, 'no account %s' % req.arg('owner'))
    j = new_job(owner, req.arg('title', '工作'), float(req.arg('salary', 100)), req.arg('city', ''),
                float(req.arg('lat', 22.3)), float(req.arg('lon', 114.17)), req.arg('address', ''),
                int(req.arg('number', 5)))
    j['addressList'][0]['areaName'] = req.arg('area', '')
    j['deposit'] = req.arg('deposit', '')
    return {'jobId': j['id']}


@control('/_stub/find/profile')
def seed_profile(req):
    """Fills a person's profile as the profile screens would: account=..&name=..[&gender&age]."""
    u = store.user_by_account(req.arg('account'))
    if not u:
        raise ApiError(404, 'no account %s' % req.arg('account'))
    p = account.profile(u)
    p.update(isCompleted=1, name=req.arg('name', ''), nickName=req.arg('name', ''))
    for k in ('gender', 'age', 'evaluation', 'logo', 'address', 'phone'):
        if req.arg(k) is not None:
            p[k] = req.arg(k)
    return {'ok': True, 'uid': u['uid']}


@control('/_stub/find/app')
def seed_app(req):
    """The employer's side of an application: jobId=..&account=..&state=<1..5>[&approve=1][&invite=1]
    (approve: the employer accepted the sign-up; invite: the employer invited the person)."""
    u = store.user_by_account(req.arg('account'))
    j = jobs().get(_int(req.arg('jobId'), -1))
    if not u or not j:
        raise ApiError(404, 'no such job or account')
    a = app_of(j, u['uid']) or new_app(j, u, '')
    st = int(req.arg('state', stage(a)))
    a['invited'] = bool(int(req.arg('invite', 0)))
    a['state'] = {APPLYING: 'INVITED' if a['invited'] else 'APPLIED', WORKING: 'WORKING', TO_PAY: 'REPORTED',
                  TO_EVALUATE: 'PAID', CLOSED: 'EXITED'}[st]
    a['approved'] = st >= WORKING or a['invited'] or bool(int(req.arg('approve', 0)))
    history(a, req.arg('note', 'employer'))
    return dict(a)


# ---- home: banner and feed ----------------------------------------------------------------------
# The home banner: pictures in stubs/server/banner/, served by the image host like an upload.
BANNERS = [('/banner/1.png', 0, ''), ('/banner/2.png', 0, ''), ('/banner/3.png', 0, '')]


@route('/enterprise/base/indexBannerQuery')           # Resp.HomeBannerResp: a bare array
def banner(req):
    out = []
    for path, link_type, link in BANNERS:
        if not store.get_file(cloud_storage.IMAGE_HOST, path):
            with open(os.path.join(os.path.dirname(__file__), path.lstrip('/')), 'rb') as f:
                store.put_file(path, f.read(), 'image/png', host=cloud_storage.IMAGE_HOST)
        out.append({'imgUrl': 'http://%s%s' % (cloud_storage.IMAGE_HOST, path), 'linkType': link_type,
                    'linkUrl': link})
    return out


def open_jobs(city=None):
    out = [j for j in jobs().values() if j.get('status') == OPEN and j.get('openApply', 1) == 1]
    if city:
        out = [j for j in out if j.get('_city') == city]
    return sorted(out, key=lambda j: (-j.get('publishTime', 0), -j['id']))     # newest first


FEED_BATCH = 10


@route('/job/jobListIndexForC')                       # Resp.JobListResp (array)
def feed(req):
    req.user = store.user_by_token(req.token)
    found = open_jobs(req.body.get('cityCode'))
    store.table('find_feed')[req.token] = FEED_BATCH
    return [job_view(j, req.user) for j in found[:FEED_BATCH]]


@route('/job/jobListIndexForCNext')                   # "change batch": the next batch, round
def feed_next(req):
    req.user = store.user_by_token(req.token)
    found = open_jobs(req.body.get('cityCode'))
    start = store.table('find_feed').get(req.token, 0)
    if start >= len(found):
        start = 0
    store.table('find_feed')[req.token] = start + FEED_BATCH
    return [job_view(j, req.user) for j in found[start:start + FEED_BATCH]]


def _dist_km(lat1, lon1, lat2, lon2):
    r = 6371.0
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lon2 - lon1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 2 * r * math.asin(math.sqrt(a))


def _float(v, default=0.0):
    try:
        return float(v)
    except (TypeError, ValueError):
        return default


# ---- cities and search ----------------------------------------------------------------------
@route('/homepage/cities')                            # Resp.CitylListResp: the cities with jobs
def cities(req):
    have = {j['_city'] for j in jobs().values() if j.get('_city')}
    return [{'cityCode': c, 'cityName': n} for c, n, _ in CITIES
            if c in have or not have]


@route('/enterprise/base/jobListQuery')               # Resp.HomeJobResp (search, filters)
def job_search(req):
    kw = (req.body.get('keyWord') or '').strip()
    lat, lon = _float(req.body.get('latitude')), _float(req.body.get('longitude'))
    found = [j for j in open_jobs(req.body.get('cityCode'))
             if not kw or kw in j['title'] or kw in j['content']]
    jt = req.body.get('jobType')
    if jt:
        found = [j for j in found if jt in (j.get('typeName', ''), j.get('workType', ''))]
    area = req.body.get('cityArea')
    if area:
        found = [j for j in found if any(a.get('areaName') == area for a in j.get('addressList') or [])]

    def dist(j):
        a = first_address(j)
        return _dist_km(lat, lon, a['addressLat'], a['addressLon']) if (lat or lon) else 0

    order = _int(req.body.get('orderBy'), 0)     # FilterView's sorts: 0 newest, 1 nearest, 2 best paid
    if order == 1:
        found.sort(key=dist)
    elif order == 2:
        found.sort(key=lambda j: -j['salary'])
    size = max(1, _int(req.body.get('pageSize'), 15))
    start = (max(1, _int(req.body.get('pageStart'), 1)) - 1) * size
    out = []
    for j in found[start:start + size]:
        a, d = first_address(j), dist(j)
        out.append({'jobId': j['id'], 'industryType': j.get('typeName', ''), 'jobTitle': j['title'],
                    'salary': j['salary'], 'lat': str(a['addressLat']), 'lon': str(a['addressLon']),
                    'deposit': j.get('deposit', ''), 'distance': '%.1f' % (d * 1000), 'publishDate': j.get('publishTime', 0),
                    'jobType': j.get('workType', '')})
    return out


@route('/common/systemParam')                         # Resp.AreaListResp: paramType CITYAREA
def system_param(req):
    """The areas open jobs are in, as "area,city" (LocationAddress.areaName, the job's city)."""
    rows = []
    for j in open_jobs():
        for a in j.get('addressList') or []:
            row = '%s,%s' % (a.get('areaName'), j.get('_city'))
            if a.get('areaName') and row not in rows:
                rows.append(row)
    return [{'paramType': 'CITYAREA', 'paramName': r} for r in rows]


# ---- a job's detail, likes, sign-up list ------------------------------------------------------
@route('/job/getJobDetail')                           # Resp.JobDetailResp
def job_detail(req):
    req.user = store.user_by_token(req.token)
    j = get_job(req)
    j['readCount'] = j.get('readCount', 0) + 1
    return job_view(j, req.user)
# /job/getJobDetailForB is company.py's (the company's own job, with its repeats and appended job).


@route('/job/jobClickLike', auth=True)
def job_like(req):
    j = get_job(req)
    if req.user['uid'] in j.setdefault('_likes', []):
        raise ApiError(WRONG_STATE, '已经点过赞了')
    j['_likes'].append(req.user['uid'])
    return {'clickLikeCount': len(j['_likes'])}


def page_of(items, req, size=20):
    size = max(1, _int(req.body.get('pageSize'), size))
    page = max(1, _int(req.body.get('pageStart'), 1))
    chunk = items[(page - 1) * size:page * size]
    return chunk, {'pageNo': page, 'pageSize': size, 'totalPage': (len(items) + size - 1) // size,
                   'lastPage': page * size >= len(items)}


@route('/job/getSignUpList')                          # Resp.EnrolledListResp {data:[EnrolledPerson]}
def signup_list(req):
    j = get_job(req)
    rows = []
    for a in signed_up(j):
        u = store.user_by_id(a['uid'])
        p = account.profile(u)
        rows.append({'uid': u['uid'], 'imageUrl': user_avatar(u), 'name': user_name(u),
                     'gender': p.get('gender', ''), 'age': _int(p.get('age')),
                     'isAuthen': p.get('authenticationStatus', 'NONE')})
    chunk, page = page_of(rows, req)
    return {'data': chunk, 'page': page}


# ---- a company's and a person's page ----------------------------------------------------------
def _short_job(j):
    a = first_address(j)
    return {'id': j['id'], 'systemUid': j['_owner'], 'image': '', 'latitude': a['addressLat'],
            'longitude': a['addressLon'], 'publishTime': j.get('publishTime', 0), 'title': j['title'],
            'salary': j['salary'], 'type': 0, 'typeName': j.get('typeName', ''), 'workType': j.get('workType', ''),
            'currentRole': store.user_by_id(j['_owner'])['role']}


def posted_by(uid):
    return sorted([j for j in jobs().values() if j['_owner'] == uid], key=lambda j: -j.get('publishTime', 0))


def joined_by(uid):
    keys = [a['jobId'] for a in apps().values()
            if a['uid'] == uid and stage(a) in (WORKING, TO_PAY, TO_EVALUATE)]
    return [jobs()[k] for k in keys if k in jobs()]


def the_user(req, key='userId'):
    u = store.user_by_id(req.body.get(key) if req.body.get(key) is not None else req.body.get('id'))
    if not u:
        raise ApiError(NOT_FOUND, '用户不存在')
    return u


@route('/enterprise/info/getEnterpriseDetail')        # Resp.CompanyDetailResp
def company_detail(req):
    u = the_user(req)
    if u['role'] != 2:
        raise ApiError(NOT_FOUND, '企业不存在')
    p = account.profile(u)
    mine = posted_by(u['uid'])
    return {'systemUid': u['uid'], 'name': user_name(u), 'logo': p.get('logo', ''),
            'phone': p.get('phone', ''), 'address': p.get('address', ''),
            'busunessScope': p.get('busunessScope', ''), 'images': p.get('images', ''),
            'introduction': p.get('introduction', ''), 'jobCount': len(mine),
            'vip': str(p.get('vip', '0')), 'email': p.get('email', ''),
            'contactPeople': p.get('contactPeople', ''), 'addressList': p.get('addressList') or [],
            'webSiteUrl': p.get('webSiteUrl', ''),
            'jobList': [_short_job(j) for j in mine if j.get('status') == OPEN]}


@route('/person/info/getPersonDetail')                # Resp.PersonDetailResp
def person_detail(req):
    u = the_user(req)
    p = account.profile(u)
    return {'systemUid': u['uid'], 'name': user_name(u), 'gender': p.get('gender', ''),
            'age': _int(p.get('age')), 'birthday': u.get('birthday') or 0, 'avatar': user_avatar(u),
            'evaluation': p.get('evaluation', ''), 'lastLocation': u.get('address', ''),
            'jobRelease': len(posted_by(u['uid'])), 'jobParticipant': len(joined_by(u['uid'])),
            'vip': _int(p.get('vip')), 'auth': 1 if p.get('authenticationStatus') == 'PASSED' else 0}


@route('/person/info/getPersonReleaseJobs')           # Resp.JobPosRelListResp
def person_release_jobs(req):
    chunk, page = page_of([_short_job(j) for j in posted_by(the_user(req)['uid'])], req)
    return {'data': chunk, 'page': page}


@route('/person/info/getPersonJoinJobs')              # Resp.JobPosRelListResp
def person_join_jobs(req):
    chunk, page = page_of([_short_job(j) for j in joined_by(the_user(req)['uid'])], req)
    return {'data': chunk, 'page': page}


# friend status (Resp.FriendStatusResp, PersonDetailActivity's constants): -1 oneself,
# 0 not friends, 1 I asked, 2 friends, 3 refused, 4 they asked me.
# Friendships are chat.py's table 'friends' (the contacts and new-friends list read it): a request
# made here is read there through chat.friend_status / chat.friend_apply.
@route('/friend/status', auth=True)
def friend_status(req):
    other = the_user(req, 'id')['uid']
    me = req.user['uid']
    if other == me:
        return {'status': -1}
    return {'status': chat.friend_status(me, other)}


@route('/friend/apply', auth=True)
def friend_apply(req):
    other = the_user(req, 'id')['uid']
    me = req.user['uid']
    if other == me:
        raise ApiError(WRONG_STATE, '不能加自己为好友')
    if chat.friend_status(me, other) == 2:
        raise ApiError(WRONG_STATE, '已经是好友了')
    chat.friend_apply(me, other)             # both asked: friends
    return {}


# ---- applying and the joined jobs ---------------------------------------------------------------
def new_app(job, u, content='', images='', state='APPLIED'):
    """A person's application on a job in the shared shape (state APPLIED, or INVITED: the
    employer's invitation, whose id is the taskId)."""
    t = now_ms()
    a = {'jobId': job['id'], 'uid': u['uid'], 'state': state, 'approved': False,
         'invited': state == 'INVITED', 'taskId': store.next_id('taskId', 5001), 'time': t,
         'createTime': t, 'updateTime': t, 'content': content, 'images': images, 'history': [],
         'new': state != 'INVITED'}
    apps()['%d:%d' % (job['id'], u['uid'])] = a
    if state != 'INVITED':
        chat.join_group(job, u['uid'])
    return a


def set_state(a, state, action=None, desc=None, **extra):
    """Moves an application to state, with a history row (action: a verb of ACTION_TEXT, else
    the state's own description desc)."""
    a['state'], a['updateTime'] = state, now_ms()
    if state != 'INVITED':
        chat.join_group(jobs()[a['jobId']], a['uid'])
    history(a, action or state, desc=desc, **extra)


ACTION_TEXT = {'apply': '报名了工作', 'cancel': '取消了报名', 'join': '确定参加工作',
               'giveUp': '放弃了工作', 'dropOut': '退出了工作', 'finish': '完成了工作',
               'upload': '提交了工作资料', 'comment': '评价了雇主', 'agree': '接受了邀请',
               'reject': '拒绝了邀请', 'employer': '雇主处理了申请'}


def history(a, action, desc=None, **extra):
    u = store.user_by_id(a['uid'])
    h = {'id': store.next_id('histId'), 'employeeName': user_name(u), 'phase': str(stage(a)),
         'action': action, 'createTime': now_ms(), 'state': a['state'], 'time': now_ms(),
         'actionDescription': desc or ACTION_TEXT.get(action, action), 'stuffDescription': '',
         'stuffImages': '', 'score': 0, 'tagNames': ''}
    h.update(extra)
    a['history'].append(h)
    a['desc'] = h['actionDescription']


def actions(a):
    """JobInDetailActivity.refreshAction's codes for the person's state on the job."""
    s = stage(a)
    if a['state'] == 'INVITED':             # the employer invited the person
        return ['job_detail', 'agree_invite', 'refuse_invite', 'chat']
    if s == APPLYING and not a.get('approved'):
        return ['job_detail', 'cancel_apply', 'chat']
    if s == APPLYING:                       # approved or invited: confirm or give up
        return ['job_detail', 'determine_participation', 'give_up', 'chat']
    if s == WORKING:
        return ['job_detail', 'finish_job', 'upload_data', 'chat', 'quit_job']
    if s == TO_EVALUATE and not a.get('rated'):
        return ['job_detail', 'evaluate', 'chat']
    return ['job_detail', 'chat'] if s != CLOSED else ['job_detail']


def my_app(req, states=None):
    j = get_job(req)
    a = app_of(j, req.user['uid'])
    if not a:
        raise ApiError(WRONG_STATE, '你没有报名这份工作')
    if states is not None and stage(a) not in states:
        raise ApiError(WRONG_STATE, '当前状态不能进行此操作')
    return j, a


@route('/job/apply/applyJob', auth=True)
def apply_job(req):
    j = get_job(req)
    u = req.user
    if u['role'] != 1:
        raise ApiError(FORBIDDEN, '企业账号不能报名')
    if j['_owner'] == u['uid']:
        raise ApiError(WRONG_STATE, '不能报名自己发布的工作')
    if j.get('status') != OPEN or j.get('openApply', 1) != 1:
        raise ApiError(WRONG_STATE, '该工作已停止报名')
    a = app_of(j, u['uid'])
    if a and stage(a) != CLOSED:
        raise ApiError(WRONG_STATE, '你已经报名了')
    working = [x for x in signed_up(j) if stage(x) in (WORKING, TO_PAY, TO_EVALUATE)]
    if j['number'] > 0 and len(working) >= j['number']:     # as QuickJob.isFull: the places taken
        raise ApiError(WRONG_STATE, '报名人数已满')
    a = new_app(j, u, req.body.get('content') or '', req.body.get('images') or '')
    history(a, 'apply', stuffDescription=a['content'], stuffImages=a['images'])
    if j.get('autoAgree') == 1:         # company.py's "hire applicants at once" switch
        set_state(a, 'WORKING', desc='被录用，开始工作')
    return {}


@route('/job/apply/cancelApply', auth=True)
def cancel_apply(req):
    j, a = my_app(req, (APPLYING,))
    set_state(a, 'EXITED', 'cancel')
    return {}


@route('/job/apply/joinJob', auth=True)
def join_job(req):
    j, a = my_app(req, (APPLYING,))
    if not a.get('approved'):
        raise ApiError(WRONG_STATE, '雇主还没有通过你的报名')
    set_state(a, 'WORKING', 'join')
    return {}


@route('/job/apply/giveUpJob', auth=True)
def give_up_job(req):
    j, a = my_app(req, (APPLYING,))
    if not a.get('approved'):
        raise ApiError(WRONG_STATE, '雇主还没有通过你的报名')
    set_state(a, 'EXITED', 'giveUp')
    return {}


@route('/job/task/dropOutJob', auth=True)
def drop_out_job(req):
    j, a = my_app(req, (WORKING,))
    set_state(a, 'EXITED', 'dropOut')
    return {}


@route('/job/task/finishJobTask', auth=True)
def finish_job(req):
    j, a = my_app(req, (WORKING,))
    set_state(a, 'REPORTED', 'finish')
    return {}


@route('/job/task/uploadJobData', auth=True)
def upload_job_data(req):
    j, a = my_app(req, (WORKING,))
    desc, images = req.body.get('content') or req.body.get('description') or '', req.body.get('images') or ''
    if not desc and not images:
        raise ApiError(100004, '请填写工作资料')
    a.setdefault('data', []).append({'content': desc, 'images': images, 'time': now_ms()})
    history(a, 'upload', stuffDescription=desc, stuffImages=images)
    return {}


def _invites(req):
    """The invitations (taskIds of INVITED applications) named by inviteIdList, the caller's."""
    ids = req.body.get('inviteIdList') or []
    ids = [_int(i) for i in (ids if isinstance(ids, list) else str(ids).split(','))]
    out = [a for a in apps().values() if a['taskId'] in ids and a['uid'] == req.user['uid']]
    if not out or len(out) != len(ids) or not all(a.get('invited') for a in out):
        raise ApiError(NOT_FOUND, '该邀请不存在')
    if any(a['state'] != 'INVITED' for a in out):
        raise ApiError(100006, '该邀请已处理')
    return out


# The one owner of the invitation answers (the invitations conversation, chat.py's screens, and
# the joined jobs' screens post them): agreeing hires the person, refusing closes the application.
@route('/job/invite/agreeInvites', auth=True)
def agree_invites(req):
    for a in _invites(req):
        set_state(a, 'WORKING', 'agree')
    return {}


@route('/job/invite/rejectInvited', auth=True)
def reject_invited(req):
    for a in _invites(req):
        set_state(a, 'REJECTED', 'reject')
    return {}


@route('/job/queryMyJobList', auth=True)              # Resp.JobListResp {data, ext, page}
def my_job_list(req):
    uid = req.user['uid']
    mine = [a for a in apps().values() if a['uid'] == uid]
    t = _int(req.body.get('type'))
    rows = [a for a in mine if t == 0 or stage(a) == t]
    if req.body.get('jobId') not in (None, ''):
        rows = [a for a in rows if a['jobId'] == _int(req.body.get('jobId'))]
    rows.sort(key=lambda a: -a['time'])
    chunk, page = page_of([job_view(jobs()[a['jobId']], req.user) for a in rows], req)
    count = lambda s: len([a for a in mine if stage(a) == s])
    return {'data': chunk, 'page': page,
            'ext': {'applying': count(APPLYING), 'working': count(WORKING), 'toPay': count(TO_PAY),
                    'toEvaluated': len([a for a in mine if stage(a) == TO_EVALUATE and not a.get('rated')]),
                    'toPublish': 0, 'checking': 0}}


def person_history(req):
    """The caller's own steps on a job (company.py's /job/queryHistoryRecord answers with this
    when the caller is not the job's owner)."""
    j = get_job(req)
    a = app_of(j, req.user['uid'])
    if not a:
        if j['_owner'] != req.user['uid']:
            raise ApiError(WRONG_STATE, '你没有报名这份工作')
        return []
    return list(reversed(a['history']))


# ---- rating the employer ------------------------------------------------------------------------
COMMENT_TAGS = ['准时发薪', '态度友好', '工作轻松', '描述属实', '环境舒适', '沟通顺畅', '管理混乱', '拖欠工资']


@route('/job/comment/tagList')
def comment_tags(req):
    return [{'id': i + 1, 'name': n} for i, n in enumerate(COMMENT_TAGS)]


@route('/job/comment/commentTask', auth=True)       # EvaActivity: score, tagIds, extendsTags
def comment_task(req):
    j = get_job(req)
    by_employer = j['_owner'] == req.user['uid']     # the employer rates a paid staff member (commentSrc 2)
    if by_employer:
        a = app_of(j, _int(req.body.get('userUId'), -1))
        if not a:
            raise ApiError(WRONG_STATE, '该人员未参与此工作')
        if a['state'] == 'COMMENTED':
            raise ApiError(WRONG_STATE, '已经评价过了')
        if a['state'] != 'PAID':
            raise ApiError(WRONG_STATE, '当前状态不能进行此操作')
        rated = store.user_by_id(a['uid'])
    else:
        j, a = my_app(req, (TO_EVALUATE,))
        if a.get('rated'):
            raise ApiError(WRONG_STATE, '已经评价过了')
        target = req.body.get('userUId')
        if target not in (None, '', 0) and _int(target) != j['_owner']:
            raise ApiError(WRONG_STATE, '只能评价这份工作的雇主')
        rated = store.user_by_id(j['_owner'])
    score = _int(req.body.get('score'))
    if not 1 <= score <= 5:
        raise ApiError(100004, '请选择评价星级')
    ids = [t for t in str(req.body.get('tagIds') or '').split(',') if t]
    extra = [t for t in str(req.body.get('extendsTags') or '').split(',') if t]
    if not ids and not extra:
        raise ApiError(100004, '请选择评价标签')
    rated.setdefault('find_ratings', []).append({'jobId': j['id'], 'from': req.user['uid'],
                                                 'score': score, 'tagIds': ids, 'tags': extra})
    if by_employer:
        a['staffRating'] = {'score': score, 'tagIds': ids, 'tags': extra}
        set_state(a, 'COMMENTED', desc='已评价', score=score, tagNames=','.join(extra))
        return {}
    a['rated'] = True
    a['rating'] = {'score': score, 'tagIds': ids, 'tags': extra}
    history(a, 'comment', score=score, tagNames=','.join(extra))
    return {}


# ---- tags and job intents -----------------------------------------------------------------------
# The tag tree commonTagQuery walks: tagId -1 -> industries, an industry -> its job types, a job
# type -> the strengths a person can name. (tagId, name, children)
TAG_TREE = [
    (1, '餐饮', [(101, '服务员', [(1011, '形象好'), (1012, '能吃苦'), (1013, '会英语')]),
                 (102, '传菜员', [(1021, '手脚快'), (1022, '能吃苦')]),
                 (103, '洗碗工', [(1031, '能吃苦'), (1032, '夜班')])]),
    (2, '促销', [(201, '发传单', [(2011, '能说会道'), (2012, '周末有空')]),
                 (202, '导购', [(2021, '形象好'), (2022, '会粤语')])]),
    (3, '家政', [(301, '保洁', [(3011, '细心'), (3012, '有经验')]),
                 (302, '搬家', [(3021, '力气大'), (3022, '有车')])]),
]
# A company's menu (appType 1) also offers network jobs, tag 10001 (MenuItemClickListener), whose
# children are the network job types PostNetPartTimeJobActivity asks TagActivity for.
NETWORK_TAG = (10001, '网络兼职', [(100011, '网络推广', []), (100012, '打字录入', []), (100013, '问卷调查', [])])


def _tag_index():
    idx = {-1: [(t[0], t[1]) for t in TAG_TREE]}
    for i, iname, kids in TAG_TREE + [NETWORK_TAG]:
        idx[i] = [(k[0], k[1]) for k in kids]
        for k, kname, leaves in kids:
            idx[k] = list(leaves)
    return idx


TAGS = _tag_index()
TAG_NAMES = {tid: name for kids in TAGS.values() for tid, name in kids}


@route('/enterprise/base/commonTagQuery')             # Resp.NewTagListResp: a bare array
def common_tag_query(req):
    tid = _int(req.body.get('tagId'), -1)
    if tid not in TAGS:
        raise ApiError(NOT_FOUND, '标签不存在')
    top = TAGS[tid] + ([NETWORK_TAG[:2]] if tid == -1 and _int(req.body.get('appType'), 0) == 1 else [])
    return [{'tagId': k, 'tagName': n,
             'tagList': [{'tagId': c, 'tagName': cn} for c, cn in TAGS.get(k, [])]}
            for k, n in top]


def intents():
    return store.table('find_intents')


INTENT_DAYS = 7       # an intent stops being shown after a week; re-activating restarts it


def intent_valid(it):
    return it['_active'] and now_ms() - it['_since'] < INTENT_DAYS * 86400000


def _near_jobs(lat, lon, km=20.0, city=None):
    out = []
    for j in open_jobs(city):
        a = first_address(j)
        d = _dist_km(lat, lon, a['addressLat'], a['addressLon'])
        if d <= km:
            out.append((d, j))
    return sorted(out, key=lambda x: x[0])


@route('/person/personalPublishIntention', auth=True)  # answered as Resp.HomeJobResp
def publish_intention(req):
    if req.user['role'] != 1:
        raise ApiError(FORBIDDEN, '企业账号不能发布求职意向')
    industry = _int(need(req, 'industryId'))
    if industry not in [t[0] for t in TAG_TREE]:
        raise ApiError(NOT_FOUND, '行业不存在')
    types, strengths = [], []
    for t in req.body.get('tagList') or []:
        types.append(t.get('tagName') or TAG_NAMES.get(_int(t.get('tagId')), ''))
        strengths += [c.get('tagName') for c in t.get('tagList') or []]
    strengths += [n for n in req.body.get('tagNames') or [] if n]
    locs = req.body.get('locations') or []
    if not types:
        raise ApiError(100004, '还未选择标签！')
    if not locs:
        raise ApiError(100004, '还未选择地址！')
    iid = store.next_id('intentId', 301)
    t = now_ms()
    first = locs[0]
    lat = _float(first.get('lati') or first.get('addressLat'))
    lon = _float(first.get('longi') or first.get('addressLon'))
    intents()[iid] = {'id': iid, 'createTime': t, 'intentWorkType': ','.join(types),
                      'intentWorkDesc': ','.join(strengths), 'locations': locs,
                      'industryId': industry, 'cityCode': req.body.get('cityCode') or '',
                      'address': first.get('address', ''), 'addressLat': lat, 'addressLon': lon,
                      '_uid': req.user['uid'], '_active': True, '_since': t}
    out = []
    for d, j in _near_jobs(lat, lon):
        a = first_address(j)
        out.append({'jobId': j['id'], 'industryType': j.get('typeName', ''), 'jobTitle': j['title'],
                    'salary': j['salary'], 'lat': str(a['addressLat']), 'lon': str(a['addressLon']),
                    'deposit': j.get('deposit', ''), 'distance': '%.1f' % (d * 1000), 'publishDate': j.get('publishTime', 0),
                    'jobType': j.get('workType', '')})
    return out


def intent_row(it):
    v = {k: val for k, val in it.items() if not k.startswith('_')}
    v['valid'] = 1 if intent_valid(it) else 0
    v['locations'] = __import__('json').dumps(it['locations'], ensure_ascii=False)
    return v


def my_intents(u):
    return [intent_row(it) for it in sorted(intents().values(), key=lambda i: -i['createTime'])
            if it['_uid'] == u['uid']]


@route('/person/personalIntentionListQuery', auth=True)   # Resp.MyIntentListResp: a bare array
def intention_list(req):
    return my_intents(req.user)


def my_intent(req):
    it = intents().get(_int(req.body.get('id'), -1))
    if not it or it['_uid'] != req.user['uid']:
        raise ApiError(NOT_FOUND, '意向不存在')
    return it


@route('/person/personalIntentionActivation', auth=True)
def intention_activation(req):
    it = my_intent(req)
    if intent_valid(it):
        raise ApiError(WRONG_STATE, '该意向已是激活状态')
    it['_active'], it['_since'] = True, now_ms()
    return {}


@route('/person/personalIntentionDelete', auth=True)      # answers the remaining intents
def intention_delete(req):
    it = my_intent(req)
    del intents()[it['id']]
    return my_intents(req.user)


@control('/_stub/find/intent_expire')
def seed_intent_expire(req):
    """Makes an intent as old as its week: id=.."""
    it = intents().get(_int(req.arg('id'), -1))
    if not it:
        raise ApiError(404, 'no intent %s' % req.arg('id'))
    it['_since'] -= INTENT_DAYS * 86400000
    return {'ok': True}


@route('/job/systemPushNetWorks', auth=True)           # Resp.RecJobListResp: jobs near the person
def system_push(req):
    mine = [it for it in intents().values() if it['_uid'] == req.user['uid'] and intent_valid(it)]
    lat, lon = (mine[-1]['addressLat'], mine[-1]['addressLon']) if mine else (22.316007, 114.171911)
    out = []
    for d, j in _near_jobs(lat, lon):
        r = _short_job(j)
        r['createTime'] = j['createTime']
        out.append(r)
    return out


# ---- the nearby map -----------------------------------------------------------------------------
# Markers ('polymers') of the area shown: jobs (type 1), people who shared their place (type 2)
# and the job wishes pinned on the map (type 3), grouped per type into cells of a quarter of the
# radius shown; a cell's items are listed again by /homepage/polymer.
def wishes():
    return store.table('find_wishes')


def _wish_row(w):
    u = store.user_by_id(w['_uid'])
    p = account.profile(u)
    return {'id': w['id'], 'systemUid': u['uid'], 'image': user_avatar(u), 'avatar': user_avatar(u),
            'latitude': w['addressLat'], 'longitude': w['addressLon'], 'createTime': w['createTime'],
            'name': user_name(u), 'gender': p.get('gender', ''), 'age': _int(p.get('age')),
            'description': w['description'], 'jobCount': len(joined_by(u['uid'])),
            'jobtimes': len(joined_by(u['uid'])), 'authStatus': 0, 'auth': 0, 'vip': 0,
            'evaluation': p.get('evaluation', ''), 'introduction': p.get('evaluation', ''),
            'address': w['address'], 'lastLocation': w['address'], 'updateTime': ''}


def _person_row(u):
    p = account.profile(u)
    return {'id': u['uid'], 'image': user_avatar(u), 'latitude': _float(u.get('latitude')),
            'longitude': _float(u.get('longitude')), 'name': user_name(u),
            'gender': p.get('gender', ''), 'lastLocatedTime': u.get('lastLoginTime', 0),
            'age': _int(p.get('age')), 'jobCount': len(joined_by(u['uid'])),
            'introduction': p.get('evaluation', ''), 'authStatus': 0}


def _map_items(lat, lon, radius_m, me):
    """(type, key, lat, lon, row) of everything within radius_m of the point."""
    out = []
    for d, j in _near_jobs(lat, lon, radius_m / 1000.0):
        a = first_address(j)
        r = _short_job(j)
        r['createTime'] = j['createTime']
        out.append((1, j['id'], a['addressLat'], a['addressLon'], r))
    for u in store.users.values():
        if u['role'] == 1 and u['uid'] != me and u.get('latitude') not in (None, '', 0):
            la, lo = _float(u['latitude']), _float(u['longitude'])
            if _dist_km(lat, lon, la, lo) * 1000 <= radius_m:
                out.append((2, u['uid'], la, lo, _person_row(u)))
    for w in wishes().values():
        if _dist_km(lat, lon, w['addressLat'], w['addressLon']) * 1000 <= radius_m:
            out.append((3, w['id'], w['addressLat'], w['addressLon'], _wish_row(w)))
    return out


@route('/homepage/map', auth=True)                     # Resp.PersonalMapMarkerResp
def map_home(req):
    lat, lon = _float(req.body.get('latitude')), _float(req.body.get('longitude'))
    radius = max(_float(req.body.get('distance')), 500.0)
    step = radius / 4 / 111000.0                       # a cell, in degrees
    cells = {}
    for t, key, la, lo, row in _map_items(lat, lon, radius, req.user['uid']):
        cells.setdefault((t, int(la // step), int(lo // step)), []).append((key, la, lo, row))
    polymers = []
    for (t, _, _), items in sorted(cells.items()):
        pid = store.next_id('polymerId')
        store.table('find_polymers')[pid] = {'type': t, 'keys': [k for k, _, _, _ in items],
                                              'lat': lat, 'lon': lon}
        p = {'id': pid, 'count': len(items), 'type': t, 'image': '',
             'latitude': sum(i[1] for i in items) / len(items),
             'longitude': sum(i[2] for i in items) / len(items)}
        if len(items) == 1:
            p[{1: 'job', 2: 'person', 3: 'personIntent'}[t]] = items[0][3]
        polymers.append(p)
    return {'polymers': polymers, 'totalCount': sum(p['count'] for p in polymers)}


@route('/homepage/polymer', auth=True)                 # Resp.HomeListResp: one cluster's items
def map_polymer(req):
    pol = store.table('find_polymers').get(_int(req.body.get('polymerId'), -1))
    if not pol:
        raise ApiError(NOT_FOUND, '该区域已更新，请刷新地图')
    t, keys = pol['type'], pol['keys']
    size, page = 20, max(1, _int(req.body.get('pageStart'), 1))
    keys_page = keys[(page - 1) * size:page * size]
    body = {'hasNextPage': 1 if page * size < len(keys) else 0, 'persons': [], 'personIntents': [],
            'jobs': []}
    for k in keys_page:
        if t == 1 and k in jobs():
            j = jobs()[k]
            a = first_address(j)
            body['jobs'].append({'jobId': j['id'], 'industryType': j.get('typeName', ''), 'jobTitle': j['title'],
                                 'salary': j['salary'], 'lat': a['addressLat'], 'lon': a['addressLon'],
                                 'deposit': j.get('deposit', ''), 'publishDate': j.get('publishTime', 0),
                                 'distance': _dist_km(pol['lat'], pol['lon'], a['addressLat'], a['addressLon']) * 1000})
        elif t == 2 and store.user_by_id(k):
            body['persons'].append(_person_row(store.user_by_id(k)))
        elif t == 3 and k in wishes():
            row = _wish_row(wishes()[k])
            row['distance'] = _dist_km(pol['lat'], pol['lon'], row['latitude'], row['longitude']) * 1000
            body['personIntents'].append(row)
    return body


@route('/person/JobIntents/add', auth=True)            # Resp.JobIntentResp (ReleaseIntentDialog)
def wish_add(req):
    if req.user['role'] != 1:
        raise ApiError(FORBIDDEN, '企业账号不能发布求职意向')
    desc = need(req, 'description')
    lat, lon = _float(req.body.get('addressLat')), _float(req.body.get('addressLon'))
    if not (lat or lon):
        raise ApiError(100004, '缺少位置')
    wid = store.next_id('wishId', 701)
    wishes()[wid] = {'id': wid, '_uid': req.user['uid'], 'address': req.body.get('address') or '',
                     'addressLat': lat, 'addressLon': lon, 'description': desc,
                     'cityCode': req.body.get('cityCode') or '', 'createTime': now_ms()}
    w = wishes()[wid]
    return {'id': wid, 'address': w['address'], 'createTime': w['createTime'], 'available': True,
            'addressLat': lat, 'addressLon': lon, 'description': desc}


@route('/homepage/me', auth=True)                      # Resp.HomeMyIntentResp: my map wishes
def map_me(req):
    return {'myIntents': [_wish_row(w) for w in sorted(wishes().values(), key=lambda w: -w['id'])
                          if w['_uid'] == req.user['uid']]}


@route('/person/JobIntents/del', auth=True)
def wish_del(req):
    w = wishes().get(_int(req.body.get('id'), -1))
    if not w or w['_uid'] != req.user['uid']:
        raise ApiError(NOT_FOUND, '意向不存在')
    del wishes()[w['id']]
    return {}


@route('/person/personalIntentionDetailsQuery')       # Resp.PersonIntentResp: a person's wish
def intention_detail(req):
    """A job intent (from the + menu, ids from 301) or a wish pinned on the map (ids from 701)."""
    iid = _int(req.body.get('id'), -1)
    it = intents().get(iid) or wishes().get(iid)
    if not it:
        raise ApiError(NOT_FOUND, '意向不存在')
    u = store.user_by_id(it['_uid'])
    p = account.profile(u)
    types = [t for t in it.get('intentWorkType', '').split(',') if t]
    strengths = [t for t in it.get('intentWorkDesc', '').split(',') if t]
    return {'systemUid': u['uid'], 'name': user_name(u), 'gender': p.get('gender', ''),
            'age': _int(p.get('age')), 'imageURL': user_avatar(u),
            'descrpiton': it.get('description') or p.get('evaluation', ''),
            'address': it.get('address', ''), 'publish': len(posted_by(u['uid'])),
            'join': len(joined_by(u['uid'])), 'vip': 0, 'auth': 0,
            'areaName': it.get('areaName', ''),
            'intentionTag': [{'tagName': t} for t in types],
            'advantageTag': [{'tagName': t} for t in strengths]}
