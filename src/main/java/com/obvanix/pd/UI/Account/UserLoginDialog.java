/*
 * Collects a user name and password, checks them locally and sends them to the server. A
 * successful response yields a token and userid, which go to the login callback before the host
 * activity finishes. initData pre-fills the fields from the arguments according to content_type,
 * and the same loginArgs bundle is forwarded when the host activity swaps to the register,
 * password recovery, temporary account, switch user or real-name screens. A failure with
 * ACCOUNT_NEED_REALNAME moves to the certification screen, carrying the entered name and password.
 * The login button is held back by loginInProgress, which a timer clears after
 * Constants.getTimeout().
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.event.EventReporter;
import com.obvanix.pd.model.ServerResponse;
import com.obvanix.pd.net.AccountApi;
import com.obvanix.pd.net.HttpClient.ResponseCallback;
import com.obvanix.pd.util.Constants;
import com.obvanix.pd.util.ErrorCodes;
import com.obvanix.pd.util.ResourceUtils;
import com.obvanix.pd.util.ToastUtils;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.network.NetWorkUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as the listener for every button and for the editor actions of both text fields.
 */
public class UserLoginDialog extends BaseDialogFragment implements View.OnClickListener,TextView.OnEditorActionListener {

    private EditText usernameEdit,passwordEdit;
    private CheckBox showPasswordCheckBox;
    private Button registerButton,loginButton,forgetPasswordButton,lookAccountButton,switchUserButton;
    private ImageView backButton;
    private Bundle loginArgs;
    /**
     * loginName and loginPassword are first filled from the arguments and then overwritten from
     * the fields in validateInput; accountType is passed to reportEvent.
     */
    private String loginName, loginPassword,accountType;
    private Activity activity;

    /**
     * Set by the login button and cleared only by the timer in startLoginCooldown.
     */
    private boolean loginInProgress = false;

    /**
     * These three values are sent with every request from doLogin and are never changed in this
     * class.
     */
    private String idNo = "";
    private String idType = "0";
    private String realName = "";

    public static UserLoginDialog newInstance(Bundle args){
        UserLoginDialog dialog = new UserLoginDialog();
        dialog.setArguments(args);
        dialog.setStyle(BaseDialogFragment.STYLE_NORMAL, ResourceUtils.getStyleId("pd_sdk_main_dialog"));
        return dialog;
    }

    @Override
    protected void initData() {
        loginArgs = getArguments();
        // content_type decides what pre-fills the form: 1000, 1003 and 1011 clear login_name in
        // the bundle, 1007 restores name and password, 1009 restores the name, and 1002 restores
        // the name only for acc_acc_type.
        switch (loginArgs.getInt("content_type")){
            case 1000:
                loginArgs.putString("login_name", "");
                break;
            case 1002:
                // For 1002 the bundle must contain account_type, because equals is called on it.
                if (loginArgs.getString("account_type").equals("acc_acc_type")){
                    loginName = loginArgs.getString("login_name");
                }
                break;
            case 1003:
                loginArgs.putString("login_name", "");
                break;
            case 1007:
                loginName = loginArgs.getString("login_name");
                loginPassword = loginArgs.getString("login_password");
                break;
            case 1009:
                loginName = loginArgs.getString("login_name");
                break;
            case 1011:
                loginArgs.putString("login_name", "");
                break;
            // Any other value leaves both fields null on a new instance, and setText(null) shows
            // an empty field.
            default:
        }
        usernameEdit.setText(loginName);
        passwordEdit.setText(loginPassword);
    }

    @Override
    protected void bindViews(View view) {
        backButton = (ImageView)view.findViewById(ResourceUtils.getIdId("pd_sdk_login_bain_back"));
        usernameEdit = (EditText)view.findViewById(ResourceUtils.getIdId("pd_sdk_username"));
        passwordEdit = (EditText)view.findViewById(ResourceUtils.getIdId("pd_sdk_user_password"));
        showPasswordCheckBox = (CheckBox)view.findViewById(ResourceUtils.getIdId("pd_sdk_showpassword"));
        registerButton = (Button)view.findViewById(ResourceUtils.getIdId("pd_sdk_user_regist"));
        loginButton = (Button)view.findViewById(ResourceUtils.getIdId("pd_sdk_user_login"));
        forgetPasswordButton = (Button)view.findViewById(ResourceUtils.getIdId("pd_sdk_user_forget_pwd"));
        lookAccountButton = (Button)view.findViewById(ResourceUtils.getIdId("pd_sdk_user_lookfor_account"));
        switchUserButton = (Button)view.findViewById(ResourceUtils.getIdId("pd_sdk_user_switch_user"));
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(this);
        showPasswordCheckBox.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPasswordButton.setOnClickListener(this);
        lookAccountButton.setOnClickListener(this);
        switchUserButton.setOnClickListener(this);
        usernameEdit.setOnEditorActionListener(this);
        passwordEdit.setOnEditorActionListener(this);
    }

    /**
     * Each call starts a new Timer thread. After Constants.getTimeout() milliseconds the flag
     * clears whether or not the request has finished.
     */
    public void startLoginCooldown() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                loginInProgress = false;
            }
        };
        Timer timer = new Timer();
        timer.schedule(timerTask, Constants.getTimeout());
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        // Separate ifs, so each click is compared against every id.
        if (v.getId()==ResourceUtils.getIdId("pd_sdk_login_bain_back")){
            dismiss();
        }
        if (v.getId()==ResourceUtils.getIdId("pd_sdk_user_login")){
            accountType = "acc_acc_type";
            // Validation runs first, so an invalid form never sets the flag; the cooldown starts
            // before the request, so the flag clears after the timeout even if doLogin throws.
            if(validateInput()){
                if (!loginInProgress){
                    loginInProgress = true;
                    startLoginCooldown();
                    try{
                        doLogin();
                    }catch (Exception e){
                        // Request exceptions are only logged.
                        PDLog.e("网络请求异常");
                    }
                }
            }
        }
        if (v.getId()==ResourceUtils.getIdId("pd_sdk_user_regist")){
            openRegister();
        }
        if (v.getId()==ResourceUtils.getIdId("pd_sdk_user_forget_pwd")){
            openForgetPassword();
        }
        if (v.getId()==ResourceUtils.getIdId("pd_sdk_user_lookfor_account")){
            openTemporaryAccount();
        }
        // A CheckBox toggles its state before calling the click listener, so isChecked already
        // holds the new state when togglePasswordVisibility reads it.
        if (v.getId()==ResourceUtils.getIdId("pd_sdk_showpassword")){
            togglePasswordVisibility();
        }
        if (v.getId()==ResourceUtils.getIdId("pd_sdk_user_switch_user")){
            switchUser();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData fills views found by bindViews, so this order is needed.
        View v = inflater.inflate(ResourceUtils.getLayoutId("pd_sdk_dialog_user_login"), container, false);
        bindViews(v);
        initData();
        bindListeners();
        return v;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        backButton=null;
        usernameEdit=null;
        passwordEdit=null;
        showPasswordCheckBox=null;
        registerButton=null;
        loginButton=null;
        forgetPasswordButton=null;
        lookAccountButton=null;
        loginName=null;
        accountType=null;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch(actionId){
            case EditorInfo.IME_ACTION_NEXT:
                passwordEdit.requestFocus();
                break;
            case EditorInfo.IME_ACTION_GO:
                accountType = "acc_acc_type";
                if(validateInput()){

                    try{
                        doLogin();
                    }catch (Exception e){
                        PDLog.e("网络请求异常");
                    }

                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onResume(){
        super.onResume();
        // The window is sized from dimension resources each time the dialog resumes.
        int width = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    /**
     * Expects string fields token and userid; a parse failure sends a failure callback with token
     * errorToken and leaves the activity open.
     */
    private void handleLoginJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Bundle args = new Bundle();
            String token = jsonObject.getString("token");
            String userId = jsonObject.getString("userid");
            args.putString("token", token);
            args.putString("userid", userId);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, args);
            // loginName is the lower-cased, trimmed name stored by validateInput.
            EventReporter.getInstance().reportEvent(loginName, token, userId, "ACCOUNT", accountType);
            activity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);

            Bundle args = new Bundle();
            args.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, args);
        }
    }

    /**
     * Queries the store afresh; with no recent accounts it goes to PDSDKMainFragment, otherwise to
     * the spinner screen, forwarding loginArgs in both cases.
     */
    private void switchUser(){
        if(EventReporter.getInstance().getUploader().queryRecent(5).size()==0){
            ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKMainFragment",loginArgs);
        }else{
            ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKLoginFragmentSpinner",loginArgs);
        }
    }

    /**
     * Checks in order and stops at the first failure: a non-empty name, then a password accepted
     * by isValidPassword, then network connectivity. It also stores the normalized values for
     * doLogin; for example a typed " Bob " becomes "bob", while the password is kept exactly as
     * typed.
     */
    private boolean validateInput(){
        loginName=usernameEdit.getText().toString().toLowerCase().trim();
        loginPassword=passwordEdit.getText().toString();
        if (TextUtils.isEmpty(loginName)) {
            Toast.makeText(activity, ResourceUtils.getStringId("pd_sdk_error_account"), Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (ErrorCodes.isValidPassword(loginPassword)==false) {
            PDLog.e("密码格式错误");
            ToastUtils.show(activity, activity.getString(ResourceUtils.getStringId("pd_sdk_error_Password")));
            return false;
        }
        else if (!NetWorkUtils.isNetworkConnected(activity)) {
            Toast.makeText(activity, ResourceUtils.getStringId("pd_sdk_error_connect_net"), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void togglePasswordVisibility(){
        // Checked shows the password as plain text; unchecked masks it again.
        if (showPasswordCheckBox.isChecked()) {  //密码可见
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
    }

    /**
     * Shows the loading dialog, then sends the name, password and the three identity fields
     * through registerRealName; both callbacks hide the loading dialog.
     */
    private void doLogin() {
        CharSequence message = activity.getText(ResourceUtils.getStringId("pd_sdk_msg_logining"));
        ((PDSDKMainActivity)activity).showLoading((String)message,new LoadingDialog.LoadingCallback() {
            @Override
            public void onCancel() {
            }
        });
        AccountApi.registerRealName(null,
                activity, loginName, loginPassword,idNo,idType,realName,
                new ResponseCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, Object data) {
                        // The callback data must be a ServerResponse, or this cast throws.
                        handleSuccess(statusCode, (ServerResponse) data);

                    }

                    public void handleSuccess(int statusCode, ServerResponse response2) {
                        PDLog.i("login success");
                        ((PDSDKMainActivity)activity).hideLoading();
                        handleLoginJson(response2.getData().toString());
                    }

                    @Override
                    public void onFailed(int statusCode, String errorMsg, Object data) {
                        PDLog.e("login failed  " + statusCode + " " + errorMsg);
                        ((PDSDKMainActivity)activity).hideLoading();
                        // Only this status leads to the real-name screen. Every other failure
                        // is logged only, with the loading dialog already hidden.
                        switch (statusCode){
                            case ErrorCodes.ACCOUNT_NEED_REALNAME:
                                //跳入实名制界面
                                loginArgs.putInt("content_type",1001);
                                loginArgs.putString("login_password",loginPassword);
                                loginArgs.putString("login_name",loginName);
                                ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKCertificationFragment", loginArgs);
                                break;

                        }
                    }
                });
    }

    /*跳转界面*/
    private void openRegister(){
        ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKRegisterByPhoneFragment",loginArgs);
    }

    /**
     * Forwards loginArgs unchanged to PDSDKLookTemporaryAccount.
     */
    private void openTemporaryAccount(){
        ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKLookTemporaryAccount",loginArgs);
    }

    /**
     * The typed name is copied into the bundle only when it is non-empty and passes
     * isValidLoginName; otherwise login_name keeps what the bundle already held, such as the empty
     * string that initData sets for content_type 1011.
     */
    private void openForgetPassword(){
        if(!TextUtils.isEmpty(usernameEdit.getText().toString()) && ErrorCodes.isValidLoginName(usernameEdit.getText().toString())){
            loginArgs.putString("login_name", usernameEdit.getText().toString());
        }
        loginArgs.putInt("content_type",1001);
        ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKRetrievePasswordFragment",loginArgs);
    }
}
