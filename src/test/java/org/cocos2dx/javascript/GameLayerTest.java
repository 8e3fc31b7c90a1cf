/*
 * Launches the app's main activity under Robolectric and checks what the native layer sends to the
 * script side. The areas covered are logins, sharing, purchases, links, text entry, offers,
 * analytics, device ids, permissions and exit. Every string the JS bridge receives lands in js
 * through listener, and last and await parse the argument of the newest call to a named script
 * function. Each test starts with new billing singletons and a running backend. settle runs after
 * each action so that work on the main looper and the SDK thread has finished before the asserts.
 */
package org.cocos2dx.javascript;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static host.TestHost.resetBilling;
import static host.TestHost.settle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.PlayStore;
import com.cytenia.base.ZeusOSSDK;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.furywing.travel.merge.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.SdkBackendServer;
import log.JLog;
import log.YunbuLog;

/**
 * The game's native layer as the script side drives it: the app is launched from its launcher
 * (DDApplication, then AppActivity) and every string that reaches the engine is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLayerTest {
    /**
     * Copy-on-write because the bridge may add entries from other threads while await and last
     * iterate.
     */
    private final List<String> js = new CopyOnWriteArrayList<>();
    /**
     * Held in a field so close removes the very listener that launch added.
     */
    private final Cocos2dxJavascriptJavaBridge.Listener listener = js::add;
    private AppActivity activity;

    @Before
    public void launch() throws Exception {
        // Cleared before the activity is built, so this launch creates new billing singletons.
        resetBilling();
        SdkBackendServer.start(RuntimeEnvironment.getApplication());
        Cocos2dxJavascriptJavaBridge.addListener(listener);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Lets startup work finish; startup sends onFirebaseRemoteCfg, which the remote config
        // test reads without any further call.
        settle();
    }

    @After
    public void close() {
        Cocos2dxJavascriptJavaBridge.removeListener(listener);
        // Facebook's current token and profile are static, so clearing them keeps one test's login
        // from leaving the next already signed in.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /** The argument of the last call of func that reached the script side, or null. */
    String last(String func) throws Exception {
        String arg = null;
        for (String s : js) {
            if (s.startsWith(func + "(")) {
                // Cuts off func( and the last two characters, wraps the remainder in brackets and
                // parses it as a JSON array so escapes are undone. For an entry f("a"); it keeps
                // "a", parses ["a"] and returns a. Later matches overwrite earlier ones, so the
                // newest call wins.
                arg = new JSONArray("[" + s.substring(func.length() + 1, s.length() - 2) + "]").getString(0);
            }
        }
        return arg;
    }

    private boolean logged(String text) {
        // Scans the log Robolectric captured during the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    private Intent nextStarted() {
        // Each call takes the next intent off the activity's started list, so intents are read in
        // the order they were started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startLogsKeyHashesAndStartsServicesAndSdk() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DDApplication);
        // Startup logs the app's signing key hash.
        assertTrue(logged("KeyHash:"));
        assertSame(activity, SDKWrapper.getAppActivity());
        assertSame(activity, JGooglePlay.getInstance().context);
        assertSame(RuntimeEnvironment.getApplication(), ZeusOSSDK.getInstance().getContext());
        assertNotNull(YunbuLog.getInstance());
        assertNotNull(ZeusOSSDK.getInstance().getUserId());
    }

    @Test
    public void n7calltojs_quotesTheArgumentSoJsonArrivesIntact() throws Exception {
        // The argument holds a single quote, a backslash and a trailing newline; all three must
        // survive the bridge's quoting and come back unchanged after parsing.
        SDKWrapper.n7calltojs("sdk_gp.test", "{\"a\":\"x'y\\\\z\"}\n");
        shadowOf(getMainLooper()).idle();
        assertEquals("{\"a\":\"x'y\\\\z\"}\n", last("sdk_gp.test"));
    }

    @Test
    public void googleSignIn_failureThenAccount() throws Exception {
        JGooglePlay.login("gp");
        // Login starts the sign-in activity for a result; cancelling it reports status 12501, the
        // sign-in-cancelled code.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.intent.getAction());
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        settle();
        assertTrue(last("sdk_gp.logined"), last("sdk_gp.logined").startsWith("12501,"));

        JGooglePlay.login("gp");
        signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID, "g42").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ann"));
        settle();
        // A successful result reports 0, then the display name and the account id.
        assertEquals("0,Ann,g42", last("sdk_gp.logined"));
        // Signed in now: the account is reported without a sign-in screen.
        js.clear();
        JGooglePlay.login("gp");
        settle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("0,Ann,g42", last("sdk_gp.logined"));
    }

    @Test
    public void facebookLoginAndShare() throws Exception {
        // Without the Facebook app installed, login fails at once with code 1 and no activity is
        // started.
        JGooglePlay.login("fb");
        settle();
        String failure = last("sdk_gp.logined");
        assertTrue(failure, failure.startsWith("1,") && failure.contains("not installed"));

        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = LoginManager.FACEBOOK_APP_PACKAGE;
        // Registering the Facebook package lets login start its activity for a result.
        shadowOf(activity.getPackageManager()).installPackage(facebookApp);
        JGooglePlay.login("fb");
        settle();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("1,cancel", last("sdk_gp.logined"));

        JGooglePlay.login("fb");
        settle();
        login = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "tok99")
                .putExtra(LoginManager.EXTRA_USER_ID, "55501").putExtra(LoginManager.EXTRA_NAME, "Bo"));
        settle();
        // Success reports 0, then the name and the user id taken from the result extras.
        assertEquals("0,Bo,55501", last("sdk_gp.logined"));

        // Share builds the store page link from url, appends from, and shows a confirm dialog;
        // pressing its positive button reports success.
        JGooglePlay.share("{\"url\":\"org.example.game\",\"from\":\"&r=fb\",\"text\":\"Play!\"}");
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString()
                .contains("https://play.google.com/store/apps/details?id=org.example.game&r=fb"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("0,success", last("sdk_gp.shareed"));

        // Input that is not JSON reports code 3 through sdk_gp.shared.
        JGooglePlay.share("not json");
        settle();
        assertTrue(last("sdk_gp.shared").startsWith("3|"));
    }

    /** Settles until func reaches the script side again, and gives its argument. */
    String await(String func) throws Exception {
        // Only calls added after this point count, so an older call to func cannot satisfy the
        // wait; the value returned is still last(func), the newest.
        int seen = js.size();
        // Gives up after 15 seconds by returning null, leaving the failure to the caller's
        // assertion.
        for (long end = System.nanoTime() + 15_000_000_000L; System.nanoTime() < end; ) {
            settle();
            for (String s : js.subList(seen, js.size())) {
                if (s.startsWith(func + "(")) return last(func);
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void payFlowsAndQueriesReachTheScript() throws Exception {
        JGooglePlay.querySkus("");
        String skus = await("sdk_gp.querySkused");
        // The currency comes first, then sku= entries for both the in-app and the subscription
        // products.
        assertTrue(skus, skus.startsWith("USD|") && skus.contains("gem1=") && skus.contains("subscribe1="));

        // Unpaid: the flow is cancelled, and that is reported as a failed purchase.
        JGooglePlay.pay("{\"sku\":\"gem1\",\"isf\":\"1\"}");
        assertEquals("-2,cancel", await("sdk_gp.payed"));
        JGooglePlay.subs("{\"sku\":\"subscribe1\"}");
        assertEquals("-2,cancel", await("sdk_gp.subsed"));
        JGooglePlay.pay("{\"sku\":\"gem9\",\"isf\":\"1\"}");
        // gem9 is not in the catalogue, so the store's item-unavailable code 4 comes back inside a
        // -2 result.
        assertEquals("-2,payed onPurchaseFailed 4", await("sdk_gp.payed"));
        JGooglePlay.pay("{\"isf\":\"1\"}");
        // Without a sku the pay call fails with -1 before any store flow.
        assertTrue(await("sdk_gp.payed").startsWith("-1,"));

        PlayStore.payNextFlow(null);
        JGooglePlay.pay("{\"sku\":\"gem1\",\"isf\":\"1\"}");
        String payed = await("sdk_gp.payed");
        // A paid purchase reports 0, the store-made GPA. order id, another field and the sku.
        assertTrue(payed, payed.matches("0,GPA\\.[^,]+,[^,]+,gem1"));

        // Paid while the backend is away: unverified, so the order stays stuck until repaired,
        // each time.
        for (String sku : new String[] {"gem2", "gem3"}) {
            // With the backend stopped, verification cannot finish, so pay reports -100 and the
            // order stays stuck. stuckOrder then lists the sku, repairOrder reports 0, and a
            // second stuckOrder reports 1 with no entries. The loop shows that repair works again
            // for a second order.
            SdkBackendServer.stop();
            PlayStore.payNextFlow(null);
            JGooglePlay.pay("{\"sku\":\"" + sku + "\",\"isf\":\"1\"}");
            assertTrue(await("sdk_gp.payed").startsWith("-100,"));
            SdkBackendServer.start(activity);
            JGooglePlay.stuckOrder("");
            assertTrue(await("sdk_gp.stuckOrdered").contains("," + sku + ","));
            JGooglePlay.repairOrder("");
            assertEquals("0,", await("sdk_gp.repairOrdered"));
            JGooglePlay.stuckOrder("");
            assertEquals("1,", await("sdk_gp.stuckOrdered"));
        }

        PlayStore.payNextFlow(null);
        JGooglePlay.subs("{\"sku\":\"subscribe1\"}");
        String subsed = await("sdk_gp.subsed");
        // The third field of the subscription result is its expiry, which must reappear as
        // subscribe1=expiry in the querySubs result.
        assertTrue(subsed, subsed.matches("0,subscribe1,\\d+,.+"));
        String expiry = subsed.split(",")[2];
        JGooglePlay.stuckOrder("");
        await("sdk_gp.stuckOrdered");
        JGooglePlay.querySubs("");
        assertTrue(await("sdk_gp.querySubsed").contains("subscribe1=" + expiry));
    }

    @Test
    public void urlsAndStorePagesStartTheirIntents() {
        JGooglePlay.openUrl("https://example.com/news");
        assertEquals(Uri.parse("https://example.com/news"), nextStarted().getData());
        // jumpUrl keeps only the part before the first |.
        JGooglePlay.jumpUrl("https://example.com/event|ignored");
        assertEquals(Uri.parse("https://example.com/event"), nextStarted().getData());

        // Without a store app the web page opens; with one, the store's page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        // Only a browser resolves the web link and no store app is registered, so evaluateApp
        // opens the app's own page in the browser.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, resolver("com.android.chrome"));
        JGooglePlay.evaluateApp("");
        assertEquals(web.getData(), nextStarted().getData());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.other.game&ref=1"))
                .setPackage("com.android.vending");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, resolver("com.android.vending"));
        // jumpApp takes package|v|suffix. Because the store app resolves the market intent, it
        // opens the package's details with the third field appended to the query. An empty third
        // field gives the plain link.
        JGooglePlay.jumpApp("com.other.game|v|&ref=1");
        assertEquals(market.getData(), nextStarted().getData());
        Intent plain = new Intent(market).setData(Uri.parse("market://details?id=com.other.game"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(plain, resolver("com.android.vending"));
        JGooglePlay.jumpApp("com.other.game||");
        assertEquals(plain.getData(), nextStarted().getData());
    }

    /**
     * A minimal ResolveInfo, so the package manager reports pkg as able to handle the intent it is
     * registered for.
     */
    private static ResolveInfo resolver(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        return info;
    }

    @Test
    public void tapTextOpensTextEntryAndItsTextReturns() throws Exception {
        JGooglePlay.gameParam("tap=");
        // gameParam takes &-separated key=value pairs; this later call sets tap to hello, which
        // enter passes to the text entry as its default.
        JGooglePlay.gameParam("lang=en&tap=hello");
        AppActivity.enter("");
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EnterActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals("hello", open.intent.getStringExtra("default"));

        // Builds the text-entry activity from the started intent, as Android would.
        EnterActivity enter = Robolectric.buildActivity(EnterActivity.class, open.intent).setup().get();
        EditText edit = enter.findViewById(R.id.textView);
        assertEquals("hello", edit.getText().toString());
        Button button = enter.findViewById(R.id.button);
        assertEquals("OK", button.getText().toString());
        edit.setText("hello \"world\"");
        button.performClick();
        assertTrue(enter.isFinishing());
        // Hands the entry's result back to the game activity; the typed text, quotes included,
        // reaches the script via sdk_gp.entered.
        shadowOf(activity).receiveResult(open.intent, shadowOf(enter).getResultCode(), shadowOf(enter).getResultIntent());
        settle();
        assertEquals("hello \"world\"", last("sdk_gp.entered"));
    }

    @Test
    @Config(qualifiers = "zh")
    public void textEntryButtonReadsChineseUnderZh() {
        Intent intent = new Intent(activity, EnterActivity.class).putExtra("default", "");
        Button button = Robolectric.buildActivity(EnterActivity.class, intent).setup().get().findViewById(R.id.button);
        assertEquals("确定", button.getText().toString());
    }

    @Test
    public void tapjoyOfferwallAndCurrency() throws Exception {
        JGooglePlay.tjlogin("{\"pid\":\"p1001\"}");
        settle();
        // tjlogin with a pid reports readiness as 1.
        assertEquals("1", last("sdk_gp.tjreadyed"));
        JGooglePlay.tjshow("");
        settle();
        // The offerwall can only be observed through the log.
        assertTrue(logged("onContentShow:offerwall"));

        String coins = com.tapjoy.Tapjoy.CURRENCY_NAME;
        // Results read code!currency!balance. Adding 50 gives 50, and using 20 leaves 30. Using
        // 100 then fails with -1 and leaves the balance at 30, as tjget shows.
        JGooglePlay.tjadd("50");
        settle();
        assertEquals("0!" + coins + "!50", last("sdk_gp.tjadded"));
        JGooglePlay.tjuse("20");
        settle();
        assertEquals("0!" + coins + "!30", last("sdk_gp.tjuseed"));
        JGooglePlay.tjuse("100");
        settle();
        assertTrue(last("sdk_gp.tjuseed").startsWith("-1!"));
        JGooglePlay.tjget("");
        settle();
        assertEquals("0!" + coins + "!30", last("sdk_gp.tjgeted"));
    }

    @Test
    public void jlogReachesTheAnalyticsAsYunbuLogSays() throws Exception {
        // The analytics object records user properties, event names and the last parameters per
        // event, which the assertions below read.
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(activity);
        // Inputs are comma lists, and the assertions below pair each one with its effect: the
        // seventh login field p9 becomes player_id, and its vip=2|ch=ad part sets vip to 2.
        JLog.onLogin("a,b,c,d,e,f,p9,vip=2|ch=ad");
        JLog.onLevelUp("12");
        JLog.onReward("3,40,coin_shop");
        JLog.onReward("1,1,actawd_spring_3");
        JLog.onEvent("guideg3_2,");
        JLog.onEvent("UserP,lang=en");
        JLog.onEvent("plot_unlock_room,c=4");
        JLog.onEvent("no_energy,name=gem|location=shop");
        JLog.onEvent("shop_open,thr=1|tab=gems");
        JLog.onPurchase("shop_gem_pack,30,2");
        JLog.onMissionBegin("12g3");
        JLog.onMissionCompleted("12g3");
        JLog.ads_revenue("unit1,0.0025,rewarded,applovin");
        // A single settle lets every log call above reach the analytics.
        settle();

        assertEquals("p9", firebase.userProperties.get("player_id"));
        assertEquals("2", firebase.userProperties.get("vip"));
        assertEquals("en", firebase.userProperties.get("lang"));
        assertTrue(firebase.events.contains("Level_12"));
        assertEquals("coin", firebase.lastParams.get("prop_obtain").getString("prop_id"));
        assertEquals(40, firebase.lastParams.get("prop_obtain").getInt("currentNum"));
        assertEquals("spring", firebase.lastParams.get("activity_reward").getString("activity_name"));
        // guideg3_2 becomes step 32.
        assertEquals(32, firebase.lastParams.get("guide_click").getInt("step_id"));
        // plot_unlock_room with c=4 yields the complete_plot_5 event.
        assertTrue(firebase.events.contains("complete_plot_5"));
        assertEquals("gem", firebase.lastParams.get("prop_not_enough").getString("prop_id"));
        assertEquals("gems", firebase.lastParams.get("shop_open").getString("tab"));
        // thr is dropped from shop_open's parameters, while tab is kept.
        assertFalse(firebase.lastParams.get("shop_open").containsKey("thr"));
        assertEquals("gem", firebase.lastParams.get("prop_consume").getString("reason"));
        assertEquals("3", firebase.userProperties.get("level_type"));
        // A revenue of 0.0025 becomes 2500 micros (0.0025 × 1,000,000), and Adjust receives the
        // revenue unchanged.
        assertEquals(2500, firebase.lastParams.get("ads_revenue").getInt("valuemicros"));
        assertEquals(0.0025, Adjust.trackedAdRevenues.get(Adjust.trackedAdRevenues.size() - 1).revenue, 1e-9);
    }

    @Test
    public void jlogDropsWhatYunbuLogSkips() throws Exception {
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(activity);
        int before = firebase.events.size();
        // None of these inputs is mapped, so no event is added.
        JLog.onReward("1,1,silver_box");
        JLog.onReward("1,1,nounderscore");
        JLog.onEvent("unknown_event,k=v");
        JLog.onPurchase("heart_use_1,1,1");
        settle();
        assertEquals(before, firebase.events.size());
        // strToMap splits on | and then on =. a=b=c gives a→b, d has no = and is dropped, and e=f
        // gives e→f, so two entries remain.
        assertEquals("b", ((String) JLog.strToMap("a=b=c|d|e=f").get("a")));
        assertEquals(2, JLog.strToMap("a=b=c|d|e=f").size());
    }

    @Test
    public void remoteConfigTemplateReachesTheScriptAsOneJsonObject() throws Exception {
        Properties template = new Properties();
        template.load(Files.newBufferedReader(new File("stubs/remote_config_template.properties").toPath()));
        JSONObject cfg = new JSONObject(last("onFirebaseRemoteCfg"));
        // Equal sizes rule out extra keys, and the loop checks that every template key arrives
        // with its value in the single JSON object that startup sent.
        assertEquals(template.size(), cfg.length());
        for (String key : template.stringPropertyNames()) {
            assertEquals(template.getProperty(key), cfg.getString(key));
        }
    }

    @Test
    public void deviceIds() throws Exception {
        // A fixed ANDROID_ID, so the derived ids are computed from a known value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String[] ids = DeviceIdUtil.getDeviceId(activity);
        // Six ids come back; the fifth is 40 upper-case hex digits and the same on every call.
        assertEquals(6, ids.length);
        assertTrue(ids[4].matches("[0-9A-F]{40}"));
        assertEquals(ids[4], DeviceIdUtil.getDeviceId(activity)[4]);
        // The udid is 2 followed by 32 lower-case hex digits, and it is the same on every call.
        assertTrue(DeviceIdUtil.getUdid(activity).matches("2[0-9a-f]{32}"));
        assertEquals(DeviceIdUtil.getUdid(activity), DeviceIdUtil.getUdid(activity));
        assertEquals(156, DeviceIdUtil.CCodeToNumber("CN"));
        assertEquals(840, DeviceIdUtil.CCodeToNumber("cn"));
    }

    @Test
    public void copyFileCodes() throws Exception {
        File dir = Files.createTempDirectory("copy").toFile();
        File src = new File(dir, "a.txt");
        Files.write(src.toPath(), "abc".getBytes());
        String dest = new File(dir, "b.txt").getPath();
        // The codes are: null source -1, missing source -2, destination in a missing directory -3,
        // success 0. Copying twice into the same file leaves the text twice, so copyFile adds to
        // an existing destination.
        assertEquals(-1, DeviceIdUtil.copyFile(null, dest));
        assertEquals(-2, DeviceIdUtil.copyFile(new File(dir, "missing"), dest));
        assertEquals(-3, DeviceIdUtil.copyFile(src, new File(dir, "no/such/dir").getPath()));
        assertEquals(0, DeviceIdUtil.copyFile(src, dest));
        assertEquals(0, DeviceIdUtil.copyFile(src, dest));
        assertEquals("abcabc", new String(Files.readAllBytes(new File(dest).toPath())));
    }

    @Test
    public void phoneStatePermissionFlowThroughTheActivity() {
        // An array, so the anonymous listener can write the result.
        int[] result = {0};
        DeviceIdUtil.CheckPermissionLister lister = new DeviceIdUtil.CheckPermissionLister() {
            public void onPermissionOK() { result[0] = 1; }
            public void onPermissionFail(int code) { result[0] = code; }
        };
        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        // The last answer is a cancelled request, which has no results.
        int[][] answers = {{PackageManager.PERMISSION_GRANTED}, {PackageManager.PERMISSION_DENIED}, {5}, {}};
        // Granted gives 1, denied gives -1, and any other value or no result at all gives -2.
        int[] expected = {1, -1, -2, -2};
        for (int i = 0; i < answers.length; i++) {
            result[0] = 0;
            // The permission is revoked before each round, so the check must ask for it.
            shadowOf(activity.getApplication()).denyPermissions(perms);
            DeviceIdUtil.checkPermissionPhoneState(activity, lister);
            // The request uses REQUEST_APPLY_PERM, the code the answer below is sent back with.
            assertEquals(DeviceIdUtil.REQUEST_APPLY_PERM, shadowOf(activity).getLastRequestedPermission().requestCode);
            // As Android hands the permission screen's answer back to the activity.
            shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", DeviceIdUtil.REQUEST_APPLY_PERM,
                    Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", answers[i].length > 0 ? perms : new String[0])
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", answers[i]));
            assertEquals(expected[i], result[0]);
        }
        result[0] = 0;
        // Once granted, the check answers OK at once, with no request-and-result round.
        shadowOf(activity.getApplication()).grantPermissions(perms);
        DeviceIdUtil.checkPermissionPhoneState(activity, lister);
        assertEquals(1, result[0]);
    }

    @Test
    public void settingsPageDialogAndExit() {
        DeviceIdUtil.toSetting(activity);
        Intent settings = nextStarted();
        // Opens this app's details screen in system settings.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getData().toString());

        boolean[] clicked = {false};
        // Pressing the confirm dialog's positive button runs the callback.
        DeviceIdUtil.confirmDialog(activity, "Title", "Message", () -> clicked[0] = true);
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(clicked[0]);

        SecurityManager before = System.getSecurityManager();
        // This manager turns System.exit into a SecurityException, so the test JVM survives. Its
        // checkPermission does nothing, so installing the manager and all other checks pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            JGooglePlay.forceExitGame("");
            fail("the process was not ended");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally, so later tests run without the exit guard.
            System.setSecurityManager(before);
        }
        // Besides calling exit(0), forceExitGame kills its own process, which Robolectric records.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
