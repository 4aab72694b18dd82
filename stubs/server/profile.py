# Stand-in for the app's server: the profile area - the personal and company
# profile, the four resume steps (education and certificates, work experience, intentions, the
# video introduction), the whole resume, and real-name / company authentication.
# Request keys are those the screens under ui/activity/resume/ and ui/activity/auth/ post; answers
# carry what model/Resp.java's classes read. Everything is kept on the user dict:
#     account.profile(u)   the person / enterprise object of the login answer, also the profile
#                          that /person/info/* and /enterprise/info/* read and write
#     u['resume']          {'educations','certs','fullTimeJobs','partTimeJobs': {id: entry},
#                           'intents': {typeId: {'industryid','typeId','typeName','tags'}},
#                           'videoUrl'}  (evaluation, introduction, avatar: on the profile)
#     u['auth']            {'current': the latest request or None, 'log': [steps]}
# Test-only calls:
#     /_stub/profile/finished?account=&title=&company=&tags=   a finished platform job of a person
#                          (writes store.table('jobs') and store.table('applications'))
#     /_stub/profile/auth?account=&pass=1|0&reason=            the platform's review decision
# Answered here only when no other area registers them (they belong to the home/jobs and me-tab
# screens): /person/personCenterInfoQuery,
# /person/enterpriseCenterInfoQuery.
import re

from account import profile
from core import ApiError, BAD_PARAM, ROUTES, control, need, now_ms, route, store

NOT_FOUND = 100404
WRONG_ROLE = 100403


def person_of(req):
    if req.user['role'] != 1:
        raise ApiError(WRONG_ROLE, '仅个人用户可用')
    return profile(req.user)


def company_of(req):
    if req.user['role'] != 2:
        raise ApiError(WRONG_ROLE, '仅企业用户可用')
    return profile(req.user)


def text(v):
    return '' if v is None else str(v)


# ---- personal profile: PersonalCompleteInfoActivity ------------------------------------------
PERSON_KEYS = ('avatar', 'nickName', 'name', 'gender', 'birthday', 'evaluation', 'introduction',
               'images', 'identity', 'province', 'cityName')


def person_info(u):
    """What Resp.PersonInfoResp reads."""
    p = profile(u)
    body = {k: p.get(k) for k in PERSON_KEYS}
    body['authInfo'] = AUTH_TEXT.get(p.get('authenticationStatus'), '未认证')
    return body


@route('/person/info/get', auth=True)           # URL_PERSON_GET, Resp.PersonInfoResp
def person_get(req):
    uid = req.body.get('systemUid') or req.user['uid']
    u = store.user_by_id(uid)
    if not u or u['role'] != 1:
        raise ApiError(NOT_FOUND, '用户不存在')
    return person_info(u)


@route('/person/info/modify', auth=True)        # URL_PERSON_MODIFY, Resp.PersonCompleteInfoResp
def person_modify(req):
    p = person_of(req)
    nick, name, birthday = need(req, 'nickName', 'name', 'birthday')
    for k in PERSON_KEYS:
        if k in req.body:
            p[k] = req.body[k]
    if text(p.get('gender')) not in ('1', '2'):
        raise ApiError(BAD_PARAM, '请选择性别')
    p['isCompleted'] = 1
    return {'avatar': p.get('avatar'), 'gender': p.get('gender'), 'name': p.get('name'),
            'introduction': p.get('introduction')}


# ---- company profile: CompanyCompleteInfoActivity ----------------------------------------------
COMPANY_KEYS = ('logo', 'name', 'address', 'introduction', 'phone', 'busunessScope', 'email',
                'webSiteUrl', 'images')


# /enterprise/info/get (URL_ENTERPRISE_GET) is company.py's.


@route('/enterprise/info/modify', auth=True)    # URL_ENTERPRISE_MODIFY, Resp.CompanyCompleteInfoResp
def enterprise_modify(req):
    p = company_of(req)
    need(req, 'name')
    for k in COMPANY_KEYS:
        if k in req.body:
            p[k] = req.body[k]
    p['isCompleted'] = 1
    return {'logo': p.get('logo'), 'name': p.get('name'), 'introduction': p.get('introduction')}


# ---- tag pickers: PersonEvaActivity ("type" 1 self-evaluation, 2 company business, 11/12 comments)
TAG_GROUPS = {
    1: [('性格', ['开朗', '细心', '踏实', '有耐心', '责任心强', '幽默', '沟通能力强', '吃苦耐劳']),
        ('能力', ['英语好', '会开车', '电脑熟练', '擅长销售', '厨艺好', '会摄影'])],
    2: [('服务', ['餐饮', '零售', '物流配送', '家政', '教育培训', '酒店']),
        ('技术', ['软件开发', '设计', '市场推广', '电子商务'])],
    11: [('员工评价', ['准时', '认真负责', '效率高', '态度好', '专业'])],
    12: [('雇主评价', ['按时付款', '工作环境好', '待遇好', '沟通顺畅', '守信用'])],
}


@route('/common/tags')                          # URL_TAGS, Resp.TagListResp (array shape)
def common_tags(req):
    t = int(req.body.get('type') or 1)
    out, tid = [], t * 1000
    for name, children in TAG_GROUPS.get(t, []):
        tid += 100
        out.append({'id': tid, 'type': t, 'name': name,
                    'tags': [{'id': tid + i + 1, 'type': t, 'name': c} for i, c in enumerate(children)]})
    return out


# ---- the resume: entries of the four lists, kept per user in u['resume'] ------------------------
# kind -> (the keys a create/update call must carry, the optional ones)
ENTRY_KINDS = {
    'educations': (('schoolName', 'education', 'startTime', 'endTime'), ('professional',)),
    'certs': (('name', 'getTime'), ()),
    'fullTimeJobs': (('companyName', 'workStartTime', 'workEndTime'),
                     ('departmentName', 'position', 'workContent')),
    'partTimeJobs': (('companyName', 'workTime'), ('workContent',)),
}


def resume_of(u):
    r = u.get('resume')
    if r is None:
        r = u['resume'] = {'educations': {}, 'certs': {}, 'fullTimeJobs': {}, 'partTimeJobs': {},
                           'intents': {}, 'videoUrl': None}
    return r


def entries(u, kind):
    return list(resume_of(u)[kind].values())


def entry_create(req, kind):
    musts, optional = ENTRY_KINDS[kind]
    person_of(req)
    e = {'id': store.next_id('resume_entry')}
    for k in musts:
        e[k] = need(req, k)
    for k in optional:
        e[k] = req.body.get(k)
    check_times(e)
    resume_of(req.user)[kind][e['id']] = e
    return e


def entry_of(req, kind):
    e = resume_of(req.user)[kind].get(int(need(req, 'id')))
    if e is None:  # someone else's entry, or one deleted already
        raise ApiError(NOT_FOUND, '记录不存在')
    return e


def entry_update(req, kind):
    e = entry_of(req, kind)
    musts, optional = ENTRY_KINDS[kind]
    new = dict(e)
    for k in musts:
        new[k] = need(req, k)
    for k in optional:
        if k in req.body:
            new[k] = req.body[k]
    check_times(new)
    e.update(new)
    return {}


def entry_delete(req, kind):
    del resume_of(req.user)[kind][entry_of(req, kind)['id']]
    return {}


def check_times(e):
    for a, b in (('startTime', 'endTime'), ('workStartTime', 'workEndTime')):
        if a in e and int(e[a]) > int(e[b]):
            raise ApiError(BAD_PARAM, '开始时间不能晚于结束时间')


def crud(kind, get, create, update, delete):
    route(get, auth=True)(lambda req: entries(req.user, kind))
    route(create, auth=True)(lambda req: entry_create(req, kind))
    route(update, auth=True)(lambda req: entry_update(req, kind))
    route(delete, auth=True)(lambda req: entry_delete(req, kind))


R = '/personalResume/'
crud('educations', R + 'getEducationBackgroudList', R + 'createEducationBackgroud',
     R + 'updateEducationBackgroud', R + 'deleteEducationBackgroud')
crud('certs', R + 'getCertList', R + 'createCert', R + 'updateCert', R + 'deleteCert')
crud('fullTimeJobs', R + 'getFullTimeExperienceList', R + 'createFullTimeExperience',
     R + 'updateFullTimeExperience', R + 'deleteFullTimeExperience')
crud('partTimeJobs', R + 'getPartTimeExperienceList', R + 'createPartTimeExperience',
     R + 'updatePartTimeExperience', R + 'deletePartTimeExperience')


@route(R + 'savePersonalResumeProgress', auth=True)   # URL_SAVEPERSONALRESUMEPROGRESS
def save_progress(req):
    p = person_of(req)
    progress = int(need(req, 'progress'))
    if not 0 <= progress <= 4:
        raise ApiError(BAD_PARAM, '进度不正确')
    p['resumeProgress'] = max(int(p.get('resumeProgress') or 0), progress)
    return {}


# ---- resume step 3, intentions: EditResumeIntentActivity --------------------------------------
# The intention tree (industries > job types > tags) is the one /enterprise/base/commonTagQuery
# answers (find.py).
def intent_type_name(type_id):
    import find
    return find.TAG_NAMES.get(type_id)



@route(R + 'saveResumeTags', auth=True)            # URL_SAVE_RESUME_INTENTS
def save_resume_tags(req):
    person_of(req)
    industry, type_id = int(need(req, 'industryid')), int(need(req, 'typeId'))
    tags = [{'id': int(t['tagId']), 'name': t.get('tagName')} for t in (req.body.get('tagList') or [])]
    resume_of(req.user)['intents'][type_id] = {
        'industryid': industry, 'typeId': type_id, 'tags': tags,
        'typeName': req.body.get('typeName') or intent_type_name(type_id) or str(type_id)}
    return {}


# ---- the whole resume: MyResumeActivity, EditResumeActivity -----------------------------------
NO_RESUME = 300091   # MyResumeActivity closes on it


def resume_all(u):
    """What Resp.ResumeAllInfoResp reads."""
    p, r = profile(u), resume_of(u)
    account = u['account']
    return {'avatar': p.get('avatar'), 'name': p.get('name'), 'lastLocation': u.get('address'),
            'gender': p.get('gender'), 'birthday': int(p.get('birthday') or 0), 'vip': 0,
            'auth': 1 if p.get('authenticationStatus') == 'PASSED' else 0,
            'mobileNo': account[5:] if account.startswith('00086') else account,
            'introduction': p.get('introduction'), 'evaluation': p.get('evaluation'),
            'images': p.get('images'), 'personalVidioUrl': r['videoUrl'],
            'industryTag': [{'id': i['typeId'], 'name': i['typeName'], 'type': 0,
                             'parentId': i['industryid'], 'tags': i['tags']}
                            for i in r['intents'].values() if i['tags']],
            'skillTags': [{'name': t['name']} for i in r['intents'].values() for t in i['tags']],
            'fullTimeExperienceList': entries(u, 'fullTimeJobs'),
            'partTimeExperienceList': entries(u, 'partTimeJobs'),
            'certList': entries(u, 'certs'), 'educationBackgroudList': entries(u, 'educations'),
            'finishJobList': platform_jobs(u)[:3]}


def target_person(req, key):
    """The person a resume call is about: the body's id (0 or absent = the caller)."""
    uid = int(req.body.get(key) or 0) or req.user['uid']
    u = store.user_by_id(uid)
    if not u or u['role'] != 1:
        raise ApiError(NO_RESUME, '该用户没有简历')
    return u


@route(R + 'getPersonalResumeAllInfo', auth=True)    # URL_GETPERSONALRESUMEALLINFO
def resume_get_all(req):
    return resume_all(target_person(req, 'id'))


def platform_jobs(u):
    """Jobs done on this platform: the user's finished applications (store.table('applications'),
    key "jobId:uid", with '_finished' set by the jobs area or by /_stub/profile/finished)."""
    out = []
    for key, a in store.table('applications').items():
        job_id, uid = key.split(':')
        job = store.table('jobs').get(int(job_id)) or {}
        if int(uid) == u['uid'] and a.get('_finished'):
            out.append({'jobId': int(job_id), 'title': job.get('title'), 'jobType': job.get('jobType', 1),
                        'enterpriseName': job.get('enterpriseName'), 'currentRole': 1,
                        'jobFinishTime': a['_finished'], 'commentTags': a.get('commentTags', '')})
    return sorted(out, key=lambda j: -j['jobFinishTime'])


@route(R + 'getPracticeJobs', auth=True)             # URL_PLATFORM_JOBS, Resp.PlatformJobsResp
def resume_platform_jobs(req):
    start = (max(1, int(req.body.get('pageStart') or 1)) - 1) * 10   # pages count from 1
    return {'data': platform_jobs(target_person(req, 'systemUid'))[start:start + 10]}


@control('/_stub/profile/finished')
def stub_finished(req):
    """Test data: a finished job of a person, in the shared jobs/applications shape."""
    u = store.user_by_account(req.arg('account'))
    if not u:
        raise ApiError(404, 'no account')
    import find
    job = find.new_job({'uid': 0}, req.arg('title', '兼职'))
    job.update(jobType=1, enterpriseName=req.arg('company', '某公司'))
    a = find.new_app(job, u)
    find.set_state(a, 'COMMENTED')
    a.update(_finished=now_ms(), commentTags=req.arg('tags', ''))
    job_id = job['id']
    return {'ok': True, 'jobId': job_id}


# ---- resume basic info: the video introduction (VedioIntroduceActivity), EditResumeActivity ------
@route(R + 'getPersonalResumeBasicInfo', auth=True)   # Resp.VideoResp
def basic_get(req):
    person_of(req)
    return {'personalVidioUrl': resume_of(req.user)['videoUrl']}


def basic_save(req):
    p = person_of(req)
    r = resume_of(req.user)
    if 'personalVidioUrl' in req.body:
        r['videoUrl'] = req.body['personalVidioUrl'] or None
    for k in ('avatar', 'evaluation', 'introduction'):
        if k in req.body:
            p[k] = req.body[k]
    return {}


route(R + 'createPersonalResumeBasicInfo', auth=True)(basic_save)
route(R + 'modifyPersonalResumeBasicInfo', auth=True)(basic_save)


# ---- authentication ------------------------------------------------------------------------------
AUTH_TEXT = {'PASSED': '已认证', 'SUBMITTED': '认证中', 'CREATED': '认证中', 'NOTPASS': '认证失败'}


def center_info(req):
    """The me tab (PersonalCenterFragment, RespModel.CenterInfo): the auth row's status text, the
    resume row's text and the nickname. The job counts belong to the jobs area; this answer (given
    only when no other area registers the me tab's endpoints) counts the shared applications
    table's entries of the user as applying."""
    u = req.user
    p = profile(u)
    mine = [a for k, a in store.table('applications').items() if k.endswith(':%d' % u['uid'])]
    return {'status': AUTH_TEXT.get(p.get('authenticationStatus'), '未认证'),
            'resumeComplete': '已完善' if int(p.get('resumeProgress') or 0) >= 4 else '未完善',
            'nickName': p.get('nickName') or '', 'systemUid': u['uid'],
            'applying': len([a for a in mine if not a.get('_finished')]), 'working': 0, 'toPay': 0,
            'toEvaluated': 0, 'checking': 0, 'toPublish': 0, 'yiguanbi': 0}


for _path in ('/person/personCenterInfoQuery', '/person/enterpriseCenterInfoQuery'):
    if _path not in ROUTES:
        route(_path, auth=True)(center_info)

# The platform's people review a request: the stand-in keeps it in review ('CREATED') until a
# test decides it with /_stub/profile/auth?account=..&pass=1|0&reason=..
# The current request's status is the user's authenticationStatus (login answer, User.hasAuthorized):
# NONE, CREATED (in review), PASSED, NOTPASS. The log lists the steps with the
# words AuthStatusActivity shows: CREATED (submitted), SUCCESS, FAILD; oldest first.
ID_NUMBER = re.compile(r'^(\d{17}[\dXx]|\d{15})$')
AUTH_PENDING = 100601
AUTH_DONE = 100602


def auth_of(u):
    return u.setdefault('auth', {'current': None, 'log': []})


def submit_auth(req, request, id_key):
    u = req.user
    a = auth_of(u)
    status = profile(u).get('authenticationStatus')
    if status == 'CREATED':
        raise ApiError(AUTH_PENDING, '认证审核中，请耐心等待')
    if status == 'PASSED':
        raise ApiError(AUTH_DONE, '已通过认证')
    if not ID_NUMBER.match(text(request.get(id_key))):
        raise ApiError(BAD_PARAM, '身份证号码不正确')
    request.update(status='CREATED', updateTime=now_ms())
    a['current'] = request
    a['log'].append({'id': store.next_id('auth_log'), 'status': 'CREATED', 'updateTime': now_ms(),
                        'reason': '', 'code': request.get('idNumber') or request.get('enterpriseNumber')
                        or request.get('personIdNumber'), 'name': request.get('name') or request.get('personName')})
    profile(u)['authenticationStatus'] = 'CREATED'
    return {}


@route('/person/authentication/modify', auth=True)        # URL_AUTH_MODIFY
def auth_person(req):
    person_of(req)
    name, id_number, image = need(req, 'name', 'idNumber', 'image')
    return submit_auth(req, {'name': name, 'idNumber': id_number, 'image': image,
                             'gender': req.body.get('gender')}, 'idNumber')


@route('/enterprise/authentication/authAsPerson', auth=True)   # URL_AUTH_ENTERP_AUTHASPERSON
def auth_company_as_person(req):
    company_of(req)
    name, id_number, image = need(req, 'personName', 'personIdNumber', 'personImage')
    return submit_auth(req, {'authType': 1, 'personName': name, 'personIdNumber': id_number,
                             'personImage': image}, 'personIdNumber')


@route('/enterprise/authentication/modify', auth=True)     # URL_AUTH_ENTERP_MODIFY
def auth_company(req):
    company_of(req)
    name, number, corporation, id_number, image = need(
        req, 'name', 'enterpriseNumber', 'enterpriseCorporation', 'corporationIdnumber', 'image')
    return submit_auth(req, {'authType': 0, 'name': name, 'enterpriseNumber': number,
                             'enterpriseCorporation': corporation, 'corporationIdnumber': id_number,
                             'image': image}, 'corporationIdnumber')


def current_auth(u):
    cur = dict(auth_of(u)['current'] or {})
    cur['status'] = profile(u).get('authenticationStatus') or 'NONE'
    return cur


@route('/person/authentication/get', auth=True)           # URL_PERSON_AUTH_GET, Resp.AuthPersonResp
def auth_person_get(req):
    person_of(req)
    return current_auth(req.user)


@route('/enterprise/authentication/get', auth=True)       # URL_AUTH_GET, Resp.AuthEPResp
def auth_company_get(req):
    company_of(req)
    return current_auth(req.user)


@route('/person/authentication/log', auth=True)           # URL_PERSON_AUTH_LOG, Resp.AuthStatusResp
def auth_person_log(req):
    person_of(req)
    return auth_of(req.user)['log']


@route('/enterprise/authentication/log', auth=True)       # URL_AUTH_LOG
def auth_company_log(req):
    company_of(req)
    return auth_of(req.user)['log']


@control('/_stub/profile/auth')
def stub_auth_decide(req):
    """The platform's review: pass=1 approves the request in review, pass=0 refuses it (reason)."""
    u = store.user_by_account(req.arg('account'))
    if not u or profile(u).get('authenticationStatus') != 'CREATED':
        raise ApiError(404, 'no request in review')
    ok = str(req.arg('pass', '1')) == '1'
    p, cur = profile(u), auth_of(u)['current']
    p['authenticationStatus'] = 'PASSED' if ok else 'NOTPASS'
    cur['updateTime'] = now_ms()
    if ok:
        p['authedName'] = cur.get('name') or cur.get('personName')
    auth_of(u)['log'].append({'id': store.next_id('auth_log'), 'status': 'SUCCESS' if ok else 'FAILD',
                                 'updateTime': now_ms(), 'reason': '' if ok else req.arg('reason', '资料不清晰'),
                                 'code': '', 'name': ''})
    return {'ok': True, 'status': p['authenticationStatus']}
