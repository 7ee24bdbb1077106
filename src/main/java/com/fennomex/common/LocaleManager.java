/*
 * Picks the app locale from stored preferences, falling back to the system language when none is
 * stored, and applies it to the process default and a context's resources. The first getLocale
 * call without a stored choice saves its result, so later calls return the stored language and
 * country.
 */
package com.fennomex.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocaleManager {
    private final static String LOCALE_KEY = "LOCALE_KEY";
    private final static String LOCALE_COUNTRY_KEY = "LOCALE_COUNTRY_KEY";
    private final static String LOCALE_KEY_DEFAULT = "LOCALE_KEY_DEFAULT";
    /**
     * Languages the system locale may map to; anything else falls back to en.
     */
    private static List<String> supportedLanguages = new ArrayList<String>();

    static {
        supportedLanguages.add("en");//en
        supportedLanguages.add("zh");//zh
        supportedLanguages.add("vi");//vi
        supportedLanguages.add("ro");//ro
    }

    public static Locale getLocale(final Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        String language = preferences.getString(LOCALE_KEY, LOCALE_KEY_DEFAULT);
        String country = preferences.getString(LOCALE_COUNTRY_KEY, "");
        // LOCALE_KEY_DEFAULT is a sentinel meaning no choice has been saved yet.
        if (language.equals(LOCALE_KEY_DEFAULT)) {
            Locale locale = Locale.getDefault();
            String localeString = "en";
            for (String item : supportedLanguages) {
                if (item != null && item.equals(locale.getLanguage())) {
                    localeString = item;
                    break;
                }
            }
            // Chinese splits by country: zh-CN gives SIMPLIFIED_CHINESE and any other zh country,
            // e.g. TW, gives TRADITIONAL_CHINESE, while fr-FR falls through to new Locale("en").
            if ("zh".equals(localeString)) {
                if ("CN".equals(locale.getCountry())) {
                    locale = Locale.SIMPLIFIED_CHINESE;
                } else {
                    locale = Locale.TRADITIONAL_CHINESE;
                }
            } else {
                locale = new Locale(localeString);
            }
            saveLocale(context, locale);
            return locale;
        } else {
            return new Locale(language, country);
        }
    }

    public static void saveLocale(final Context context, Locale locale) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(LOCALE_KEY, locale.getLanguage());
        edit.putString(LOCALE_COUNTRY_KEY, locale.getCountry());
        // commit writes synchronously, so the value is stored before getLocale returns.
        edit.commit();
    }

    public static void applyLocale(final Context context) {
        Locale locale = getLocale(context);
        Locale.setDefault(locale);
        // A fresh Configuration carries only the locale, not the rest of the current
        // configuration.
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, null);
        context.getResources().flushLayoutCache();
    }


}
