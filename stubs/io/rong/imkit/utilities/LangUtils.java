/* Stand-in for the IM SDK's UI kit (not served by any registry): the languages the app can be switched to. */
package io.rong.imkit.utilities;

import java.util.Locale;

public class LangUtils {
    public enum RCLocale {
        /** Follow the system's language. */
        LOCALE_AUTO("auto", null),
        LOCALE_CHINA("zh", Locale.CHINA),
        LOCALE_US("en", Locale.US);

        private final String value;
        private final Locale locale;

        RCLocale(String value, Locale locale) {
            this.value = value;
            this.locale = locale;
        }

        public String value() {
            return value;
        }

        /** The locale it stands for; null for LOCALE_AUTO. */
        public Locale toLocale() {
            return locale;
        }

        public static RCLocale valueOfLocale(String value) {
            for (RCLocale l : values()) {
                if (l.value.equals(value)) {
                    return l;
                }
            }
            return LOCALE_AUTO;
        }
    }
}
