/*
 * Implements UserModel by building a JSON body and passing it as one string to an AppConfig
 * helper, whose result HttpRequest.post sends. Each operation wraps the caller's IStatuResponse in
 * an IRouterResponse that parses the reply. A server-reported failure goes to onFailed, while
 * unparseable replies, missing fields and transport errors go to onError, some with a fixed
 * message instead of the original text. Passwords are DES-encoded with AppConfig.RSA_KEY before
 * sending. Only login has local side effects: it replaces the stored user record for the account
 * and sets the isLogined preference.
 */
package com.melreria.model.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melreria.bean.User;
import com.melreria.config.AppConfig;
import com.melreria.model.IRouterResponse;
import com.melreria.model.IStatuResponse;
import com.melreria.model.UserModel;
import com.melreria.tools.DESEncryptor;
import com.melreria.tools.ToolAlert;
import com.melreria.tools.ToolLogCat;
import com.melreria.tools.ToolSharePref;
import com.melreria.tools.db.UserManager;
import com.melreria.tools.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModelImpl extends UserModel {
	/**
	 * Simple name of the runtime class, so a subclass logs under its own name; editUserData uses
	 * it for its error log.
	 */
	protected final String TAG = this.getClass().getSimpleName();
	/**
	 * Kept only so login can reach UserManager.
	 */
	private Context mContext;

	public UserModelImpl(Context ctx){
		this.mContext = ctx;
	}
	public Context getContext() {
		return mContext;
	}

	@Override
	public void getIconCode(final IStatuResponse listener) {
		// The helper takes no arguments, so nothing from the caller goes into this request.
		HttpRequest.post(AppConfig.getIconCodeMap(), new IRouterResponse() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ob = new JSONObject(result);
					// Message is read before IsSuccess, so a reply without Message goes to onError
					// even if it reports success.
					String msg = ob.getString("Message");
					// Success needs both IsSuccess true and a non-empty Message; for example
					// {IsSuccess:true, Message:""} goes to onFailed with the empty string.
					if (ob.getBoolean("IsSuccess")
							&& !TextUtils.isEmpty(msg)) {
						listener.onSuccess(msg);
					}else{
					    listener.onFailed(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Reached on malformed JSON or a missing or non-boolean IsSuccess.
					listener.onError(e.toString());
				}
			}

			@Override
			public void onError(String errorInfo) {
				listener.onError( errorInfo);
			}
		});
	}

	@Override
	public void getSMSCode(String phone, final int sendtype,
			final int plateftype,final IStatuResponse listener) {
		// Reply handling matches getIconCode: Message must be present and non-empty for onSuccess.
		HttpRequest.post(AppConfig.getPhoneCodeMap(phone, sendtype, plateftype),
				new IRouterResponse() {
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject ob = new JSONObject(result);
							String msg = ob.getString("Message");
							if (ob.getBoolean("IsSuccess")
									&& !TextUtils.isEmpty(msg)) {
								listener.onSuccess(msg);
								
							} else {
							    listener.onFailed(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							listener.onError(e.toString());
						}
					}

					@Override
					public void onError(String errorInfo) {
						listener.onError(errorInfo);
					}
				});
	}

	@Override
	public void register(String phoneNumber, String password, String phoneCode,
	                     String userName, final IStatuResponse listener) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("UserName", userName);
		body.put("PhoneNumber", phoneNumber);
		// Only the password is encoded; the other fields are sent exactly as given.
		body.put("PassWord", DESEncryptor.encode(password, AppConfig.RSA_KEY));
		body.put("PhoneCode", phoneCode);
		HttpRequest.post(AppConfig.getRegisterMapV2(body.toString()),
				new IRouterResponse() {

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject ob = new JSONObject(result);
							// IsError must be present and is checked first, so a reply lacking it
							// goes to onError through the catch even when IsSuccess is true;
							// ErrMsg carries the text for IsError, Message otherwise.
							if (ob.getBoolean("IsError")) {
								listener.onFailed(ob.getString("ErrMsg"));
							} else if (ob.getBoolean("IsSuccess")) {
								// The full raw reply is passed on, not just Message.
								listener.onSuccess(result);
							} else {
								listener.onFailed(ob.getString("Message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							listener.onError(e.toString());
						}
					}

					@Override
					public void onError(String errorInfo) {
						listener.onError(errorInfo);
					}
				});
	}

	@Override
	public void login(String phone, String password, final boolean NeedVerify, final String VerifyKey, final String VerifyCode, final IStatuResponse listener) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("PhoneNumber", phone);
		body.put("PassWord", DESEncryptor.encode(password, AppConfig.RSA_KEY));
		body.put("NeedVerify", NeedVerify);
		body.put("VerifyKey", VerifyKey);
		body.put("VerifyCode", VerifyCode);
		// Source is always 32. VerifyKey and VerifyCode go in even when NeedVerify is false, but a
		// null one is left out, since JSONObject.put with a null value removes the key.
		body.put("Source", 32);
		HttpRequest.post(AppConfig.getLoginMapV2(body.toString()),
				new IRouterResponse() {
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject ob = new JSONObject(result);
							if (ob.getBoolean("IsError")) {
								listener.onFailed(ob.getString("ErrMsg"));
							} else if (ob.getBoolean("IsSuccess")) {

								// Every profile field is read with getString, so any missing key
								// sends the login to onError before the local record or the
								// preference is touched.
								User user = new User();
								user.setSooId(ob.getString("sooId"));
								user.setAccount(ob.getString("Account"));
								user.setNickName(ob.getString("NickName"));
								user.setHeadImage(ob.getString("HeadImage"));
								user.setBirthday(ob.getString("Birthday"));
								user.setPhone(ob.getString("Phone"));
								String email = ob.getString("EmailAddress");
								// getString renders a JSON null as the text "null", which is
								// stored here as an empty email.
								if (email.equals("null"))
									email = "";
								user.setEmailAddress(email);
								String sex = ob.getString("Gender");
								// Gender "女" is stored as "2"; any other value, including an empty
								// string, becomes "1".
								if ("女".equals(sex))
									user.setGender("2");
								else
									user.setGender("1");

								// Lookup is by the Account the server returned, so an earlier
								// record is replaced only when that Account matches.
								User savUser = UserManager.get(getContext()).findByAccount(user.getAccount());
								if (savUser != null) {// ====新用户从该储存本地头像路径=====
									user.setLocalHeadImage(savUser.getLocalHeadImage());
									savUser.setLocalHeadImage(null);// ==头像文件留给新记录==
									UserManager.get(getContext()).delete(savUser);//===删除此前用户数据==
								}

								// A failed insert is only logged; the login is still reported as
								// successful.
								if (!UserManager.get(getContext()).add(user)) {
									ToolLogCat.e("====添加新用户记录出错=====");
								}
								// Set before the listener runs, so the listener already sees
								// isLogined as true.
								ToolSharePref.setPrefBoolean("isLogined", true);
								listener.onSuccess(result);
							} else {
									// Unlike the other operations, onFailed receives the raw reply
									// here rather than Message.
									listener.onFailed(result);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							listener.onError( e.toString());
						}
					}

					@Override
					public void onError(String errorInfo) {
						listener.onError( errorInfo);
					}
				});

	}

	@Override
	public void verifySmsCode(String phoneNumber, String phoneCode, final IStatuResponse listener) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("PhoneNumber", phoneNumber);
		body.put("PhoneCode", phoneCode);
		HttpRequest.post(AppConfig.getFindPwdVerifyMapV2(body.toString()),
				new IRouterResponse() {
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject ob = new JSONObject(result);
							if (ob.getBoolean("IsError")) {
								listener.onFailed(ob.getString("ErrMsg"));
							}else if (ob.getBoolean("IsSuccess")) {
								listener.onSuccess(result);
							} else {
								listener.onFailed(ob.getString("Message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							listener.onError( e.toString());
						}
					}

					@Override
					public void onError(String error) {
						// The transport error text is dropped; the caller always gets the same
						// fixed connection-failure message.
						listener.onError("无法连接到服务器");
					}
				});
	}

	@Override
	public void resetPasswrod(String phoneNumber, String passWord,
			boolean IsUpdate, String oldPassword, String certificateID, final IStatuResponse listener) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("PhoneNumber", phoneNumber);
		body.put("IsUpdate", IsUpdate);
		body.put("PassWord", DESEncryptor.encode(passWord, AppConfig.RSA_KEY));
		// oldPassword is encoded the same way as the new password, whatever IsUpdate is.
		body.put("OldPassword", DESEncryptor.encode(oldPassword, AppConfig.RSA_KEY));
		body.put("CertificateID", certificateID);
		HttpRequest.post(AppConfig.getResetPwdMapV2(body.toString()),
				new IRouterResponse() {
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject ob = new JSONObject(result);
							// Unlike register, login and verifySmsCode, no IsError field is read;
							// IsSuccess alone decides the outcome.
							if (ob.getBoolean("IsSuccess")) {
								listener.onSuccess(result);
							} else {
								listener.onFailed(ob.getString("Message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							listener.onError(e.toString());
						}
					}

					@Override
					public void onError(String error) {
						listener.onError( "无法连接到服务器");
					}
				});
	}

	@Override
	public void editUserData(String account, String nickName, String gender,
			String birthday, String phone, String emailAddress, final IStatuResponse listener) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("Account", account);
		body.put("NickName", nickName);
		body.put("Gender", gender);
		body.put("Birthday", birthday);
		body.put("Phone", phone);
		body.put("EmailAddress", emailAddress);
		HttpRequest.post(AppConfig.getEditUserMap(body.toString()),
				new IRouterResponse() {

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject ob = new JSONObject(result);
							if (ob.getBoolean("IsSuccess")) {
								// The caller gets a fixed save-success text, not the server reply.
								listener.onSuccess("保存成功");
							} else {
                                // isNull is true for both a missing Message and a JSON null, so
                                // the text "null" is never appended to the failure message.
                                if(ob.isNull("Message"))
                                    listener.onFailed("保存失败");
                                else
								    listener.onFailed("保存失败:" + ob.getString("Message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
                            // Carries the raw reply instead of the exception text.
                            listener.onError("请求返回异常:"+result);
						}
					}

					@Override
					public void onError(String error) {
						// The original error text reaches only the log; the listener gets the
						// fixed message.
						Log.e(TAG, "请求服务器出错:"+error);
						listener.onError( "无法连接到服务器");
					}
				});	
	}

	@Override
	public void postAvatar(String account, String fileImageString,String fileName, final IStatuResponse listener) throws JSONException{
		JSONObject body = new JSONObject();
		body.put("Account", account);
		body.put("FileImageString", fileImageString);
		body.put("FileName", fileName);
		HttpRequest.post(AppConfig.getPostAvatarMap(body.toString()),
				new IRouterResponse() {

					@Override
					public void onSuccess(String result) {
						try {
							// Closed before parsing, so the loading indicator closes whether or
							// not the reply parses.
							ToolAlert.closeLoading();
							JSONObject ob = new JSONObject(result);
							if (ob.getBoolean("IsSuccess")) {
								listener.onSuccess(result);
							}else{
							    // A missing Message throws here and moves the failure into the
							    // catch branch.
							    listener.onFailed("头像上传失败:"+ob.getString("Message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse failure both shows a short toast and notifies the listener.
							ToolAlert.toastShort("头像上传失败");
							listener.onError(e.toString());
						}
					}

					@Override
					public void onError(String error) {
						listener.onError( "无法连接到服务器");
					}
				});	
	}

}
