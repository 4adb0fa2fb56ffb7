/*
 * Picks the app's display language. The stored preference under app_language is turned into a
 * Locale and applied to a Context: on API 24 and above through a new configured context, and below
 * that by updating the context's resources in place. switchLanguage saves or removes the
 * preference and applies it at once. updateLanguage and getAppLocale read it back, and an empty
 * preference means the system default locale.
 */
package com.rendara.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.rendara.R;

import java.util.Locale;

public class LangUtils {

    /**
     * On API 24 and above, ctx is left untouched and the new context is returned, so only the
     * returned context shows the language. Below that, ctx itself is updated and returned.
     */
    public static Context selectLanguage(Context ctx, String language) {
        Locale locale = getLocale(language);
        MLog.d("selectLanguage", locale.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createConfigurationResources(ctx, locale);
        }
        applyLanguage(ctx, locale);
        return ctx;
    }

    private static Context createConfigurationResources(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }

    /**
     * Updates ctx's own resources in place, on every API level.
     */
    private static void applyLanguage(Context ctx, Locale locale) {
        Resources resources = ctx.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        } else {
            configuration.locale = locale;
        }
        // Pushes the changed configuration into ctx's resources, so later resource lookups through
        // ctx use the new locale.
        resources.updateConfiguration(configuration, dm);
    }

    /**
     * With no stored language, getLocale falls back to the default locale.
     */
    public static Context updateLanguage(Context ctx) {
        AppAdapter app = AppAdapter.getInstance();
        String language = app.getStr(ctx.getString(R.string.app_language));
        return selectLanguage(ctx, language);
    }

    /**
     * An empty language removes the stored choice so that the system default applies. Either way,
     * nothing is applied when the value is unchanged, and otherwise context's resources take it.
     */
    public static void switchLanguage(Context context, String language) {
        AppAdapter app = AppAdapter.getInstance();
        String key = context.getString(R.string.app_language);
        String lastLanguage = app.getStr(key);
        if (TextUtils.isEmpty(language)) {
            if (TextUtils.isEmpty(lastLanguage)) return;
            app.remove(key);
        } else {
            if (!TextUtils.isEmpty(lastLanguage) && lastLanguage.equals(language)) return;
            app.saveStr(key, language);
        }
        // applied to the context's own resources: selectLanguage would hand back a new context
        applyLanguage(context, getLocale(language));
    }

    public static Locale getAppLocale(Context context) {
        AppAdapter app = AppAdapter.getInstance();
        String lang = app.getStr(context.getString(R.string.app_language));
        Locale locale = getLocale(lang);
        return locale;
    }

    /**
     * On API 21 and above, the value is read as a language tag, for example "zh-CN" gives zh_CN.
     * Below that, it is split on "-": "zh-CN" gives language zh and country CN, and "zh-Hans-CN"
     * drops the middle part. Any other number of parts gives null.
     */
    public static Locale getLocale(String language) {
        Locale locale;
        if (TextUtils.isEmpty(language)) {
            locale = Locale.getDefault();
        } else {
            if (Build.VERSION.SDK_INT < 21) {
                String[] args = language.split("[-]");
                int len = (null == args) ? 0 : args.length;
                if (len == 2) {
                    locale = new Locale(args[0], args[1]);//zh,cn
                } else if (len == 3) {
                    locale = new Locale(args[0], args[2]);//zh,cn (zh-hans-cn)
                } else {
                    locale = null;
                }
            } else {
                locale = Locale.forLanguageTag(language);
            }
        }
        return locale;
    }

    /**
     * Matches on the language code alone, so "zh-TW" counts as well. With no stored language, the
     * default locale decides.
     */
    public static boolean isCN(Context context) {
        Locale locale = getAppLocale(context);
        MLog.d("isCN", locale.toString());
        return locale.getLanguage().contains("zh");
    }
}
