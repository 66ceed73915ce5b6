/*
 * Shows the main login chooser (guest, phone, WeChat and QQ login) and drives the guest
 * registration flow to its end. onCreateView inflates the layout and then calls bindViews,
 * initData and setListeners in that order, because each step uses views found by the one before. A
 * guest tap opens a confirmation dialog. Confirming calls registerGuest, which posts device info;
 * the reply goes to handleGuestJson, which saves a watermarked image, reports success and finishes
 * the host activity. QQ and WeChat taps share one busy flag that a timer clears. The activity
 * captured in onAttach is cast to PDSDKMainActivity for loading and fragment switching, so it must
 * be that type.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.event.EventReporter;
import com.obvanix.pd.model.ServerResponse;
import com.obvanix.pd.net.AuthRequests;
import com.obvanix.pd.net.HttpClient;
import com.obvanix.pd.util.Constants;
import com.obvanix.pd.util.ErrorCodes;
import com.obvanix.pd.util.ResourceUtils;
import com.obvanix.pd.util.WatermarkDrawer;
import com.obvanix.utils.LogUtils.PDLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoginMainDialog extends BaseDialogFragment implements View.OnClickListener, TextView.OnEditorActionListener {
   private Button fastLoginButton;
   private Button phoneLoginButton;
   private ImageView wechatLoginButton;
   private ImageView qqLoginButton;
   /**
    * Set in onAttach, which runs before onCreateView, so it is available to bindViews and to every
    * later callback.
    */
   private Activity activity;
   private String guestAccount;
   private Bundle arguments;
   /**
    * Set on each login tap to guest_acc_type, qq_acc_type or wx_acc_type, and passed to
    * EventReporter when guest login succeeds.
    */
   private String accountType;
   private AlertDialog guestDialog;
   private Button guestOkButton;
   private ImageView guestBackButton;
   /**
    * Decoded afresh on each handleGuestJson call and recycled once the watermarked copy is saved.
    */
   private Bitmap saveImage;
   private ImageView titleImage;
   private RelativeLayout titleText;
   private String userId;
   /**
    * Taken from the "recode" key of the guest reply and drawn into the watermark together with the
    * user id.
    */
   private String recode;
   private boolean loggingIn = false;
   /**
    * Shared by the QQ and WeChat buttons, so a pending login through one also blocks the other; it
    * is cleared on a Timer thread.
    */
   private boolean thirdPartyBusy = false;
   private String tokenBuffer = "";
   private String defaultCode = "0";
   private String nickname = "";

   /**
    * The bundle becomes getArguments(), which initData stores and later passes on to other
    * fragments.
    */
   public static LoginMainDialog newInstance(Bundle args) {
      LoginMainDialog dialog = new LoginMainDialog();
      dialog.setArguments(args);
      dialog.setStyle(STYLE_NORMAL, ResourceUtils.getStyleId("pd_sdk_main_dialog"));
      return dialog;
   }

   /**
    * Only the listed codes are handled here; other codes do nothing beyond what the caller does.
    * GUEST_REGISTER_NEED_REALNAME writes content_type 1000 into the arguments bundle and shows the
    * certification fragment. The caller hides loading after this call for every code.
    */
   private void handleErrorCode(int errorCode, String message) {
      switch (errorCode) {
         case ErrorCodes.GUEST_REGISTER_FAILED:
         case ErrorCodes.GUEST_REGISTER_LIMIT:
            ((PDSDKMainActivity) this.activity).hideLoading();
            break;
         case ErrorCodes.GUEST_REGISTER_NEED_REALNAME:
            // This writes into the same bundle taken from getArguments, so the key also stays in
            // this dialog's arguments.
            this.arguments.putInt("content_type", 1000);
            ((PDSDKMainActivity) this.activity).changeDialogFragment("PDSDKCertificationFragment", this.arguments);
      }

   }

   /**
    * Writes the bitmap as a quality-100 JPEG named <current millis>.jpg into the Boohee directory
    * under external storage. It then registers the file with MediaStore and requests a media scan.
    * Errors are only printed; the method never throws them.
    */
   public static void saveBitmapToGallery(Context context, Bitmap bitmap) {
      File file = new File(Environment.getExternalStorageDirectory(), "Boohee");
      if (!file.exists()) {
         // mkdir creates a single level and its result is ignored; if it fails, opening the stream
         // throws and is caught below.
         file.mkdir();
      }

      String fileName = System.currentTimeMillis() + ".jpg";
      File newFile = new File(file, fileName);

      try {
         FileOutputStream outputStream = new FileOutputStream(newFile);
         bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
         outputStream.flush();
         outputStream.close();
      } catch (FileNotFoundException ex) {
         ex.printStackTrace();
      } catch (IOException ex) {
         ex.printStackTrace();
      }

      // The DCIM/Camera directory is created if absent; the image file itself stays in the
      // directory created above.
      String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
      String cameraPath = dcimPath + "/Camera";
      file = new File(cameraPath);
      if (!file.exists()) {
         file.mkdir();
      }

      try {
         // insertImage adds a copy to the media store under the title fileName; a missing file is
         // caught and printed.
         MediaStore.Images.Media.insertImage(context.getContentResolver(), newFile.getAbsolutePath(), fileName, null);
      } catch (FileNotFoundException ex) {
         ex.printStackTrace();
      }

      // The scan broadcast for the saved file lets gallery apps list it.
      context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));
   }

   /**
    * Expects the keys id, recode, token and userid. Any missing key throws, which sends the fail
    * callback with token "errorToken" and leaves the activity open. A failure after the image is
    * saved still leaves that image in the gallery.
    */
   private void handleGuestJson(String jsonData) {
      this.saveImage = ResourceUtils.decodeBitmap(this.activity, ResourceUtils.getDrawableId("pd_sdk_save_image"));

      try {
         JSONObject json = new JSONObject(jsonData);
         Bundle bundle = new Bundle();
         this.userId = json.getString("id");
         this.recode = json.getString("recode");
         // For example, id "1024" gives "Guest_1024", which is reported as the account name.
         this.guestAccount = "Guest_" + this.userId;
         // If the drawable cannot be decoded, no image is saved, but the login still completes.
         if (this.saveImage != null) {
            WatermarkDrawer drawer = new WatermarkDrawer();
            String appName = this.activity.getString(ResourceUtils.getStringId("app_name"));
            // Falls back to pd_sdk_obvanix_game when app_name resolves to an empty string.
            if (TextUtils.isEmpty(appName)) {
               appName = this.activity.getString(ResourceUtils.getStringId("pd_sdk_obvanix_game"));
            }

            Bitmap watermarkedBitmap = drawer.addWatermark(this.userId, this.saveImage, this.recode, appName);
            saveBitmapToGallery(this.activity, watermarkedBitmap);
            // Recycled after saving, so the bitmap cannot be reused; the next call decodes a new
            // one.
            this.saveImage.recycle();
         }

         String token = json.getString("token");
         String userIdFromJson = json.getString("userid");
         bundle.putString("token", token);
         bundle.putString("userid", userIdFromJson);
         // The success callback runs before the event report and before finish, so the caller gets
         // the token even if reporting fails.
         PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
         EventReporter.getInstance().reportEvent(this.guestAccount, token, userIdFromJson, "ACCOUNT", this.accountType);
         // Finishing the host activity ends the whole login flow, not just this dialog.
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
    * Shows a loading dialog whose cancel does nothing, then posts device info. The loading is
    * hidden on both the success path and the failure path.
    */
   private void registerGuest() {
      PDLog.i("Start regist by guest");
      ((PDSDKMainActivity) this.activity).showLoading((String) this.activity.getText(ResourceUtils.getStringId("pd_sdk_msg_registering")),
         new LoadingDialog.LoadingCallback() {
            @Override
            public void onCancel() {
            }
         });
      AuthRequests.submitDeviceInfo(this.activity, new HttpClient.ResponseCallback() {
         // handleSuccess is not a callback override; it is reached only through onSuccess below.
         public void handleSuccess(int statusCode, ServerResponse response) {
            PDLog.i("guest login success");
            ((PDSDKMainActivity) LoginMainDialog.this.activity).hideLoading();
            // The data payload's string form is parsed as the guest JSON.
            LoginMainDialog.this.handleGuestJson(response.getData().toString());
         }

         @Override
         public void onStart() {
         }

         @Override
         public void onFailed(int errorCode, String message, Object data) {
            PDLog.e("guest login failed " + errorCode + " " + message);
            // Error handling runs before hideLoading, so a fragment shown for
            // GUEST_REGISTER_NEED_REALNAME is already in place once loading goes away.
            LoginMainDialog.this.handleErrorCode(errorCode, message);
            ((PDSDKMainActivity) LoginMainDialog.this.activity).hideLoading();
         }

         @Override
         public void onSuccess(int statusCode, Object data) {
            // The payload must be a ServerResponse; any other type throws ClassCastException here.
            this.handleSuccess(statusCode, (ServerResponse) data);
         }
      });
   }

   /**
    * Sends a WeChat auth request with scope snsapi_userinfo; its reply is not handled in this
    * class. If wxApi is null, the exception is caught below and only logged.
    */
   private void loginWechat() {
      try {
         if (PDSDKMainActivity.wxApi.isWXAppInstalled()) {
            SendAuth.Req wxAuthReq = new SendAuth.Req();
            wxAuthReq.scope = "snsapi_userinfo";
            wxAuthReq.state = "wechat_pd_auth";
            PDSDKMainActivity.wxApi.sendReq(wxAuthReq);
         } else {
            PDLog.e("未安装微信！");
            Toast.makeText(this.activity, this.activity.getString(ResourceUtils.getStringId("pd_sdk_error_not_find_wechat")), Toast.LENGTH_SHORT)
               .show();
         }
      } catch (Exception ex) {
         PDLog.e(ex);
      }

   }

   private void loginQq() {
      // Starts QQ login with scope "all"; the result goes to the host activity's qqLoginListener,
      // not to this class.
      PDSDKMainActivity.tencent.login(this, "all", ((PDSDKMainActivity) this.activity).qqLoginListener);
   }

   @Override
   protected void initData() {
      // Exactly one of the title image and the title text ends up visible, depending on
      // isBshowTextTitle. Both views must already have been found by bindViews.
      this.arguments = this.getArguments();
      this.titleImage.setVisibility(View.GONE);
      this.titleText.setVisibility(View.GONE);
      if (PDManager.getInstance().getPdInfo().isBshowTextTitle()) {
         this.titleText.setVisibility(View.VISIBLE);
      } else {
         this.titleImage.setVisibility(View.VISIBLE);
      }

   }

   @Override
   protected void bindViews(View view) {
      // View ids are looked up by resource name through ResourceUtils rather than through R
      // constants.
      this.fastLoginButton = (Button) view.findViewById(ResourceUtils.getIdId("pd_login_fast_button"));
      this.phoneLoginButton = (Button) view.findViewById(ResourceUtils.getIdId("pd_login_phone_button"));
      this.wechatLoginButton = (ImageView) view.findViewById(ResourceUtils.getIdId("pd_sdk_dialog_login_wx"));
      this.qqLoginButton = (ImageView) view.findViewById(ResourceUtils.getIdId("pd_sdk_dialog_login_qq"));
      this.titleImage = (ImageView) view.findViewById(ResourceUtils.getIdId("pd_sdk_main_title_image"));
      if (this.titleImage != null) {
         // Uses this.activity, which onAttach sets before onCreateView calls this method.
         this.titleImage.setImageBitmap(ResourceUtils.decodeBitmap(this.activity, ResourceUtils.getDrawableId("pd_sdk_logo_head")));
      }

      this.titleText = (RelativeLayout) view.findViewById(ResourceUtils.getIdId("pd_sdk_main_title_text"));
   }

   @Override
   protected void setListeners() {
      // All four login controls route to onClick, which tells them apart by resolved id.
      this.fastLoginButton.setOnClickListener(this);
      this.phoneLoginButton.setOnClickListener(this);
      this.wechatLoginButton.setOnClickListener(this);
      this.qqLoginButton.setOnClickListener(this);
      this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
         // Swallows the back key so the dialog cannot be closed with it
         @Override
         public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // The back key's down and up events are both consumed; every other key is passed on.
            return keyCode == KeyEvent.KEYCODE_BACK;
         }
      });
   }

   // Allows third-party login again after the configured delay
   public void scheduleUnlock() {
      // Each call starts a new Timer thread that is never cancelled; when it fires, only the busy
      // flag is reset.
      TimerTask unlockTask = new TimerTask() {
         @Override
         public void run() {
            LoginMainDialog.this.thirdPartyBusy = false;
         }
      };
      Timer timer = new Timer();
      // Timer.schedule takes milliseconds, so Constants.getTimeout() is a delay in ms.
      timer.schedule(unlockTask, Constants.getTimeout());
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      if (view.getId() == ResourceUtils.getIdId("pd_login_fast_button")) {
         // Guest flow: the chosen account type is kept for reporting, and a separate AlertDialog
         // asks for confirmation before registering.
         this.accountType = "guest_acc_type";
         LayoutInflater inflater = LayoutInflater.from(this.activity);
         View dialogView = inflater.inflate(ResourceUtils.getLayoutId("pd_sdk_dialog_user_guest_login"), null);
         this.guestDialog = (new AlertDialog.Builder(this.activity)).create();
         this.guestOkButton = (Button) dialogView.findViewById(ResourceUtils.getIdId("pd_sdk_guest_login_ok"));
         this.guestBackButton = (ImageView) dialogView.findViewById(ResourceUtils.getIdId("pd_sdk_login_guest_back"));
         this.guestOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Registration starts before the confirmation dialog is dismissed; its loading
               // dialog is shown by the host activity.
               LoginMainDialog.this.registerGuest();
               LoginMainDialog.this.guestDialog.dismiss();
            }
         });
         this.guestBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               LoginMainDialog.this.guestDialog.dismiss();
            }
         });
         // show() must come first: the window attributes and the custom content are applied after
         // the AlertDialog has built its own layout, so setContentView replaces it.
         this.guestDialog.show();
         WindowManager.LayoutParams attributes = this.guestDialog.getWindow().getAttributes();
         attributes.gravity = Gravity.CENTER;
         // The confirmation dialog is sized from the pd_sdk_dialog_layout_main_w/h dimensions, not
         // the ones used in onResume.
         attributes.width = this.getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_main_w"));
         attributes.height = this.getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_main_h"));
         this.guestDialog.getWindow().setAttributes(attributes);
         this.guestDialog.getWindow().setContentView(dialogView);
      } else if (view.getId() == ResourceUtils.getIdId("pd_login_phone_button")) {
         ((PDSDKMainActivity) this.activity).changeDialogFragment("PDSDKLoginFragment", this.arguments);
      } else if (view.getId() == ResourceUtils.getIdId("pd_sdk_dialog_login_qq")) {
         // A tap while busy starts no login but still schedules another unlock. With timeout T,
         // taps at 0 and T/2 clear the flag at T and again at 1.5T.
         if (!this.thirdPartyBusy) {
            this.thirdPartyBusy = true;
            this.accountType = "qq_acc_type";
            this.loginQq();
         }

         this.scheduleUnlock();
      } else if (view.getId() == ResourceUtils.getIdId("pd_sdk_dialog_login_wx")) {
         if (!this.thirdPartyBusy) {
            this.thirdPartyBusy = true;
            this.accountType = "wx_acc_type";
            this.loginWechat();
         }

         this.scheduleUnlock();
      }

   }

   @Override
   @Nullable
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The inflated view is handed to bindViews, initData and setListeners in the order their
      // dependencies need.
      View rootView = inflater.inflate(ResourceUtils.getLayoutId("pd_sdk_dialog_user_login_main"), container, false);
      this.activity.getWindowManager().getDefaultDisplay();
      this.bindViews(rootView);
      this.initData();
      this.setListeners();
      return rootView;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Only the view and state references are dropped; a pending unlock timer can still fire
      // afterwards and touch the flag.
      this.fastLoginButton = null;
      this.phoneLoginButton = null;
      this.guestOkButton = null;
      this.guestAccount = null;
      this.guestDialog = null;
      this.guestBackButton = null;
      this.saveImage = null;
      this.userId = null;
      this.recode = null;
      this.wechatLoginButton = null;
      this.accountType = null;
      this.titleImage = null;
      this.titleText = null;
   }

   @Override
   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      // Returning false leaves any editor action to default handling.
      return false;
   }

   @Override
   public void onResume() {
      super.onResume();
      // The window size is set on every resume from the pd_sdk_dialog_layout_w/h dimensions,
      // overriding the size from the style.
      int width = this.getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_w"));
      int height = this.getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_h"));
      this.getDialog().getWindow().setLayout(width, height);
   }
}
