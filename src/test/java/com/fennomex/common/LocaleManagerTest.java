/*
 * Robolectric tests of the app's language handling. A locale saved through LocaleManager is
 * applied to the application's resources. With nothing saved, a first-run locale is chosen from
 * the system default and then kept. An activity started later opens in the saved locale and is
 * finished by ActivityStack.finishAll.
 */
package com.fennomex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fennomex.activity.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocaleManagerTest {

    @Test
    public void savedLanguageIsAppliedToResources() {
        Context context = RuntimeEnvironment.getApplication();
        // saveLocale only stores the choice; applyLocale is the call that pushes it into the
        // resources' configuration read back below.
        LocaleManager.saveLocale(context, Locale.SIMPLIFIED_CHINESE);
        LocaleManager.applyLocale(context);
        Locale applied = context.getResources().getConfiguration().locale;
        assertEquals("zh", applied.getLanguage());
        assertEquals("CN", applied.getCountry());
    }

    @Test
    public void firstRunPicksTraditionalChineseOutsideChina() {
        // Nothing is saved in this test, so getLocale falls back to the system default; Taiwan
        // Chinese must come out as traditional Chinese.
        Locale.setDefault(new Locale("zh", "TW"));
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(Locale.TRADITIONAL_CHINESE, LocaleManager.getLocale(context));
        // The choice is kept once made.
        Locale.setDefault(Locale.US);
        assertEquals(Locale.TRADITIONAL_CHINESE, LocaleManager.getLocale(context));
    }

    @Test
    public void screensOpenInTheSavedLanguageAndFinishAllClosesThem() {
        Context context = RuntimeEnvironment.getApplication();
        LocaleManager.saveLocale(context, Locale.SIMPLIFIED_CHINESE);
        // setup() drives the activity through create, start and resume, so its resources already
        // hold whatever locale it applied while being created.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(Locale.SIMPLIFIED_CHINESE, about.getResources().getConfiguration().locale);

        // The activity was never handed to ActivityStack here, so finishAll reaching it shows it
        // registered itself while starting.
        ActivityStack.finishAll();
        assertTrue(about.isFinishing());
    }
}
