/*
 * Gives packages a signing certificate under Robolectric: whatever package info the parent shadow
 * returns gets one fixed Signature when it carries none.
 */
package host;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The host's part of an install: Robolectric installs the package without a signing certificate,
 * so this gives it one, as signing the app would.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class SignedPackageManagerShadow extends ShadowApplicationPackageManager {
    private static final Signature CERTIFICATE = new Signature("3082010a0282010100c3a1f0e2");

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        PackageInfo info = super.getPackageInfo(packageName, flags);
        // Only an absent array is filled, so a package that already has signatures keeps them. The
        // flags are not checked, so the certificate is added even when GET_SIGNATURES was not
        // asked for.
        if (info.signatures == null) {
            info.signatures = new Signature[] {CERTIFICATE};
        }
        return info;
    }
}
