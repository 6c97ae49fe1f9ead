/*
 * At process start, stores the application context and a main-looper handler in static fields,
 * makes a non-dark ThemeInfo active, then applies the selected account's stored appearance
 * settings.
 */
package org.telegram.messenger;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import org.telegram.ui.ActionBar.Theme;

public class ApplicationLoader extends Application {

    public static volatile Context applicationContext;
    public static volatile Handler applicationHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        applicationHandler = new Handler(applicationContext.getMainLooper());
        Theme.applyTheme(new Theme.ThemeInfo(false));
        // Needs applicationContext already set, since getMainSettings reads it.
        HsAppearanceSettings.applyLocal(UserConfig.selectedAccount, MessagesController.getMainSettings(UserConfig.selectedAccount));
    }
}
