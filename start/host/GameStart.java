/*
 * Boots the app under Robolectric and drives it by reflection: the loopback backend and an
 * evalString listener come first, then the activity is built, then each line of the calls file
 * invokes one static method. After setup and after every call, settle drains queued work so the
 * next line sees the effects of the one before. The backend is stopped in finally, even when a
 * call throws.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

import backend.SdkBackendServer;

/**
 * The program's start under Robolectric, its host: launches the app from its launcher with the
 * backend stand-in on loopback, then plays the script side from a calls file (-Dcalls=path; one call
 * a line: class, static method, string argument) and prints every string that reaches evalString.
 * Not a test: surefire runs it only when asked (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        SdkBackendServer.start(RuntimeEnvironment.getApplication());
        Cocos2dxJavascriptJavaBridge.addListener(script -> System.out.println("evalString: " + script));
        try {
            Robolectric.buildActivity(AppActivity.class).setup();
            settle();
            // The relative default path resolves against the working directory of the JVM that
            // runs the test.
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "start/calls.txt")))) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                // A limit of 3 keeps spaces inside the argument: "a.B run x y" gives class a.B,
                // method run and argument "x y". A line with only two words passes the empty
                // string.
                String[] call = line.split("\\s+", 3);
                System.out.println("call: " + line);
                // As the engine's reflection does: a static method that takes one string.
                Class.forName(call[0]).getMethod(call[1], String.class).invoke(null, call.length > 2 ? call[2] : "");
                settle();
            }
        } finally {
            SdkBackendServer.stop();
        }
    }

    /** Lets the main looper and the SDK's background work run for a while. */
    private static void settle() throws InterruptedException {
        // Ten rounds advance the main looper's clock by 5 seconds in all, running whatever falls
        // due. The 50 ms sleeps give background threads about half a second of real time.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }
}
