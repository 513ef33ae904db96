/*
 * Gathers static helpers used by the SDK's screens: shrinking images to JPEG files in the cache
 * directory, restyling view trees with one lazily loaded font and screen-scaled heights, input
 * checks, connectivity and memory queries, a delayed waiting dialog, and the logout path. Most
 * helpers reach the current activity through MoboSDK, so it must be set before they run.
 * authorizeDevice starts a server call, and its callbacks post a message to mHandler. mHandler
 * clears the local session, tells the login listener, and then opens either the authorized device
 * list or a login screen. authorizeNeeded decides which of the two server calls authorizeDevice
 * makes, and the call clears it.
 */
package vn.lanbevan.mobo.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vn.lanbevan.mobo.facebook.FacebookLoginHelper;
import vn.lanbevan.mobo.common.Logger2;
import vn.lanbevan.mobo.data.ModelAuthorizeDevice;
import vn.lanbevan.mobo.data.ModelInformation;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.view.LayerBase;
import vn.lanbevan.mobo.view.LoginPhoneView;
import vn.lanbevan.mobo.view.SingleSignOnView;
import vn.zenvenix.lib.ResultListener;

public class MEUtil
{
	/**
	 * Reference length in pixels for the screen's shorter side; dpToScreenPixels scales heights
	 * down by shorterSide/designHeight and leaves them alone when the screen is at least this
	 * large.
	 */
	public static int designHeight = 720;
	/**
	 * Heights in dp, before screen scaling: buttonHeightDp for buttons and tagged view groups,
	 * editTextHeightDp for edit texts.
	 */
	public static int buttonHeightDp = 50;
	public static int editTextHeightDp = 50;
	public static int defaultTextSizeDp = 15;

	public static boolean paymentShowing = false;
	public static boolean flagH = false;
	public static boolean channelUpdatePending = false;
	public static boolean flagJ = false;
	public static String cachedText = "";
	public static boolean flagL = false;
	public static boolean flagM = false;
	public static int counterN = 0;
	public static boolean remindEnabled = true;

	private static String sdkVersion = "";
	/**
	 * Loaded from fontPath on first use by applyFontToViews or applyStyleToView and kept
	 * afterwards, so changing fontPath later does not change it.
	 */
	private static Typeface typeface = null;
	public static boolean flagQ = false;
	/**
	 * When true, the next authorizeDevice call asks for the device list instead of logging out on
	 * the server; that call resets it to false.
	 */
	public static boolean authorizeNeeded = false;
	public static boolean gameInfoPending = false;
	public static boolean updateLinkOpened = false;
	public static boolean accountChangeDeclined = false;
	public static int googleLoginRequest = 0;
	public static boolean facebookLoggedIn = false;
	public static boolean googleLoggedIn = false;
	private static String appId = "";

	public static String fontPath = "fonts/HelveticaNeue-Regular.ttf";

	private static ImageView waitingImage;
	private static Animation waitingAnimation;
	private static Dialog waitingDialog = null;
	/**
	 * Set by showWaitingDialog and cleared by hideWatingDialog; the delayed show checks it, so a
	 * hide within the delay keeps the dialog from appearing.
	 */
	private static boolean waitingVisible = false;

	/**
	 * Time of the previous isDoubleClick call, on the elapsedRealtime clock.
	 */
	private static long lastClickTime = 0l;

	/**
	 * Computes a decode subsampling factor from the bounds in options: each side's ratio to its
	 * target is rounded and the smaller ratio wins. For 3000x1200 against 600x480 the ratios are 5
	 * and round(2.5) = 3, giving 3; an image inside both targets gets 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
	    int height = options.outHeight;
	    int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth)
	    {
	        int heightRatio = Math.round((float)height / reqHeight);
	        int widthRatio = Math.round((float)width / reqWidth);
	        inSampleSize = heightRatio;
	        if(inSampleSize > widthRatio)
	        {
	        	inSampleSize = widthRatio;
	        }
	    }
	    return inSampleSize;
	}
	
	// Finds the line starting with ident and returns the first number on it, or -1
	private static int readValueFromStream(String ident, FileInputStream fis)
	{
		// Only a single read of up to 1024 bytes is examined, so the key must appear near the
		// start of the stream.
		byte buf[] = new byte[1024];
		try
		{
			int size = fis.read(buf);
			for(int i = 0; i < size; i++)
			{
				// A match may start at offset 0 or just after a newline; the inner loop compares
				// ident byte by byte and stops at the first mismatch.
				if(buf[i] == '\n' || i == 0)
				{
					int findIndex = i;
					
					if (buf[i] == '\n')
					{
						findIndex++;
					}
					
					for (int j = findIndex; j < size; j++)
					{
						int identIndex = j-findIndex;
						if (buf[j] == ident.charAt(identIndex))
						{
							if(identIndex == ident.length()-1)
							{
								// j is the last matched byte of the key, so the number search
								// begins there, e.g. "MemTotal:  2048000 kB" yields 2048000.
								return parseNumberAt(buf, j);
							}
						}
						else
						{
							break;
						}
					}
				}
			}
		}
		catch(IOException ex)
		{
			
		}
		catch(NumberFormatException ex)
		{
			
		}
		// Reached when no line begins with ident, the read fails, or the digits do not fit in an
		// int.
		return -1;
	}
	
	/**
	 * Skips non-digits from pos up to the end of the line and parses the first run of digits
	 * found; returns -1 if the line has none.
	 */
	private static int parseNumberAt(byte buf[], int pos)
	{
		while(pos < buf.length && buf[pos] != '\n')
		{
			if(buf[pos] < '0' || buf[pos] > '9')
			{
				pos++;
			}
			else
			{
				int start = pos;
				pos++;
				while(pos < buf.length && buf[pos] >= '0' && buf[pos] <= '9')
				{
					pos++;
				}
				// The byte constructor with high byte 0 maps each ASCII digit byte to its
				// character.
				String val = new String(buf, 0, start, pos-start);
				return Integer.parseInt(val);
			}
		}
		return -1;
	}
	
	/**
	 * Fits the bitmap within 600x480 keeping its aspect ratio, with integer division rounding
	 * down; a bitmap already inside both bounds still goes through createScaledBitmap at its own
	 * size.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap)
	{
		int originWidth = bitmap.getWidth();
		int originHeight = bitmap.getHeight();
		int destWidth = originWidth;
		int destHeight = originHeight;
		
		// The branch is chosen by orientation first, then by which bound is exceeded the most, so
		// the side that overflows furthest is the one pinned to its limit.
		if(originWidth > 600 || originHeight > 480)
		{
			if(originWidth < originHeight)
			{
				if(originHeight > 480)
				{
					destWidth = (originWidth*480)/originHeight;
					destHeight = 480;
				}
				else
				{
					destWidth = 600;
					destHeight = (originHeight*600)/originWidth;
				}
			}
			else
			{
				// Compares width/height with 600/480 by cross-multiplying to stay in integers; for
				// 1200x900, 576000 > 540000, so the width is pinned to 600 and the height becomes
				// 450.
				if(originWidth*480 > originHeight*600)
				{
					destWidth = 600;
					destHeight = (originHeight*600)/originWidth;
				}
				else
				{
					destWidth = (originWidth*480)/originHeight;
					destHeight = 480;
				}
			}
		}
		
		return Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, false);
	}
	
	/**
	 * Decodes the image once for its bounds only, then again subsampled, scales it to fit 600x480,
	 * and writes it as JPEG to a cache file named like the source, overwriting any earlier one.
	 * Returns that file even when five passes leave it above 150 KB, and null on an I/O error.
	 */
	public static File compressImageFile(File src)
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
	    opt.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(src.getPath(), opt);
	    opt.inSampleSize = calculateInSampleSize(opt, 600, 480); 
	    opt.inJustDecodeBounds = false;
	    
	    Bitmap bitmap = scaleBitmap(BitmapFactory.decodeFile(src.getPath(), opt));
	    
		File compressedFile = null;
		int count = 0;
		try
		{
			compressedFile = new File(MoboSDK.getInstance().getActivity().getCacheDir(), src.getName());
			compressedFile.createNewFile();
			
			// Re-encode at most 5 times while the file is larger than 150 KB
			do
			{
				count++;
				if(count > 5)
				{
					return compressedFile;
				}
				
				// Each pass encodes the same scaled bitmap afresh, so quality losses do not build
				// up between passes.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// The quality starts at 70 and drops by 10 on each pass (70, 60, 50, 40, 30).
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80 - count*10, bos);
				
				byte[] bitmapData = bos.toByteArray(); 
				// The stream truncates the file, so its length after this pass is the size of this
				// encoding alone.
				FileOutputStream fos = new FileOutputStream(compressedFile);
				try
				{
					fos.write(bitmapData);
				    fos.flush();
				}
				finally
				{
				    fos.close();
				}
			}
			while(compressedFile.length() > 150*1024);
			
			return compressedFile;
		}
		catch(IOException ex)
		{
			Logger2.getInstance().error("MEUtil", "decodeScaledBitmap Error: " + ex.getMessage());
		}
		
		return null;
	}
	
	/**
	 * Sets the shared font on each direct child of view, which must be a ViewGroup, and resizes
	 * buttons and edit texts; child groups go to applyStyleToView with style 0, which walks deeper
	 * and also wraps their text in a plain style span.
	 */
	@SuppressWarnings("deprecation")
	public static void applyFontToViews(View view)
	{
		if(typeface == null)
		{
			typeface = Typeface.createFromAsset(MoboSDK.getInstance().getActivity().getAssets(), MEUtil.fontPath);
		}
		
		ViewGroup vg = (ViewGroup)view;

		for(int i = 0; i < vg.getChildCount(); i++)
		{
			View v = vg.getChildAt(i);
			
			// Button and EditText are tested before TextView because both are TextView subclasses
			// and would otherwise take the TextView branch.
			if(v instanceof Button)
			{
				Button button = (Button)v;
				setButtonHeight(button);
				button.setTypeface(typeface);
			}
			else if(v instanceof EditText)
			{
				EditText et = (EditText)v;
				setEditTextHeight(et);
				et.setTypeface(typeface);
			}
			else if(v instanceof TextView)
			{
				TextView tv = (TextView)v;
				// A tag of "1" on a text view keeps its own font, while on a view group the same
				// tag asks for the button height.
				if(!"1".equals((String)tv.getTag()))
				{
					tv.setTypeface(typeface);
				}
			}
			else if(v instanceof ViewGroup)
			{
				ViewGroup vg2 = (ViewGroup)v;
				if("1".equals((String)vg2.getTag()))
				{
					setViewGroupHeight(vg2);
				}
				for(int j = 0; j <vg2.getChildCount(); j++)
				{
					View v2 = vg2.getChildAt(j);
					applyStyleToView(v2, 0);
				}
			}
		}
	}
	
	/**
	 * Applies the font, control heights and a span covering the whole text to view, recursing
	 * through view groups. Style 3 means underline; any other value goes to StyleSpan, so 0, 1 and
	 * 2 give normal, bold and italic.
	 */
	@SuppressWarnings("deprecation")
	public static void applyStyleToView(View view, int style)
	{
		CharacterStyle cs = null;
		if(style==3)
		{ 
			cs = new UnderlineSpan();
		}
		else
		{
			cs = new StyleSpan(style);
		}

		if(typeface == null)
		{
			typeface = Typeface.createFromAsset(MoboSDK.getInstance().getActivity().getAssets(), MEUtil.fontPath);
		}

		if(view instanceof Button)
		{
			Button button = (Button)view;
			setButtonHeight(button);
			button.setTypeface(typeface);

			SpannableString spanString = new SpannableString(button.getText());
			spanString.setSpan(cs, 0, button.getText().toString().length(), 0);
			button.setText(spanString);
		}
		else if(view instanceof EditText)
		{
			EditText et = (EditText)view;
			setEditTextHeight(et);
			et.setTypeface(typeface);

			SpannableString spanString = new SpannableString(et.getText());
			spanString.setSpan(cs, 0, et.getText().toString().length(), 0);
			et.setText(spanString);
		}
		else if(view instanceof TextView)
		{
			TextView tv = (TextView)view;
			if(!"1".equals((String)tv.getTag()))
			{
				tv.setTypeface(typeface);

				SpannableString spanString = new SpannableString(tv.getText());
				spanString.setSpan(cs, 0, tv.getText().toString().length(), 0);
				tv.setText(spanString);
			}
		}
		else if (view instanceof ViewGroup)
		{
			ViewGroup vg = (ViewGroup)view;
			if("1".equals((String)vg.getTag()))
			{
				setViewGroupHeight(vg);
			}
			for(int i = 0; i <vg.getChildCount(); i++)
			{
				View v = vg.getChildAt(i);
				// Children always get style 0, so the style passed in only marks a view that is
				// itself text; a group's descendants get the plain span.
				applyStyleToView(v, 0);
			}
		}
	}

	/**
	 * Sets the group's layout height to buttonHeightDp scaled by dpToScreenPixels, and leaves it
	 * unchanged when that returns -1.
	 */
	public static void setViewGroupHeight(ViewGroup vg)
	{
		int h = MEUtil.dpToScreenPixels(MEUtil.buttonHeightDp);
		if(h != -1)
		{
			try
			{
				// The params are first cast to RelativeLayout ones; if that throws, the catch
				// casts them to LinearLayout params instead.
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)vg.getLayoutParams();
				rlp.height = h;
				vg.setLayoutParams(rlp);
			}
			catch(Exception ex)
			{
				LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)vg.getLayoutParams();
				llp.height = h;
				vg.setLayoutParams(llp);
			}
		}
	}

	/**
	 * Same height rule as setViewGroupHeight, using buttonHeightDp.
	 */
	public static void setButtonHeight(Button button)
	{
		int h = MEUtil.dpToScreenPixels(MEUtil.buttonHeightDp);

		if(h != -1)
		{
			try
			{
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)button.getLayoutParams();
				rlp.height = h;
				button.setLayoutParams(rlp);
			}
			catch(Exception ex)
			{
				LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)button.getLayoutParams();
				llp.height = h;
				button.setLayoutParams(llp);
			}
		}
	}

	/**
	 * Same height rule as setViewGroupHeight, using editTextHeightDp.
	 */
	public static void setEditTextHeight(EditText et)
	{
		int h = MEUtil.dpToScreenPixels(MEUtil.editTextHeightDp);
		if(h != -1)
		{
			try
			{
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)et.getLayoutParams();
				rlp.height = h;
				et.setLayoutParams(rlp);
			}
			catch(Exception ex)
			{
				LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)et.getLayoutParams();
				llp.height = h;
				et.setLayoutParams(llp);
			}
		}
	}

	/**
	 * Clears the stored user id, token, account and session, empties the game info and ends the
	 * Facebook login; it makes no server call itself.
	 */
	public static void logout()
	{
		UserSession.getInstance().clearUserId();
		UserSession.getInstance().clearAccessToken();
		UserSession.getInstance().clearAccount();
		UserSession.getInstance().clearSession();

		MoboSDK.setGameInfo("");
		FacebookLoginHelper.logout();
	}

	public static void setSdkVersion(String sdkVersion2)
	{
		sdkVersion = sdkVersion2;
		// Logger2 is given the same value, so both hold one version string.
		Logger2.getInstance().setSdkVersion(sdkVersion2);
	}

	public static void setAppId(String id)
	{
		appId = id;
	}
	
	/**
	 * Null or empty input always fails. With no pattern from ModelInformation only the length is
	 * checked, 6 to 25 inclusive, so "abc12" fails and "abc123" passes; otherwise the pattern must
	 * match the whole input, not just part of it.
	 */
	public static boolean isValidPassword(String input)
	{
		boolean res = false;
		if(!TextUtils.isEmpty(input))
		{
			String regex = ModelInformation.getInstance().getPregPassword();

			if(TextUtils.isEmpty(regex))
			{
				if(input.length() >= 6 && input.length() <= 25)
				{
					res = true;
				}
			}
			else
			{
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(input);
				res = matcher.matches(); 
			}
		}
		return res;
	}
	
	/**
	 * False for null or the empty string; whitespace counts as content.
	 */
	public static boolean isNotEmpty(String str)
    {
    	boolean b = true;
    	if(str == null)
    	{
    		b = false;
    	}
    	else
    	{
    		if("".equals(str))
    		{
    			b = false;
    		}
    	}
    	return b;
    }
	
	/**
	 * Fetches src over HTTP, decodes it, and writes it with the same shrinking JPEG loop as
	 * compressImageFile to one fixed cache file, so each call overwrites the previous download.
	 * Unlike compressImageFile it does not resize the bitmap first. Any I/O error is logged and
	 * gives null.
	 */
	public static File downloadImageToCache(String src)
	{
	    try
	    {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        
	        Bitmap bitmap;
	        try
	        {
	        	// The whole response is decoded before disconnect runs in the finally block.
	        	bitmap = BitmapFactory.decodeStream(connection.getInputStream());
	        }
	        finally
	        {
	        	// Closes the response stream and releases the connection.
	        	connection.disconnect();
	        }
	        
	        File compressedFile = null;
			int count = 0;
			try
			{
				compressedFile = new File(MoboSDK.getInstance().getActivity().getCacheDir(), "facebook_temp.png");
				compressedFile.createNewFile();
				
				do
				{
					count++;
					if(count > 5)
					{
						return compressedFile;
					}
					
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80 - count*10, bos);
					
					byte[] bitmapData = bos.toByteArray(); 
					FileOutputStream fos = new FileOutputStream(compressedFile);
					try
					{
						fos.write(bitmapData);
					    fos.flush();
					}
					finally
					{
					    fos.close();
					}
				}
				while(compressedFile.length() > 150*1024);
				
				return compressedFile;
			}
			catch(IOException ex)
			{
				Logger2.getInstance().error("MEUtil", "getBitmapFromURL Error: " + ex.getMessage());
			}
			
			return null;
	    }
	    catch(IOException ex)
	    {
	    	Logger2.getInstance().error("MEUtil", "getBitmapFromURL Error: " + ex.getMessage());
	        return null;
	    }
	}
	
	/**
	 * Both branches end by posting a message to mHandler, which logs out locally; they differ only
	 * in what the server is asked and which screen follows.
	 */
	public static void authorizeDevice()
	{
		if(MEUtil.authorizeNeeded)
		{
			// Cleared before the request, so the next call takes the server logout branch unless
			// the flag is set again.
			MEUtil.authorizeNeeded = false;

			String accessToken = UserSession.getInstance().getAccessToken();
			if(accessToken == null)
			{
				// A missing token is sent as an empty string rather than null.
				accessToken = "";
			}
			ApiClient.getInstance().checkAuthorizeDevice(accessToken, new ResultListener<String>() {
				@Override
				public void onSuccess(String result)
				{
					Message msg = new Message();
					List<ModelAuthorizeDevice> devices = null;
					
					vn.zenvenix.lib.Message rspMsg = vn.zenvenix.lib.Message.fromJson(result, vn.zenvenix.lib.Message.class);
					if(rspMsg != null)
					{
						// Only response code 500010 with data is read as a device list; any other
						// code, an empty list or a missing response leads to arg1 = 2 and the
						// login path.
						if("500010".equals(rspMsg.getCode()))
						{
							if(rspMsg.getData() != null)
							{
								Type type = new TypeToken<List<ModelAuthorizeDevice>>(){}.getType();
								devices = rspMsg.getDataObject(type);
							}
						}
					}

					if(devices != null && devices.size() > 0)
					{
						msg.arg1 = 1;
						msg.obj = devices;
						mHandler.sendMessage(msg);
					}
					else
					{
						msg.arg1 = 2;
						mHandler.sendMessage(msg);
					}
				}

				@Override
				public void onFail(String error)
				{
					Logger2.getInstance().error("MEUtil", "Authorize device onFail: " + error);
					Message msg = new Message();
					msg.arg1 = 2;
					mHandler.sendMessage(msg);
				}
			});
		}
		else
		{
			// The server logout is started from the UI thread; success and failure both post arg1
			// = 2, so the local logout happens even when the server call fails.
			MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					ApiClient.getInstance().logout(UserSession.getInstance().getAccessToken(), new ResultListener<String>() {
						@Override
						public void onSuccess(String result)
						{
							Message msg = new Message();
							msg.arg1 = 2;
							mHandler.sendMessage(msg);
						}

						@Override
						public void onFail(String error)
						{
							Message msg = new Message();
							msg.arg1 = 2;
							mHandler.sendMessage(msg);
						}
					});
				}
			});
		}
	}
	
	// arg1 == 1: show the authorized device list, arg1 == 2: back to login
	@SuppressLint("HandlerLeak")
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			// Every message first clears the local session and notifies the login listener; a
			// listener that is missing or throws is only printed, and the screen change below
			// still runs.
			Activity activity = MoboSDK.getInstance().getActivity();

			if(MoboSDK.getInstance().isDebugFlag())
			{
				Logger2.getInstance().info("DEBUG", "logout callback >>> " + UserSession.getInstance().getAccessToken());
			}

			MEUtil.logout();

			try
			{
				MoboSDK.getInstance().getOnLoginListener().onLogoutListener();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}

			switch(msg.arg1)
			{
				case 1:
					List<ModelAuthorizeDevice> deviceList = (List<ModelAuthorizeDevice>)msg.obj;
					GuiManager2.getInstance().onMeLayerReady(new SingleSignOnView(activity, deviceList));
					break;
					
				case 2:
					// Stays false when the resource is missing or unreadable, or holds anything
					// but "true" in any case, which leads to the login phone screen.
					Boolean showPopup = false;
					try
					{
						String showPopupStr = MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("sdk_mobo_logout_without_form_flag"));
						showPopup = Boolean.parseBoolean(showPopupStr);
					}
					catch(Exception ex)
					{
					}
					
					// With the flag set, no login form is shown: the current dialog is closed, the
					// floating button hidden, and showLayerFlag set if a dialog is still current
					// afterwards.
					if(showPopup != null && showPopup)
					{
						if (GuiManager2.getInstance().getCurrentDialog() != null)
						{
							GuiManager2.getInstance().getCurrentDialog().closeButtonPressed();
						}
						
						GuiManager2.getInstance().hideMeButtonOnPause();
						if (GuiManager2.getInstance().getCurrentDialog() != null)
						{
							LayerBase.showLayerFlag = true;
						}
					}
					else
					{
						GuiManager2.getInstance().onMeLayerReady(new LoginPhoneView(activity));
					}

					break;
			}
		}
	};
	
	/**
	 * The dialog, image and animation are built once and kept for reuse, and built again when
	 * the SDK's current activity is no longer the one they were built for.
	 */
	private static void showWaitingDialogNow()
	{
		if(waitingDialog == null || waitingDialog.getOwnerActivity() != MoboSDK.getInstance().getActivity())
		{
			waitingDialog = new Dialog(MoboSDK.getInstance().getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			waitingDialog.setOwnerActivity(MoboSDK.getInstance().getActivity());
			waitingDialog.setContentView(ResourceHelper.getLayoutId("sdk_mobo_dialog_waiting"));
			waitingDialog.setCancelable(true);

			waitingImage = (ImageView) waitingDialog.findViewById(ResourceHelper.getIdId("image_tab_1"));
			waitingAnimation = AnimationUtils.loadAnimation(MoboSDK.getInstance().getActivity(), ResourceHelper.getAnimId("sdk_mobo_rotate_circle"));
		}

		// The animation is started only when the dialog is not already showing, so repeated calls
		// do not restart the spin.
		if(!waitingDialog.isShowing())
		{
			waitingImage.startAnimation(waitingAnimation);
			waitingDialog.show();
		}
	}
	
	/**
	 * Returns true when called within 500 ms of the previous call. The timestamp is updated on
	 * every call, so calls at 0, 300 and 900 ms give true at 300 and false at 900, and steady taps
	 * 300 ms apart keep returning true.
	 */
	public static boolean isDoubleClick()
	{
		boolean b = false;
		if(SystemClock.elapsedRealtime() - lastClickTime < 500)
		{
			b = true;
		}
		lastClickTime = SystemClock.elapsedRealtime();
		return b;
	}
	
	/**
	 * True only when an active network exists and reports both connected and available; the result
	 * is also logged.
	 */
	public static boolean checkConn(Context context)
	{
		boolean result = false;
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfos = connManager.getActiveNetworkInfo();
		if(netInfos != null)
		{
			if(netInfos.isConnected() && netInfos.isAvailable())
			{
				result = true;
			}
		}
		
		Logger2.getInstance().debug("MEUtil", "Check connection: " + result);
		return result;
	}
	
	/**
	 * Returns total RAM in kilobytes, or -1 when it cannot be read. From Jelly Bean on,
	 * MemoryInfo.totalMem in bytes is divided by 1024; before that, the MemTotal line of
	 * /proc/meminfo, already in kB, is parsed.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static long getTotalMemory(Context context)
	{
		long ret = -1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
			if(info != null)
			{
				ret = info.totalMem/1024;
			}
		}
		else
		{
			try
			{
				FileInputStream fis = new FileInputStream("/proc/meminfo");
				try
				{
					ret = readValueFromStream("MemTotal", fis);
				}
				finally
				{
					fis.close();
				}
			}
			catch(IOException ex)
			{
				
			}
		}
		return ret;
	}
	
	/**
	 * Scales dp by the device density, then by the screen's shorter side over designHeight. For a
	 * 480-pixel shorter side, density 1.5 and 50 dp: 50 dp is 75 px and 480*75/720 = 50. A shorter
	 * side of at least designHeight gives -1, which the height setters take as leave the height as
	 * laid out.
	 */
	public static int dpToScreenPixels(int dp)
	{
		int pixelHeight = -1;
		DisplayMetrics metrics = new DisplayMetrics();
		MoboSDK.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		if(metrics.heightPixels < metrics.widthPixels)
		{
			pixelHeight = metrics.heightPixels;
		}
		else
		{
			pixelHeight = metrics.widthPixels;
		}
		
		if(pixelHeight >= designHeight)
		{
			return -1;
		}
		else
		{
			// dpToPx is cut to an int before the multiply, and the division truncates again.
			return (pixelHeight * (int)dpToPx(dp))/designHeight;
		}
	}
	
	private static float dpToPx(int dp)
	{
		return dp * MoboSDK.getInstance().getActivity().getResources().getDisplayMetrics().density;
	}

	public static String getSdkVersion()
	{
		return sdkVersion;
	}

	/**
	 * Clearing waitingVisible also stops a show still waiting in showWaitingDialog's delay; errors
	 * from dismissing are only logged.
	 */
	public static void hideWatingDialog()
	{
		try
		{
			if(waitingDialog != null)
			{
				waitingDialog.dismiss();
			}
			waitingVisible = false;
		}
		catch(Exception ex)
		{
			Logger2.getInstance().error("MEUtil", "hideWaitingDialog Error: " + ex.getMessage());
		}
	}
	
	/**
	 * The dialog appears 250 ms later and only if no hide came in between, so short operations
	 * never flash it. new Handler() binds to the calling thread's Looper, so this must be called
	 * on a thread that has one, normally the UI thread.
	 */
	public static void showWaitingDialog()
	{
		waitingVisible = true;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run()
			{
				if(waitingVisible)
				{
					showWaitingDialogNow();
				}
			}
		}, 250);
	}
}
