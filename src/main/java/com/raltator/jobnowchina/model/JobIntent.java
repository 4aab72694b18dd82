/*
 * Extends Person with job-intention data: location and distance, a map Marker, two tag lists and
 * availability. It redeclares several fields that Person already has, which hides them.
 */
package com.raltator.jobnowchina.model;

import com.amap.api.maps.model.Marker;
import com.raltator.jobnowchina.R;

import java.io.Serializable;
import java.util.List;

public class JobIntent extends Person implements Serializable {

	public String avater_url;
	public String address;
	public long id;
	public String name;
	public int age;
	public String gender;
	public long createTime;
	public boolean isChecked;
	public String content;
	public long systemUid;
	public Double distance = 0.00;
	public String distanceStr = "";

	public Marker marker;
	public double latitude = 0;
	public double longitude = 0;
	public int role = 1;
	public int roleType = 0;

	public List<Tag> intentionTag;
	public List<Tag> advantageTag;

	public boolean available;
	public int authStatus;
	public int jobCount;

	/**
	 * Reads this class's own gender field, not Person's, and that field defaults to null. parseInt
	 * then throws, the catch swallows the exception and secrecy is returned. "1" and "2" map to
	 * male and female.
	 */
	@Override
	public int getGender() {
		try {
			int sex = Integer.parseInt(gender);
			if (sex == 2) {
				return R.string.gender_female;
			} else if (sex == 1) {
				return R.string.gender_male;
			}
		} catch (Exception e) {
		}
		return R.string.secrecy;
	}
}
