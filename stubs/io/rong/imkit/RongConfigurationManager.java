/* Stand-in for the IM SDK's UI kit (not served by any registry): the app's language: kept on the device, applied to
 * the contexts it wraps. */
package io.rong.imkit;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import io.rong.imkit.utilities.LangUtils;

public class RongConfigurationManager {
    private static final RongConfigurationManager INSTANCE = new RongConfigurationManager();
    private static final String PREFS = "RongKitConfiguration";
    private final Locale systemLocale = Locale.getDefault();

    public static RongConfigurationManager getInstance() {
        return INSTANCE;
    }

    /** The context with the chosen language; the given one when the app follows the system. */
    public Context getConfigurationContext(Context base) {
        Locale locale = getAppLocale(base).toLocale();
        if (locale == null) {
            return base;
        }
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }

    public LangUtils.RCLocale getAppLocale(Context context) {
        return LangUtils.RCLocale.valueOfLocale(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString("app_locale", LangUtils.RCLocale.LOCALE_AUTO.value()));
    }

    /** Keeps the choice and applies it to the context's resources and the application's. */
    @SuppressWarnings("deprecation")
    public void switchLocale(LangUtils.RCLocale locale, Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("app_locale", locale.value()).apply();
        Locale l = locale.toLocale() != null ? locale.toLocale() : systemLocale;
        Locale.setDefault(l);
        for (Context c : new Context[]{context, context.getApplicationContext()}) {
            Configuration configuration = c.getResources().getConfiguration();
            configuration.setLocale(l);
            c.getResources().updateConfiguration(configuration, c.getResources().getDisplayMetrics());
        }
    }

    /** The language the device had when the app started. */
    public Locale getSystemLocale() {
        return systemLocale;
    }
}
