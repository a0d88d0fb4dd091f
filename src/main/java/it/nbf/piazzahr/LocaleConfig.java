/*
 * Holds parallel arrays of language display names and their codes, index-matched.
 */
package it.nbf.piazzahr;

public final class LocaleConfig {

    public static final class LocaleValues {
        public static final String[] languageNames = {"Italiano"};
        public static final String[] languageCodes = {"IT"};
    }
}
