/*
 * Gathers the app's fixed configuration as static constants: server roots for several
 * environments, web page addresses built on the production root, relative REST endpoint paths,
 * storage bucket and host names, action strings, small integer codes and one map coordinate.
 * URL_DOMAIN and the page addresses are derived from URL_DOMAIN_PRODUCT when the class
 * initializes. Every endpoint path is a bare path starting with a slash, so URL_DOMAIN plus a path
 * gives one full address. Nothing here is mutable, and setApiDomain does not change what
 * getApiDomain returns. The String and primitive constants are compile-time constants, so Java
 * copies their values into the classes that read them, and changing one means recompiling those
 * classes too.
 */
package com.raltator.jobnowchina.model;

import com.amap.api.maps.model.LatLng;

/**
 * Has only static members and the implicit constructor, so an instance carries no state; members
 * are read as Constant.NAME.
 */
public class Constant {

    /**
     * Root for the API base and for all H5 page addresses below; it has no trailing slash, which
     * is why every derived suffix starts with one.
     */
    public static final String URL_DOMAIN_PRODUCT = "https://api.recruitapp.example";//正式环境
    /**
     * Plain-HTTP twin of the production root; no other constant in this class is derived from it.
     */
    public static final String URL_DOMAIN_PRODUCT_HTTP = "http://api.recruitapp.example";

    /**
     * Unlike the other roots, this development base already ends in a path segment, so a path from
     * this class joined to it would land under that segment rather than under "/api".
     */
    public static final String URL_DOMAIN_BASE_DEV = "http://203.0.113.26:8080/app-gateway";
    /**
     * Test roots over HTTPS and plain HTTP; URL_DOMAIN below is built from the production root
     * whatever these hold.
     */
    public static final String URL_DOMAIN_BASE_TEST = "https://test-gateway.example";
    public static final String URL_DOMAIN_BASE_TEST_HTTP = "http://test-gateway.example";

    /**
     * API base, the production root plus "/api"; for example, URL_DOMAIN + URL_LOGIN gives the
     * production root followed by "/api/user/login".
     */
    public static final String URL_DOMAIN = URL_DOMAIN_PRODUCT + "/api";
    /**
     * Web pages are served from the bare production root, without the "/api" segment that
     * URL_DOMAIN adds.
     */
    public static final String H5_URL_DOMAIN = URL_DOMAIN_PRODUCT;
    /**
     * Each agreement or rule page is a static HTML file picked only by the number in its name,
     * e.g. registration uses page 3 and job publishing uses page 1, so editing a number silently
     * opens another document.
     */
    public static final String URL_AGREEMTN_REGISTER = H5_URL_DOMAIN + "/index_protocol3.html";
    public static final String URL_AGREEMTN_PUBLISH_JOB = H5_URL_DOMAIN + "/index_protocol1.html";
    public static final String URL_AGREEMTN_APPLY_JOB = H5_URL_DOMAIN + "/index_protocol2.html";
    public static final String URL_WITH_DRAW_FEE_RULE = H5_URL_DOMAIN + "/index_protocol4.html";
    public static final String URL_VIP_PAGE = H5_URL_DOMAIN + "/index_vip.html";
    /**
     * Ends in "?role=" with no value, so callers append the role themselves, as URL_CREDIT_PAGE +
     * role.
     */
    public static final String URL_CREDIT_PAGE = H5_URL_DOMAIN + "/index_credit.html?role=";
    public static final String URL_JOB_FAQ_PAGE = H5_URL_DOMAIN + "/index_jobquery.html";
    /**
     * Ends in "?jobId=", so a job id is appended directly; an id of 42 gives
     * ".../index_jobdetail.html?jobId=42".
     */
    public static final String URL_JOB_SHOW_URL = H5_URL_DOMAIN + "/index_jobdetail.html?jobId=";
    public static final String URL_JOB_EXCEL_DESC = H5_URL_DOMAIN + "/index_protocol7.html";
    public static final String URL_JOB_RELATED_JOB_DESC = H5_URL_DOMAIN + "/index_protocol8.html";
    public static final String URL_JOB_AUTO_AGREEN_DESC = H5_URL_DOMAIN + "/index_protocol6.html";
    public static final String URL_FEE_DESC = H5_URL_DOMAIN + "/index_protocol5.html";
    /**
     * Download endpoints hang off URL_DOMAIN, so unlike the H5 pages they include the "/api"
     * segment.
     */
    public static final String URL_DOWNLOAD_C = URL_DOMAIN + "/app/download";
    public static final String URL_DOWNLOAD_B = URL_DOMAIN + "/app/downloadB";

    public static final String AWS_COGNITO_POOL_ID = "YOUR_COGNITO_IDENTITY_POOL_ID";
    /**
     * Bucket names carry no scheme, while the host constants are full http roots; images have a
     * separate host for thumbnails.
     */
    public static final String AWS_S3_IMAGE_BUCKET = "img.recruitapp";
    public static final String IMAGE_HOST = "http://img.recruitapp.example";
    public static final String THUMB_IMAGE_HOST = "http://thumb.img.recruitapp.example";

    /**
     * AWS_S3_VEDIO_BUCKET pairs with VEDIO_HOST in the same way the image bucket pairs with
     * IMAGE_HOST.
     */
    public static final String AWS_S3_VEDIO_BUCKET = "video.recruitapp";
    public static final String VEDIO_HOST = "http://video.recruitapp.example";

    /**
     * Being final, this flag cannot be switched at runtime, and URL_DOMAIN does not depend on it.
     */
    public static final boolean RELEASE_TO_TEST_ENV = false;

    /**
     * From here on, each path is relative, starts with a slash and has no trailing slash, so
     * URL_DOMAIN + path needs no extra separator.
     */
    public static final String URL_TAGS = "/common/tags";
    public static final String URL_SYSTEMPARAM = "/common/systemParam";
    /**
     * Registration paths share the "/registry" prefix, while login, logout and password paths sit
     * under "/user".
     */
    public static final String URL_VALIDATE_CHECKCODE = "/registry/validateCheckCode";
    public static final String URL_REG_CODE = "/registry/sendCheckCode";
    public static final String URL_REGISTER = "/registry/register";
    public static final String URL_LOGIN = "/user/login";
    public static final String URL_GET_CHECKCODE = "/user/bindMobileOrEmail/sendCheckCode";
    /**
     * Most paths below share "/wallet", but some payment paths filed among them live under "/job"
     * instead, e.g. URL_WALLET_PAYBYWALLET and URL_FUND_PAYBYBANKCARD.
     */
    public static final String URL_RECHARGE_INFO = "/wallet/rechargeInfo";
    public static final String URL_TRANSACTION_LIST = "/wallet/transactionList";
    public static final String URL_TRANSACTION_B_LIST = "/wallet/transactionListForB";
    public static final String URL_TRANSACTION_DETAIL = "/wallet/transactionDetail";
    public static final String URL_WITHDRAW_INFO = "/wallet/extractInfo";
    public static final String URL_WITHDRAW = "/wallet/extract";
    public static final String URL_GETPOUNDGE = "/wallet/getPoundge";
    public static final String URL_WALLET_QUERYBANKCARDQUERYLIST = "/wallet/querybankCardQueryList";
    public static final String URL_WALLET_GETALIPAYPARAM = "/wallet/getAlipayParam";
    public static final String URL_WALLET_PAYBYWALLET = "/job/payByWallet";
    public static final String URL_WALLET_SETTRANSPWD = "/wallet/setTransPWD";
    public static final String URL_WALLET_SENDVALIDCODE = "/wallet/sendValidCode";
    public static final String URL_WALLET_RESENDBINDVAILDCODE = "/wallet/reSendBindVaildCode";
    public static final String URL_WALLET_BINDCARDSTEP2 = "/wallet/bindCardStep2";
    public static final String URL_WALLET_BINDCARDSTEP3 = "/wallet/bindCardStep3";
    public static final String URL_WALLET_BINDCARDSTEP1 = "/wallet/bindCardStep1";
    /**
     * URL_BIND_CARD_VALIDATE_PWD, URL_BIND_CARD_SEND_CAPTCHA and URL_BIND_CARD_SET_TRANS_PWD hold
     * the same strings as URL_WALLET_BINDCARDSTEP1, 2 and 3 above, so each pair of names reaches
     * one endpoint.
     */
    public static final String URL_BIND_CARD_VALIDATE_PWD = "/wallet/bindCardStep1";
    public static final String URL_BIND_CARD_SEND_CAPTCHA = "/wallet/bindCardStep2";
    public static final String URL_BIND_CARD_SET_TRANS_PWD = "/wallet/bindCardStep3";
    public static final String URL_WALLET_REMOVEBANKCARD = "/wallet/removeBankCard";
    public static final String URL_WALLET_EXTRACTINDEX = "/wallet/extractIndex";
    public static final String URL_FREEZED_LIST = "/wallet/freezeList";
    /**
     * This path ends in "Bankcard", while URL_JOB_PAYBYBANKCAD and URL_WALLET_PAYBYBANKCAD both
     * hold "/job/payByBankcad"; these are two different paths, not one.
     */
    public static final String URL_FUND_PAYBYBANKCARD = "/job/payByBankcard";
    public static final String URL_MODIFY_PASSWORD = "/user/modifyPwd";

    public static final String URL_LOGOUT = "/user/logout";
    public static final String URL_SETTING = "/user/getUserPreference";
    public static final String URL_SETTING_SET = "/user/modifyUserPreference";
    /**
     * Enterprise base queries share "/enterprise/base", while URL_GETENTERPRISEDETAIL is under
     * "/enterprise/info".
     */
    public static final String URL_INDEXBANNERQUERY = "/enterprise/base/indexBannerQuery";
    public static final String URL_JOBLISTQUERY = "/enterprise/base/jobListQuery";
    public static final String URL_GETENTERPRISEDETAIL = "/enterprise/info/getEnterpriseDetail";
    public static final String URL_JOB_SENDCHECKCODE = "/job/sendCheckCode";
    public static final String URL_COMMONTAGQUERY = "/enterprise/base/commonTagQuery";
    public static final String URL_FINDPERSONLISTQUERY = "/enterprise/base/findPersonListQuery";
    public static final String URL_PERSONAL_CENTER = "/person/personCenterInfoQuery";
    public static final String URL_ENTERPRICE_CENTER = "/person/enterpriseCenterInfoQuery";
    public static final String URL_JOB_VALIDATECHECKCODE = "/job/validateCheckCode";
    public static final String URL_PERSONALINTENTIONLISTQUERY = "/person/personalIntentionListQuery";
    public static final String URL_PERSONALINTENTIONDETAILSQUERY = "/person/personalIntentionDetailsQuery";
    public static final String URL_PERSONALINTENTIONACTIVATION = "/person/personalIntentionActivation";
    public static final String URL_PERSONALPUBLISHINTENTION = "/person/personalPublishIntention";
    public static final String URL_PERSONALINTENTIONDELETE = "/person/personalIntentionDelete";
    public static final String URL_JOB_GETSIGNUPLIST = "/job/getSignUpList";
    public static final String URL_JOB_INVITATIONS = "/job/invite/myInvitedList";

    /**
     * Chat notice steps are added, modified, deleted and listed through separate paths rather than
     * one path with an action code.
     */
    public static final String URL_CHAT_LIST = "/chat/list";
    public static final String URL_CHAT_CHAT = "/chat/chat";
    public static final String URL_CHAT_MEMBERS = "/chat/members";
    public static final String URL_CHAT_ADDSTEP = "/chat/addStep";
    public static final String URL_CHAT_MODIFYSTEP = "/chat/modifyStep";
    public static final String URL_CHAT_DELETESTEP = "/chat/deleteStep";
    public static final String URL_CHAT_GETNOTICESTEPS = "/chat/getNoticeSteps";
    public static final String URL_CHAT_ANNOUNCE = "/chat/announce";
    public static final String URL_CHAT_DELETE = "/chat/delete";
    public static final String URL_DONOTDISTURB = "/chat/doNotDisturb";
    public static final String URL_JOB_DEPOSIT_BALANCE = "/job/queryDeposit";
    public static final String URL_JOB_DEPOSIT_HISTORY = "/job/fund/getPayForJobList";
    public static final String URL_JOIN_JOB = "/job/apply/joinJob";
    public static final String URL_GIVEUP_JOB = "/job/apply/giveUpJob";
    public static final String URL_JOB_RECOMMENDJOBLIST = "/job/recommendJobList";
    public static final String URL_JOB_CANCELRELEASEJOB = "/job/cancelReleaseJob";
    /**
     * This wallet payment path sits under "/job/fund" and differs from URL_WALLET_PAYBYWALLET
     * under "/job"; the two are not aliases.
     */
    public static final String URL_FUND_PAYFORJOBBYWALLET = "/job/fund/payForJobByWallet";
    public static final String URL_JOB_NODEPOSITPROCESS = "/job/noDepositProcess";
    public static final String URL_JOB_PAYBYBANKCAD = "/job/payByBankcad";
    public static final String URL_JOB_APPLY_BATCHAPPROVE = "/job/apply/batchApprove";
    public static final String URL_JOB_APPLY_BATCHREJECT = "/job/apply/batchReject";

    /**
     * Job detail has two paths, the ForB one for the B side; the two strings reach different
     * endpoints.
     */
    public static final String URL_JOB_GET = "/job/getJobDetail";
    public static final String URL_JOB_GET_B = "/job/getJobDetailForB";
    public static final String URL_JOB_SETTING = "/job/jobFunctionStatus";
    public static final String URL_JOB_TYPE_TAG = "/personalResume/getJobCategoryTagTypeList";
    public static final String URL_JOB_REMOVEREDPOINT = "/job/removeRedPoint";
    public static final String URL_JOB_CHECKRECORDS = "/job/checkRecords";
    public static final String URL_JOB_QUERYJOBLIST = "/job/queryJobList";
    /**
     * Holds the same path as URL_INVITE_EMPLOYEES further down, so both names resolve to one
     * endpoint.
     */
    public static final String URL_INVITE_JINVITEEMPLOYEES = "/job/invite/inviteEmployees";
    public static final String URL_JOB_QUERYPARTICIPANTLIST = "/job/queryParticipantList";
    public static final String URL_JOININ_QUERYJOBLIST = "/job/queryMyJobList";
    /**
     * Same string as URL_GETJOBCATEGORYLIST below; URL_JOB_TYPE_TAG reads the tag-type list under
     * the same "/personalResume" prefix.
     */
    public static final String URL_JOB_CATEGORIES = "/personalResume/getJobCategoryList";
    public static final String URL_JOB_PAYFORJOB = "/job/fund/payForJob";
    public static final String URL_JOB_HISTRECORD = "/job/queryHistoryRecord";
    public static final String URL_INTERACTJOBS = "/job/interactJobs";

    public static final String URL_QUERYDISTINCTJOBGROUPLIST = "/job/queryDistinctJobGroupList";
    public static final String URL_QUERYDISTINCTJOBHISTORY = "/job/queryDistinctJobHistory";
    public static final String URL_QUICKJOB_CREATE = "/job/quickJob/create";
    public static final String URL_QUICKJOB_UPDATE = "/job/quickJob/update";
    public static final String URL_NETWORKJOB_CREATE = "/job/networkJob/create";
    public static final String URL_NETWORKJOB_UPDATE = "/job/networkJob/update";
    public static final String URL_ACTIVATEJOBADDITIONAL = "/job/activateJobAdditional";//激活职位追加
    public static final String URL_ADDITIONALNETWORKJOB_CREATE = "/job/networkJob/additionalNetworkJob";//人脉职位追加
    public static final String URL_DISTINCTNETWORKJOB = "/job/networkJob/distinctNetworkJob";//区别近期人脉招聘
    public static final String URL_CLOSE_JOB_DATA = "/job/jobStastic";//停止招聘统计
    public static final String URL_CLOSE_JOB = "/job/closeJob";//停止招聘
    public static final String URL_JOBHISTORYLIST = "/job/jobHistoryList";//工作历史表
    public static final String URL_QUERYJOBADDITIONALLIST = "/job/queryJobAdditionalList";//工作追加表
    public static final String URL_SYSTEMPUSHNETWORKS = "/job/systemPushNetWorks";//系统推荐人脉招聘
    public static final String URL_MODIFYJOBGROUPNAME = "/job/modifyJobGroupName";//修改职位组名称
    public static final String URL_DELETEJOBGROUP = "/job/deleteJobGroup";//删除职位组
    public static final String URL_BANK_LIST = "/wallet/bankList";

    public static final String URL_LIST_HOME = "/homepage/list";
    public static final String URL_MAP_HOME = "/homepage/map";
    public static final String URL_MAP_INTENT = "/homepage/me";
    public static final String URL_MAP_POLYMER = "/homepage/polymer";
    public static final String URL_HOMEPAGE_CITIES = "/homepage/cities";
    /**
     * These two step paths for setting a transaction password are separate from
     * URL_WALLET_SETTRANSPWD, which is a single path.
     */
    public static final String URL_CHECK_LOGIN_PWD = "/wallet/setTransactionPasswordStep1";
    public static final String URL_SET_TRANS_PWD = "/wallet/setTransactionPasswordStep2";

    public static final String URL_RECHARGE = "/wallet/recharge";
    public static final String URL_WALLET = "/wallet/summary";
    public static final String URL_WALLET_GETTOTALAMOUNT = "/job/getTotalAmount";
    public static final String URL_AGREEINVITES = "/job/invite/agreeInvites";
    public static final String URL_JOB_ACTIVATE = "/job/activate";
    public static final String URL_JOBCLICKLIKE = "/job/jobClickLike";
    public static final String URL_JOB_COMMENTTASK = "/job/comment/commentTask";
    public static final String URL_JOB_ADDTOTALENTPOOL = "/job/talentPool/addToTalentPool";
    public static final String URL_COMMENT_TAGLIST = "/job/comment/tagList";
    /**
     * Signing path under "/qcloud", separate from the AWS bucket and host settings above.
     */
    public static final String URL_QCLOUD_SIGN = "/qcloud/sign";

    public static final String URL_SENDEMAILLIST = "/common/sendEmailList";
    public static final String URL_SENDREPORTEMAIL = "/common/sendReportEmail";

    public static final String URL_APPVERSION_CHECK = "/appversion/check";
    public static final String URL_FEEDBACK = "/appversion/feedback";
    public static final String URL_GETEXPIREMSGNUMBER = "/user/getExpireMsgNumber";

    public static final String URL_JOB_APPLY = "/job/apply/applyJob";
    public static final String URL_CANCELAPPLY = "/job/apply/cancelApply";
    public static final String URL_DROPOUTJOB = "/job/task/dropOutJob";
    public static final String URL_FINISH_JOB = "/job/task/finishJobTask";
    public static final String URL_B_FORCEEXIT = "/job/task/forceExit";
    public static final String URL_UPLOAD_JOBDATA = "/job/task/uploadJobData";
    public static final String URL_REJECT_JOB = "/job/task/rejectJobFinish";
    public static final String URL_OPEN_APPLY  = "/job/openApply";
    public static final String URL_OPEN_AUTO_AGREE = "/job/openSelfAgree";
    public static final String URL_DELTOTALENTPOOL = "/job/talentPool/delToTalentPool";
    public static final String URL_PERSON_LIBRARY = "/job/talentPool/queryTalentList";
    /**
     * URL paths are case-sensitive apart from scheme and host, so the capital J in "JobIntents"
     * must be kept as written.
     */
    public static final String URL_JOBINTENT_ADD = "/person/JobIntents/add";
    public static final String URL_JOBINTENT_DEL = "/person/JobIntents/del";
    public static final String URL_JOBFAQCOUNTQUERY = "/job/jobFAQCountQuery";
    public static final String URL_SCOREHOMEPAGE = "/score/scoreHomePage";
    public static final String URL_GETPERSONRELEASEJOBS = "/person/info/getPersonReleaseJobs";
    public static final String URL_GETPERSONJOINJOBS = "/person/info/getPersonJoinJobs";
    public static final String URL_PERSON_ONLINE = "/person/online";
    public static final String URL_PERSON_GET = "/person/info/get";
    public static final String URL_PERSON_MODIFY = "/person/info/modify";
    public static final String URL_PERSON_PERSONDETAIL = "/person/info/getPersonDetail";
    public static final String URL_ENTERPRISE_GET = "/enterprise/info/get";
    public static final String URL_ENTERPRISE_MODIFY = "/enterprise/info/modify";
    public static final String URL_SELECTED_INTENTS = "/personalResume/getSelectedTagList";
    public static final String URL_MODIFYPERSONALRESUMEBASICINFO = "/personalResume/modifyPersonalResumeBasicInfo";
    public static final String URL_PLATFORM_JOBS = "/personalResume/getPracticeJobs";

    public static final String URL_SAVE_RESUME_INTENTS = "/personalResume/saveResumeTags";

    /**
     * Favorites paths also carry message edit and lookup by job id under the same "/favorites"
     * prefix.
     */
    public static final String URL_SAVEFAVORITESEDIT = "/favorites/saveFavoritesEdit";
    public static final String URL_DELETEFAVORITES = "/favorites/deleteFavorites";
    public static final String URL_GETFAVORITESLISTBYUID = "/favorites/getFavoritesListByUid";
    public static final String URL_SAVEMESSAGEEDIT = "/favorites/saveMessageEdit";
    public static final String URL_GETMESSAGEBYJOBID = "/favorites/getMessageByJobId";

    public static final String URL_INVITE_EMPLOYEES = "/job/invite/inviteEmployees";
    public static final String URL_INVITE_JOBHUNTERLIST = "/job/invite/jobHunterList";
    public static final String URL_REJECTINVITED = "/job/invite/rejectInvited";
    public static final String URL_TAGMATCHSEARCH = "/job/tagMatchSearch";

    public static final String URL_FRIEND_LIST = "/friend/list";
    public static final String URL_FRIEND_APPLY = "/friend/apply";
    public static final String URL_FRIEND_APPLYACCEPT = "/friend/applyAccept";
    public static final String URL_FRIEND_DELETE = "/friend/delete";
    public static final String URL_FRIEND_STATUS = "/friend/status";

    public static final String URL_SAVEPERSONALRESUMEPROGRESS = "/personalResume/savePersonalResumeProgress";
    public static final String URL_GETPERSONALRESUMEBASICINFO = "/personalResume/getPersonalResumeBasicInfo";
    public static final String URL_CREATEPERSONALRESUMEBASICINFO = "/personalResume/createPersonalResumeBasicInfo";

    //教育经历
    public static final String URL_GETEDUCATIONBACKGROUDLIST = "/personalResume/getEducationBackgroudList";
    /**
     * The education, full-time, part-time and certificate blocks each have get-list, create,
     * update and delete paths under "/personalResume"; only the noun in the path differs.
     */
    public static final String URL_CREATEEDUCATIONBACKGROUD = "/personalResume/createEducationBackgroud";
    public static final String URL_UPDATEEDUCATIONBACKGROUD = "/personalResume/updateEducationBackgroud";
    public static final String URL_DELETEEDUCATIONBACKGROUD = "/personalResume/deleteEducationBackgroud";

    //全职履历
    public static final String URL_GETFULLTIMEEXPERIENCELIST = "/personalResume/getFullTimeExperienceList";
    public static final String URL_CREATEFULLTIMEEXPERIENCE = "/personalResume/createFullTimeExperience";
    public static final String URL_UPDATEFULLTIMEEXPERIENCE = "/personalResume/updateFullTimeExperience";
    public static final String URL_DELETEFULLTIMEEXPERIENCE ="/personalResume/deleteFullTimeExperience";

    //兼职履历
    public static final String URL_GETPARTTIMEEXPERIENCELIST = "/personalResume/getPartTimeExperienceList";
    public static final String URL_CREATEPARTTIMEEXPERIENCE = "/personalResume/createPartTimeExperience";
    public static final String URL_UPDATEPARTTIMEEXPERIENCE = "/personalResume/updatePartTimeExperience";
    public static final String URL_DELETEPARTTIMEEXPERIENCE = "/personalResume/deletePartTimeExperience";

    //证书
    public static final String URL_GETCERTLIST = "/personalResume/getCertList";
    public static final String URL_CREATECERT = "/personalResume/createCert";
    public static final String URL_UPDATECERT = "/personalResume/updateCert";
    public static final String URL_DELETECERT = "/personalResume/deleteCert";

    //获取具体信息
    public static final String URL_GETPERSONALRESUMEALLINFO = "/personalResume/getPersonalResumeAllInfo";

    //获取工作类型-----classify
    public static final String URL_GETJOBCATEGORYLIST = "/personalResume/getJobCategoryList";

    //工作类型标签
    public static final String URL_GETJOBCATEGORYSELECTEDTAGLIST = "/personalResume/getJobCategorySelectedTagList";
    public static final String URL_SAVEJOBCATEGORYSELECTEDTAGLIST ="/personalResume/saveJobCategorySelectedTagList";

    //聊天
    public static final String URL_GETCHATSETUP = "/job/getChatSetUp";

    /**
     * Get and log point at the enterprise prefix, while URL_AUTH_MODIFY points at the person
     * prefix; the enterprise modify path is URL_AUTH_ENTERP_MODIFY.
     */
    public static final String URL_AUTH_GET = "/enterprise/authentication/get";
    public static final String URL_AUTH_LOG = "/enterprise/authentication/log";
    public static final String URL_AUTH_MODIFY = "/person/authentication/modify";

    public static final String URL_AUTH_ENTERP_AUTHASPERSON = "/enterprise/authentication/authAsPerson";
    public static final String URL_AUTH_ENTERP_MODIFY = "/enterprise/authentication/modify";
    public static final String URL_PERSON_AUTH_GET = "/person/authentication/get";
    public static final String URL_PERSON_AUTH_LOG = "/person/authentication/log";

    //举报
    public static final String URL_ILLEGAL_TYPES = "/illegal/types";
    public static final String URL_ILLEGAL_REPORT = "/illegal/report";

    public static final String URL_CHECKIDNUMBER = "/user/checkIDNumber";

    //找回密码
    public static final String URL_RETRIEVEPWD_SENDCHECKCODE = "/user/forgetPwd/sendCheckCode";
    /**
     * Both recovery sets have send, validate and reset paths; the transaction-password set adds a
     * "/transaction" segment.
     */
    public static final String URL_RETRIEVEPWD_VALIDATECHECKCODE = "/user/forgetPwd/validateCheckCode";
    public static final String URL_RETRIEVEPWD_RESETPWD = "/user/forgetPwd/resetPwd";
    public static final String URL_FINDTRANTPWD_SENDCHECKCODE = "/user/forgetPwd/transaction/sendCheckCode";
    public static final String URL_FINDTRANTPWD_VALIDATECHECKCODE = "/user/forgetPwd/transaction/validateCheckCode";
    public static final String URL_FINDTRANTPWD_RESET = "/user/forgetPwd/transaction/resetPwd";

    public static final String URL_WALLET_PAYBYBANKCARDPAYREQUEST = "/job/payByBankcardPayRequest";
    public static final String URL_WALLET_PAYBYBANKCAD = "/job/payByBankcad";
    public static final String URL_JOBREPORT ="/job/jobReport";
    /**
     * The Next variant is a separate path, not a page parameter added to the first.
     */
    public static final String URL_JOBLISTINDEXFORC = "/job/jobListIndexForC";
    public static final String URL_JOBLISTINDEXFORCNEXT = "/job/jobListIndexForCNext";

    public static final String URL_PAYBYWALLETANDTHIRDPART = "/job/payByWalletAndThirdpart";
    /**
     * Written final static rather than static final; modifier order has no effect in Java.
     */
    public final static String URL_EXTRACTALIPAY = "/wallet/extractAlipay";

    /**
     * The value ends in "CHANGE", not in "CHANGED" as the constant's name does, so matching code
     * must compare against this constant rather than a literal copied from the name.
     */
    public final static String ACTION_USER_STATE_CHANGED = "ACTION_USER_STATE_CHANGE";
    public final static String ACTION_USER_STATE_INVALID = "ACTION_USER_STATE_INVALID";

    /**
     * Add, modify and delete codes are the distinct ints 0, 1 and 2; nothing here rejects other
     * values, so code that switches on them handles any other int itself.
     */
    public final static int ACTION_ADD = 0;
    public final static int ACTION_MODIFY = 1;
    public final static int ACTION_DELETE = 2;

    /**
     * These action strings hold values equal to their names, unlike ACTION_USER_STATE_CHANGED.
     */
    public final static String ACTION_ADD_EDU_EXP = "ACTION_ADD_EDU_EXP";
    public final static String ACTION_ADD_EDU_CERT = "ACTION_ADD_EDU_CERT";
    public final static String ACTION_ADD_JOB_EXP = "ACTION_ADD_JOB_EXP";

    /**
     * Experience type codes start at 1, so 0 matches neither full-time nor part-time.
     */
    public final static int JOB_EXP_TYPE_FULLTIME = 1;
    public final static int JOB_EXP_TYPE_PARTTIME = 2;

    /**
     * AMap's LatLng takes latitude first, then longitude; this instance is built once when the
     * class initializes and is shared by every reader.
     */
    public static final LatLng GDHK = new LatLng(22.316007, 114.171911);

    /**
     * Returns URL_DOMAIN, the production root plus "/api"; since that field is final, every call
     * returns the same string.
     */
    public static final String getApiDomain(){
        return URL_DOMAIN;
    }

    /**
     * The argument is ignored, null included, so getApiDomain still returns URL_DOMAIN afterwards;
     * a different API root means editing URL_DOMAIN_PRODUCT or URL_DOMAIN and recompiling the
     * classes that read them.
     */
    public static void setApiDomain(String apiDomain) {
        // The API domain is fixed; this call has no effect.
    }
}
