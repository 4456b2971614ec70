/*
 * Prepares the Robolectric device and offers the helpers the tests use to drive it. prepare() must
 * run before anything else, in its fixed order: mounted storage, Wi-Fi, the stub server and the
 * inner-activity hooks all have to exist before app.onCreate runs again. waitFor() pumps the main
 * looper and runs the services the app asked for until a condition holds. settle() is waitFor with
 * a condition that never holds.
 */
package com.velmerix.news;

import android.app.Application;
import android.app.ApplicationPackageManager;
import android.app.Service;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TabHost;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowViewGroup;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part, for the start example and the tests: the SD card mounted, Wi-Fi connected
 * and the stub server running. Robolectric creates the application before a test runs, with no
 * card and no network, so prepare() runs the application's onCreate again once the device is ready.
 */
public final class Device {

	public static Application prepare() {
		// The external storage state is set before onCreate, which runs again at the end of
		// prepare().
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setOnline(true);
		startStubServer();
		Application app = RuntimeEnvironment.getApplication();
		hostInnerActivities(app);
		// Native graphics are warmed up on the main thread before onCreate can start background
		// threads.
		warmUpNativeGraphics();
		app.onCreate();
		return app;
	}

	/**
	 * With native graphics, Robolectric's runtime looks up its JNI classes at the first decode, and
	 * its file descriptor and buffer classes at the first use of either (decodeFile); when several of
	 * the app's background threads do so first at once, that lookup fails and aborts the JVM. One
	 * decode and one buffer copy on the main thread first, as a device's zygote has done before any
	 * app runs.
	 */
	private static void warmUpNativeGraphics() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// The 1x1 bitmap is compressed to PNG bytes so the decode below reads a real image.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		BitmapFactory.decodeStream(new ByteArrayInputStream(png.toByteArray()));
		bitmap.copyPixelsToBuffer(ByteBuffer.allocate(4));
	}

	/**
	 * Android 15 starts an activity inside another (the tabs of a TabActivity) only with a system
	 * context whose package manager names the SDK sandbox; Robolectric has neither, so the
	 * host gets them here.
	 */
	private static void hostInnerActivities(Application app) {
		try {
			Object thread = RuntimeEnvironment.getActivityThread();
			Context base = app.getBaseContext();
			// The activity thread's system context is replaced with the application's base
			// context.
			Field systemContext = thread.getClass().getDeclaredField("mSystemContext");
			systemContext.setAccessible(true);
			systemContext.set(thread, base);
			PackageManager pm = base.getPackageManager();
			Field mPM = ApplicationPackageManager.class.getDeclaredField("mPM");
			mPM.setAccessible(true);
			// The original package manager binder is kept, and every call is forwarded to it.
			Object real = mPM.get(pm);
			mPM.set(pm, Proxy.newProxyInstance(IPackageManager.class.getClassLoader(),
					new Class<?>[] { IPackageManager.class }, (proxy, method, args) -> {
						// Only the sandbox package name is answered here.
						if (method.getName().equals("getSdkSandboxPackageName")) {
							return "com.android.sdksandbox";
						}
						try {
							return method.invoke(real, args);
						} catch (InvocationTargetException e) {
							// The cause is rethrown so callers see the binder's own exception
							// instead of a reflection wrapper.
							throw e.getCause();
						}
					}));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs what the device would until the condition holds (or the time is up): main-thread
	 * messages, and the services the app started. Background work goes on meanwhile.
	 */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent service;
			// Robolectric only records startService calls, so each recorded one is created and
			// started here, and the loop repeats until none are left.
			while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				startService(service);
			}
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// The loop polls every 50 ms, while background threads keep running.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Lets background work settle for the given time. */
	public static void settle(long millis) {
		// The condition never holds, so this always runs the full time and returns false.
		waitFor(() -> false, millis);
	}

	/** Starts a service the way the system does for startService(intent). */
	public static Service startService(Intent intent) {
		try {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
			// create() runs onCreate, and then startCommand(flags 0, startId 1) runs
			// onStartCommand.
			controller.startCommand(0, 1);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The launcher intent, as the home screen builds it from the manifest. */
	public static Intent launchIntent() {
		Application app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	public static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline is a disconnected Wi-Fi entry with no active network, not a missing entry.
		NetworkInfo wifi = online
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// A null active network is what the app sees as offline.
		shadowOf(cm).setActiveNetworkInfo(online ? wifi : null);
	}

	public static void startStubServer() {
		// A server that already answers is left running.
		if (answers()) {
			return;
		}
		try {
			// The script runs from the working directory, and the call waits for the script to
			// exit.
			new ProcessBuilder("bash", "stubs/server/run").directory(new File(System.getProperty("user.dir")))
					.inheritIO().start().waitFor();
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
		// Starting the script is not enough: the port must answer afterwards.
		if (!answers()) {
			throw new IllegalStateException("stub server does not answer on port 80");
		}
	}

	private static boolean answers() {
		try (Socket s = new Socket()) {
			// The check connects to port 80 on the loopback address within 500 ms. Any failure
			// counts as no answer.
			s.connect(new InetSocketAddress("127.0.0.1", 80), 500);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Robolectric's own shadows of TabActivity and TabHost keep tabs as bare records with no
	 * content; with these (named in robolectric.properties) the framework's real code runs, and
	 * each tab's activity starts as on a device.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	/**
	 * Like the class above, this shadows no method, so TabHost's own code runs.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/**
	 * This shadows no method, so the framework's TabSpec runs unchanged.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
