/*
 * The crash hook that MainApplication creates and then registers as the process-wide default
 * handler. It reports each uncaught exception and then hands it on.
 */
package com.velmerix.news.config;

import android.app.Application;

import com.cnzz.mobile.android.sdk.MobileProbe;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Reports the stack trace, then passes the exception on to the handler that was the default
 * before this one.
 */
public class CommErrorLog implements Thread.UncaughtExceptionHandler {
	private Application application;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public CommErrorLog(Application application){

		this.application = application;
		// Read at construction, before this object is registered as the default. If the order were
		// reversed it would capture itself and uncaughtException would call itself without end.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	}

	/**
	 * 出现未捕获异常时会执行这个过程
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ByteArrayOutputStream bytes = null;
		PrintStream printer = null;
		try {
			bytes = new ByteArrayOutputStream();
			printer = new PrintStream(bytes);
			// Writes the full trace, causes included, into the in-memory buffer. The bytes become
			// a String in the platform default charset and go to MobileProbe.onError.
			ex.printStackTrace(printer);
			byte[] data = bytes.toByteArray();
			String errorInfo = new String(data);
			data = null;
			MobileProbe.onError(application, errorInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (printer != null) {
					printer.close();
				}
				if (bytes != null) {
					bytes.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs even when reporting threw, so the previous handler still gets the crash and its
		// normal handling. When there was none, the method just returns.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	class LogThread extends Thread {
		private String logContent = "";

		@Override
		public void run() {

		}

	}

}
