/*
 * Parses the settings file into one JSON object on first use and answers every getter by walking
 * it. The top level holds the language, the date formats and the "sections" array. Each section
 * has its title, URLs, flags, colours, margins, optional subsections and a "detail" object with
 * its fonts and colours. Sections are found by a linear scan of their ids on every call, and
 * nothing per section is cached. Missing values give the org.json defaults ("", 0 or false) unless
 * a getter names another.
 */
package com.obvizo.v2.data;

import android.graphics.Color;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings, read once from assets/settings.json. Colours are "#RRGGBB" or "#AARRGGBB"
 * strings there; margins are in dp.
 */
public final class Settings {

    /**
     * null until the first root() call succeeds.
     */
    private static JSONObject sSettings;

    private Settings() {
    }

    /**
     * synchronized so that two threads reading at once parse the file only once. A failed read
     * leaves the field null, so the next call tries again and throws again.
     */
    private static synchronized JSONObject root() {
        if (sSettings == null) {
            try {
                sSettings = new JSONObject(Utils.readStream(GBApplication.getAppAssetManager().open("settings.json")));
            } catch (Exception e) {
                throw new IllegalStateException("settings.json can't be read", e);
            }
        }
        return sSettings;
    }

    /** The section with this id, or null when there is none. */
    private static JSONObject section(String sectionId) {
        // The settings must have a "sections" array; without one, optJSONArray gives null and this
        // line throws.
        JSONArray sections = root().optJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) {
            // optString gives "" for a section without "id", and equals with a null sectionId is
            // false, so neither matches. With duplicate ids, the first section wins.
            if (sections.optJSONObject(i).optString("id").equals(sectionId)) {
                return sections.optJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject subsection(String sectionId, int index) {
        // An index past the end gives null, and the caller's optString then throws.
        return section(sectionId).optJSONArray("subsections").optJSONObject(index);
    }

    private static JSONObject detail(String sectionId) {
        // Every detail getter needs the section to have a "detail" object.
        return section(sectionId).optJSONObject("detail");
    }

    private static JSONObject font(String sectionId, String name) {
        // Font getters need that object under "titleFont", "subtitleFont" or "textFont".
        return detail(sectionId).optJSONObject(name);
    }

    /** 0 when the colour is unset. */
    private static int color(String value) {
        // Color.parseColor gives the packed ARGB int: "#FF0000" becomes 0xFFFF0000, and
        // "#80FF0000" keeps 0x80 as alpha. An unrecognised string throws IllegalArgumentException;
        // 0 is fully transparent.
        return Utils.isStringValid(value) ? Color.parseColor(value) : 0;
    }

    private static int margin(String sectionId, String side, boolean inPixels) {
        // A side missing from "margin" gives 0; the section must have a "margin" object.
        int dp = section(sectionId).optJSONObject("margin").optInt(side);
        // With inPixels true, the dp value goes through UiUtils.convertDpToPixel with the app
        // context; with false, the dp is returned as stored.
        return inPixels ? UiUtils.convertDpToPixel(dp, GBApplication.getAppContext()) : dp;
    }

    private static String dateLocalisation(String key) {
        // A missing format key gives "".
        return root().optJSONObject("datelocalisation").optString(key);
    }

    public static String getLang() {
        // The top-level "lang" string, or "" when absent.
        return root().optString("lang");
    }

    public static String getGbsettingsDatelocalisationLocale() {
        return dateLocalisation("locale");
    }

    public static String getGbsettingsDatelocalisationFormathour() {
        return dateLocalisation("formathour");
    }

    public static String getGbsettingsDatelocalisationFormattxt1() {
        return dateLocalisation("formattxt1");
    }

    public static String getGbsettingsDatelocalisationFormattxt2() {
        return dateLocalisation("formattxt2");
    }

    public static String getGbsettingsDatelocalisationFormattxt3() {
        return dateLocalisation("formattxt3");
    }

    public static String getGbsettingsDatelocalisationFormattxt4() {
        return dateLocalisation("formattxt4");
    }

    public static String getGbsettingsDatelocalisationFormattxt5() {
        return dateLocalisation("formattxt5");
    }

    public static String getGbsettingsDatelocalisationFormattxt6() {
        return dateLocalisation("formattxt6");
    }

    public static String getGbsettingsDatelocalisationFormattxt7() {
        return dateLocalisation("formattxt7");
    }

    public static String getGbsettingsDatelocalisationFormattxt8() {
        return dateLocalisation("formattxt8");
    }

    /**
     * In the file's order. RootActivity opens the first one when no valid section id is given, so
     * the file needs at least one section.
     */
    public static List<String> getGbsettingsSectionsIds() {
        JSONArray sections = root().optJSONArray("sections");
        List<String> ids = new ArrayList<String>(sections.length());
        for (int i = 0; i < sections.length(); i++) {
            ids.add(sections.optJSONObject(i).optString("id"));
        }
        return ids;
    }

    public static boolean hasSection(String sectionId) {
        // The one getter that accepts an unknown or null id; all the others need an existing
        // section.
        return section(sectionId) != null;
    }

    public static SettingsConstants.TemplateType getGbsettingsSectionsTemplate(String sectionId) {
        // The "template" string must exactly match a TemplateType constant name; a missing one
        // gives "", and valueOf throws.
        return SettingsConstants.TemplateType.valueOf(section(sectionId).optString("template"));
    }

    public static String getGbsettingsSectionsTitle(String sectionId) {
        // Shown as the navbar title on the detail screen.
        return section(sectionId).optString("title");
    }

    public static String getGbsettingsSectionsContentUrl(String sectionId) {
        // Relative to the app's base URL or absolute; DataManager.getItems makes it absolute.
        return section(sectionId).optString("contentUrl");
    }

    /** "" when the section has no search. */
    public static String getGbsettingsSectionsSearchUrl(String sectionId) {
        return section(sectionId).optString("searchUrl");
    }

    public static SettingsConstants.CategoryTemplate getGbsettingsSectionsCategoryTemplate(String sectionId) {
        // Without "categoryTemplate", the name "NONE" is looked up.
        return SettingsConstants.CategoryTemplate.valueOf(section(sectionId).optString("categoryTemplate", "NONE"));
    }

    public static int getGbsettingsSectionsSubsectionsCount(String sectionId) {
        JSONArray subsections = section(sectionId).optJSONArray("subsections");
        // 0 when the section has no "subsections"; MapsListPagerAdapter then shows one page of the
        // whole section.
        return subsections == null ? 0 : subsections.length();
    }

    public static String getGbsettingsSectionsSubsectionsTitle(String sectionId, int index) {
        return subsection(sectionId, index).optString("title");
    }

    public static String getGbsettingsSectionsSubsectionsContentUrl(String sectionId, int index) {
        // Used in place of the section's URL when DataManager.getItems gets a subsection index of
        // 0 or more.
        return subsection(sectionId, index).optString("contentUrl");
    }

    public static boolean getGbsettingsSectionsDisplaylist(String sectionId) {
        // Absent flags read as false.
        return section(sectionId).optBoolean("displayList");
    }

    public static boolean getGbsettingsSectionsDisplaylistfirst(String sectionId) {
        return section(sectionId).optBoolean("displayListFirst");
    }

    public static boolean getGbsettingsSectionsIsrtl(String sectionId) {
        return section(sectionId).optBoolean("isRtl");
    }

    /** null when the section has no custom CSS. */
    public static String getGbsettingsSectionsCustomcss(String sectionId) {
        // The null fallback applies only when the key is absent.
        return section(sectionId).optString("customCss", null);
    }

    public static int getGbsettingsSectionsSeparatorcolor(String sectionId) {
        return color(section(sectionId).optString("separatorColor"));
    }

    public static String getGbsettingsSectionsSeparatortype(String sectionId) {
        return section(sectionId).optString("separatorType");
    }

    public static int getGbsettingsSectionsMarginTop(String sectionId, boolean inPixels) {
        return margin(sectionId, "top", inPixels);
    }

    public static int getGbsettingsSectionsMarginBottom(String sectionId, boolean inPixels) {
        return margin(sectionId, "bottom", inPixels);
    }

    public static int getGbsettingsSectionsMarginLeft(String sectionId, boolean inPixels) {
        return margin(sectionId, "left", inPixels);
    }

    public static int getGbsettingsSectionsMarginRight(String sectionId, boolean inPixels) {
        return margin(sectionId, "right", inPixels);
    }

    public static int getGbsettingsSectionDetailListbackgroundcolor(String sectionId) {
        return color(detail(sectionId).optString("listBackgroundColor"));
    }

    /** From 0 (transparent) to 1 (opaque). */
    public static float getGbsettingsSectionDetailListbackgroundopacity(String sectionId) {
        // Without a value the list background is opaque, 1.
        return (float) detail(sectionId).optDouble("listBackgroundOpacity", 1);
    }

    public static String getGbsettingsSectionDetailTitlefontFonttype(String sectionId) {
        return font(sectionId, "titleFont").optString("fontType");
    }

    public static int getGbsettingsSectionDetailTitlefontSize(String sectionId) {
        // 0 when the font has no "size".
        return font(sectionId, "titleFont").optInt("size");
    }

    public static int getGbsettingsSectionDetailTitlefontColor(String sectionId) {
        // Font colours go through the same parsing, so an unset one gives 0.
        return color(font(sectionId, "titleFont").optString("color"));
    }

    public static String getGbsettingsSectionDetailTitlefontUrl(String sectionId) {
        return font(sectionId, "titleFont").optString("url");
    }

    public static String getGbsettingsSectionDetailSubtitlefontFonttype(String sectionId) {
        return font(sectionId, "subtitleFont").optString("fontType");
    }

    public static int getGbsettingsSectionDetailSubtitlefontSize(String sectionId) {
        return font(sectionId, "subtitleFont").optInt("size");
    }

    public static int getGbsettingsSectionDetailSubtitlefontColor(String sectionId) {
        return color(font(sectionId, "subtitleFont").optString("color"));
    }

    public static String getGbsettingsSectionDetailSubtitlefontUrl(String sectionId) {
        return font(sectionId, "subtitleFont").optString("url");
    }

    public static String getGbsettingsSectionDetailTextfontFonttype(String sectionId) {
        return font(sectionId, "textFont").optString("fontType");
    }

    public static int getGbsettingsSectionDetailTextfontSize(String sectionId) {
        return font(sectionId, "textFont").optInt("size");
    }

    public static int getGbsettingsSectionDetailTextfontColor(String sectionId) {
        return color(font(sectionId, "textFont").optString("color"));
    }

    public static String getGbsettingsSectionDetailTextfontUrl(String sectionId) {
        return font(sectionId, "textFont").optString("url");
    }

    public static int getGbsettingsSectionDetailLinkcolor(String sectionId) {
        return color(detail(sectionId).optString("linkColor"));
    }

    public static int getGbsettingsSectionDetailBordercolor(String sectionId) {
        return color(detail(sectionId).optString("borderColor"));
    }

    public static int getGbsettingsSectionDetailButtonbackgroundcolor(String sectionId) {
        // Button colours come straight from "detail", not from a font object.
        return color(detail(sectionId).optString("buttonBackgroundColor"));
    }

    public static String getGbsettingsSectionDetailButtonbackgroundtextureImageurl(String sectionId) {
        return detail(sectionId).optString("buttonBackgroundTextureUrl");
    }

    public static int getGbsettingsSectionDetailButtontextcolor(String sectionId) {
        return color(detail(sectionId).optString("buttonTextColor"));
    }
}
