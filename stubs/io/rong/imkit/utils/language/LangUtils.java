/*
 * Stand-in for the IM kit (the SDK can't be had): the app's language, from its locale.
 */
package io.rong.imkit.utils.language;

import android.content.Context;

public class LangUtils {

    public static RCLocale getCurrentLanguage(Context context) {
        String language = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        return RCLocale.LOCALE_CHINA.value().equals(language) ? RCLocale.LOCALE_CHINA : RCLocale.LOCALE_US;
    }

    public static class RCLocale {
        public static final RCLocale LOCALE_CHINA = new RCLocale("zh");
        public static final RCLocale LOCALE_US = new RCLocale("en");

        private final String value;

        private RCLocale(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }
}
