package com.hihonor.penkit.impl.note.element.view.image.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The ruler tips bubble draws its arrow where it is told, and none for NONE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BubbleRelativeLayoutTest {
    @Test
    public void noArrowIsDrawnForNone() {
        // the arrow's tip, drawn at the top left when it is not moved into place
        assertEquals(0, draw(BubbleRelativeLayout.ArrowPosition.NONE).getPixel(20, 5));
        Bitmap bottom = draw(BubbleRelativeLayout.ArrowPosition.BOTTOM);
        assertEquals(0, bottom.getPixel(20, 5));
        assertNotEquals(0, bottom.getPixel(100, 96));
    }

    private static Bitmap draw(BubbleRelativeLayout.ArrowPosition position) {
        BubbleRelativeLayout bubble = new BubbleRelativeLayout(RuntimeEnvironment.getApplication());
        bubble.setBubbleParams(position);
        bubble.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        bubble.layout(0, 0, 200, 120);
        Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        bubble.draw(new Canvas(bitmap));
        return bitmap;
    }
}
