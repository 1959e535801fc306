/*
 * Robolectric tests driving the account flows end to end: register, login, the picture code after
 * failed logins, password recovery, profile data and local account storage. Each test reaches
 * LoginFragment the way the app does, through MainActivity's web view asking for a login URL.
 * Pages are read from the top fragment of the hosting FragmentActivity. Server-side state, such as
 * the latest SMS code, is read from the stub server. Each test uses its own phone numbers, so
 * accounts do not collide.
 */
package com.melreria;

import static com.melreria.AppHarness.idle;
import static com.melreria.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.melreria.bean.PlatformType;
import com.melreria.bean.RegisterType;
import com.melreria.bean.User;
import com.melreria.model.IStatuResponse;
import com.melreria.model.impl.UserModelImpl;
import com.melreria.stub.AccountServer;
import com.melreria.tools.ToolSharePref;
import com.melreria.tools.db.UserManager;
import com.melreria.transition.FragmentActivity;
import com.melreria.ui.ForgetFailureFragment;
import com.melreria.ui.ForgetPwdFragment;
import com.melreria.ui.ForgetSuccessFragment;
import com.melreria.ui.ForgetVerityFragment;
import com.melreria.ui.LoginFragment;
import com.melreria.ui.MainActivity;
import com.melreria.ui.RegisterFragment;
import com.melreria.ui.VerityFailureFragment;
import com.melreria.ui.VerityPhoneFragment;
import com.melreria.ui.VeritySuccessFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * The Robolectric application, cast to the app's own Application class.
	 */
	private final QJTApplication app = (QJTApplication) RuntimeEnvironment.getApplication();
	private AccountServer server;
	private MainActivity main;
	private FragmentActivity host;

	@Before
	public void setUp() throws Exception {
		server = AppHarness.server();
		AppHarness.bindLocationService(app);
	}

	@After
	public void tearDown() {
		UserManager.get(app).release();
	}

	/** The shop page asks for a login: MainActivity opens LoginFragment. */
	static FragmentActivity openLogin(MainActivity main) throws Exception {
		// Feeds a login URL straight to the web view's client, as if the page had navigated there.
		// The FragmentActivity returned by AppHarness.next is the host the rest of the test
		// drives.
		WebView web = (WebView) main.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://m.shop.example/user/login.do?cmd=login&returnPath=%2Fcart.do");
		return AppHarness.next(main);
	}

	private void openLogin() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		host = openLogin(main);
	}

	private View view(int id) {
		// Looks the view up in whichever page is on top at the time of the call, so lookups follow
		// page changes.
		return AppFrameTest.top(host).findViewById(id);
	}

	private void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	private void click(int id) {
		// Calls idle after the click so work posted by it is done before the next step.
		view(id).performClick();
		idle();
	}

	private void waitForToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void waitForPage(final Class<?> page) throws Exception {
		waitFor(() -> page.isInstance(AppFrameTest.top(host)));
	}

	private String waitForNewSms(final String phone, final String before) throws Exception {
		// Accepts only a code for this phone that differs from before. Passing the code seen
		// before a step keeps an old code from being taken as the new one. With before null, any
		// code counts.
		waitFor(() -> server.lastSmsCode(phone) != null && !server.lastSmsCode(phone).equals(before));
		return server.lastSmsCode(phone);
	}

	private void login(String phone, String password) {
		type(R.id.edtPhone, phone);
		type(R.id.edtPassword, password);
		click(R.id.btnLogin);
	}

	/** What a model call answered. */
	static class Answer implements IStatuResponse {
		volatile String kind;
		volatile String text;

		public void onSuccess(String result) { kind = "success"; text = result; }
		public void onFailed(String message) { kind = "failed"; text = message; }
		public void onError(String message) { kind = "error"; text = message; }

		Answer await() throws Exception {
			// Waits until some callback has set kind, then returns itself so the result can be
			// read in one chain.
			waitFor(() -> kind != null);
			return this;
		}
	}

	private void registerAccount(String phone, String password) throws Exception {
		// Registers through UserModelImpl directly, bypassing the UI. It requests a registration
		// SMS, reads the code from the stub server, registers with an empty fourth argument, and
		// fails the test unless the model reports success.
		UserModelImpl model = new UserModelImpl(app);
		model.getSMSCode(phone, RegisterType.REGISTER.getSendType(), PlatformType.QJT1000.getPlatformType(), new Answer());
		String code = waitForNewSms(phone, null);
		Answer answer = new Answer();
		model.register(phone, password, code, "", answer);
		assertEquals("success", answer.await().kind);
	}

	@Test
	public void newUserRegistersThenLogsInAndMainGetsTheLogin() throws Exception {
		String phone = "13800000001";
		openLogin();
		click(R.id.btnRegister);
		assertTrue(AppFrameTest.top(host) instanceof RegisterFragment);
		type(R.id.edtPhone, phone);
		click(R.id.btnNextStep);
		assertTrue(AppFrameTest.top(host) instanceof VerityPhoneFragment);
		String code = waitForNewSms(phone, null);
		waitForToast("手机验证码已发送");
		type(R.id.edtAuthCode, code);
		type(R.id.edtSetupPassword, "secret1");
		click(R.id.btnNextStep);
		waitForPage(VeritySuccessFragment.class);
		assertNotEquals("secret1", ToolSharePref.getPrefString("register_password", null));
		// Advances the main looper by five seconds, after which the top page must be the login
		// page.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertTrue(AppFrameTest.top(host) instanceof LoginFragment);
		assertEquals(0, host.getFragmentManager().getBackStackEntryCount());

		login(phone, "secret1");
		waitFor(host::isFinishing);
		assertEquals(4, shadowOf(host).getResultCode());
		assertEquals(phone, UserManager.get(app).getCurrentAccount().getAccount());
		// Delivers the host's result intent and code to MainActivity explicitly.
		shadowOf(main).receiveResult(host.getIntent(), 4, shadowOf(host).getResultIntent());
		String js = shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:loginCallback('13800000001','"));
	}

	@Test
	public void refusedRegistrationToastsAndClears() throws Exception {
		String phone = "13800000002";
		registerAccount(phone, "secret1");
		openLogin();
		click(R.id.btnRegister);
		type(R.id.edtPhone, phone);
		// Remembers the code from the first registration, so the wait below only takes the new
		// one.
		String before = server.lastSmsCode(phone);
		click(R.id.btnNextStep);
		String code = waitForNewSms(phone, before);
		type(R.id.edtAuthCode, code);
		type(R.id.edtSetupPassword, "secret2");
		click(R.id.btnNextStep);
		waitForToast("注册失败：该手机号已注册");
		assertEquals("", ((EditText) view(R.id.edtAuthCode)).getText().toString());
		assertTrue(AppFrameTest.top(host) instanceof VerityPhoneFragment);
	}

	@Test
	public void loginChecksFieldsBeforeAskingTheServer() throws Exception {
		openLogin();
		login("12345", "secret1");
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		login("13800000003", "12 45678");
		assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Sent after clearing the network so components listening for connectivity changes see the
		// new state before the next login.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		login("13800000003", "secret1");
		assertEquals(app.getString(R.string.pls_check_network), ShadowToast.getTextOfLatestToast());
		assertFalse(host.isFinishing());
	}

	@Test
	public void threeWrongPasswordsBringTheCaptchaThatLoginThenNeeds() throws Exception {
		String phone = "13800000004";
		registerAccount(phone, "secret1");
		openLogin();
		for (int i = 1; i <= 3; i++) {
			final int shown = ShadowToast.shownToastCount();
			login(phone, "wrong12");
			// Waits for a new toast and for the login button to be enabled again, so the next
			// attempt does not start while the last is still running.
			waitFor(() -> ShadowToast.shownToastCount() > shown && view(R.id.btnLogin).isEnabled());
			assertEquals("登录失败手机号或密码错误", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(View.VISIBLE, view(R.id.layoutIconCode).getVisibility());
		waitFor(() -> view(R.id.imgShowIconCode).getVisibility() == View.VISIBLE);
		login(phone, "secret1");
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		type(R.id.edtIconCode, "zzzz");
		click(R.id.btnLogin);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// Reads the expected picture code from LoginFragment's private field by reflection,
		// because the test cannot read the image.
		java.lang.reflect.Field field = LoginFragment.class.getDeclaredField("mVerifyCode");
		field.setAccessible(true);
		type(R.id.edtIconCode, ((String) field.get(AppFrameTest.top(host))).toLowerCase());
		click(R.id.btnLogin);
		waitFor(host::isFinishing);
		assertEquals(4, shadowOf(host).getResultCode());
	}

	@Test
	public void recoveredPasswordLogsInAndTheOldOneFails() throws Exception {
		String phone = "13800000005";
		registerAccount(phone, "oldpass1");
		openLogin();
		click(R.id.btnForgetPwd);
		type(R.id.edtPhone, phone);
		String before = server.lastSmsCode(phone);
		click(R.id.btnNextStep);
		assertTrue(AppFrameTest.top(host) instanceof ForgetVerityFragment);
		type(R.id.edtAuthCode, waitForNewSms(phone, before));
		type(R.id.edtSetupPassword, "newpass1");
		click(R.id.btnConfirm);
		waitForPage(ForgetSuccessFragment.class);
		assertNotEquals("newpass1", ToolSharePref.getPrefString("register_password", null));
		click(R.id.btnImmediateJump);
		assertTrue(AppFrameTest.top(host) instanceof LoginFragment);
		assertEquals(0, host.getFragmentManager().getBackStackEntryCount());
		Answer old = new Answer();
		new UserModelImpl(app).login(phone, "oldpass1", false, "", "", old);
		assertEquals("failed", old.await().kind);
		login(phone, "newpass1");
		waitFor(host::isFinishing);
		assertEquals(4, shadowOf(host).getResultCode());
	}

	@Test
	public void leavingACodeScreenBeforeTheServerAnswers() throws Exception {
		String phone = "13800000007";
		registerAccount(phone, "secret1");
		String before = server.lastSmsCode(phone);
		openLogin();
		click(R.id.btnRegister);
		type(R.id.edtPhone, "13800000008");
		leaveTheCodeScreenAtOnce();
		// Goes back from the register form to the login page, so the forgot-password button can be
		// reached.
		AppFrameTest.top(host).popBackStack();
		idle();
		click(R.id.btnForgetPwd);
		type(R.id.edtPhone, phone);
		leaveTheCodeScreenAtOnce();
		waitForNewSms("13800000008", null);
		waitForNewSms(phone, before);
		Answer last = new Answer();
		new UserModelImpl(app).getSMSCode(phone, RegisterType.FORGOT.getSendType(), PlatformType.QJT1000.getPlatformType(), last);
		assertEquals("success", last.await().kind);
		assertTrue(AppFrameTest.top(host) instanceof ForgetPwdFragment);
	}

	/** Next step opens the code screen, which asks for a code; the user leaves it before the reply. */
	private void leaveTheCodeScreenAtOnce() {
		view(R.id.btnNextStep).performClick();
		// Executing pending transactions first makes sure the code page is really added, so
		// popBackStackImmediate removes that page.
		host.getFragmentManager().executePendingTransactions();
		host.getFragmentManager().popBackStackImmediate();
	}

	@Test
	public void recoveryFailuresLeadBackToTheForms() throws Exception {
		openLogin();
		click(R.id.btnForgetPwd);
		type(R.id.edtPhone, "13700000000");
		click(R.id.btnNextStep);
		waitForPage(VerityFailureFragment.class);
		click(R.id.btnConfirm);
		assertTrue(AppFrameTest.top(host) instanceof RegisterFragment);

		FragmentActivity.startFragment(host, ForgetFailureFragment.class);
		Intent intent = shadowOf(host).getNextStartedActivity();
		// The started Intent is only recorded, so a new host is built from it and becomes the
		// activity the helpers read.
		host = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
		click(R.id.btnReset);
		assertTrue(AppFrameTest.top(host) instanceof ForgetPwdFragment);
	}

	@Test
	public void userDataAndAvatarReachTheServer() throws Exception {
		String phone = "13800000006";
		registerAccount(phone, "secret1");
		UserModelImpl model = new UserModelImpl(app);
		Answer edit = new Answer();
		model.editUserData(phone, "小明", "2", "1990-01-01", phone, "a@b.example", edit);
		assertEquals("保存成功", edit.await().text);
		Answer avatar = new Answer();
		// The avatar content is base64 text. The returned text must contain a path built from the
		// phone number and the file name.
		model.postAvatar(phone, "aGVsbG8=", "head.jpg", avatar);
		assertTrue(avatar.await().text.contains("/avatar/13800000006/head.jpg"));
		Answer unknown = new Answer();
		model.editUserData("13999999999", "x", "1", "", "", "", unknown);
		assertEquals("保存失败:用户不存在", unknown.await().text);
		File head = File.createTempFile("head", ".jpg");
		User stored = new User();
		stored.setAccount(phone);
		stored.setLocalHeadImage(head.getPath());
		UserManager.get(app).add(stored);
		Answer login = new Answer();
		model.login(phone, "secret1", false, "", "", login);
		assertEquals("success", login.await().kind);
		User user = UserManager.get(app).getCurrentAccount();
		assertEquals(head.getPath(), user.getLocalHeadImage());
		assertTrue(head.exists());
		assertEquals("小明", user.getNickName());
		assertEquals("2", user.getGender());
		assertEquals("a@b.example", user.getEmailAddress());
	}

	@Test
	public void userManagerKeepsAccountsInSqlite() {
		UserManager manager = UserManager.get(app);
		User first = new User();
		first.setAccount("13800000010");
		User second = new User();
		second.setAccount("13800000011");
		assertTrue(manager.add(first));
		assertTrue(manager.add(second));
		assertEquals(2, manager.queryAll().size());
		assertEquals("13800000011", manager.getCurrentAccount().getAccount());
		assertEquals(first.getId(), manager.findByAccount("13800000010").getId());
		assertEquals("13800000010", manager.findById(String.valueOf(first.getId())).getAccount());
		assertTrue(manager.delete(second));
		assertNull(manager.findByAccount("13800000011"));
		manager.release();
		assertEquals("13800000010", UserManager.get(app).getCurrentAccount().getAccount());
		assertTrue(Objects.equals(1, UserManager.get(app).queryAll().size()));
	}
}
