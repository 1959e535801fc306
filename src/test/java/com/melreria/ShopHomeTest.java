/*
 * Drives MainActivity's shop web view and its navigation bar: URL commands caught by the
 * WebViewClient, titles that carry extra fields, the city chosen from a location fix or the
 * picker, back handling and exit. Robolectric's web view never loads pages, so page() records a
 * load and calls onPageFinished itself, with TitledWebView supplying the title. Login and location
 * set-up happen before start(), and tearDown clears them.
 */
package com.melreria;

import static com.melreria.AppHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.melreria.bean.User;
import com.melreria.config.AppConfig;
import com.melreria.tools.DigestUtils;
import com.melreria.tools.ToolSharePref;
import com.melreria.tools.db.UserManager;
import com.melreria.ui.CityLocationActivity;
import com.melreria.ui.GuideActivity;
import com.melreria.ui.MainActivity;
import com.melreria.view.FlowLayout;
import com.melreria.view.LoadingDialog;
import com.melreria.view.QjtBaseDialog;
import com.melreria.view.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShopHomeTest {

	private static final String HOME = AppConfig.QJT_HOME_HEADER_URL;
	private final QJTApplication app = (QJTApplication) RuntimeEnvironment.getApplication();
	/**
	 * Kept so a test can pause and resume the same activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private WebView web;
	private WebViewClient client;

	@Before
	public void setUp() throws Exception {
		AppHarness.server();
		AppHarness.bindLocationService(app);
	}

	@After
	public void tearDown() {
		System.clearProperty("location.city");
		// The title is static on the shadow, so it is cleared here; otherwise every later getTitle
		// would return this test's title instead of the URL.
		TitledWebView.title = null;
		UserManager.get(app).release();
	}

	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		web = (WebView) main.findViewById(R.id.webview);
		client = shadowOf(web).getWebViewClient();
		idle();
	}

	/** The web view finishes loading a page that has this title. */
	private void page(String url, String title) {
		TitledWebView.title = title;
		web.loadUrl(url);
		// The title is set before this callback because the app reads getTitle when the page
		// finishes.
		client.onPageFinished(web, url);
	}

	private String loaded() {
		return shadowOf(web).getLastLoadedUrl();
	}

	private User loggedIn(String account) {
		User user = new User();
		user.setAccount(account);
		UserManager.get(app).add(user);
		// Adds the user and sets the isLogined preference; callers do this before start() so the
		// activity sees the session.
		ToolSharePref.setPrefBoolean("isLogined", true);
		return user;
	}

	@Test
	public void guideLastPageOpensMainWithItsBarAndProgress() throws Exception {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
		pager.getChildAt(0).performClick();
		assertNull(shadowOf(guide).peekNextStartedActivity());
		pager.setCurrentItem(2, false);
		idle();
		// The pager's child order need not match item positions, so every child is clicked. Only
		// the last page's click finishes the guide and starts MainActivity.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
		}
		assertTrue(guide.isFinishing());
		main = AppHarness.next(guide);
		web = (WebView) main.findViewById(R.id.webview);
		client = shadowOf(web).getWebViewClient();
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(HOME));
		// With no location fix, the left button shows 成都 and the right button is hidden on the
		// home page.
		assertEquals("成都", main.getNavigationBar().getLeftButton().getText().toString());
		assertEquals(View.GONE, main.getNavigationBar().getRightButton().getVisibility());
		// the silent update check at start offers the newer release
		AppHarness.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof UpdateDialog));

		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		ProgressBar progress = (ProgressBar) ((ViewGroup) main.getNavigationBar().getView().getParent()).getChildAt(1);
		assertEquals(40, progress.getProgress());
		// Below 100 the load shows both the bar's progress and a LoadingDialog; at 100 the bar is
		// hidden and the dialog is dismissed.
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, progress.getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(web).pushEntryToHistory(null);
		// TitledWebView.title is null here, so getTitle falls back to the URL; the bar's 千机团
		// therefore comes from the app for the home URL, not from the page.
		client.onPageFinished(web, HOME);
		assertEquals("千机团", main.getNavigationBar().getTitle().toString());
		page(HOME + AppConfig.QJT_PERSONAL_CENTER, "个人中心");
		assertEquals(View.VISIBLE, main.getNavigationBar().getRightButton().getVisibility());
	}

	@Test
	public void commandsUpdatePasswordAndLogOut() {
		User user = loggedIn("13800000020");
		start();
		// The sign is the MD5 of the cmd, the mobile number and the new password, joined by
		// underscores, with a fixed trailing word.
		String sign = DigestUtils.MD5("updatepwd_13800000020_newpass1_qianjituan");
		String url = "http://m.shop.example/user/pwd.do?cmd=updatepwd&mobile=13800000020&password=newpass1&sign=";
		// A sign whose first hex digit is replaced is rejected and the password stays null. False
		// means the web view goes on loading the URL either way.
		assertFalse(client.shouldOverrideUrlLoading(web, url + "0" + sign.substring(1)));
		assertNull(user.getPassword());
		// The upper-case sign is accepted, so the check ignores hex case.
		assertFalse(client.shouldOverrideUrlLoading(web, url + sign.toUpperCase()));
		assertEquals("newpass1", UserManager.get(app).getCurrentAccount().getPassword());

		// cmd=exit is consumed and the home page is loaded. The login flag is read with a default
		// of true, so only an explicit false passes.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://m.shop.example/user/exit.do?cmd=exit"));
		assertFalse(ToolSharePref.getPrefBoolean("isLogined", true));
		assertEquals(AppConfig.QJT_HOME_PAGE, loaded());
		// once logged out, cmd=login opens the login screen
		assertTrue(client.shouldOverrideUrlLoading(web, "http://m.shop.example/a.do?cmd=login&returnPath=%2Fb.do"));
		// returnPath is stored URL-decoded, %2Fb.do becoming /b.do, and the login screen is
		// started for a result with request code 3.
		assertEquals("/b.do", ToolSharePref.getPrefString("transition_url", null));
		assertEquals(3, shadowOf(main).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void homeAndShoppingLoginUrlsGainTheirParameters() {
		start();
		assertTrue(client.shouldOverrideUrlLoading(web, HOME));
		// The home URL is consumed and reloaded with a six-digit city code and source=app.
		assertTrue(loaded(), loaded().matches("http://m\\.shop\\.example/index\\.do\\?city=\\d{6}&source=app"));
		String login = "http://m.shop.example" + AppConfig.INTERCEPT_SHOPPING_LOGIN + "?returnUrl=%2Fw.do";
		assertTrue(client.shouldOverrideUrlLoading(web, login));
		// A shopping login URL without skuNum gets skuNum=1; one that already has it is loaded
		// unchanged.
		assertEquals(login + "&skuNum=1", loaded());
		assertTrue(client.shouldOverrideUrlLoading(web, login + "&skuNum=3"));
		assertEquals(login + "&skuNum=3", loaded());
		assertFalse(client.shouldOverrideUrlLoading(web, "http://m.shop.example/ware/detail.do?id=1"));
	}

	@Test
	public void productTitleEnablesShareAndACompletedShareCallsBack() {
		loggedIn("13800000021");
		start();
		String url = "http://m.shop.example/ware/detail.do?id=1";
		// The title holds fields split by [;]. The first becomes the bar title, the third the
		// share subject, and the URL at the end goes into the share text.
		page(url, "商品详情[;]http://m.shop.example/1.jpg[;]好货[;]" + url);
		assertEquals("商品详情", main.getNavigationBar().getTitle().toString());
		Button share = main.getNavigationBar().getRightButton();
		assertEquals("分享", share.getText().toString());
		share.performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("好货", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(url));
		// The OnekeyShare used here reports completion right after starting the chooser, so the
		// page's shareCallback is loaded at once with the logged-in account.
		assertTrue(loaded(), loaded().startsWith("javascript:shareCallback('13800000021','"));
	}

	@Test
	public void fileChooserHandsThePickedFileBack() {
		start();
		final Uri[][] picked = new Uri[1][];
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] value) {
				picked[0] = value;
			}
		}, null);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The picked Uri comes back through MainActivity's result handling and reaches the
		// callback as a one-element array.
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pics/1")));
		assertEquals("content://pics/1", picked[0][0].toString());
	}

	@Test
	public void citiesFromTheTitleAreOfferedAndTheChosenOneLoads() throws Exception {
		start();
		// The part after [_] is a city list whose quotes are escaped with backslashes; the part
		// before becomes the title.
		page(HOME, "首页[_][{\\\"areaCode\\\":\\\"110100\\\",\\\"venderName\\\":\\\"北京\\\"},"
				+ "{\\\"areaCode\\\":\\\"310100\\\",\\\"venderName\\\":\\\"上海\\\"}]");
		assertEquals("首页", main.getNavigationBar().getTitle().toString());
		// An empty list after [_] leaves the earlier two cities in place, as the picker's two
		// children below show.
		page(HOME, "首页[_]");
		assertEquals("首页", main.getNavigationBar().getTitle().toString());
		main.getNavigationBar().getLeftButton().performClick();
		CityLocationActivity city = AppHarness.next(main);
		FlowLayout cities = (FlowLayout) city.findViewById(R.id.flCityLayout);
		assertEquals(2, cities.getChildCount());
		cities.getChildAt(1).performClick();
		assertTrue(city.isFinishing());
		// Choosing the second city finishes the picker with result code 2. receiveResult hands its
		// result intent back to MainActivity, which loads that city's code and shows its label.
		assertEquals(2, shadowOf(city).getResultCode());
		shadowOf(main).receiveResult(city.getIntent(), 2, shadowOf(city).getResultIntent());
		assertEquals(HOME + "?city=310100", loaded());
		assertEquals("上海", main.getNavigationBar().getLeftButton().getText().toString());
	}

	@Test
	public void aFixInAServedCityLoadsItsPage() {
		// The city of this test's location fix; tearDown clears it.
		System.setProperty("location.city", "北京市");
		start();
		assertEquals(HOME + "?city=110100", loaded());
		// A served city loads its own code and is stored without the 市 suffix; resuming then shows
		// no dialog.
		assertEquals("北京", ToolSharePref.getPrefString("baidu_city_location", null));
		controller.pause().resume();
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof QjtBaseDialog));
	}

	@Test
	public void aFixInAnUnservedCityShowsTheDialogOnTheNextResume() {
		System.setProperty("location.city", "拉萨市");
		start();
		// A city that is not served falls back to 510100 at start. The notice waits for the next
		// resume instead of showing during setup.
		assertEquals(HOME + "?city=510100", loaded());
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof QjtBaseDialog));
		controller.pause().resume();
		Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof QjtBaseDialog).findFirst().get();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btnOK).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void homeLoadErrorShowsNoNetworkAndRefreshReloads() {
		start();
		// A load error for the home page hides the web view behind the no-network layout; Refresh
		// reloads once and swaps them back.
		client.onReceivedError(web, -2, "offline", AppConfig.QJT_HOME_PAGE);
		View noNet = main.findViewById(R.id.layoutNoNet);
		assertEquals(View.VISIBLE, noNet.getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		main.findViewById(R.id.btnRefresh).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		assertEquals(View.GONE, noNet.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	public void backButtonAndKeyFollowTheRedirectTable() {
		start();
		// canGoBack stays true throughout, so pages in the redirect table must load their mapped
		// page instead of going back in history.
		shadowOf(web).setCanGoBack(true);
		page("http://m.shop.example/order/myOrder/myOrder.do", "我的订单");
		assertEquals("返回", main.getNavigationBar().getLeftButton().getText().toString());
		main.getNavigationBar().getLeftButton().performClick();
		assertEquals(AppConfig.VALUE_PERSONALCENTER, loaded());
		page("http://m.shop.example/ware/searchWareList.do?k=1", "搜索");
		// the web view hands the back key to its key listener first, as on a device
		Object listeners = ReflectionHelpers.callInstanceMethod(web, "getListenerInfo");
		View.OnKeyListener keys = ReflectionHelpers.getField(listeners, "mOnKeyListener");
		assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(AppConfig.VALUE_COMMODITYCMCAT, loaded());
		page("http://m.shop.example/ware/detail.do?id=2", "商品");
		main.getNavigationBar().getLeftButton().performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
	}

	@Test
	public void twoQuickBackPressesOnHomeCloseEveryScreen() {
		loggedIn("13800000022");
		start();
		Activity other = Robolectric.buildActivity(GuideActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first press only shows a toast. The second, sent at once, finishes MainActivity and
		// the other screen and clears the login flag.
		assertEquals("再按一次，退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
		assertTrue(other.isFinishing());
		assertFalse(ToolSharePref.getPrefBoolean("isLogined", true));
	}
}
