/*
 * Walks the settings screens reached from MainActivity's right bar button: the version label, the
 * agreement page, the invite share, the About page and the manual update check against the local
 * server. Each screen is started by hand from the intent its parent recorded, through
 * AppHarness.next. The release file the server reads is restored after every test, so one test's
 * rewrite never reaches the next.
 */
package com.melreria;

import static com.melreria.AppHarness.idle;
import static com.melreria.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.melreria.config.AppConfig;
import com.melreria.tools.db.UserManager;
import com.melreria.transition.FragmentActivity;
import com.melreria.transition.NavigationBarFragment;
import com.melreria.ui.AboutFragment;
import com.melreria.ui.AgreementFragment;
import com.melreria.ui.MainActivity;
import com.melreria.ui.SetupFragment;
import com.melreria.ui.VersionFragment;
import com.melreria.view.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final QJTApplication app = (QJTApplication) RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppHarness.server();
		AppHarness.bindLocationService(app);
	}

	@After
	public void tearDown() throws Exception {
		// Puts back the release file that versionPageSaysLatestOnlyWhenAsked overwrites; the
		// server keeps reading RELEASE, so a rewrite would otherwise carry into later tests.
		UserManager.get(app).release();
		Files.copy(new File("stubs/server/release.properties").toPath(), AppHarness.RELEASE.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}

	private static NavigationBarFragment page(Activity host) {
		// The cast throws ClassCastException when the top fragment is not a NavigationBarFragment,
		// so a wrong page fails here before any instanceof check.
		return (NavigationBarFragment) AppFrameTest.top(host);
	}

	/** The update dialogs shown on this screen. */
	private static List<Dialog> updateDialogs(Activity screen) {
		// MainActivity runs its own update check at start and can show an UpdateDialog on itself.
		// A dialog is therefore kept only when the activity wrapped by its context is this screen.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateDialog
				&& ((ContextWrapper) d.getContext()).getBaseContext() == screen).collect(Collectors.toList());
	}

	/** MainActivity's settings button opens SetupFragment. */
	private FragmentActivity openSettings() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getNavigationBar().getRightButton().performClick();
		FragmentActivity settings = AppHarness.next(main);
		assertTrue(page(settings) instanceof SetupFragment);
		return settings;
	}

	private FragmentActivity openVersionPage() throws Exception {
		FragmentActivity settings = openSettings();
		settings.findViewById(R.id.relLayoutVersionItem).performClick();
		FragmentActivity version = AppHarness.next(settings);
		assertTrue(page(version) instanceof VersionFragment);
		return version;
	}

	@Test
	public void settingsShowTheVersionAndOpenTheAgreement() throws Exception {
		FragmentActivity settings = openSettings();
		assertEquals("V1.0.0", ((Button) settings.findViewById(R.id.btnVersionCode)).getText().toString());
		settings.findViewById(R.id.rellayoutUserAgreementItem).performClick();
		FragmentActivity agreement = AppHarness.next(settings);
		assertTrue(page(agreement) instanceof AgreementFragment);
		assertEquals("用户协议", page(agreement).getNavigationBar().getTitle().toString());
		WebView web = (WebView) agreement.findViewById(R.id.webview);
		assertEquals(AppConfig.QJT_AGREEMENT_URL, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void versionPageChecksOnceAndOffersTheNewerRelease() throws Exception {
		FragmentActivity version = openVersionPage();
		TextView label = (TextView) version.findViewById(R.id.txtVersionCode);
		// The version name, then Build, then the version code, separated by tab characters.
		assertEquals("For Android V 1.0.0\tBuild\t1", label.getText().toString());
		version.findViewById(R.id.btnCheckUpdate).performClick();
		// The second click comes while the first check is still pending; the assertions below
		// require it to add no second dialog.
		version.findViewById(R.id.btnCheckUpdate).performClick();
		waitFor(() -> updateDialogs(version).size() == 1);
		// Waits past the first dialog, so that a reply to a second request would have arrived and
		// been posted before the dialogs are counted again.
		Thread.sleep(300);
		idle();
		assertEquals(1, updateDialogs(version).size());
		Dialog dialog = updateDialogs(version).get(0);
		// The message comes from the notes of the release the server returns.
		assertTrue(((TextView) dialog.findViewById(R.id.txtMsg)).getText().toString().startsWith("修复了"));
		dialog.findViewById(R.id.btnOK).performClick();
		Intent view = shadowOf(version).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The release's downloadUrl, which points at the port AppHarness starts the server on.
		assertEquals("http://localhost:8090/download/melreria.apk", view.getDataString());
	}

	@Test
	public void versionPageSaysLatestOnlyWhenAsked() throws Exception {
		// versionCode 1 equals the installed Build 1, so the server reports nothing newer;
		// tearDown restores the original file.
		Files.write(AppHarness.RELEASE.toPath(), "versionCode=1\nversionName=1.0.0\nnotes=-\ndownloadUrl=-\n".getBytes());
		FragmentActivity version = openVersionPage();
		version.findViewById(R.id.btnCheckUpdate).performClick();
		waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		Thread.sleep(300);
		idle();
		// Exactly one toast is allowed. MainActivity's start-up check sees the same release and
		// must stay silent; only the button press may report the latest version.
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(updateDialogs(version).isEmpty());
	}

	@Test
	public void inviteSharesTheDownloadLink() throws Exception {
		FragmentActivity settings = openSettings();
		settings.findViewById(R.id.relLayoutInvite).performClick();
		// The share goes out through a chooser, which wraps the ACTION_SEND intent in
		// EXTRA_INTENT.
		Intent send = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(AppConfig.SHARE_DOWNLOAD_URL));
	}

	@Test
	public void aboutOpensThroughTheFragmentHost() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// startFragment only records an intent; building FragmentActivity from that intent does
		// the system's part.
		FragmentActivity.startFragment(main, AboutFragment.class);
		Intent intent = shadowOf(main).getNextStartedActivity();
		FragmentActivity about = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
		idle();
		assertEquals("关于千机团", page(about).getNavigationBar().getTitle().toString());
	}
}
