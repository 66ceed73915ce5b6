/*
 * Collects an account and password for registration and checks them in validateInput; valid input
 * leads to submitRegist. The back button dismisses only this dialog, while close finishes the
 * whole host activity. onCreateView runs bindViews, initData and setListeners in that order.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.util.ResourceUtils;
import com.obvanix.utils.network.NetWorkUtils;

public class RegistDialog extends BaseDialogFragment implements View.OnClickListener {
   private ImageButton backButton;
   private ImageButton closeButton;
   private EditText accountInput;
   private EditText passwordInput;
   private Button registButton;
   private String password;
   private Activity activity;
   private String account;
   private Bundle arguments;

   public static RegistDialog newInstance(Bundle args) {
      RegistDialog dialog = new RegistDialog();
      dialog.setArguments(args);
      dialog.setStyle(STYLE_NORMAL, ResourceUtils.getStyleId("pd_sdk_main_dialog"));
      return dialog;
   }

   private boolean validateInput() {
      boolean isValid = false;
      // The account is lowercased and trimmed before checking. For example, "  MyName " becomes
      // "myname", which passes the six-character minimum.
      this.account = this.accountInput.getText().toString().toLowerCase().trim();
      // The password is not trimmed, so "1234567 " meets the eight-character length but then fails
      // the space check.
      this.password = this.passwordInput.getText().toString();

      // The checks run in order, and only the first failure is toasted: account shorter than 6,
      // password shorter than 8, password containing a space, no network.
      if (!TextUtils.isEmpty(this.account) && this.account.length() >= 6) {
         if (!TextUtils.isEmpty(this.password) && this.password.length() >= 8) {
            if (this.password.contains(" ")) {
               Toast.makeText(this.activity, ResourceUtils.getStringId("pd_sdk_error_login_space"),
                  Toast.LENGTH_SHORT).show();
            } else if (!NetWorkUtils.isNetworkConnected(this.activity)) {
               Toast.makeText(this.activity, ResourceUtils.getStringId("pd_sdk_error_common_net"),
                  Toast.LENGTH_SHORT).show();
            } else {
               isValid = true;
            }
         } else {
            Toast.makeText(this.activity, ResourceUtils.getStringId("pd_sdk_error_login_Password"),
               Toast.LENGTH_SHORT).show();
         }
      } else {
         Toast.makeText(this.activity, ResourceUtils.getStringId("pd_sdk_error_login_account"), Toast.LENGTH_SHORT)
            .show();
      }

      return isValid;
   }

   private void submitRegist() {
   }

   @Override
   protected void initData() {
      // Keeps the fragment arguments from newInstance.
      this.arguments = this.getArguments();
   }

   @Override
   protected void bindViews(View view) {
      this.backButton = (ImageButton) view.findViewById(ResourceUtils.getIdId("pd_sdk_login_back_ImageButton"));
      this.closeButton = (ImageButton) view.findViewById(ResourceUtils.getIdId("pd_sdk_login_close_ImageButton"));
      this.accountInput = (EditText) view.findViewById(ResourceUtils.getIdId("pd_sdk_login_acc_EditText"));
      this.passwordInput = (EditText) view.findViewById(ResourceUtils.getIdId("pd_sdk_login_pwd_EditText"));
      this.registButton = (Button) view.findViewById(ResourceUtils.getIdId("pd_sdk_regist_Button"));
   }

   @Override
   protected void setListeners() {
      this.backButton.setOnClickListener(this);
      this.closeButton.setOnClickListener(this);
      this.registButton.setOnClickListener(this);
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      if (view.getId() == ResourceUtils.getIdId("pd_sdk_login_back_ImageButton")) {
         this.dismiss();
      } else if (view.getId() == ResourceUtils.getIdId("pd_sdk_login_close_ImageButton")) {
         this.activity.finish();
      } else if (view.getId() == ResourceUtils.getIdId("pd_sdk_regist_Button") && this.validateInput()) {
         this.submitRegist();
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The layout is inflated, then bindViews, initData and setListeners run in the order their
      // dependencies need.
      View rootView = inflater.inflate(ResourceUtils.getLayoutId("pd_sdk_dialog_regist"), container, false);
      this.bindViews(rootView);
      this.initData();
      this.setListeners();
      return rootView;
   }

   @Override
   public void onDestroy() {
      // Drops view references and the entered account and password.
      super.onDestroy();
      this.backButton = null;
      this.closeButton = null;
      this.accountInput = null;
      this.passwordInput = null;
      this.registButton = null;
      this.account = null;
      this.password = null;
   }

   @Override
   public void onResume() {
      super.onResume();
      // The window size is reapplied on every resume from the pd_sdk_dialog_layout_w/h dimensions.
      int width = this.getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_w"));
      int height = this.getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_h"));
      this.getDialog().getWindow().setLayout(width, height);
   }
}
