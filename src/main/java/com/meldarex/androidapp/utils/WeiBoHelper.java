/*
 * Sends share requests to Tencent Weibo and Sina Weibo through their web share pages, and to
 * WeChat moments through the WeChat SDK. The FromWeb methods append the encoded title to a share
 * base and show it in WebPageActivity. shareToTencent and shareToSina build text from specName,
 * title and content, cap it with makeShare, add url and pic parameters and open the result with an
 * ACTION_VIEW intent. shareToWeiXin wraps the url in a webpage message with a thumbnail and sends
 * it through JoymeApp.weixin_api, which must be ready before the call.
 */
package com.meldarex.androidapp.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.ui.activity.WebPageActivity;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

public class WeiBoHelper {
	
	/**
	 * Both bases end in "title=", so the share text is appended straight after them, and any
	 * further parameters follow as "&url=" and "&pic=".
	 */
	public static final String SHARE_TENCENT = "http://share.v.t.qq.com/index.php?c=share&a=index&f=f1&m=1&bm=101&appkey=YOUR_TENCENT_APP_KEY&title=";
	public static final String SHARE_SINA = "http://service.weibo.com/share/share.php?appkey=YOUR_SINA_APP_KEY&title="; 

	public static void shareToTencentFromWeb(Activity activity, String title){
		String URL = WeiBoHelper.SHARE_TENCENT;
		try {
			// Encoding makes the title safe as a query value, with spaces becoming "+". If
			// encoding throws, the raw title is appended instead.
			URL = URL + URLEncoder.encode(title, "UTF-8");
		} catch (Exception e) {
			URL = URL + title;
		}
		WebPageActivity.Setup(activity, URL, title);
	}
	
	public static void shareToSinaFromWeb(Activity activity, String title){
		String URL = WeiBoHelper.SHARE_SINA;
		try {
			URL = URL + URLEncoder.encode(title, "UTF-8");
		} catch (Exception e) {
			URL = URL + title;
		}
		WebPageActivity.Setup(activity, URL, title);
	}
	
	/**
	 * The text is "#specName#【title】content", shortened by makeShare and opened in an external
	 * browser, unlike the FromWeb variants. makeShare never returns empty text, so shareText is
	 * always appended.
	 */
	public static void shareToTencent(Activity activity, String title, String url, String pic, String content, String specName){
		StringBuilder sb = new StringBuilder();
		sb.append(TextUtils.isEmpty(specName)?"":"#"+specName+"#");
		sb.append(TextUtils.isEmpty(title)?"":"【"+title.trim()+"】");
		sb.append(TextUtils.isEmpty(content)?"":content.trim());
		
		String shareText = makeShare(sb.toString());
		String URL = WeiBoHelper.SHARE_TENCENT;
		try {
			if(!TextUtils.isEmpty(shareText)){
				URL = URL + URLEncoder.encode(shareText, "UTF-8");
			}
			if(!TextUtils.isEmpty(url)){
				URL = URL + "&url=" + URLEncoder.encode(url, "UTF-8");
			}
			if(!TextUtils.isEmpty(pic)){
				URL = URL + "&pic=" + URLEncoder.encode(pic, "UTF-8");
			}
		} catch (Exception e) {
			// The fallback rebuilds the URL without encoding and appends url and pic even when
			// they are empty.
			URL = WeiBoHelper.SHARE_TENCENT+shareText+"&url="+url+"&pic="+pic;
		}
		Uri webUri = Uri.parse(URL);
		Intent intent = new Intent(Intent.ACTION_VIEW, webUri);
		activity.startActivity(intent);
	}
	
	/**
	 * Builds the same text and parameters as shareToTencent, but against the Sina base; the title
	 * argument is reused to hold the shortened text.
	 */
	public static void shareToSina(Activity activity, String title, String url, String pic, String content, String specName){
		String URL = WeiBoHelper.SHARE_SINA;
		StringBuilder sb = new StringBuilder();
		sb.append(TextUtils.isEmpty(specName)?"":"#"+specName+"#");
		sb.append(TextUtils.isEmpty(title)?"":"【"+title.trim()+"】");
		sb.append(TextUtils.isEmpty(content)?"":content.trim());
		
		title = makeShare(sb.toString());
		
		try {
			if(!TextUtils.isEmpty(title)){
				URL = URL + URLEncoder.encode(title, "UTF-8");
			}
			if(!TextUtils.isEmpty(url)){
				URL = URL + "&url=" + URLEncoder.encode(url, "UTF-8");
			}
			if(!TextUtils.isEmpty(pic)){
				URL = URL + "&pic=" + URLEncoder.encode(pic, "UTF-8");
			}
		} catch (Exception e) {
			URL = WeiBoHelper.SHARE_SINA+title+"&url="+url+"&pic="+pic;
		}
		Uri webUri = Uri.parse(URL);
		Intent intent = new Intent(Intent.ACTION_VIEW, webUri);
		activity.startActivity(intent);
	}
	
	/**
	 * Empty input gives a fixed default text with no suffix. Otherwise, text over 130 characters
	 * keeps its first 130 plus "...", and a fixed five-character suffix follows: 200 characters
	 * become 138, and 10 become 15.
	 */
	private static String makeShare(String title){
		String content ;
		StringBuilder sb = new StringBuilder();
		if(StringUtils.isEmpty(title)){
			content =  "乐玩游戏助手";
		} else{
			if(title.length()>130){
				sb.append(title.substring(0, 130));
				sb.append("...");
			}else{
				sb.append(title);
			}
			sb.append("【乐玩网】");
			content = sb.toString();
		}
		return content;
	}
	
	public static void shareToWeiXin(Activity activity, String title, String url, String pic, String content){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "【"+title+"】";
		msg.description = content;
		Bitmap thumb = null;
		if(!TextUtils.isEmpty(pic)){
			try{
				// The file name comes from Universal Image Loader's default name generator applied
				// to pic. So only images that loader has already cached under getImageCachePath
				// are found, and any error leaves thumb null.
				File file = new File(JoymeApp.getContext().getImageCachePath() + File.separator + DefaultConfigurationFactory.createFileNameGenerator().generate(pic));
				if(file != null && file.exists()){
					BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
					// Sample size 8 decodes at one eighth of the width and height, one
					// sixty-fourth of the pixels, which keeps the thumbnail small.
					bmpFactoryOptions.inSampleSize=8;
					thumb = BitmapFactory.decodeFile(file.getAbsolutePath(), bmpFactoryOptions);
				}
			}catch (Exception e){
			}
		}
		// If no cached image decoded, the bundled asset is tried, then the drawable resource.
		// msg.thumbData stays unset only if all three fail.
		if(thumb == null){
			InputStream in = null;
			try{
				in = activity.getAssets().open("weixin_def.png");
				thumb = BitmapFactory.decodeStream(in);
			} catch (IOException e){
				e.printStackTrace();
			} finally {
				FileUtils.closeInputStream(in);
			}
		}
		if(thumb == null){
			thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.weixin_def);
		}
		if(thumb != null){
			msg.thumbData = Util.bmpToByteArray(thumb, true);
		}
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// The timeline scene posts to WeChat moments rather than to a single chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		JoymeApp.weixin_api.sendReq(req);
	}
	
	private static String buildTransaction(final String type) { 
		// The transaction id is the type followed by the current millisecond time, or the time
		// alone when type is null.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis(); 
	}
	
}
