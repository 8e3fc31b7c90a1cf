/*
 * Bridges the Facebook SDK's login and link sharing to SDKWrapper. Each outcome is reported as a
 * comma-separated string through n7calltojs and logged through n7jlog. vinit stores the host
 * context, then builds one CallbackManager that both the login callback and the share dialog
 * register with. The host must therefore forward activity results to onActivityResult for either
 * flow to finish. login and share assume vinit ran with an Activity as context. A finished login
 * always goes through loginResult, which decides success from the current access token rather than
 * from the callback that fired.
 */
package login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.javascript.login_interface;
import org.json.JSONObject;

public class FBlogin implements login_interface {

    private Context context = null;

    /**
     * Created in initLogin and shared by the login and share callbacks; it stays null until vinit
     * runs, so onActivityResult forwards nothing before then.
     */
    private CallbackManager mFBCallback = null;
    private ShareDialog shareDialog;


    public static FBlogin mInstance = null;

    /**
     * Creates the instance on the first call and returns the same one afterward; login reads its
     * context from this shared instance.
     */
    public static FBlogin getInstance() {
        if (mInstance == null)
            mInstance = new FBlogin();

        return mInstance;
    }

    @Override
    public void login() {
        Activity activity = (Activity) getInstance().context;
        // Restricts login to the installed Facebook app's native flow and requests only the
        // public_profile read permission.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_ONLY);
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    /**
     * Expects a JSON string whose keys url, from, img and text are all optional. Any parse or
     * build exception is reported under sdk_gp.shared as '3|' plus the message. When the dialog
     * cannot show link content, nothing is shown or reported.
     */
    public void share(String params){
        msgbox("share:param:" + params);
        try {
            JSONObject jsonObject= new JSONObject(params);
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent.Builder linkContent = new ShareLinkContent.Builder();
                String img = jsonObject.has("img")?jsonObject.getString("img"):"";
                String fb_from = jsonObject.has("from")?jsonObject.getString("from"):"";
                if(jsonObject.has("url")) {
                    // The from value is appended directly after the url value, so url 'a.b' with
                    // from '&s=1' makes the address end in 'id=a.b&s=1'.
                    String url = "https://play.google.com/store/apps/details?id=" + jsonObject.getString("url") + fb_from;
                    msgbox("share:url:" + url);
                    // A non-empty img replaces the store address as the content URL; without a url
                    // key no content URL is set, even if img is present.
                    linkContent.setContentUrl(Uri.parse((img.equals(""))?url: img));
                }
                if(jsonObject.has("text")) {
                    linkContent.setQuote(jsonObject.getString("text"));
                }
                shareDialog.show(linkContent.build());
            }
        }
        catch (Exception ex){
            SDKWrapper.n7calltojs("sdk_gp.shared","3|" + ex.getMessage());
        }
    }

    private ProfileTracker mProfileTracker;

    @Override
    public void initLogin() {
        // Must run before initShare, which registers the share callback on this same manager.
        mFBCallback = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mFBCallback, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // Every outcome defers to loginResult. Cancel and error pass their failure string,
                // which is reported only if no valid token exists.
                loginResult("0");
            }

            @Override
            public void onCancel() {
                loginResult("1,cancel");
            }

            @Override
            public void onError(FacebookException error) {
                loginResult("1," + error.getMessage());
            }
        });
    }
    public void initShare(){
        shareDialog = new ShareDialog((Activity) context);
        shareDialog.registerCallback(
                mFBCallback,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        msgbox("FBShare success");
                        SDKWrapper.n7calltojs("sdk_gp.shareed","0,success");
                    }

                    @Override
                    public void onCancel() {
                        msgbox("FBShare cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        msgbox("FBShare onError:" + error.getMessage());
                        SDKWrapper.n7calltojs("sdk_gp.shareed","1," + error);
                    }
                });
    }

    /**
     * Succeeds only when a current token exists and has not expired; in that case msg is ignored
     * and the profile name and token user id go to loginCb.
     */
    public void loginResult(String msg) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        boolean loggedIn = token != null && !token.isExpired();
        msgbox("FBLogin Result:" + loggedIn);
        if (!loggedIn) {
            msgbox("FBLogin Result error:" + msg);
            SDKWrapper.n7calltojs("sdk_gp.logined",msg);
        } else {
            final String uid = token.getUserId();
            Profile currentProfile = Profile.getCurrentProfile();

            if (currentProfile == null) {
                // Wait for the profile to be loaded before reporting the login
                getInstance().mProfileTracker = new ProfileTracker() {
                    @Override
                    protected void onCurrentProfileChanged(
                            Profile oldProfile,
                            Profile newProfile) {
                        msgbox("facebook - profile" + newProfile.getName());
                        loginCb(newProfile.getName(), uid);
                        FBlogin.this.mProfileTracker.stopTracking();
                    }
                };
            } else {
                loginCb(currentProfile.getName(), uid);
            }
        }
    }

    /**
     * A null or empty name becomes 'quick', so the reported string is always '0,name,uid', for
     * example '0,quick,123' for a user without a name.
     */
    public void loginCb(String name, String uid) {
        if (name == null || name.length() < 1)
            name = "quick";
        msgbox("facebook - name: " + name);

        msgbox("FBLogin Result:" + name + "  id:" + uid);
        SDKWrapper.n7calltojs("sdk_gp.logined","0," + name + "," + uid);
    }

    @Override
    public void vinit(Context context) {
        onCreate(context);
    }

    /**
     * Order matters here. initShare's dialog needs the context, and the callback manager from
     * initLogin must exist before initShare registers on it.
     */
    public void onCreate(Context context) {
        this.context = context;
        initLogin();
        initShare();
    }

    /**
     * These lifecycle hooks need no work; only onActivityResult takes part in the login and share
     * flows.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(Context activity, int requestCode, int resultCode, Intent data) {
        // Forwards every result regardless of request code; the manager hands it to whichever
        // login or share callback started it.
        if (mFBCallback != null)
            mFBCallback.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Logging only, prefixed 'FBLogin:'; nothing is shown to the user.
     */
    private void msgbox(String msg) {
        SDKWrapper.n7jlog("FBLogin:" + msg);
    }
}
