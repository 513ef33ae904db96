// Stand-in for org.cocos2dx.lib.Cocos2dxLuaJavaBridge of the cocos2d-x engine (calls into Lua functions by id).
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * There is no Lua: each call is logged and recorded in calls, as "id:value" for a call and
 * "release:id" for a release, so tests can read what Lua got.
 */
public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.d(TAG, "callLuaFunctionWithString " + luaFunctionId + " " + value);
        calls.add(luaFunctionId + ":" + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.d(TAG, "releaseLuaFunction " + luaFunctionId);
        calls.add("release:" + luaFunctionId);
        return 0;
    }
}
