# Stand-in for the app's server: the company area - posting quick and network
# jobs, their review records, deposit step and publication, the company's posted-job lists, a
# job's applicants and staff, the talent pool, invitations, the deposit ledger and the staff
# report by e-mail. Request keys are those the screens under ui/activity/job, ui/activity/postjob
# and ui/fragment post; answers carry what model/Resp.java's classes read.
#
# Jobs live in store.table('jobs') (jobId -> the job as Resp.parseJobJason reads it, plus '_'
# keys: '_owner' company uid, '_created', '_records' review timeline, '_ledger' wages paid from
# the deposit, '_msg' message to applicants, '_kind' quick|network, '_additional' the appended
# job's id, '_reports' staff reports sent). Public keys other areas may read: 'status',
# 'openApply' (0 = applications closed), 'autoAgree' (1 = hire applicants at once), 'deposit' /
# 'depositBalance' / 'depositId' (set once the deposit is paid), 'groupNo' / 'groupName'.
# Applications: store.table('applications'), find.py's shape (find.new_app / find.set_state write
# it): f"{jobId}:{uid}" -> {'jobId','uid','state','taskId','createTime','updateTime','new',
# 'history':[{'state','time','actionDescription',...}], 'invited'}; state is one of INVITED,
# APPLIED, WORKING, REPORTED (work handed in, to pay), PAID, COMMENTED, REJECTED, EXITED (STATES
# maps each to JobManagerActivity's tab). An invitation is chat.invite's (an INVITED application
# and a message in the person's invitation conversation). Wallets are wallet.py's: wages paid and
# deposits refunded go in through wallet.credit. The message to applicants ('_msg') is read by
# chat.py's /favorites/getMessageByJobId; /job/getJobDetail is find.py's, /job/getTotalAmount
# wallet.py's.
# Job statuses (QuickJob.statusMap): 0 created/in review, 1 review failed, 2 waiting to post
# (deposit unpaid), 3 cancelled, 4 deposit paid, 5 working (published), 6 closed, 7 posting
# without a deposit. The platform's review is the test call /_stub/company/review.
import datetime

import account
import chat
import find
import wallet
from core import ApiError, control, need, now_ms, route, store

NOT_FOUND = 200001
WRONG_STATE = 200002
NOT_OWNER = 200003
WRONG_TRANS_PWD = 200004

CREATED, CHECKSUCCESSFULL, CHECKFAILED, DEPOSITPAIED = 'CREATED', 'CHECKSUCCESSFULL', 'CHECKFAILED', 'DEPOSITPAIED'


def jobs():
    return store.table('jobs')


def apps():
    return store.table('applications')


def company(req):
    u = req.user
    if u.get('role') != 2:
        raise ApiError(NOT_OWNER, '仅企业账号可操作')
    return u


def own_job(req, key='jobId'):
    """The job the body names, refused unless the logged-in company posted it."""
    jid = req.body.get(key)
    if jid is None and key == 'jobId':
        jid = req.body.get('id')
    try:
        job = jobs().get(int(jid))
    except (TypeError, ValueError):
        job = None
    if not job:
        raise ApiError(NOT_FOUND, '职位不存在')
    if job['_owner'] != req.user['uid']:
        raise ApiError(NOT_OWNER, '无权操作该职位')
    return job


def record(job, status, reason, detail=''):
    job['_records'].insert(0, {'status': status, 'reason': reason, 'reasonDetail': detail,
                               'createTime': now_ms()})


def public(job, viewer=None):
    """The job as the API returns it: every key without a leading '_'."""
    out = {k: v for k, v in job.items() if not k.startswith('_')}
    owner = store.user_by_id(job['_owner'])
    if owner:
        p = account.profile(owner)
        out['user'] = {'systemUid': owner['uid'], 'fullName': p.get('name') or '', 'avatar': p.get('logo') or ''}
    out['selfPublish'] = viewer is not None and viewer['uid'] == job['_owner']
    mine = [a for a in apps().values() if a['jobId'] == job['id']]
    out['applyNumber'] = len([a for a in mine if a['state'] == 'APPLIED'])
    out['participantNumber'] = len([a for a in mine if a['state'] in ('WORKING', 'REPORTED', 'FINISHED')])
    out['signUpNumber'] = len(mine)
    return out


JOB_FIELDS = ('title', 'workType', 'workTypeId', 'contactPeople', 'contactMobile', 'content',
              'images', 'contentTag', 'email', 'gender', 'minAge', 'maxAge', 'approveApply',
              'identity', 'groupName')


def fill(job, req, kind):
    b = req.body
    for k in JOB_FIELDS:
        if k in b:
            job[k] = b[k]
    if kind == 'quick':
        job['type'], job['typeName'] = str(b.get('type', '')), b.get('typeName') or ''
    else:
        job['type'], job['typeName'] = str(b.get('type') or 10001), b.get('typeName') or '网络兼职'
    try:
        job['number'] = int(b.get('number') or job.get('number') or 0)
        job['salary'] = float(b.get('salary') or job.get('salary') or 0)
    except (TypeError, ValueError):
        raise ApiError(100004, '人数或金额有误')
    if job['number'] <= 0 or job['salary'] <= 0:
        raise ApiError(100004, '请填写招聘人数和金额')
    if 'startTime' in b:
        job['startTime'] = int(b.get('startTime') or 0)
    if 'addressList' in b:
        job['addressList'] = b['addressList'] or []
    if 'hide' in b:
        job['hide'] = str(b['hide'])
    job['deposit'] = '%.2f' % (job['number'] * job['salary'])
    job['updateTime'] = now_ms()


def new_job(req, kind):
    u = company(req)
    need(req, 'title')
    jid = store.next_id('jobs')
    job = {'id': jid, 'status': 0, 'createTime': now_ms(), 'openApply': 1, 'depositId': '',
           'systemUid': u['uid'], 'currentRole': 2, 'addressList': [], 'hide': '2',
           '_owner': u['uid'], '_created': now_ms(), '_records': [], '_ledger': [], '_kind': kind,
           'autoAgree': 0, '_msg': ''}
    fill(job, req, kind)
    jobs()[jid] = job
    record(job, CREATED, '职位已提交，等待审核')
    return job


def edit_job(req, kind):
    job = own_job(req, 'id')
    if job['status'] not in (0, 1):
        raise ApiError(WRONG_STATE, '职位已通过审核，不能修改')
    fill(job, req, kind)
    job['status'] = 0
    record(job, CREATED, '职位已修改，等待审核')
    return job


# ---- posting ---------------------------------------------------------------------------------
@route('/job/quickJob/create', auth=True)          # URL_QUICKJOB_CREATE, Resp.JobDetailResp
def quick_create(req):
    return public(new_job(req, 'quick'), req.user)


@route('/job/quickJob/update', auth=True)          # URL_QUICKJOB_UPDATE
def quick_update(req):
    return public(edit_job(req, 'quick'), req.user)


@route('/job/networkJob/create', auth=True)        # URL_NETWORKJOB_CREATE
def network_create(req):
    return public(new_job(req, 'network'), req.user)


@route('/job/networkJob/update', auth=True)        # URL_NETWORKJOB_UPDATE
def network_update(req):
    return public(edit_job(req, 'network'), req.user)


# ---- network jobs: groups of repeats, appended jobs, the company's details -----------------------
# A group of repeats ("去重组") gathers a network job and its re-posts under '_group' (groupNo);
# groups live in store.table('job_groups'): groupNo -> {'groupNo','groupName','_owner','createTime'}.
def groups():
    return store.table('job_groups')


def group_jobs(no):
    return sorted((j for j in jobs().values() if j.get('groupNo') == no), key=lambda j: j['id'])


def own_group(req):
    g = groups().get(str(need(req, 'groupNo')))
    if not g or g['_owner'] != req.user['uid']:
        raise ApiError(NOT_FOUND, '工作组不存在')
    return g


def group_row(g):
    members = group_jobs(g['groupNo'])
    return {'id': int(g['groupNo'][1:]), 'systemUid': g['_owner'], 'groupNo': g['groupNo'],
            'groupName': g['groupName'], 'createTime': g['createTime'], 'countGroup': len(members),
            'corrJobId': members[-1]['id'] if members else 0, 'jobId': members[-1]['id'] if members else 0}


@route('/job/networkJob/distinctNetworkJob', auth=True)   # URL_DISTINCTNETWORKJOB
def distinct_network_job(req):
    """Re-posts a network job in a group of repeats: a new group named groupName around the
    source job "id" (newGroup), or the existing group groupNo."""
    u = company(req)
    if req.body.get('groupNo'):
        g = own_group(req)
    else:
        src = own_job(req, 'id')
        no = 'G%d' % store.next_id('job_groups')
        g = groups()[no] = {'groupNo': no, 'groupName': need(req, 'groupName'), '_owner': u['uid'],
                            'createTime': now_ms()}
        src['groupNo'], src['groupName'] = no, g['groupName']
    job = new_job(req, 'network')
    job['groupNo'], job['groupName'] = g['groupNo'], g['groupName']
    return public(job, u)


@route('/job/queryDistinctJobGroupList', auth=True)       # URL_QUERYDISTINCTJOBGROUPLIST
def distinct_group_list(req):
    """The company's groups of repeats, then its network jobs in no group yet (to start one)."""
    u = company(req)
    kw = (req.body.get('keyword') or '').strip()
    mine = [g for g in groups().values() if g['_owner'] == u['uid'] and kw in g['groupName']]
    loose = [j for j in jobs().values() if j['_owner'] == u['uid'] and j['_kind'] == 'network'
             and not j.get('groupNo') and kw in (j.get('title') or '')]
    return {'groupList': [group_row(g) for g in sorted(mine, key=lambda g: g['groupNo'])],
            'jobList': [public(j, u) for j in sorted(loose, key=lambda j: -j['id'])]}


@route('/job/modifyJobGroupName', auth=True)              # URL_MODIFYJOBGROUPNAME
def modify_group_name(req):
    g = own_group(req)
    g['groupName'] = need(req, 'groupName')
    for j in group_jobs(g['groupNo']):
        j['groupName'] = g['groupName']
    return {}


@route('/job/deleteJobGroup', auth=True)                  # URL_DELETEJOBGROUP: the jobs stay
def delete_group(req):
    g = own_group(req)
    for j in group_jobs(g['groupNo']):
        j.pop('groupNo', None)
        j.pop('groupName', None)
    del groups()[g['groupNo']]
    return {}


@route('/job/queryDistinctJobHistory', auth=True)         # URL_QUERYDISTINCTJOBHISTORY, JobListResp
def distinct_history(req):
    g = own_group(req)
    return {'data': [public(j, req.user) for j in reversed(group_jobs(g['groupNo']))]}


@route('/job/queryJobAdditionalList', auth=True)          # URL_QUERYJOBADDITIONALLIST, JobListResp
def additional_list(req):
    """Published network jobs that can take an appended job (none appended yet)."""
    u = company(req)
    kw = (req.body.get('keyword') or '').strip()
    rows = [j for j in jobs().values() if j['_owner'] == u['uid'] and j['_kind'] == 'network'
            and j['status'] == 5 and not j.get('_additional') and not j.get('additionalJobId')
            and kw in (j.get('title') or '')]
    return {'data': [public(j, u) for j in sorted(rows, key=lambda j: -j['id'])]}


@route('/job/networkJob/additionalNetworkJob', auth=True)  # URL_ADDITIONALNETWORKJOB_CREATE
def additional_network_job(req):
    src = own_job(req, 'additionalJobId')
    if src['status'] != 5 or src['_kind'] != 'network':
        raise ApiError(WRONG_STATE, '只能追加招聘中的网络兼职')
    if src.get('_additional'):
        raise ApiError(WRONG_STATE, '该工作已追加过')
    job = new_job(req, 'network')
    job['additionalJobId'] = src['id']
    src['_additional'] = job['id']
    return public(job, req.user)


@route('/enterprise/info/get', auth=True)                 # URL_ENTERPRISE_GET, Resp.EnterPriseInfoResp
def enterprise_info(req):
    u = company(req)
    p = account.profile(u)
    return {'systemUid': u['uid'], 'name': p.get('name') or '', 'logo': p.get('logo') or '',
            'address': p.get('address') or '', 'introduction': p.get('introduction') or '',
            'phone': p.get('phone') or u['account'][5:], 'webSiteUrl': p.get('webSiteUrl') or '',
            'email': p.get('email') or '', 'busunessScope': p.get('busunessScope') or '',
            'images': p.get('images') or '', 'contactPeople': p.get('contact') or p.get('name') or '',
            'addressList': p.get('addressList') or []}


# ---- review and publication ------------------------------------------------------------------
@route('/job/checkRecords', auth=True)             # URL_JOB_CHECKRECORDS, Resp.VerifyStatusListResp
def check_records(req):
    return list(own_job(req)['_records'])


@route('/job/getJobDetailForB', auth=True)         # URL_JOB_GET_B, Resp.JobDetailBResp
def job_detail_b(req):
    job = own_job(req)
    job['readCount'] = job.get('readCount', 0) + 1      # as find.py's /job/getJobDetail counts a read
    out = find.job_view(job, req.user)                  # the detail screen's likes, sign-ups...
    out.update(public(job, req.user))                   # ...with this area's counts
    no = job.get('groupNo')
    out['distinctJobList'] = [public(j, req.user) for j in group_jobs(no) if j is not job] if no else []
    pair = job.get('_additional') or job.get('additionalJobId')    # the job appended / appended to
    if pair:
        out['jobAddtional'] = public(jobs()[pair], req.user)
    return out


@route('/job/noDepositProcess', auth=True)         # URL_JOB_NODEPOSITPROCESS
def no_deposit(req):
    job = own_job(req)
    if job['status'] != 2:
        raise ApiError(WRONG_STATE, '职位未通过审核')
    job['status'] = 7
    record(job, 'NODEPOSITPAIED', '暂不支付押金')
    return {}


@route('/job/cancelReleaseJob', auth=True)         # URL_JOB_CANCELRELEASEJOB
def cancel_release(req):
    job = own_job(req)
    if job['status'] not in (0, 1, 2, 7):
        raise ApiError(WRONG_STATE, '该职位不能取消发布')
    job['status'] = 3
    record(job, 'CANCELED', '已取消发布')
    return {}


def activate_job(req):
    job = own_job(req)
    if job['status'] not in (4, 7):
        raise ApiError(WRONG_STATE, '请先完成审核和押金')
    job['status'] = 5
    job['publishTime'] = now_ms()
    return {}


@route('/job/activate', auth=True)                 # URL_JOB_ACTIVATE
def activate(req):
    return activate_job(req)


@route('/job/activateJobAdditional', auth=True)    # URL_ACTIVATEJOBADDITIONAL
def activate_additional(req):
    if not own_job(req).get('additionalJobId'):
        raise ApiError(WRONG_STATE, '该工作不是追加工作')
    return activate_job(req)


# ---- the company's posted jobs ---------------------------------------------------------------
LIST_TYPES = {0: None, 1: (2, 4, 7), 2: (5,), 3: (3, 6), 4: (0, 1)}   # PostedJobsFragment.TYPE_*


@route('/job/queryJobList', auth=True)             # URL_JOB_QUERYJOBLIST, Resp.JobListResp
def query_job_list(req):
    u = company(req)
    t = int(req.body.get('type') or 0)
    page = max(1, int(req.body.get('pageStart') or 1))
    size = max(1, int(req.body.get('pageSize') or 10))
    mine = sorted((j for j in jobs().values() if j['_owner'] == u['uid']), key=lambda j: -j['id'])
    wanted = LIST_TYPES.get(t)
    rows = [j for j in mine if wanted is None or j['status'] in wanted]
    chunk = rows[(page - 1) * size: page * size]
    count = lambda sts: len([j for j in mine if j['status'] in sts])
    return {'data': [public(j, u) for j in chunk],
            'ext': {'checking': count((0, 1)), 'toPublish': count((2, 4, 7)), 'working': count((5,))},
            'page': {'lastPage': page * size >= len(rows)}}


# ---- a job's applicants and staff ------------------------------------------------------------
# operateAction (the buttons and menu StaffManagerActivity shows) comes from OPERATIONS below.
# application state -> (JobManagerActivity tab status, action code the app reads). Rows with
# action "00" (applied) or "25" (work reported, to pay) can be picked in batch mode.
STATES = {'INVITED': (-1, '01'), 'APPLIED': (0, '00'), 'WORKING': (1, '10'), 'REPORTED': (2, '25'), 'PAID': (3, '30'),
          'COMMENTED': (5, '40'), 'REJECTED': (4, '51'), 'EXITED': (4, '50')}
STATE_TEXT = {'INVITED': '邀请中', 'APPLIED': '申请中', 'WORKING': '工作中', 'REPORTED': '待付款', 'PAID': '待评价',
              'COMMENTED': '已评价', 'REJECTED': '已拒绝', 'EXITED': '已退出'}


def job_apps(job):
    return sorted((a for a in apps().values() if a['jobId'] == job['id']), key=lambda a: a['taskId'])


def participant(a):
    u = store.user_by_id(a['uid']) or {}
    p = account.profile(u) if u else {}
    tab, action = STATES[a['state']]
    return {'employeeUid': a['uid'], 'taskId': a['taskId'], 'nickName': p.get('nickName') or p.get('name') or '',
            'employeeImage': p.get('avatar') or '', 'gender': p.get('gender') or '',
            'birthday': u.get('birthday') or 0, 'action': action,
            'operateAction': OPERATIONS.get(a['state'], 'resume,consultation,join_talent_pool'),
            'actionDescription': STATE_TEXT[a['state']], 'phase': 1, 'status': tab,
            'updateTime': a['updateTime'], 'redPointFlag': 1 if a.get('new') else 0}


def move(req, frm, to):
    """Moves the named people's applications (systemIds "12,34") from one state to another."""
    job = own_job(req)
    ids = [int(x) for x in str(need(req, 'systemIds')).split(',') if x.strip().isdigit()]
    picked = [apps().get('%d:%d' % (job['id'], uid)) for uid in ids]
    if not ids or any(a is None or a['state'] not in frm for a in picked):
        raise ApiError(WRONG_STATE, '所选人员状态已变化，请刷新')
    if to == 'WORKING' and job['status'] != 5:
        raise ApiError(WRONG_STATE, '职位不在招聘中')
    if to == 'WORKING':
        working = len([a for a in job_apps(job) if a['state'] in ('WORKING', 'REPORTED', 'PAID', 'COMMENTED')])
        if working + len(picked) > job['number']:
            raise ApiError(WRONG_STATE, '录用人数超过招聘人数')
    for a in picked:
        a['new'] = False
        find.set_state(a, to, desc=ACTION_TEXT[to])
    return job, picked


@route('/job/queryParticipantList', auth=True)     # URL_JOB_QUERYPARTICIPANTLIST
def participants(req):
    job = own_job(req)
    tab = int(req.body.get('status') or 0)
    who = req.body.get('employeeUid')
    mine = job_apps(job)
    # StaffManagerActivity asks for one person (employeeUid) with status 0 whatever the state
    rows = [a for a in mine if a['uid'] == int(who)] if who is not None else \
        [a for a in mine if STATES[a['state']][0] == tab]
    page = max(1, int(req.body.get('pageStart') or 1))
    size = max(1, int(req.body.get('pageSize') or 30))
    count = lambda t: len([a for a in mine if STATES[a['state']][0] == t])
    return {'data': [participant(a) for a in rows[(page - 1) * size: page * size]],
            'ext': {'appling': count(0), 'working': count(1), 'topay': count(2), 'toEvaluated': count(3),
                    'evaluated': count(5)},
            'page': {'lastPage': page * size >= len(rows)}}


@route('/job/apply/batchApprove', auth=True)       # URL_JOB_APPLY_BATCHAPPROVE
def batch_approve(req):
    move(req, ('APPLIED',), 'WORKING')
    return {}


@route('/job/apply/batchReject', auth=True)        # URL_JOB_APPLY_BATCHREJECT
def batch_reject(req):
    move(req, ('APPLIED',), 'REJECTED')
    return {}


@route('/job/removeRedPoint', auth=True)           # URL_JOB_REMOVEREDPOINT
def remove_red_point(req):
    job = own_job(req)
    a = apps().get('%d:%s' % (job['id'], req.body.get('employeeId')))
    if a:
        a['new'] = False
    return {}


@route('/job/jobFAQCountQuery', auth=True)         # URL_JOBFAQCOUNTQUERY, JobManagerActivity.Count
def faq_count(req):
    job = own_job(req)
    return {'count': len(job.get('faqResult') or [])}


# ---- one staff member ------------------------------------------------------------------------
OPERATIONS = {'APPLIED': 'resume,consultation,refuse,agree,join_talent_pool',
              'WORKING': 'resume,consultation,join_talent_pool,forced_exit',
              'REPORTED': 'resume,consultation,reject,settlement,join_talent_pool,compulsory_settlement',
              'PAID': 'resume,consultation,evaluate,join_talent_pool'}
ACTION_TEXT = {'INVITED': '收到了邀请', 'APPLIED': '报名了工作', 'WORKING': '被录用，开始工作', 'REPORTED': '提交了工作成果',
               'PAID': '已收到报酬', 'COMMENTED': '已评价', 'REJECTED': '申请被拒绝', 'EXITED': '退出了工作'}


def staff(job, uid):
    a = apps().get('%d:%s' % (job['id'], uid))
    if not a:
        raise ApiError(NOT_FOUND, '该人员未参与此工作')
    return a


def check_trade_password(req, key):
    u = req.user
    if not u.get('transPwd'):
        raise ApiError(WRONG_TRANS_PWD, '请先设置交易密码')
    if need(req, key) != u['transPwd']:
        raise ApiError(WRONG_TRANS_PWD, '交易密码错误')


@route('/job/queryHistoryRecord', auth=True)       # URL_JOB_HISTRECORD, Resp.JobStatetResp
def history_record(req):
    """A staff member's steps for the job's company (employeeId); anyone else: their own steps
    on the job (find.person_history, the joined jobs' screens)."""
    job = jobs().get(find._int(req.body.get('jobId'), -1))
    if not job or job['_owner'] != req.user['uid']:
        return find.person_history(req)
    a = staff(job, req.body.get('employeeId'))
    p = account.profile(store.user_by_id(a['uid']))
    return [{'id': i + 1, 'employeeName': p.get('nickName') or p.get('name') or '', 'phase': '1', 'action': STATES[h['state']][1],
             'createTime': h['time'], 'actionDescription': ACTION_TEXT[h['state']],
             'stuffDescription': h.get('stuffDescription') or '', 'stuffImages': h.get('stuffImages') or ''}
            for i, h in enumerate(a.get('history', []))]


@route('/job/task/forceExit', auth=True)           # URL_B_FORCEEXIT
def force_exit(req):
    job = own_job(req)
    a = next((x for x in job_apps(job) if x['taskId'] == int(need(req, 'taskId'))), None)
    if not a or a['state'] != 'WORKING':
        raise ApiError(WRONG_STATE, '只能让工作中的人员退出')
    find.set_state(a, 'EXITED', desc=ACTION_TEXT['EXITED'])
    return {}


@route('/job/task/rejectJobFinish', auth=True)     # URL_REJECT_JOB (FillinActivity, reject mode)
def reject_finish(req):
    job = own_job(req)
    a = staff(job, req.body.get('targetEmployeeId') or req.body.get('employeeId'))
    if a['state'] != 'REPORTED':
        raise ApiError(WRONG_STATE, '该人员未提交工作成果')
    find.set_state(a, 'WORKING', desc=ACTION_TEXT['WORKING'], stuffDescription=req.body.get('content') or '')
    return {}


def deposit_left(job):
    return round(float(job.get('depositBalance') or 0), 2)


@route('/job/fund/payForJob', auth=True)           # URL_JOB_PAYFORJOB: wages from the job's deposit
def pay_for_job(req):
    job = own_job(req)
    check_trade_password(req, 'tradePassword')
    ids = [x for x in str(need(req, 'employeeIds')).split(',') if x.strip()]
    picked = [staff(job, uid) for uid in ids]
    if any(a['state'] not in ('REPORTED', 'WORKING') for a in picked):
        raise ApiError(WRONG_STATE, '所选人员不能结算')
    total = round(job['salary'] * len(picked), 2)
    if total > deposit_left(job) + 1e-9:
        raise ApiError(WRONG_STATE, '押金余额不足')
    job['depositBalance'] = '%.2f' % (deposit_left(job) - total)
    boss = account.profile(req.user)
    for a in picked:
        wallet.credit(a['uid'], job['salary'], 'job_revenue', title=job.get('title') or '',
                      nickName=boss.get('name') or '', jobId=job['id'])
        find.set_state(a, 'PAID', desc=ACTION_TEXT['PAID'])
        p = account.profile(store.user_by_id(a['uid']))
        job['_ledger'].insert(0, {'nickName': p.get('nickName') or p.get('name') or '', 'avatar': p.get('avatar') or '',
                                  'amount': job['salary'], 'createTime': now_ms()})
    return {}


# ---- the talent pool -------------------------------------------------------------------------
def pool(u):
    return u.setdefault('talentPool', [])


@route('/job/talentPool/addToTalentPool', auth=True)   # URL_JOB_ADDTOTALENTPOOL
def add_to_pool(req):
    u = company(req)
    p = store.user_by_id(need(req, 'systemId'))
    if not p or p['role'] != 1:
        raise ApiError(NOT_FOUND, '该用户不存在')
    if p['uid'] in pool(u):
        raise ApiError(WRONG_STATE, '已在人才库中')
    pool(u).append(p['uid'])
    return {}


@route('/job/talentPool/delToTalentPool', auth=True)   # URL_DELTOTALENTPOOL
def del_from_pool(req):
    u = company(req)
    uid = int(str(need(req, 'systemId')))
    if uid not in pool(u):
        raise ApiError(NOT_FOUND, '不在人才库中')
    pool(u).remove(uid)
    return {}


@route('/job/talentPool/queryTalentList', auth=True)   # URL_PERSON_LIBRARY
def talent_list(req):
    u = company(req)
    out = []
    for uid in pool(u):
        pu = store.user_by_id(uid)
        p = account.profile(pu)
        out.append({'systemUid': uid, 'uid': uid, 'name': p.get('nickName') or p.get('name') or '',
                    'nickName': p.get('nickName') or '', 'avatar': p.get('avatar') or '',
                    'gender': p.get('gender') or '', 'birthday': pu.get('birthday') or 0})
    return out


# ---- deposit, settings, message, closing -----------------------------------------------------
@route('/job/queryDeposit', auth=True)             # URL_JOB_DEPOSIT_BALANCE, Resp.JobDepositResp
def query_deposit(req):
    job = own_job(req)
    return {'deposit': float(job['deposit']) if job.get('depositId') else 0,
            'depositBalance': deposit_left(job), 'openApply': job['openApply'],
            'approveApply': job.get('autoAgree', 0), 'avatar': ''}


@route('/job/fund/getPayForJobList', auth=True)    # URL_JOB_DEPOSIT_HISTORY, Resp.JobDepositHistoryResp
def deposit_history(req):
    return {'data': list(own_job(req)['_ledger'])}


def switch(req):
    v = int(need(req, 'applySwitch'))
    if v not in (0, 1):
        raise ApiError(100004, '参数有误')
    return v


@route('/job/openApply', auth=True)                # URL_OPEN_APPLY
def open_apply(req):
    job = own_job(req)
    if job['status'] == 6:
        raise ApiError(WRONG_STATE, '职位已关闭')
    job['openApply'] = switch(req)
    return {}


@route('/job/openSelfAgree', auth=True)            # URL_OPEN_AUTO_AGREE
def open_self_agree(req):
    job = own_job(req)
    if job['status'] == 6:
        raise ApiError(WRONG_STATE, '职位已关闭')
    job['autoAgree'] = switch(req)      # read by the applying side: agree at once when 1
    return {}


@route('/favorites/saveMessageEdit', auth=True)    # URL_SAVEMESSAGEEDIT
def save_message(req):
    job = own_job(req)
    job['_msg'] = need(req, 'content')
    return {}


def close_stats(job):
    mine = job_apps(job)
    working = [a for a in mine if a['state'] in ('WORKING', 'REPORTED')]
    settled = [a for a in mine if a['state'] in ('PAID', 'COMMENTED')]
    return {'needNumber': job['number'], 'deposit': float(job['deposit']) if job.get('depositId') else 0,
            'depositLeft': deposit_left(job), 'workingNumber': len(working),
            'settledNumber': len(settled), 'unsettledNumber': len(working)}


@route('/job/jobStastic', auth=True)               # URL_CLOSE_JOB_DATA, Resp.CloseJobDataResp
def close_data(req):
    return close_stats(own_job(req))


@route('/job/closeJob', auth=True)                 # URL_CLOSE_JOB, Resp.CloseJobResp
def close_job(req):
    job = own_job(req)
    check_trade_password(req, 'password')
    if job['status'] != 5:
        raise ApiError(WRONG_STATE, '只能关闭招聘中的职位')
    if close_stats(job)['workingNumber']:
        raise ApiError(WRONG_STATE, '还有人员在工作中，请先结算')
    refund = deposit_left(job)
    job['status'], job['closeType'], job['depositBalance'] = 6, 1, '0.00'
    for a in job_apps(job):
        if a['state'] == 'APPLIED':
            find.set_state(a, 'REJECTED', desc=ACTION_TEXT['REJECTED'])
    t = wallet.credit(req.user['uid'], refund, 'return_deposit', title=job.get('title') or '', jobId=job['id'])
    trans = t['busiNo']
    return {'transType': '押金退回', 'transNo': trans, 'balance': refund, 'transTime': now_ms()}


# ---- the staff report by e-mail --------------------------------------------------------------
@route('/common/sendReportEmail', auth=True)       # URL_SENDREPORTEMAIL: recorded, no mail sent
def send_report(req):
    job = own_job(req)
    addr = need(req, 'emailAddress')
    if '@' not in addr or '.' not in addr.split('@')[-1]:
        raise ApiError(100004, '邮箱格式不正确')
    job.setdefault('_reports', []).insert(0, {'email': addr, 'status': '已发送', 'createTime': now_ms(),
                                              'rows': [participant(a) for a in job_apps(job)]})
    return {}


@route('/common/sendEmailList', auth=True)         # URL_SENDEMAILLIST, Resp.ReportRecordListResp
def report_list(req):
    job = own_job(req, 'id')
    return [{'status': r['status'] + ' ' + r['email'], 'createTime': r['createTime']}
            for r in job.get('_reports', [])]


# ---- invitations ------------------------------------------------------------------------------
# An invitation is the person's state on the job: an application in state INVITED, marked
# 'invited' so it stays in the job's invitation list whatever the person answers.
INVITE_TEXT = {'INVITED': '新建邀请', 'APPLIED': '雇员同意', 'WORKING': '雇员同意', 'REJECTED': '雇员拒绝'}


def age(birthday_ms):
    """Whole years since the birthday (epoch milliseconds, as the profile keeps it); 0 if unknown."""
    if not birthday_ms:
        return 0
    b, t = datetime.date.fromtimestamp(int(birthday_ms) / 1000.0), datetime.date.today()
    return max(0, t.year - b.year - ((t.month, t.day) < (b.month, b.day)))


def person_row(u):
    p = account.profile(u)
    return {'id': u['uid'], 'systemUid': u['uid'], 'image': p.get('avatar') or '',
            'name': p.get('nickName') or p.get('name') or '', 'gender': p.get('gender') or '',
            'age': age(p.get('birthday')), 'description': p.get('intro') or '', 'introduction': p.get('intro') or '',
            'createTime': u['createTime'], 'authStatus': p.get('authenticationStatus') or 'NONE',
            'latitude': u.get('latitude') or 0, 'longitude': u.get('longitude') or 0,
            'lastLocation': u.get('address') or '', 'address': u.get('address') or '', 'jobCount': 0}


@route('/job/invite/jobHunterList', auth=True)     # URL_INVITE_JOBHUNTERLIST, Resp.JobHunterListResp
def hunter_list(req):
    """For the job (the body's jobId, else the company's latest published one, which JobVerifyActivity
    has just published): the people whose job intentions (resume or + menu) share its type, nearest
    to it first, less those who applied or were invited."""
    u = company(req)
    mine = [j for j in jobs().values() if j['_owner'] == u['uid'] and j['status'] == 5]
    job = own_job(req) if req.body.get('jobId') else max(mine, key=lambda j: j['id']) if mine else None
    if job is None:
        return {'data': []}
    a = find.first_address(job)
    here = (a['addressLat'], a['addressLon']) if a['addressLat'] or a['addressLon'] else \
        (find._float(u.get('latitude')), find._float(u.get('longitude')))

    def types(p):
        names = {i['typeName'] for i in (p.get('resume') or {}).get('intents', {}).values()}
        for it in find.intents().values():
            if it['_uid'] == p['uid'] and find.intent_valid(it):
                names.update(it['intentWorkType'].split(','))
        return names

    def distance(p):
        if p.get('latitude') in (None, '', 0):
            return float('inf')
        return find._dist_km(here[0], here[1], find._float(p['latitude']), find._float(p['longitude']))

    people = [p for p in store.users.values() if p['role'] == 1 and job.get('typeName') in types(p)
              and '%d:%d' % (job['id'], p['uid']) not in apps()]
    return {'data': [person_row(p) for p in sorted(people, key=distance)[:20]]}


@route('/job/invite/inviteEmployees', auth=True)   # URL_INVITE_EMPLOYEES / URL_INVITE_JINVITEEMPLOYEES
def invite_employees(req):
    job = own_job(req)
    if job['status'] != 5:
        raise ApiError(WRONG_STATE, '职位不在招聘中，不能邀请')
    ids = need(req, 'employeeUidList')
    ids = ids if isinstance(ids, list) else str(ids).split(',')
    people = [store.user_by_id(x) for x in ids]
    if not people or any(u is None or u['role'] != 1 for u in people):
        raise ApiError(NOT_FOUND, '求职者不存在')
    fresh = [u for u in people if '%d:%d' % (job['id'], u['uid']) not in apps()]
    if not fresh:
        raise ApiError(WRONG_STATE, '已邀请或已报名')
    for u in fresh:
        chat.invite(job, u)     # the INVITED application, and the message in the person's invitations
    return {}


@route('/job/invite/myInvitedList', auth=True)     # URL_JOB_INVITATIONS, Resp.JobInvitationResp
def invited_list(req):
    job = own_job(req)
    out = []
    for a in job_apps(job):
        if a.get('invited'):
            p = account.profile(store.user_by_id(a['uid']))
            out.append({'employeeImage': p.get('avatar') or '', 'employeeName': p.get('nickName') or p.get('name') or '',
                        'createTime': a['createTime'], 'status': INVITE_TEXT.get(a['state'], STATE_TEXT.get(a['state'], ''))})
    return out


# ---- test-only calls -------------------------------------------------------------------------
@control('/_stub/company/complete')
def _complete(req):
    """Marks a company's profile complete (the profile area's screens would), with a name."""
    u = store.user_by_account(req.arg('account'))
    if not u:
        raise ApiError(404, 'no account %s' % req.arg('account'))
    p = account.profile(u)
    p.update(isCompleted=1, name=req.arg('name', '测试公司'), authedName=req.arg('name', '测试公司'))
    if req.arg('transPwd'):
        u['transPwd'] = req.arg('transPwd')
    return {'ok': True, 'uid': u['uid']}


@control('/_stub/company/review')
def _review(req):
    """The platform's review of a job: pass=1 (status 2) or a refusal with a reason (status 1)."""
    job = jobs().get(int(req.arg('jobId')))
    if not job or job['status'] != 0:
        raise ApiError(404, 'no job waiting for review')
    if str(req.arg('pass', '1')) == '1':
        job['status'] = 2
        record(job, CHECKSUCCESSFULL, '审核通过')
    else:
        job['status'] = 1
        record(job, CHECKFAILED, '审核未通过', req.arg('reason', ''))
    return {'ok': True, 'status': job['status']}


@control('/_stub/company/job')
def _job(req):
    job = jobs().get(int(req.arg('jobId')))
    if not job:
        raise ApiError(404, 'no job')
    return {k: v for k, v in job.items()}


@control('/_stub/company/apply')
def _apply(req):
    """A person's application to a job, as the applying area's screens would make it."""
    job = jobs().get(int(req.arg('jobId')))
    u = store.user_by_account(req.arg('account'))
    if not job or not u:
        raise ApiError(404, 'no such job or account')
    p = account.profile(u)
    if req.arg('name'):
        p['nickName'] = p['name'] = req.arg('name')
    a = find.new_app(job, u)
    find.history(a, 'apply')
    a['state'] = req.arg('state', 'APPLIED')
    return a


@control('/_stub/company/application')
def _application(req):
    a = apps().get('%s:%s' % (req.arg('jobId'), req.arg('uid')))
    if not a:
        raise ApiError(404, 'no application')
    return a


@control('/_stub/company/deposit')
def _deposit(req):
    """The deposit paid in full (the wallet area's PayActivity would): status 4, balance = deposit."""
    job = jobs().get(int(req.arg('jobId')))
    if not job or job['status'] != 2:
        raise ApiError(404, 'no job waiting for its deposit')
    job['status'], job['depositBalance'], job['depositId'] = 4, job['deposit'], str(job['id'])
    record(job, DEPOSITPAIED, '押金已支付')
    return {'ok': True}


@control('/_stub/company/report')
def _report(req):
    """The person side reporting the work done (the joined-job screens would)."""
    a = apps().get('%s:%s' % (req.arg('jobId'), req.arg('uid')))
    if not a or a['state'] != 'WORKING':
        raise ApiError(404, 'no working application')
    find.set_state(a, 'REPORTED', 'finish', stuffDescription=req.arg('text', ''))
    return a
