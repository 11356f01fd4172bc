package com.evsabex.ismartandroid2;

import android.app.Application;
import android.content.Context;

import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uncaught-exception handler of the app: writes the stack trace to the log and to a file in the
 * app's files folder, then hands the exception to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance = new CrashHandler();

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context ctx, Application app) {
		mContext = ctx;
		// Read before being replaced, so uncaughtException can still hand each crash to the
		// earlier handler.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		GLog.e(TAG, "uncaughtException:" + ex);
		try {
			// Before init mContext is null; this then throws, the catch takes it, and the crash is
			// still passed on.
			File dir = new File(mContext.getFilesDir(), "crash");
			dir.mkdirs();
			// Second resolution: a second crash in the same second gets the same name, and
			// FileWriter overwrites the first file.
			String name = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
			PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + name + ".log")));
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
