/*
 * Overlays an animated view on an image element's area and plays a one-shot transition that ends
 * by deleting that image. The constructor stores its inputs and posts inflation to a main-thread
 * handler, and inflation attaches the animated view inside the parent's center bar, sizes it and
 * prepares its animation. startFadeOut plays that animation, which on end removes the drag image
 * and notifies the listener, while a short second animator schedules recycling of the bitmap
 * through the same handler.
 */
package com.hihonor.penkit.impl.note.element.view.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.hihonor.featurelayer.sharedfeature.note.editor.OnInkRestorationOperatorListener;
import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.note.UndoRedoManager;
import com.hihonor.penkit.impl.note.element.view.image.DragImageView;
import sticker.model.ElementPosition;
import sticker.model.SizeUnit;

public class ImageEditOverlay implements View.OnClickListener {
    private static final String TAG = "AiImgToInkUiController";
    private static final int INIT_ALPHA = 1;
    private static final int FADE_ALPHA = 0;
    private static final int WHAT_SHOW = 1;
    private static final int WHAT_RELEASE = 3;
    /**
     * Duration in milliseconds passed to the dynamic view's prepareAnimator; TIME_OUT is the fade
     * animator's duration.
     */
    private static final int TIME_IN = 1500;
    private static final int TIME_OUT = 50;
    protected ViewGroup centerBar;
    protected ViewGroup parentView;
    protected ImageView imageView;
    protected LayoutInflater layoutInflater;
    private Bitmap bitmap;
    private View expandView;
    private AiStyleExpandDynamicView expandDynamicView;
    private DragImageView dragImageView;
    /**
     * Set once the overlay is inflated and attached; startFadeOut clears it, so the transition
     * starts at most once per instance.
     */
    private boolean isRunning = false;
    private Interpolator interpolator;
    private OnInkRestorationOperatorListener inkRestorationListener;
    private ValueAnimator fadeAnimator;
    /**
     * Bound to the main looper, so messages and posted runnables run on the UI thread whichever
     * thread calls in. WHAT_SHOW reaches handleShow, which does nothing; WHAT_RELEASE recycles the
     * bitmap.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_SHOW) {
                handleShow();
            } else if (msg.what == WHAT_RELEASE) {
                releaseBitmap();
            }
        }
    };
    private Context context;
    private ElementPosition elementPosition;
    private UndoRedoManager undoRedoManager;

    public ImageEditOverlay(Context context, View parent, Bitmap bitmap, UndoRedoManager undoRedoManager,
                            ElementPosition elementPosition) {
        this.context = context;
        this.parentView = (ViewGroup) parent;
        this.bitmap = bitmap;
        this.undoRedoManager = undoRedoManager;
        this.elementPosition = elementPosition;
        // Until this posted inflation runs, centerBar and expandDynamicView are null, so
        // onImageRectChange changes nothing and startFadeOut returns early.
        this.handler.post(this::deferredInflate);
    }

    private void handleShow() {
    }

    /**
     * Shows the dynamic view, starts its animation and hides the static image. On end the drag
     * image is deleted, so setDragImageView must have been called by then; a cancel only hides the
     * view, without deleting or notifying.
     */
    private void startFadeIn() {
        this.expandDynamicView.setVisibility(View.VISIBLE);
        this.expandDynamicView.startAnimation();
        this.imageView.setVisibility(View.INVISIBLE);
        this.expandDynamicView.setAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dragImageView.deleteImage();
                Log.i(TAG, "onAnimationEnd end");
                if (inkRestorationListener != null) {
                    inkRestorationListener.onFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                expandDynamicView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * The null check makes repeated release messages harmless, because after the first one the
     * field is null.
     */
    private void releaseBitmap() {
        Log.i(TAG, "release bitmap");
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }

    private void deferredInflate() {
        inflateExpandView();
    }

    /**
     * Guarded by isRunning, so a call before inflation or a second call only logs an error. The
     * fade animator has no update listener; its end only posts WHAT_RELEASE about 50 ms after it
     * starts.
     */
    public void startFadeOut() {
        Log.i(TAG, "startDynamicViewFadeOutAnimator.");
        if (!isRunning) {
            Log.e(TAG, "isRunningAnimator is false");
            return;
        }
        isRunning = false;
        fadeAnimator = ValueAnimator.ofFloat(INIT_ALPHA, FADE_ALPHA);
        startFadeIn();
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                handler.sendEmptyMessage(WHAT_RELEASE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        fadeAnimator.setDuration(TIME_OUT);
        // Posted so the animator starts on the main looper's thread.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (fadeAnimator != null) {
                    fadeAnimator.start();
                }
            }
        });
    }

    protected void inflateExpandView() {
        layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
        );
        // centerBar is used at once and must exist in the parent, while imageView is first touched
        // later, when the fade-in hides it.
        centerBar = parentView.findViewById(R.id.editor_expand_center_bar);
        imageView = parentView.findViewById(R.id.iv_Content);
        centerBar.setVisibility(View.VISIBLE);
        expandView = layoutInflater.inflate(R.layout.editor_ai_style_animator_expand_bar, null
        );
        expandDynamicView = expandView.findViewById(R.id.ai_style_expand_animator);
        interpolator = AnimationUtils.loadInterpolator(context,
                34078724
        );
        if (expandView.getParent() != null) {
            ((ViewGroup) expandView.getParent()).removeView(expandView);
        }
        centerBar.addView(expandView);
        isRunning = true;
        onImageRectChange(elementPosition);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Matches centerBar and the dynamic view to the target's pixel size and rebuilds the animation
     * input: the source bitmap plus a new blank ARGB_8888 bitmap of that size. For a 300 x 200 px
     * target both become 300 x 200. Bitmap.createBitmap throws if either size is zero or negative.
     */
    public void onImageRectChange(ElementPosition target) {
        Log.i(TAG, "onImageRectChange, target = " + target);
        if (centerBar != null) {
            ViewGroup.LayoutParams layoutParams = centerBar.getLayoutParams();
            layoutParams.width = target.getWidth(SizeUnit.PX);
            layoutParams.height = target.getHeight(SizeUnit.PX);
            centerBar.setLayoutParams(layoutParams);
        }

        if (expandDynamicView != null) {
            expandDynamicView.setViewSize(
                    target.getWidth(SizeUnit.PX),
                    target.getHeight(SizeUnit.PX));
            Bitmap scaleBitmap = Bitmap.createBitmap(
                    target.getWidth(SizeUnit.PX),
                    target.getHeight(SizeUnit.PX),
                    Bitmap.Config.ARGB_8888);
            expandDynamicView.setContentBitmaps(bitmap, scaleBitmap);
            if (expandDynamicView != null) {
                // Re-prepares the animation with the 1500 ms duration for the new size.
                expandDynamicView.prepareAnimator(TIME_IN);
            }
        }
    }

    public void setDragImageView(DragImageView dragImageView) {
        this.dragImageView = dragImageView;
    }

    /**
     * May be left null; the end callback checks before calling onFinish.
     */
    public void setInkRestorationOperatorListener(OnInkRestorationOperatorListener listener) {
        this.inkRestorationListener = listener;
    }
}
