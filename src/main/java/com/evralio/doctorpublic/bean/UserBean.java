/*
 * Holds a user's profile and credentials: account and member IDs, tokens, personal data,
 * qualification fields and workplace fields. Every setter except setSign returns the same
 * instance, so a caller can fill many fields in one chained expression. The class is Serializable
 * so it can be persisted whole, and its text form is the Gson JSON of its non-null fields.
 */
package com.evralio.doctorpublic.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * No serialVersionUID is declared here, so Java computes this class's serial form from its shape.
 * Adding, removing or retyping a field changes that form and stops previously stored data from
 * loading.
 */
@SuppressWarnings("serial")
public class UserBean implements Serializable{

	/**
	 * 用户ID
	 */
	private String userId = null;
	/**
	 * 第三方APP标识
	 */
	private String appKey = null;
	/**
	 * 第三方APP码
	 */
	private String appToken = null;
	/**
	 * 会员ID
	 */
	private String memberId = null;
	/**
	 * token
	 */
	private String token = null;
	/**
	 * 身份证ID
	 */
	private String idNumber = null;
	/**
	 * 头像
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
	 * 出身年月
	 */
	private long dpc = 0;
	/**
	 * 资质证照（主要工作从业资格证）
	 */
	private long dqc1 = 0;
	/**
	 * 资质证照（非主要工作从业资格证）
	 */
	private long dqc2 = 0;
	/**
	 * 真实姓名
	 */
	private String realName = null;
	/**
	 * 性别
	 */
	private String sex = null;
	/**
	 * 职称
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
	 * 医院名称
	 */
	private String hospital = null;
	/**
	 * 科室ID
	 */
	private long departmentID = 0;
	/**
	 * 科室名称
	 */
	private String department = null;
	/**
	 * 注册地所在医院ID
	 */
	private long regeditHospitalID = 0;
	/**
	 * 是否可用
	 */
	private String usable = null;

	/**
	 * 签名档
	 */
	private long sign = 0;

	public String getUserId() {
		return userId;
	}
	/**
	 * Returns this after storing the value, so calls chain: new
	 * UserBean().setUserId(u).setToken(t) yields one bean with both fields set.
	 */
	public UserBean setUserId(String userId) {
		this.userId = userId;
		return this;
	}
	public String getAppKey() {
		return appKey;
	}
	public UserBean setAppKey(String appKey) {
		this.appKey = appKey;
		return this;
	}
	public String getAppToken() {
		return appToken;
	}
	public  UserBean setAppToken(String appToken) {
		this.appToken = appToken;
		return this;
	}
	public String getMemberId() {
		return memberId;
	}
	public UserBean setMemberId(String memberId) {
		this.memberId = memberId;
		return this;
	}
	public String getToken() {
		return token;
	}
	public UserBean setToken(String token) {
		this.token = token;
		return this;
	}
	public String getIdNumber() {
		return idNumber;
	}
	public UserBean setIdNumber(String idNumber) {
		this.idNumber = idNumber;
		return this;
	}
	public long getHeadIcon() {
		return headIcon;
	}
	public UserBean setHeadIcon(long headIcon) {
		this.headIcon = headIcon;
		return this;
	}
	public String getBirthday() {
		return birthday;
	}
	public UserBean setBirthday(String birthday) {
		this.birthday = birthday;
		return this;
	}
	public String getDescription() {
		return description;
	}
	public UserBean setDescription(String description) {
		this.description = description;
		return this;
	}
	/**
	 * dpc, dqc1 and dqc2 are stored as long values that default to 0, like headIcon and sign. A
	 * reader sees 0 until a setter supplies another value.
	 */
	public long getDpc() {
		return dpc;
	}
	public UserBean setDpc(long dpc) {
		this.dpc = dpc;
		return this;
	}
	public long getDqc1() {
		return dqc1;
	}
	public UserBean setDqc1(long dqc1) {
		this.dqc1 = dqc1;
		return this;
	}
	public long getDqc2() {
		return dqc2;
	}
	public UserBean setDqc2(long dqc2) {
		this.dqc2 = dqc2;
		return this;
	}
	public String getRealName() {
		return realName;
	}
	public UserBean setRealName(String realName) {
		this.realName = realName;
		return this;
	}
	public String getSex() {
		return sex;
	}
	public UserBean setSex(String sex) {
		this.sex = sex;
		return this;
	}
	public String getTitle() {
		return title;
	}
	public UserBean setTitle(String title) {
		this.title = title;
		return this;
	}

	public String getTel() {
		return tel;
	}
	public UserBean setTel(String tel) {
		this.tel = tel;
		return this;
	}
	/**
	 * hospitalID, departmentID and regeditHospitalID are numeric IDs kept separate from the
	 * hospital and department name strings. Setting one does not update the other.
	 */
	public long getHospitalID() {
		return hospitalID;
	}
	public UserBean setHospitalID(long hospitalID) {
		this.hospitalID = hospitalID;
		return this;
	}
	public String getHospital() {
		return hospital;
	}
	public UserBean setHospital(String hospital) {
		this.hospital = hospital;
		return this;
	}
	public long getDepartmentID() {
		return departmentID;
	}
	public UserBean setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
		return this;
	}
	public String getDepartment() {
		return department;
	}
	public UserBean setDepartment(String department) {
		this.department = department;
		return this;
	}
	public long getRegeditHospitalID() {
		return regeditHospitalID;
	}
	public UserBean setRegeditHospitalID(long regeditHospitalID) {
		this.regeditHospitalID = regeditHospitalID;
		return this;
	}
	/**
	 * usable is kept as a String, not a boolean, so callers must compare its text themselves.
	 */
	public String getUsable() {
		return usable;
	}
	public UserBean setUsable(String usable) {
		this.usable = usable;
		return this;
	}

	public long getSign() {
		return sign;
	}

	/**
	 * Unlike the other setters this one returns void, so a chain must end before setSign or call
	 * it as a separate statement.
	 */
	public void setSign(long sign) {
		this.sign = sign;
	}

	@Override
	public String toString() {
		// A new Gson serializes the instance fields and leaves out null and static ones. UserInfo
		// adds only static fields, so a UserInfo's JSON carries the same keys as a plain
		// UserBean's.
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
