// Stand-in for the support library's MultiDex: this host loads all classes itself, nothing to install.
package android.support.multidex;

import android.content.Context;
import android.util.Log;

public class MultiDex {
    public static void install(Context context) {
        Log.i("MultiDex", "install: nothing to install on this host");
    }
}
