package wellavan;

import android.graphics.Bitmap;

import java.util.Random;

public class RandomBrushTexture implements BrushTexture{
	private final Bitmap[] bitmaps;
	
	private final Random random = new Random();

    public RandomBrushTexture(Bitmap[] bitmaps) {
        this.bitmaps = bitmaps;
    }
	
	// Get the bytecount of the textures
	@Override
	public int getByteCount() {
		if (bitmaps == null || bitmaps.length == 0) {
			return 0;
		}
		int result = 0;
		for(Bitmap bitmap : bitmaps){
			result += bitmap.getByteCount();
		}
		return result;
	}

	// Recycle all textures
	@Override
	public void recycle() {
		if (bitmaps == null || bitmaps.length == 0) {
			return;
		}
		for (Bitmap bitmap : bitmaps) {
			if (bitmap.isRecycled()) continue;
			bitmap.recycle();
		}
	}

	/*
	 * Get the bitmap; the position seeds the choice, so the same position always gets the same bitmap
	 */
	@Override
	public Bitmap getBitmap(int x, int y) {
		if (bitmaps == null || bitmaps.length == 0) {
			return null;
		}
		// The same position always picks the same bitmap. Positions can share a seed, e.g.
		// (10000,0) and (0,1) both give 10000.
		random.setSeed(x + y * 10000L);
		// This mutates the shared Random, so calls must not overlap across threads.
		int index = random.nextInt(bitmaps.length);
		return bitmaps[index];
	}
}
