/*
 * Wraps one bitmap as a brush texture and returns it for every position; a null bitmap counts as
 * zero bytes and has nothing to recycle.
 */
package wellavan;

import android.graphics.Bitmap;

/**
 * A texture backed by a single bitmap.
 *
 */
public class SingleBrushTexture implements BrushTexture{
	private final Bitmap bitmap; 
	
	public SingleBrushTexture(Bitmap bitmap) {
        this.bitmap = bitmap;
	}

	@Override
	public int getByteCount() {
		return bitmap == null ? 0 : bitmap.getByteCount();
	}

	@Override
	public void recycle() {
		if (bitmap == null) return;
        if (bitmap.isRecycled()) return;
		bitmap.recycle();
	}

	@Override
	public Bitmap getBitmap(int x, int y) {
		return bitmap;
	}
}
