/*
 * Provides a GregorianCalendar that returns its own Russian short month names, with one shared
 * instance cached per Locale. getInstance is synchronized, so concurrent first calls for a locale
 * create a single entry. The cached objects are mutable, so callers such as DateTimeUtils clone
 * them before setting a time.
 */
package ru.welvilio.utils.tools;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

public class RHCalendar extends GregorianCalendar {

    public static final Locale RUS = new Locale("ru", "RU");

    @SuppressWarnings("unused")
    protected static final String TAG = RHCalendar.class.getSimpleName();

    protected static HashMap<Locale, RHCalendar> sInstances = new HashMap<>();

    public RHCalendar(Locale locale) {
        super(locale);
    }


    public static synchronized RHCalendar getInstance(Locale locale) {
        if (!sInstances.containsKey(locale)) {
            sInstances.put(locale, new RHCalendar(locale));
        }
        return sInstances.get(locale);
    }


    @Override
    public String getDisplayName(int fieldId, int styleId, Locale locale) {
        // Only the language is compared, so ru, ru_RU or any other Russian-language locale uses
        // the table. Every other field, style or language goes to the library.
        if (locale.getLanguage().equals(RUS.getLanguage())) {
            if (fieldId == Calendar.MONTH && styleId == Calendar.SHORT) {
                return getShortRusMonthName();
            } else {
                return super.getDisplayName(fieldId, styleId, locale);
            }
        } else {
            return super.getDisplayName(fieldId, styleId, locale);
        }
    }

    protected String getShortRusMonthName() {
        // Reads this calendar's own MONTH field, so the name follows whatever time was last set on
        // this instance.
        switch (get(MONTH)) {
            case JANUARY:
                return "янв";
            case FEBRUARY:
                return "фев";
            case MARCH:
                return "мар";
            case APRIL:
                return "апр";
            case MAY:
                return "май";
            case JUNE:
                return "июн";
            case JULY:
                return "июл";
            case AUGUST:
                return "авг";
            case SEPTEMBER:
                return "сен";
            case OCTOBER:
                return "окт";
            case NOVEMBER:
                return "ноя";
            case DECEMBER:
                return "дек";
        }

        return super.getDisplayName(MONTH, Calendar.SHORT, RUS);
    }

}
