/*
 * Bridges Lua script calls to one platform-specific subclass instance and to a few device and
 * network helpers. InitUtils must run first, because it stores the activity and the instance that
 * the static *FromLua methods forward to. Subclasses implement init, login and pay, and may
 * override the other hooks, which do nothing by default. InitPlatformInfo and GetPushInfoFromLua
 * return JSON strings built from manifest meta-data, device data and the push ids stored through
 * the static setters. The remaining statics open URLs, read device identifiers, check connectivity
 * and send a bare HTTP GET.
 */
package org.cocos2dx.platform;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlatformUtils {
	public static Cocos2dxActivity mActivity;
    /**
     * These hold Lua function handles, -999 until InitUtilsFromLua overwrites the first three;
     * nothing in this class assigns exit_func_tolua.
     */
    public static int        init_func_tolua = -999;
    public static int        login_func_tolua = -999;
    public static int        pay_func_tolua = -999;
    public static int        exit_func_tolua = -999;
    /**
     * The push ids are empty until setPushChannelId and setPushUserId run, and both JSON builders
     * report whatever is stored at the time of the call.
     */
    private static String	 mPushChannelId = "";
    private static String 	 mPushUserId = "";
    public static PlatformUtils mPlatformUtils;
    /**
     * These per-instance player fields are filled by getPlayerInfo or a subclass override, and
     * subclasses read them, for example when building payment info.
     */
    public String PlayerId = "";
    public String PlayerName = "";
    public String ServerId ="";
    public String Account = "";
    public static Map<Integer, Integer> callbackFunMap;
    /**
     * This must run before any other call here: the forwarding methods dereference mPlatformUtils
     * and most helpers use mActivity, so an earlier call throws NullPointerException.
     */
    public static void InitUtils(Cocos2dxActivity activity, PlatformUtils utils){
         mActivity = activity;
         mPlatformUtils = utils;
         CrashHandler crashHandler = CrashHandler.getInstance();  
		 crashHandler.init(mActivity.getApplication().getApplicationContext());
    }
    public static void InitUtilsFromLua(int LuaInitCallback_, int LuaLoginCallback_, int LuaPayCallBack_)
    {
        init_func_tolua  = LuaInitCallback_;
        login_func_tolua = LuaLoginCallback_;
        pay_func_tolua   = LuaPayCallBack_;
        System.err.println("InitUtilsFromLua.....");
    }
    /**
     * Each forwarder passes its integer Lua function handles through unchanged to the registered
     * instance.
     */
    public static void SdkInitFromLua(int initCallBack, int loginoffHandler)
    {
        mPlatformUtils.sdk_init(initCallBack, loginoffHandler);
    }
    public static void SdkLoginFromLua(int login_callback, int exit_callback)
    {
        mPlatformUtils.sdk_login(login_callback, exit_callback);
    }
    public static int SdkPayFromLua(String jsonParams)
    {
        return mPlatformUtils.sdk_pay(jsonParams);
    }
    public static String InitPlatformInfoFromLua()
    {
        return mPlatformUtils.InitPlatformInfo();
    }
    public static void SdkExitFromLua()
    {
        mPlatformUtils.sdk_exit();
    }
    public static void SdkUserCenterFromLua()
    {
        mPlatformUtils.userCenter();
    }
    public static void SdkUserSwitchFromLua()
    {
        mPlatformUtils.userSwitch();
    }
    public static void SdkUserLogoutFromLua()
    {
        mPlatformUtils.userLogout();
    }
    public static void SdkGetPlayerInfoFromLua(String jsonParams)
    {
        System.err.println(".................."); 
        mPlatformUtils.getPlayerInfo(jsonParams);
    }
    public static void GetUserInfoFromLua(String jsonParams)
    {
        try {
            JSONObject jo = new JSONObject(jsonParams);
            jo.get("");
        } catch (JSONException e) {
            e.printStackTrace();
        } 
    }
    
    
    
    public abstract void sdk_init(int initCallBack, int loginoffHandler);
    public abstract void sdk_login(int login_callback, int other_callback);
    public abstract int sdk_pay(final String jsonParams);
    /**
     * The optional hooks default to empty bodies, so a subclass overrides only what its SDK
     * supports; the three abstract methods above are required.
     */
    public void sdk_finish(){};
    public void sdk_exit(){};
    public void userCenter(){};
    public void userSwitch(){};
    public void userLogout(){};
    /**
     * Keys are read in order and the first missing one throws, so earlier fields keep their new
     * values and later ones keep their old ones. For example, {"playerId":"7","serverId":"2"} sets
     * PlayerId and ServerId, then stops at "account". The key "PlayerName" is capitalised, unlike
     * the others.
     */
    public void getPlayerInfo(String jsonParams){
        JSONObject jo;
		try {
			jo = new JSONObject(jsonParams);
			PlayerId = jo.getString("playerId");
            ServerId = jo.getString("serverId");
            Account = jo.getString("account");
            PlayerName = jo.getString("PlayerName");
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    };
    /**
     * This is final, so every platform reports the same shape. Missing int meta-data gives 0. A
     * missing string gives null, and org.json's put with a null value leaves the key out. Any
     * exception, such as null metaData, stops filling at that point, and the JSON built so far is
     * still returned, possibly "{}".
     */
    public final String InitPlatformInfo()
    {
        JSONObject jo = new JSONObject();
        try {
        	ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            int platform = appInfo.metaData.getInt("ZZXY_PLATFORM", 0);
            int platformClient = appInfo.metaData.getInt("ZZXY_PLATFORM_CLIENT", 0);
            String verAttr = appInfo.metaData.getString("ZZXY_VERSION_ATTRIBUTE");
            String verDir = appInfo.metaData.getString("ZZXY_VERSION_UPDATE_DIR");
            String   verDirExt = appInfo.metaData.getString("ZZXY_UPDATE_APPROVAL_DIR");
            String srverUrl = appInfo.metaData.getString("ZZXY_SERVER_URL");
            
            jo.put("ZZXY_VERSION_UPDATE_DIR",verDir);
            jo.put("ZZXY_UPDATE_APPROVAL_DIR",verDirExt);
            jo.put("ZZXY_VERSION_ATTRIBUTE",verAttr);
            jo.put("ZZXY_PLATFORM", platform);
            jo.put("ZZXY_PLATFORM_CLIENT", platformClient);
            jo.put("ZZXY_SERVER_URL", srverUrl);
            jo.put("ZZXY_BPushChannelId", mPushChannelId);
            jo.put("ZZXY_BPushUserId", mPushUserId);
            jo.put("OS_VERSION", android.os.Build.VERSION.SDK_INT);
            // This is total RAM in megabytes, taken from the first line of /proc/meminfo.
            jo.put("ZZXY_MEMORY_MAX",new MemoryInfo().getmem_TOLAL() );
            jo.put("ZZXY_DEVICE_NAME", android.os.Build.MODEL);  
            // 获取packagemanager的实例  
            PackageManager packageManager = mActivity.getPackageManager();  
            PackageInfo packInfo = packageManager.getPackageInfo(mActivity.getPackageName(),0);  
            // The versionCode is stored as a string, unlike the numeric platform fields.
            jo.put("ZZXY_VERSIONCODE", packInfo.versionCode+"");
            Log.i("ZZXY_VERSIONCODE",packInfo.versionCode+"");
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.err.println("InitPlatformInfo:"+jo.toString());
        return jo.toString();
    }
    /**
     * getmem_UNUSED converts ActivityManager's availMem from bytes to kilobytes by dividing by
     * 1024.
     */
    class MemoryInfo {
        public long getmem_UNUSED(Context mContext)     {
            long MEM_UNUSED;
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            MEM_UNUSED = mi.availMem / 1024;

            return MEM_UNUSED;
        }

        /**
         * Only the first line is read, e.g. "MemTotal:        3882436 kB". The text between ':'
         * and the first 'k' trims to "3882436", and 3882436 / 1024 gives 3791 by integer division.
         */
        public long getmem_TOLAL()  {
            long mTotal;
             
            String path = "/proc/meminfo";
            String content = null;
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(path), 8);
                String line;
                if ((line = br.readLine()) != null) {
                    content = line;
                }
            } 
            catch (FileNotFoundException e)  {
                e.printStackTrace();
            }
            catch (IOException e)  {
                e.printStackTrace();
            }
            finally  {
                if (br != null) {
                    try {
                        br.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // If the read fails, content stays null, and the NullPointerException here reaches
            // InitPlatformInfo's catch, which ends that JSON early.
            int begin = content.indexOf(':');
            // The first 'k' must come after the colon, which holds for the label "MemTotal".
            int end = content.indexOf('k');

            content = content.substring(begin + 1, end).trim();
            mTotal = Integer.parseInt(content);
            return mTotal / 1024;
        }
    }
    
    
    /**
     * This returns the same push-id pair as InitPlatformInfo, without the manifest or package
     * lookups.
     */
    public static String GetPushInfoFromLua()
    {
        JSONObject jo = new JSONObject();
        try {  
            jo.put("ZZXY_BPushChannelId", mPushChannelId);
            jo.put("ZZXY_BPushUserId", mPushUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }
    /**
     * This returns the client id as a decimal string, "0" when the key is absent or the lookup
     * throws; it does not read mActivity.
     */
    public static String GetPlatformClient()
    {
    	int platformClient = 0;
    	try {
			ApplicationInfo appInfo = Cocos2dxActivity.getContext().getPackageManager()
								.getApplicationInfo(Cocos2dxActivity.getContext().getPackageName(), PackageManager.GET_META_DATA);
			platformClient = appInfo.metaData.getInt("ZZXY_PLATFORM_CLIENT", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return "" + platformClient;
    }
    public static void setPushChannelId(String channelId)
    {
         mPushChannelId = channelId;
    }
    public static void setPushUserId(String userId)
    {
        mPushUserId = userId;
    }
    
    /**
     * Any app that handles ACTION_VIEW may open the URI. If none exists, startActivity throws
     * ActivityNotFoundException, which is not caught here.
     */
    public static void openURL(String urlStr)
    {
    	System.out.println("openURL:" + urlStr);
        Uri uri = Uri.parse(urlStr);   
        Intent it = new Intent(Intent.ACTION_VIEW, uri);   
        mActivity.startActivity(it);   
    }
    
	/**
	 * A null MAC from WifiManager becomes an empty string, so Lua always receives a string.
	 */
	public static String getMacAddress() {
    	System.out.println("getMacAddress");
    	String mac;
    	WifiManager wifi = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
    	mac = wifi.getConnectionInfo().getMacAddress();
    	if (mac == null) {
    		mac = "";
    	}
    	System.out.println("getMacAddress:" + mac);
    	return mac;
	}
    

    /**
     * The concatenation turns a null deviceId into the text "null" rather than a null string.
     */
    public static String getUUId() {
    	System.out.println("getUUId");
    	
    	TelephonyManager tm =(TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
    	String deviceId = tm.getDeviceId();
    	System.out.println("getUUId" + tm.getDeviceId());
    	
    	return "" + deviceId;
	}
	
	// accessing online
	public static boolean isNetworkConnected() {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) mActivity.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						System.out.println("isNetworkConnected true");
						return true;
					}
				}
			}
		} catch (Exception e) {
		}

		System.out.println("isNetworkConnected false");
		return false;
	}

	// send http to url
	public static void sendHttpInfo(String url) {
		if (isNetworkConnected()) {
			try {
	            HttpURLConnection connection = (HttpURLConnection) new URL(
	                    url.toString()).openConnection();
	            connection.setConnectTimeout(5000);
	            connection.setRequestMethod("GET");
	            
	            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
	            	System.err.println("http okokokok");
	            } else
	            {
	            	System.err.println("http failfail");
	            }
	            connection.disconnect();
	
	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
		}
	}
	

}
