package wellavan;

import android.graphics.Bitmap;

public interface BrushTexture {
	int getByteCount2();
	void recycle();
	Bitmap getBitmap(int x, int y);
}
