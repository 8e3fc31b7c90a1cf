/*
 * Gathers several device identifiers and folds them into one SHA-1 hex fingerprint, and handles
 * runtime permission requests for phone state and storage. getDeviceId calls the individual
 * getters, each of which catches its own exceptions and then returns an empty string instead of
 * failing. checkPermissionPhoneState and per_external_storage store the caller's listener in one
 * shared field and request code 990. The activity must forward its permission results to
 * onRequestPermissionsResult, which fires that listener once and clears it. The other helpers open
 * brand-specific permission settings screens, show a one-button dialog on the UI thread, copy
 * files, map country codes and draw random numbers.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.furywing.travel.merge.R;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class DeviceIdUtil {
    /**
     * Both permission requests use this code, and onRequestPermissionsResult acts only on results
     * that carry it, so both report to the same listener.
     */
    public static final int REQUEST_APPLY_PERM = 990;

    /**
     * Returns a six-slot array: 0 IMEI, 1 Android ID, 2 serial, 3 build-derived UUID without
     * dashes, 4 fingerprint, 5 MEID. Slots may hold empty strings, or null when the platform
     * returns null. Slot 4 is always set: it holds the uppercase SHA-1 hex of the joined
     * identifiers, or a random dashless UUID when nothing could be hashed.
     */
    public static String[] getDeviceId(Context context) {
        StringBuilder deviceId = new StringBuilder();
        String[] deviceids = new String[6];

        String imei = getIMEI(context);
        deviceids[0] = imei;
        String androidid = getAndroidId(context);
        deviceids[1] = androidid;
        String serial = getSERIAL();
        deviceids[2] = serial;
        String uuid = getDeviceUUID().replace("-", "");
        deviceids[3] = uuid;
        // The MEID is stored in slot 5 but is not part of the hashed fingerprint below.
        String meid = getMEID(context);
        deviceids[5] = meid;
        SDKWrapper.n7jlog(
                "imei:" + imei + ",androidid:" +
                androidid + ",serial:" + serial + ",uuid:" + uuid + ",meid:" + meid);
        // Each non-empty identifier is appended with a trailing "|", and the UUID goes last
        // without one. For example, an empty IMEI, Android ID "a1", serial "s9" and uuid "u7" give
        // "a1|s9|u7". Because empty values are skipped, a missing source changes the string
        // instead of leaving a blank field.
        if (imei != null && imei.length() > 0) {
            deviceId.append(imei);
            deviceId.append("|");
        }
        if (androidid != null && androidid.length() > 0) {
            deviceId.append(androidid);
            deviceId.append("|");
        }
        if (serial != null && serial.length() > 0) {
            deviceId.append(serial);
            deviceId.append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            deviceId.append(uuid);
        }
        // Hashing happens only when at least one identifier contributed something.
        if (deviceId.length() > 0) {
            try {
                // If the digest fails, getHashByString returns zero bytes, so sha1enc is "" and
                // the length check below falls through to the random fallback instead of
                // returning.
                byte[] sha1 = getHashByString(deviceId.toString());
                String sha1enc = bytesToHex(sha1);
                deviceids[4] = sha1enc;
                if (sha1enc != null && sha1enc.length() > 0)
                    return deviceids;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // This fallback is reached when every identifier was empty or hashing failed. Each such
        // call produces a new random value, so the fingerprint is then not stable from one call to
        // the next.
        deviceids[4] = UUID.randomUUID().toString().replace("-", "");
        return deviceids;
    }

    //获取设备IMEI
    public static String getIMEI(Context context) {
        // It starts as "" so that any reflective failure, such as a missing method or a refused
        // permission, returns an empty string.
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> c = telephonyManager.getClass();
            // getImei is looked up by reflection at run time. If no such public method exists, the
            // NoSuchMethodException lands in the catch below.
            Method getImei = c.getMethod("getImei");
            imei = (String) getImei.invoke(telephonyManager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return imei;
    }

    //获取设备MEID
    public static String getMEID(Context context) {
        String meid = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Exceptions are caught and leave meid as "". A null returned by this call is passed
            // through unchanged.
            meid = telephonyManager.getMeid();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return meid;
    }

    //获取设备ANDROID ID
    public static String getAndroidId(Context context) {
        String android_id = "";
        try {
            android_id =
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return android_id;
    }

    public static String getSERIAL() {
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return serial;
    }

    private static String getDeviceUUID() {
        String uuid = "";
        try {
            // Each Build string adds one digit, its length modulo 10, after a fixed prefix. For
            // example, lengths BOARD 7, BRAND 6 and DEVICE 12 add "762". The string changes only
            // when one of these field lengths changes.
            String buildDigits = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                    + Build.DEVICE.length() % 10
                    + Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10
                    + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;

            // 序列号（sn）
            String serial = Build.SERIAL;
            // The UUID's two 64-bit halves are the int hash codes of the digit string and of the
            // serial, sign-extended to long. Both inputs are deterministic, so the same build
            // values always give the same UUID.
            UUID deviceUuid = new UUID(buildDigits.hashCode(), serial.hashCode());
            uuid = deviceUuid.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return uuid;
    }

    /**
     * Returns "2" followed by the 32 hex digits of a name-based UUID of the Android ID's bytes.
     * The same Android ID therefore always yields the same 33-character string.
     */
    public static String getUdid(Context context) {
        StringBuilder sb = new StringBuilder();
        UUID uuid = UUID.nameUUIDFromBytes(getAndroidId(context).getBytes());
        sb.append("2");
        sb.append(uuid.toString().replace("-", ""));
        return sb.toString();
    }

    /**
     * Returns the 20-byte SHA-1 digest of the UTF-8 bytes of s. If getInstance or getBytes throws,
     * it returns an empty array, and callers detect the failure by that empty result.
     */
    private static byte[] getHashByString(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            return digest.digest(s.getBytes("utf-8"));
        } catch (Exception ex) {
            return "".getBytes();
        }
    }

    /**
     * Writes two hex digits per byte. Masking with 0xFF turns a negative byte such as -1 into 255,
     * giving "ff" instead of a sign-extended "ffffffff". An empty array gives "".
     */
    private static String bytesToHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            String temp = Integer.toHexString(b[i] & 0xFF);
            // Values below 16 produce a single digit, for example 0x0A gives "a", so the leading
            // "0" keeps every byte at two characters.
            if (temp.length() == 1) {
                sb.append("0");
            }
            sb.append(temp);
        }
        // The locale is fixed so the uppercase result does not depend on the device locale.
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * One pending listener is shared by both permission requests. A second request made before the
     * first result arrives replaces it, and onRequestPermissionsResult clears it after one
     * callback.
     */
    private static CheckPermissionLister cplister;

    //询问设置权限的回调处理
    public static interface CheckPermissionLister {
        void onPermissionOK();

        /**
         * The code is -1 when the first result was a denial and -2 for any other outcome,
         * including an empty result.
         */
        void onPermissionFail(int code);
    }

    //检查权限
    public static void checkPermissionPhoneState(
            final Activity activity, CheckPermissionLister lister) {
        // When the permission is already held, the listener is called right away and not stored.
        // Otherwise it runs later from onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(
                activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
        //申请READ_PHONE_STATE权限
        {
            cplister = lister;
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_APPLY_PERM);
        } else {
            lister.onPermissionOK();
        }
    }

    // 权限处理函数
    public static void onRequestPermissionsResult(
            Context context, int requestCode, String[] permissions, int[] grantResults) {
        // context must be an Activity, or this cast throws ClassCastException.
        final Activity activity = (Activity) context;
        // Results with any other request code are ignored and leave cplister unchanged.
        if (requestCode == REQUEST_APPLY_PERM) {
            // Only the first result is checked. For the storage request, that is the READ
            // permission. A cancelled request has no results and fails with -2.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SDKWrapper.n7jlog("imei:permission is granted after requested！");
                // cplister is set only when a request was actually made, so each branch checks it
                // for null. Clearing it afterwards means a repeated result cannot fire the
                // listener twice.
                if (cplister != null) {
                    cplister.onPermissionOK();
                    cplister = null;
                }
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                SDKWrapper.n7jlog("imei:permission is not granted after requested！");
                if (cplister != null) {
                    cplister.onPermissionFail(-1);
                    cplister = null;
                }
            } else {
                SDKWrapper.n7jlog("imei:permission is not granted after requested！");
                if (cplister != null) {
                    cplister.onPermissionFail(-2);
                    cplister = null;
                }
            }
        }
    }

    // 跳转到权限设置，按手机品牌选择设置页面
    public static void toSetting(Activity activity) {
        // The brand is compared in lower case, so "Xiaomi" and "XIAOMI" both match. Unknown brands
        // go straight to the standard app details screen.
        String brand = Build.BRAND;
        if (TextUtils.equals(brand.toLowerCase(), "redmi")
                || TextUtils.equals(brand.toLowerCase(), "xiaomi"))
            gotoMiuiPermission(activity);
        else if (TextUtils.equals(brand.toLowerCase(), "meizu"))
            gotoMeizuPermission(activity);
        else if (TextUtils.equals(brand.toLowerCase(), "huawei")
                || TextUtils.equals(brand.toLowerCase(), "honor"))
            gotoHuaweiPermission(activity);
        else
            safedk_Activity_startActivity(activity, getAppDetailSettingIntent(activity));
    }

    /**
     * Tries two MIUI security center components in turn, then the app details screen. Each
     * fallback runs only if startActivity throws, for example when the named component does not
     * exist.
     */
    private static void gotoMiuiPermission(Activity activity) {
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.setComponent(componentName);
            // The package name is passed in the extra that the target editor reads.
            intent.putExtra("extra_pkgname", activity.getPackageName());
            safedk_Activity_startActivity(activity, intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.setComponent(componentName);
                intent.putExtra("extra_pkgname", activity.getPackageName());
                safedk_Activity_startActivity(activity, intent);
            } catch (Exception e1) {
                safedk_Activity_startActivity(activity, getAppDetailSettingIntent(activity));
            }
        }

    }

    private static void gotoMeizuPermission(Activity activity) {

        try {
            // This is an implicit intent, so if no activity handles the action the exception sends
            // the user to the app details screen instead.
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", activity.getPackageName());
            safedk_Activity_startActivity(activity, intent);
        } catch (Exception e) {
            e.printStackTrace();
            safedk_Activity_startActivity(activity, getAppDetailSettingIntent(activity));
        }
    }

    private static void gotoHuaweiPermission(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp =
                    new ComponentName(
                            "com.huawei.systemmanager",
                            "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(comp);
            safedk_Activity_startActivity(activity, intent);
        } catch (Exception e) {
            e.printStackTrace();
            safedk_Activity_startActivity(activity, getAppDetailSettingIntent(activity));
        }
    }

    /**
     * Builds an intent for the system app details settings page of this package, using a
     * "package:" URI. Every brand path falls back to this page.
     */
    private static Intent getAppDetailSettingIntent(Activity activity) {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        return localIntent;
    }

    // 强制关闭进程
    public static void exit(Activity activity) {
        // The current process is killed immediately, and System.exit follows as a second way to
        // end it.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    // 提示对话框回调
    public static interface ConfirmDlgClick {
        void onClick();
    }

    // 提示对话框，在UI线程中显示
    public static void confirmDialog(
            final Activity activity, final String title, final String msg, final ConfirmDlgClick cb) {
        // The dialog is built inside a Runnable posted to the UI thread, so callers may invoke
        // this from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle(title);
                builder.setMessage(msg);
                // The single button label is fixed English. cb runs on the UI thread when the
                // button is clicked.
                builder.setPositiveButton("confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cb.onClick();
                    }
                });
                builder.show();
            }
        });
    }

    //////////////////////////////////
    /////手机存储卡读写权限接管/////
    //////////////////////////////////
    public static void per_external_storage(
            final Context context, CheckPermissionLister lister) {
        // isGranted starts true and becomes false if either storage permission is missing, so both
        // must be held to skip the request.
        boolean isGranted = true;

        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            isGranted = false;
        }
        if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            isGranted = false;
        }
        SDKWrapper.n7jlog("isGranted == " + isGranted);

        if (!isGranted) {
            // context must be an Activity for the cast below. Both permissions are requested
            // together even when only one is missing, and the result comes back through
            // onRequestPermissionsResult with code 990.
            cplister = lister;
            ((Activity) context)
                    .requestPermissions(
                            new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            },
                            REQUEST_APPLY_PERM);
        } else {
            lister.onPermissionOK();
        }
    }

    //拷贝文件
    public static int copyFile(File srcFile, String destPath) {
        // Return codes: 0 copied, -1 null argument, -2 source could not be opened, -3 destination
        // could not be opened, -4 a read or write failed part way.
        if (srcFile == null || destPath == null)
            return -1;
        FileInputStream fi;
        try {
            fi = new FileInputStream(srcFile);
        } catch (Exception ex) {
            SDKWrapper.n7jlog("copyFile1:" + ex.getMessage());
            return -2;
        }
        FileOutputStream fo;
        try {
            // The destination is opened in append mode, so an existing file keeps its content and
            // the source is added to its end. Copying the same file twice doubles the data.
            fo = new FileOutputStream(destPath, true);
        } catch (Exception ex) {
            SDKWrapper.n7jlog("copyFile2:" + ex.getMessage());
            // The source stream opened above is closed before returning so it is not left open.
            try { fi.close(); } catch (Exception ignored) { }
            return -3;
        }
        try {
            // Copies in 1024-byte chunks. c is the number of bytes actually read, so the last
            // partial chunk is written at its exact length.
            byte[] bt = new byte[1024];
            int c;
            while (-1 != (c = fi.read(bt))) {
                fo.write(bt, 0, c);
            }
            fi.close();
            fo.flush();
            fo.close();
        } catch (Exception ex) {
            SDKWrapper.n7jlog("copyFile3:" + ex.getMessage());
            // Each stream is closed in its own try, so a failing close does not skip the other.
            // Data already written stays in the destination.
            try { fi.close(); } catch (Exception ignored) { }
            try { fo.close(); } catch (Exception ignored) { }
            return -4;
        }
        return 0;
    }

    //国家二字码转数字码
    public static int CCodeToNumber(String cc) {
        // cc must not be null, because a switch on a null String throws NullPointerException.
        // Matching is case-sensitive, so "us" or any code without a case falls to the default.
        switch (cc) {
            case "AF":
                return 4;
            case "AL":
                return 8;
            case "DZ":
                return 12;
            case "AS":
                return 16;
            case "AD":
                return 20;
            case "AO":
                return 24;
            case "AI":
                return 660;
            case "AQ":
                return 10;
            case "AG":
                return 28;
            case "AR":
                return 32;
            case "AM":
                return 51;
            case "AW":
                return 533;
            case "AU":
                return 36;
            case "AT":
                return 40;
            case "AZ":
                return 31;
            case "BS":
                return 44;
            case "BH":
                return 48;
            case "BD":
                return 50;
            case "BB":
                return 52;
            case "BY":
                return 112;
            case "BE":
                return 56;
            case "BZ":
                return 84;
            case "BJ":
                return 204;
            case "BM":
                return 60;
            case "BT":
                return 64;
            case "BO":
                return 68;
            case "BA":
                return 70;
            case "BW":
                return 72;
            case "BV":
                return 74;
            case "BR":
                return 76;
            case "IO":
                return 86;
            case "BN":
                return 96;
            case "BG":
                return 100;
            case "BF":
                return 854;
            case "BI":
                return 108;
            case "KH":
                return 116;
            case "CM":
                return 120;
            case "CA":
                return 124;
            case "CV":
                return 132;
            case "KY":
                return 136;
            case "CF":
                return 140;
            case "TD":
                return 148;
            case "CL":
                return 152;
            case "CN":
                return 156;
            case "CX":
                return 162;
            case "CC":
                return 166;
            case "CO":
                return 170;
            case "KM":
                return 174;
            case "CG":
                return 178;
            case "CD":
                return 180;
            case "CK":
                return 184;
            case "CR":
                return 188;
            case "CI":
                return 384;
            case "HR":
                return 191;
            case "CU":
                return 192;
            case "CY":
                return 196;
            case "CZ":
                return 203;
            case "DK":
                return 208;
            case "DJ":
                return 262;
            case "DM":
                return 212;
            case "DO":
                return 214;
            case "EC":
                return 218;
            case "EG":
                return 818;
            case "SV":
                return 222;
            case "GQ":
                return 226;
            case "ER":
                return 232;
            case "EE":
                return 233;
            case "ET":
                return 231;
            case "FO":
                return 234;
            case "FJ":
                return 242;
            case "FI":
                return 246;
            case "FR":
                return 250;
            case "GF":
                return 254;
            case "PF":
                return 258;
            case "TF":
                return 260;
            case "GA":
                return 266;
            case "GM":
                return 270;
            case "GE":
                return 268;
            case "DE":
                return 276;
            case "GH":
                return 288;
            case "GI":
                return 292;
            case "GR":
                return 300;
            case "GL":
                return 304;
            case "GD":
                return 308;
            case "GP":
                return 312;
            case "GU":
                return 316;
            case "GT":
                return 320;
            case "GN":
                return 324;
            case "GW":
                return 624;
            case "GY":
                return 328;
            case "HT":
                return 332;
            case "HM":
                return 334;
            case "HN":
                return 340;
            case "HK":
                return 344;
            case "HU":
                return 348;
            case "IS":
                return 352;
            case "IN":
                return 356;
            case "ID":
                return 360;
            case "IR":
                return 364;
            case "IQ":
                return 368;
            case "IE":
                return 372;
            case "IM":
                return 833;
            case "IL":
                return 376;
            case "IT":
                return 380;
            case "JM":
                return 388;
            case "JP":
                return 392;
            case "JE":
                return 832;
            case "JO":
                return 400;
            case "KZ":
                return 398;
            case "KE":
                return 404;
            case "KI":
                return 296;
            case "KP":
                return 408;
            case "KR":
                return 410;
            case "KW":
                return 414;
            case "KG":
                return 417;
            case "LA":
                return 418;
            case "LV":
                return 428;
            case "LB":
                return 422;
            case "LS":
                return 426;
            case "LR":
                return 430;
            case "LY":
                return 434;
            case "LI":
                return 438;
            case "LT":
                return 440;
            case "LU":
                return 442;
            case "MO":
                return 446;
            case "MK":
                return 807;
            case "MG":
                return 450;
            case "MW":
                return 454;
            case "MY":
                return 458;
            case "MV":
                return 462;
            case "ML":
                return 466;
            case "MT":
                return 470;
            case "MH":
                return 584;
            case "MQ":
                return 474;
            case "MR":
                return 478;
            case "MU":
                return 480;
            case "YT":
                return 175;
            case "MX":
                return 484;
            case "FM":
                return 583;
            case "MD":
                return 498;
            case "MC":
                return 492;
            case "MN":
                return 496;
            case "MS":
                return 500;
            case "MA":
                return 504;
            case "MZ":
                return 508;
            case "MM":
                return 104;
            case "NA":
                return 516;
            case "NR":
                return 520;
            case "NP":
                return 524;
            case "NL":
                return 528;
            case "NC":
                return 540;
            case "NZ":
                return 554;
            case "NI":
                return 558;
            case "NE":
                return 562;
            case "NG":
                return 566;
            case "NU":
                return 570;
            case "NF":
                return 574;
            case "MP":
                return 580;
            case "NO":
                return 578;
            case "OM":
                return 512;
            case "PK":
                return 586;
            case "PW":
                return 585;
            case "PA":
                return 591;
            case "PG":
                return 598;
            case "PY":
                return 600;
            case "PE":
                return 604;
            case "PH":
                return 608;
            case "PN":
                return 612;
            case "PL":
                return 616;
            case "PT":
                return 620;
            case "PR":
                return 630;
            case "QA":
                return 634;
            case "RE":
                return 638;
            case "RO":
                return 642;
            case "RU":
                return 643;
            case "RW":
                return 646;
            case "SH":
                return 654;
            case "KN":
                return 659;
            case "LC":
                return 662;
            case "PM":
                return 666;
            case "VC":
                return 670;
            case "WS":
                return 882;
            case "SM":
                return 674;
            case "ST":
                return 678;
            case "SA":
                return 682;
            case "SN":
                return 686;
            case "RS":
                return 688;
            case "SC":
                return 690;
            case "SL":
                return 694;
            case "SG":
                return 702;
            case "SK":
                return 703;
            case "SI":
                return 705;
            case "SB":
                return 90;
            case "SO":
                return 706;
            case "ZA":
                return 710;
            case "ES":
                return 724;
            case "LK":
                return 144;
            case "SD":
                return 729;
            case "SS":
                return 728;
            case "SR":
                return 740;
            case "SJ":
                return 744;
            case "SZ":
                return 748;
            case "SE":
                return 752;
            case "CH":
                return 756;
            case "SY":
                return 760;
            case "TW":
                return 158;
            case "TJ":
                return 762;
            case "TZ":
                return 834;
            case "TH":
                return 764;
            case "TL":
                return 626;
            case "TG":
                return 768;
            case "TK":
                return 772;
            case "TO":
                return 776;
            case "TT":
                return 780;
            case "TN":
                return 788;
            case "TR":
                return 792;
            case "TM":
                return 795;
            case "TC":
                return 796;
            case "TV":
                return 798;
            case "UG":
                return 800;
            case "UA":
                return 804;
            case "AE":
                return 784;
            case "GB":
                return 826;
            case "UM":
                return 581;
            case "UY":
                return 858;
            case "UZ":
                return 860;
            case "VU":
                return 548;
            case "VA":
                return 336;
            case "VE":
                return 862;
            case "VN":
                return 704;
            case "VG":
                return 92;
            case "VI":
                return 850;
            case "WF":
                return 876;
            case "EH":
                return 732;
            case "YE":
                return 887;
            case "ZM":
                return 894;
            case "ZW":
                return 716;
            case "AX":
                return 248;
            case "BQ":
                return 535;
            case "BL":
                return 652;
            case "ME":
                return 499;
            case "GG":
                return 831;
            case "GS":
                return 239;
            case "FK":
                return 238;
            case "MF":
                return 663;
            case "PS":
                return 275;
            default:
                // Unknown codes, and "US", which has no case of its own, return 840.
                return 840;
        }
    }

    /**
     * The Random is created on the first call to nextInt and reused by later calls.
     */
    private static Random s_random = null;
    public static int nextInt(int bound)
    {
        if (s_random == null)
            s_random = new Random();
        // Returns a value from 0 to bound - 1. bound must be positive, or Random.nextInt throws
        // IllegalArgumentException.
        return s_random.nextInt(bound);
    }

    /**
     * Logs the call and does nothing for a null intent. Otherwise it passes the intent to
     * BrandSafetyUtils.detectAdClick and then starts the activity. Exceptions from startActivity
     * reach the caller, which lets the brand-specific methods catch them and fall back.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivity(intent);
    }
}
