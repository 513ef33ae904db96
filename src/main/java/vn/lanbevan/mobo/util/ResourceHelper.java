package vn.lanbevan.mobo.util;

import android.content.Context;

/**
 * Looks up resource ids by name in the current package, so the code needs no generated R class
 * (styleables excepted).
 */
public class ResourceHelper {
	private static android.content.Context appContext = null;

	/**
	 * Get drawable resource id
	 */
	public static int getDrawableId(String strResName) {
		// Every lookup returns 0 until setContext has been called. Unknown names also give 0,
		// which is never a valid resource id, so callers must check for it.
		if (appContext == null) {
			return 0;
		}
		return appContext.getResources().getIdentifier(strResName, "drawable", appContext.getPackageName());
	}

	/**
	 * Get id resource id
	 */
	public static int getIdId(String strResName) {
		if (appContext == null) {
			return 0;
		}
		return appContext.getResources().getIdentifier(strResName, "id", appContext.getPackageName());
	}

	/**
	 * Get styleable attribute index. Styleables are not runtime resources, so it is read from
	 * the package's generated R class; 0 when there is none.
	 */
	public static int getStyleableId(String strResName) {
		if (appContext == null) {
			return 0;
		}
		try {
			return appContext.getClassLoader().loadClass(appContext.getPackageName() + ".R$styleable").getField(strResName).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Get dimen resource id
	 */
	public static int getDimenId(String strResName) {
		if (appContext == null) {
			return 0;
		}
		return appContext.getResources().getIdentifier(strResName, "dimen", appContext.getPackageName());
	}

	public static int getAttrId(String strResName) {
		if (appContext == null) {
			return 0;
		}
		return appContext.getResources().getIdentifier(strResName, "attr", appContext.getPackageName());
	}

	public static int getBoolId(String strResName) {
		if (appContext == null) {
			return 0;
		}
		return appContext.getResources().getIdentifier(strResName, "bool", appContext.getPackageName());
	}

	public static int getColorId(String strResName) {
		if (appContext == null) {
			return 0;
		}
		return appContext.getResources().getIdentifier(strResName, "color", appContext.getPackageName());
	}

	public static int getAnimId(String strResName) {
		if (appContext == null) {
			return 0;
		}
		return appContext.getResources().getIdentifier(strResName, "anim", appContext.getPackageName());
	}

	public static int getLayoutId(String strResName) {
		if (appContext == null) {
			return 0;
		}
		return appContext.getResources().getIdentifier(strResName, "layout", appContext.getPackageName());
	}

	public static int getStringId(String strResName) {
		if (appContext == null) {
			return 0;
		}
		return appContext.getResources().getIdentifier(strResName, "string", appContext.getPackageName());
	}

	/**
	 * A null argument is ignored and keeps the previous context. Once set, the context cannot be
	 * cleared.
	 */
	public static void setContext(android.content.Context context) {
		if (context != null) {
			appContext = context;
		}
	}
}
