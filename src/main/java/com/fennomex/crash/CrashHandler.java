/*
 * Singleton default uncaught-exception handler that, once init has run, writes a crash report and
 * ends the process. init stores the context and the previously installed handler before
 * registering itself. On a crash, handleException fills the shared deviceInfo map with the app
 * version and every readable Build field. saveCrashLog then writes that map plus the stack traces
 * to a timestamped file in StorageManager's cache folder. The map is never cleared, so repeated
 * collection overwrites the same keys.
 */
package com.fennomex.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.fennomex.common.PrefsManager;
import com.fennomex.common.StorageManager;
import com.fennomex.tools.tools.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误报告.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    // CrashHandler实例
    private static CrashHandler INSTANCE = new CrashHandler();
    // 程序的Context对象
    private Context context;
    // 用来存储设备信息和异常信息
    private Map<String, String> deviceInfo = new HashMap<String, String>();
    // 用于格式化日期,作为日志文件名的一部分
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // The previous handler must be read before setDefaultUncaughtExceptionHandler replaces it;
        // reading it afterwards would return this object, and fallback would call itself.
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns true for every non-null throwable, so the previous handler is
        // used only when ex is null and one was installed.
        if (!handleException(ex) && defaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // Pauses 3000 ms, then kills the process; System.exit(1) follows as a second exit
                // path.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.e(TAG, "error : ", e);
            }
            // 退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private static final String TAG = "CrashHandler";

    /**
     * 自定义错误处理,收集错误信息并保存错误日志.
     *
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }

        final boolean isDebug = PrefsManager.getInstance(context).getBoolean("developer_model", false);

        // Fills deviceInfo before saveCrashLog reads it; needs the context set by init.
        collectDeviceInfo(context);

        if (isDebug) {
            saveCrashLog(ex);
        } else {
            saveCrashLog(ex);
        }

        return true;
    }

    /**
     * Writes key=value lines followed by the trace text, returning the file name, or null if the
     * write fails.
     */
    private String saveCrashLog(Throwable ex) {
        String fileName = null;
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // Throwable.printStackTrace already prints the Caused by sections, and this loop then
        // appends each cause's own full trace after it.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);// 出错结果
        try {
            long timestamp = System.currentTimeMillis();
            String time = dateFormat.format(new Date());
            // Name pattern crash-<yyyy-MM-dd-HH-mm-ss>-<epoch millis>.log; the millisecond part
            // keeps two crashes in the same second apart.
            fileName = "crash-" + time + "-" + timestamp + ".log";
            File logFile = StorageManager.getInstance().getCacheFolder();
            File file = new File(logFile, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            // getBytes uses the platform default charset.
            fos.write(sb.toString().getBytes());
            fos.close();
        } catch (Exception e) {
            LogUtils.logError("CrashHandler", "an error occured while writing file...", e);
            fileName = null;
        }
        return fileName;
    }

    /**
     * 收集设备参数信息
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A null versionName is stored as the text null; versionCode is stored as its
                // decimal string.
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "an error occured when collect package info", e);
        }

        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // get(null) reads static fields; a field that throws, including one whose null
                // value makes toString fail, is logged and skipped without stopping the loop.
                deviceInfo.put(field.getName(), field.get(null).toString());
                Log.d(TAG, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e(TAG, "an error occured when collect crash info", e);
            }
        }
    }
}
