package com.fennomex;

import static com.fennomex.activity.HomeScreensTest.swipePastTheEnd;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyvetec.xpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the program as Android does: the manifest's launcher activity inside the real application class,
 * runs each screen's looper until it opens the next one, and saves a screenshot of each screen under
 * target/screens. Run it with the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app's own launcher activities.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(launch, 0);
        // The first launcher found is started. An empty list fails here with
        // IndexOutOfBoundsException.
        launch.setClassName(context, launchers.get(0).activityInfo.name);

        // First start: the guide. A user pages to its end and swipes on past it, which leads home.
        Activity screen = run(launch, "1-start", 0);
        ViewPager guide = screen.findViewById(R.id.fragment_guide_viewpager);
        // Without a guide, or with a single page, the app is already on the banner, so only the
        // wait for home remains.
        if (guide != null && guide.getAdapter().getCount() > 1) {
            swipePastTheEnd(guide);
            // The activity the guide opened after the last swipe is shown as home.
            run(shadowOf(screen).getNextStartedActivity(), "2-home", 0);
            // Second start: the banner counts down and opens home by itself.
            screen = run(launch, "3-start-again", 0);
        }
        // Up to 10 s for the banner to open home. If nothing opens, waitForNext returns null and
        // run fails on it. Home then gets 2 s before its screenshot.
        run(waitForNext(screen, 10000), "4-home", 2000);
    }

    private static Activity run(Intent intent, String name, long millis) throws Exception {
        // The started class must extend Activity; otherwise asSubclass throws ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        waitForNext(activity, millis);
        screenshot(activity, name);
        return activity;
    }

    private static Intent waitForNext(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // do-while, so the looper is idled and checked at least once even when millis is 0.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null)
                return shadowOf(activity).getNextStartedActivity();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so an unmeasured decor view still
        // gets a 1 x 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory the run starts in.
        File file = new File("target/screens/" + name + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
