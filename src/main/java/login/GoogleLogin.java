/*
 * Drives Google sign-in for the host and reports the account to SDKWrapper.n7calltojs under
 * sdk_gp.logined. vinit stores the context and builds a sign-in client. login reuses a cached
 * signed-in account if one exists; otherwise it starts the sign-in activity, whose result the host
 * must forward to onActivityResult. Both paths end in reportAccount on success, while failures are
 * reported as the status code and its text.
 */
package login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.javascript.login_interface;

public class GoogleLogin implements login_interface {

    public static GoogleLogin mInstance = null;

    public static GoogleLogin getInstance() {
        if (mInstance == null)
            mInstance = new GoogleLogin();

        return mInstance;
    }

    @Override
    public void login() {
        // A previously signed-in account is reported at once, with no UI.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if(account != null) {
            reportAccount(account);
        }else {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // The result comes back to the host activity with request code RC_SIGN_IN, so context
            // must be an Activity.
            safedk_Activity_startActivityForResult((Activity) context, signInIntent, RC_SIGN_IN);
        }
    }

    private GoogleSignInClient mGoogleSignInClient = null;
    /**
     * Request code used to match the sign-in result in onActivityResult; results with other codes
     * are ignored there.
     */
    private static int RC_SIGN_IN = 10000;
    private Context context = null;

    @Override
    public void initLogin() {
        // Adds the account id and basic profile to the default sign-in options; context must
        // already be set, as onCreate ensures.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestProfile()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    @Override
    public void vinit(Context context) {
        onCreate(context);
    }

    public void onCreate(Context context) {
        this.context = context;
        initLogin();
    }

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
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void reportAccount(GoogleSignInAccount account){
        String name = account.getDisplayName();
        String uid  = account.getId();
        Uri uri = account.getPhotoUrl();
        // When the account has no photo URL, toString throws on null and pic keeps '1'; pic is
        // only logged and never reported.
        String pic = "1";
        try {
            pic = uri.toString();
        }catch (Exception ex){
            msgbox("Exception:"+ex.getMessage());
        }
        msgbox("google play:" + uid + "-" + name + "-" + pic);
        // The success string is '0,name,uid'; a null display name appears in it as 'null'.
        SDKWrapper.n7calltojs("sdk_gp.logined","0," + name + "," + uid);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows a failed task's ApiException, so every failure status lands in
            // the catch block.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            reportAccount(account);
        } catch (ApiException e) {

            String msg = GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode());

            // Internal errors also show a toast asking the user to check Play services.
            if (e.getStatusCode()==GoogleSignInStatusCodes.INTERNAL_ERROR){
                Toast.makeText(context, "Please check google play sevices", Toast.LENGTH_LONG).show();
            }
            msgbox("signInResult:failed code=" + e.getStatusCode() + "," + msg);
            // The failure string is the numeric status code, a comma, then the library's text for
            // that code.
            SDKWrapper.n7calltojs("sdk_gp.logined",e.getStatusCode() + "," + msg);
        }
    }

    private void msgbox(String msg) {
        SDKWrapper.n7jlog("GoogleLogin:" + msg);
    }


    /**
     * Logs the call, then starts the activity for result unless the intent is null; in that case
     * nothing starts and no result is ever reported.
     */
    public static void safedk_Activity_startActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null)
            return;

        activity.startActivityForResult(intent, requestCode);
    }
}
