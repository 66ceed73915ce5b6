/*
 * Shows a loading dialog with a message and a looping animation, and closes it on a timeout when a
 * callback is set. onCreateView binds the views, reads the message from the msg argument and
 * starts the animation. It also starts a one-second timer, but only if setLoadingCallback was
 * called beforehand. The timer thread and dismissLoading both post their closing work to the main
 * looper, and the dismissed flag stops the timeout from closing the dialog or firing the callback
 * after a dismissal already ran.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.util.ResourceUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog
  extends BaseDialogFragment
{
  /**
   * The countdown length in seconds; it is static, so all instances share it.
   */
  private static int timeoutSeconds = 12;
  private Activity activity;
  private Bundle arguments;
  /**
   * Set on the main thread once the work posted by dismissLoading runs or the timeout fires.
   */
  private boolean dismissed = false;
  private LoadingCallback loadingCallback;
  private AnimationDrawable loadingAnimation;
  private ImageView loadingImage;
  private String message = "";
  private TextView messageText;
  private int remainingSeconds;
  private Timer countdownTimer;
  
  public LoadingDialog() {}
  
  public static LoadingDialog newInstance(Bundle args)
  {
    LoadingDialog dialog = new LoadingDialog();
    dialog.setArguments(args);
    dialog.setStyle(STYLE_NORMAL, ResourceUtils.getStyleId("pd_sdk_dialog_loading"));
    return dialog;
  }
  
  private void startAnimation()
  {
    loadingImage.setBackgroundResource(ResourceUtils.getAnimId("pd_sdk_dialog_loading_anim"));
    loadingAnimation = ((AnimationDrawable)loadingImage.getBackground());
    loadingAnimation.start();
  }
  
  // Ticks once a second; when the countdown runs out the dialog closes and the callback fires once.
  private void startCountdown()
  {
    try
    {
      // Without a callback no timer starts, and the dialog stays until it is dismissed.
      if (loadingCallback != null)
      {
        remainingSeconds = timeoutSeconds;
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask()
        {
          public void run()
          {
            // With 12 seconds, the first tick at 0 ms reads 12 and leaves 11. The tick that reads
            // 0 is the thirteenth, about 12 s in. Later ticks go negative and never match again,
            // so at most one close is posted.
            int i = remainingSeconds;
            remainingSeconds = (i - 1);
            if (i == 0) {
              new Handler(Looper.getMainLooper()).post(new Runnable()
              {
                public void run()
                {
                  if (!dismissed)
                  {
                    dismissLoading();
                    loadingCallback.onCancel();
                    dismissed = true;
                  }
                }
              });
            }
          }
        }, 0L, 1000L);
      }
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  protected void initData()
  {
    // Reads the text from the msg argument, which replaces anything passed to setMessage.
    arguments = getArguments();
    message = arguments.getString("msg");
    messageText.setText(message);
    startAnimation();
    startCountdown();
  }
  
  protected void bindViews(View view)
  {
    loadingImage = ((ImageView)view.findViewById(ResourceUtils.getIdId("pd_sdk_dialog_loading_ImageView")));
    messageText = ((TextView)view.findViewById(ResourceUtils.getIdId("pd_sdk_dialog_loading_TextView")));
  }
  
  protected void setupDialog()
  {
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
   * Must be called before the view is created, because startCountdown checks for the callback only
   * once, during initData.
   */
  public void setLoadingCallback(LoadingCallback callback)
  {
    loadingCallback = callback;
  }
  
  /**
   * Only stores the text; initData replaces it with the msg argument, and the text view is not
   * updated here.
   */
  public void setMessage(String text)
  {
    message = text;
  }
  
  /**
   * Can be called from any thread, because the dismissal is posted to the main looper and allows
   * state loss. The animation is stopped right away on the calling thread.
   */
  public void dismissLoading()
  {
    try
    {
      new Handler(Looper.getMainLooper()).post(new Runnable()
      {
        public void run()
        {
          dismissAllowingStateLoss();
          dismissed = true;
        }
      });
      if ((loadingAnimation != null) && (loadingAnimation.isRunning())) {
        loadingAnimation.stop();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    this.activity = activity;
  }
  
  /**
   * Inside PDSDKMainActivity only this dialog closes. In any other host, which must be a
   * FragmentActivity, the back stack is popped, or the activity finishes when the stack is empty.
   */
  public void onCancel(DialogInterface dialog)
  {
    if ((activity instanceof PDSDKMainActivity))
    {
      dismiss();
    }
    else
    {
      FragmentManager fragmentManager = ((FragmentActivity)activity).getSupportFragmentManager();
      if (fragmentManager.getBackStackEntryCount() == 0) {
        activity.finish();
      } else {
        fragmentManager.popBackStack();
      }
    }
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(ResourceUtils.getLayoutId("pd_sdk_dialog_loading"), container, false);
    bindViews(view);
    initData();
    setupDialog();
    return view;
  }
  
  /**
   * Cancels the countdown so no tick posts a dismissal after destruction; the callback reference
   * is kept.
   */
  public void onDestroy()
  {
    super.onDestroy();
    if (countdownTimer != null) {
      countdownTimer.cancel();
    }
    loadingImage = null;
    messageText = null;
    loadingAnimation = null;
    message = null;
  }
  
  /**
   * Notified once when the countdown runs out, right after the dialog was asked to close.
   */
  public interface LoadingCallback
  {
    void onCancel();
  }
}
