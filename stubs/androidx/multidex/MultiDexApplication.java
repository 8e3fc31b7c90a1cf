// Stand-in for androidx multidex's Application base: one dex file here, so a plain Application.
package androidx.multidex;

import android.app.Application;

/**
 * Empty here, unlike androidx, whose attachBaseContext calls MultiDex.install.
 */
public class MultiDexApplication extends Application {
}
