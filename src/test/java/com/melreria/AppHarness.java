package com.melreria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.melreria.service.BaiduLocationService;
import com.melreria.stub.AccountServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

/** Plays Android's part for the app under Robolectric: the stand-in server, the bound service, the looper. */
public final class AppHarness {
	public static final File RELEASE = new File("target/release.properties");
	private static AccountServer server;

	private AppHarness() {
	}

	/** Starts the stand-in server once per JVM, serving the release file in target/. */
	public static synchronized AccountServer server() throws Exception {
		if (server == null) {
			Files.copy(new File("stubs/server/release.properties").toPath(), RELEASE.toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			server = new AccountServer(8090, RELEASE);
			server.start();
		}
		return server;
	}

	/** Connects the app's bindService to the location service's binder, as Android would. */
	public static void bindLocationService(Application app) {
		idle();
		BaiduLocationService service = Robolectric.setupService(BaiduLocationService.class);
		for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
			connection.onServiceConnected(new ComponentName(app, BaiduLocationService.class),
					service.onBind(new Intent(app, BaiduLocationService.class)));
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (server replies arrive on Volley's threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
			if (condition.call()) {
				return;
			}
		}
		StringBuilder log = new StringBuilder("condition not reached; the app logged:");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("qjt")) {
			log.append('\n').append(item.msg);
		}
		throw new AssertionError(log);
	}

	/** Starts the activity that the given one launched last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}
}
