package com.nordemex.plex;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.nordemex.plex.activity.HomeActivity;
import com.nordemex.plex.activity.MainActivity;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.util.CacheUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.stub.GameServer;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The host's part for the tests: the server stand-in (one per JVM, the app pointed at it through plex.server), the
 * app's static state reset between tests, media the host knows, Play's billing service (the billing stand-in bound for
 * BuyActivity's BIND intent), and a pumped main looper while replies and battles run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	private static Map<Field, Object> defaults;

	@Before
	public void setUpHost() throws Exception {
		if (System.getProperty("plex.server") == null) {
			GameServer server = new GameServer();
			server.start(0);
			System.setProperty("plex.server", server.getUrl());
		}
		resetStatics();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(billing,
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), new IInAppBillingService.Stub());
	}

	/** Every non-final static of the app back to the value it had when its class was first set up. */
	private static void resetStatics() throws Exception {
		boolean first = defaults == null;
		if (first) {
			defaults = new HashMap<Field, Object>();
			File root = new File(AppTest.class.getClassLoader().getResource("com/nordemex/plex/R.class").toURI()).getParentFile();
			collect(root, "com.nordemex.plex");
		}
		for (Map.Entry<Field, Object> e : defaults.entrySet()) {
			e.getKey().set(null, e.getValue());
		}
	}

	private static void collect(File dir, String pkg) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				if (!f.getName().equals("stub")) {
					collect(f, pkg + "." + f.getName());
				}
				continue;
			}
			if (!f.getName().endsWith(".class")) {
				continue;
			}
			try {
				Class<?> c = Class.forName(pkg + "." + f.getName().replace(".class", ""), true, AppTest.class.getClassLoader());
				for (Field field : c.getDeclaredFields()) {
					int m = field.getModifiers();
					if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !field.isSynthetic()) {
						field.setAccessible(true);
						defaults.put(field, field.get(null));
					}
				}
			} catch (Throwable ignored) {
				// a class that can't be set up outside its screen keeps its state
			}
		}
	}

	/** Runs the main looper until the condition holds (or fails after the time-out). */
	protected static void waitUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			pump(20);
		}
	}

	/** Runs the main looper with its clock moving in real time, so delayed posts (timers, polls) fire. */
	protected static void pump(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** The text of the latest toast: ToastUtil shows it in a view of its own. */
	protected static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.txt_msg)).getText().toString();
	}

	/** The latest dialog of the given class that is still showing, or null. */
	protected static <T extends Dialog> T shown(Class<T> type) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
				return type.cast(dialogs.get(i));
			}
		}
		return null;
	}

	/** Waits until the activity starts one of the given class and returns that intent (others are passed over). */
	protected static Intent nextStarted(Activity from, Class<? extends Activity> target) throws Exception {
		final Intent[] found = new Intent[1];
		waitUntil(() -> {
			Intent next;
			while ((next = shadowOf(from).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		}, 120000);
		return found[0];
	}

	/** Job 2 as a player does it: MainActivity, new game, a nickname, register; returns the intent that opens Home. */
	protected static Intent register(String nickname) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_new_game).performClick();
		((EditText) main.findViewById(R.id.edt_nickname)).setText(nickname);
		main.findViewById(R.id.btn_register).performClick();
		Intent home = nextStarted(main, HomeActivity.class);
		assertNotNull(home);
		return home;
	}

	/** Changes the user's row and has the app read it again, as it does on its next start. */
	protected static void updateUser(String sql, Object... args) {
		db().execSQL(sql, args);
		Global.tUserDto = null;
		CacheUtil.setUser(RuntimeEnvironment.getApplication());
	}

	protected static SQLiteDatabase db() {
		return DBConnection.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase("key");
	}

	/** The first column of the first row of a query, as an int. */
	protected static int queryInt(String sql, String... args) {
		Cursor c = db().rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			c.close();
		}
	}
}
