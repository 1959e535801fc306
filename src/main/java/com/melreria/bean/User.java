/*
 * Plain holder for a locally saved user's profile, with one getter and one setter per field and no
 * validation.
 */
package com.melreria.bean;

/**
 * 本地保存的用户
 */
public class User {

	/**
	 * Stays 0 until it is set.
	 */
	private int id;
	private String sooId;
	private String account;
	private String password;
	private String nickName;
	/**
	 * The server-side avatar and the local avatar are kept as separate fields, and nothing here
	 * keeps them in step.
	 */
	private String headImage;
	private String localHeadImage;
	/**
	 * Birthday, phone, email and gender are plain strings, so no format is enforced on them here.
	 */
	private String birthday;
	private String phone;
	private String emailAddress;
	private String gender;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getSooId() { return sooId; }
	public void setSooId(String sooId) { this.sooId = sooId; }
	public String getAccount() { return account; }
	public void setAccount(String account) { this.account = account; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getNickName() { return nickName; }
	public void setNickName(String nickName) { this.nickName = nickName; }
	public String getHeadImage() { return headImage; }
	public void setHeadImage(String headImage) { this.headImage = headImage; }
	public String getLocalHeadImage() { return localHeadImage; }
	public void setLocalHeadImage(String localHeadImage) { this.localHeadImage = localHeadImage; }
	public String getBirthday() { return birthday; }
	public void setBirthday(String birthday) { this.birthday = birthday; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getEmailAddress() { return emailAddress; }
	public void setEmailAddress(String emailAddress) { this.emailAddress = emailAddress; }
	public String getGender() { return gender; }
	public void setGender(String gender) { this.gender = gender; }
}
