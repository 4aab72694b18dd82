/*
 * Serializable job group record holding its id, owning user id, current job, group number and
 * name, creation time and job count, plus a jobId and a checked flag.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;

/**
 * Job分组
 */
public class JobGroup implements Serializable {

	/**
	 *  id
	 */
	public long id;

	/**
	 *  对应的系统用户id
	 */
	public long systemUid;

	/**
	 * 当前职位id
	 */
	public long corrJobId;

	/**
	 *  分组号
	 */
	public String groupNo;

	/**
	 *  创建时间
	 */
	public long createTime;

	/**
	 *  分组名称
	 */
	public String groupName;

	/**
	 * 分组中职位个数
	 */
	public int countGroup;

	public long jobId;
	public boolean isChecked;
}
