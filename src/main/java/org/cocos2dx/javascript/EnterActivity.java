/*
 * Shows a text field prefilled from the "default" extra and returns the edited text to the caller.
 * When the button is pressed, the text goes back under the "text" extra with result code 89762 and
 * the activity finishes. Touch events are reported to DetectTouchUtils before normal dispatch.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.furywing.travel.merge.R;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public class EnterActivity extends Activity {

  /**
   * This value is passed to setResult as the result code, in place of RESULT_OK.
   */
  public static int s_iActivityResultId = 89762;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_enter);
    // getExtras returns null when the launching intent has no extras, so the caller must supply at
    // least one.
    Bundle bundle = this.getIntent().getExtras();
    String strMsg = bundle.getString("default");
    if (strMsg == null) strMsg = "";
    SDKWrapper.n7jlog("EnterActivity:default:msg:" + strMsg);
    final EditText edit = findViewById(R.id.textView);
    edit.setText(strMsg);
    // Places the cursor after the prefilled text.
    edit.setSelection(strMsg.length());

    final Button button = findViewById(R.id.button);
    // The button label is switched to Chinese only for the "zh" language; otherwise the layout's
    // text is kept.
    if (getLanguage().equals("zh")) button.setText("确定");
    button.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            String strMsg = edit.getText().toString();
            SDKWrapper.n7jlog("EnterActivity:msg:" + strMsg);
            Intent intent = new Intent();
            intent.putExtra("text", strMsg);
            setResult(s_iActivityResultId, intent);
            finish();
          }
        });
  }

  private String getLanguage() {
    Resources res = this.getResources();
    // Uses the first locale in the configuration's locale list.
    return res.getConfiguration().getLocales().get(0).getLanguage();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    DetectTouchUtils.activityOnTouch("org.coco2dx", event);
    //执行事件
    return super.dispatchTouchEvent(event);
  }
}
