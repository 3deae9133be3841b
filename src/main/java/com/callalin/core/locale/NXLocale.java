package com.callalin.core.locale;

/**
 * The SDK's locales and countries, and the code numbers the game names them by (countries by
 * their calling code).
 */
public class NXLocale {

    /**
     * Code numbers run from 1 to 5, and getLocaleFromCodeNumber looks locales up by them. A
     * repeated number would make the later locale unreachable, because the first match wins.
     */
    public enum LOCALE {
        KO_KR(1, "ko_KR"),
        EN_US(2, "en_US"),
        JA_JP(3, "ja_JP"),
        ZH_CN(4, "zh_CN"),
        ZH_TW(5, "zh_TW");

        private final int codeNumber;
        private final String localeCode;

        LOCALE(int codeNumber, String localeCode) {
            this.codeNumber = codeNumber;
            this.localeCode = localeCode;
        }

        public String getLocaleCode() {
            return localeCode;
        }
    }

    /**
     * Code numbers are calling codes, so they vary in length, e.g. 1 or 886.
     * getCountryFromCodeNumber returns the first match, so each number must stay unique.
     */
    public enum COUNTRY {
        Korea(82, "KR"),
        UnitedStates(1, "US"),
        Japan(81, "JP"),
        China(86, "CN"),
        Taiwan(886, "TW");

        private final int codeNumber;
        private final String countryCode;

        COUNTRY(int codeNumber, String countryCode) {
            this.codeNumber = codeNumber;
            this.countryCode = countryCode;
        }

        public String getCountryCode() {
            return countryCode;
        }
    }

    /** null when no locale has the number. */
    public static LOCALE getLocaleFromCodeNumber(int codeNumber) {
        // This is a linear scan over the constants in declaration order. Any number not listed
        // gives null.
        for (LOCALE locale : LOCALE.values()) {
            if (locale.codeNumber == codeNumber) {
                return locale;
            }
        }
        return null;
    }

    /** null when no country has the calling code. */
    public static COUNTRY getCountryFromCodeNumber(int codeNumber) {
        for (COUNTRY country : COUNTRY.values()) {
            if (country.codeNumber == codeNumber) {
                return country;
            }
        }
        return null;
    }
}
