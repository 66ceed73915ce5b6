/*
 * Shares content to WeChat chat, WeChat Moments or Sina Weibo. initshare must run first: it stores
 * the context and registers the WeChat and Weibo APIs with keys read from PDManager. doshare then
 * stores the activity, info and callback, and passes the callback to WXEntryActivity (by
 * reflection) and to WeiboShareActivity. It then routes by platform, showing a chooser dialog when
 * every platform is requested. Each WeChat path builds a message for the info's share type, adds
 * an 80x80 thumbnail where needed and sends it to scene 0 (chat) or 1 (Moments); send and decode
 * failures go to onError(2, ...).
 */
package com.obvanix.pd.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.adapter.ChoiceItem;
import com.obvanix.pd.adapter.SharePlatformAdapter;
import com.obvanix.pd.util.ResourceUtils;
import com.obvanix.utils.LogUtils.PDLog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;

public class PDShare {
	
	/**
	 * Platform codes compared against getSharePlatform() in doshare; 0 opens the chooser dialog
	 * instead of sharing directly.
	 */
	public static final int ST_ALL_PLATFORM =0; // 所有平台
	public static final int ST_WECHAT_PLATFORM = 1; // 微信
	public static final int ST_WECHATMOMENTS_PLATFORM = 2; // 微信朋友圈
	public static final int ST_SINA_WEIBO_PLATFORM =3 ; // 新浪微博
	public static final String SHARE_INFO="pd_share_info";
	/**
	 * Set by each doshare call and read by every WeChat builder and getTextObj; being public
	 * static, it stays readable without a PDShare instance.
	 */
	public static  PDShareInfo myPdShareInfo = null;
	/**
	 * Static so the dialog listener and builders reach the callback set by the latest doshare; it
	 * stays null until doshare runs.
	 */
	private static PDShareCallback mPdShareCallback=null;
	private Context myContext;

	/**
	 * Created in initshare only when the WeChat key is non-empty; dowechat and dowechatmoments use
	 * it with no null check, so initshare must have succeeded first.
	 */
	private static IWXAPI api;
	private Activity myActivty ; 
	/**
	 * Rebuilt by each chooseplatform call; the click listener indexes it by grid position.
	 */
	private LinkedList<ChoiceItem> list=null;
	private GridView mGrideview;
	private Dialog mydialog;
	/**
	 * Width and height of every WeChat thumbnail; images are scaled to this square whatever their
	 * aspect ratio.
	 */
	private static final int THUMB_SIZE = 80;
	private static String Wxkey;
	private static String SinaWeibokey;
	
	
	// 新浪微博
	  public static final String SCOPE =
		      "email,direct_messages_read,direct_messages_write,"
		      + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
		      + "follow_app_official_microblog," + "invitation_write";
	 /**
	  * Created only when both the WeChat and Weibo keys are non-empty, since initshare returns
	  * early on an empty WeChat key.
	  */
	 private static IWeiboShareAPI  myWeiboShareAPI = null;
	 /**
	  * Passed with SCOPE into the AuthInfo built in sendMultiMessage.
	  */
	 public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	 
	 
	/**
	 * Gives WeiboShareActivity the caller's callback, so the activity that dosina starts can
	 * report the result.
	 */
	private void SetSinweiboCallBack(PDShareCallback PdShareCallback)
	{
		WeiboShareActivity.setMypdShareCallback(PdShareCallback);
	}
	
	private void SetWXCallBack(PDShareCallback PdShareCallback)
	{
		// The class name is built at runtime from the app's package: for package "a.b", the target
		// is "a.b.wxapi.WXEntryActivity". That is why reflection is used. It reads myContext, so
		// initshare must run before doshare. If the class or method is missing, the error is only
		// printed.
		invokeStaticMethod(myContext.getPackageName()+".wxapi.WXEntryActivity", "setMypdShareCallback", new Object[]{PdShareCallback}, PDShareCallback.class);
		
	}
	 
	
	/** 
	 * 调用某类的静态方法
	 *  
	 * @param className：类名
	 * @param methodName：方法名
	 * @param args：参数数组
	 * @return 方法的返回值
	 */
	public static Object invokeStaticMethod(String className, String methodName, Object[] args,Class<?>... parameterTypes) {
		// Looks up a declared method with exactly these parameter types and invokes it with a null
		// receiver, as for a static method. Any of the four reflection failures is printed and
		// yields null, so a null return cannot tell a failure from a void method.
		try {
			Class<?> ownerClass = Class.forName(className);
			Method method = ownerClass.getDeclaredMethod(methodName, parameterTypes);
			return method.invoke(null, args);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}
	 
	

	/**
	 * The clicked item's icon resource id is the only key for choosing the platform. An item added
	 * in chooseplatform also needs a matching branch here, or a click on it just closes the
	 * dialog.
	 */
	private AdapterView.OnItemClickListener shareonItemClick=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// dismiss() does not fire the OnCancelListener, so choosing a platform never reports
			// onCancel.
			mydialog.dismiss();
			int resid=list.get(position).getIconRes();
			if(resid ==ResourceUtils.getDrawableId("pd_share_sina"))
			{
				dosina();
			}else if(resid==ResourceUtils.getDrawableId("pd_share_wechat"))
			{
				dowechat();
			}else if(resid==ResourceUtils.getDrawableId("pd_share_wechatmoments"))
			{
				dowechatmoments();
				
			}
		}
		
	}; 
	
	private void dosina()
	{
		Intent intent=new Intent(myContext,WeiboShareActivity.class);
		myContext.startActivity(intent);
	}
	private void dowechat()
	{
        // If WeChat is missing, a toast is shown on the UI thread via runOnUiThread and the method
        // returns without calling the callback.
        if (!api.isWXAppInstalled()) {
        	myActivty.runOnUiThread(new Runnable() {
                public void run() {
                	Toast.makeText(myContext, myContext.getString(ResourceUtils.getStringId("pd_sdk_show_toast_share_no_install_wechat")), Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        // Share types 1, 3, 2, 5 and 6 map to the builders with flag 1 (chat); AUTO_SHARE,
        // APP_SHARE, FILE_SHARE and unknown values fall to default and do nothing, with no
        // callback.
        switch (myPdShareInfo.getShareType()) {
        case PDshareType.TEXT_SHARE:
        	 wx_text_share(1);
        	 break;
        case PDshareType.WEBURL_SHARE:
        	 wx_webpage_share(1);
        	 break;
        case PDshareType.PHOTO_SHARE:
        	 wx_imgage_share(1);
        	 break;
        case PDshareType.MUSIC_SHARE:
        	 wx_music_share(1);
        	 break;
        case PDshareType.VIDEO_SHARE:
        	 wx_video_share(1);
        	 break;
        default:
        	break;
       }
        
	}
	private void dowechatmoments()
	{
        if (!api.isWXAppInstalled()) {
        	myActivty.runOnUiThread(new Runnable() {
                public void run() {
                	Toast.makeText(myContext, myContext.getString(ResourceUtils.getStringId("pd_sdk_show_toast_share_no_install_wechat")), Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        // Same mapping as dowechat, but with flag 2 so each builder targets Moments.
        switch (myPdShareInfo.getShareType()) {
        case PDshareType.TEXT_SHARE:
        	 wx_text_share(2);
        	 break;
        case PDshareType.WEBURL_SHARE:
        	 wx_webpage_share(2);
        	 break;
        case PDshareType.PHOTO_SHARE:
        	 wx_imgage_share(2);
        	 break;
        case PDshareType.MUSIC_SHARE:
        	 wx_music_share(2);
        	 break;
        case PDshareType.VIDEO_SHARE:
        	 wx_video_share(2);
        	 break;
        default:
        	break;
       }
        
	}
	
	private void doallshare()
	{
		chooseplatform();
	}
	private void chooseplatform()
	{
		
		// The dialog and inflater need an activity; without one, the chooser is skipped and only a
		// log line is written.
		if (myActivty == null) {
			Log.e("sdk_yyb", "myActivty is null");
			return;
		}
		
		mydialog = new Dialog(myActivty,ResourceUtils.getStyleId("pd_share_choose_platform_dialog"));
		View rootView = LayoutInflater.from(myActivty).inflate(
				ResourceUtils.getLayoutId("pd_sdk_dialog_share_choose_platform"), null);
		mydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mydialog.setContentView(rootView);
				
		mGrideview=(GridView) rootView.findViewById(ResourceUtils.getIdId("pd_share_grideview"));
		// Items are added in the order Weibo, WeChat, Moments, so grid positions are 0, 1 and 2.
		list=new LinkedList<ChoiceItem>();
		ChoiceItem item =new ChoiceItem();
		item.setIconRes(ResourceUtils.getDrawableId("pd_share_sina"));
		item.setNameRes(ResourceUtils.getStringId("pd_share_sina_name"));
		list.add(item);
		item =new ChoiceItem();
		item.setIconRes(ResourceUtils.getDrawableId("pd_share_wechat"));
		item.setNameRes(ResourceUtils.getStringId("pd_share_wx_name"));
		list.add(item);
		item =new ChoiceItem();
		item.setIconRes(ResourceUtils.getDrawableId("pd_share_wechatmoments"));
		item.setNameRes(ResourceUtils.getStringId("pd_share_wx_pyq_name"));
		list.add(item);
		SharePlatformAdapter adapter=new SharePlatformAdapter(list,myContext);
		mGrideview.setAdapter(adapter);
		mGrideview.setOnItemClickListener(shareonItemClick);
		
		mydialog.setCancelable(true);
		// The back key cancels the dialog and a touch outside does not; a cancel reaches the
		// callback as onCancel(2, ...).
		mydialog.setCanceledOnTouchOutside(false);
		mydialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// mPdShareCallback is set in doshare before chooseplatform can run, so it is
				// non-null here when doshare received one.
				mPdShareCallback.onCancel(2, "分享取消");
			}
		});
		mydialog.show();
	
		
	}
	/**
	 * 进行分享，根据分享信息中的平台进行分发，详见PDShareInfo类
	 * @param activty:上下文。
	 * @param PdShareInfo:分享得信息
	 * @param PdShareCallback：回复
	 */
	public void doshare(Activity activty,PDShareInfo PdShareInfo,PDShareCallback PdShareCallback)
	{
		// All fields are set before the switch, because every dispatch path reads myActivty,
		// myPdShareInfo or mPdShareCallback.
		myActivty=activty;
		mPdShareCallback = PdShareCallback;
		// Both callback hand-offs happen on every doshare call, whatever the platform, so the
		// latest callback replaces any earlier one.
		SetWXCallBack(PdShareCallback);
		SetSinweiboCallBack(PdShareCallback);
		myPdShareInfo = PdShareInfo;
		// Only codes 0 to 3 do anything; other values are ignored with no callback.
		switch (myPdShareInfo.getSharePlatform()) {
		case ST_ALL_PLATFORM:
			doallshare();
			break;
		case ST_WECHAT_PLATFORM:
			dowechat();
			break;
		case ST_WECHATMOMENTS_PLATFORM:
			dowechatmoments();
			break;
		case ST_SINA_WEIBO_PLATFORM:
			dosina();
			break;
		default:
			break;
		}
		
	}
	
	
	
	
	/**
	 * 
	 * 初始化微信和新浪微博分享。
	 */
	public void initshare(Context context)
	{
		// The context is stored before the key checks, so it is kept even when initialisation
		// stops early.
		myContext =context;
		
		// An empty WeChat key stops initialisation before either API is created, so the Weibo
		// setup is skipped as well.
		if (PDManager.getInstance().getPdInfo().getWxKey().isEmpty()) {
			PDLog.e("share must behind init pdinfo, check for WxKey");
			return;
		}
		
		Wxkey = PDManager.getInstance().getPdInfo().getWxKey() ;
		api = WXAPIFactory.createWXAPI(context, Wxkey);
		api.registerApp(Wxkey);
		
		// With a WeChat key but an empty Weibo key, WeChat is registered and myWeiboShareAPI stays
		// null.
		if (PDManager.getInstance().getPdInfo().getSinaWeiboKey().isEmpty()) {
			PDLog.e("share must behind init pdinfo, check for weibokey");
			return;
		}
		SinaWeibokey = PDManager.getInstance().getPdInfo().getSinaWeiboKey();
		myWeiboShareAPI = WeiboShareSDK.createWeiboAPI(myContext, SinaWeibokey);
		myWeiboShareAPI.registerApp();
		myWeiboShareAPI.isWeiboAppSupportAPI();
	
	}
     /**
      * Content-type codes read through getShareType(); the WeChat paths handle only TEXT, WEBURL,
      * PHOTO, MUSIC and VIDEO.
      */
     public class PDshareType
  {
	public static final int AUTO_SHARE=0;
	public static final int TEXT_SHARE=1;
	public static final int PHOTO_SHARE=2;
	public static final int WEBURL_SHARE=3;
	public static final int APP_SHARE=4;
	public static final int MUSIC_SHARE=5;
	public static final int VIDEO_SHARE=6;
	public static final int FILE_SHARE=7;
    }
     public PDShareCallback getmPdShareCallback() {
 		return mPdShareCallback;
 	}
    
    
    
    /*====================以下是微信部分===================================*/
    

    private String buildTransaction(final String type) {
        // Appends the current milliseconds to the type, e.g. "img" at 12345 ms gives "img12345"; a
        // null type gives just "12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

	/**
	 * Flag 1 selects scene 0 (chat) and flag 2 selects scene 1 (Moments); any other flag leaves
	 * req.scene unassigned.
	 */
	private void wx_text_share(int flag)
	{
		
        // 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        // The same text fills both the text object and the message description.
        textObj.text = myPdShareInfo.getText();

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = myPdShareInfo.getText();
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        if (flag ==1) {
            req.scene = 0; // 微信会话
		}
        else if (flag ==2) {
        	req.scene = 1; // 微信朋友圈
		}
        // 调用api接口发送数据到微信
        if (!api.sendReq(req)) {
	        	mPdShareCallback.onError(2,"分享失败");
        	}
        
	}

	/**
	 * A missing image file shows a toast that includes the path, and returns without calling the
	 * callback.
	 */
	private void wx_imgage_share(int flag)
	{
        // 下面是发送图片消息的代码片断.
		File file=new File(myPdShareInfo.getImagePath());
		if (! file.exists()) {
			Toast.makeText(myContext, myContext.getString(ResourceUtils.getStringId("pd_sdk_show_toast_share_no_image"))+" path = "+myPdShareInfo.getImagePath(), Toast.LENGTH_LONG).show();
			return ;
		}
        WXImageObject imgObj = new WXImageObject();
        //设置一个图片的本地路径
        imgObj.setImagePath(myPdShareInfo.getImagePath());
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = myPdShareInfo.getTitle();
        msg.description = myPdShareInfo.getText();
        msg.mediaObject = imgObj;

        // 设置缩略图
        Bitmap bmp = BitmapFactory.decodeFile(myPdShareInfo.getImagePath());
        // If the file exists but cannot be decoded, onError is called instead of the toast.
        if (bmp == null) {
        	mPdShareCallback.onError(2,"分享失败");
        	return;
        }
        // The image is squeezed to 80x80, so an 800x400 picture loses its 2:1 ratio in the
        // thumbnail.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        // The full-size bitmap is recycled once the thumbnail bytes exist; the thumbnail itself is
        // recycled after the request is built.
        bmp.recycle();
        msg.mediaObject.checkArgs();
        msg.mediaObject.serialize(new Bundle());

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        
        if (flag ==1) {
            req.scene = 0; // 微信会话
		}
        else if (flag ==2) {
        	req.scene = 1; // 微信朋友圈
		}
        thumbBmp.recycle();
        if (!api.sendReq(req)) {
        	mPdShareCallback.onError(2,"分享失败");
        	req.checkArgs();
        	req.toBundle(new Bundle());
		}

	}

	private void wx_webpage_share(int flag)
	{
		// A webpage share still needs an existing image file at getImagePath() for its thumbnail;
		// without it, nothing is sent.
		File file=new File(myPdShareInfo.getImagePath());
		if (! file.exists()) {
			Toast.makeText(myContext, myContext.getString(ResourceUtils.getStringId("pd_sdk_show_toast_share_no_image"))+" path = "+myPdShareInfo.getImagePath(), Toast.LENGTH_LONG).show();
			return ;
		}
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = myPdShareInfo.getUrl();
        // This constructor takes the webpage object, so msg.mediaObject is already set for the
        // checkArgs call below.
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = myPdShareInfo.getTitle();
        msg.description = myPdShareInfo.getText();
        Bitmap bmp = BitmapFactory.decodeFile(myPdShareInfo.getImagePath());
        if (bmp == null) {
        	mPdShareCallback.onError(2,"分享失败");
        	return;
        }
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        bmp.recycle();
        msg.mediaObject.checkArgs();
        msg.mediaObject.serialize(new Bundle());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        if (flag ==1) {
            req.scene = 0; // 微信会话
		}
        else if (flag ==2) {
        	req.scene = 1; // 微信朋友圈
		}
        if (!api.sendReq(req)) {
        	mPdShareCallback.onError(2,"分享失败");
        	req.checkArgs();
        	req.toBundle(new Bundle());
		}
        
		
	}

	private void wx_music_share(int flag)
	{
		// Music shares use getUrl() as the music URL and, like webpage shares, need the image file
		// for the thumbnail.
		File file=new File(myPdShareInfo.getImagePath());
		if (! file.exists()) {
			Toast.makeText(myContext, myContext.getString(ResourceUtils.getStringId("pd_sdk_show_toast_share_no_image"))+" path = "+myPdShareInfo.getImagePath(), Toast.LENGTH_LONG).show();
			return ;
		}
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = myPdShareInfo.getUrl();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = myPdShareInfo.getTitle();
        msg.description = myPdShareInfo.getText();
        Bitmap bmp = BitmapFactory.decodeFile(myPdShareInfo.getImagePath());
        if (bmp == null) {
        	mPdShareCallback.onError(2,"分享失败");
        	return;
        }
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        bmp.recycle();
        // Both bitmaps are recycled as soon as the thumbnail bytes have been taken.
        thumbBmp.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("music");
        req.message = msg;
        if (flag ==1) {
            req.scene = 0; // 微信会话
		}
        else if (flag ==2) {
        	req.scene = 1; // 微信朋友圈
		}
        if (!api.sendReq(req)) {
			mPdShareCallback.onError(2,"分享失败");
			req.checkArgs();
			req.toBundle(new Bundle());
		}
      
	}

	private void wx_video_share(int flag)
	{
		// Video shares use getUrl() as the video URL and abort with a toast when the thumbnail
		// image file is missing.
		File file=new File(myPdShareInfo.getImagePath());
		if (! file.exists()) {
			Toast.makeText(myContext, myContext.getString(ResourceUtils.getStringId("pd_sdk_show_toast_share_no_image"))+" path = "+myPdShareInfo.getImagePath(), Toast.LENGTH_LONG).show();
			return ;
		}
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = myPdShareInfo.getUrl();
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = myPdShareInfo.getTitle();
        msg.description = myPdShareInfo.getText();
        Bitmap bmp = BitmapFactory.decodeFile(myPdShareInfo.getImagePath());
        if (bmp == null) {
        	mPdShareCallback.onError(2,"分享失败");
        	return;
        }
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        bmp.recycle();
        thumbBmp.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = msg;
        if (flag ==1) {
            req.scene = 0; // 微信会话
		}
        else if (flag ==2) {
        	req.scene = 1; // 微信朋友圈
		}
        if (!api.sendReq(req)) {
        	mPdShareCallback.onError(2,"分享失败");
        	req.checkArgs();
        	req.toBundle(new Bundle());
		}

	}
	
	
	/*==============================以下是新浪微博=========================*/
	 private  TextObject getTextObj() {
		    TextObject textObject = new TextObject();
		    textObject.text = myPdShareInfo.getText();
		    return textObject;
		  }

		  /**
		   * 发送微博多消息分享请求。
		   */
		  private  void sendMultiMessage(boolean hasText, boolean hasImage,
			      boolean hasWebpage, boolean hasMusic, boolean hasVideo ,boolean file) {
		    // 1. 初始化微博的分享消息
			    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		    // Of the six flags, only hasText is read; no other flag changes the message.
		    if (hasText) {
		      weiboMessage.textObject = getTextObj();
		    }



		    // 2. 初始化从第三方到微博的消息请求
		    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		    // 用transaction唯一标识一个请求
		    request.transaction = String.valueOf(System.currentTimeMillis());
		    request.multiMessage = weiboMessage;


		      // 3. 发送请求消息到微博，唤起微博分享界面
		    	  AuthInfo authInfo = new AuthInfo(myActivty, SinaWeibokey, REDIRECT_URL, SCOPE);

		    	  // A stored token is passed if one exists; otherwise an empty token string is
		    	  // sent.
		    	  Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(myContext.getApplicationContext());
		    	  String token = "";
		    	  if (accessToken != null) {
		    		token = accessToken.getToken();
		    	  }
		    	  // On a completed auth, the new token is parsed and saved, so later requests
		    	  // reuse it. Exceptions and cancels are ignored here and never reach
		    	  // PDShareCallback.
		    	  myWeiboShareAPI.sendRequest(myActivty, request, authInfo, token, new WeiboAuthListener() {
		        
		        @Override
		        public void onWeiboException( WeiboException e ){
		        }
		        
		        @Override
		        public void onComplete( Bundle bundle ) {
		          Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
		          AccessTokenKeeper.writeAccessToken( myContext.getApplicationContext(), newToken );
		        }

				@Override
				public void onCancel() {
				}
		      }); 
		   

		  }
			

}
