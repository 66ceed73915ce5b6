/*
 * Shows a dialog where the user types an email and a password to create an account, then hands
 * control to the host activity's auto-login screen. onCreateView runs bindViews, initData and
 * setListeners in that order, and every clickable view sends its click to onClick, which picks a
 * branch by the view's resource id. A register click must pass the agreement check and the
 * submitting flag before register() validates the input and sends the request. On success, the
 * credentials are written into the shared arguments Bundle and PDSDKMainActivity is asked to
 * switch fragments. The submitting flag is shared between the click handler and a Timer thread
 * that clears it.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.obvanix.pd.util.ErrorCodes;
import com.obvanix.pd.util.ResourceUtils;
import com.obvanix.pd.util.ToastUtils;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 邮箱注册
 */

public class EmailRegisterDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private ImageView backButton;
    private Button    registerButton, phoneRegisterButton, loginExistedButton, agreementButton;
    private CheckBox  showPwdCheckBox, confirmAgreementCheckBox;
    private EditText  emailField, passwordField;
    /**
     * Set in onAttach, which runs before onCreateView, so initData and every click handler can use
     * it; all navigation casts it to PDSDKMainActivity, so the host must be that class.
     */
    private Activity  activity;
    /**
     * The success callback reads these fields, not the EditTexts, so it passes on the text as it
     * was when register() last ran.
     */
    private String    email, password;
    /**
     * The Bundle given to newInstance, fetched in initData; navigation methods write keys into it
     * and pass it on, so it must not be null.
     */
    private Bundle    arguments;
    /**
     * This is set on a register click and cleared only by the cooldown timer, never by the request
     * callbacks. Repeat clicks are therefore ignored for Constants.getTimeout() ms whatever the
     * outcome.
     */
    private boolean   submitting = false;

    /**
     * The caller's Bundle becomes the arguments, and the dialog style is looked up by name at
     * runtime.
     */
    public static EmailRegisterDialogFragment newInstance(Bundle arguments) {
        EmailRegisterDialogFragment dialog = new EmailRegisterDialogFragment();
        dialog.setArguments(arguments);
        dialog.setStyle(STYLE_NORMAL, ResourceUtils.getStyleId("pd_sdk_main_dialog"));
        return dialog;
    }

    private void closeDialog() {
        dismiss();
    }

    /**
     * 注册
     */
    private void register() {
        // Both values are read before either check; the first check that fails shows its toast and
        // returns without sending anything.
        email = emailField.getText().toString();
        password = passwordField.getText().toString();

        // 校验邮箱格式
        if (!ErrorCodes.isValidEmail(email)) {
            PDLog.e("邮箱格式错误");
            ToastUtils.showRes(activity, ResourceUtils.getStringId("pd_sdk_error_email_str"));
            return;
        }

        // 校验密码格式
        if (!ErrorCodes.isValidPassword(password)) {
            PDLog.e("密码格式错误");
            ToastUtils.showRes(activity, ResourceUtils.getStringId("pd_sdk_error_Password"));
            return;
        }

         // The reply must be a ServerResponse, because onSuccess casts it before handing it to
         // handleSuccess.
         AuthRequests.registerWithEmail(activity, email, password, new HttpClient.ResponseCallback() {
            // Called only from onSuccess: writes content_type 1006 and the validated email and
            // password into the shared arguments, asks the host to swap to the auto-login fragment
            // with them, then dismisses this dialog.
            public void handleSuccess(int code, ServerResponse response) {
                PDLog.i("RegistByEmailAndSendEmail onSuccess");
                // 直接跳转autoLogin, 自动登录
                arguments.putInt("content_type", 1006);
                arguments.putString("login_name", email);
                arguments.putString("login_password", password);
                ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKAutoLoginFragment", arguments);
                dismiss();
            }

            @Override
            public void onFailed(int code, String message, Object response) {
                // Only logs the code and message; the dialog stays open with its input intact, so
                // the user can retry once the cooldown ends.
                PDLog.e("RegistByEmailAndSendEmail failed " + code + " " + message);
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

    private void goToPhoneRegister() {
        // Sets content_type to 1007, then hands the shared Bundle, with any keys it already holds,
        // to the phone registration fragment.
        arguments.putInt("content_type", 1007);
        ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKRegisterByPhoneFragment", arguments);
    }


    private void goToLogin() {
        // Writes the same content_type as goToPhoneRegister before switching to the login
        // fragment.
        arguments.putInt("content_type", 1007);
        ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKLoginFragment", arguments);
    }

    private void togglePasswordVisibility() {
        // A CheckBox toggles before its click listener runs, so isChecked is the new state:
        // checked shows the password as plain text, unchecked masks it again.
        if (showPwdCheckBox.isChecked()) {
            passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Runs on each agreement checkbox click but does nothing; isAgreementConfirmed reads the box
     * state directly when register is clicked.
     */
    private void onAgreementChanged() {
    }

    /**
     * Returns the checkbox state, and shows a toast when the box is unchecked; the box starts
     * checked because initData sets it.
     */
    private boolean isAgreementConfirmed() {
        if(confirmAgreementCheckBox.isChecked()) {
            return true;
        }
        ToastUtils.show(activity,activity.getString(ResourceUtils.getStringId("pd_sdk_show_toast_confirm_agreement")));
        return false;
    }

    private void openAgreementUrl() {
        Intent browserIntent = new Intent();
        browserIntent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(ServerUrls.agreementUrl);
        browserIntent.setData(content_url);
        startActivity(browserIntent);
    }

    @Override
    protected void initData() {
        // getArguments returns the Bundle set in newInstance, so writes through this field also
        // change the fragment's own arguments.
        arguments = getArguments();
        // Must run after bindViews, which assigns the checkbox; the agreement starts accepted each
        // time the view is created.
        confirmAgreementCheckBox.setChecked(true);
    }

    @Override
    protected void bindViews(View view) {
        // Each view is found through a resource name resolved at runtime, so these names must
        // match the ids in the layout and in onClick.
        backButton = (ImageView) view.findViewById(ResourceUtils.getIdId("pd_sdk_email_user_regist_back"));
        registerButton = (Button) view.findViewById(ResourceUtils.getIdId("pd_sdk_email_user_regist"));
        phoneRegisterButton = (Button) view.findViewById(ResourceUtils.getIdId("pd_sdk_email_user_phoneregist"));
        loginExistedButton = (Button) view.findViewById(ResourceUtils.getIdId("pd_sdk_email_user_login_existed_account"));
        showPwdCheckBox = (CheckBox) view.findViewById(ResourceUtils.getIdId("pd_sdk_dialog_user_show_pwd"));
        confirmAgreementCheckBox = (CheckBox) view.findViewById(ResourceUtils.getIdId("pd_sdk_email_user_ConfirmAgreement"));
        agreementButton =  (Button) view.findViewById(ResourceUtils.getIdId("pd_sdk_email_user_agreementUrl"));
        emailField = (EditText) view.findViewById(ResourceUtils.getIdId("pd_sdk_email_user_register_email"));
        passwordField = (EditText) view.findViewById(ResourceUtils.getIdId("pd_sdk_email_dialog_user_pwd"));
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        phoneRegisterButton.setOnClickListener(this);
        loginExistedButton.setOnClickListener(this);
        showPwdCheckBox.setOnClickListener(this);
        confirmAgreementCheckBox.setOnClickListener(this);
        agreementButton.setOnClickListener(this);
    }

    /**
     * 发送其它请求需要冷却时间
     */
    public void startRequestCooldown() {
        // Runs once on the Timer's background thread after Constants.getTimeout() ms. Example:
        // with a 3000 ms timeout, a click at 0 ms sets the flag, a click at 1000 ms is ignored,
        // and a click at 3500 ms is accepted.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                submitting = false;
            }
        };
        // Each accepted register click creates its own Timer, which is scheduled for a single run.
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
        // The branches exclude each other; each one compares the clicked view's id with an id
        // looked up by name.
        if (view.getId() == ResourceUtils.getIdId("pd_sdk_email_user_regist_back")) {
            closeDialog();
        } else if (view.getId() == ResourceUtils.getIdId("pd_sdk_email_user_regist")) {
            // The agreement check comes first, so its toast shows even during a cooldown; only
            // then does submitting decide whether to go on.
            if(!isAgreementConfirmed()){
                return;
            }
            if (submitting) {
                return;
            }
            // The flag and the timer are set before register(), so input rejected by validation,
            // or an exception, still blocks new attempts until the cooldown ends.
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
        } else if (view.getId() == ResourceUtils.getIdId("pd_sdk_email_user_phoneregist")) {
            goToPhoneRegister();
        } else if (view.getId() == ResourceUtils.getIdId("pd_sdk_email_user_login_existed_account")) {
            goToLogin();
        } else if (view.getId() == ResourceUtils.getIdId("pd_sdk_dialog_user_show_pwd")) {
            togglePasswordVisibility();
        } else if (view.getId() == ResourceUtils.getIdId("pd_sdk_email_user_ConfirmAgreement")) {
            onAgreementChanged();
        }else if(view.getId() == ResourceUtils.getIdId("pd_sdk_email_user_agreementUrl")){
            openAgreementUrl();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views before initData and setListeners, because both of them use the bound
        // fields.
        View view = inflater.inflate(ResourceUtils.getLayoutId("pd_sdk_dialog_user_register_email"), container, false);
        bindViews(view);
        initData();
        setListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        // Clears the view references and the stored credentials; arguments and activity are left
        // as they are.
        super.onDestroy();
        backButton = null;
        registerButton = null;
        phoneRegisterButton = null;
        loginExistedButton = null;
        showPwdCheckBox = null;
        confirmAgreementCheckBox = null;
        emailField = null;
        passwordField = null;
        email = null;
        password = null;
        agreementButton = null;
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
