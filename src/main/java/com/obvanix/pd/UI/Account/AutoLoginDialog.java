/*
 * Shows a dialog that signs a saved account back in, either by posting name and password or by
 * checking a stored token, and then sends the host activity to the next screen based on the
 * result. onCreateView binds the views and reads the mode from the arguments. It then starts the
 * loading animation and timers, and two seconds later the handler's message 1 runs performLogin.
 * Network success goes to handleLoginResponse, which reports the login and finishes the activity,
 * while failures dismiss the dialog and open another fragment chosen by status code. The switch
 * button sets switchedManually, which the success path and the failure callbacks check before
 * reporting or navigating.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.event.EventReporter;
import com.obvanix.pd.event.ReportEvent;
import com.obvanix.pd.model.ServerResponse;
import com.obvanix.pd.net.AccountApi;
import com.obvanix.pd.net.HttpClient;
import com.obvanix.pd.util.ErrorCodes;
import com.obvanix.pd.util.ResourceUtils;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AutoLoginDialog
  extends BaseDialogFragment
  implements View.OnClickListener
{
  private Activity activity;
  private Bundle arguments;
  private AnimationDrawable loadingAnimation;
  private TextView accountText;
  private ImageView loadingImage;
  private Button switchButton;
  private String accountType;
  private String loginName;
  private String loginPassword;
  private String token;
  private String userId;
  private final int typeAccount = 0;
  private final int typePhone = 1;
  /**
   * 0 means name-and-password login and 1 means token verification; performLogin branches on it,
   * and any other value makes no request.
   */
  private int loginType;
  private Timer loginTimeoutTimer;
  private Timer autoLoginTimer;
  private View rootView;
  /**
   * Set when the user presses switch; a login result that arrives afterwards then neither reports
   * success to the callback nor opens a failure screen.
   */
  private boolean switchedManually = false;
  
  /**
   * Bound to the looper of the thread that constructs the dialog, so the timer's message is
   * handled there. Message 1 comes from the auto-login timer, while 2 and 3 both open the spinner
   * login fragment, with content type 1002 or 1001 respectively.
   */
  private Handler handler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      switch (msg.what)
      {
      case 1: 
        try
        {
          performLogin();
        }
        catch (Exception e)
        {
          // The exception is only logged; nothing dismisses the dialog here, so it stays up with
          // its animation running.
          PDLog.e("网络请求异常");
        }
        break;
      case 2: 
        arguments.putInt("content_type", 1002);
        ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKLoginFragmentSpinner", arguments);
        break;
      case 3: 
        arguments.putInt("content_type", 1001);
        ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKLoginFragmentSpinner", arguments);
      }
    }
  };
  
  public AutoLoginDialog() {}
  
  /**
   * Stores the bundle as the arguments; initData later reads content_type, login_name and the
   * credential keys from it, so the caller must fill them before the view is created.
   */
  public static AutoLoginDialog newInstance(Bundle args)
  {
    AutoLoginDialog dialog = new AutoLoginDialog();
    dialog.setArguments(args);
    dialog.setStyle(STYLE_NORMAL, ResourceUtils.getStyleId("pd_sdk_main_dialog"));
    return dialog;
  }
  
  /**
   * Expects JSON with string fields token and userid. Both are stored and reported with the login
   * name and account type, and, unless the user already switched, handed to the login callback
   * before the activity finishes. A missing key throws and sends the user to the main fragment
   * with content type 1002 instead.
   */
  private void handleLoginResponse(String jsonData)
  {
    try
    {
      JSONObject json = new JSONObject(jsonData);
      Bundle bundle = new Bundle();
      token = json.getString("token");
      userId = json.getString("userid");
      bundle.putString("token", token);
      bundle.putString("userid", userId);
      // The event is reported even when switchedManually is set, so a success that arrives late is
      // still recorded.
      EventReporter.getInstance().reportEvent(loginName, token, userId, "", accountType);
      if (!switchedManually)
      {
        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
        activity.finish();
      }
    }
    catch (Exception e)
    {
      PDLog.e("登录失败，解析json异常");
      PDLog.e(e);
      arguments.putInt("content_type", 1002);
      ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKMainFragment", arguments);
    }
  }
  
  /**
   * The AnimationDrawable is taken from the background only after the background is set; dismiss
   * later stops it through this field, so this must run before dismiss.
   */
  private void startAnimation()
  {
    loadingImage.setBackgroundResource(ResourceUtils.getAnimId("pd_sdk_dialog_loading_anim"));
    loadingAnimation = ((AnimationDrawable)loadingImage.getBackground());
    loadingAnimation.start();
  }
  
  private void switchToWechatLogin()
  {
    arguments.putInt("content_type", 1001);
    ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKWechatReLoginFragment", arguments);
  }
  
  // Starts the login two seconds after the dialog shows, via the handler's message 1.
  private void scheduleAutoLogin()
  {
    TimerTask loginTask = new TimerTask()
    {
      public void run()
      {
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
      }
    };
    autoLoginTimer = new Timer();
    autoLoginTimer.schedule(loginTask, 2000L);
  }
  
  private void startIdleTimer()
  {
    TimerTask idleTask = new TimerTask()
    {
      public void run() {}
    };
    loginTimeoutTimer = new Timer();
    loginTimeoutTimer.schedule(idleTask, 100L, 1000L);
  }
  
  /**
   * Content types 1006 and 1008 both select password login with the phone account type. 1000
   * selects token login with the passed token, user id and account type. Any other value leaves
   * the credentials null and loginType at its default 0. An exception is logged and skips the rest
   * of the setup, so the timers and animation may not start.
   */
  protected void initData()
  {
    try
    {
      arguments = getArguments();
      switchedManually = false;
      if (1006 == arguments.getInt("content_type"))
      {
        loginName = arguments.getString("login_name");
        loginPassword = arguments.getString("login_password");
        accountType = "phone_acc_type";
        loginType = 0;
      }
      if (1008 == arguments.getInt("content_type"))
      {
        loginName = arguments.getString("login_name");
        loginPassword = arguments.getString("login_password");
        accountType = "phone_acc_type";
        loginType = 0;
      }
      if (1000 == arguments.getInt("content_type"))
      {
        loginName = arguments.getString("login_name");
        token = arguments.getString("token");
        userId = arguments.getString("userid");
        accountType = arguments.getString("account_type");
        loginType = 1;
      }
      // Needs bindViews to have run first, which onCreateView ensures.
      accountText.setText(loginName);
      startIdleTimer();
      startAnimation();
      scheduleAutoLogin();
    }
    catch (Exception e)
    {
      PDLog.e(e);
    }
  }
  
  protected void bindViews(View view)
  {
    accountText = ((TextView)view.findViewById(ResourceUtils.getIdId("pd_sdk_dialog_auto_login_acc_TextView")));
    switchButton = ((Button)view.findViewById(ResourceUtils.getIdId("pd_sdk_dialog_auto_login_switch_Button")));
    loadingImage = ((ImageView)view.findViewById(ResourceUtils.getIdId("pd_sdk_dialog_auto_login_loading_ImageView")));
  }
  
  protected void setupDialog()
  {
    switchButton.setOnClickListener(this);
    // Swallow the back key so the dialog cannot be closed with it.
    getDialog().setOnKeyListener(new DialogInterface.OnKeyListener()
    {
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
      {
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK: 
          return true;
        }
        return false;
      }
    });
  }
  
  /**
   * Called from the handler's message 1. Password mode checks the password and then the account
   * with ErrorCodes, and returns to the main fragment without a request if either check fails.
   * Token mode asks the server to verify the stored token and user id. Both pass the handler and
   * activity to AccountApi and send a success through handleLoginResponse.
   */
  public void performLogin()
  {
    if (loginType == 0)
    {
      if (!ErrorCodes.isValidPassword(loginPassword))
      {
        ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKMainFragment", arguments);
        return;
      }
      else if (!ErrorCodes.isValidAccount(loginName))
      {
        ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKMainFragment", arguments);
        return;
      }
      AccountApi.login(handler, activity, loginName, loginPassword, new HttpClient.ResponseCallback()
      {
        public void handleSuccess(int statusCode, ServerResponse response)
        {
          PDLog.i("login success");
          // Cancels the repeating timer from startIdleTimer, as each result path in both branches
          // does.
          loginTimeoutTimer.cancel();
          handleLoginResponse(response.getData().toString());
        }
        
        public void onFailed(int statusCode, String errorMsg, Object result)
        {
          PDLog.e("login failed  " + statusCode + " " + errorMsg);
          loginTimeoutTimer.cancel();
          // As on success, a result that arrives after the user switched away opens nothing.
          if (switchedManually) {
            return;
          }
          // Closes this dialog first, then marks the next screen as content type 1002 before
          // choosing it by status code.
          dismiss();
          arguments.putInt("content_type", 1002);
          // An account that is not activated goes to activation, one that needs real-name
          // verification goes to certification, and any other code goes back to the spinner login.
          switch (statusCode)
          {
          case ErrorCodes.ACCOUNT_NOT_ACTIVATED: 
            ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKActivitionFragment", arguments);
            break;
          case ErrorCodes.ACCOUNT_NEED_REALNAME: 
            ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKCertificationFragment", arguments);
            break;
          default: 
            ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKLoginFragmentSpinner", arguments);
          }
        }
        
        public void onStart() {}
        
        public void onSuccess(int statusCode, Object response)
        {
          // The payload is cast to ServerResponse; any other type throws here.
          handleSuccess(statusCode, (ServerResponse)response);
        }
      });
    }
    else if (loginType == 1)
    {
      AccountApi.verifyToken(handler, activity, token, userId, new HttpClient.ResponseCallback()
      {
        public void handleSuccess(int statusCode, ServerResponse response)
        {
          PDLog.i("auto login success");
          loginTimeoutTimer.cancel();
          handleLoginResponse(response.getData().toString());
        }
        
        public void onFailed(int statusCode, String errorMsg, Object result)
        {
          PDLog.e("auto login failed  " + statusCode + " " + errorMsg);
          loginTimeoutTimer.cancel();
          // As on success, a result that arrives after the user switched away opens nothing.
          if (switchedManually) {
            return;
          }
          dismiss();
          // A 404 returns to the spinner login; every other code first prunes this user from the
          // recent events and then picks the screen by account type.
          switch (statusCode)
          {
          case 404: 
            arguments.putInt("content_type", 1002);
            ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKLoginFragmentSpinner", arguments);
            break;
          default: 
            try
            {
              // Takes the recent events fetched with a limit of 5 and removes the entries whose
              // user id equals this one; any exception is logged and the routing below still runs.
              List<ReportEvent> recent = EventReporter.getInstance().getUploader().getRecentEvents(5);
              for (ReportEvent event : recent)
              {
                if (event.getUserId().equals(userId)) {
                  recent.remove(event);
                }
              }
            }
            catch (Exception e)
            {
              PDLog.e(e);
            }
            // qq_acc_type opens nothing further, since the dialog is already dismissed.
            // wx_acc_type goes to the WeChat re-login fragment with content type 1001, and any
            // other type goes to the plain login fragment with 1002.
            switch (accountType)
            {
            case "qq_acc_type": 
              return;
            case "wx_acc_type": 
              switchToWechatLogin();
              return;
            default: 
              arguments.putInt("content_type", 1002);
              ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKLoginFragment", arguments);
              return;
            }
          }
        }
        
        public void onStart() {}
        
        public void onSuccess(int statusCode, Object response)
        {
          handleSuccess(statusCode, (ServerResponse)response);
        }
      });
    }
  }
  
  /**
   * Stops the animation after closing; this relies on startAnimation having set loadingAnimation.
   */
  public void dismiss()
  {
    super.dismiss();
    if (loadingAnimation.isRunning()) {
      loadingAnimation.stop();
    }
  }
  
  /**
   * Keeps the activity for the handler and callbacks, which cast it to PDSDKMainActivity to swap
   * fragments.
   */
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    this.activity = activity;
  }
  
  /**
   * Cancelling the dialog ends the whole host activity.
   */
  public void onCancel(DialogInterface dialog)
  {
    activity.finish();
  }
  
  /**
   * Cancelling autoLoginTimer stops the pending login if the button is pressed within the two
   * seconds. Setting switchedManually makes a request that was already sent do nothing when it
   * returns.
   */
  public void onClick(View view)
  {
    if (view.getId() == ResourceUtils.getIdId("pd_sdk_dialog_auto_login_switch_Button"))
    {
      switchedManually = true;
      autoLoginTimer.cancel();
      arguments.putInt("content_type", 1002);
      ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKLoginFragmentSpinner", arguments);
      loginTimeoutTimer.cancel();
      dismiss();
    }
  }
  
  /**
   * Order matters: bindViews fills the view fields that initData writes to, and setupDialog then
   * attaches the back-key listener to the dialog.
   */
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    rootView = inflater.inflate(ResourceUtils.getLayoutId("pd_sdk_dialog_auto_login"), container, false);
    bindViews(rootView);
    initData();
    setupDialog();
    return rootView;
  }
  
  /**
   * Cancels both timers so no task fires after the fragment is gone, then drops the views and
   * credentials.
   */
  public void onDestroy()
  {
    super.onDestroy();
    if (loginTimeoutTimer != null) {
      loginTimeoutTimer.cancel();
    }
    if (autoLoginTimer != null) {
      autoLoginTimer.cancel();
    }
    accountText = null;
    switchButton = null;
    loadingImage = null;
    token = null;
    loginName = null;
    loginPassword = null;
    userId = null;
  }
  
  /**
   * Sets the window to the small dialog width and height from dimension resources each time the
   * dialog resumes.
   */
  public void onResume()
  {
    super.onResume();
    int width = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_small_layout_w"));
    int height = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_small_layout_h"));
    getDialog().getWindow().setLayout(width, height);
  }
}
