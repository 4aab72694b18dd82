/*
 * Catches uncaught exceptions on every thread once init has run. For each crash it builds a text
 * report with the time, the app build, the device, the thread and the stack trace, then logs it
 * and writes it to the app's private storage. Only after that does it pass the exception to the
 * handler that was the default before. The singleton's context and previous handler are shared
 * state set by init. A crash before init is not seen here at all, and one after an init with a
 * null context is only logged.
 */
package com.raltator.jobnowchina.util;

import android.content.Context;
import android.os.Build;

import com.raltator.jobnowchina.BuildConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Process-wide handler of uncaught exceptions. It logs the crash, writes the report to
 * files/crash/crash-&lt;time&gt;.txt of the app, and then hands the exception on to the handler that
 * was the default before {@link #init(Context)}, so the platform still ends the process as usual.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context context;
    private Thread.UncaughtExceptionHandler previous;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /** Installs this handler as the default one. Calling it again only updates the context. */
    public synchronized void init(Context context) {
        // Prefers the application context, so the long-lived singleton keeps no activity alive,
        // and falls back to the given context when that has none.
        this.context = context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would record this handler as its own previous one, and
        // uncaughtException would then call itself without end.
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            String report = buildReport(thread, ex);
            Logger.error(TAG, report);
            saveReport(report);
        } catch (Throwable ignored) {
            // reporting must never hide the original crash
        }
        // When no handler was installed before, nothing further happens here after the report.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }

    private String buildReport(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Locale.US keeps the digits and the pattern fixed whatever the device language is.
        pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        pw.println("app: " + BuildConfig.APPLICATION_ID + " " + BuildConfig.VERSION_NAME
                + " (" + BuildConfig.VERSION_CODE + ") " + BuildConfig.FLAVOR);
        pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", API " + Build.VERSION.SDK_INT);
        pw.println("thread: " + (thread == null ? "?" : thread.getName()));
        if (ex != null) {
            ex.printStackTrace(pw);
        }
        pw.flush();
        return sw.toString();
    }

    private void saveReport(String report) throws Exception {
        // Without a context from init there is no files folder, so the report stays only in the
        // log.
        if (context == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "crash");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Names have one-second resolution, so a second crash in the same second writes over the
        // first file.
        String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".txt";
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        try {
            out.write(report.getBytes("UTF-8"));
        } finally {
            // The stream is closed even when write fails; that exception then reaches the catch in
            // uncaughtException.
            out.close();
        }
    }
}
