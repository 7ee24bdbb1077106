/*
 * Drives the about screen under Robolectric and checks what it shows and does: the version label,
 * the mail intent a tap on the address starts, and the clipboard entry and toast a long press
 * leaves.
 */
package com.fennomex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.cyvetec.xpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    // The version from the package; a tap on the address writes a mail to it, a long press copies it.
    @Test
    public void showsVersionMailsAndCopiesTheAddress() {
        // setup() takes the activity through create, start and resume and makes it visible, so
        // views exist and their listeners are set before the clicks.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.activity_about_version_textview)).getText().toString());

        TextView email = activity.findViewById(R.id.activity_about_us_email_value);
        email.performClick();
        // getNextStartedActivity removes and returns the oldest intent the activity started, here
        // the one the tap queued.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());

        email.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.text_copied), ShadowToast.getTextOfLatestToast());
    }
}
