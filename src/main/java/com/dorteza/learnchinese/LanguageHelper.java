/*
 * Stores the chosen language code under one preference key and uses it to pick strings and build
 * the language list. getSelectedLanguage and setSelectedLanguage read and write the key,
 * ensureDefaultLanguage seeds it from the device language when nothing is stored, and
 * getLocalizedString resolves resources in that language. languageCodes fixes the order of codes,
 * and loadLanguageNames gives each code a display name in its own language; getLanguages joins the
 * two into PhraseItem rows.
 */
package com.dorteza.learnchinese;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Locale helpers built on the "com.dorteza.learnchinese.LOCALE" preference, with static lookup
 * tables that are filled lazily on first use.
 */
public class LanguageHelper {

    /**
     * 24 codes, the same keys that loadLanguageNames fills. A code added here without a name would
     * get "" from getLanguageName and fail isSupportedLanguage.
     */
    public static final String languageCodes[] = new String[]{"en","zh","es","fr","de","pt","da","nl","ru","it","ja","no","pl","ro","sv","tr","cy","ar","ms","in","vi","ko","hi","th"};
    private static Map<String, String> languageNames = new HashMap<>();
    /**
     * Each flag is set only after its load has run. A second load would put the same pairs again,
     * so the map would not change.
     */
    private static boolean namesLoaded = false;
    private static Map<String, Integer> groupStringIds = new HashMap<>();
    private static boolean groupsLoaded = false;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static String getLocalizedString(Activity activity, int stringId) {


        //Get the preference
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String locale = prefs.getString("com.dorteza.learnchinese.LOCALE", "en");

        // The current configuration is copied so that only the locale differs, which makes the
        // string follow the stored language rather than the device one. setLocale and
        // createConfigurationContext need API 17, hence the TargetApi annotation.
        Configuration configuration = new Configuration(activity.getResources().getConfiguration());
        configuration.setLocale(new Locale(locale));
        return activity.createConfigurationContext(configuration).getResources().getString(stringId);
    }

    public static String getLocalizedGroupName(Activity activity, String group) {

        if(!groupsLoaded) {
            loadGroupNames();
            groupsLoaded = true;
        }

        // An unknown group key gives an empty string instead of a lookup with no resource id.
        if(groupStringIds.containsKey(group))
            return getLocalizedString(activity, groupStringIds.get(group));
        else
            return "";
    }
    public static String getLanguageName(String code) {

        if(!namesLoaded) {
            loadLanguageNames();
            namesLoaded = true;
        }

        if(languageNames.containsKey(code))
            return languageNames.get(code);
        else
            return "";
    }

    /**
     * Returns one item per code in languageCodes order, skipping "zh", which gives 23 items, with
     * only the stored language flagged. If the stored code is "zh" or unknown, no item is flagged.
     */
    public static ArrayList<PhraseItem> getLanguages(Activity activity) {
        ArrayList<PhraseItem> languages = new ArrayList<>();

        String selectedLanguage = getSelectedLanguage(activity);
        for(int i=0; i<languageCodes.length; i++) {
            if(!languageCodes[i].equals("zh")) {
                PhraseItem newLanguage = new PhraseItem(languageCodes[i], getLanguageName(languageCodes[i]));
                if(languageCodes[i].equals(selectedLanguage))
                    newLanguage.setSelected(true);
                languages.add(newLanguage);
            }
        }

        return languages;
    }

    /**
     * Maps each group key to its string resource id; getLocalizedGroupName turns the id into text
     * in the chosen language.
     */
    private static void loadGroupNames() {
        groupStringIds.put("greetings",R.string.group_greetings);
        groupStringIds.put("general_conversation",R.string.group_general_conversation);
        groupStringIds.put("numbers",R.string.group_numbers);
        groupStringIds.put("time_and_date",R.string.group_time_and_date);
        groupStringIds.put("directions",R.string.group_directions);
        groupStringIds.put("places",R.string.group_places);
        groupStringIds.put("transportation",R.string.group_transportation);
        groupStringIds.put("accommodation",R.string.group_accommodation);
        groupStringIds.put("provinces_and_towns",R.string.group_provinces_and_towns);
        groupStringIds.put("countries",R.string.group_countries);
        groupStringIds.put("weather",R.string.group_weather);
        groupStringIds.put("sightseeing",R.string.group_sightseeing);
        groupStringIds.put("driving",R.string.group_driving);
        groupStringIds.put("eating_out",R.string.group_eating_out);
        groupStringIds.put("fruits",R.string.group_fruits);
        groupStringIds.put("shopping",R.string.group_shopping);
        groupStringIds.put("dating",R.string.group_dating);
        groupStringIds.put("family",R.string.group_family);
        groupStringIds.put("hobbies",R.string.group_hobbies);
        groupStringIds.put("emergency",R.string.group_emergency);
        groupStringIds.put("feeling_sick",R.string.group_feeling_sick);
        groupStringIds.put("study",R.string.group_study);
        groupStringIds.put("occupations",R.string.group_occupations);
        groupStringIds.put("animals",R.string.group_animals);
        groupStringIds.put("colours",R.string.group_colours);
        groupStringIds.put("occasion",R.string.group_occasion);
        groupStringIds.put("body_parts",R.string.group_body_parts);
    }

    /**
     * Uses the same key and "en" default as getLocalizedString, so both agree before anything has
     * been stored.
     */
    public static String getSelectedLanguage(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        return prefs.getString("com.dorteza.learnchinese.LOCALE", "en");
    }

    private static void loadLanguageNames() {
        languageNames.put("en", "English");
        languageNames.put("zh", "中文");
        languageNames.put("es", "Español");
        languageNames.put("fr", "Français");
        languageNames.put("de", "Deutsch");
        languageNames.put("pt", "Português");
        languageNames.put("da", "Dansk");
        languageNames.put("nl", "Nederlands");
        languageNames.put("ru", "Русский");
        languageNames.put("it", "Italiano");
        languageNames.put("ja", "日本語");
        languageNames.put("no", "Norsk");
        languageNames.put("pl", "Język Polski, Polszczyzna");
        languageNames.put("ro", "Română");
        languageNames.put("sv", "Svenska");
        languageNames.put("tr", "Türkçe");
        languageNames.put("cy", "Cymraeg");
        languageNames.put("ar", "العربية");
        languageNames.put("ms", "Melayu");
        languageNames.put("in", "Indonesia");
        languageNames.put("vi", "Tiếng Việt");
        languageNames.put("ko", "한국어");
        languageNames.put("hi", "हिन्दी, हिंदी");
        languageNames.put("th", "ไทย");
    }

    /**
     * commit writes synchronously, so a getSelectedLanguage call made right after sees the new
     * value.
     */
    public static void setSelectedLanguage(Activity activity, String language) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("com.dorteza.learnchinese.LOCALE", language);
        editor.commit();
    }

    /**
     * Checks the name map, so "zh" counts as supported even though getLanguages leaves it out.
     */
    public static boolean isSupportedLanguage(String language) {
        if(!namesLoaded) {
            loadLanguageNames();
            namesLoaded = true;
        }

        if(!languageNames.containsKey(language))
            return false;
        else
            return true;
    }

    /**
     * Runs only when the key is absent, so a stored choice is never overwritten. Example: a device
     * language of "de" is stored as is, while one missing from the map, such as "fi", becomes
     * "en".
     */
    public static void ensureDefaultLanguage(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if(!prefs.contains("com.dorteza.learnchinese.LOCALE")) {
            String language = Locale.getDefault().getLanguage();
            if(!isSupportedLanguage(language))
                language = "en";
            setSelectedLanguage(activity, language);
        }
    }

}
