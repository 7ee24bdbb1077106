/*
 * Shows the app's version name and a contact email address. Tapping the email opens a mail
 * composer, long-pressing it copies the address to the clipboard, and the back button closes the
 * screen. onCreate sets the layout, then onLoadData binds the views and fills in the version, and
 * only after that does onPreInit attach the long-click listener to the email view.
 */
package com.fennomex.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.tools.tools.LogUtils;

public class AboutActivity extends XploreActivity{
    private TextView versionTextView=null;
    private TextView emailTextView=null;
    private ClipboardManager clipboardManager=null;

    /**
     * Returns the package's versionName, or "" when it is null or empty. If the lookup throws, the
     * exception is printed and the initial "" is returned.
     */
    private static String getVersionName(Context context) {
        String packageName = context.getPackageName();
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
            if (versionName==null||versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * An ACTION_SENDTO intent with a mailto: URI only resolves to mail apps. When no app can take
     * it, startActivity throws and a toast is shown instead.
     */
    private void sendFeedbackEmail(){
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + getString(R.string.email_value)));
            startActivity(intent);
        }catch (Exception e){
            LogUtils.showToast(this,getString(R.string.system_not_support));
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreInit() {
       emailTextView.setOnLongClickListener(new View.OnLongClickListener(){
           @Override
           public boolean onLongClick(View v) {
               // The clipboard service is fetched on the first long press and then reused for
               // later presses.
               if(clipboardManager==null){
                   clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
               }
               ClipData clipData = ClipData.newPlainText("text", emailTextView.getText().toString());
               clipboardManager.setPrimaryClip(clipData);
               LogUtils.showToast(AboutActivity.this,getString(R.string.text_copied));
               // Returning true consumes the long press, so it is not also delivered as a click
               // that would open the mail composer.
               return true;
           }
       });
    }

    @Override
    protected void onLoadData() {
        versionTextView=findTextView(R.id.activity_about_version_textview);
        versionTextView.setText(getVersionName(this));
        bindView(R.id.back_button);
        emailTextView=bindTextView(R.id.activity_about_us_email_value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                finish();
                break;
            case R.id.activity_about_us_email_value:
                sendFeedbackEmail();
                break;
         default:break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_activity_layout);
        // The order matters: onLoadData assigns emailTextView, which onPreInit dereferences, so
        // calling them the other way round would throw a NullPointerException.
        onLoadData();
        onPreInit();
    }
}
