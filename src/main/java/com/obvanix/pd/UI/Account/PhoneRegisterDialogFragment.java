/*
 * Shows a dialog for registering with a phone number, an SMS code and a password, then hands
 * control to the host activity's auto-login screen. onCreateView binds the views, connects the
 * countdown helper to the get-code button in initData, and makes this fragment the click listener
 * of every view. onClick passes each click through a chain of handlers, and each handler tests the
 * view id itself. Asking for a code validates the phone, sends the SMS request and drives the
 * CountDownButton from its callbacks. Registering validates all three inputs and shows a loading
 * indicator through PDSDKMainActivity; on success it stores the credentials in the shared
 * arguments Bundle before switching fragments, and a Timer thread clears the submitting flag after
 * a fixed cooldown.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.config.ServerUrls;
import com.obvanix.pd.model.ServerResponse;
import com.obvanix.pd.net.AuthRequests;
import com.obvanix.pd.net.HttpClient;
import com.obvanix.pd.util.Constants;
import com.obvanix.pd.util.CountDownButton;
import com.obvanix.pd.util.ErrorCodes;
import com.obvanix.pd.util.ResourceUtils;
import com.obvanix.pd.util.ToastUtils;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 手机注册
 */

public class PhoneRegisterDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private ImageView backButton;
    private EditText phoneField, codeField, passwordField;
    private Button getCodeButton, agreementButton, registerButton, emailRegisterButton, loginExistedButton;
    private CheckBox showPwdCheckBox, confirmAgreementCheckBox;
    private Bundle arguments;
    private Activity activity;
    /**
     * Created in the constructor, before any view exists, and attached to the get-code button in
     * initData; onDestroy cancels it and sets it to null.
     */
    private CountDownButton countDownHelper;
    /**
     * Filled by register() and requestRegisterCode(); the success callback reads phone and
     * password from here, not from the fields.
     */
    private String phone, code, password;
    /**
     * This is set on a register click and cleared only by the cooldown timer, never by the request
     * callbacks. Repeat register clicks are ignored for Constants.getTimeout() ms whatever the
     * outcome.
     */
    private boolean submitting = false;

    /**
     * The countdown helper is built here, so it lasts for the fragment's whole life until
     * onDestroy releases it.
     */
    public PhoneRegisterDialogFragment() {
        this.countDownHelper = new CountDownButton(60100L, 1000L);
    }

    /**
     * The given Bundle becomes the arguments and is later written to by navigation, so it must not
     * be null.
     */
    public static PhoneRegisterDialogFragment newInstance(Bundle arguments) {
        PhoneRegisterDialogFragment dialog = new PhoneRegisterDialogFragment();
        dialog.setArguments(arguments);
        dialog.setStyle(STYLE_NORMAL, ResourceUtils.getStyleId("pd_sdk_main_dialog"));
        return dialog;
    }

    /**
     * Runs on each agreement checkbox click but does nothing; only isAgreementConfirmed reads the
     * box state.
     */
    private void onAgreementChanged() {
    }

    private void closeDialog() {
        dismiss();
    }

    private void goToEmailRegister() {
        // Writes content_type 1006 into the shared Bundle before switching to the email
        // registration fragment.
        arguments.putInt("content_type", 1006);
        ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKRegisterByEmailFragment", arguments);
    }

    private void goToLogin() {
        // Writes the same content_type as goToEmailRegister, then switches to the login fragment.
        arguments.putInt("content_type", 1006);
        ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKLoginFragment", arguments);
    }

    private void togglePasswordVisibility() {
        // The checkbox has already toggled when the click arrives, so checked shows plain text and
        // unchecked masks it.
        if (showPwdCheckBox.isChecked()) {
            passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private void register() {
        // All three fields are read first, then checked in the order phone, code, password. The
        // first failure shows its toast and returns before the loading indicator appears, so no
        // hide call is needed on those paths.
        phone = phoneField.getText().toString();
        code = codeField.getText().toString();
        password = passwordField.getText().toString();

        // 校验手机格式
        if (!ErrorCodes.isValidPhone(phone)) {
            PDLog.e("手机格式错误");
            ToastUtils.show(activity, activity.getString(ResourceUtils.getStringId("pd_sdk_error_phone_str")));
            return;

        }

        // 校验手机验证码格式
        if (!ErrorCodes.isValidPhoneCode(code)) {
            PDLog.e("手机验证码格式错误");
            ToastUtils.show(activity, activity.getString(ResourceUtils.getStringId("pd_sdk_error_phonecode_str")));
            return;
        }

        // 校验密码格式
        if (!ErrorCodes.isValidPassword(password)) {
            PDLog.e("密码格式错误");
            ToastUtils.show(activity, activity.getString(ResourceUtils.getStringId("pd_sdk_error_Password")));
            return;
        }

        ((PDSDKMainActivity) activity).showLoading(
                (String) activity.getText(ResourceUtils.getStringId("pd_sdk_msg_registering")),
                new LoadingDialog.LoadingCallback() {
                    // The cancel callback is empty; cancelling the loading dialog does nothing
                    // from this fragment.
                    @Override
                    public void onCancel() {
                    }
                }
        );
        // The loading shown above is hidden on both success and failure. The reply must be a
        // ServerResponse, because onSuccess casts it.
        AuthRequests.registerWithMobile(activity, phone, code, password, new HttpClient.ResponseCallback() {
            // Called only from onSuccess: hides the loading, writes content_type 1006 and the
            // validated phone and password into the shared arguments, asks the host to swap to the
            // auto-login fragment, then dismisses this dialog.
            public void handleSuccess(int code, ServerResponse response) {
                PDLog.i("RegistByPhone onSuccess");
                ((PDSDKMainActivity) activity).hideLoading();
                // 直接跳转autoLogin, 自动登录
                arguments.putInt("content_type", 1006);
                arguments.putString("login_name", phone);
                arguments.putString("login_password", password);
                ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKAutoLoginFragment", arguments);
                dismiss();
            }

            @Override
            public void onFailed(int code, String message, Object response) {
                // Apart from hiding the loading, this only logs; the request itself shows the
                // failure as a toast. submitting stays set until the cooldown ends.
                PDLog.e("RegistByPhone failed " + code + " " + message);
                ((PDSDKMainActivity) activity).hideLoading();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int code, Object response) {
                handleSuccess(code, (ServerResponse) response);
            }
        });

    }

    /**
     * 发送注册用的验证码获取
     */
    private void requestRegisterCode() {
        // Only the phone is needed to request a code; register() reads the field again on its own.
        phone = phoneField.getText().toString();

        // 校验手机格式
        if (!ErrorCodes.isValidPhone(phone)) {
            // 手机格式错误
            PDLog.e("手机号格式错误");
            ToastUtils.show(activity, activity.getString(ResourceUtils.getStringId("pd_sdk_error_phone_str")));
            return;
        }

        // The countdown starts in onStart, not on the click, so a phone number rejected above
        // never starts it.
        AuthRequests.sendSmsCode(activity, phone, new HttpClient.ResponseCallback() {
            public void handleSuccess(int code, ServerResponse response) {
                // Only logs; the countdown started in onStart keeps going until the
                // CountDownButton finishes it.
                PDLog.i("GetRegistByPhoneCode onSuccess");
            }

            @Override
            public void onFailed(int code, String message, Object response) {
                PDLog.e("GetRegistByPhoneCode failed " + code + " " + message);
                // Ends the countdown early so the button can request a code again right away. The
                // countdown starts in onStart, not on the click. A closed dialog has none left.
                if (countDownHelper != null) {
                    countDownHelper.onFinish();
                }
            }

            @Override
            public void onStart() {
                countDownHelper.start();
            }

            @Override
            public void onSuccess(int code, Object response) {
                handleSuccess(code, (ServerResponse) response);
            }
        });
    }

    private void openAgreementUrl() {
        // Opens ServerUrls.agreementUrl with an ACTION_VIEW intent, leaving it to whichever app
        // handles that URI.
        Intent browserIntent = new Intent();
        browserIntent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(ServerUrls.agreementUrl);
        browserIntent.setData(content_url);
        startActivity(browserIntent);
    }

    /**
     * Returns the checkbox state and shows a toast when the box is unchecked; initData checks the
     * box, so it starts accepted.
     */
    private boolean isAgreementConfirmed() {
        if(confirmAgreementCheckBox.isChecked()) {
            return true;
        }
        ToastUtils.show(activity,activity.getString(ResourceUtils.getStringId("pd_sdk_toast_please_confirm_agreement")));
        return false;
    }

    @Override
    protected void initData() {
        // Needs bindViews and onAttach to have run first, because it uses getCodeButton, the
        // checkbox and activity.
        arguments = getArguments();
        // The helper is given the get-code button to update, and the text to put on it when the
        // countdown ends.
        countDownHelper.setTextView(getCodeButton);
        countDownHelper.setFinishText(activity.getString(ResourceUtils.getStringId("pd_sdk_btn_getcode_again")));
        confirmAgreementCheckBox.setChecked(true);

    }

    @Override
    protected void bindViews(View view) {
        // Views are looked up by resource names resolved at runtime; these names must match the
        // layout and the ids tested in the click handlers.
        backButton = (ImageView) view.findViewById(ResourceUtils.getIdId("pd_sdk_dialog_user_regist_back"));
        phoneField = (EditText) view.findViewById(ResourceUtils.getIdId("pd_sdk_dialog_user_regist_phone"));
        codeField = (EditText) view.findViewById(ResourceUtils.getIdId("pd_sdk_dialog_user_regist_code"));
        passwordField = (EditText) view.findViewById(ResourceUtils.getIdId("pd_sdk_dialog_user_pwd"));
        getCodeButton = (Button) view.findViewById(ResourceUtils.getIdId("pd_sdk_diaolog_user_getcode"));
        agreementButton = (Button) view.findViewById(ResourceUtils.getIdId("pd_sdk_dialog_user_agreementUrl"));
        registerButton = (Button) view.findViewById(ResourceUtils.getIdId("pd_sdk_dialog_user_regist"));
        emailRegisterButton = (Button) view.findViewById(ResourceUtils.getIdId("pd_sdk_dialog_user_emailregist"));
        loginExistedButton = (Button) view.findViewById(ResourceUtils.getIdId("pd_sdk_dialog_user_login_existed_account"));
        showPwdCheckBox = (CheckBox) view.findViewById(ResourceUtils.getIdId("pd_sdk_dialog_user_show_pwd"));
        confirmAgreementCheckBox = (CheckBox) view.findViewById(ResourceUtils.getIdId("pd_sdk_user_ConfirmAgreement"));
    }

    @Override
    protected void setListeners() {
        // All eight views share this fragment as their listener, so every click reaches onClick.
        backButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        agreementButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        emailRegisterButton.setOnClickListener(this);
        showPwdCheckBox.setOnClickListener(this);
        confirmAgreementCheckBox.setOnClickListener(this);
        loginExistedButton.setOnClickListener(this);
    }


    /**
     * 发送其它请求需要冷却时间
     */
    public void startRequestCooldown() {
        // Runs once on the Timer's background thread after Constants.getTimeout() ms. Example:
        // with a 3000 ms timeout, a register click at 0 ms blocks one at 2000 ms, and a click at
        // 3100 ms goes through.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                submitting = false;
            }
        };
        // Each accepted register click creates its own Timer, scheduled for a single run.
        Timer timer = new Timer();
        timer.schedule(timerTask, Constants.getTimeout());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // This is not an else-if chain: every handler below runs for every click and tests the id
        // itself. The ids differ, so once the back button has dismissed the dialog, the remaining
        // handlers do nothing.
        if (view.getId() == ResourceUtils.getIdId("pd_sdk_dialog_user_regist_back")) {
            closeDialog();
        }

        handleGetCodeClick(view);

        handleShowPwdClick(view);

        if (view.getId() == ResourceUtils.getIdId("pd_sdk_user_ConfirmAgreement")) {
            onAgreementChanged();
        }

        handleAgreementUrlClick(view);

        handleRegisterClick(view);

        handleEmailRegisterClick(view);

        handleLoginClick(view);
    }

    private void handleLoginClick(View view) {
        if (view.getId() == ResourceUtils.getIdId("pd_sdk_dialog_user_login_existed_account")) {
            goToLogin();
        }
    }

    private void handleEmailRegisterClick(View view) {
        if (view.getId() == ResourceUtils.getIdId("pd_sdk_dialog_user_emailregist")) {
            goToEmailRegister();
        }
    }

    private void handleRegisterClick(View view) {
        if (view.getId() == ResourceUtils.getIdId("pd_sdk_dialog_user_regist")) {
            // The agreement is checked before the submitting flag; the flag and the cooldown are
            // set before register(), so input rejected by validation still blocks register clicks
            // until the timer clears the flag.
            if(!isAgreementConfirmed()){
                return;
            }
            if (submitting) {
                return;
            }
            submitting = true;
            startRequestCooldown();

            // Any exception thrown while register() runs gets the same network-error toast.
            try {
                register();
            } catch (Exception e) {
                PDLog.e("网络请求异常");
                Toast.makeText(activity, activity.getString(ResourceUtils.getStringId("pd_sdk_error_connect_net")), Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    private void handleAgreementUrlClick(View view) {
        if(view.getId() == ResourceUtils.getIdId("pd_sdk_dialog_user_agreementUrl")){
            openAgreementUrl();
        }
    }

    private void handleShowPwdClick(View view) {
        if (view.getId() == ResourceUtils.getIdId("pd_sdk_dialog_user_show_pwd")) {
            // The password toggle also depends on the agreement; with the box unchecked, the click
            // shows the toast and leaves the password field's transformation unchanged.
            if(!isAgreementConfirmed()){
                return;
            }
            togglePasswordVisibility();
        }
    }

    private void handleGetCodeClick(View view) {
        if(view.getId() == ResourceUtils.getIdId("pd_sdk_diaolog_user_getcode")){
            // A code is requested only when the agreement is accepted; requestRegisterCode then
            // validates the phone.
            if(!isAgreementConfirmed()){
                return;
            }
            requestRegisterCode();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds, initialises and wires the listeners in that order, because initData and
        // setListeners use the bound fields.
        View view = inflater.inflate(ResourceUtils.getLayoutId("pd_sdk_dialog_user_register_phone"), container, false);
        bindViews(view);
        initData();
        setListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        backButton = null;
        phoneField = null;
        codeField = null;
        passwordField = null;
        getCodeButton = null;
        agreementButton = null;
        registerButton = null;
        emailRegisterButton = null;
        loginExistedButton = null;
        showPwdCheckBox = null;
        confirmAgreementCheckBox = null;
        // The countdown is cancelled before its reference is dropped; the null check in the SMS
        // onFailed callback depends on this field becoming null.
        countDownHelper.cancel();
        countDownHelper = null;
        phone = null;
        code = null;
        password = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume, the dialog window is set to the pixel sizes of these two dimension
        // resources.
        int width = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }
}
