/*
 * Brush texture contract: byte size, bitmap release, and per-position bitmap lookup.
 */
package wellavan;

import android.graphics.Bitmap;

public interface BrushTexture {
	int getByteCount();
	void recycle();
	Bitmap getBitmap(int x, int y);
}
