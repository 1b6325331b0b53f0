/*
 * Renders a spanned text block through one static CustomStyleEditText shared by all instances,
 * guarded by a static lock so only one caller configures and measures it at a time. Each entry
 * point first resets the view's text size (in dip) and text from the instance, so text and size
 * from the previous element do not carry over. draw lays the view out at the frame size with
 * search keywords highlighted. measureHeight reports the height the text needs at the frame width.
 * buildHighlightPath returns the rows covered by text as a path in the element's pixel
 * coordinates.
 */
package app.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.note.element.view.edittext.CustomStyleEditText;
import com.hihonor.penkit.impl.utils.Logger;
import com.hihonor.penkit.impl.utils.SearchLogUtils;

import java.util.List;

import note.util.NotesUtils;
import sticker.model.ElementPosition;
import sticker.model.SizeUnit;

public class TextElement extends Element {

    private static final String TAG = "new";
    private static final Object lock = new Object();
    /**
     * Created by whichever of draw, measureHeight or buildHighlightPath runs first. Its layout
     * params are set only then: match-parent height, or wrap-content when measureHeight creates
     * it.
     */
    private static CustomStyleEditText editText;
    // 默认文本大小
    private float textSize;
    private Spanned text;

    private List<String> keywords;

    /**
     * Captured by draw and read by highlightText, which is called only from draw after this
     * assignment.
     */
    private Context context;

    public TextElement(ElementPosition frame) {
        super(frame);
    }


    /**
     * Colors the keyword occurrences via NotesUtils. If that yields an empty result for non-empty
     * text, the plain text is used instead. Any exception is logged and the view's text is left as
     * it was.
     */
    private void highlightText(List<String> hitText, CustomStyleEditText editText, Spanned spanned) {
        try {
            int highlightColor = this.context.getColor(R.color.magic_color_text_highlight_stylus);

            SpannableString searchLight = NotesUtils.highlightText(spanned, hitText, highlightColor, true);
            if (TextUtils.isEmpty(searchLight) && !TextUtils.isEmpty(spanned)) {
                // 高亮失败，将原字符串赋值给searchLight，防止异常
                searchLight = new SpannableString(spanned);
            }
            SearchLogUtils.debug(TAG, "text content:" + searchLight + ", hit list:" + hitText);
            if (editText != null) {
                editText.setText(searchLight);
            } else {
                SearchLogUtils.error(TAG, "editText is null");
            }
        } catch (Exception e) {
            SearchLogUtils.error(TAG, "setAsrContentSearchLight exception");
        }
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setText(Spanned text) {
        this.text = text;
    }

    @Override
    public void draw(Context context, Canvas canvas) {
        this.context = context;

        synchronized (lock) {
            if (editText == null) {
                editText = new CustomStyleEditText(context);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                editText.setLayoutParams(layoutParams);
                editText.setBackground(null);
            }
            Logger.d(TAG, "draw baseTextSize: " + this.textSize);
            // 字体大小
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.textSize);
            // Empty or null text bypasses highlighting and is set as is.
            if (!TextUtils.isEmpty(this.text)) {
                this.highlightText(this.keywords, editText, this.text);
            } else {
                editText.setText(this.text);
            }

            int xSpec = this.frame.getWidth(SizeUnit.PX);
            int ySpec = this.frame.getHeight(SizeUnit.PX);
            // EXACTLY specs force the view to the frame's pixel size, and layout puts its corner
            // at 0,0, so the text is drawn from the canvas's current origin.
            final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(xSpec, View.MeasureSpec.EXACTLY);
            final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(ySpec, View.MeasureSpec.EXACTLY);
            editText.measure(widthMeasureSpec, heightMeasureSpec);
            editText.layout(0, 0, xSpec, ySpec);
            editText.draw(canvas);
        }
    }

    /**
     * Returns the height in pixels the text needs at the frame width. The width spec is EXACTLY
     * and the height spec UNSPECIFIED, so the view grows to fit all lines. Keywords are not
     * applied here.
     */
    public int measureHeight(Context context) {
        synchronized (lock) {
            if (editText == null) {
                editText = new CustomStyleEditText(context);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                editText.setLayoutParams(layoutParams);
                editText.setBackground(null);
            }
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.textSize);
            editText.setText(this.text);

            int x = this.frame.getWidth(SizeUnit.PX);
            final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(x, View.MeasureSpec.EXACTLY);
            final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            editText.measure(widthMeasureSpec, heightMeasureSpec);
            return editText.getMeasuredHeight();
        }
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public Spanned getText() {
        return this.text;
    }

    /**
     * Sets the text without keyword highlighting and lays the view out at the exact frame size, as
     * draw does, before reading its Layout.
     */
    public Path buildHighlightPath(Context context) {
        synchronized (lock) {
            if (editText == null) {
                editText = new CustomStyleEditText(context);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                editText.setLayoutParams(layoutParams);
                editText.setBackground(null);
            }
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.textSize);
            editText.setText(this.text);

            int xSpec = this.frame.getWidth(SizeUnit.PX);
            int ySpec = this.frame.getHeight(SizeUnit.PX);
            final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(xSpec, View.MeasureSpec.EXACTLY);
            final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(ySpec, View.MeasureSpec.EXACTLY);
            editText.measure(widthMeasureSpec, heightMeasureSpec);
            editText.layout(0, 0, xSpec, ySpec);

            int paddingTop = editText.getTotalPaddingTop();
            Layout layout = editText.getLayout();

            Path output = new Path();
            Path hlPath = new Path();
            for (int i = 0; i < layout.getLineCount(); i++) {
                int startOffset = layout.getLineStart(i);
                int endOffset = layout.getLineEnd(i);
                if (endOffset > startOffset) {
                    CharSequence sub = editText.getText().subSequence(startOffset, endOffset);
                    String line = sub.toString();
                    // Splitting drops the trailing break: a line holding Hello plus a break keeps
                    // Hello, so the selection covers five characters. A line holding only a break
                    // splits into an empty array and is skipped.
                    String[] lines = line.split(System.lineSeparator());
                    if (lines.length <= 0 || TextUtils.isEmpty(lines[0])) continue;
                    // getSelectionPath refills hlPath with the rows covering the span, and UNION
                    // merges it into the running output so overlapping rows stay one shape.
                    layout.getSelectionPath(startOffset, startOffset + lines[0].length(), hlPath);
                    output.op(hlPath, Path.Op.UNION);
                }
            }
            RectF bounds = getBounds();
            Matrix matrix = new Matrix();
            // Moves the path from layout coordinates to the element: the left and top of its
            // bounds in pixels, plus the view's total top padding, because Layout offsets exclude
            // padding.
            matrix.postTranslate(bounds.left, bounds.top + paddingTop);
            output.transform(matrix);
            return output;
        }

    }

}
