package com.velmerix.news;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part, for the start example and the tests: the SD card mounted, Wi-Fi connected
 * and the stub server running. Robolectric creates the application before a test runs, with no
 * card and no network, so prepare() runs the application's onCreate again once the device is ready.
 */
public final class Device {

	public static Application prepare() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setOnline(true);
		startStubServer();
		Application app = RuntimeEnvironment.getApplication();
		app.onCreate();
		return app;
	}

	/** The launcher intent, as the home screen builds it from the manifest. */
	public static Intent launchIntent() {
		Application app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	public static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = online
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(online ? wifi : null);
	}

	public static void startStubServer() {
		if (answers()) {
			return;
		}
		try {
			new ProcessBuilder("bash", "stubs/server/run").directory(new File(System.getProperty("user.dir")))
					.inheritIO().start().waitFor();
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
		if (!answers()) {
			throw new IllegalStateException("stub server does not answer on port 80");
		}
	}

	private static boolean answers() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", 80), 500);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
