/*
 * Robolectric tests for the application shell and shared helpers: start-up state, the capped
 * global data map, crash reports, fragment navigation inside FragmentActivity, ToolString's input
 * rules and DTO behaviour.
 */
package com.melreria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Fragment;
import android.content.Intent;
import android.view.ViewGroup;

import com.melreria.base.DTO;
import com.melreria.common.NetworkMonitor;
import com.melreria.config.AppConfig;
import com.melreria.tools.ToolSharePref;
import com.melreria.tools.ToolString;
import com.melreria.transition.FragmentActivity;
import com.melreria.transition.FragmentSupport;
import com.melreria.ui.LoginFragment;
import com.melreria.ui.RegisterFragment;
import com.melreria.ui.VeritySuccessFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppFrameTest {

	private final QJTApplication app = (QJTApplication) RuntimeEnvironment.getApplication();

	@Test
	public void startUpFillsTablesAndStartsServices() {
		// Start-up state: the font scale stays at 1, the region table maps a code to a city name,
		// the network monitor reports connected, and the service binding is held.
		AppHarness.bindLocationService(app);
		assertSame(app, QJTApplication.gainContext());
		assertEquals(1f, app.getResources().getConfiguration().fontScale, 0f);
		assertEquals("北京", QJTApplication.gainData("110100"));
		assertTrue(NetworkMonitor.getInstance().isConnected());
		assertNotNull(app.serviceBind);
		// redirects match by substring and remember the target
		assertEquals(AppConfig.VALUE_PERSONALCENTER,
				QJTApplication.getRedirectURL("http://m.shop.example/order/myOrder/myOrder.do?page=2"));
		assertEquals(AppConfig.VALUE_PERSONALCENTER, ToolSharePref.getPrefString("redirect_url", null));
		// A URL that matches no redirect rule comes back unchanged.
		String plain = "http://m.shop.example/ware/detail.do";
		assertEquals(plain, QJTApplication.getRedirectURL(plain));
	}

	@Test
	public void globalDataRefusesMoreThanItsCap() {
		// Adds keys until assignData throws. The 26th add (i == 25) must fail with the cap
		// message. The keys already added are then removed so the shared map is left as it was.
		for (int i = 0; i < 40; i++) {
			try {
				QJTApplication.assignData("x" + i, "v");
			} catch (RuntimeException e) {
				assertEquals("超过允许最大数", e.getMessage());
				assertEquals(25, i);
				for (int j = 0; j < i; j++) {
					QJTApplication.removeData("x" + j);
				}
				return;
			}
		}
		// Reached only if all 40 adds succeed.
		fail("no cap");
	}

	@Test
	public void crashLeavesAReportThatTheAppLists() throws Exception {
		// Calls the installed default handler directly rather than crashing the test thread. It
		// must write exactly one report holding device info and the exception line, and must be
		// the same object AppException hands out.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("boom"));
		File[] reports = AppUncaughtException.getInstance(app).getCrashReportFiles();
		assertEquals(1, reports.length);
		String text = new String(Files.readAllBytes(reports[0].toPath()), "UTF-8");
		assertTrue(text.contains("device="));
		assertTrue(text.contains("IllegalStateException: boom"));
		assertSame(AppUncaughtException.getInstance(app), AppException.getAppExceptionHandler());
	}

	@Test
	public void fragmentsStackAndPopHomeLeavesOnlyTheLogin() {
		Intent intent = new Intent(app, FragmentActivity.class).putExtra("fragment_class", LoginFragment.class.getName());
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
		FragmentSupport login = top(activity);
		login.startFragment(RegisterFragment.class);
		AppHarness.idle();
		top(activity).startFragment(VeritySuccessFragment.class);
		AppHarness.idle();
		assertEquals(2, activity.getFragmentManager().getBackStackEntryCount());
		top(activity).popBackStack();
		AppHarness.idle();
		assertTrue(top(activity) instanceof RegisterFragment);
		assertEquals(2, ((ViewGroup) top(activity).getView()).getChildCount());
		top(activity).startFragment(VeritySuccessFragment.class);
		AppHarness.idle();
		top(activity).findViewById(R.id.btnConfirm).performClick();
		AppHarness.idle();
		assertTrue(top(activity) instanceof LoginFragment);
		assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
		top(activity).popBackStack();
		assertTrue(activity.isFinishing());
	}

	static FragmentSupport top(android.app.Activity activity) {
		// Returns the page now in the container. The cast relies on every page in these tests
		// extending FragmentSupport.
		Fragment fragment = activity.getFragmentManager().findFragmentById(FragmentActivity.CONTAINER_ID);
		return (FragmentSupport) fragment;
	}

	@Test
	public void inputRules() {
		// Boundary cases for each rule: 11 digits with a second digit from 3 to 9, 6 to 16
		// non-space characters, and exactly six digits.
		assertTrue(ToolString.isMobileNO("13912345678"));
		assertFalse(ToolString.isMobileNO("12912345678"));
		assertFalse(ToolString.isMobileNO("1391234567"));
		assertFalse(ToolString.isMobileNO("139123456789"));
		assertTrue(ToolString.isPasswordAvailable("abc123"));
		assertTrue(ToolString.isPasswordAvailable("abcdefghij123456"));
		assertFalse(ToolString.isPasswordAvailable("abc12"));
		assertFalse(ToolString.isPasswordAvailable("abcdefghij1234567"));
		assertFalse(ToolString.isPasswordAvailable("abc 123"));
		assertTrue(ToolString.isSmsCodeAvailable("012345"));
		assertFalse(ToolString.isSmsCodeAvailable("12345a"));
		assertFalse(ToolString.isSmsCodeAvailable("12345"));
	}

	@Test
	public void dtoDropsEmptyValuesAndTurnsReadonly() {
		// removeEmptyValueItem drops both the empty string and the null value, leaving one entry.
		// After setReadonly, put throws and stores nothing.
		DTO<String, Object> dto = new DTO<String, Object>();
		dto.put("a", "1");
		dto.put("b", "");
		dto.put("c", null);
		dto.removeEmptyValueItem();
		assertEquals(1, dto.size());
		dto.setReadonly(true);
		try {
			dto.put("d", "2");
			fail("readonly");
		} catch (RuntimeException expected) {
			assertNull(dto.get("d"));
		}
	}
}
