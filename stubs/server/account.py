# Stand-in for the app's server: the account area - check codes, registration, login,
# password recovery, logout and the cloud-storage signature. Request keys are those the screens
# under ui/activity/Login/ post; answers carry what model/Resp.java's classes read.
# Accounts are kept as the app sends them: AccountParam.getValue(), i.e. '00086'+mobile or the
# e-mail. Passwords are stored and compared as the string that arrives (the app hashes them).
import secrets

from core import ApiError, need, now_ms, route, store

WRONG_PASSWORD = 100002
WRONG_CODE = 100003
ACCOUNT_EXISTS = 100005      # ErrorCode.PHONE_HAS_EXISTS_CODE
NOT_REGISTERED = 100006      # ErrorCode.NOT_REGISTER_CODE
RESEND_SECONDS = 60          # Resp.CaptchaResp reads it as "resendInterval"

IMAGE_BUCKET, IMAGE_HOST = 'img.recruitapp', 'http://img.recruitapp.example'       # Constant.AWS_S3_*,
VIDEO_BUCKET, VIDEO_HOST = 'video.recruitapp', 'http://video.recruitapp.example'   # IMAGE/VEDIO_HOST


def account_of(req):
    """The account a code/registration call is about (RetrievePassword* and PasswordActivity send
    mobileNoOrEmail; a few aliases are accepted for screens still to be written)."""
    for k in ('mobileNoOrEmail', 'loginId', 'account', 'mobile', 'email'):
        v = req.body.get(k)
        if isinstance(v, str) and v.strip():
            return v.strip()
    raise ApiError(100004, '请输入手机号或邮箱')


def check(req, account, purpose, consume=False):
    if not store.check_code(account, purpose, need(req, 'checkCode'), consume):
        raise ApiError(WRONG_CODE, '验证码错误')


def profile(u):
    """The person/enterprise object of Resp.LoginResp; other areas may keep more keys in it."""
    key = 'enterprise' if u['role'] == 2 else 'person'
    if key not in u:
        p = {'systemUid': u['uid'], 'authenticationStatus': 'NONE', 'isBankCardBound': 0,
             'isCompleted': 0, 'name': '', 'gender': '', 'authedName': '', 'online': True}
        if key == 'person':
            p.update(resumeProgress=0, nickName='', avatar='')
        else:
            p.update(logo='')
        u[key] = p
    return u[key]


def login_body(u, token):
    """What Resp.LoginResp.parseBody reads (login and register answers)."""
    body = {'token': {'token': token, 'uid': u['uid']},
            'userPre': {'currentRole': u['role']},
            'user': {'uid': u['uid'], 'account': u['account'], 'role': u['role'],
                     'birthday': u.get('birthday'), 'createTime': u['createTime']},
            'isSetTransPWD': 1 if u.get('transPwd') else 0,
            'chatUserAccount': u['chatUserAccount'], 'chatUserSig': u['chatUserSig'],
            'chatAppId': u['chatAppId'], 'chatAccountType': u['chatAccountType']}
    body['enterprise' if u['role'] == 2 else 'person'] = profile(u)
    return body


def remember_device(u, req):
    for k in ('deviceType', 'appName', 'appVersion', 'mobileType', 'mobileOsVersion',
              'latitude', 'longitude', 'address'):
        if k in req.body:
            u[k] = req.body[k]


# ---- registration: RegisterActivity (code) -> PasswordActivity (register) ---------------------
@route('/registry/sendCheckCode')          # URL_REG_CODE
def reg_send_code(req):
    acct = account_of(req)
    if store.user_by_account(acct):
        raise ApiError(ACCOUNT_EXISTS, '该账号已注册')
    store.send_code(acct, 'register')
    return {'resendInterval': RESEND_SECONDS}


@route('/registry/validateCheckCode')      # URL_VALIDATE_CHECKCODE
def reg_validate_code(req):
    check(req, account_of(req), 'register')
    return {}


@route('/registry/register')               # URL_REGISTER, parsed by Resp.LoginResp
def register(req):
    acct = account_of(req)
    password = need(req, 'password')
    if store.user_by_account(acct):
        raise ApiError(ACCOUNT_EXISTS, '该账号已注册')
    check(req, acct, 'register', consume=True)
    role = int(req.body.get('role') or 1)
    u = store.new_user(acct, password, 2 if role == 2 else 1)
    remember_device(u, req)
    return login_body(u, store.new_token(u))


# ---- login / logout --------------------------------------------------------------------------
@route('/user/login')                      # URL_LOGIN, parsed by Resp.LoginResp
def login(req):
    acct, password = need(req, 'loginId', 'password')
    u = store.user_by_account(acct)
    if not u:
        raise ApiError(NOT_REGISTERED, '该账号未注册')
    if u['password'] != password:
        raise ApiError(WRONG_PASSWORD, '账号或密码错误')
    remember_device(u, req)
    u['lastLoginTime'] = now_ms()
    return login_body(u, store.new_token(u))


@route('/user/logout')                     # URL_LOGOUT; always succeeds, drops this token
def logout(req):
    store.tokens.pop(req.token, None)
    return {}


# ---- forgotten login password: RetrievePassword -> ...Captcha -> ...Input ----------------------
@route('/user/forgetPwd/sendCheckCode')    # URL_RETRIEVEPWD_SENDCHECKCODE, Resp.CaptchaResp
def forget_send_code(req):
    acct = account_of(req)
    if not store.user_by_account(acct):
        raise ApiError(NOT_REGISTERED, '该账号未注册')
    store.send_code(acct, 'forgetPwd')
    return {'resendInterval': RESEND_SECONDS}


@route('/user/forgetPwd/validateCheckCode')  # URL_RETRIEVEPWD_VALIDATECHECKCODE
def forget_validate_code(req):
    check(req, account_of(req), 'forgetPwd')
    return {}


@route('/user/forgetPwd/resetPwd')         # URL_RETRIEVEPWD_RESETPWD
def forget_reset(req):
    acct = account_of(req)
    password = need(req, 'password')
    u = store.user_by_account(acct)
    if not u:
        raise ApiError(NOT_REGISTERED, '该账号未注册')
    check(req, acct, 'forgetPwd', consume=True)
    u['password'] = password
    return {}


# ---- cloud storage signature (ClouldUtils.requestSignature) ------------------------------------
@route('/qcloud/sign', auth=True)          # URL_QCLOUD_SIGN, parsed by Resp.CloudSignResp
def qcloud_sign(req):
    """body "type": image (default) or video - also 1/2, IMAGE/VIDEO, or a bucket name."""
    t = str(req.body.get('type') or req.body.get('bucket') or 'image').lower()
    video = t in ('2', 'video') or t.startswith('video')
    return {'appid': '1250000001', 'signature': secrets.token_urlsafe(32),
            'bucket': VIDEO_BUCKET if video else IMAGE_BUCKET,
            'bucketUrl': VIDEO_HOST if video else IMAGE_HOST,
            'expireTime': now_ms() + 3600 * 1000}
