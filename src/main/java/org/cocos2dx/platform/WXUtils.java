/*
 * Shares a link through Facebook's share dialog at Lua's request and reports success back to Lua.
 * shareInitFromLua must store the Lua handle before a share. shareFromLua goes through a lazily
 * created single instance, parses the JSON, builds link content and shows the dialog when
 * possible, and m_shareCb later reports the result.
 */
package org.cocos2dx.platform;

import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class WXUtils  {
    public static int sharedCallback;
    private static final int THUMB_SIZE = 150;
    private static WXUtils wxUtils = null;

    public boolean isSupportCb() {
		return true;
	}
    /**
     * The instance is created lazily on first use without synchronisation, and regToWx runs once
     * at creation.
     */
    public static WXUtils getInstance() {
        if (wxUtils == null) {
            wxUtils = new WXUtils();
            wxUtils.regToWx();
        }
        return wxUtils;
    }
    public static void shareFromLua(String json){
        System.err.println("shareFromLua begin");
        WXUtils.getInstance().share(json);
        System.err.println("shareFromLua over");
    }
    public static void shareInitFromLua(int callback)
    {
        sharedCallback = callback;
    }
    public void regToWx() {
        }
    public ShareDialog m_shareDlg; 
    /**
     * Lua is notified only on success, whether or not the dialog returns a post id. Cancel and
     * error send nothing, so the Lua callback stays unreleased.
     */
    public FacebookCallback<Sharer.Result> m_shareCb = new FacebookCallback<Sharer.Result>() {  
        @Override  
        public void onCancel() {
        }
        @Override  
        public void onError(FacebookException error) {
            System.err.println("fb share onError"+error.getMessage());
        }
        @Override  
        public void onSuccess(Sharer.Result result) {
            System.err.println("fb share onSuccess");
            // Share succeeded, with or without a post id
            	try {
					// Lua receives {"result":"ok"}. The handle is released after this single use,
					// so each share needs a fresh shareInitFromLua.
					JSONObject joShare = new JSONObject();
					joShare.put("result", "ok");
            	    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(sharedCallback, joShare.toString());
            	    Cocos2dxLuaJavaBridge.releaseLuaFunction(sharedCallback);
				} catch (JSONException e) {
				}
        }
    };  
    /**
     * url, title and msg are required; if one is missing, JSONException is caught, no dialog
     * appears and Lua gets no callback. stype is optional and defaults to 0.
     */
    public void share(String json)
    {
    	try {  
    	    JSONObject jo = new JSONObject(json);

    	    String url 		= jo.getString("url");
    	    String title 	= jo.getString("title");
    	    String msg 		= jo.getString("msg");
    	    int stype = 0;
    	    if (jo.has("stype")) {
    	    	stype = jo.getInt("stype");
    	    }
    	    if (!isSupportCb()) {
    	    	stype = 0;
    	    }
    	    
    	    byte[] htmlByteArray = Util.getHtmlByteArray(url);
    	    BitmapFactory.decodeByteArray(htmlByteArray,0, htmlByteArray.length);
    	    
    	    // The description comes from msg, and the same url serves as both the link and the
    	    // image.
    	    ShareLinkContent linkContent = new ShareLinkContent.Builder()  
    	            .setContentTitle("戰爭學院")
    	            .setContentDescription(msg)  
    	            .setContentUrl(Uri.parse(url))  
    	            .setImageUrl(Uri.parse(url))  
    	            .build(); 
    	    
    	    // When the platform cannot show link content, nothing is displayed and Lua gets no
    	    // callback.
    	    if (ShareDialog.canShow(ShareLinkContent.class)) {  
    	        m_shareDlg.show(linkContent);  
    	    }
    	} catch (JSONException e) {  
    	    e.printStackTrace();  
    	}		
    }
}
