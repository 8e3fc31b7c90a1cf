/*
 * Shared test helpers. settle drains the main looper and the SDK's worker thread. settings exposes
 * the loaded configuration for in-place edits. resetBilling clears the billing singletons,
 * reaching private static fields through reflection.
 */
package host;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cytenia.base.SdkParams;
import com.cytenia.base.ZeusOSSDK;
import com.cytenia.googleiap.BillingClientManager;
import com.cytenia.googleiap.IapManager;
import com.cytenia.googleiap.ProductManager;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What the tests share: letting the SDK's work run, and the billing singletons of a new process.
 */
public final class TestHost {
    private TestHost() {}

    /**
     * Runs the main looper and waits until the SDK's background thread has done its work; three
     * passes, since replies there post more work.
     */
    public static void settle() throws InterruptedException {
        // Each pass idles the main looper, then posts a countdown to the SDK thread; the latch
        // opens once that thread reaches the posted task.
        for (int i = 0; i < 3; i++) {
            shadowOf(getMainLooper()).idle();
            CountDownLatch latch = new CountDownLatch(1);
            ZeusOSSDK.getInstance().post(latch::countDown);
            // Fails the test if the SDK thread does not reach the task within 15 seconds.
            assertTrue(latch.await(15, TimeUnit.SECONDS));
        }
        // A last idle delivers whatever the final pass posted back to the main thread.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The settings that SdkParams loaded, to change in place until the next init reads the file.
     */
    public static JSONObject settings() throws ReflectiveOperationException {
        // Returns the static config object itself, not a copy, so edits to it are seen by the SDK.
        Field config = SdkParams.class.getDeclaredField("config");
        config.setAccessible(true);
        return (JSONObject) config.get(null);
    }

    /**
     * As on a new process: IapManager and BillingClientManager start unconnected, and
     * ProductManager reads the catalogue anew.
     */
    public static void resetBilling() throws ReflectiveOperationException {
        for (Class<?> c : new Class<?>[] {IapManager.class, BillingClientManager.class, ProductManager.class}) {
            // Each class must declare a static field named instance; if one is missing,
            // NoSuchFieldException propagates to the caller.
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
