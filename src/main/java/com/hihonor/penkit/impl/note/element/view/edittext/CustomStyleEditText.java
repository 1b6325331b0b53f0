/*
 * An EditText whose text and selection notifications can be muted. Each watcher added through
 * addTextChangedListener is wrapped, so setting ignoreChange silences it. Selection changes reach
 * the SelectChangeListener only when both ignoreChange and afterTextChanged are false. The map
 * from each caller's watcher to its wrapper lets removeTextChangedListener unregister the wrapper
 * that was actually added.
 */
package com.hihonor.penkit.impl.note.element.view.edittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.hihonor.android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

public class CustomStyleEditText extends EditText {
    /**
     * 画布与视图的缩放比
     */
    public static final float TEXT_SCALE = 2.58f;

    /**
     * Maps each watcher a caller passed in to the wrapper registered with the superclass.
     */
    private final Map<TextWatcher, TextWatcher> textWatchers = new HashMap<>();
    private SelectChangeListener selectChangeListener;
    private float scale = 1.0f;
    // 文字刚增加，期间光标移动不通知
    private boolean afterTextChanged = false;
    // 撤销重做设置文字时，不通知变化
    private boolean ignoreChange = false;

    public CustomStyleEditText(Context context) {
        super(context);
    }

    public CustomStyleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * 基准字号（dp），相对字号以此为基准
     *
     * @return 字号
     */
    public float getTextSizeDp() {
        // Converts the px text size to dp, for example 42 px at density 3 gives 14 dp.
        return getTextSize() / getResources().getDisplayMetrics().density;
    }

    public void setAfterTextChanged(boolean afterTextChanged) {
        this.afterTextChanged = afterTextChanged;
    }

    public void setIgnoreChange(boolean ignoreChange) {
        this.ignoreChange = ignoreChange;
    }

    public void setSelectChangeListener(SelectChangeListener listener) {
        this.selectChangeListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // The superclass runs first, and the listener is told only when neither flag is set.
        if (selectChangeListener != null && !ignoreChange && !afterTextChanged) {
            selectChangeListener.onSelectChange(selStart, selEnd);
        }
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // ignoreChange is read at each callback, not when the watcher is added, so toggling it
        // later mutes or unmutes watchers that are already registered.
        TextWatcher wrapper = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!ignoreChange) {
                    watcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!ignoreChange) {
                    watcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!ignoreChange) {
                    watcher.afterTextChanged(s);
                }
            }
        };
        textWatchers.put(watcher, wrapper);
        super.addTextChangedListener(wrapper);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        TextWatcher wrapper = textWatchers.remove(watcher);
        // A watcher with no recorded wrapper is passed to the superclass as it is.
        super.removeTextChangedListener(wrapper == null ? watcher : wrapper);
    }

    /**
     * 选区变化监听
     */
    public interface SelectChangeListener {
        /**
         * Receives the same start and end offsets that onSelectionChanged got.
         */
        void onSelectChange(int start, int end);
    }
}
