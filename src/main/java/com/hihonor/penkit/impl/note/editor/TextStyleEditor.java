/*
 * Applies text styling to the edit box of a DragEditTextView and keeps a TextStyleParams for text
 * typed next. Styling calls update that pending style when isSelectedNone is true, then toggle or
 * set spans on the selection inside applyWithUndo, one undo task each; selection changes rebuild
 * the pending style from the box and report it to listeners. The text watcher styles inserted
 * text, records each edit for undo, and starts layout work: a large insertion widens the box in
 * steps, and other growth pulls it up above the parent's bottom. setEditText attaches and detaches
 * all of it.
 */
package com.hihonor.penkit.impl.note.editor;

import static com.hihonor.penkit.impl.utils.TextStyleUtil.addStrikethrough;
import static com.hihonor.penkit.impl.utils.TextStyleUtil.addStyleSpanWhitType;
import static com.hihonor.penkit.impl.utils.TextStyleUtil.addUnderLine;
import static com.hihonor.penkit.impl.utils.TextStyleUtil.clearStrikethrough;
import static com.hihonor.penkit.impl.utils.TextStyleUtil.clearStyleSpanWhitType;
import static com.hihonor.penkit.impl.utils.TextStyleUtil.clearUnderLine;
import static com.hihonor.penkit.impl.utils.TextStyleUtil.getColor;
import static com.hihonor.penkit.impl.utils.TextStyleUtil.getTextSize;
import static com.hihonor.penkit.impl.utils.TextStyleUtil.handleInputStr;
import static com.hihonor.penkit.impl.utils.TextStyleUtil.isSelectedNone;
import static com.hihonor.penkit.impl.utils.TextStyleUtil.isStrikethrough;
import static com.hihonor.penkit.impl.utils.TextStyleUtil.isStyleSpanWhitType;
import static com.hihonor.penkit.impl.utils.TextStyleUtil.isUnderLine;
import static com.hihonor.penkit.impl.utils.TextStyleUtil.mergeSpanIfNeed;
import static com.hihonor.penkit.impl.utils.TextStyleUtil.setTextColor;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hihonor.featurelayer.sharedfeature.note.editor.ITextEditor;
import com.hihonor.featurelayer.sharedfeature.note.editor.ITextStyleListener;
import com.hihonor.featurelayer.sharedfeature.note.params.TextStyleParams;
import com.hihonor.penkit.impl.note.element.view.edittext.CustomStyleEditText;
import com.hihonor.penkit.impl.note.element.view.edittext.DragEditTextView;
import com.hihonor.penkit.impl.utils.Logger;
import com.hihonor.penkit.impl.utils.TextStyleUtil;
import com.hihonor.penkit.impl.utils.Utils;

import note.command.EditTextCommand;

import java.util.ArrayList;
import java.util.List;

public class TextStyleEditor implements ITextEditor {
    private static final String TAG = "catch";
    /**
     * Wraps each text change in an EditTextCommand: beforeTextChanged snapshots the state and
     * onTextChanged pushes it after styling, so every keystroke or paste becomes one undo step.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        // Lives only between beforeTextChanged and onTextChanged of one edit and is cleared
        // afterwards, so a change without a preceding snapshot is never recorded.
        EditTextCommand pendingCommand;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (dragEditText != null) {
                pendingCommand = new EditTextCommand(dragEditText);
                pendingCommand.recordBefore();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (styleParams != null && dragEditText != null) {
                CustomStyleEditText styleEditText = dragEditText.getEditText();
                // count is the number of characters inserted; a pure deletion (count 0) leaves
                // existing spans alone and applies no new style.
                if (count > 0) {
                    // 输入新字符
                    Logger.i(TAG, "Invoke handleInputStr().");
                    // Gives the inserted range [start, start + count) the pending style, e.g.
                    // typing one character at offset 5 styles 5..6.
                    handleInputStr(styleEditText, start, start + count, styleParams);
                    // An insertion of 100 or more characters at once, such as a paste, starts
                    // stepwise widening; widthFixed then stops keepAboveBottom from moving the box
                    // while the widening runs.
                    if (count >= 100) {
                        TextStyleEditor.this.autoChangeWidth(styleEditText);
                        widthFixed = true;
                    }
                }
            }
            // Pushed even when no style was applied, so deletions and replacements are undoable
            // too.
            if (pendingCommand != null && dragEditText != null) {
                pendingCommand.recordAfter();
                dragEditText.addEditModeUndoRedoTask(pendingCommand);
            }
            pendingCommand = null;
        }

        @Override
        public void afterTextChanged(Editable s) {
            int newLength = s.length();
            if (dragEditText != null) {
                CustomStyleEditText editText = dragEditText.getEditText();
                if (editText == null) {
                    Logger.i(TAG, "afterTextChanged: customStyleEditText is null");
                    return;
                }
                // The flag is raised only while the text grows and lowered 100 ms after the last
                // growth; each growth cancels the earlier pending reset, so rapid typing keeps it
                // raised.
                editText.setAfterTextChanged(false);
                if (newLength > lastTextLength) {
                    editText.setAfterTextChanged(true);

                    if (afterTextRunnable != null) {
                        dragEditText.removeCallbacks(afterTextRunnable);
                    }

                    afterTextRunnable = () -> editText.setAfterTextChanged(false);

                    dragEditText.postDelayed(afterTextRunnable, 100L);

                    // Growth also queues keepAboveBottom. After a large paste, the autoChangeWidth
                    // work was posted earlier to the same view, so it runs first and may already
                    // have cleared widthFixed.
                    autoMoveFromBottom(editText);
                }
            }
            // Skipped only by the early return above, so the next call compares against the length
            // seen on the last completed pass.
            lastTextLength = newLength;
        }
    };
    /**
     * One widening step: grows the box by widthStep and lets height wrap content, then
     * re-schedules itself through scheduleWidthAdjust until the box no longer reaches below
     * parentBottom or reaches maxEditWidth.
     */
    private final Runnable widthAdjustRunnable = new Runnable() {
        @Override
        public void run() {
            if (dragEditText != null) {
                View editText = dragEditText.getEditText();
                if (editText != null) {
                    android.view.ViewGroup.LayoutParams params = editText.getLayoutParams();
                    params.width += widthStep;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    editText.setLayoutParams(params);
                    editText.requestLayout();

                    scheduleWidthAdjust();
                    Logger.i(TAG, "MODIFY editText's width :  "
                            + editText.getWidth() + ", height : " + editText.getMeasuredHeight());
                }
                // If widening pushed the box past the parent's right edge, its start margin moves
                // left by sideMargin per step; only FrameLayout params are adjusted.
                if (dragEditText.getParent() instanceof View) {
                    View parent = (View) dragEditText.getParent();
                    if (dragEditText.getRight() > parent.getRight()) {
                        if (dragEditText.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                            FrameLayout.LayoutParams oldParams = (FrameLayout.LayoutParams) dragEditText.getLayoutParams();
                            oldParams.setMarginStart(oldParams.getMarginStart() - sideMargin);
                            dragEditText.setLayoutParams(oldParams);
                        }
                    }
                }
            }
        }
    };
    private TextStyleParams styleParams;
    private List<ITextStyleListener> textStyleListeners;
    private DragEditTextView dragEditText;
    /**
     * Set in autoChangeWidth as parent width minus 16dp on each side, e.g. 1080 px at density 3
     * gives 1080 - 96 = 984 px.
     */
    private int maxEditWidth;
    /**
     * Compared with the box's bottom to decide whether it overflows; refreshed by autoChangeWidth
     * and keepAboveBottom.
     */
    private int parentBottom;
    /**
     * Pixels added per widening step, 10dp (30 px at density 3).
     */
    private int widthStep;
    /**
     * Pixels the start margin moves left per step when the box passes the parent's right edge,
     * 16dp.
     */
    private int sideMargin;
    /**
     * True from a large insertion until scheduleWidthAdjust ends the widening; while true,
     * keepAboveBottom does nothing, so the two adjustments don't fight.
     */
    private boolean widthFixed = false;

    /**
     * Length after the previous change, used by afterTextChanged to tell growth from shrinking.
     */
    private int lastTextLength = 0;
    private Runnable afterTextRunnable;

    /**
     * 构造方法
     */
    public TextStyleEditor() {
        // The style object exists before any edit box is set, so a pending style is there from the
        // start; the constructor is the only caller that also resets the color.
        styleParams = new TextStyleParams();
        resetStyleParams(true);
    }

    /**
     * Posted so sizes are read after layout has measured the new text; limits and step sizes are
     * recomputed each time from the current parent and display density.
     */
    private void autoChangeWidth(CustomStyleEditText customStyleEditText) {
        if (customStyleEditText == null) {
            Logger.i(TAG, "customStyleEditText is null.");
            return;
        }
        customStyleEditText.post(() -> {
            if (dragEditText != null) {
                Logger.i(TAG, "START editText's width :  "
                        + customStyleEditText.getWidth() + ", height : " + customStyleEditText.getHeight());
                if (dragEditText.getParent() instanceof View) {
                    View parent = (View) dragEditText.getParent();
                    maxEditWidth =
                            parent.getWidth() - (Utils.dipToPx(dragEditText.getContext(), (float) 16) * 2);

                    parentBottom = parent.getBottom();
                    widthStep = Utils.dipToPx(dragEditText.getContext(), (float) 10);
                    sideMargin = Utils.dipToPx(dragEditText.getContext(), (float) 16);

                    scheduleWidthAdjust();
                }
            }
        });
    }

    /**
     * Posted so the box's bottom is read after the layout for the new text.
     */
    private void autoMoveFromBottom(CustomStyleEditText customStyleEditText) {
        customStyleEditText.post(() -> keepAboveBottom());
    }

    /**
     * Every selection change replaces the pending style with the one read back from the box and
     * reports it to listeners.
     */
    private void onEditTextSelectChange(int start, int end) {
        Logger.i(TAG, "Invoke onEditTextSelectChange().");
        refreshStyleParams(start, end);
    }

    /**
     * 设置色值
     *
     * @param color 色值
     */
    @Override
    public void setColor(int color) {
        if (dragEditText != null) {
            CustomStyleEditText styleEditText = dragEditText.getEditText();
            if (styleParams != null) {
                // With no selection the color only becomes the pending style for upcoming text;
                // the span change below still runs and is recorded as an undo task.
                if (isSelectedNone(styleEditText)) {
                    styleParams.setColor(color);
                }
            }
            applyWithUndo(() -> applyColor(styleEditText, color));
        }
    }

    /**
     * 设置文字粗体
     */
    @Override
    public void setBold() {
        if (dragEditText != null) {
            CustomStyleEditText styleEditText = dragEditText.getEditText();
            if (styleParams != null) {
                if (isSelectedNone(styleEditText)) {
                    styleParams.setBold(!styleParams.isBold());
                }
            }
            // The presence check, the clear or add, and mergeSpanIfNeed all run inside
            // applyWithUndo, so together they form one undo task; whether spans are cleared or
            // added does not depend on the pending flag toggled above.
            applyWithUndo(() -> {
                // 设置粗体
                if (isStyleSpanWhitType(styleEditText, Typeface.BOLD)) {
                    clearStyleSpanWhitType(styleEditText, Typeface.BOLD);
                } else {
                    addStyleSpanWhitType(styleEditText, Typeface.BOLD);
                }
                mergeSpanIfNeed(styleEditText.getText());
            });
        }
    }

    /**
     * 设置文字斜体
     */
    @Override
    public void setItalic() {
        if (dragEditText != null) {
            CustomStyleEditText styleEditText = dragEditText.getEditText();
            if (styleParams != null) {
                if (isSelectedNone(styleEditText)) {
                    styleParams.setItalic(!styleParams.isItalic());
                }
            }
            // Same toggle shape as setBold, using Typeface.ITALIC.
            applyWithUndo(() -> {
                if (isStyleSpanWhitType(styleEditText, Typeface.ITALIC)) {
                    clearStyleSpanWhitType(styleEditText, Typeface.ITALIC);
                } else {
                    addStyleSpanWhitType(styleEditText, Typeface.ITALIC);
                }
                mergeSpanIfNeed(styleEditText.getText());
            });
        }
    }

    /**
     * 设置文字下划线
     */
    @Override
    public void setUnderLine() {
        if (dragEditText != null) {
            CustomStyleEditText styleEditText = dragEditText.getEditText();
            if (styleParams != null) {
                if (isSelectedNone(styleEditText)) {
                    styleParams.setUnderLine(!styleParams.isUnderLine());
                }
            }
            // Underline uses its own span helpers rather than a Typeface style.
            applyWithUndo(() -> {
                if (isUnderLine(styleEditText)) {
                    clearUnderLine(styleEditText);
                } else {
                    addUnderLine(styleEditText);
                }
                mergeSpanIfNeed(styleEditText.getText());
            });
        }
    }

    /**
     * 设置文字删除线
     */
    @Override
    public void setStrikeThrough() {
        if (dragEditText != null) {
            CustomStyleEditText styleEditText = dragEditText.getEditText();
            if (styleParams != null) {
                if (isSelectedNone(styleEditText)) {
                    styleParams.setStrikeThrough(!styleParams.isStrikeThrough());
                }
            }
            // Strikethrough likewise uses dedicated helpers; its presence in the box decides
            // between clearing and adding.
            applyWithUndo(() -> {
                if (isStrikethrough(styleEditText)) {
                    clearStrikethrough(styleEditText);
                } else {
                    addStrikethrough(styleEditText);
                }
                mergeSpanIfNeed(styleEditText.getText());
            });
        }
    }

    /**
     * 设置字号
     *
     * @param size 显示字号
     */
    @Override
    public void setTextSize(float size) {
        if (dragEditText != null) {
            CustomStyleEditText styleEditText = dragEditText.getEditText();

            // 换算为相对文字基准尺寸的比例
            float scale = size / styleEditText.getTextSizeDp();
            // The pending style keeps the absolute size while spans get the ratio, e.g. size 24
            // with getTextSizeDp 16 gives scale 1.5, which refreshStyleParams multiplies back to
            // 24.
            if (styleParams != null && isSelectedNone(styleEditText)) {
                styleParams.setTextSize(size);
            }
            applyWithUndo(() -> applyTextSize(styleEditText, scale));
        }
    }

    /**
     * 设置对齐方式
     *
     * @param gravity 对齐方式
     */
    @Override
    public void setGravity(int gravity) {
        // 预留功能
    }

    /**
     * Listeners accumulate: adding the same one twice means it is called twice, and null entries
     * are skipped when notifying.
     */
    @Override
    public void setTextStyleListener(ITextStyleListener listener) {
        if (textStyleListeners == null) {
            textStyleListeners = new ArrayList<>(2);
        }
        textStyleListeners.add(listener);
    }

    /**
     * Drops every listener at once; a single listener cannot be removed on its own.
     */
    @Override
    public void removeTextStyleListener() {
        if (textStyleListeners != null) {
            textStyleListeners.clear();
        }
    }

    /**
     * 设置DragEditTextView
     *
     * @param dragEditTextView DragEditTextView 子对象
     */
    public void setEditText(DragEditTextView dragEditTextView) {
        // 切换editText时恢复初始默认的笔触样式
        resetStyleParams(false);
        if (dragEditTextView != null) {
            this.dragEditText = dragEditTextView;
            Utils.updateCursorAndSelectHandleColor(dragEditTextView.getEditText());
            // Listeners receive the pending style only for an empty box; for a box that already
            // has text they get null.
            TextStyleParams params = TextUtils.isEmpty(dragEditTextView.getEditText().getText()) ? styleParams : null;
            invokeTextStyleListener(params);

            dragEditTextView.getEditText().setSelectChangeListener(this::onEditTextSelectChange);

            dragEditTextView.getEditText().addTextChangedListener(this.textWatcher);
        } else {
            // Detaching removes both listeners and any queued widening or flag-reset runnable;
            // lambdas posted on the inner edit box check dragEditText and do nothing once it is
            // null.
            if (this.dragEditText != null) {
                this.dragEditText.getEditText().setSelectChangeListener(null);
                this.dragEditText.getEditText().removeTextChangedListener(this.textWatcher);
                this.dragEditText.removeCallbacks(widthAdjustRunnable);
                if (afterTextRunnable != null) {
                    this.dragEditText.removeCallbacks(afterTextRunnable);
                }
                this.dragEditText = null;
            }
            // Listeners are told there is no active style even when no box was attached.
            invokeTextStyleListener(null);
        }
    }

    /**
     * size is the ratio computed in setTextSize, not a display size.
     */
    private static void applyTextSize(CustomStyleEditText styleEditText, float size) {
        TextStyleUtil.setTextSize(styleEditText, size);
        mergeSpanIfNeed(styleEditText.getText());
    }

    private static void applyColor(CustomStyleEditText styleEditText, int color) {
        setTextColor(styleEditText, color);
        mergeSpanIfNeed(styleEditText.getText());
    }

    /**
     * The new params replace styleParams entirely, so text typed next takes the style just read
     * back from the box.
     */
    private void refreshStyleParams(int start, int end) {
        if (dragEditText != null) {
            CustomStyleEditText styleEditText = dragEditText.getEditText();
            boolean isDelStyle = isStrikethrough(styleEditText);
            boolean isUnderline = isUnderLine(styleEditText);
            boolean isBold = isStyleSpanWhitType(styleEditText, Typeface.BOLD);
            boolean isItalic = isStyleSpanWhitType(styleEditText, Typeface.ITALIC);
            int color = getColor(styleEditText);
            float textSize = getTextSize(styleEditText);

            TextStyleParams params = new TextStyleParams();
            params.setBold(isBold);
            params.setItalic(isItalic);
            params.setUnderLine(isUnderline);
            params.setStrikeThrough(isDelStyle);
            params.setColor(color);
            // getTextSize yields the ratio stored in spans; multiplying by getTextSizeDp converts
            // it back to the display size that listeners and setTextSize use.
            params.setTextSize(textSize * styleEditText.getTextSizeDp());
            styleParams = params;
            invokeTextStyleListener(params);
        }
    }

    /**
     * Iterates by index and skips null entries; newParams may be null to signal that no style
     * applies.
     */
    private void invokeTextStyleListener(TextStyleParams newParams) {
        if (textStyleListeners != null && textStyleListeners.size() > 0) {
            for (int i = 0; i < textStyleListeners.size(); i++) {
                ITextStyleListener styleListener = textStyleListeners.get(i);
                if (styleListener != null) {
                    styleListener.onTextSelected(newParams);
                }
            }
        }
    }

    /**
     * Brackets the action between recordBefore and recordAfter so one span change becomes one undo
     * task; with no edit box the action runs without being recorded.
     */
    private void applyWithUndo(Runnable action) {
        if (dragEditText != null) {
            EditTextCommand command = new EditTextCommand(dragEditText);
            command.recordBefore();
            action.run();
            command.recordAfter();
            dragEditText.addEditModeUndoRedoTask(command);
        } else {
            action.run();
        }
    }

    /**
     * Keeps the color unless blackColor is true, which only the constructor passes; the size
     * returns to Utils.getBaseTextSize and all four toggles are turned off.
     */
    private void resetStyleParams(boolean blackColor) {
        if (this.styleParams != null) {
            if (blackColor) {
                // 仅在初始化时 重置为黑色，其他情况下只重置各种样式，保留色值
                this.styleParams.setColor(-16777216);
            }
            this.styleParams.setTextSize(Utils.getBaseTextSize());
            this.styleParams.setBold(false);
            this.styleParams.setItalic(false);
            this.styleParams.setStrikeThrough(false);
            this.styleParams.setUnderLine(false);
        }
    }

    /**
     * Continues widening 60 ms later only while the box extends below parentBottom and is narrower
     * than maxEditWidth. For example, width 900 against a max of 984 with overflow posts another
     * step, while reaching 984 or fitting ends the loop and clears widthFixed.
     */
    private void scheduleWidthAdjust() {
        if (dragEditText != null) {
            int bottom = dragEditText.getBottom();
            int width = dragEditText.getWidth();
            if (bottom > parentBottom && width < maxEditWidth) {
                dragEditText.postDelayed(widthAdjustRunnable, 60);
            } else {
                widthFixed = false;
            }
        }
    }

    /**
     * Pulls the box up by exactly its overflow, e.g. bottom 2100 against parentBottom 2000 lowers
     * topMargin by 100; it is skipped while widening is running.
     */
    private void keepAboveBottom() {
        if (dragEditText != null && !widthFixed) {
            if (dragEditText.getParent() instanceof View) {
                View parent = (View) dragEditText.getParent();
                parentBottom = parent.getBottom();
                int bottom = dragEditText.getBottom();
                if (bottom > parentBottom) {
                    FrameLayout.LayoutParams oldParams =
                            (FrameLayout.LayoutParams) dragEditText.getLayoutParams();
                    oldParams.topMargin -= bottom - parentBottom;

                    dragEditText.setLayoutParams(oldParams);
                }
            }
        }
    }
}
