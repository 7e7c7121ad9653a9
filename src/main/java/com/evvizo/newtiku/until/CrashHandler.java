/*
 * Records uncaught exceptions so a crash leaves a log behind. install creates one instance and
 * registers it as the default uncaught-exception handler for every thread. When a thread dies,
 * uncaughtException collects the stack trace of the throwable and of each cause in its chain,
 * writes it to the Android log and then to a text file named by timestamp in logDir, and ends the
 * process. logDir is resolved from Constant.Global_Context whenever an instance is constructed.
 */
package com.evvizo.newtiku.until;

import android.content.Context;
import android.util.Log;

import com.evvizo.newtiku.constant.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 在自定义的Application中调用 install 方法初始化 CrashHandler 即可，未捕获的异常会被记录到日志文件中
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Context context;

    private static final String LOG_PATH = "/storage/sdcard0/com.example.crashlog/log";

    File logDir = FileCacheDirs.getLogDir(Constant.Global_Context);

    public CrashHandler() {
    }

    /**
     * Constructing through here also replaces the process-wide default handler. The public
     * no-argument constructor does not register anything.
     */
    private CrashHandler(Context context) {
        this.context = context;

        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Only the first call creates and registers a handler. Later calls are ignored, even if they
     * pass a different context.
     */
    public static void install(Context context) {
        if (instance == null) {
            instance = new CrashHandler(context);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();

        StringBuffer stringBuffer = new StringBuffer();
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);

        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // Walks the cause chain to its root, appending each cause's trace after the top-level one.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();

        stringBuffer.append(writer.toString());

        Log.d("CrashHandler:", stringBuffer.toString());

        saveLog(stringBuffer.toString());

        // Ends the process once the file is written, so nothing after the handler runs.
        System.exit(0);
    }

    private void saveLog(String log) {

        File path = logDir;

        if (!path.exists()) {
            path.mkdirs();
        }

        // The name has one-second resolution. Two crashes in the same second get the same name;
        // createNewFile then returns false and the stream overwrites the earlier log.
        String logName = new SimpleDateFormat("yyyyMMdd_HH:mm:ss")
                .format(new Date())
                + ".txt";

        File file = new File(path, logName);

        try {
            file.createNewFile();
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(log.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
