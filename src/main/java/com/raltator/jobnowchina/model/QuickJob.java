/*
 * Job record that can be persisted through LitePal's DataSupport and is also Serializable. Most of
 * its data sits in private fields behind getter/setter pairs, with a few public fields alongside.
 * A shared static SparseArray maps integer status codes to string resources through
 * convertJobStatus. isFull works out whether the job has reached its needed head count. Tag lists,
 * distance text and the time difference are stored as given, not derived in this class.
 */
package com.raltator.jobnowchina.model;

import android.util.SparseArray;

import com.raltator.jobnowchina.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.litepal.crud.DataSupport;

/**
 * 对应客户端的本地数据库表
 */
public class QuickJob extends DataSupport implements Serializable {


	/**
	 * 已付押金
	 */
	public static final int PAYED_DEPOSIT = 4;

	/**
	 * Same value as the key that statusMap uses for status_wait_post.
	 */
	public static final int WAIT_POST = 2;

	/**
	 * Equals the literal 7 used as the status_nodepositpaied key in statusMap.
	 */
	public static final int NODEPOSITPAIED = 7;


	/**
	 * Static and shared by every instance, filled once when the class initializes. Its Integer
	 * values are string resource ids.
	 */
	private static SparseArray<Integer> statusMap = new SparseArray<Integer>();

	static {
		statusMap.put(0, R.string.status_create);
		statusMap.put(1, R.string.status_veryfy_failed);
		statusMap.put(2, R.string.status_wait_post);
		statusMap.put(3, R.string.status_cancel);
		statusMap.put(PAYED_DEPOSIT, R.string.status_payed);//已付押金
		statusMap.put(5, R.string.status_working);
		statusMap.put(6, R.string.status_closed);
		statusMap.put(7, R.string.status_nodepositpaied);
	}

	/**
	 * Looks up the code passed in, not this job's status field. Codes 0 to 7 map to their
	 * resources, and any other value, such as -1 or 8, returns status_empty.
	 */
	public int convertJobStatus(int status) {
		return statusMap.get(status, R.string.status_empty);
	}

	/**
	 * id
	 */
	public long id;

	protected String type;

	private long jobId;

	/**
	 * String status kept apart from the int status field; convertJobStatus works only on ints.
	 */
	private String jobStatus;

	/**
	 * 相关用户Id
	 */
	private long systemUid;

	private long taskId;
	/**
	 * 职位阶段
	 */
	private int phase = -1;

	/**
	 * 标题
	 */
	private String title;

	private String typeId;

	/**
	 * 工种ID
	 */
	public String workTypeId = "";

	/**
	 * 工种Name
	 */
	public String workTypeStr = "";


	/**
	 * 描述
	 */
	private String desc;

	/**
	 * 地址
	 */
	private String location;

	/**
	 * 具体地址
	 */
	private String detailAddress;


	/**
	 * 地址坐标
	 */
	private double latitude;
	private double longitude;

	/**
	 * 薪金
	 */
	private double sallary;

	/**
	 * 联系号码
	 */
	private String contactPhone;

	/**
	 * 描述TAG
	 */
	private String descTag;

	/**
	 * 图片URls
	 */
	private String photosText;

	/**
	 * 工作时间
	 */
	private String workTime;

	/**
	 * 工作时间
	 */
	private long workTimeLong;

	/**
	 * 保证金ID
	 */
	public long depositId = 0;
	/**
	 * 保证金
	 */
	public float deposit = 0;

	/**
	 * This list, descTagList and photoList start empty and have no accessors. Nothing in this
	 * class fills them from typeId, descTag or photosText.
	 */
	public ArrayList<String> typeTagList = new ArrayList<String>();
	/**
	 * 需要人数
	 */
	private int needPersons = 0;

	/**
	 * Int work type, separate from the string workTypeId and workTypeStr.
	 */
	public int workType = 0;


	public ArrayList<String> descTagList = new ArrayList<String>();

	public ArrayList<String> photoList = new ArrayList<String>();


	private int joinedPersons;
	private String locAddressListText;
	/**
	 * Defaults to 1. getRole and setRole also reach it, although the field is public.
	 */
	public int role = 1;
	/**
	 * 商户名称
	 */
	private String enterpriseName;

	/**
	 * 招工人数
	 */
	private int enrollPersons;

	/**
	 * 状态
	 */
	private int status;

	/**
	 * 报名人数
	 */
	private int signUpNumber;

	/**
	 * 创建时间
	 */
	public long createTime;

	/**
	 * 发布时间
	 */
	public long publishTime;

	/**
	 * 更新时间
	 */
	private long updateTime;

	private String contact;


	/**
	 * 是否新职位
	 */
	private boolean isNew;


	/**
	 * Reads the same field as getIsNew; the two accessor names return the same isNew value.
	 */
	public boolean isNew() {
		return isNew;
	}


	/**
	 * 自己是否已申请
	 */
	private boolean applied;
	/**
	 * 是否自己发布
	 */
	private boolean selfPublish;


	public boolean isSelfPublish() {
		return selfPublish;
	}

	public void setSelfPublish(boolean selfPublish) {
		this.selfPublish = selfPublish;
	}

	public boolean isApplied() {
		return applied;
	}

	public void setApplied(boolean applied) {
		this.applied = applied;
	}


	public String getJobStatus() {
		return jobStatus;
	}

	public void setJobStatus(String jobStatus) {
		this.jobStatus = jobStatus;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}


	/**
	 * No-arg constructor that leaves every field at its declared default: phase -1, role 1, hide
	 * 0, distance 0.00 and empty lists.
	 */
	public QuickJob() {
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getContentTagId() {
		return contentTagId;
	}

	public void setContentTagId(String contentTagId) {
		this.contentTagId = contentTagId;
	}

	/**
	 * 区域
	 */
	private String district;

	private String contentTagId;

	/**
	 * Public, and also wrapped by getJobImageUrl and setJobImageUrl.
	 */
	public String jobImageUrl;

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getDescTag() {
		return descTag;
	}

	public void setDescTag(String descTag) {
		this.descTag = descTag;
	}

	public long getWorkTimeLong() {
		return workTimeLong;
	}

	public void setWorkTimeLong(long workTimeLong) {
		this.workTimeLong = workTimeLong;
	}

	public long getJobId() {
		return jobId;
	}

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public String getJobImageUrl() {
		return jobImageUrl;
	}

	public void setJobImageUrl(String jobImageUrl) {
		this.jobImageUrl = jobImageUrl;
	}

	public int getWorkType() {
		return workType;
	}

	public void setWorkType(int workType) {
		this.workType = workType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getNeedPersons() {
		return needPersons;
	}

	public void setNeedPersons(int needPersons) {
		this.needPersons = needPersons;
	}

	public int getJoinedPersons() {
		return joinedPersons;
	}

	public void setJoinedPersons(int joinedPersons) {
		this.joinedPersons = joinedPersons;
	}

	public int getEnrollPersons() {
		return enrollPersons;
	}

	public void setEnrollPersons(int enrollPersons) {
		this.enrollPersons = enrollPersons;
	}

	/**
	 * Returns the raw int code; convertJobStatus turns such a code into a string resource id.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSignUpNumber() {
		return signUpNumber;
	}

	public void setSignUpNumber(int signUpNumber) {
		this.signUpNumber = signUpNumber;
	}


	public long getCreateTime() {
		return createTime;
	}


	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}


	public long getSystemUid() {
		return systemUid;
	}


	public void setSystemUid(long systemUid) {
		this.systemUid = systemUid;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public int getPhase() {
		return phase;
	}

	public void setPhase(int phase) {
		this.phase = phase;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public boolean getIsNew() {
		return isNew;
	}

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}


	public String getEnterpriseName() {
		return enterpriseName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}


	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public double getSallary() {
		return sallary;
	}

	public void setSallary(double sallary) {
		this.sallary = sallary;
	}


	public String getPhotosText() {
		return photosText;
	}

	public void setPhotosText(String photosText) {
		this.photosText = photosText;
	}

	public String getDiyTag() {
		return diyTag;
	}

	public void setDiyTag(String diyTag) {
		this.diyTag = diyTag;
	}

	/**
	 * Declared after getDiyTag and setDiyTag; Java resolves fields regardless of where they are
	 * declared.
	 */
	private String diyTag;

	/**
	 * 城市CODE
	 */
	private String cityCode;
	private String areaName;
	/**
	 * approveApply is an int while openApply is a boolean; only their own accessors read them
	 * here.
	 */
	private int approveApply;
	private boolean openApply;
	/**
	 * 时间差
	 */
	private String diffTime;

	/**
	 * 距离
	 */
	private Double distance = 0.00;

	public Double getDistance() {
		return distance;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	private String formatDistance;

	public String getFormatDistance() {
		return formatDistance;
	}

	public void setFormatDistance(String formatDistance) {
		this.formatDistance = formatDistance;
	}


	public String getLocAddressListText() {
		return locAddressListText;
	}

	public void setLocAddressListText(String locAddressListText) {
		this.locAddressListText = locAddressListText;
	}

	public int getHide() {
		return hide;
	}

	public void setHide(int hide) {
		this.hide = hide;
	}

	private int hide = 0;


	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}


	public String getDetailAddress() {
		return detailAddress;
	}

	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}


	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public int getApproveApply() {
		return approveApply;
	}

	public void setApproveApply(int approveApply) {
		this.approveApply = approveApply;
	}

	public boolean isOpenApply() {
		return openApply;
	}

	public void setOpenApply(boolean openApply) {
		this.openApply = openApply;
	}

	public String getDiffTime() {
		return diffTime;
	}

	public void setDiffTime(String diffTime) {
		this.diffTime = diffTime;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}


	public String getWorkTime() {
		return workTime;
	}

	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getWorkTypeId() {
		return workTypeId;
	}

	public void setWorkTypeId(String workTypeId) {
		this.workTypeId = workTypeId;
	}

	public String getWorkTypeStr() {
		return workTypeStr;
	}

	public void setWorkTypeStr(String workTypeStr) {
		this.workTypeStr = workTypeStr;
	}

	private int jobFAQNumber;

	public int getJobFAQNumber() {
		return jobFAQNumber;
	}

	public void setJobFAQNumber(int jobFAQNumber) {
		this.jobFAQNumber = jobFAQNumber;
	}

	/**
	 * 人满了
	 */
	public boolean isFull() {
		// Needs a positive needPersons. Need 5 with 5 joined gives true, and with 4 joined gives
		// false. Need 0 gives false whatever the join count. enrollPersons and signUpNumber are
		// not consulted.
		if (this.needPersons > 0 && this.joinedPersons >= this.needPersons) {
			return true;
		}
		return false;
	}

}
