/*
 * Holds app-wide values read once from resources and settings: server base URL, API credentials,
 * app name, retry count, deep-link scheme and navbar height, plus shared-preference names and date
 * formatters. Every static field is set when the class initializes, so GBApplication.onCreate must
 * already have stored its context before any code touches this class; otherwise getAppContext()
 * returns null and initialization fails. Each CommonFormater keeps only a pattern until
 * getDateFormat builds its SimpleDateFormat for the app locale. DateTag binds placeholder tokens
 * to some of those formatters, and FORMATERS groups the three input patterns.
 */
package com.obvizo.v2;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Used to store app constants
 */
public final class CommonConstants {

    /**
     * Read through the application context at class initialization, so a resource change after
     * first use of this class is not seen.
     */
    public static final String BASE_URL = GBApplication.getAppContext().getString(R.string.application_base_url);
    public static final String WM_API_KEY = GBApplication.getAppContext().getString(R.string.api_key);
    public static final String WM_API_SECRET = GBApplication.getAppContext().getString(R.string.api_secret);
    public static final String APP_NAME = GBApplication.getAppContext().getString(R.string.application_name);
    public static final int NB_AUTHENT_RETRY = GBApplication.getAppResources().getInteger(R.integer.authent_try);
    public static final String DEEP_LINKING_CUSTOM_SCHEME = GBApplication.getAppContext().getString(R.string.custom_url_scheme) + "://";
    public static final int NAVBAR_HEIGHT = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.application_gbnavbar_height);

    /**
     * These names are plain mutable statics, unlike the resource-backed values above.
     */
    public static String SOCIAL_NETWORK_SHARED_PREFERENCES = "GB_social_network_preferences";
    public static String APP_GENERAL_SHARED_PREFERENCES = "GB_app_general_preferences";
    public static String APP_START_SHARED_PREFERENCES = "GB_app_start_preferences";
    public static String STAT_SHARED_PREFERENCES = "GB_stat_preferences";
    public static String FACEBOOK_SHARED_PREFERENCES = "facebook_had_been_logged";
    public static String TWITTER_SHARED_PREFERENCES = "twitter_had_been_logged";
    public static String TUMBLR_SHARED_PREFERENCES = "tumblr_had_been_logged";
    public static String LINKEDIN_SHARED_PREFERENCES = "linkedin_had_been_logged";
    public static String CURRENT_PLAYING_SHARED_PREFERENCES = "currentPlaying";

    // input formaters
    public static CommonFormater DATE_INPUT_FORMATTER_GMT1 = new CommonFormater("yyyy'-'MM'-'dd'T'HH':'mm':'ssZ");
    /**
     * Parses a date, a space and a time with no zone, so the result uses the formatter's default
     * time zone.
     */
    public static CommonFormater DATE_INPUT_FORMATTER_GMT2 = new CommonFormater("yyyy'-'MM'-'dd' 'HH':'mm':'ss");
    public static CommonFormater DATE_INPUT_FORMATTER_WITHOUT_HOURS = new CommonFormater("yyyy'-'MM'-'dd");

    // output formaters
    public static CommonFormater DATE_OUTPUT_FORMATTER_ddMMyyyy = new CommonFormater("dd'/'MM'/'yyyy");
    /**
     * Quoted text is copied literally, so the output reads like "05. March 2014, 10:20 Uhr" with
     * the month name in the chosen locale.
     */
    public static CommonFormater DATE_OUTPUT_FORMATTER_ddMMMMyyyy_HHmmUhr = new CommonFormater("dd'. 'MMMM' 'yyyy', 'HH':'mm' Uhr'");
    public static CommonFormater DATE_OUTPUT_FORMATTER_yyyyMMdd = new CommonFormater("yyyy'/'MM'/'dd");
    public static CommonFormater DATE_OUTPUT_FORMATTER_HHmm = new CommonFormater("HH':'mm");
    public static CommonFormater DATE_OUTPUT_FORMATTER_hmmaa = new CommonFormater("h':'mmaa");
    public static CommonFormater DATE_OUTPUT_FORMATTER_ddMMMMyyyy = new CommonFormater("dd' 'MMMM' 'yyyy");
    public static CommonFormater DATE_OUTPUT_FORMATTER_ddMM = new CommonFormater("dd'/'MM");
    public static CommonFormater DATE_OUTPUT_FORMATTER_MMyyyy = new CommonFormater("MM'/'yyyy");
    public static CommonFormater DATE_OUTPUT_FORMATTER_MMMMyyyy = new CommonFormater("MMMM' 'yyyy");
    public static CommonFormater DATE_OUTPUT_FORMATTER_ddMMMM = new CommonFormater("dd' 'MMMM");
    public static CommonFormater DATE_OUTPUT_FORMATTER_EEEE = new CommonFormater("EEEE");
    public static CommonFormater DATE_OUTPUT_FORMATTER_dd = new CommonFormater("dd");
    public static CommonFormater DATE_OUTPUT_FORMATTER_ddMMyy_HHmm = new CommonFormater("dd/MM/yy HH:mm");
    public static CommonFormater DATE_OUTPUT_FORMATTER_EEEEddMMMMyy = new CommonFormater("EEEE dd MMMM yyyy");
    public static CommonFormater DATE_OUTPUT_FORMATTER_EEEEMMMMddyy_EN = new CommonFormater("EEEE, MMMM dd yyyy");
    public static CommonFormater DATE_OUTPUT_FORMATTER_mmss = new CommonFormater("mm:ss");
    public static CommonFormater DATE_OUTPUT_FORMATTER_HHmmss = new CommonFormater("HH:mm:ss");
    public static CommonFormater DATE_OUTPUT_FORMATTER_yyyyMMdd_HHmm = new CommonFormater("yyyy/MM/dd HH:mm");

    /**
     * Patterns come from Settings and are read only once, when this class initializes; later
     * changes to those settings do not reach these formatters.
     */
    public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATEHOUR = new CommonFormater(Settings.getGbsettingsDatelocalisationFormathour());
    /**
     * Every 'c' in the stored pattern becomes 'E', the day-of-week letter that SimpleDateFormat
     * understands.
     */
    public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT1 = new CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt1().replace("c", "E"));
    public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT2 = new CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt2().replace("c", "E"));
    public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT3 = new CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt3().replace("c", "E"));
    public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT4 = new CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt4().replace("c", "E"));
    public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT5 = new CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt5().replace("c", "E"));
    public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT6 = new CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt6().replace("c", "E"));
    public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT7 = new CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt7().replace("c", "E"));
    public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT8 = new CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt8().replace("c", "E"));

    /**
     * The format for printing dates
     */
    public static class CommonFormater {

        public String mPattern;
        DateFormat mFormat;

        /**
         * Only the pattern is kept here; no DateFormat exists until getDateFormat is first called.
         */
        public CommonFormater(String pattern) {
            mPattern = pattern;
        }

        /**
         * Builds the DateFormat on first call and returns that same cached instance afterwards. A
         * settings locale of exactly five characters with an underscore, such as "de_DE", yields
         * language "de" and country "DE"; any other value falls back to getLocale on
         * Settings.getLang(). Once cached, a later locale change is ignored. SimpleDateFormat is
         * not synchronized, so callers on several threads who share this instance must lock around
         * it.
         */
        public DateFormat getDateFormat() {
            if (mFormat == null) {
                String lang = Settings.getGbsettingsDatelocalisationLocale();
                if (lang.length() == 5 && lang.contains("_")) {
                    mFormat = new SimpleDateFormat(mPattern, new Locale(lang.substring(0, 2), lang.substring(3)));
                } else {
                    mFormat = new SimpleDateFormat(mPattern, getLocale(Settings.getLang()));
                }
            }
            return mFormat;
        }
    }

    /**
     * The available tags for dates modes
     */
    public static enum DateTag {

        /**
         * DATE and DATETXT4 share one formatter, as do HOUR and HEURE, so each pair formats
         * identically.
         */
        DATE(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT4, "[DATE]"),
        HOUR(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATEHOUR, "[HOUR]"),
        HEURE(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATEHOUR, "[HEURE]"),
        DATETXT1(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT1, "[DATETXT1]"),
        DATETXT2(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT2, "[DATETXT2]"),
        DATETXT3(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT3, "[DATETXT3]"),
        DATETXT4(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT4, "[DATETXT4]"),
        DATETXT5(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT5, "[DATETXT5]"),
        DATETXT6(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT6, "[DATETXT6]"),
        DATETXT7(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT7, "[DATETXT7]"),
        DATETXT8(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT8, "[DATETXT8]");

        public final String tag;
        public final CommonFormater formater;

        /**
         * Takes the formatter first and the tag second, the reverse of the field order.
         */
        private DateTag(CommonFormater formater, String tag) {
            this.tag = tag;
            this.formater = formater;
        }
    }

    public static enum MinimalMode {
        COLOR, PICTURE
    }

    /**
     * Maps the app's short language codes to locales; "jp" gives Japan, "zh1" Taiwan and "zh2"
     * China. Unknown codes and null fall through every equals test to Locale.US.
     */
    private static Locale getLocale(String lang) {
        return ("us".equals(lang)) ? Locale.US :
               ("fr".equals(lang)) ? Locale.FRANCE :
               ("it".equals(lang)) ? Locale.ITALY :
               ("no".equals(lang)) ? new Locale("no", "NO") :
               ("es".equals(lang)) ? new Locale("es", "ES") :
               ("nl".equals(lang)) ? new Locale("nl", "NL") :
               ("de".equals(lang)) ? Locale.GERMANY :
               ("jp".equals(lang)) ? Locale.JAPAN :
               ("pt".equals(lang)) ? new Locale("pt", "PT") :
               ("zh1".equals(lang)) ? Locale.TAIWAN :
               ("zh2".equals(lang)) ? Locale.CHINA :
                                      Locale.US;
    }

    /**
     * Applies the same locale rule as CommonFormater.getDateFormat but never throws: any exception
     * while reading settings, including a NullPointerException if the stored locale is null, is
     * logged and the device default locale is returned.
     */
    public static Locale getAppLocale() {
        try {
            String lang = Settings.getGbsettingsDatelocalisationLocale();
            if (lang.length() == 5 && lang.contains("_")) {
                return new Locale(lang.substring(0, 2), lang.substring(3));
            } else {
                return getLocale(Settings.getLang());
            }
        } catch (Exception e) {
            GBLog.e("LOCALE", "Problem on getting app Locale", e);
            return Locale.getDefault();
        }
    }

    /**
     * Lists the input patterns from the most detailed (with zone offset) to date only.
     */
    public static final CommonFormater[] FORMATERS = {
        DATE_INPUT_FORMATTER_GMT1,
        DATE_INPUT_FORMATTER_GMT2,
        DATE_INPUT_FORMATTER_WITHOUT_HOURS
    };

}
