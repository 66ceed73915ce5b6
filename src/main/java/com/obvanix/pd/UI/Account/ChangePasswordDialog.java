/*
 * Lets a logged-in user change the password by reading the current, new and confirmation fields.
 * It checks locally that the new and confirmation entries match, shows the host's loading view,
 * and sends the change request with the token and user id from the arguments. On success it shows
 * a toast and switches the host to the user center fragment with the same arguments. On failure it
 * only hides the loading view. Button clicks are routed through onClick by view id, and the back
 * key is consumed.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.net.ChangePasswordRequest;
import com.obvanix.pd.net.HttpClient;
import com.obvanix.pd.util.ResourceUtils;
import com.obvanix.pd.util.ToastUtils;
import com.obvanix.utils.LogUtils.PDLog;

/**
 * Description:DialogFragment修改密码
 */
public class ChangePasswordDialog extends BaseDialogFragment implements View.OnClickListener {

  private Activity activity;
  private ImageButton backButton;
  private TextView tipsView;
  private Button changePasswordButton;
  private Button retrievePasswordButton;
  private EditText nowPasswordEdit;
  private EditText newPasswordEdit;
  private EditText confirmPasswordEdit;

  /**
   * Set only when content_type is 1003; otherwise they stay null and are passed to the request as
   * null.
   */
  private String token;
  private String accountId;
  private String userId;

  private Bundle arguments;

  private String nowPassword;
  private String newPassword;
  private String confirmPassword;

  /**
   * Builds the dialog with the given arguments and the SDK dialog style.
   */
  public static ChangePasswordDialog newInstance(Bundle args) {
    ChangePasswordDialog changePasswordDialog = new ChangePasswordDialog();
    changePasswordDialog.setArguments(args);
    changePasswordDialog.setStyle(STYLE_NORMAL, ResourceUtils.getStyleId("pd_sdk_main_dialog"));
    return changePasswordDialog;
  }

  /**
   * Closes only this dialog, while closeActivity finishes the whole host activity.
   */
  private void dismissDialog() {
    dismiss();
  }

  private void closeActivity() {
    activity.finish();
  }

  /**
   * The only local check is that the new and confirmation entries are equal. For example, "abc1"
   * against "abc2" shows the mismatch toast and returns before any request is sent. Two empty
   * entries are equal and proceed, and the current password is not checked locally.
   */
  private void changePassword() {
    nowPassword = nowPasswordEdit.getText().toString();
    newPassword = newPasswordEdit.getText().toString();
    confirmPassword = confirmPasswordEdit.getText().toString();
    if (!newPassword.equals(confirmPassword)) {
      ToastUtils.showText(activity, activity.getString(
          ResourceUtils.getStringId("pd_sdk_Dialog_ChangePassword_Password_mismatch")));
      return;
    }
    ((PDSDKMainActivity) activity).showLoading(
        (String) activity.getText(ResourceUtils.getStringId("pd_sdk_msg_changepasswording")),
        new LoadingDialog.LoadingCallback() {
          // Cancelling the loading view does nothing, so the request continues.
          @Override
          public void onCancel() {
          }
        });
    // 发送请求修改密码
    ChangePasswordRequest.changePassword(activity, nowPassword, newPassword, token,
        userId, new HttpClient.ResponseCallback() {

          @Override
          public void onStart() {
          }

          @Override
          public void onFailed(int statusCode, String error_msg, Object tag) {
            // A failure only hides the loading view; the user sees no message from this class.
            PDLog.e("change pass failed  " + statusCode + " " + error_msg);
            ((PDSDKMainActivity) activity).hideLoading();
          }

          // On success the original arguments are passed on, so the user center receives the same
          // token and ids.
          @Override
          public void onSuccess(int statusCode, Object content) {
            PDLog.i("change pass success");
            ((PDSDKMainActivity) activity).hideLoading();
            ToastUtils.showText(activity, activity.getString(
                ResourceUtils.getStringId("pd_sdk_Dialog_ChangePassword_Password_success")));
            ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKUserCenterFragment", arguments);
          }
        });
  }

  /**
   * The retrieve button is hidden in setListeners, so this runs only if that button becomes
   * visible again.
   */
  private void openRetrievePassword() {
    ((PDSDKMainActivity) activity).changeDialogFragment(
      "PDSDKRetrievePasswordFragment",
      arguments);
  }

  @Override
  protected void readArguments() {
    // Writes to tipsView, so bindViews must run first, as onCreateView does. The account id is
    // appended to the tips title, e.g. account "u42" gives the title text followed by "u42".
    arguments = getArguments();
    int type = arguments.getInt("content_type");
    if (1003 == type) {
      token = arguments.getString("token");
      accountId = arguments.getString("account_id");
      tipsView.setText(activity.getString(
          ResourceUtils.getStringId("pd_sdk_Dialog_ChangePassword_account_tips_title"))
          + accountId);
      userId = arguments.getString("userid");
    }
  }

  @Override
  protected void bindViews(View view) {
    backButton = (ImageButton) view.findViewById(ResourceUtils.getIdId("pd_sdk_back_Button"));
    tipsView = (TextView) view.findViewById(ResourceUtils.getIdId("pd_sdk_tips_TextView"));
    changePasswordButton =
        (Button) view.findViewById(ResourceUtils.getIdId("pd_sdk_changepassword_Button"));
    retrievePasswordButton =
        (Button) view.findViewById(ResourceUtils.getIdId("pd_sdk_Retrieve_Password_Button"));
    nowPasswordEdit =
        (EditText) view.findViewById(ResourceUtils.getIdId("pd_sdk_now_password_EditText"));

    newPasswordEdit =
        (EditText) view.findViewById(ResourceUtils.getIdId("pd_sdk_new_password_EditText"));
    confirmPasswordEdit =
        (EditText) view.findViewById(ResourceUtils.getIdId("pd_sdk_confirm_password_EditText"));
  }

  @Override
  protected void setListeners() {
    // All three buttons share this class's onClick, which tells them apart by view id.
    backButton.setOnClickListener(this);
    changePasswordButton.setOnClickListener(this);
    retrievePasswordButton.setOnClickListener(this);
    //修改密码页面，隐藏忘记密码按钮
    retrievePasswordButton.setVisibility(View.GONE);
    // Returning true for the back key keeps the dialog open, so it cannot be skipped that way.
    getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          //强制密码设置
          return true;
        }
        return false;
      }
    });
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(
        ResourceUtils.getLayoutId("pd_sdk_dialog_changepassword_password"), container,
        false);
    //bind Views
    bindViews(view);
    //read Arguments
    readArguments();
    //set listeners
    setListeners();
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // References are cleared only after the base class has finished its own teardown.
    backButton = null;
    tipsView = null;
    changePasswordButton = null;
    retrievePasswordButton = null;
    nowPasswordEdit = null;
    confirmPasswordEdit = null;
    token = null;
    accountId = null;
    userId = null;
    nowPassword = null;
    newPassword = null;
    confirmPassword = null;
  }

  @Override
  public void onResume() {
    super.onResume();
    //设置对话框的宽高
    int width = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_w"));
    int height = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_h"));
    getDialog().getWindow().setLayout(width, height);
  }

  @Override
  public void onClick(View view) {
    // Ids are resolved by name on each click and compared in order; a view matching none of them
    // is ignored.
    if (view.getId() == ResourceUtils.getIdId("pd_sdk_back_Button")) {
      //「返回」
      dismissDialog();
    } else if (view.getId() == ResourceUtils.getIdId("pd_sdk_close_Button")) {
      //「关闭」
      closeActivity();
    } else if (view.getId() == ResourceUtils.getIdId("pd_sdk_changepassword_Button")) {
      //「修改密码」
      changePassword();
    } else if (view.getId() == ResourceUtils.getIdId("pd_sdk_Retrieve_Password_Button")) {
      //「忘记密码」
      openRetrievePassword();
    }
  }
}
