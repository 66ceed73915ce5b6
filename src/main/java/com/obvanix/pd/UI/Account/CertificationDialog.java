/*
 * Collects a real name and ID number and submits them as a real-name registration, then completes
 * the pending login for the kind of account named in the fragment arguments. readArguments stores
 * the content type and credentials. The submit button checks the two fields, and dispatchLogin
 * then picks one of four request methods by content type. On success each path parses the returned
 * JSON for a token and user id, reports the login through PDReflectResult and EventReporter, and
 * closes the host activity. A parse error reports a failure with the token "errorToken". The back
 * key is consumed, so the dialog cannot be left without submitting.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.event.EventReporter;
import com.obvanix.pd.model.ServerResponse;
import com.obvanix.pd.net.AccountApi;
import com.obvanix.pd.net.AuthRequests;
import com.obvanix.pd.net.HttpClient;
import com.obvanix.pd.util.ErrorCodes;
import com.obvanix.pd.util.ResourceUtils;
import com.obvanix.pd.util.ToastUtils;
import com.obvanix.pd.util.ValidateUtils;
import com.obvanix.pd.util.WatermarkDrawer;
import com.obvanix.utils.LogUtils.PDLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Description:DialogFragment实名制用户生成实名信息
 */
public class CertificationDialog extends BaseDialogFragment
    implements View.OnClickListener, TextView.OnEditorActionListener {
  /**
   * Input fields for the real name and ID number; their text is read only when the submit button
   * is clicked.
   */
  private EditText nameEditText;
  private EditText cidEditText;
  private Button submitButton;
  // Arguments
  private int contentType;
  /**
   * Account credentials copied from the arguments for content types 1001 and 1002, then passed
   * unchanged to registerRealName.
   */
  private String loginName;
  private String loginPassword;
  /**
   * Comes from "account_type" for 1001 and 1002 and from "guest_acc_type" for 1000; it is passed
   * only to event reporting.
   */
  private String accountType;
  //
  private String realName;
  /**
   * Holds the entered ID number until a guest response replaces it with the server's "id" value.
   */
  private String certId;
  /**
   * Written only by handleLoginResponse; the guest and WeChat paths keep their token and user id
   * elsewhere.
   */
  private String token;
  private String userId;
  // Other
  private Activity activity;
  private Bundle arguments;
  /**
   * Sent with every submission as the ID type; no code in this class assigns it another value.
   */
  private String idType = "0";
  /**
   * Guest code from the server response, drawn onto the saved image next to the guest id.
   */
  private String recode;
  private String guestName;
  /**
   * Starts as the "open_id" argument for type 1010 and is replaced by the open_id parsed from an
   * OPEN_ACCOUNT_NEED_REALNAME failure before the retry.
   */
  private String openId;
  private String openToken;
  /**
   * Results of a successful WeChat submission, kept in fields so the nested user-info callback can
   * read them after the outer callback has returned.
   */
  private String weixinOpenId;
  private String weixinToken;
  private String weixinUserId;
  /**
   * Template image decoded on each guest response and recycled once the watermarked copy is saved.
   */
  private Bitmap saveBitmap;
  private boolean certified = false;

  /**
   * Builds the dialog with the given arguments and the SDK dialog style; readArguments reads
   * "content_type" from this bundle without a null check.
   */
  public static CertificationDialog newInstance(Bundle args) {
    CertificationDialog certificationDialog = new CertificationDialog();
    certificationDialog.setArguments(args);
    certificationDialog.setStyle(STYLE_NORMAL,
        ResourceUtils.getStyleId("pd_sdk_main_dialog"));
    return certificationDialog;
  }

  /**
   * 保存bitmap到系统相册
   */
  public static void saveImageToGallery(Context context, Bitmap bmp) {
    // Writes the bitmap as a JPEG file in a folder on external storage, registers that file with
    // the media store, and broadcasts a scan request so gallery apps list it. Write failures are
    // only printed, so the insert and broadcast still run after a failed write.
    File appDir = new File(Environment.getExternalStorageDirectory(), "Boohee");
    if (!appDir.exists()) {
      appDir.mkdir();
    }
    // The file name is the current time in milliseconds, e.g. 1234567890123 gives
    // "1234567890123.jpg", so repeated saves do not overwrite each other.
    String fileName = System.currentTimeMillis() + ".jpg";
    File file = new File(appDir, fileName);
    try {
      FileOutputStream fos = new FileOutputStream(file);
      // Quality 100 is the highest setting that JPEG compression accepts.
      bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
      fos.flush();
      fos.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // 其次把文件插入到系统图库
    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        .toString() + "/Camera";
    // The DCIM/Camera folder is only created here; the image itself stays in the first folder, and
    // insertImage registers it from that path.
    File scancamera = new File(path);
    if (!scancamera.exists()) {
      scancamera.mkdir();
    }
    try {
      MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(),
          fileName, null);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    // 最后通知图库更新
    context.sendBroadcast(
        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
  }

  /**
   * 处理用户登录返回的结果
   */
  private void handleLoginResponse(String response) {
    // Expects the response JSON to hold "token" and "userid". Both are stored in fields and sent
    // to the login callback before the activity finishes. A missing key or bad JSON goes to the
    // catch block, which reports failure with the placeholder token and leaves the activity open.
    try {
      JSONObject jsonObject = new JSONObject(response);
      Bundle bundle = new Bundle();
      token = jsonObject.getString("token");
      userId = jsonObject.getString("userid");
      bundle.putString("token", token);
      bundle.putString("userid", userId);
      //开启事件收集
      EventReporter.getInstance()
          .reportEvent(loginName, token, userId, "", accountType);
      PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
      activity.finish();
    } catch (Exception e) {
      PDLog.e("登录失败，解析json异常");
      PDLog.e(e);
      Bundle bundle = new Bundle();
      bundle.putString("token", "errorToken");
      PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
    }
  }

  /**
   * 处理游客登陆返回的结果
   */
  private void handleGuestLoginResponse(String response) {
    // The template is decoded before parsing, so it is loaded even when the response then fails to
    // parse.
    saveBitmap = ResourceUtils.decodeBitmap(activity,
        ResourceUtils.getDrawableId("pd_sdk_save_image"));
    try {
      JSONObject jsonObject = new JSONObject(response);
      Bundle bundle = new Bundle();
      // The server's guest id replaces the entered ID number in certId. The guest name prefixes
      // it, so an id of "123" gives "Guest_123".
      certId = jsonObject.getString("id");
      recode = jsonObject.getString("recode");
      guestName = "Guest_" + certId;
      //保存游客账号密码到相册
      if (null != saveBitmap) {
        WatermarkDrawer drawer = new WatermarkDrawer();
        String watermarkText = activity.getString(ResourceUtils.getStringId("app_name"));
        if (TextUtils.isEmpty(watermarkText)) {
          watermarkText =
              activity.getString(ResourceUtils.getStringId("pd_sdk_obvanix_game"));
        }
        Bitmap newBitmap = drawer.addWatermark(certId, saveBitmap, recode, watermarkText);
        saveImageToGallery(activity, newBitmap);
        // Only the template is recycled here; the watermarked copy is not.
        saveBitmap.recycle();
      }
      // These locals shadow the token and userId fields, so a guest login leaves those fields
      // unchanged.
      String token = jsonObject.getString("token");
      String userId = jsonObject.getString("userid");
      bundle.putString("token", token);
      bundle.putString("userid", userId);
      //登陆成功，接口回传
      PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
      //开启事件收集
      EventReporter.getInstance()
          .reportEvent(guestName, token, userId, "ACCOUNT", accountType);
      activity.finish();
    } catch (Exception e) {
      PDLog.e("登录失败，解析json异常");
      PDLog.e(e);
      //登录失败
      Bundle bundle = new Bundle();
      bundle.putString("token", "errorToken");
      PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
    }
  }

  /**
   * 调用注册实名制接口
   */
  private void dispatchLogin() {
    // Content types 1001 and 1002 go to the account registration calls, 1000 to the guest call and
    // 1010 to the WeChat call. Any other value, including 0 from a missing argument, sends no
    // request.
    switch (contentType) {
      case 1001:
        loginWithAccount();
        break;
      case 1002:
        loginWithSavedAccount();
        break;
      case 1000:
        guestLogin();
        break;
      case 1010:
        weixinLogin();
        break;
    }
  }

  /**
   * 游客注册实名
   */
  private void guestLogin() {
    // Submits the ID number and name for a guest. A GUEST_REGISTER_NEED_REALNAME failure calls
    // this method again with the same certId and realName, and other failures are only logged. On
    // success the host's loading view is hidden and the response data goes to
    // handleGuestLoginResponse.
    AuthRequests.submitIdentity(activity, certId, idType, realName,
        new HttpClient.ResponseCallback() {
          @Override
          public void onStart() {
          }

          @Override
          public void onFailed(int statusCode, String error_msg, Object tag) {
            PDLog.e("guest login failed " + statusCode + " " + error_msg);
            switch (statusCode) {
              case ErrorCodes.GUEST_REGISTER_NEED_REALNAME:
                //重试
                guestLogin();
                break;
              default:
                break;
            }
          }

          @Override
          public void onSuccess(int statusCode, Object content) {
            ServerResponse response = (ServerResponse) content;
            PDLog.i("guest login success");
            ((PDSDKMainActivity) activity).hideLoading();
            handleGuestLoginResponse(response.getData().toString());
          }
        });
  }

  /**
   * 微信登陆实名制
   */
  private void weixinLogin() {
    // Submits with provider "weixin" and the current openId. A successful submission stores the
    // token, user id and open id, then requests the WeChat user info with openToken. That nested
    // request's callbacks deliver the final login result.
    AccountApi.submitIdentity(activity, "weixin", openId, certId, idType, realName,
        new HttpClient.ResponseCallback() {
          @Override
          public void onStart() {
          }

          @Override
          public void onFailed(int statusCode, String error_msg, Object tag) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            switch (statusCode) {
              case ErrorCodes.OPEN_ACCOUNT_RELOGIN:
                message = new Message();
                message.what = 4;
                bundle.putString("open_id", (String) tag);
                message.setData(bundle);
                break;
              // The failure tag is parsed as JSON, and its "open_id" replaces the openId field
              // before the submission is retried. If parsing fails, the break inside the catch
              // skips the retry.
              case ErrorCodes.OPEN_ACCOUNT_NEED_REALNAME:
                String openId = "";
                try {
                  JSONObject jsonObject = new JSONObject(tag.toString());
                  openId = jsonObject.getString("open_id");
                  // The qualified field name is needed because the local openId declared above
                  // shadows the field.
                  CertificationDialog.this.openId = openId;
                  bundle.putString("open_id", openId);
                } catch (Exception e) {
                  e.printStackTrace();
                  PDLog.e("解析微信验证json异常");
                  break;
                }
                //微信申请实名制
                weixinLogin();
                break;
              default:
                break;
            }
          }

          @Override
          public void onSuccess(int statusCode, Object content) {
            ServerResponse response = (ServerResponse) content;
            PDLog.i("weixin open login success");
            try {
              JSONObject jsonObject = new JSONObject(response.getData().toString());
              weixinToken = jsonObject.getString("token");
              weixinUserId = jsonObject.getString("userid");
              weixinOpenId = jsonObject.getString("open_id");
              // Uses the static PDSDKMainActivity.myActivity as the context rather than this
              // fragment's activity.
              AccountApi.getWechatUserInfo(PDSDKMainActivity.myActivity, weixinOpenId, openToken,
                      new HttpClient.ResponseCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(int statusCode, Object content) {
                          // Success is reported only once the nickname arrives. Events are named
                          // "wechat_" plus the nickname, e.g. nickname "Li" gives "wechat_Li".
                          JSONObject response = (JSONObject) content;
                          PDLog.i("weixin request nick success");
                          try {
                            String nickName = response.getString("nickname");
                            Bundle bundle = new Bundle();
                            bundle.putString("token", weixinToken);
                            bundle.putString("userid", weixinUserId);
                            //微信授权登陆回调
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
                            //开启事件收集
                            EventReporter.getInstance()
                                    .reportEvent("wechat_" + nickName, weixinToken, weixinUserId,
                                            "ACCOUNT", "wx_acc_type");
                          } catch (Exception e) {
                            //登录失败
                            Bundle bundle = new Bundle();
                            bundle.putString("token", "errorToken");
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                          }
                        }

                        @Override
                        public void onFailed(int statusCode, String error_msg, Object tag) {
                          PDLog.e("weixin request nick failed " + statusCode + " " + error_msg);
                          //登录失败
                          Bundle bundle = new Bundle();
                          bundle.putString("token", "errorToken");
                          PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                        }
                      });
            } catch (Exception e) {
              PDLog.e("登录失败，解析json异常");
              PDLog.e(e);
              //登录失败
              Bundle bundle = new Bundle();
              bundle.putString("token", "errorToken");
              PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
            }
            // The close message is sent right after the user-info request starts, without waiting
            // for its callbacks. It is also sent after the outer JSON parse has failed.
            Message message = new Message();
            message.what = PDSDKMainActivity.SDK_CLOSE_MSG;
            PDSDKMainActivity.myActivity.handler.sendMessage(message);
          }
        });
  }

  /**
   * 调用PD接口，注册实名制
   */
  private void loginWithAccount() {
    // Sends the credentials, ID number and name through registerRealName with this fragment's
    // handler. On any failure the shared arguments get content_type 1002 before the status is
    // checked. ACCOUNT_NOT_ACTIVATED then switches the host to the activation fragment with those
    // arguments.
    AccountApi.registerRealName(handler, activity, loginName, loginPassword, certId, idType,
        realName, new HttpClient.ResponseCallback() {

          @Override
          public void onStart() {
          }

          @Override
          public void onFailed(int statusCode, String error_msg, Object tag) {
            PDLog.e("login failed  " + statusCode + " " + error_msg);
            arguments.putInt("content_type", 1002);
            switch (statusCode) {
              case ErrorCodes.ACCOUNT_NOT_ACTIVATED:
                ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKActivitionFragment", arguments);
                break;
              default:
                break;
            }
          }

          @Override
          public void onSuccess(int statusCode, Object content) {
            ServerResponse response = (ServerResponse) content;
            PDLog.i("login success");
            handleLoginResponse(response.getData().toString());
          }
        });
  }

  /**
   * Makes the same request with the same callbacks as loginWithAccount; the two differ only in
   * which content type routes to them.
   */
  private void loginWithSavedAccount() {
    AccountApi.registerRealName(handler, activity, loginName, loginPassword, certId, idType,
        realName, new HttpClient.ResponseCallback() {

          @Override
          public void onStart() {
          }

          @Override
          public void onFailed(int statusCode, String error_msg, Object tag) {
            PDLog.e("login failed  " + statusCode + " " + error_msg);
            arguments.putInt("content_type", 1002);
            switch (statusCode) {
              case ErrorCodes.ACCOUNT_NOT_ACTIVATED:
                ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKActivitionFragment", arguments);
                break;
              default:
                break;
            }
          }

          @Override
          public void onSuccess(int statusCode, Object content) {
            ServerResponse response = (ServerResponse) content;
            PDLog.i("login success");
            handleLoginResponse(response.getData().toString());
          }
        });
  }

  @Override
  protected void readArguments() {
    // Must run before a submit click, since dispatchLogin and the request methods read the fields
    // set here.
    arguments = getArguments();
    //获取data附带的信息，来判断Dialog的展示内容
    contentType = arguments.getInt("content_type");
    switch (contentType) {
      case 1001:
        loginName = arguments.getString("login_name");
        loginPassword = arguments.getString("login_password");
        accountType = arguments.getString("account_type");
        break;
      case 1002:
        loginName = arguments.getString("login_name");
        loginPassword = arguments.getString("login_password");
        accountType = arguments.getString("account_type");
        break;
      case 1000:
        accountType = arguments.getString("guest_acc_type");
        break;
      case 1010:
        openId = arguments.getString("open_id");
        openToken = arguments.getString("open_token");
      default:
        break;
    }
  }

  @Override
  protected void bindViews(View view) {
    // Views are found by resource name through ResourceUtils rather than through generated ids.
    nameEditText = (EditText) view.findViewById(
        ResourceUtils.getIdId("pd_sdk_certification_name_eteditText"));

    cidEditText = (EditText) view.findViewById(
        ResourceUtils.getIdId("pd_sdk_certification_cid_et"));

    submitButton =
        (Button) view.findViewById(ResourceUtils.getIdId("pd_sdk_certification_submit_button"));
  }

  @Override
  protected void setListeners() {
    // The name is checked first, and an empty name shows the name toast. A non-empty name also
    // needs a non-empty ID number that passes ValidateUtils.isValidCid, otherwise the ID toast
    // shows. Only when both pass is dispatchLogin called.
    submitButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        realName = nameEditText.getText().toString();
        certId = cidEditText.getText().toString();
        if (!TextUtils.isEmpty(realName)) {
          if (TextUtils.isEmpty(certId) || !ValidateUtils.isValidCid(certId)) {
            ToastUtils.showRes(activity, ResourceUtils.getStringId(
                "pd_sdk_realname_certification_cid_null"));
          } else {
            //调用PD注册实名制接口
            dispatchLogin();
          }
        } else {
          ToastUtils.showRes(activity, ResourceUtils.getStringId(
              "pd_sdk_realname_certification_name_null"));
        }
      }
    });
    // Returning true consumes the back key so the dialog stays open; every other key returns false
    // and is handled normally.
    getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          //强制实名制
          return true;
        }
        return false;
      }
    });
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // This reference is used by every request, toast and finish call in the class.
    this.activity = activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // setListeners must follow bindViews because it attaches a listener to the submit button found
    // there.
    View view =
        inflater.inflate(ResourceUtils.getLayoutId("pd_sdk_dialog_user_certification"),
            container, false);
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
  }

  @Override
  public void onResume() {
    super.onResume();
    // Sets the window to fixed dimension resources on each resume.
    int width = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_w"));
    int height = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_h"));
    getDialog().getWindow().setLayout(width, height);
  }

  /**
   * Left empty; the submit button uses its own anonymous listener instead.
   */
  @Override
  public void onClick(View view) {
  }

  /**
   * Passed to registerRealName; handleMessage only calls the base class, so messages get no extra
   * handling here.
   */
  private Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
    }
  };

  /**
   * Returning false leaves editor actions to default handling.
   */
  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    return false;
  }
}
