package org.cocos2dx.lua;

import com.facebook.CallbackManager;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.platform.PlatformUtils;
import org.json.JSONException;
import org.json.JSONObject;

import vn.lanbevan.mobo.sdk.MoboSDK;

public class PlatformUtilsImpl extends PlatformUtils {
	public CallbackManager m_fbCb;
	private int m_luaLoginSuccCb;
	private int m_luaLoginFailedCb;
	private int m_loginoffHandler;
	public boolean m_startSdk = false;
	public boolean m_logout = false;
	public String m_Token = "";

	@Override
	public void sdk_login(int login_callback, int other_callback) {
		m_luaLoginSuccCb = login_callback;
		m_luaLoginFailedCb = other_callback;
		System.err.println("lol_vn sdk_login");
		boolean bNeedLogin = true;
		// The first call only starts the SDK and skips the explicit login, so startup does the
		// login itself and a token arrives through onLogin.
		if(!m_startSdk) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					MoboSDK.getInstance().runMoboSDK(mActivity);
				}
	        });
			bNeedLogin = false;
			m_startSdk = true;
		}

		// 不是登出
		if(!m_logout && bNeedLogin) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					MoboSDK.getInstance().loginMoboSDK(mActivity);
				}
	        });
		}
		else if (!m_Token.equals("")) {
			// The success callback is released and cleared after this use, so each Lua login callback
			// fires at most once and m_Token is cleared to stop a replay.
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_luaLoginSuccCb, m_Token);
			// 通知lua侧可以gc了
			Cocos2dxLuaJavaBridge.releaseLuaFunction(m_luaLoginSuccCb);
			m_Token = "";
			m_luaLoginSuccCb = 0;
		}
		// The logout flag covers only one sdk_login call and is cleared whether or not a token was
		// delivered.
		m_logout = false;
		
	}
	/**
	 * The token is stored first so that a later sdk_login can deliver it if no Lua callback is
	 * registered yet (m_luaLoginSuccCb is 0 before any login, after a delivered login and after
	 * userCenter).
	 */
	public void onLogin(String strToken) {
		m_Token = strToken;
		System.err.println("login token received");
        if(m_luaLoginSuccCb !=0) {
        	mActivity.runOnGLThread(new Runnable() {
    			public void run() {
                	// An empty token means a failed login and goes to the failure callback. Either
                	// branch releases the callback it used, and the success callback is cleared so a
                	// later login report only stores its token, as after userCenter.
                	if (strToken.equals("")) {
        				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_luaLoginFailedCb, "");
                		Cocos2dxLuaJavaBridge.releaseLuaFunction(m_luaLoginFailedCb);
        			}
        			else {
        				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_luaLoginSuccCb, strToken);
                		Cocos2dxLuaJavaBridge.releaseLuaFunction(m_luaLoginSuccCb);
        			}
                	m_Token = "";
                	m_luaLoginSuccCb = 0;
    			}
    		});
        }
    }
	@Override
	public int sdk_pay(final String jsonParams) {
		// Player fields come from the last getPlayerInfo call. If it has not run yet they are
		// still empty strings. A missing "rechargeType" skips sendGameInfo, but callPayment still
		// runs.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsParam = new JSONObject(jsonParams);
					JSONObject jo = new JSONObject();
					jo.put("character_id", PlayerId);
					jo.put("character_name", PlayerName);
					jo.put("server_id", ServerId);
					jo.put("type_card", jsParam.getString("rechargeType"));
					System.err.println("getPlayerInfo " + jo.toString());
					MoboSDK.getInstance().sendGameInfo(jo.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				MoboSDK.getInstance().callPayment();
			}
		});
		// Always returns 0 immediately. The payment runs asynchronously on the UI thread.
		return 0;
	}
	@Override
	public void sdk_init(int initCallBack, int loginoffHandler) {
		m_loginoffHandler = loginoffHandler;
		// Init reports success to Lua straight away, without any SDK work, and releases the init
		// callback once it has been used.
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(initCallBack, "succed");
		Cocos2dxLuaJavaBridge.releaseLuaFunction(initCallBack);
	}
	@Override
	public void userCenter() {
		System.err.println("lol_vn userCenter");
		// Clearing the success callback makes a later onLogin store the token without calling Lua,
		// until sdk_login registers a new callback. A token stored before this logout is dropped.
		m_luaLoginSuccCb = 0;
		m_Token = "";
		mActivity.runOnGLThread(new Runnable() {
			public void run() {
				// The logoff handler is kept: it serves every logout until sdk_init registers a new one.
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_loginoffHandler, "");
			}
		});
	}
	@Override
	public void getPlayerInfo(final String jsonParams) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					System.err.println("getPlayerInfo " + jsonParams);
					JSONObject json = new JSONObject(jsonParams);
					// The fields are assigned one by one, so a missing key leaves the earlier
					// fields updated and the later ones unchanged.
					PlayerId = json.getString("playerId");
					PlayerName = json.getString("playerName");
					ServerId = json.getString("serverId");
					JSONObject jo = new JSONObject();
					jo.put("character_id", json.getString("playerId"));
					jo.put("character_name", json.getString("playerName"));
					jo.put("server_id", json.getString("serverId"));
					MoboSDK.getInstance().sendGameInfo(jo.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
}
