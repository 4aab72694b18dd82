# Stand-in for the app's server: the wallet area - balance, transactions, frozen funds,
# withdrawal to Alipay, the transaction password (set, recover), bank cards, and the payments of
# job deposits and wages out of a wallet (by card or Alipay: billing, unpaid). Request keys are those the screens under
# ui/activity/wallet/, ui/activity/setting/ and ui/fragment/PayFragment post; answers carry what
# model/Resp.java's classes read. Changing the transaction password (/user/modifyPwd, pwdType 2)
# and the me tab's summary (whose auth status the wallet's gates read) are me.py's.
#
# State: store.table('wallets'): uid -> {'uid', 'balance', 'freeze', 'freezes': [...]}; every move of
# money is a row of store.table('wallet_transactions') (id -> transaction, '_uid' its owner). This
# module owns both: other areas (company.py's wages from a job's deposit, its deposit refund) pay
# into a wallet through credit(). Jobs and applications are company.py's / find.py's shapes: a paid
# deposit sets the job's 'depositId' and 'depositBalance' (status 2 -> 4, as company.py reads it);
# paid wages move the application to state PAID (find.set_state).
# The transaction password is the user dict's 'transPwd' (core.new_user, account.login_body read it),
# as the app sends it (DisplayUtils.encryptPassword(account, pwd)). Third-party payment (Alipay,
# a bank card through the bank) is billing: it answers unpaid here; only the test call
# /_stub/wallet/credit puts money into a wallet.
#
# Test-only calls:
#     /_stub/wallet/credit?account=&amount=     -> the wallet       money into a wallet (a recharge)
#     /_stub/wallet/verified?account=&name=&idNumber=  -> profile   profile complete, real-name passed
#     /_stub/wallet/job?account=&title=&salary=&number=&deposit=&workers=a,b  -> the job
#                                               a posted job of the company (jobs table) and the
#                                               workers' applications on it (applications table)
#     /_stub/wallet/show?account=               -> the wallet with its transactions
import account
import find
from core import ApiError, control, need, now_ms, route, store

WRONG_PASSWORD = 100002
WRONG_CODE = 100003
BAD_PARAM = 100004
NOT_REGISTERED = 100006
NO_TRANS_PWD = 301001        # no transaction password set yet
NOT_ENOUGH = 301002          # balance too low
NOT_VERIFIED = 301003        # real-name authentication not passed
PAGE_SIZE = 10
WITHDRAW_FEE_RATE = 0.01     # withdrawal fee, taken out of the amount withdrawn


def wallet_of(uid):
    w = store.table('wallets').get(uid)
    if w is None:
        w = {'uid': uid, 'balance': 0.0, 'freeze': 0.0, 'freezes': []}
        store.table('wallets')[uid] = w
    return w


def money(v, name='amount'):
    try:
        m = round(float(v), 2)
    except (TypeError, ValueError):
        raise ApiError(BAD_PARAM, '金额不正确')
    if m <= 0:
        raise ApiError(BAD_PARAM, '金额不正确')
    return m


def add_transaction(uid, busi_type, amount, poundage=0.0, status=1, **more):
    """Records one move of money on uid's wallet; returns the row."""
    tid = store.next_id('wallet_transactions', 1)
    t = {'id': tid, '_uid': uid, 'busiType': busi_type, 'transAmount': round(amount, 2),
         'poundage': round(poundage, 2), 'status': status, 'createTime': now_ms(),
         'busiNo': 'T%010d' % tid, 'title': '', 'nickName': '', 'images': '', 'typeName': '',
         'acctName': '', 'acctNo': '', 'failReason': ''}
    t.update(more)
    store.table('wallet_transactions')[tid] = t
    return t


def credit(uid, amount, busi_type, **more):
    """Money paid into uid's wallet from elsewhere (wages, a deposit returned); the transaction."""
    w = wallet_of(uid)
    w['balance'] = round(w['balance'] + amount, 2)
    if busi_type == 'return_deposit' and more.get('jobId') is not None:   # the deposit is no longer frozen
        for f in [f for f in w['freezes'] if f['jobId'] == more['jobId']]:
            w['freezes'].remove(f)
            w['freeze'] = round(w['freeze'] - f['freezeAmount'], 2)
    return add_transaction(uid, busi_type, amount, **more)


def public(t):
    return {k: v for k, v in t.items() if not k.startswith('_')}


def check_trans_pwd(u, password):
    if not u.get('transPwd'):
        raise ApiError(NO_TRANS_PWD, '请先设置交易密码')
    if password != u['transPwd']:
        raise ApiError(WRONG_PASSWORD, '交易密码错误')


def debit(u, amount):
    w = wallet_of(u['uid'])
    if amount > round(w['balance'], 2) + 1e-9:
        raise ApiError(NOT_ENOUGH, '余额不足')
    w['balance'] = round(w['balance'] - amount, 2)
    return w


# ---- the wallet: WalletActivity, TransactionList/DetailActivity, FreezeFundActivity -------------
@route('/wallet/summary', auth=True)       # URL_WALLET, Resp.WalletResp
def summary(req):
    w = wallet_of(req.user['uid'])
    return {'balance': w['balance'], 'freeze': w['freeze'],
            'cardBindedStatus': 1 if account.profile(req.user).get('isBankCardBound') else 0,
            'transactionPasswordStatus': 1 if req.user.get('transPwd') else 0}


def page_of(req, rows):
    try:
        page = max(1, int(req.body.get('pageStart') or 1))
    except (TypeError, ValueError):
        page = 1
    total = len(rows)
    pages = max(1, (total + PAGE_SIZE - 1) // PAGE_SIZE)
    return {'data': rows[(page - 1) * PAGE_SIZE: page * PAGE_SIZE],
            'page': {'lastPage': page >= pages, 'totalRow': total, 'totalPage': pages,
                     'pageNumber': page}}


def my_transactions(req):
    mine = [t for t in store.table('wallet_transactions').values() if t['_uid'] == req.user['uid']]
    mine.sort(key=lambda t: -t['id'])
    return page_of(req, [public(t) for t in mine])


@route('/wallet/transactionList', auth=True)       # URL_TRANSACTION_LIST, TransactionListBResp
def transaction_list(req):
    return my_transactions(req)


@route('/wallet/transactionListForB', auth=True)   # URL_TRANSACTION_B_LIST
def transaction_list_b(req):
    return my_transactions(req)


@route('/wallet/transactionDetail', auth=True)     # URL_TRANSACTION_DETAIL, TransactionDetailResp
def transaction_detail(req):
    t = store.table('wallet_transactions').get(int(need(req, 'id')))
    if not t or t['_uid'] != req.user['uid']:
        raise ApiError(BAD_PARAM, '交易记录不存在')
    return public(t)


@route('/wallet/freezeList', auth=True)            # URL_FREEZED_LIST, Resp.FreezeListResp
def freeze_list(req):
    w = wallet_of(req.user['uid'])
    rows = sorted(w['freezes'], key=lambda f: -f['freezeTime'])
    return page_of(req, [dict(f) for f in rows if f['freezeAmount'] > 0])


# ---- withdrawal to the user's own Alipay account: WithdrawActivity ------------------------------
def withdraw_fee(amount):
    return round(amount * WITHDRAW_FEE_RATE, 2)


@route('/wallet/extractIndex', auth=True)          # URL_WALLET_EXTRACTINDEX, WithdrawInfoResp
def extract_index(req):
    w = wallet_of(req.user['uid'])
    return {'balance': w['balance'], 'withdrawBalance': w['balance']}


@route('/wallet/getPoundge', auth=True)            # URL_GETPOUNDGE, Resp.PoundgeResp
def get_poundage(req):
    amount = money(need(req, 'transAmount'))
    w = wallet_of(req.user['uid'])
    if amount > w['balance']:
        raise ApiError(NOT_ENOUGH, '余额不足')
    fee = withdraw_fee(amount)
    return {'transAmount': round(amount - fee, 2), 'poundage': fee, 'balance': w['balance']}


@route('/wallet/extractAlipay', auth=True)         # URL_EXTRACTALIPAY, Resp.ExtractAlipayResp
def extract_alipay(req):
    u = req.user
    name, acct, amount, pwd = need(req, 'alipayUsername', 'alipayAccount', 'amount', 'bussinessPass')
    amount = money(amount)
    check_trans_pwd(u, pwd)
    p = account.profile(u)
    if p.get('authenticationStatus') != 'PASSED':
        raise ApiError(NOT_VERIFIED, '请先完成实名认证')
    if u['role'] == 1 and p.get('authedName') and name != p['authedName']:
        raise ApiError(BAD_PARAM, '只能提现到本人的支付宝账户')
    debit(u, amount)
    fee = withdraw_fee(amount)
    t = add_transaction(u['uid'], 'withdraw', amount - fee, fee, status=2,
                        acctName=name, acctNo=acct, title='提现到支付宝')
    return {'paymentNo': t['busiNo'], 'paymentName': name, 'paymentAccount': acct,
            'amount': t['transAmount'], 'poundage': fee}


# ---- the transaction password -------------------------------------------------------------------
@route('/wallet/setTransactionPasswordStep1', auth=True)   # URL_CHECK_LOGIN_PWD
def set_trans_pwd_step1(req):
    if need(req, 'password') != req.user['password']:
        raise ApiError(WRONG_PASSWORD, '登录密码错误')
    req.user['_transPwdTicket'] = now_ms()
    return {}


@route('/wallet/setTransactionPasswordStep2', auth=True)   # URL_SET_TRANS_PWD
def set_trans_pwd_step2(req):
    pwd = need(req, 'transactionPassword')
    ticket = req.user.pop('_transPwdTicket', None)
    if not ticket or now_ms() - ticket > 30 * 60 * 1000:
        raise ApiError(WRONG_PASSWORD, '请先验证登录密码')
    req.user['transPwd'] = pwd
    return {}


@route('/user/checkIDNumber', auth=True)   # URL_CHECKIDNUMBER: the real name and ID number match
def check_id_number(req):
    name, number = need(req, 'authName', 'idNumber')
    p = account.profile(req.user)
    if p.get('authenticationStatus') != 'PASSED':
        raise ApiError(NOT_VERIFIED, '请先完成实名认证')
    if name != p.get('authedName') or number.upper() != str(p.get('idNumber') or '').upper():
        raise ApiError(BAD_PARAM, '姓名或身份证号与实名认证不符')
    req.user['_transPwdTicket'] = now_ms()
    return {}


def own_account(req):
    acct = account.account_of(req)
    u = store.user_by_account(acct)
    if not u:
        raise ApiError(NOT_REGISTERED, '该账号未注册')
    if req.user and u['uid'] != req.user['uid']:
        raise ApiError(BAD_PARAM, '只能找回本人的交易密码')
    return acct, u


@route('/user/forgetPwd/transaction/sendCheckCode')      # URL_FINDTRANTPWD_SENDCHECKCODE
def find_trans_send_code(req):
    acct, u = own_account(req)
    store.send_code(acct, 'transPwd')
    return {'resendInterval': account.RESEND_SECONDS}


@route('/user/forgetPwd/transaction/validateCheckCode')  # URL_FINDTRANTPWD_VALIDATECHECKCODE
def find_trans_validate(req):
    acct, u = own_account(req)
    account.check(req, acct, 'transPwd')
    return {}


@route('/user/forgetPwd/transaction/resetPwd')           # URL_FINDTRANTPWD_RESET
def find_trans_reset(req):
    acct, u = own_account(req)
    pwd = need(req, 'password')
    account.check(req, acct, 'transPwd', consume=True)
    u['transPwd'] = pwd
    return {}


# ---- paying a job: its deposit (PAYDEPO) or the wages of some workers (PAYFOR) ------------------
# A job is store.table('jobs')[jobId] (the jobs area's shape: 'title', 'salary', 'number',
# 'deposit', '_owner' = the company's uid). A paid deposit moves from the company's balance to the
# job: the job keeps it as 'depositBalance' (with 'depositId' set) and the company sees it frozen;
# wages move from the company's balance to each worker's, whose application
# store.table('applications')[f"{jobId}:{uid}"] is then PAID.
def my_job(req):
    jid = need(req, 'jobId')
    job = store.table('jobs').get(int(jid)) if str(jid).isdigit() else None
    if not job:
        raise ApiError(BAD_PARAM, '工作不存在')
    if job.get('_owner') != req.user['uid']:
        raise ApiError(BAD_PARAM, '不是您发布的工作')
    return job


def deposit_of(job):
    try:
        d = float(job.get('deposit') or 0)
    except (TypeError, ValueError):
        d = 0
    return round(d if d > 0 else float(job.get('salary') or 0) * int(job.get('number') or 0), 2)


def employees(req, job):
    ids = [i for i in str(need(req, 'employeeIds')).split(',') if i.strip()]
    apps = store.table('applications')
    out = []
    for i in ids:
        a = apps.get('%s:%s' % (job['id'], i.strip()))
        u = store.user_by_id(i.strip())
        if not a or not u:
            raise ApiError(BAD_PARAM, '该人员没有参加这份工作')
        if a['state'] in ('PAID', 'COMMENTED'):
            raise ApiError(BAD_PARAM, '工资已支付')
        if a['state'] not in ('WORKING', 'REPORTED'):      # as company.py's payForJob
            raise ApiError(BAD_PARAM, '该人员没有参加这份工作')
        out.append((u, a))
    return out


@route('/job/getTotalAmount', auth=True)       # URL_WALLET_GETTOTALAMOUNT, Resp.PayResp
def total_amount(req):
    job = my_job(req)
    number = int(req.body.get('number') or 0)
    if number > 0:
        amount = round(float(job.get('salary') or 0) * number, 2)
    else:
        if job.get('depositId'):
            raise ApiError(BAD_PARAM, '押金已支付')
        amount = deposit_of(job)
    balance = wallet_of(req.user['uid'])['balance']
    return {'balance': balance, 'transAmount': amount, 'poundage': 0, 'totalAmount': amount,
            'rechargeAmount': round(max(0.0, amount - balance), 2)}


@route('/job/payByWallet', auth=True)          # URL_WALLET_PAYBYWALLET: a job's deposit
def pay_deposit_by_wallet(req):
    job = my_job(req)
    check_trans_pwd(req.user, need(req, 'tradePassword'))
    if job.get('depositId'):
        raise ApiError(BAD_PARAM, '押金已支付')
    amount = deposit_of(job)
    w = debit(req.user, amount)
    job['depositId'] = str(job['id'])
    job['depositBalance'] = '%.2f' % (float(job.get('depositBalance') or 0) + amount)
    if job.get('status') == 2:           # company.py: waiting for its deposit -> deposit paid
        job['status'] = 4
        job.setdefault('_records', []).insert(0, {'status': 'DEPOSITPAIED', 'reason': '押金已支付',
                                                  'reasonDetail': '', 'createTime': now_ms()})
    w['freeze'] = round(w['freeze'] + amount, 2)
    w['freezes'].append({'jobId': job['id'], 'freezeDesc': job.get('title') or '', 'freezeTime': now_ms(),
                         'freezeAmount': amount})
    add_transaction(req.user['uid'], 'pay_deposit', amount, title=job.get('title') or '')
    return {}


@route('/job/fund/payForJobByWallet', auth=True)   # URL_FUND_PAYFORJOBBYWALLET: wages
def pay_wages_by_wallet(req):
    job = my_job(req)
    check_trans_pwd(req.user, need(req, 'tradePassword'))
    staff = employees(req, job)
    salary = round(float(job.get('salary') or 0), 2)
    debit(req.user, round(salary * len(staff), 2))
    boss = account.profile(req.user)
    for u, a in staff:
        w = wallet_of(u['uid'])
        w['balance'] = round(w['balance'] + salary, 2)
        find.set_state(a, 'PAID', desc='已收到报酬')
        add_transaction(req.user['uid'], 'pay_job', salary, title=job.get('title') or '',
                        nickName=account.profile(u).get('nickName') or account.profile(u).get('name') or '')
        add_transaction(u['uid'], 'job_revenue', salary, title=job.get('title') or '',
                        nickName=boss.get('name') or '')
    return {}


# ---- bank cards: BindBasicFragment -> BindCardFragment -> BindCardCaptchaFragment; CardList/Info ---
# A card is store.table('wallet_cards')[cardID] with the keys Resp.BankcardlistResp reads and
# '_uid' its owner. The bank's SMS codes go to the outbox under the mobile as the app sends it.
# Binding is real work; money taken from a card through the bank is billing and answers unpaid.
PAY_UNPAID = 301008
BANKS = (('622202', '工商银行', '0002'), ('622848', '农业银行', '0002'), ('621700', '建设银行', '0002'),
         ('622588', '招商银行', '0001'), ('625', '银联信用卡', '0001'))


def card_info(number):
    number = str(number).replace(' ', '')
    for prefix, bank, kind in BANKS:
        if number.startswith(prefix):
            return bank, kind
    return '银联', '0002'


@route('/wallet/bindCardStep1', auth=True)         # URL_WALLET_BINDCARDSTEP1, BindcardStep1Resp
def bind_step1(req):
    number, holder = need(req, 'cardNo', 'holderName')
    number = number.replace(' ', '')
    p = account.profile(req.user)
    if p.get('authenticationStatus') == 'PASSED' and p.get('authedName') and holder != p['authedName']:
        raise ApiError(BAD_PARAM, '持卡人须与实名认证姓名一致')
    if any(c['cardNo'] == number and not c.get('_removed') for c in store.table('wallet_cards').values()
           if c['_uid'] == req.user['uid']):
        raise ApiError(BAD_PARAM, '该银行卡已绑定')
    bank, kind = card_info(number)
    return {'issuer': bank, 'cardType': kind, 'cardNo': number}


def phone(mobile):
    """A bank-reserved mobile as MyCard.getMobile sends it: '00086' + the number."""
    m = str(mobile).strip()
    return m if m.startswith('00086') else '00086' + m


def pay_token(req, purpose):
    token = 'P%d%06d' % (req.user['uid'], store.next_id('wallet_paytoken'))
    req.user.setdefault('_payTokens', {})[token] = purpose
    return token


@route('/wallet/bindCardStep2', auth=True)         # URL_WALLET_BINDCARDSTEP2, WalletSendResp
def bind_step2(req):
    number, mobile = need(req, 'cardNumber', 'bankMobileNo')
    mobile = phone(mobile)
    oper = int(req.body.get('operType') or 1)
    if oper != 1:
        my_job(req)
    req.user['_bindingCard'] = {'cardNo': number.replace(' ', ''), 'phoneNo': mobile,
                               'name': req.body.get('name'), 'bankName': req.body.get('bankName'),
                               'cardType': req.body.get('cardType')}
    store.send_code(mobile, 'bindCard')
    return {'payToken': pay_token(req, 'bind') if oper != 1 else ''}


@route('/wallet/reSendBindVaildCode', auth=True)   # URL_WALLET_RESENDBINDVAILDCODE
def bind_resend(req):
    mobile = phone(need(req, 'phoneNo'))
    pending = req.user.get('_bindingCard')
    if not pending or pending['phoneNo'] != mobile:
        raise ApiError(BAD_PARAM, '请重新填写银行卡信息')
    store.send_code(mobile, 'bindCard')
    return {}


@route('/wallet/bindCardStep3', auth=True)         # URL_WALLET_BINDCARDSTEP3: bind (and pay: unpaid)
def bind_step3(req):
    number, mobile, code = need(req, 'cardNumber', 'bankMobileNo', 'smsVerificationCode')
    mobile = phone(mobile)
    pending = req.user.get('_bindingCard')
    if not pending or pending['cardNo'] != number.replace(' ', '') or pending['phoneNo'] != mobile:
        raise ApiError(BAD_PARAM, '请重新填写银行卡信息')
    if not store.check_code(mobile, 'bindCard', code, consume=True):
        raise ApiError(WRONG_CODE, '验证码错误')
    req.user.pop('_bindingCard')
    bank, kind = card_info(pending['cardNo'])
    cid = store.next_id('wallet_cards', 1)
    store.table('wallet_cards')[cid] = {
        'cardID': cid, '_uid': req.user['uid'], 'bankName': bank, 'cardType': kind,
        'cardNo': pending['cardNo'], 'phoneNo': mobile, 'cardColor': '#d83a3a', 'imgURL': '',
        'holderName': pending.get('name') or ''}
    account.profile(req.user)['isBankCardBound'] = 1
    if int(req.body.get('operType') or 1) != 1:
        raise ApiError(PAY_UNPAID, '银行卡已绑定，银行扣款未完成')
    return {}


def my_card(req):
    cid = req.body.get('cardId')
    c = store.table('wallet_cards').get(int(cid)) if str(cid).isdigit() else None
    if not c or c['_uid'] != req.user['uid'] or c.get('_removed'):
        raise ApiError(BAD_PARAM, '银行卡不存在')
    return c


@route('/wallet/querybankCardQueryList', auth=True)    # URL_WALLET_QUERYBANKCARDQUERYLIST
def card_list(req):
    """The body is the array of cards itself (Resp.BankcardlistResp)."""
    return [public(c) for c in store.table('wallet_cards').values()
            if c['_uid'] == req.user['uid'] and not c.get('_removed')]


@route('/wallet/removeBankCard', auth=True)        # URL_WALLET_REMOVEBANKCARD
def card_remove(req):
    my_card(req)['_removed'] = True
    if not card_list(req):
        account.profile(req.user)['isBankCardBound'] = 0
    return card_list(req)


@route('/wallet/sendValidCode', auth=True)         # URL_WALLET_SENDVALIDCODE: a deposit by saved card
def card_send_code(req):
    number, mobile = need(req, 'cardNo', 'phoneNo')
    mobile = phone(mobile)
    c = next((c for c in store.table('wallet_cards').values() if c['_uid'] == req.user['uid']
              and c['cardNo'] == number and not c.get('_removed')), None)
    if not c or c['phoneNo'] != mobile:
        raise ApiError(BAD_PARAM, '银行卡不存在')
    money(need(req, 'amount'))
    store.send_code(mobile, 'cardPay')
    return {'payToken': pay_token(req, 'deposit'), 'cardId': c['cardID']}


@route('/job/payByBankcardPayRequest', auth=True)  # URL_WALLET_PAYBYBANKCARDPAYREQUEST: wages by card
def card_pay_request(req):
    my_job(req)
    c = my_card(req)
    money(need(req, 'amount'))
    store.send_code(c['phoneNo'], 'cardPay')
    return {'payToken': pay_token(req, 'wages'), 'cardId': c['cardID']}


def card_pay(req, purpose):
    my_job(req)
    c = my_card(req)
    if req.user.get('_payTokens', {}).get(need(req, 'payToken')) != purpose:
        raise ApiError(BAD_PARAM, '支付已失效，请重新支付')
    if not store.check_code(c['phoneNo'], 'cardPay', need(req, 'smsValidCode'), consume=True):
        raise ApiError(WRONG_CODE, '验证码错误')
    req.user['_payTokens'].pop(req.body['payToken'])
    raise ApiError(PAY_UNPAID, '银行扣款未完成')


@route('/job/payByBankcad', auth=True)             # URL_JOB_PAYBYBANKCAD: a deposit by saved card
def card_pay_deposit(req):
    card_pay(req, 'deposit')


@route('/job/payByBankcard', auth=True)            # URL_FUND_PAYBYBANKCARD: wages by saved card
def card_pay_wages(req):
    employees(req, my_job(req))
    card_pay(req, 'wages')


@route('/wallet/getAlipayParam', auth=True)    # URL_WALLET_GETALIPAYPARAM, Resp.AlipayParamResp
def alipay_param(req):
    """A signed mobile.securitypay.pay order for what the job costs. The payment itself is billing:
    no Alipay notification ever arrives here, so nothing is paid and no money moves."""
    job = my_job(req)
    oper = int(req.body.get('operType') or 2)
    if oper == 3:
        amount = round(float(job.get('salary') or 0) * len(employees(req, job)), 2)
    else:
        if job.get('depositId'):
            raise ApiError(BAD_PARAM, '押金已支付')
        amount = deposit_of(job)
    no = 'A%d%06d' % (job['id'], store.next_id('wallet_alipay'))
    store.table('wallet_alipay_orders')[no] = {'jobId': job['id'], 'uid': req.user['uid'],
                                               'operType': oper, 'amount': amount, 'paid': False}
    return {'service': 'mobile.securitypay.pay', 'partner': '2088000000000001', 'signType': 'RSA',
            'sign': 'stand-in-signature', 'appId': '2016000000000001', 'outTradeNo': no,
            'notifyUrl': 'https://api.recruitapp.example/api/alipay/notify',
            'subject': job.get('title') or '', 'sellerId': 'pay@recruitapp.example',
            'body': ('押金 ' if oper != 3 else '工资 ') + (job.get('title') or ''), 'secureKey': '',
            'transAmount': amount}


# ---- test-only calls ----------------------------------------------------------------------------
def user_arg(req):
    u = store.user_by_account(req.arg('account'))
    if not u:
        raise ApiError(404, 'no account %s' % req.arg('account'))
    return u


@control('/_stub/wallet/credit')
def stub_credit(req):
    u = user_arg(req)
    amount = money(req.arg('amount'))
    w = wallet_of(u['uid'])
    w['balance'] = round(w['balance'] + amount, 2)
    add_transaction(u['uid'], 'recharge', amount, title='余额充值')
    return w


@control('/_stub/wallet/verified')
def stub_verified(req):
    u = user_arg(req)
    p = account.profile(u)
    p.update(isCompleted=1, authenticationStatus='PASSED',
             authedName=req.arg('name', '张三'), idNumber=req.arg('idNumber', '110101900101123'))
    if not p.get('name'):
        p['name'] = p['authedName']
    return p


@control('/_stub/wallet/job')
def stub_job(req):
    """A posted job of the company (as the jobs area stores it), and workers on it:
    ?account=<company>&title=&salary=&number=&deposit=&workers=<account>,<account>"""
    u = user_arg(req)
    job = find.new_job(u, req.arg('title', '发传单'), float(req.arg('salary', 100)),
                       number=int(req.arg('number', 2)))
    job.update(deposit=req.arg('deposit', ''), status=2)     # waiting for its deposit
    for acct in [a for a in (req.arg('workers') or '').split(',') if a]:
        find.new_app(job, store.user_by_account(acct))['state'] = 'REPORTED'
    return {k: v for k, v in job.items() if not k.startswith('_')}


@control('/_stub/wallet/show')
def stub_show(req):
    u = user_arg(req)
    w = dict(wallet_of(u['uid']))
    w['transactions'] = [t for t in store.table('wallet_transactions').values()
                         if t['_uid'] == u['uid']]
    w['transPwd'] = u.get('transPwd')
    return w
