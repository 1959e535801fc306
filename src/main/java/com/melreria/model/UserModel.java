/*
 * Declares the account operations: captcha and SMS code requests, registration, login, SMS code
 * verification, password reset, profile edit and avatar upload. None of them returns a value. Each
 * reports back through an IStatuResponse instead. Operations that build a JSON request body
 * declare JSONException, so they can fail before any request is made.
 */
package com.melreria.model;

import org.json.JSONException;

abstract public class UserModel {

	abstract public void getIconCode(final IStatuResponse listener);

	abstract public void getSMSCode(String phone, final int sendtype,
			final int plateftype, final IStatuResponse listener);
	
	abstract public void register(String phoneNumber, String password, String phoneCode, String userName, final IStatuResponse listener) throws JSONException;
	
	abstract public void login(String phone, String password, final boolean NeedVerify, String VerifyKey, String VerifyCode, final IStatuResponse listener) throws JSONException;
	
	abstract public void verifySmsCode(String phoneNumber, String phoneCode, final IStatuResponse listener) throws JSONException ;
	
	abstract public void resetPasswrod(String phoneNumber, String passWord, boolean IsUpdate, String oldPassword, String certificateID, final IStatuResponse listener) throws JSONException;
	
	abstract public void editUserData(String account, String nickName, String gender, String birthday, String phone, String emailAddress,final IStatuResponse listener) throws JSONException;
	
	abstract public void postAvatar(String account, String fileImageString, String fileName, final IStatuResponse listener) throws JSONException;
}
