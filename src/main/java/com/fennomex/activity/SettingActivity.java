/*
 * Runs the settings screen. The update, clean-cache, about and help rows react through
 * RippleLayout listeners, and the language button and back button through onClick. An update check
 * first tests the network, then waits on the worker and posts handler message 2, which shows a
 * toast saying the app is up to date. Message 1 opens the update dialog, whose OK button downloads
 * apkUrl into the data folder. Switching language saves and applies the new locale, finishes every
 * activity and starts MainActivity again. onLoadData must run before onPreInit, because it creates
 * the dialogs and finds the layouts that onPreInit attaches listeners to.
 */
package com.fennomex.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.cyvetec.xpro.R;
import com.fennomex.View.RippleLayout;
import com.fennomex.common.ActivityStack;
import com.fennomex.common.BitmapCache;
import com.fennomex.common.LocaleManager;
import com.fennomex.common.StorageManager;
import com.fennomex.tools.download.DownloadDialog;
import com.fennomex.tools.tools.LogUtils;
import com.fennomex.tools.view.NormalDialog;
import com.fennomex.tools.view.TransparentWaitDialog;
import com.fennomex.tools.view.dialog.ActionSheetDialog;
import com.fennomex.tools.view.dialog.ActionSheetListener;
import com.fennomex.ui2_0.activity.HelpFragmentActivity;

import java.io.File;
import java.util.Locale;

/**
 * Views and dialogs are created in onLoadData and wired in onPreInit. The update check and cache
 * cleaning report back through onMessage or runOnUiThread.
 */
public class SettingActivity extends XploreActivity {

    //切换中英文按钮
    private Button languageSwitchButton = null;
    /**
     * A new dialog is built on every clean-cache tap, and this field keeps only the latest one.
     */
    private ActionSheetDialog cleanCacheDialog = null;
    private NormalDialog updateDialog = null;
    private DownloadDialog downloadDialog = null;
    private String apkFileName = "";
    private String apkUrl = "";
    private TransparentWaitDialog workerExecutor = null;
    private RippleLayout updateLayout = null;
    private RippleLayout cleanCacheLayout = null;
    private RippleLayout aboutLayout = null;
    private RippleLayout helpLayout = null;

    /**
     * 当前是否有网络
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true only if there is an active network that reports itself connected and whose
        // state is CONNECTED. A missing service, missing network info or any exception gives
        // false.
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    private void openHelp(){
        openActivity(HelpFragmentActivity.class);
    }

    /**
     * 开始下载更新
     */
    private void startDownload() {
        // The download dialog is created once, is not cancelable, and is reused on later
        // downloads.
        if (downloadDialog == null) {
            downloadDialog = new DownloadDialog(this, getString(
                    R.string.download));
            downloadDialog.setCancelable(false);
        }
        downloadDialog.show();
        // The APK is saved under StorageManager's data folder with the name held in apkFileName.
        File apkFile = new File(
                StorageManager.getInstance().getDataFolder(),
                apkFileName);
        downloadDialog.download(apkUrl, apkFile.getAbsolutePath());
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // When offline, only a toast is shown and no worker task is started.
        if (!isNetworkAvailable(this)) {
            LogUtils.showToast(this, getString(R.string.err_invalid_network));
        } else {
            workerExecutor.runWithProgress(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The worker sleeps 1 s, then message 2 is posted after another 1 s, so
                        // the toast shows about 2 s after the tap. If the sleep fails, message 2
                        // is sent at once.
                        Thread.sleep(1000);
                        handler.sendEmptyMessageDelayed(2, 1000);
                    } catch (Exception e) {
                        handler.sendEmptyMessage(2);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 点击了版本更新
     */
    private void onUpdateClick() {
        checkUpdate();
    }

    /**
     * 显示清除缓存对话框
     */
    private void showCleanCacheDialog() {
        // The buttons are passed in the order cancel, then OK, so index 1 is OK and is the only
        // index that clears anything.
        cleanCacheDialog = new ActionSheetDialog(getString(
                R.string.clean_cache), null, null, null, new String[]{getString(R.string.cancel), getString(R.string.ok)}, this,
                ActionSheetDialog.DialogStyle.Alert, new ActionSheetListener() {
            @Override
            public void onItemClick(Object dialog, int index) {
                if (index == 1) {
                    //点击了确定
                    workerExecutor.runWithProgress(new Runnable() {
                        @Override
                        public void run() {
                            // Files from StorageManager and the bitmap memory cache are both
                            // cleared inside the wait-dialog task.
                            StorageManager.getInstance().clearFiles();
                            BitmapCache.clearMemory();
                            // The finish toast is posted through runOnUiThread, so it shows on the
                            // UI thread whatever thread runWithProgress uses.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.showToast(SettingActivity.this, getString(R.string.clean_cache_finish));
                                }
                            });
                        }
                    });
                }

            }
        }
        );

        cleanCacheDialog.show();
    }

    /**
     * 打开关于窗口
     */
    private void openAbout() {
        this.openActivity(AboutActivity.class);
    }

    /**
     * 切换语言
     */
    private void toggleLanguage() {
        Locale previousLocale = null;
        // A selected button stands for English. Tapping it while selected saves
        // SIMPLIFIED_CHINESE, and tapping it while unselected saves ENGLISH.
        if (languageSwitchButton.isSelected()) {
            previousLocale = Locale.SIMPLIFIED_CHINESE;
            languageSwitchButton.setSelected(false);
        } else {
            previousLocale = Locale.ENGLISH;
            languageSwitchButton.setSelected(true);
        }
        LocaleManager.saveLocale(this, previousLocale);
        // The locale is saved first, so applyLocale and the restarted activities both see the new
        // value.
        LocaleManager.applyLocale(this);
        // The intent is built from the application context, so it is still valid after finishAll
        // closes this activity.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // Every activity is finished and MainActivity is started fresh, so screens are rebuilt
        // under the new locale instead of keeping old strings.
        ActivityStack.finishAll();
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPreInit() {
        // Relies on updateDialog and on the four RippleLayouts that onLoadData created or found.
        updateDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
        updateLayout.setRippleOnclickLisrener(new RippleLayout.RippleClickListener() {
            @Override
            public void onRippleClick() {
                onUpdateClick();
            }
        });

        cleanCacheLayout.setRippleOnclickLisrener(new RippleLayout.RippleClickListener() {
            @Override
            public void onRippleClick() {
                showCleanCacheDialog();
            }
        });

        aboutLayout.setRippleOnclickLisrener(new RippleLayout.RippleClickListener() {
            @Override
            public void onRippleClick() {
                openAbout();
            }
        });

        helpLayout.setRippleOnclickLisrener(new RippleLayout.RippleClickListener() {
            @Override
            public void onRippleClick() {
               openHelp();
            }
        });
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            // Opens the update dialog with its title. Its OK listener, set in onPreInit, starts
            // the download.
            case 1: {
                //发现有新版本
                String s = getString(R.string.has_new_version_update);
                updateDialog.setTitle(s);
                updateDialog.show();
                break;
            }

            // Reached after every check in checkUpdate, including the fallback when the sleep
            // fails.
            case 2: {
                //没有新版本
                LogUtils.showToast(this, getString(R.string.is_new_version));
                break;
            }
        }
    }

    @Override
    protected void onLoadData() {
        workerExecutor = new TransparentWaitDialog(this);
        updateDialog = new NormalDialog(this);
        languageSwitchButton = bindButton(R.id.activity_setting_language_switch_button);
        aboutLayout = (RippleLayout) findViewById(R.id.activity_setting_about_layout);
        updateLayout = (RippleLayout) findViewById(R.id.activity_setting_update_layout);
        cleanCacheLayout = (RippleLayout) findViewById(R.id.activity_setting_clean_cache_layout);
        helpLayout= (RippleLayout) findViewById(R.id.activity_setting_help_layout);
        bindButton(R.id.back_button);
        // Any locale other than SIMPLIFIED_CHINESE shows the button as selected. For example,
        // Locale.TRADITIONAL_CHINESE appears as English.
        if (LocaleManager.getLocale(this).equals(Locale.SIMPLIFIED_CHINESE)) {
            languageSwitchButton.setSelected(false);
        } else {
            languageSwitchButton.setSelected(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button: {
                finish();
                break;
            }


            case R.id.activity_setting_language_switch_button: {
                toggleLanguage();
                break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_layout);

        // The order matters: onPreInit would fail on null dialogs and layouts if it ran before
        // onLoadData.
        onLoadData();
        onPreInit();

    }


}
