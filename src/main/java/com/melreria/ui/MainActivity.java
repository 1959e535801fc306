/*
 * Hosts the app's web pages in one WebView and fits the native navigation bar, title and back
 * handling to whichever URL is loaded. The web view client intercepts navigations: home URLs get
 * city and source parameters injected, "cmd=" URLs drive native login, password update and logout,
 * and shopping-login URLs get a quantity appended. Page start and finish callbacks recolor the
 * bars, clear history on tab pages, choose home or sub-page navigation, and derive the title from
 * page titles that may carry extra fields after "[;]" or "[_]" separators. City state is static: a
 * Baidu location result or the city picker sets the code, builds a city URL and reloads it. Login,
 * city picker and file chooser results return through onActivityResult, keyed by request codes 1,
 * 3, 5 and 6.
 */
package com.melreria.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.melreria.AppManager;
import com.melreria.QJTApplication;
import com.melreria.R;
import com.melreria.base.NavigationBarActivity;
import com.melreria.bean.User;
import com.melreria.common.NetworkMonitor;
import com.melreria.common.UpdateManager;
import com.melreria.config.AppConfig;
import com.melreria.tools.DigestUtils;
import com.melreria.tools.QJTUtils;
import com.melreria.tools.ToolAlert;
import com.melreria.tools.ToolCharUtil;
import com.melreria.tools.ToolLogCat;
import com.melreria.tools.ToolNetwork;
import com.melreria.tools.ToolResource;
import com.melreria.tools.ToolSharePref;
import com.melreria.tools.db.UserManager;
import com.melreria.tools.http.HttpRequest;
import com.melreria.transition.FragmentActivity;
import com.melreria.view.LoadingDialog;
import com.melreria.view.QjtBaseDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 项目的主类
 */
@SuppressWarnings("deprecation")
public class MainActivity extends NavigationBarActivity{
	/**
	 * Static, so the chosen city outlives any single activity instance in the process. It starts
	 * as 成都 with its paired code until a location result or the picker replaces both.
	 */
	private static String sCityName = "成都";
	private static String sCityCode = "510100"; // 城市代号
	/**
	 * Written by requestCityPages. When non-empty, initWebView loads it instead of mUrl. onDestroy
	 * nulls it so the next instance starts from mUrl.
	 */
	private static String sQjtNewUrl; // 城市页面
	
	/**
	 * Also reloaded after a cmd=exit command has cleared the login flag.
	 */
	private static String mUrl = AppConfig.QJT_HOME_PAGE;
	
	private final QJTWebViewClient mQjtWebViewClient = new QJTWebViewClient();
	private final QJTWebChromeClient mQjtWebChromeClient = new QJTWebChromeClient();
	
	private WebView mWebView;
	private Button mRightButton;
	private Button mLeftButton;
	private Button mBtnLocation;
	private Button mBtnRefresh;
	private LinearLayout mLayoutNoNet;
	private String mPageTitle;
	private String mPageUrl;
	/**
	 * Time of the last back press that showed the exit hint. onKeyDown compares against it to
	 * allow a double-press exit within two seconds.
	 */
	private long touchTime = 0;
	private User mCurUser;
	
	/**高版本的文件选择器回调函数*/
	public ValueCallback<Uri[]> mUploadMessageAndroid5;
	/**低版本的文件选择器回调函数*/
	private ValueCallback<Uri> mUploadMessageAndroid4_5;
	
	/**
	 * Filled by initShare from the page title fields. Only the title, image and URL are passed to
	 * the share dialog.
	 */
	String mCurrentShareTitle;
	String mCurrentShareContent;
	String mCurrentShareUrl;
	String mCurrentShareImg;
	String mCurrentShareComment;// 分享评论
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status flag is applied only on API 19 and above.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		addProgressBar();
		setContentView(R.layout.activity_home);
		initView();
		// Location is requested only when the application's service binding exists. The result
		// reaches MyLocationListener, which posts to mLocationHandler, and that may reload the
		// page for the located city.
		if (getQJTApplication().serviceBind != null)
			getQJTApplication().serviceBind.requestLocation(new MyLocationListener());
		checkAppUpdate();
	}
	
	private void setSystemBarAttribute(){
		getNavigationBar().setTitleBarColor(R.color.qjt_navigationbar_color);
	}
	
	@TargetApi(19)
	public void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void checkAppUpdate() {
		UpdateManager.get().checkAppUpdate(this, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		((QJTApplication) getApplication()).stopLocation();
		hideKeyBoard();
		// The preference defaults to true, so the dialog appears only after checkContainCity has
		// stored false: a located city outside the known list while the network is up. It is reset
		// first so each such result shows the dialog once.
		if (!ToolSharePref.getPrefBoolean("location_success", true)) {
			ToolSharePref.setPrefBoolean("location_success", true);
			showDialog();
		}
	}
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		sQjtNewUrl = null;
	}

	/**
	 * 初始化 webview 相关的 UI 控件
	 */
	@Override
	public void initView() {
		// Navigation is set up first because the refresh listener and the web view callbacks
		// started by initWebView use mLeftButton and mRightButton, which initHomeNavigation
		// assigns.
		initHomeNavigation();
		initCommonView();
		initWebView();
	}
	
	/** 初始化项目的公共布局  */
	private void initCommonView(){
		mLayoutNoNet = (LinearLayout)findViewById(R.id.layoutNoNet);
		mBtnRefresh = (Button)findViewById(R.id.btnRefresh);
		mBtnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads only when connected, then restores the views that onReceivedError hid
				// for a failed home page.
				if (ToolNetwork.getInstance().isConnected()) {
					mWebView.reload();
					getNavigationBar().getView().setVisibility(View.VISIBLE);
					mLeftButton.setEnabled(true);
					mWebView.setVisibility(View.VISIBLE);
					mLayoutNoNet.setVisibility(View.GONE);
				} else
					ToolAlert.toastShortNet();
			}
		});
	}
	
	private LoadingDialog mLoadingDialog;
	
	private void showLoadingDialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this);
			mLoadingDialog.setTitle(R.string.loading);
		}
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	private void dismissLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();
	}

	/**
	 * 初始化首页的导航栏
	 */
	private void initHomeNavigation() {
		// mBtnLocation and mLeftButton are both read from getLeftButton, and the city name is
		// shown on it.
		mBtnLocation = getNavigationBar().getLeftButton();
		mBtnLocation.setText(sCityName);
		mLeftButton = getNavigationBar().getLeftButton();
		mLeftButton.setEnabled(true);
		// 左边点击按钮,进入城市选择界面
		getNavigationBar().setLeftButton(sCityName, R.drawable.ico_dropdown,
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The title is read and printed only; it does not affect the picker.
					String title = mWebView.getTitle();
					System.out.println(title);
					Intent intent = new Intent(MainActivity.this,
							CityLocationActivity.class);
					// Passes the last located city name (default 成都) to the picker. Its answer
					// returns as request code 1 with result code 2.
					intent.putExtra("baidu_city_location",
							ToolSharePref.getPrefString("baidu_city_location",
									"成都"));
					startActivityForResult(intent, 1, null);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			});

		// 右边设置按钮
		mRightButton = getNavigationBar().getRightButton();
		// 右边设置按钮点击,跳转到设置界面
		getNavigationBar().setRightButton(null, R.drawable.ico_setup,
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentActivity.startFragment(MainActivity.this,
							SetupFragment.class);
				}
			});
		// Hidden on the home navigation; onPageFinished or setProductPageConfig show it again.
		mRightButton.setVisibility(View.GONE);
	}
	
	/**
	 * 初始化二级页面的导航栏
	 * @param bHideBack 是否隐藏返回按钮,true-隐藏  false-显示
	 */
	private void initSubPagesWidget(boolean bHideBack) {
		// Replaces the left button's city label with a back icon and a back handler.
		mLeftButton = getNavigationBar().getLeftButton();
		// 左边返回按钮
		getNavigationBar().setLeftButton(null, R.drawable.ico_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mWebView.canGoBack()) {
							String backUrl = mWebView.getUrl();
							ToolLogCat.e("LeftButton_backUrl = %s\n", backUrl);

							// If getRedirectURL maps the current URL to something else, the stored
							// redirect_url is loaded instead of stepping back. If none is stored,
							// the tap does nothing.
							if (!backUrl.equals(QJTApplication
									.getRedirectURL(backUrl))) {
								String redirectUrl = ToolSharePref
										.getPrefString("redirect_url", null);
								if (redirectUrl != null) {
									mWebView.loadUrl(redirectUrl);
								}
							} else {
								mWebView.goBack();
							}

						} else
							onBackPressed();

					}
				});

		// Tab pages hide and disable back, so the user cannot step behind a tab root.
		if (bHideBack) {
			mLeftButton.setVisibility(View.GONE);
			mLeftButton.setEnabled(false);
		} else {
			mLeftButton.setVisibility(View.VISIBLE);
			mLeftButton.setEnabled(true);
		}
	}

	/**
	 * 初始化 webview
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setWebViewClient(mQjtWebViewClient);
		mWebView.setWebChromeClient(mQjtWebChromeClient);
		WebSettings webSet = mWebView.getSettings();
		// JavaScript is needed for the injected javascript:loginCallback and shareCallback calls.
		// The cache is off, so each load fetches the page fresh.
		webSet.setJavaScriptEnabled(true);
		webSet.setAppCacheEnabled(false);
		webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ToolLogCat.i("sQjtNewUrl= %s,mUrl=%s\n", sQjtNewUrl, mUrl);
		// A city URL chosen earlier in the process wins over the default home URL.
		if (TextUtils.isEmpty(sQjtNewUrl))
			mWebView.loadUrl(mUrl);
		else
			mWebView.loadUrl(sQjtNewUrl);

		mWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on ACTION_DOWN, so one key press triggers one step. When the redirect
				// case has no stored URL, it returns false and leaves the key to other handlers.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
						String backUrl = mWebView.getUrl();
						ToolLogCat.e("BackKey_backUrl = %s\n", backUrl);
						if (backUrl.equals(QJTApplication.getRedirectURL(backUrl))) {
							mWebView.goBack();
							return true;
						} else {
							String redirectUrl = ToolSharePref.getPrefString("redirect_url", null);
							if (redirectUrl != null) {
								mWebView.loadUrl(redirectUrl);
								return true;
							}
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * 关闭输入框的软键盘
	 */
	private void hideKeyBoard() {
		// getCurrentFocus can return null when no view has focus. The resulting exception is
		// caught and logged instead of crashing onResume.
		try {
			InputMethodManager imm = (InputMethodManager) getApplication()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			ToolLogCat.e("InputMethodManager is not already", e.getStackTrace());
		}
	}

	/**
	 * 注入首页参数, 针对的是首页入口地址
	 * 
	 * @param url
	 */
	public static String injectHomeParams(String url) {
		// 如果不存在此参数才进行注入
		if (url != null && !url.contains("source=app")) {
			// For example, with code 510100, "h/p" becomes "h/p?city=510100&source=app" and
			// "h/p?a=1" becomes "h/p?a=1&city=510100&source=app". A URL already containing
			// source=app, or null, is returned unchanged.
			if (url.contains("?"))
				url += String.format("&city=%s&source=app", sCityCode);
			else
				url += String.format("?city=%s&source=app", sCityCode);
		}
		return url;
	}

	/**
	 * 注入商品数量参数, 针对的是购物登录地址
	 * @param url
	 * @return
	 */
	public static String injectLoginParams(String url,String skuNum) {
		// Always appends with '&'. For example, ("x?a=1", "2") gives "x?a=1&skuNum=2". Any URL
		// that already contains "skuNum" anywhere is left unchanged.
		if (url != null && !url.contains("skuNum")) {
			url = url + String.format("&skuNum=%s", skuNum);
		}
		return url;
	}

	/**
	 * 按'?'拆分URL的请求参数
	 * @param url
	 * @return
	 */
	private Map<String, String> additionIsParams(String url) {
		// Parses the query part after '?' into a name/value map using QJTUtils.
		return QJTUtils.parseURL(url, '?');
	}

	/**
	 * Returning true tells the WebView the app has handled or blocked the navigation; returning
	 * false lets the WebView load the URL itself.
	 */
	class QJTWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			ToolLogCat.e("shouldOverrideUrlLoading= %s\n",url);
			ToolLogCat.e("shouldOverrideUrlLoading.title= %s\n",mWebView.getTitle());

			// While offline, every navigation is blocked and a network toast is shown.
			if (!ToolNetwork.getInstance().isConnected()) {
				ToolAlert.toastShortNet();
				return true;
			}
			// 默认商品数量为1
			String skuNumValue = "1";
			// The quantity comes from the intercepted URL's own query and stays "1" when skuNum is
			// absent.
			if (url.contains(AppConfig.INTERCEPT_SHOPPING_LOGIN)) {
				Map<String, String> isparams = additionIsParams(url);
				if (isparams.containsKey("skuNum"))
					skuNumValue = isparams.get("skuNum");
				ToolLogCat.e("shouldOverrideUrlLoading_skuNumValue= %s\n,url=%s\n",
						skuNumValue, url);
			}
			// Any navigation other than the login command hides the right button.
			if (!url.contains("cmd=login")) {
				mRightButton.setVisibility(View.GONE);
			}

			if (url == null || url.trim().equals("") || url.length() < 5)
				return false;
			// Home URLs are always reloaded through injectHomeParams and reported as handled.
			if (url.contains(AppConfig.QJT_PAGE_URL)) {
				ToolLogCat.e("shouldOverrideUrlLoading__injectIsParams= %s\n",url);
				view.loadUrl(injectHomeParams(url));
			} else if(!checkAuthCommand(url) && !url.contains("_newSaleDelpic")) {
				if (url.contains(AppConfig.INTERCEPT_SHOPPING_LOGIN)) {
					final String sUrl = MainActivity.injectLoginParams(url,skuNumValue);
					ToolLogCat.e("shouldOverrideUrlLoading__INTERCEPT_SHOPPING_LOGIN= %s\n",url);
					view.loadUrl(sUrl);
				}else
					return false;
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The page stays hidden while loading. onPageFinished or onReceivedError make it
			// visible again.
			view.setVisibility(View.INVISIBLE);
			mPageUrl = url;
			// Runs on both start and finish, so bar colors follow the URL early and again after
			// any redirect.
			clearHistoryOrAjustState(url);
			ToolLogCat.i("onPageStarted= %s\n", url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			view.setVisibility(View.VISIBLE);
			clearHistoryOrAjustState(url);
			selectNavigationBar(url);
			ToolLogCat.i("onPageFinished:url= %s\n", url);
			mPageTitle = mWebView.getTitle();
			
			// Titles may be "name[;]image[;]text[;]url", the layout initShare reads; only the
			// first segment is displayed.
			if (mPageTitle != null && mPageTitle.contains("[;]"))
				mPageTitle = mWebView.getTitle().split("\\[;\\]")[0];
			
			if (mPageTitle != null && mPageTitle.contains("[_]")) {
				// The limit -1 keeps trailing empty parts, so "a[_]" gives ["a", ""] and
				// strArray[1] exists. Without it, that title would give a one-element array. A
				// non-empty second part, such as "首页[_]{...}", is saved as city_location_json.
				String[] strArray = mPageTitle.split("\\[_\\]", -1);
				mPageTitle = strArray[0];
				if (!strArray[1].isEmpty()) {
					ToolSharePref.setPrefString("city_location_json",
							strArray[1]);
				}
			}
			ToolLogCat.i("===mPageTitle===%s\n", mPageTitle);
			// An empty URL resets mPageUrl to the home page.
			if (TextUtils.isEmpty(url)) {
				mPageUrl = AppConfig.QJT_HOME_PAGE;
			} else if (url.contains(AppConfig.QJT_PERSONAL_CENTER)
				|| url.contains("cmd=login")) {
				// Personal-center and login pages show the right settings button, except on
				// product detail pages, where setProductPageConfig turns it into a share button.
				if (!"商品详情".equals(mPageTitle)) {
					mRightButton.setVisibility(View.VISIBLE);
					mRightButton.setEnabled(true);
				}
			} else if (mRightButton != null) {
				mRightButton.setVisibility(View.GONE);
			}
			if (view.getUrl() != null
					&& view.getUrl().contains("/user/personlData/updateSex.do")) {
				mPageTitle = "修改性别";
			} else if (view.getUrl() != null && view.getUrl().contains("#MQPanelVisible")) {
				mPageTitle = "在线客服";
			} else if (mPageTitle != null) {
				if (!ToolCharUtil.isChinese(mPageTitle)) {
					mPageTitle = "千机团";
				}
			}
			if (mPageTitle == null) {
				mPageTitle = "千机团";
			}
			if (mPageTitle.equals("商品详情")) {
				setProductPageConfig();
			}
			// With true, filtUrl changes the title only for its listed URLs and never sets the
			// loading text.
			filtUrl(view.getUrl(),true);
			setTitle(mPageTitle);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			view.setVisibility(View.VISIBLE);
			ToolLogCat.e("=onReceivedError=" + failingUrl + ",errorCode="
					+ errorCode + ",description=" + description);
			// A failed home URL swaps the web view for the no-network layout and disables the left
			// button until refresh. Other failures only toast and stop loading.
			if (failingUrl.contains(AppConfig.QJT_PAGE_URL)) {
				mWebView.setVisibility(View.GONE);
				mLayoutNoNet.setVisibility(View.VISIBLE);
				mLeftButton.setEnabled(false);
			} else {
				ToolAlert.toastShortNet();
				mWebView.stopLoading();
			}
		}
	}
	
	class QJTWebChromeClient extends WebChromeClient {
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openFileChooser(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			openFileChooser(uploadMsg);
		}
		
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooserImplForAndroid4(uploadMsg);
		}
		
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {
			openFileChooserImplForAndroid5(filePathCallback);
			// Returning true commits to answering filePathCallback later, which onActivityResult
			// does for request code 5.
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Each progress event first shows the loading text; the title is restored only at 100.
			setTitle(ToolResource.getStringId("loading"));
			// At 100, a null title or the "找不到网页" page title becomes the fallback. filtUrl with
			// false then sets "加载中" for any URL outside its list, so the final title for those
			// pages comes from onPageFinished.
			if (newProgress == 100) {
				if (mPageTitle == null)
					mPageTitle = "千机团";
				else if ("找不到网页".equals(view.getTitle()))
					mPageTitle = "千机团";
				filtUrl(view.getUrl(),false);
				setTitle(mPageTitle);
				mProgressbar.setVisibility(View.GONE);
				dismissLoadingDialog();
			} else {
				if (mProgressbar.getVisibility() == View.GONE)
					mProgressbar.setVisibility(View.VISIBLE);
				mProgressbar.setProgress(newProgress);
				// Safe to call on every event: the dialog is created once and shown only when
				// hidden.
				showLoadingDialog();
				
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// The raw title may still contain "[;]" or "[_]" fields; onPageFinished splits them
			// later.
			mPageTitle = title;
			super.onReceivedTitle(view, title);
		}
	}
	
	private void openFileChooserImplForAndroid4(ValueCallback<Uri> uploadMsg) {
		mUploadMessageAndroid4_5 = uploadMsg;
		// Offers only openable image content through a system chooser; the pick returns as request
		// code 6.
		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		contentSelectionIntent.setType("image/*");
		Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
		chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
		startActivityForResult(chooserIntent, 6);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
		mUploadMessageAndroid5 = uploadMsg;
		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		contentSelectionIntent.setType("image/*");
		Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
		chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
		startActivityForResult(chooserIntent, 5);
	}

	/**
	 * 需要清除历史记录的URL
	 * @param url
	 */
	private void clearHistoryOrAjustState(String url) {
		// Tab pages clear history, so back cannot return behind a tab. The index tab gets orange
		// bars with white text; other tabs and all other pages get a black system bar, a white
		// title bar and black text.
		if (url.contains(AppConfig.TAB_INDEX)) {
			mWebView.clearHistory();
			getNavigationBar().setSystemBarColor(
					this.getResources().getColor(R.color.main_orange));
			getNavigationBar().setTitleBarColor(
					this.getResources().getColor(R.color.main_orange));
			getNavigationBar().getLeftButton().setTextColor(Color.WHITE);
			getNavigationBar().getTitleView().setTextColor(Color.WHITE);
		} else if (url.contains(AppConfig.TAB_ISSUELIST)
				|| url.contains(AppConfig.TAB_PERSONALCENTER)
				|| url.contains(AppConfig.TAB_SALENEWSLIST)) {
			mWebView.clearHistory();
			getNavigationBar().setSystemBarColor(Color.BLACK);
			getNavigationBar().setTitleBarColor(Color.WHITE);
			getNavigationBar().getLeftButton().setTextColor(Color.BLACK);
			getNavigationBar().getTitleView().setTextColor(Color.BLACK);
		} else {
			getNavigationBar().setSystemBarColor(Color.BLACK);
			getNavigationBar().setTitleBarColor(Color.WHITE);
			getNavigationBar().getLeftButton().setTextColor(Color.BLACK);
			getNavigationBar().getTitleView().setTextColor(Color.BLACK);
		}
	}
	
	/**
	 * 对URL过滤,并设置标题
	 * @param url 
	 * @param isPageFinish 是否加载完成
	 */
	private void filtUrl(String url,boolean isPageFinish){
		// For example, a URL containing QJT_PERSONAL_CENTER sets "个人中心". An unlisted URL with
		// isPageFinish true leaves mPageTitle untouched.
		if(url == null) url = "";
		if(url.contains("#MQPanelVisible")){
			mPageTitle = "在线服务";
		} else if(url.contains(AppConfig.QJT_PERSONAL_CENTER)){
			mPageTitle = "个人中心";
		} else if(url.contains("/user/personlData/personlDetail.do")){
			mPageTitle = "修改资料";
		} else if(!isPageFinish){
			mPageTitle = "加载中";
		}
	}
	
	 private void selectNavigationBar(String pageUrl) {
		// A null URL is treated as the home page.
		if (pageUrl == null || pageUrl.contains(AppConfig.QJT_PAGE_URL)) {
			initHomeNavigation();
		} else {
			boolean bHideBack = false;
			// These three list and center paths are tab roots, so their back button is hidden.
			if (pageUrl.contains("/news/issue/issueList.do")
					|| pageUrl.contains("/personalCenter.do")
					|| pageUrl.contains("/news/saleNews/saleNewsList.do")) {
				bHideBack = true;
			}
			ToolLogCat.d("bHideBack = " + bHideBack);
			initSubPagesWidget(bHideBack);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 当前的城市
		if (requestCode == 1 && resultCode == 2) {
			sCityCode = intent.getExtras().getString("city_code");
			sCityName = intent.getExtras().getString("city_name");
			if (mBtnLocation != null)
				mBtnLocation.setText(sCityName);
			ToolLogCat.d("result.sCityCode=" + sCityCode + ",sCityName="
					+ sCityName);
			requestCityPages(sCityCode);
		} 
		// 登录成功, 进行回调处理
		else if (requestCode == 3 && resultCode == 4) {
			ToolLogCat.e("有赞登录成功");
			loginCallback();
		} else if (requestCode == 5) {
			if (null == mUploadMessageAndroid5)
				return;
			// The result is null when no intent came back or the result was not RESULT_OK.
			Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
					: intent.getData();
			if (result != null)
				mUploadMessageAndroid5.onReceiveValue(new Uri[] { result });
			else
				mUploadMessageAndroid5.onReceiveValue(new Uri[] {});
			mUploadMessageAndroid5 = null;
		} else if (requestCode == 6) {
			if (null == mUploadMessageAndroid4_5)
				return;
			Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
					: intent.getData();
			mUploadMessageAndroid4_5.onReceiveValue(result);
			mUploadMessageAndroid4_5 = null;
		}
	}


	/**
	 * 请求城市数据
	 * @param cityCode
	 */
	private void requestCityPages(String cityCode) {
		// The URL is stored statically as well as loaded, so a recreated activity opens the same
		// city page in initWebView.
		Map<String, String> map = new HashMap<String, String>();
		map.put("city", cityCode);
		sQjtNewUrl = HttpRequest.append(AppConfig.QJT_HOME_HEADER_URL, map);
		ToolLogCat.d("requestCityPages.sQjtNewUrl = " + sQjtNewUrl);
		if (null != mWebView) {
			mWebView.loadUrl(sQjtNewUrl);
		}
	}
	
	@SuppressWarnings("unused")
	private String gainCityName(String url){
		Map<String, String> loginMap = QJTUtils.parseURL(url, '?');
		if (loginMap.containsKey("city"))
			return QJTApplication.gainData(loginMap.get("city").substring(0, 6));
		else
			return sCityName;
	}

	/**
	 * 登录成功回调js
	 */
	private void loginCallback() {
		// Runs after the login fragment returns request 3 with result 4. The page's loginCallback
		// receives the account, the MD5 of "login_<account>_qianjituan" and the saved return path.
		// A null account becomes the text "null" in both the signature and the argument.
		if (ToolSharePref.getPrefBoolean("isLogined", false)) {
			mCurUser = UserManager.get(this.getContext()).getCurrentAccount();
			String account = mCurUser == null ? null : mCurUser.getAccount();
			String signSource = "login_" + account + "_qianjituan";
			ToolLogCat.d("登录成功 =" + account + ",signSource =" + signSource);
			String signOutPut = DigestUtils.MD5(signSource);
			ToolLogCat.d("signOutPut = %s,mWebView = %s\n", signOutPut, mWebView.toString());
			// checkAuthCommand saves this return path before opening login; it defaults to "test".
			String returnPath = ToolSharePref.getPrefString("transition_url", "test");
			String callbackUrl = "javascript:loginCallback('" + escapeJsString(account) + "','"
					+ escapeJsString(signOutPut) + "' , '" + escapeJsString(returnPath) + "')";
			ToolLogCat.e("loginCallBack=%s\n", callbackUrl);
			mWebView.loadUrl(callbackUrl);
		} else {
			ToolLogCat.e("loginCallback = %s\n", "用户未登录");
		}
	}
	
	/**
	 * 配置商品详情页
	 */
	private void setProductPageConfig() {
		// The share button replaces the settings button in the right slot on product detail pages.
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setEnabled(true);
		getNavigationBar().setRightButton("分享", 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare(initShare());
			}
		});
	}

	/**
	 * 调用ShareSDK-分享控件
	 * @param isShow 标题错误时,则不显示控件
	 */
	private void showShare(boolean isShow) {
		// When initShare cannot parse the title, an error toast is shown instead of the share
		// dialog.
		if (!isShow)
			ToolAlert.toastShort(mContext, "对不起,数据错误", mContext.getResources()
					.getDrawable(R.drawable.round_corner_blue_toast));
		else {
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();
			// title标题
			oks.setTitle(mCurrentShareTitle);
			// titleUrl QQ和QQ空间跳转链接
			oks.setTitleUrl(mCurrentShareUrl);
			// text是分享文本
			oks.setText("");
			// imageUrl是网络图片
			oks.setImageUrl(mCurrentShareImg);
			// url纯文本分享时，您也可以实现每个平台都不一样的分享内容初始化url等字段
			oks.setUrl(mCurrentShareUrl);
			// 分享网站
			oks.setSite("品胜千机团");
			// 站点地址
			oks.setSiteUrl(mCurrentShareUrl);
			// Only onComplete does work: it notifies the page through sharedCallback when the user
			// is logged in, then toasts success. Cancelling does nothing.
			oks.setCallback(new PlatformActionListener() {
				@Override
				public void onError(Platform platform, int action, Throwable t) {
					ToolAlert.toastShort(mContext, "后台错误,分享失败", mContext
							.getResources().getDrawable(
									R.drawable.round_corner_blue_toast));
					ToolLogCat.e("loginCallback = %s\n", t.getStackTrace()
							.toString());
				}

				@Override
				public void onComplete(Platform platform, int action,
						HashMap<String, Object> res) {
					if (ToolSharePref.getPrefBoolean("isLogined", false)) {
						sharedCallback();
					}
					ToolAlert.toastShort(mContext, "分享成功", mContext
							.getResources().getDrawable(
									R.drawable.round_corner_blue_toast));
				}

				@Override
				public void onCancel(Platform platform, int action) {
				}
			});
			// 启动分享界面
			oks.show(this);
		}
	}

	/**
	 * 解析标题,获取分享的相关信息
	 * @return
	 */
	private boolean initShare() {
		// Needs at least four "[;]" fields. Field 1 is the image, 2 is the text, 3 is the URL, and
		// 0 is the display title. For example, "详情[;]a.png[;]好货[;]u" sets the title to 好货, the
		// image to a.png and the URL to u.
		String title = mWebView.getTitle();
		// 按"[;]"拆分标题
		String[] shareInfo = title.split("\\[;\\]");
		if (shareInfo.length < 4)
			return false;
		mCurrentShareTitle = shareInfo[2];
		mCurrentShareContent = shareInfo[2];
		mCurrentShareComment = shareInfo[2];
		mCurrentShareImg = shareInfo[1];
		mCurrentShareUrl = shareInfo[3];
		return true;
	}

	/**
	 * 分享成功后,回调函数,通知服务器接口
	 */
	private void sharedCallback() {
		if (ToolSharePref.getPrefBoolean("isLogined", false)) {
			mCurUser = UserManager.get(this.getContext()).getCurrentAccount();
			String account = mCurUser == null ? null : mCurUser.getAccount();
			// Same scheme as the login signature, but with the "account_" prefix; the page's
			// shareCallback receives the account and the digest.
			String signSource = "account_" + account + "_qianjituan";
			String signOutPut = DigestUtils.MD5(signSource);

			String callbackUrl = "javascript:shareCallback('"
					+ escapeJsString(account) + "','" + escapeJsString(signOutPut) + "')";
			mWebView.loadUrl(callbackUrl);
		} else {
			ToolLogCat.e("loginCallback = %s\n", "用户未登录");
		}
	}

	/**
	 * 将字符串转义为 javascript 单引号字符串字面量的内容
	 * @param value 原始字符串
	 * @return 转义后的字符串
	 */
	private static String escapeJsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * 处理H5界面的命令(login/updatepwd/exit)
	 * @param commandURL  H5界面的命令地址
	 * @return  是否拦截该地址
	 */
	private Boolean checkAuthCommand(String commandURL) {
		// Login and exit return true so the caller stops the load; updatepwd returns false so the
		// page still loads. Any other URL returns false with no effect.
		Boolean bIntercept = false;
		if (commandURL.contains("cmd=login")) {
			if (ToolSharePref.getPrefBoolean("isLogined", false)) {
				ToolLogCat.e("用户已经登录");
			} else {
				// When not logged in, returnPath is kept for loginCallback and LoginFragment opens
				// with request code 3. An already logged-in user's login URL is still swallowed.
				Map<String, String> params = QJTUtils.parseURL(commandURL, '?');
				String returnPath = params.get("returnPath");
				ToolLogCat.e("mPageUrl=%s,returnPath=%s\n", mPageUrl,returnPath);
				ToolSharePref.setPrefString("transition_url", returnPath);
				FragmentActivity.startFragmentForResult(MainActivity.this,
						LoginFragment.class, 3, new Bundle());
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
			bIntercept = true;
		} else if (commandURL.contains("cmd=updatepwd")) {
			Map<String, String> params = QJTUtils.parseURL(commandURL, '?');
			String mobile = params.get("mobile");
			String password = params.get("password");
			String signSource = "updatepwd_" + mobile + "_" + password
					+ "_qianjituan";
			ToolLogCat.d("MOBILEAPI端  mobile=" + mobile);
			String signOutPut = DigestUtils.MD5(signSource);
			// The password is changed only when the MD5 of
			// "updatepwd_<mobile>_<password>_qianjituan" matches sign, ignoring case, and the
			// current account equals mobile.
			if (signOutPut.equalsIgnoreCase(params.get("sign"))) {
				mCurUser = UserManager.get(this.getContext()).getCurrentAccount();
				if (mCurUser != null && mCurUser.getAccount().equals(mobile)) {
					mCurUser.setPassword(password);
					ToolLogCat.d("更新密码保存成功");
				}
			}
			bIntercept = false;
		} else if (commandURL.contains("cmd=exit")) {
			// Logout clears the login flag and returns the web view to mUrl.
			ToolSharePref.setPrefBoolean("isLogined", false);
			ToolLogCat.e(" 成功登出.specificAuthInfos_mUrl = %s\n", mUrl);
			mWebView.loadUrl(mUrl);
			bIntercept = true;
		}
		return bIntercept;
	}

	/**
	 * 弹出提示对话框
	 */
	private void showDialog() {
		QjtBaseDialog dialog = new QjtBaseDialog(this);
		dialog.show();
	}
	
	/**
	 * 百度地图定位回调监听函数
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Builds a text holding the city and address for GPS or network fixes, or "定位失败" for
			// any other type. It hands the text to mLocationHandler, and checkContainCity then
			// searches it for a city name.
			StringBuffer sb = new StringBuffer(256);
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				sb.append("\ngps定位成功.addr : ");
				sb.append(location.getCity());
				sb.append(location.getAddrStr());
			}
			// 注意:网络定位结果在离线定位失败的情况下也有可能出现,所以只要是161就视为定位成功
			else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				sb.append("\n网络定位成功.addr : ");
				sb.append(location.getCity());
				sb.append(location.getAddrStr());
			} else {
				sb.append("定位失败");
			}
			ToolLogCat.e(sb.toString());
			Message msg = mLocationHandler.obtainMessage();
			msg.obj = sb.toString();
			mLocationHandler.sendMessage(msg);
		}

	}

	/**
	 * UI线程,消费定位信息
	 */
	private Handler mLocationHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Created during activity construction, so it runs on the main thread and can touch
			// the web view. It always returns false.
			sCityName = checkContainCity(msg == null ? sCityName : msg.obj.toString());
			return false;
		}
	});

	/**
	 * 检查是否包含城市名
	 * @param info 定位信息
	 * @return
	 */
	private String checkContainCity(String info) {
		// The first listed "…市" name found in the text wins. For example, "网络定位成功.addr : 上海市…"
		// gives 上海 and 310100. Failure text and unmatched text both fall back to 成都 and 510100,
		// but only unmatched text stores location_success=false for onResume. Every call ends in
		// requestCityPages, so each location result reloads the page.
		String cName = null, cCode = null;
		if (info.contains("成都市")) {
			cName = "成都";
			cCode = "510100";
		} else if (info.contains("北京市")) {
			cName = "北京";
			cCode = "110100";
		} else if (info.contains("上海市")) {
			cName = "上海";
			cCode = "310100";
		} else if (info.contains("广州市")) {
			cName = "广州";
			cCode = "440100";
		} else if (info.contains("深圳市")) {
			cName = "深圳";
			cCode = "440300";
		} else if (info.contains("南京市")) {
			cName = "南京";
			cCode = "320100";
		} else if (info.contains("定位失败")) {
			cName = "成都";
			cCode = "510100";
			ToolLogCat.i("定位失败,无法获取定位信息");
			ToolSharePref.setPrefBoolean("location_success", true);
		} else {
			ToolSharePref.setPrefBoolean("location_success", false);
			ToolLogCat.i("其它城市,不在一期城市内");
			cName = "成都";
			cCode = "510100";
		}
		// When the network is down, the flag is forced back to true, so no dialog is shown for
		// that result.
		if (!NetworkMonitor.getInstance().isConnected()) {
			ToolSharePref.setPrefBoolean("location_success", true);
		}
		ToolSharePref.setPrefString("baidu_city_location", cName);
		requestCityPages(cCode);
		return cName;
	}
	
	/** 重写千机团的物理按键事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes back through web history when it can. Otherwise two presses within 2000 ms
		// exit: the first shows a hint and records the time, and the second clears the login flag,
		// notifies MobclickAgent and finishes all activities. Because touchTime starts at 0, the
		// first press always shows the hint. Other keys return false.
		boolean bIntercept = true;
		if (KeyEvent.KEYCODE_BACK == keyCode){
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				long currentTime = System.currentTimeMillis();
				if ((currentTime - touchTime) >= 2 * 1000) {
					ToolAlert.toastShort("再按一次，退出程序");
					touchTime = currentTime;
				} else {
					ToolSharePref.setPrefBoolean("isLogined", false);
					MobclickAgent.onKillProcess(this);
					AppManager.get().finishAllActivity();
				}
			}
		} else {
			bIntercept = false;
		}
		return bIntercept;
	}
	
}
