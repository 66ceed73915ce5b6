/*
 * Logs in with a typed account id and password. A login tap runs validateInput, which reads both
 * fields and shows a toast for the first problem it finds. If the input is valid and no login is
 * in progress, a flag is set, an unlock timer starts, and doLogin calls AccountApi.guestLogin. On
 * success, handleLoginJson sends the token and user id to the login callback, reports the event
 * and finishes the host activity. The back button only dismisses this dialog.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.event.EventReporter;
import com.obvanix.pd.model.ServerResponse;
import com.obvanix.pd.net.AccountApi;
import com.obvanix.pd.net.HttpClient;
import com.obvanix.pd.util.Constants;
import com.obvanix.pd.util.ResourceUtils;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.network.NetWorkUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LookAccountDialog extends BaseDialogFragment implements View.OnClickListener {
   private ImageView backButton;
   private EditText uidInput;
   private EditText pwdInput;
   private Button loginButton;
   /**
    * Both are filled by validateInput just before a login; uid also forms the reported account
    * name.
    */
   private String uid;
   private String password;
   private String accountType;
   private Activity activity;
   /**
    * Blocks repeat login taps until the unlock timer clears it, whatever happens to the request.
    */
   private boolean loginInProgress = false;

   public static LookAccountDialog newInstance(Bundle args) {
      LookAccountDialog dialog = new LookAccountDialog();
      dialog.setArguments(args);
      dialog.setStyle(STYLE_NORMAL, ResourceUtils.getStyleId("pd_sdk_main_dialog"));
      return dialog;
   }

   /**
    * Needs the keys token and userid. A missing key sends the fail callback with token
    * "errorToken" and leaves the activity open.
    */
   private void handleLoginJson(String jsonData) {
      try {
         JSONObject json = new JSONObject(jsonData);
         Bundle bundle = new Bundle();
         String token = json.getString("token");
         String userId = json.getString("userid");
         bundle.putString("token", token);
         bundle.putString("userid", userId);
         PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
         // For example, a typed uid "8842" is reported as "Guest_8842".
         EventReporter.getInstance().reportEvent("Guest_" + this.uid, token, userId, "ACCOUNT", this.accountType);
         this.activity.finish();
      } catch (Exception ex) {
         PDLog.e("登录失败，解析json异常");
         PDLog.e(ex);
         Bundle errorBundle = new Bundle();
         errorBundle.putString("token", "errorToken");
         PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, errorBundle);
      }
   }

   /**
    * The checks run in order, and only the first failure is shown: empty account, empty password,
    * password with a space, no network. For example, "ab c" gives the space toast. The uid is used
    * exactly as typed, with no trimming. Each toast uses the Toast.makeText overload that takes a
    * string resource id.
    */
   private boolean validateInput() {
      boolean isValid = false;
      this.uid = this.uidInput.getText().toString();
      this.password = this.pwdInput.getText().toString();

      if (!TextUtils.isEmpty(this.uid) && this.uid.length() >= 1) {
         if (!TextUtils.isEmpty(this.password) && this.password.length() >= 1) {
            if (this.password.contains(" ")) {
               Toast.makeText(this.activity, ResourceUtils.getStringId("pd_sdk_error_space"),
                  Toast.LENGTH_SHORT).show();
            } else if (!NetWorkUtils.isNetworkConnected(this.activity)) {
               Toast.makeText(this.activity, ResourceUtils.getStringId("pd_sdk_error_connect_net"),
                  Toast.LENGTH_SHORT).show();
            } else {
               isValid = true;
            }
         } else {
            Toast.makeText(this.activity, ResourceUtils.getStringId("pd_sdk_error_Password"), Toast.LENGTH_SHORT)
               .show();
         }
      } else {
         Toast.makeText(this.activity, ResourceUtils.getStringId("pd_sdk_error_account"), Toast.LENGTH_SHORT).show();
      }

      return isValid;
   }

   /**
    * Shows a loading dialog whose cancel does nothing; both request outcomes hide it.
    */
   private void doLogin() {
      ((PDSDKMainActivity) this.activity).showLoading((String) this.activity.getText(ResourceUtils.getStringId("pd_sdk_msg_logining")),
         new LoadingDialog.LoadingCallback() {
            @Override
            public void onCancel() {
            }
         });
      AccountApi.guestLogin(this.activity, this.uid, this.password, new HttpClient.ResponseCallback() {
         // handleSuccess is not a callback override; onSuccess calls it after the cast.
         public void handleSuccess(int statusCode, ServerResponse response) {
            PDLog.i("login success");
            ((PDSDKMainActivity) LookAccountDialog.this.activity).hideLoading();
            LookAccountDialog.this.handleLoginJson(response.getData().toString());
         }

         @Override
         public void onStart() {
         }

         @Override
         public void onFailed(int errorCode, String message, Object data) {
            PDLog.e("login failed  " + errorCode + " " + message);
            ((PDSDKMainActivity) LookAccountDialog.this.activity).hideLoading();
         }

         // Casts the payload to ServerResponse before handling it. handleSuccess then calls toString on
         // getData().
         @Override
         public void onSuccess(int statusCode, Object data) {
            this.handleSuccess(statusCode, (ServerResponse) data);
         }
      });
   }

   @Override
   protected void initData() {
   }

   @Override
   protected void bindViews(View view) {
      this.backButton = (ImageView) view.findViewById(ResourceUtils.getIdId("pd_sdk_look_account_back"));
      this.uidInput = (EditText) view.findViewById(ResourceUtils.getIdId("pd_sdk_look_account_uid"));
      this.pwdInput = (EditText) view.findViewById(ResourceUtils.getIdId("pd_sdk_look_account_pwd"));
      this.loginButton = (Button) view.findViewById(ResourceUtils.getIdId("pd_sdk_look_account_button"));
   }

   @Override
   protected void setListeners() {
      this.backButton.setOnClickListener(this);
      this.loginButton.setOnClickListener(this);
   }

   // Re-enables the login button after the configured delay
   public void scheduleUnlock() {
      // Each call starts a new Timer thread that is never cancelled. The flag is cleared on that
      // thread after Constants.getTimeout() milliseconds, whether or not the request has
      // finished.
      TimerTask unlockTask = new TimerTask() {
         @Override
         public void run() {
            LookAccountDialog.this.loginInProgress = false;
         }
      };
      Timer timer = new Timer();
      timer.schedule(unlockTask, Constants.getTimeout());
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      // The two checks are separate ifs, but a view matches at most one id.
      if (view.getId() == ResourceUtils.getIdId("pd_sdk_look_account_back")) {
         this.dismiss();
      }

      if (view.getId() == ResourceUtils.getIdId("pd_sdk_look_account_button")) {
         this.accountType = "guest_acc_type";
         // validateInput runs before the flag is checked, so toasts still appear while a login is
         // in progress.
         if (this.validateInput() && !this.loginInProgress) {
            this.loginInProgress = true;
            // The timer starts before the request, so the flag clears after the timeout even if
            // the request has not finished.
            this.scheduleUnlock();

            try {
               this.doLogin();
            } catch (Exception ex) {
               PDLog.e("网络请求异常");
            }
         }
      }
   }

   @Override
   @Nullable
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The layout is inflated, then bindViews, initData and setListeners run in the order their
      // dependencies need.
      View rootView = inflater.inflate(ResourceUtils.getLayoutId("pd_sdk_dialog_user_look_account"), container, false);
      this.bindViews(rootView);
      this.initData();
      this.setListeners();
      return rootView;
   }

   @Override
   public void onDestroy() {
      // Drops view and input references; a pending timer can still fire and only resets the flag.
      super.onDestroy();
      this.backButton = null;
      this.uidInput = null;
      this.pwdInput = null;
      this.loginButton = null;
      this.password = null;
      this.accountType = null;
      this.uid = null;
   }

   @Override
   public void onResume() {
      super.onResume();
      // The window size is set on every resume from the pd_sdk_dialog_layout_w/h dimensions.
      int width = this.getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_w"));
      int height = this.getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_h"));
      this.getDialog().getWindow().setLayout(width, height);
   }
}
