package host;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfraCheckTest {
    @Test
    public void signed() throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        assertEquals(1, c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES).signatures.length);
        assertEquals("OK", c.getString(com.furywing.travel.merge.R.string.ok));
    }
}
