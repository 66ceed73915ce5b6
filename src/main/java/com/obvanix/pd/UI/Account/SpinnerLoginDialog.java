/*
 * Lets a user pick one of their most recent stored accounts from a drop-down and log in again by
 * verifying that account's saved token. The same dialog can also switch to phone login or start
 * WeChat or QQ login. onCreateView runs bindViews, initData and bindListeners in that order, so
 * the views and the uploader exist before the account list is loaded. The accounts list and
 * selectedIndex are shared by the drop-down, avatar, delete and token-login paths; each removal
 * reloads the list from the store and resets the selection to 0, and an emptied list hands off to
 * PDSDKMainFragment through the host activity. A successful verification passes token and userid
 * to the login callback, records the account with loginType and finishes the host activity.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.adapter.LoginAccountAdapter;
import com.obvanix.pd.event.EventReporter;
import com.obvanix.pd.event.EventUploader;
import com.obvanix.pd.event.ReportEvent;
import com.obvanix.pd.model.ServerResponse;
import com.obvanix.pd.net.AccountApi;
import com.obvanix.pd.net.HttpClient.ResponseCallback;
import com.obvanix.pd.util.Constants;
import com.obvanix.pd.util.ResourceUtils;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Shows up to 5 recently used accounts for one-tap login with a stored token. It also offers phone,
 * WeChat and QQ login.
 */
public class SpinnerLoginDialog extends BaseDialogFragment implements                                                            View.OnClickListener,LoginAccountAdapter.OnDeleteClickListener {

    private Button spinnerLoginButton,phoneLoginButton;
    private LinearLayout wechatButtonLayout,qqButtonLayout;
    private LoginAccountAdapter accountAdapter;
    private Activity activity;
    private ListView accountList;
    private TextView accountNameText;
    private RelativeLayout spinnerLayout;
    private ImageView arrowImage,avatarImage,titleLogo;
    /**
     * Arguments from newInstance; content_type is written into this same bundle before it is
     * forwarded to the next dialog.
     */
    private Bundle loginArgs;
    /**
     * loginType is set by whichever login button was clicked and is passed to reportEvent;
     * currentAccount is read from the header text at login success.
     */
    private String currentAccount,loginType;
    /**
     * At most 5 entries from queryRecent, also handed to accountAdapter; after a deletion the list
     * is replaced by a fresh query rather than edited.
     */
    private List<ReportEvent> accounts;
    /**
     * Taken in bindViews and used only for deletes; reloads go through EventReporter again.
     */
    private EventUploader accountDao;
    /**
     * Drawable ids resolved once in bindViews, from which updateAvatar picks.
     */
    private int defaultAvatarRes,qqAvatarRes,wxAvatarRes;
    private RelativeLayout titleTextLayout;
    /**
     * Index into accounts of the entry shown in the header; autoLogin, updateAvatar and the
     * failure handler all read it, so it must stay below accounts.size().
     */
    private int selectedIndex = 0;
    private View rootView;
    /**
     * Tracks whether accountList is visible; every toggle also swaps the arrow between its up and
     * down drawables.
     */
    private boolean dropdownOpen = false;
    /**
     * The style id is looked up by name at runtime, like every resource in this class.
     */
    public static SpinnerLoginDialog newInstance(Bundle args){
        SpinnerLoginDialog spinnerLoginDialog = new SpinnerLoginDialog();
        spinnerLoginDialog.setArguments(args);
        spinnerLoginDialog.setStyle(BaseDialogFragment.STYLE_NORMAL, ResourceUtils.getStyleId("pd_sdk_main_dialog"));
        return spinnerLoginDialog;
    }

    @Override
    protected void initData() {
        loginArgs=getArguments();
        try{
            // Any exception from the store leaves an empty list rather than null, so the size
            // checks here and in onClick see zero.
            accounts = EventReporter.getInstance().getUploader().queryRecent(5);
        }catch (Exception e){
            PDLog.e(e);
            accounts = new ArrayList<>();
        }
        // With no stored accounts the header, avatar, adapter and item listener are all left
        // unset.
        if(accounts.size()!=0){
            accountNameText.setText(accounts.get(selectedIndex).getDisplayName());
            updateAvatar();
            accountAdapter = new LoginAccountAdapter(activity, accounts, SpinnerLoginDialog.this);
            accountList.setAdapter(accountAdapter);
            accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a row makes it the selection, then toggles the list exactly as a
                    // header click does, so a pick made while the list is open closes it.
                    selectedIndex=position;
                    if(!accounts.isEmpty()){
                        accountNameText.setText(accounts.get(selectedIndex).getDisplayName());
                        if(dropdownOpen){
                            dropdownOpen=false;
                            accountList.setVisibility(View.GONE);
                            arrowImage.setImageResource(ResourceUtils.getDrawableId("pd_sdk_dialog_spinner_down"));
                        }else{
                            dropdownOpen=true;
                            accountList.setVisibility(View.VISIBLE);
                            arrowImage.setImageResource(ResourceUtils.getDrawableId("pd_sdk_dialog_spinner_up"));
                        }
                        updateAvatar();
                    }
                }
            });
        }
    }

    @Override
    protected void bindViews(View view) {
        // initData and onDeleteClick depend on this being set, which is why bindViews runs first.
        accountDao = EventReporter.getInstance().getUploader();
        spinnerLoginButton = (Button)view.findViewById(ResourceUtils.getIdId("pd_sdk_dialog_spinner_login"));
        phoneLoginButton = (Button)view.findViewById(ResourceUtils.getIdId("pd_login_phone_spinner_button"));
        accountList = (ListView)view.findViewById(ResourceUtils.getIdId("pd_sdk_spinner_contants"));
        spinnerLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdId("pd_sdk_user_RelativeLayout"));
        accountNameText = (TextView) view.findViewById(ResourceUtils.getIdId("pd_sdk_user_spinner_accoumt"));
        arrowImage = (ImageView) view.findViewById(ResourceUtils.getIdId("pd_sdk_dialog_spinner_arrow"));
        avatarImage = (ImageView) view.findViewById(ResourceUtils.getIdId("pd_sdk_dialog_login_spinner_photo"));
        wechatButtonLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId("pd_login_phone_spinner_button_wx"));
        qqButtonLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId("pd_login_phone_spinner_button_qq"));
        defaultAvatarRes = ResourceUtils.getDrawableId("pd_sdk_dialog_spinner_account_up");
        qqAvatarRes = ResourceUtils.getDrawableId("pd_sdk_dialog_spinner_qq_up");
        wxAvatarRes = ResourceUtils.getDrawableId("pd_sdk_dialog_spinner_wx_up");
        titleLogo = (ImageView) view.findViewById(ResourceUtils.getIdId("pd_sdk_main_title_image"));
        titleTextLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdId("pd_sdk_main_title_text"));
        // The logo is decoded only when the layout contains this view; activity is already set
        // because onAttach runs before onCreateView.
        if(titleLogo!=null){
            titleLogo.setImageBitmap(ResourceUtils.decodeBitmap(activity,ResourceUtils.getDrawableId("pd_sdk_logo_head")));
        }
    }

    /**
     * Called by the adapter with the row's index; only clicks on the delete view are acted on.
     */
    @Override
    public void onDeleteClick(View v,int index) {
        if(v.getId()==ResourceUtils.getIdId("pd_sdk_user_spinner_delete")){
            try{
                // The entry is deleted first and the list re-queried, so accounts shows only what
                // remains: deleting index 2 of 3 leaves 2 entries and resets the selection to 0.
                accountDao.delete(accounts.get(index));
                accounts = EventReporter.getInstance().getUploader().queryRecent(5);
                // Removing the last account puts content_type 1011 into the arguments, switches
                // the host to PDSDKMainFragment and dismisses this dialog.
                if(accounts.size()==0){
                    accountNameText.setText(null);
                    loginArgs.putInt("content_type", 1011);
                    ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKMainFragment", loginArgs);
                    this.dismiss();
                }else{
                    selectedIndex = 0;
                    accountNameText.setText(accounts.get(0).getDisplayName());
                    updateAvatar();
                    accountAdapter.setAccounts(accounts);
                }
            }catch (Exception e){
                PDLog.e("删除登录帐号失败");
                PDLog.e(e);
            }
        }
    }

    @Override
    protected void bindListeners() {
        spinnerLoginButton.setOnClickListener(this);
        phoneLoginButton.setOnClickListener(this);
        wechatButtonLayout.setOnClickListener(this);
        qqButtonLayout.setOnClickListener(this);
        spinnerLayout.setOnClickListener(this);
        // The back key is always consumed, so it cannot close the dialog; every other key passes
        // through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode== KeyEvent.KEYCODE_BACK){
                    return true;
                }
                return false;
            }
        });
        // Both headers start hidden and then exactly one is shown, chosen by the PDManager
        // text-title flag.
        titleLogo.setVisibility(View.GONE);
        titleTextLayout.setVisibility(View.GONE);
        if(PDManager.getInstance().getPdInfo().isBshowTextTitle()){
            titleTextLayout.setVisibility(View.VISIBLE);
        }else{
            titleLogo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set when a login starts and cleared only by the timer task below, not when a request
     * completes.
     */
    private boolean loginInProgress = false;
    /**
     * Each call creates a new Timer whose background thread resets the flag after
     * Constants.getTimeout() milliseconds.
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
        // The id checks are separate ifs, so each click is compared against every id.
        if (v.getId()==ResourceUtils.getIdId("pd_sdk_dialog_spinner_login")){
            loginType="acc_acc_type";
            // Token login runs only with at least one stored account and while no earlier login is
            // in progress.
            if(accounts.size()!=0){
                if (!loginInProgress) {
                    loginInProgress = true;
                    try {
                        autoLogin();
                    } catch (Exception e) {
                        // Exceptions from autoLogin are only logged, and the flag stays set until
                        // the timer clears it.
                        PDLog.e("网络请求异常");
                    }
                }

            }
        }
        // Phone login puts content_type 1011 into the arguments and hands off to
        // PDSDKLoginFragment.
        if (v.getId()==ResourceUtils.getIdId("pd_login_phone_spinner_button")){
            loginArgs.putInt("content_type",1011);
            ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKLoginFragment", loginArgs);
        }

        if (v.getId()==ResourceUtils.getIdId("pd_sdk_user_RelativeLayout")){
            // A header click shows or hides the account list and flips the arrow to match.
            if(dropdownOpen){
                accountList.setVisibility(View.GONE);
                arrowImage.setImageResource(ResourceUtils.getDrawableId("pd_sdk_dialog_spinner_down"));
                dropdownOpen =false;
            }else{
                accountList.setVisibility(View.VISIBLE);
                arrowImage.setImageResource(ResourceUtils.getDrawableId("pd_sdk_dialog_spinner_up"));
                dropdownOpen=true;
            }
        }
        if (v.getId()==ResourceUtils.getIdId("pd_login_phone_spinner_button_qq")){
            if (!loginInProgress) {
                loginInProgress = true;
                loginType="qq_acc_type";
                // The result goes to the host activity's qqLoginListener, not to this dialog.
                loginWithQq();
            }

        }
        if(v.getId()==ResourceUtils.getIdId("pd_login_phone_spinner_button_wx")){
            if (!loginInProgress) {
                loginInProgress = true;
                loginType="wx_acc_type";
                // This only sends the authorization request; the reply is handled outside this
                // dialog.
                loginWithWechat();
            }
        }
        // Runs after every click, including ones that started no login, so each click schedules
        // one more timer.
        startLoginCooldown();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData reads views found by bindViews, and bindListeners calls getDialog() and the
        // title views, so this order is needed.
        rootView = inflater.inflate(ResourceUtils.getLayoutId("pd_sdk_dialog_user_login_spinner"), container, false);
        bindViews(rootView);
        initData();
        bindListeners();

        return rootView;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        spinnerLoginButton=null;
        phoneLoginButton=null;
        wechatButtonLayout=null;
        qqButtonLayout=null;
        // The list is emptied rather than set to null.
        accounts.clear();
        accountList=null;
        spinnerLayout=null;
        accountNameText=null;
        accountAdapter=null;
        currentAccount=null;
        rootView=null;
        arrowImage=null;
        avatarImage=null;
        loginType=null;
        titleLogo=null;
        titleTextLayout=null;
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
     * Expects a JSON object with string fields token and userid; bad JSON or a missing field
     * throws and leads to a failure callback whose token is errorToken.
     */
    private void handleLoginJson(String json) {
        try {
            // The name is taken from the header text, so it is whichever account is shown when the
            // response arrives.
            currentAccount=accountNameText.getText().toString();
            JSONObject jsonObject = new JSONObject(json);
            Bundle args = new Bundle();
            String token = jsonObject.getString("token");
            String userId = jsonObject.getString("userid");
            args.putString("token", token);
            args.putString("userid", userId);
            // On success the order is: notify the login callback, record the account with
            // loginType, then finish the host activity.
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, args);
            EventReporter.getInstance().reportEvent(currentAccount, token, userId, "ACCOUNT", loginType);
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
     * Shows a loading dialog and sends the selected entry's stored token and userid to
     * verifyToken.
     */
    private void autoLogin() {
        // Uses the stored token and userid of the selected entry, so selectedIndex must be
        // within range.
        String token = accounts.get(selectedIndex).getToken();
        CharSequence message = activity.getText(ResourceUtils.getStringId("pd_sdk_msg_logining"));
        ((PDSDKMainActivity)activity).showLoading((String)message,new LoadingDialog.LoadingCallback() {
            @Override
            public void onCancel() {
            }
        });

        // On success the response data is converted to a string and parsed by handleLoginJson.
        AccountApi.verifyToken(null,activity, token, accounts.get(selectedIndex).getUserId(),
                new ResponseCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int statusCode, Object data) {
                        handleSuccess(statusCode, (ServerResponse) data);
                    }

                    public void handleSuccess(int statusCode, ServerResponse response2) {
                        PDLog.i("auto login success");
                        ((PDSDKMainActivity)activity).hideLoading();
                        // getData() must not be null here, because its toString() is what gets
                        // parsed.
                        handleLoginJson(response2.getData().toString());
                    }

                    @Override
                    public void onFailed(int statusCode, String errorMsg, Object data) {
                        PDLog.e("auto login failed  " + statusCode + " " + errorMsg);
                        // Any failure status other than 404 deletes the selected account from the
                        // store and reloads the list; a 404 leaves the list as it was.
                        if(statusCode!= 404){
                            try{
                                accountDao.delete(accounts.get(selectedIndex));
                                accounts = EventReporter.getInstance().getUploader().queryRecent(5);
                                // If the last account was removed, the hand-off is the same as
                                // deleting the last one by hand.
                                if(accounts.size()==0){
                                    accountNameText.setText(null);
                                    loginArgs.putInt("content_type", 1011);
                                    ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKMainFragment", loginArgs);
                                    dismiss();
                                }else{
                                    // the first remaining account becomes the selected one
                                    selectedIndex = 0;
                                    accountNameText.setText(accounts.get(0).getDisplayName());
                                    updateAvatar();
                                    accountAdapter.setAccounts(accounts);
                                }
                            }catch (Exception e){
                                PDLog.e(e);
                            }
                        }
                        ((PDSDKMainActivity)activity).hideLoading();
                    }
                });
    }

    /**
     * Only runs when the WeChat app is installed; the request carries the scope and state strings
     * below.
     */
    private void loginWithWechat(){
        try{
            if(PDSDKMainActivity.wxApi.isWXAppInstalled()){
                final SendAuth.Req parameters = new SendAuth.Req();

                parameters.scope = "snsapi_userinfo";

                parameters.state = "wechat_pd_auth";

                PDSDKMainActivity.wxApi.sendReq(parameters);
            }else{
                // Without the app installed, the only result is a log line and a short toast.
                PDLog.e("未安装微信！") ;
                Toast.makeText(activity,activity.getString(ResourceUtils.getStringId("pd_sdk_error_not_find_wechat")),Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            PDLog.e(e);
        }
    }

    private void loginWithQq(){
        // This fragment is passed so the QQ login is started from it, with scope all.
        PDSDKMainActivity.tencent.login(this,  "all", ((PDSDKMainActivity)activity).qqLoginListener);
    }

    /**
     * Maps the selected entry's account type to an avatar: QQ, WeChat, or the default for any
     * other value or for null.
     */
    private void updateAvatar(){
        if(accounts.get(selectedIndex).getAccountType()!=null){
            if("qq_acc_type".equals(accounts.get(selectedIndex).getAccountType())){
                avatarImage.setImageResource(qqAvatarRes);
            }else if("wx_acc_type".equals(accounts.get(selectedIndex).getAccountType())){
                avatarImage.setImageResource(wxAvatarRes);
            }else{
                avatarImage.setImageResource(defaultAvatarRes);
            }
        }else{
            avatarImage.setImageResource(defaultAvatarRes);
        }
    }
}
