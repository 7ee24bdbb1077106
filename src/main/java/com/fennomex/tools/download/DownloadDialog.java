/*
 * Shows a dialog that downloads a url into a file on a background thread and dismisses itself when
 * the transfer ends, whether it succeeded or failed. The constructor binds the title, bar and
 * percent views. download resets them and starts the worker thread. The worker reports each
 * chunk's percentage through showProgress, and that and the final dismiss are posted to the main
 * looper's handler, so the views and the dialog are touched only on that thread.
 */
package com.fennomex.tools.download;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvetec.xpro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Dialog that downloads a url into a file on a worker thread, showing the percentage done, and
 * closes itself when the download ends.
 */
public class DownloadDialog extends Dialog {

    private final TextView titleText;
    private final ProgressBar progressBar;
    private final TextView progressText;
    /**
     * Bound to the main looper so the worker thread can hand view updates and dismiss() to the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DownloadDialog(Context context, String title) {
        super(context, R.style.TransparentDialog);
        setContentView(R.layout.download_dialog);
        titleText = (TextView) findViewById(R.id.download_dialog_title);
        progressBar = (ProgressBar) findViewById(R.id.download_dialog_progress);
        progressText = (TextView) findViewById(R.id.download_dialog_percent);
        titleText.setText(title);
    }

    public void download(final String url, final String dstPath) {
        progressBar.setProgress(0);
        progressText.setText("0%");
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                FileOutputStream out = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // getContentLength gives -1 when the server sends no length, so the percentage
                    // is only computed when total is positive; the download still runs without
                    // progress.
                    long total = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    out = new FileOutputStream(dstPath);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                        done += len;
                        // done * 100 is computed in long, so large files do not overflow; for
                        // example total 20000 and done 8192 gives 40.
                        if (total > 0)
                            showProgress((int) (done * 100 / total));
                    }
                    out.close();
                    // Clearing out after a successful close keeps the catch block from deleting a
                    // finished file if a later step such as in.close() throws.
                    out = null;
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only a file this download opened is removed, closed first.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception ignored) {
                        }
                        new File(dstPath).delete();
                    }
                } finally {
                    if (connection != null)
                        connection.disconnect();
                    // Posted in finally, so the dialog closes after both success and failure.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                }
            }
        }.start();
    }

    private void showProgress(final int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(percent);
                progressText.setText(percent + "%");
            }
        });
    }
}
