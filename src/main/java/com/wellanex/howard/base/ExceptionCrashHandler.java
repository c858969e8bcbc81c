package com.wellanex.howard.base;

import android.content.Context;

import com.wellanex.howard.cache.FileDeskAllocator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * 崩溃时把异常写入日志文件，下次启动时上传
 */
public class ExceptionCrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly with the class, so getInstance returns the same handler on every call.
     */
    private static final ExceptionCrashHandler INSTANCE = new ExceptionCrashHandler();
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static ExceptionCrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Records the context and the handler that was installed before it, then takes over. On a
     * crash it writes the thread name and stack trace to crash.log in the directory from
     * FileDeskAllocator, then passes the exception to the earlier handler so the usual crash
     * handling still runs.
     */
    public void init(Context context) {
        mContext = context;
        // Skips saving itself, so calling init twice does not make the handler forward to itself
        // in a loop.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public File getCrashFile() {
        if (mContext == null) {
            // Before init there is no context, so there is no file.
            return null;
        }
        return new File(FileDeskAllocator.allocateAvaterLogDir(mContext, true), "crash.log");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // FileOutputStream overwrites the file, so it keeps only the latest crash. Any exception
        // while opening or writing is caught and printed, so forwarding below still happens.
        try (PrintStream out = new PrintStream(new FileOutputStream(getCrashFile()))) {
            out.println(thread.getName());
            ex.printStackTrace(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
