# Stand-in for the app's server: the "me" area - the me tab's counters, notice and
# privacy settings, changing a password, feedback, the update check and the points page. Request
# keys are those the screens under ui/activity/setting/ and ui/activity/score/ post; answers carry
# what RespModel.CenterInfo, Resp.SysSettingsResp, Resp.UpdateVersionResp and
# Resp.ScoreInfoListResp read. Logout (/user/logout) is account.py's.
#
# Shared tables read here (written by the jobs areas, or by /_stub/me/seed in tests):
#   jobs:          jobId -> job (company.py's shape); '_owner' = the company's uid, 'status' as
#                  QuickJob.statusMap, counted by MyPostJobListActivity.TYPE_* through
#                  company.LIST_TYPES (1 to publish, 2 working, 3 closed, 4 in review)
#   applications:  "jobId:uid" -> find.py's shape; find.stage(a) is JobInActivity.TYPE_* (1 applied,
#                  2 working, 3 to pay, 4 finished, 5 exited), 'rated' once the person evaluated
# Own tables: me_prefs (uid -> preference flags), me_feedback (id -> feedback), me_version
# ('latest' -> the version the update check offers).
from account import profile
import company
import find
from core import ApiError, control, need, now_ms, route, store

WRONG_PASSWORD = 100002
NO_TRANS_PASSWORD = 100007

AUTH_TEXT = {'NONE': '未认证', 'CREATED': '认证中', 'SUBMITTED': '认证中', 'SUCCESS': '认证中',
             'PASSED': '已认证', 'NOTPASS': '认证失败', 'FAILED': '认证失败'}


def _auth_text(u):
    return AUTH_TEXT.get(profile(u).get('authenticationStatus') or 'NONE', '未认证')


def _int(v, default=0):
    try:
        return int(v)
    except (TypeError, ValueError):
        return default


# ---- the me tab: PersonalCenterFragment.loadData --------------------------------------------
@route('/person/personCenterInfoQuery', auth=True)      # URL_PERSONAL_CENTER, CenterInfo
def person_center(req):
    u = req.user
    p = profile(u)
    counts = {1: 0, 2: 0, 3: 0, 4: 0}
    for key, a in store.table('applications').items():
        if str(key).split(':')[-1] != str(u['uid']):
            continue
        t = find.stage(a)
        if t == 4 and a.get('rated'):
            continue            # finished and already evaluated: nothing left to do
        if t in counts:
            counts[t] += 1
    progress = _int(p.get('resumeProgress'))
    return {'status': _auth_text(u), 'applying': counts[1], 'working': counts[2],
            'toPay': counts[3], 'toEvaluated': counts[4],
            'resumeComplete': '已完善' if progress >= 4 else '完成%d%%' % (progress * 25),
            'nickName': p.get('nickName') or p.get('name') or '', 'systemUid': u['uid']}


@route('/person/enterpriseCenterInfoQuery', auth=True)  # URL_ENTERPRICE_CENTER, CenterInfo
def enterprise_center(req):
    u = req.user
    if u['role'] != 2:
        raise ApiError(100004, '非企业账号')
    counts = {1: 0, 2: 0, 3: 0, 4: 0}
    for job in store.table('jobs').values():
        if job.get('_owner') == u['uid']:
            for t in counts:
                if job.get('status') in company.LIST_TYPES[t]:
                    counts[t] += 1
    return {'status': _auth_text(u), 'toPublish': counts[1], 'working': counts[2],
            'yiguanbi': counts[3], 'checking': counts[4],
            'nickName': profile(u).get('name') or '', 'systemUid': u['uid']}


# ---- notice and privacy switches: NoticeSettingActivity, PrivacySettingActivity -------------
PREF_KEYS = ('pushSystemMsg', 'pushGroupChatMsg', 'accessResumeEnterprise', 'accessResumeFriend',
             'accessResumeAnonymous', 'accessJobEnterprise', 'accessJobFriend', 'accessJobAnonymous')


def _prefs(u):
    return store.table('me_prefs').setdefault(u['uid'], {k: 1 for k in PREF_KEYS})


@route('/user/getUserPreference', auth=True)            # URL_SETTING, Resp.SysSettingsResp
def get_preference(req):
    body = dict(_prefs(req.user))
    body['currentRole'] = req.user['role']
    return body


@route('/user/modifyUserPreference', auth=True)         # URL_SETTING_SET
def set_preference(req):
    changes = {k: req.body[k] for k in PREF_KEYS if k in req.body}
    if not changes:
        raise ApiError(100004, '没有要修改的设置')
    for k, v in changes.items():
        if _int(v, -1) not in (0, 1):
            raise ApiError(100004, '参数 %s 无效' % k)
    prefs = _prefs(req.user)
    for k, v in changes.items():
        prefs[k] = _int(v)
    return {}


# ---- passwords: ModifyLoginPwdActivity (pwdType 1 login, 2 transaction) ---------------------
@route('/user/modifyPwd', auth=True)                     # URL_MODIFY_PASSWORD
def modify_password(req):
    old, new = need(req, 'oldPwd', 'newPwd')
    u = req.user
    key = 'transPwd' if _int(req.body.get('pwdType'), 1) == 2 else 'password'
    if not u.get(key):
        raise ApiError(NO_TRANS_PASSWORD, '尚未设置交易密码')
    if u[key] != old:
        raise ApiError(WRONG_PASSWORD, '原密码错误')
    if new == old:
        raise ApiError(100004, '新密码不能与原密码相同')
    u[key] = new
    return {}


# ---- feedback: FeedbackActivity -------------------------------------------------------------
FEEDBACK_TYPES = {1: '功能建议', 2: '程序错误', 3: '其他'}


@route('/appversion/feedback')                           # URL_FEEDBACK
def feedback(req):
    text = need(req, 'feedback')
    t = _int(req.body.get('type'))
    if t not in FEEDBACK_TYPES:
        raise ApiError(100004, '请选择意见类型')
    fid = store.next_id('me_feedback')
    store.table('me_feedback')[fid] = {
        'id': fid, 'uid': req.user['uid'] if req.user else None, 'type': t,
        'typeName': FEEDBACK_TYPES[t], 'feedback': text, 'contact': req.body.get('contact') or '',
        'appName': req.body.get('appName'), 'fullVer': req.body.get('fullVer'), 'time': now_ms()}
    return {}


# ---- update check: SettingActivity.checkVersion ---------------------------------------------
def _ver(s):
    """'2.1.1' (or '2.1.1(1609230569)customer') -> (2, 1, 1)."""
    head = str(s or '').split('(')[0]
    return tuple(_int(x) for x in head.split('.') if x.strip().isdigit())


@route('/appversion/check')                              # URL_APPVERSION_CHECK, UpdateVersionResp
def version_check(req):
    """code 0: up to date; 1: a forced update; 2: an optional update."""
    mine = str(req.body.get('fullVer') or '')
    latest = store.table('me_version').get('latest')
    if not latest or _ver(latest['fullVer']) <= _ver(mine):
        return {'code': 0, 'currentVer': {'fullVer': mine, 'description': '',
                                          'appName': req.body.get('appName') or ''}}
    return {'code': 1 if latest.get('force') else 2,
            'currentVer': {'fullVer': latest['fullVer'], 'description': latest['description'],
                           'appName': req.body.get('appName') or ''}}


@control('/_stub/me/version')
def publish_version(req):
    """Publishes a version the update check offers: ?fullVer=2.2.0&description=..&force=0|1"""
    v = {'fullVer': req.arg('fullVer') or '9.9.9', 'description': req.arg('description') or '',
         'force': str(req.arg('force') or '0') == '1'}
    store.table('me_version')['latest'] = v
    return v


# ---- points: ScoreActivity ------------------------------------------------------------------
def _tasks(u):
    """The point tasks (name, points, done, redirectAction) as the rules page lists them."""
    p = profile(u)
    person = u['role'] != 2
    side = 'PERSON' if person else 'ENTERPRISE'
    tasks = [('新用户注册', 20, True, 'TO_%s_REGISTER_PAGE' % side),
             ('完善个人信息' if person else '完善企业资料', 10, p.get('isCompleted') == 1,
              'TO_PERSON_PERSONALINFO_PAGE' if person else 'TO_ENTERPRISE_ENTERPRISEINFO_PAGE')]
    if person:
        tasks.append(('完善个人简历', 10, _int(p.get('resumeProgress')) >= 4,
                      'TO_PERSON_FINISH_RESUME_PAGE'))
    tasks += [('实名认证', 10, p.get('authenticationStatus') == 'PASSED',
               'TO_%s_AUTHENTICATE_PAGE' % side),
              ('设置交易密码', 10, bool(u.get('transPwd')), 'TO_%s_SETPASSWORD_PAGE' % side),
              ('添加银行卡', 10, p.get('isBankCardBound') == 1, 'TO_%s_ADD_BANKCARD_PAGE' % side)]
    return tasks


@route('/score/scoreHomePage', auth=True)                # URL_SCOREHOMEPAGE, ScoreInfoListResp
def score_home(req):
    u = req.user
    total, rows = 0, []
    for name, points, done, action in _tasks(u):
        total += points if done else 0
        rows.append({'name': name, 'score': points, 'redirectAction': action,
                     'status': '已完成' if done else '去完成'})
    # repeatable points: 2 for each job posted, 1 for each job taken part in
    total += 2 * sum(1 for j in store.table('jobs').values() if j.get('_owner') == u['uid'])
    total += sum(1 for k, a in store.table('applications').items()
                 if str(k).split(':')[-1] == str(u['uid']) and find.stage(a) in (2, 3, 4))
    return {'totalScore': total, 'detailList': rows}


# ---- test data for the counters -------------------------------------------------------------
@control('/_stub/me/seed')
def seed(req):
    """Adds a job of a company (?owner=<account>&status=N) and/or an application of a person
    (?person=<account>&type=N&evaluated=0|1) to the shared tables, in the shapes above."""
    out = {}
    owner = store.user_by_account(req.arg('owner')) if req.arg('owner') else None
    person = store.user_by_account(req.arg('person')) if req.arg('person') else None
    if not owner and not person:
        raise ApiError(404, 'no such account')
    job = find.new_job(owner or person, 'job')
    job['title'] = 'job %d' % job['id']
    job['status'] = {1: 2, 2: 5, 3: 6, 4: 0}[_int(req.arg('status'), 2)]   # TYPE_* -> a status of it
    if not owner:
        job['_owner'] = job['systemUid'] = None
    out['jobId'] = job['id']
    if person:
        a = find.new_app(job, person)
        a['state'] = {1: 'APPLIED', 2: 'WORKING', 3: 'REPORTED', 4: 'PAID', 5: 'EXITED'}[_int(req.arg('type'), 1)]
        a['rated'] = str(req.arg('evaluated') or '0') == '1'
    return out
