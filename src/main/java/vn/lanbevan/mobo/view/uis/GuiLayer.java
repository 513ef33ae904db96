package vn.lanbevan.mobo.view.uis;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import vn.lanbevan.mobo.view.LayerBase;

/**
 * The overlay that shows one SDK layer at a time: a full-screen translucent dialog. A layer may
 * shrink the window with resizeWithRatio; hiding the overlay brings back the full screen and the
 * dimmed background.
 */
public class GuiLayer extends Dialog {

	/**
	 * Dimmed backdrop behind the layer. hide() sets it again, so a colour a layer changed does not
	 * carry over to the next showing.
	 */
	private static final int BACKGROUND = 0x99000000;
	private FrameLayout container;

	public GuiLayer(Activity activity) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// ADJUST_RESIZE shrinks the window above the soft keyboard instead of letting the keyboard
		// cover the layer.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		container = new FrameLayout(activity);
		container.setBackgroundColor(BACKGROUND);
		setContentView(container);
		// Back presses and outside touches do not dismiss the overlay.
		setCancelable(false);
	}

	public void setLayer(LayerBase layer) {
		container.removeAllViews();
		// A view can have only one parent, and addView throws IllegalStateException for a view
		// that is still attached elsewhere, so the layer is detached first.
		if (layer.getParent() != null) {
			((ViewGroup) layer.getParent()).removeView(layer);
		}
		container.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public View getLayerContainer() {
		return container;
	}

	/**
	 * Places the window at x, y (pixels from the top left corner) with the size w x h.
	 */
	public void resizeWithRatio(float x, float y, float w, float h) {
		// Values are cut to int, so 10.7 becomes 10. Top-left gravity makes x and y offsets from
		// that corner.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = (int) x;
		params.y = (int) y;
		params.width = (int) w;
		params.height = (int) h;
		getWindow().setAttributes(params);
	}

	public void refresh() {
		container.requestLayout();
		container.invalidate();
	}

	@Override
	public void hide() {
		super.hide();
		// Size and position are reset after hiding, so the next show starts full screen whatever
		// resizeWithRatio set.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.x = 0;
		params.y = 0;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		container.setBackgroundColor(BACKGROUND);
	}
}
