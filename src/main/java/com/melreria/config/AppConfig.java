/*
 * Holds the central constants for the server and web page addresses, plus builders for the request
 * parameter maps used by the API calls. Every map starts with a method entry that names the
 * operation. Calls that send a prepared body add it under body, while a few calls add their own
 * plain fields instead.
 */
package com.melreria.config;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用配置: 服务器地址、H5页面地址与各接口的请求参数
 */
public class AppConfig {

	/** 服务器地址(唯一的设置项) */
	public static final String SERVER_URL = "http://localhost:8090";
	/** 接口地址 */
	public static final String API_URL = SERVER_URL + "/api";

	/** 密码加密的密钥 */
	public static final String RSA_KEY = "mElR3r1A";

	/** 商城H5页面 */
	private static final String WEB_URL = "http://m.shop.example";
	/** 首页的标记 */
	public static final String QJT_PAGE_URL = "/index.do";
	/**
	 * The home page address is the web root plus QJT_PAGE_URL; QJT_HOME_PAGE adds a query that
	 * marks the visit as coming from the app.
	 */
	public static final String QJT_HOME_HEADER_URL = WEB_URL + QJT_PAGE_URL;
	public static final String QJT_HOME_PAGE = QJT_HOME_HEADER_URL + "?source=app";
	/**
	 * Constants like this one and the tab entries are bare paths; only the VALUE_ constants and
	 * the home, agreement and share addresses include the web root.
	 */
	public static final String QJT_PERSONAL_CENTER = "/user/personalCenter.do";
	public static final String QJT_AGREEMENT_URL = WEB_URL + "/statics/agreement.html";
	public static final String SHARE_DOWNLOAD_URL = WEB_URL + "/app/download.do";
	/** 购物时的登录地址 */
	public static final String INTERCEPT_SHOPPING_LOGIN = "/user/login/shoppingLogin.do";

	/** 各tab页 */
	public static final String TAB_INDEX = QJT_PAGE_URL;
	public static final String TAB_ISSUELIST = "/news/issue/issueList.do";
	public static final String TAB_PERSONALCENTER = QJT_PERSONAL_CENTER;
	public static final String TAB_SALENEWSLIST = "/news/saleNews/saleNewsList.do";

	/** 返回时重定向的页面 */
	public static final String VALUE_INDEX = QJT_HOME_HEADER_URL;
	public static final String VALUE_MYORDER = WEB_URL + "/order/myOrder/myOrder.do";
	public static final String VALUE_PERSONALCENTER = WEB_URL + QJT_PERSONAL_CENTER;
	public static final String VALUE_COMMODITYCMCAT = WEB_URL + "/ware/CommodityCmCat.do";

	/**
	 * A fresh map is built on each call, so callers can add entries without affecting other
	 * requests.
	 */
	private static Map<String, String> method(String name) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("method", name);
		return map;
	}

	/**
	 * The caller's body is stored as given, and its format is decided by the caller.
	 */
	private static Map<String, String> method(String name, String body) {
		Map<String, String> map = method(name);
		map.put("body", body);
		return map;
	}

	/** 图形验证码 */
	public static Map<String, String> getIconCodeMap() {
		return method("GetIconCode");
	}

	/** 短信验证码 */
	public static Map<String, String> getPhoneCodeMap(String phone, int sendtype, int platformtype) {
		Map<String, String> map = method("GetPhoneCode");
		map.put("phone", phone);
		// Integers are stored as strings because every map value is a String; for example,
		// RegisterType.FORGOT gives sendtype 2.
		map.put("sendtype", String.valueOf(sendtype));
		map.put("platformtype", String.valueOf(platformtype));
		return map;
	}

	public static Map<String, String> getRegisterMapV2(String body) {
		return method("RegisterV2", body);
	}

	public static Map<String, String> getLoginMapV2(String body) {
		return method("LoginV2", body);
	}

	public static Map<String, String> getFindPwdVerifyMapV2(String body) {
		return method("FindPwdVerifyV2", body);
	}

	public static Map<String, String> getResetPwdMapV2(String body) {
		return method("ResetPwdV2", body);
	}

	public static Map<String, String> getEditUserMap(String body) {
		return method("EditUser", body);
	}

	public static Map<String, String> getPostAvatarMap(String body) {
		return method("PostAvatar", body);
	}

	/** 最新版本 */
	public static Map<String, String> getAppVersionMap() {
		Map<String, String> map = method("GetAppVersion");
		// Tells the server which platform's version to return.
		map.put("versiontype", "android");
		return map;
	}
}
