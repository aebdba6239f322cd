/*
 * Robolectric tests of the date formatters and the app locale, both of which come from the
 * settings that Settings loads. settings() forces that load, then reaches the private static
 * sSettings JSONObject by reflection so a test can edit it in place. After each test, the field is
 * set back to null so edits do not carry over.
 */
package com.obvizo.v2;

import static org.junit.Assert.assertEquals;

import com.obvizo.v2.data.Settings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.GregorianCalendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DatesTest {

    /**
     * GregorianCalendar months count from 0, so 2 is March: Wednesday 5 March 2014 at 15:05, in
     * the default time zone.
     */
    private static final Date MARCH_5_2014_1505 = new GregorianCalendar(2014, 2, 5, 15, 5).getTime();

    /** The settings as Settings read them, changed here for one test. */
    private static JSONObject settings() throws Exception {
        // Called only so that Settings fills sSettings before the field is read; its result is
        // ignored.
        Settings.getLang();
        Field field = Settings.class.getDeclaredField("sSettings");
        field.setAccessible(true);
        return (JSONObject) field.get(null);
    }

    @After
    public void reloadSettings() throws Exception {
        Field field = Settings.class.getDeclaredField("sSettings");
        field.setAccessible(true);
        // Clearing the field after every test keeps one test's edits from reaching the next.
        field.set(null, null);
    }

    /** The formatters print the settings' patterns ("c" read as "E") in the settings' locale. */
    @Test
    public void formattersUseTheSettingsPatternsAndLocale() {
        // The expected output shows the settings' locale is French, and shows that DATETXT1 prints
        // the weekday, a two-digit day, the month name and the year.
        assertEquals("mercredi 05 mars 2014", CommonConstants.DateTag.DATETXT1.formater.getDateFormat().format(MARCH_5_2014_1505));
        assertEquals("15:05", CommonConstants.DateTag.HEURE.formater.getDateFormat().format(MARCH_5_2014_1505));
        assertEquals("3:05PM", CommonConstants.DATE_OUTPUT_FORMATTER_hmmaa.getDateFormat().format(MARCH_5_2014_1505));
        assertEquals(Locale.FRANCE, CommonConstants.getAppLocale());
    }

    /** A locale that is not "ll_CC" falls back on the language code, and an unknown code on US English. */
    @Test
    public void localeFallsBackOnTheLanguage() throws Exception {
        JSONObject settings = settings();
        settings.getJSONObject("datelocalisation").put("locale", "de");
        settings.put("lang", "de");
        // The locale "de" is not of the ll_CC form, so the language gives Germany. A newly built
        // CommonFormater picks up the change, as the German month name shows.
        assertEquals(Locale.GERMANY, CommonConstants.getAppLocale());
        assertEquals("März", new CommonConstants.CommonFormater("MMMM").getDateFormat().format(MARCH_5_2014_1505));
        settings.put("lang", "es");
        assertEquals(new Locale("es", "ES"), CommonConstants.getAppLocale());
        assertEquals("marzo", new CommonConstants.CommonFormater("MMMM").getDateFormat().format(MARCH_5_2014_1505));
        // An unrecognised language code falls back on US English.
        settings.put("lang", "xx");
        assertEquals(Locale.US, CommonConstants.getAppLocale());
        assertEquals("March", new CommonConstants.CommonFormater("MMMM").getDateFormat().format(MARCH_5_2014_1505));
    }

    /** Settings that can't be read give the device's locale. */
    @Test
    public void unreadableSettingsGiveTheDeviceLocale() throws Exception {
        // Without its datelocalisation object, the settings can't give a locale.
        settings().remove("datelocalisation");
        assertEquals(Locale.getDefault(), CommonConstants.getAppLocale());
    }
}
