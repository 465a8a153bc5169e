/*
 * A mutable holder for the doctor's own profile, passed through a Bundle as a Serializable object.
 * Most fields are read-only, but the avatar, the three certificate image IDs and doctorCertificate
 * have setters, so a screen can change them in place before reusing the object. Note that
 * doctorCertificate is a String while the other image IDs are long.
 */
package com.evralio.doctorpublic.bean;

import java.io.Serializable;

/**
 * 医生本人的资料（接口23解密后的 JSON）；放进 Bundle 传给 MyDetailActivity，所以可序列化
 */
public class MyDetailModel implements Serializable {

	/**
	 * Keep this value fixed: if it changes, a copy serialized under the old value fails to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 医生ID
	 */
	private String objectID = null;

	/**
	 * 姓名
	 */
	private String realName = null;

	/**
	 * 身份证号
	 */
	private String idNumber = null;

	/**
	 * 头像图片ID
	 */
	private long headIcon = 0;

	/**
	 * 生日
	 */
	private String birthday = null;

	/**
	 * 个人简介
	 */
	private String description = null;

	/**
	 * 医师执业证图片ID
	 */
	private long dpc = 0;

	/**
	 * 医师资格证图片ID（一）
	 */
	private long dqc1 = 0;

	/**
	 * 医师资格证图片ID（二）
	 */
	private long dqc2 = 0;

	/**
	 * 医生证书图片ID
	 */
	private String doctorCertificate = null;

	/**
	 * 性别 M/F
	 */
	private String sex = null;

	/**
	 * 职称：I/R/V/A/C/P/AP
	 */
	private String title = null;

	/**
	 * 手机号
	 */
	private String tel = null;

	/**
	 * 医院ID
	 */
	private long hospitalID = 0;

	/**
	 * 医院
	 */
	private String hospital = null;

	/**
	 * 科室ID
	 */
	private long departmentID = 0;

	/**
	 * 科室
	 */
	private String department = null;

	/**
	 * 注册医院ID
	 */
	private long regeditHospitalID = 0;

	/**
	 * 审核状态 T/F
	 */
	private String usable = null;

	/**
	 * 电子签名图片ID
	 */
	private long sign = 0;

	public String getObjectID() {
		return objectID;
	}
	public String getRealName() {
		return realName;
	}
	public String getIdNumber() {
		return idNumber;
	}
	public long getHeadIcon() {
		return headIcon;
	}
	/**
	 * headIcon is one of the writable fields, so an updated avatar ID can replace the old one on
	 * this same object.
	 */
	public void setHeadIcon(long headIcon) {
		this.headIcon = headIcon;
	}
	public String getBirthday() {
		return birthday;
	}
	public String getDescription() {
		return description;
	}
	public long getDpc() {
		return dpc;
	}
	/**
	 * The three certificate images are stored as long IDs; 0 is the unset default.
	 */
	public void setDpc(long dpc) {
		this.dpc = dpc;
	}
	public long getDqc1() {
		return dqc1;
	}
	public void setDqc1(long dqc1) {
		this.dqc1 = dqc1;
	}
	public long getDqc2() {
		return dqc2;
	}
	public void setDqc2(long dqc2) {
		this.dqc2 = dqc2;
	}
	public String getDoctorCertificate() {
		return doctorCertificate;
	}
	/**
	 * Unlike the other image IDs, this one is a String, so callers must not treat it as a long.
	 */
	public void setDoctorCertificate(String doctorCertificate) {
		this.doctorCertificate = doctorCertificate;
	}
	public String getSex() {
		return sex;
	}
	public String getTitle() {
		return title;
	}
	public String getTel() {
		return tel;
	}
	public long getHospitalID() {
		return hospitalID;
	}
	public String getHospital() {
		return hospital;
	}
	public long getDepartmentID() {
		return departmentID;
	}
	public String getDepartment() {
		return department;
	}
	public long getRegeditHospitalID() {
		return regeditHospitalID;
	}
	public String getUsable() {
		return usable;
	}
	public long getSign() {
		return sign;
	}
}
