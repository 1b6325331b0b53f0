package com.hihonor.penkit.impl.shader;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hihonor.android.view.ColorPickerEx;
import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.utils.Logger;

import java.lang.ref.WeakReference;

/**
 * Screen colour picker: a ShaderView follows the finger over the window and shows the 9 x 9 colours
 * around it; on lift the colour under the finger is sent to the host's handler
 * (what {@link #MSG_COLOR_PICKED}, arg1 the colour) and the picker closes.
 */
public final class ColorPicker {
    /**
     * message to the host's handler carrying the picked colour in arg1
     */
    public static final int MSG_COLOR_PICKED = 0;

    /**
     * colour of the point under the finger
     */
    public static int centerColor;

    private static final String TAG = "ColorPicker";
    private static final int GRID_SIZE = 9;
    private static int selectedColor;
    private static int[] colors;
    private static Handler externalHandler;
    private static WeakReference<Activity> activityRef = new WeakReference<>(null);
    private static View pickerLayer;

    private ColorPicker() {
    }

    public static boolean isColorPickerSupported(Context context) {
        return ColorPickerEx.isColorPickerSupported(context);
    }

    /**
     * Shows the picker over the activity, or closes it.
     *
     * @param handler the host's handler that receives the picked colour
     * @param isVisible whether to show the picker
     * @param color the colour selected now
     * @param activity the activity to pick from
     */
    public static void showColorPicker(Handler handler, boolean isVisible, int color, Activity activity) {
        // Any open picker is removed first, so at most one layer is attached at a time.
        dismiss();
        if (!isVisible || activity == null) {
            return;
        }
        externalHandler = handler;
        selectedColor = color;
        centerColor = color;
        colors = null;
        activityRef = new WeakReference<>(activity);
        Resources res = activity.getResources();
        // Magnifier side is 96dp plus twice (12dp + 4dp). That is 128dp, or 384 px at density 3.
        int size = res.getDimensionPixelSize(R.dimen.Radius_96dp)
                + 2 * (res.getDimensionPixelSize(R.dimen.Radius_12dp) + res.getDimensionPixelSize(R.dimen.Radius_4dp));
        ShaderView shaderView = new ShaderView(activity, null);
        // Stays hidden until the first touch places it at the finger.
        shaderView.setVisibility(View.INVISIBLE);
        FrameLayout layer = new FrameLayout(activity);
        layer.addView(shaderView, new FrameLayout.LayoutParams(size, size));
        // The layer fills the content view and its listener always returns true, so no touch
        // reaches the activity while the picker is open.
        layer.setOnTouchListener((view, event) -> onPickerTouch(shaderView, event));
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        pickerLayer = layer;
    }

    private static boolean onPickerTouch(ShaderView shaderView, MotionEvent event) {
        // Raw screen coordinates are used for reading colours; the view itself is placed with
        // coordinates relative to the layer.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // the magnifier stands above the finger
                shaderView.setX(event.getX() - shaderView.getWidth() / 2.0F);
                shaderView.setY(event.getY() - shaderView.getHeight());
                shaderView.setVisibility(View.VISIBLE);
                shaderView.updatePosition(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // Reads once more at the lift point, so centerColor is the colour under the finger
                // when the message is sent.
                readScreenColors(new int[] {x, y}, 0);
                Logger.i(TAG, "color picked");
                if (externalHandler != null) {
                    externalHandler.obtainMessage(MSG_COLOR_PICKED, centerColor, 0).sendToTarget();
                }
                dismiss();
                break;
            case MotionEvent.ACTION_CANCEL:
                dismiss();
                break;
            default:
                break;
        }
        return true;
    }

    private static void dismiss() {
        // removing the layer sends it a cancel that comes back here
        View layer = pickerLayer;
        // Cleared before removal, so the cancel that re-enters here finds null and removes nothing
        // twice.
        pickerLayer = null;
        if (layer != null && layer.getParent() instanceof ViewGroup) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
    }

    /**
     * Reads the colours around the screen point from the device.
     *
     * @param xy the screen point
     * @param type 1 while the picker moves, 0 when the colour is picked
     */
    public static void readScreenColors(int[] xy, int type) {
        // Without a live activity, colors and centerColor keep their last values.
        Activity activity = activityRef.get();
        if (activity == null) {
            Logger.e(TAG, "activity is null");
            return;
        }
        // the picker itself is not part of what is picked
        if (pickerLayer != null) {
            pickerLayer.setVisibility(View.INVISIBLE);
        }
        colors = ColorPickerEx.getScreenColors(activity.getWindow().getDecorView(), xy[0], xy[1], GRID_SIZE);
        if (pickerLayer != null) {
            pickerLayer.setVisibility(View.VISIBLE);
        }
        // With the 9 x 9 grid the array holds 81 colours, and index 40 is the middle one.
        centerColor = colors[colors.length / 2];
    }

    public static int[] getColors() {
        return colors;
    }

    public static int getCenterColor() {
        return centerColor;
    }

    public static int getSelectedColor() {
        return selectedColor;
    }

    public static Handler getExternalHandler() {
        return externalHandler;
    }
}
