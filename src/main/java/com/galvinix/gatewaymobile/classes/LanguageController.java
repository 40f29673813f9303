/*
 * Maps display names of the supported languages to language codes and back, and keeps the names in
 * a fixed order for selection lists. A single instance is created on first use, with creation
 * inside a lock.
 */
package com.galvinix.gatewaymobile.classes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LanguageController {

    private static LanguageController instance;

    /**
     * Holds both directions in one map: names map to codes and codes map to names. As a result,
     * getShortName and getName do the same lookup, and each accepts either kind of key.
     */
    private Map<String, String> langMap = new HashMap<>();
    private ArrayList<String> names = new ArrayList<>();

    private LanguageController() {
        String[][] languages = {
                {"English(US)", "en"},
                {"Français", "fr"},
                {"Deutsch", "de"},
                {"Русский", "ru"},
                {"Čeština", "cs"},
                {"Português", "pt"},
                {"Türkçe", "tr"},
                {"Dansk", "da"},
                {"עברית", "he"},
                {"Ελληνικά", "el"},
                {"Italiano", "it"},
                {"Norsk", "nn"},
                {"Español", "es"},
                {"Slovenčina", "sk"},
                {"Română", "ro"},
                {"български", "bg"},
                {"Svenska", "sv"},
                {"Suomi", "fi"},
                {"Magyar", "hu"},
                {"Polski", "pl"}
        };

        for (int i = 0; i < 20; i++) {
            langMap.put(languages[i][0], languages[i][1]);
            names.add(i, languages[i][0]);
        }

        for (int i = 0; i < 20; i++) {
            langMap.put(languages[i][1], languages[i][0]);
        }
    }

    public static LanguageController getInstance() {
        if (instance == null) {
            synchronized (LanguageController.class) {
                if (instance == null)
                    instance = new LanguageController();
            }
        }
        return instance;
    }

    public String getShortName(String name) {
        return langMap.get(name);
    }

    public String getName(String lang) {
        return langMap.get(lang);
    }

    /**
     * Returns the internal list itself, so changes made by callers show up here.
     */
    public ArrayList<String> getNames() {
        return names;
    }

    /**
     * Turns a code into its name and returns that name's index in names; for example, "fr" gives
     * "Français" and position 1. An unknown code, or a name passed instead of a code, gives -1.
     */
    public int getNamePosition(String lang) {
        String sLang = langMap.get(lang);
        int position = -1;
        if (names.contains(sLang))
            position = names.indexOf(sLang);
        return position;
    }
}
