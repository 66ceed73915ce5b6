/*
 * Shares content to the Weibo client through the Weibo SDK as a short-lived Activity. onCreate
 * reads the pending share from the static PDShare.myPdShareInfo and the app key from PDManager,
 * then creates and registers the share API. On a fresh start, dosinashare maps the share type to a
 * set of message parts, and sendMultiMessage builds and sends the request. The client's answer
 * comes back through onNewIntent, or through onCreate after recreation, into onResponse.
 * onResponse reports the result to the static callback and finishes the Activity.
 */
package com.obvanix.pd.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.util.ResourceUtils;
import com.obvanix.utils.LogUtils.PDLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class WeiboShareActivity extends Activity implements IWeiboHandler.Request, IWeiboHandler.Response {
	
	/**
	 * Stays null until onCreate creates it, and onNewIntent and dosinashare dereference it.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	
	private static final int THUMB_SIZE = 150;
	/**
	 * Static, so the callback set before launch is still seen by a recreated instance that handles
	 * the Weibo response.
	 */
	private static PDShareCallback mypdShareCallback;
	private Context myContext;	
	/**
	 * Filled from PDManager in onCreate and passed to both the API factory and AuthInfo.
	 */
	private String SinaWeibokey = "";
	private PDShareInfo myPdShareInfo = null;
	
	/**
	 * Finishes with a toast when the Weibo app is absent; otherwise it sends one message whose
	 * parts follow the share type.
	 */
	private void dosinashare() {
		
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {	     
		    // The toast is posted to the UI thread and the Activity finishes right away; the toast
		    // is built with myContext.
		    runOnUiThread(new Runnable() {
		    	   @Override
		    	   public void run() {
		  							Toast.makeText(myContext, myContext.getString(ResourceUtils.getStringId("pd_sdk_show_toast_share_no_install_webo")), Toast.LENGTH_LONG).show(); 		  							
		    	   }
		    });
		  
		    finish();
		    return;
		  }

        boolean hasText = false;
        boolean hasImage = false;
        boolean hasWebpage = false;
        boolean hasMusic = false;
        boolean hasVideo = false;
        boolean hasOther = false;

		 // For example, WEBURL_SHARE sets text, image and webpage. AUTO_SHARE and unknown types
		 // leave every flag false, so the message goes out with no parts set.
		 switch(myPdShareInfo.getShareType()) {
	        case PDShare.PDshareType.TEXT_SHARE:
	        	hasText = true;
	           break;
	           
	        case PDShare.PDshareType.PHOTO_SHARE:
	        	hasText = true; hasImage = true;
	           break;
	           
	        case PDShare.PDshareType.WEBURL_SHARE:
	        	hasText = true; hasImage = true; hasWebpage = true;
	           break;
	           
	        case PDShare.PDshareType.MUSIC_SHARE:
	        	hasText = true; hasImage = true; hasMusic = true;
	           break;
	           
	        case PDShare.PDshareType.VIDEO_SHARE:
	        	hasText = true; hasImage = true; hasVideo = true;
	           break;
	           
	        case PDShare.PDshareType.AUTO_SHARE:
	        default:
	        	break;         
	    }  
		 
		 sendMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasOther);	

				
	}
	
	/**
	 * Returns null when the image path does not exist or cannot be decoded.
	 */
	private ImageObject getImageObj() {	
		ImageObject imageObject = null;
		
		String path = myPdShareInfo.getImagePath();
		File f = new File(myPdShareInfo.getImagePath());
	    if ( !f.exists() ) {
	    	PDLog.e("图片文件不存在！path" + path);
	    	return null;
	    }

	    imageObject = new ImageObject();
	    Bitmap bmp = BitmapFactory.decodeFile(path);
	    if (bmp == null) {
	    	PDLog.e("图片文件无法解码！path" + path);
	    	return null;
	    }
		// When Util.getBitmapSize reports at least 32*1024*1024 (33,554,432), a THUMB_SIZE square
		// copy is used instead; smaller bitmaps are attached at full size.
		if(Util.getBitmapSize(bmp) >= 32*1024*1024)//如果图片大于等于32M
	    {
			// The aspect ratio is not kept: a 3000x1000 image also becomes 150x150.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);	    
			imageObject.setImageObject(thumbBmp);
			thumbBmp.recycle();
	    }else
	    {
	    	imageObject.setImageObject(bmp);
	    }	
	    bmp.recycle();

		return imageObject;
	}
	
	/**
	 * Uses the share's image path only for the thumbnail. It returns null if the file is missing
	 * or undecodable, which leaves the message's mediaObject null.
	 */
	private WebpageObject getWebpageObj() {	
		
		WebpageObject webpage = null;
		
		String path = myPdShareInfo.getImagePath();
		
		File f = new File(myPdShareInfo.getImagePath());
	    if ( !f.exists() ) {
	    	PDLog.e("图片文件不存在！path" + path);
	    	return null;
	    }
	    
	    webpage = new WebpageObject();
	    // A new GUID is generated on each call, so every sent object has its own identify value.
	    webpage.identify = Utility.generateGUID();
	    webpage.title = myPdShareInfo.getTitle();
	    webpage.description = myPdShareInfo.getText();
	    Bitmap bmp = BitmapFactory.decodeFile(path);
	    if (bmp == null) {
	    	PDLog.e("图片文件无法解码！path" + path);
	    	return null;
	    }
	    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);	    
	    webpage.setThumbImage(thumbBmp);
	    bmp.recycle();
	    thumbBmp.recycle();
	
	    // actionUrl carries the share URL that the Weibo post links to.
	    webpage.actionUrl = myPdShareInfo.getUrl();
	    webpage.defaultText = "Webpage 默认文案";

		return webpage;
	}
	
	/**
	 * Follows the same pattern as getWebpageObj, but data URLs and a duration of 10 are fixed
	 * values rather than taken from the share info.
	 */
	private MusicObject getMusicObj() {	
		MusicObject musicObject = null;
		
		String path = myPdShareInfo.getImagePath();
		
		File f = new File(myPdShareInfo.getImagePath());
	    if ( !f.exists() ) {
	    	PDLog.e("图片文件不存在！path" + path);
	    	return null;
	    }
	    
	    musicObject = new MusicObject();
	    musicObject.identify = Utility.generateGUID();
	    musicObject.title = myPdShareInfo.getTitle();
	    musicObject.description = myPdShareInfo.getText();
	    Bitmap bmp = BitmapFactory.decodeFile(path);
	    if (bmp == null) {
	    	PDLog.e("图片文件无法解码！path" + path);
	    	return null;
	    }
	    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);	    
	    musicObject.setThumbImage(thumbBmp);
	    bmp.recycle();
	    thumbBmp.recycle();
	
	    musicObject.actionUrl = myPdShareInfo.getUrl();
	    musicObject.dataUrl = "www.weibo.com";
	    musicObject.dataHdUrl = "www.weibo.com";
	    musicObject.duration = 10;
	    musicObject.defaultText = "Music 默认文案";

		return musicObject;
	}
			
	/**
	 * Never returns null; a null text from the share info is copied as is.
	 */
	private TextObject getTextObj() {	
		
		TextObject textObject = new TextObject();
		textObject.text = myPdShareInfo.getText();

		return textObject;
	}
	
	/**
	 * Builds the video object the same way as the music object. It also JPEG-encodes the thumbnail
	 * at quality 85 and logs the encoded size.
	 */
	private VideoObject getVideoObj() {	
		VideoObject videoObject = null;
		
		String path = myPdShareInfo.getImagePath();
		
		File f = new File(myPdShareInfo.getImagePath());
	    if ( !f.exists() ) {
	    	PDLog.e("图片文件不存在！path" + path);
	    	return null;
	    }
	    
	    videoObject = new VideoObject();
	    videoObject.identify = Utility.generateGUID();
	    videoObject.title = myPdShareInfo.getTitle();
	    videoObject.description = myPdShareInfo.getText();
	    Bitmap bmp = BitmapFactory.decodeFile(path);
	    if (bmp == null) {
	    	PDLog.e("图片文件无法解码！path" + path);
	    	return null;
	    }
	    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);	    
	    
        ByteArrayOutputStream baos = null;
        // The buffer is closed in finally; any encoding failure is logged and the thumbnail is
        // still attached afterward.
        try {
            baos = new ByteArrayOutputStream();
            thumbBmp.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            System.out.println("kkkkkkk    size  "+baos.toByteArray().length);
        } catch (Exception e) {
            e.printStackTrace();
            PDLog.e("Weibo.BaseMediaObject,put thumb failed");
        } finally {
            try {
                if (null != baos) {
                    baos.close();
                    baos = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        videoObject.setThumbImage(thumbBmp);
	    
	    bmp.recycle();
	    thumbBmp.recycle();
	
	    videoObject.actionUrl = myPdShareInfo.getUrl();
	    videoObject.dataUrl = "www.weibo.com";
	    videoObject.dataHdUrl = "www.weibo.com";
	    videoObject.duration = 10;
	    videoObject.defaultText = "Vedio 默认文案";

		return videoObject;
	}
	
	/**
	 * Webpage, music and video all write the same mediaObject field, so a later flag would
	 * overwrite an earlier one; dosinashare sets at most one of them.
	 */
	private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		
		if (hasText) {
			weiboMessage.textObject = getTextObj();
		}
		if (hasImage) {
			weiboMessage.imageObject = getImageObj();
		}		
		if(hasWebpage)
		{
			weiboMessage.mediaObject = getWebpageObj();			
		}		
		if(hasMusic)
		{
			weiboMessage.mediaObject = getMusicObj();			
		}		
		if(hasVideo)
		{
			weiboMessage.mediaObject  = getVideoObj();			
		}		

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The transaction id is the current time in milliseconds.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		
        // AuthInfo lets the SDK run authorization with PDShare's redirect URL and scope when the
        // stored token is missing or unusable.
        AuthInfo authInfo = new AuthInfo(this, SinaWeibokey, PDShare.REDIRECT_URL, PDShare.SCOPE);

        // Falls back to an empty token when AccessTokenKeeper has nothing stored.
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(myContext.getApplicationContext());
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
            
            @Override
            public void onWeiboException( WeiboException e ) {
            }
            
            @Override
            public void onComplete( Bundle bundle ) {
                // A token gained during this send is saved, so later shares read it at the step
                // above. Exceptions and cancels here are ignored.
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(myContext.getApplicationContext(), newToken);
                
            }
            
            @Override
            public void onCancel() {
            }
        });
	}
	
	/**
	 * Must be set before the Weibo client answers, because onResponse calls the callback without a
	 * null check.
	 */
	public static void setMypdShareCallback(final PDShareCallback cb){
		mypdShareCallback = cb;		
	}
	
	public PDShareCallback getMypdShareCallback(){
		return mypdShareCallback;		
	}
	
	
    /**
     * Finishes whatever the request or result code, so a share never leaves this Activity open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	finish();
    }
	
	
	@Override
	public void onRequest(BaseRequest baseRequest) {
		// An incoming request from Weibo is not handled; the Activity just closes.
		finish();
	}
	

	@Override
	public void onResponse(BaseResponse baseResp) {
		// The callback codes differ from Weibo's: errCode 1 (cancel) is reported as 2, and errCode
		// 2 (failure) as 1. Any other errCode triggers no callback.
		if (baseResp != null) {
			// errCode: 0 success, 1 cancel, 2 failure
			switch (baseResp.errCode) {
			case 0:
				mypdShareCallback.onComplete(0,"分享成功");
				break;
			case 1:
				mypdShareCallback.onCancel(2 ,"分享取消");
				break;
			case 2:
				mypdShareCallback.onError(1,"分享失败");
				break;
			default:
				break;
			}
		}
		// The check avoids a second finish() when the Activity is already closing.
		if(!isFinishing()) {
			finish();
		}		
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    myContext = this;
	    
	    // PDShare must have stored share info before this Activity starts; otherwise it exits at
	    // once.
	    myPdShareInfo = PDShare.myPdShareInfo;
	    if(myPdShareInfo == null){
	    	PDLog.e("sinaweibo share must behind share init, check for PDShare.myPdShareInfo");
	    	finish();
	    	return;
	    }
	    
	    // A PDManager key is required; an empty key ends the Activity before any SDK object
	    // exists.
	    if(PDManager.getInstance().getPdInfo().getSinaWeiboKey().isEmpty()) {
	    	PDLog.e("share must behind init pdinfo, check for weibokey");
	    	finish();
	    	return;
	    }
	    
	    SinaWeibokey = PDManager.getInstance().getPdInfo().getSinaWeiboKey();
	    
	    mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(myContext, SinaWeibokey);
	    mWeiboShareAPI.registerApp();
	    
		mWeiboShareAPI.isWeiboAppSupportAPI();
		
		// 注册第三方应用到微博
		mWeiboShareAPI.registerApp();
		
		// Activity 重建时接收微博客户端返回的数据
		if (savedInstanceState != null) {
			// Rebuilt after a trip to the Weibo client, the Activity reads the result from its
			// intent and returns without sharing again, which prevents a duplicate post.
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
			return;
        }
		
		dosinashare();
	}
	
	/**
	 * The Weibo client delivers its result in a new intent, and handleWeiboResponse routes it to
	 * onRequest or onResponse.
	 */
	@Override

	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		 mWeiboShareAPI.handleWeiboResponse(intent, this);

	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writing a value makes the saved bundle non-null on recreation; onCreate tests only that
        // the bundle exists.
        outState.putBoolean("firstflag", false);
        super.onSaveInstanceState(outState);
    }
	
	

}
