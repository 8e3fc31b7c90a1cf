// Stand-in for the cocos2d-x engine's Java-to-script bridge: no script engine here; each string goes to the log and to the listeners.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {
    /** Hears each string handed to the script side. */
    public interface Listener {
        void onEval(String js);
    }

    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(Listener l) {
        listeners.add(l);
    }

    public static void removeListener(Listener l) {
        listeners.remove(l);
    }

    /** Returns how many listeners heard the string. */
    public static int evalString(String js) {
        Log.i("Cocos2dxJS", js);
        for (Listener l : listeners)
            l.onEval(js);
        return listeners.size();
    }
}
