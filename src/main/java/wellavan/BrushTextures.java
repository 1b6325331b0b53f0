/*
 * Loads one brush mark and six pencil bitmaps from app assets in initPaintTexture, then makes
 * color-tinted copies on demand. Tinted results are cached by the caller's color value in two
 * BrushTextureCache instances. getSolidTexture tints the single mark at 15% of the color's alpha.
 * getLayeredTexture tints all six pencil bitmaps at 40% and returns whatever RandomBrushTexture
 * gives for the position. Both getters throw until initPaintTexture has finished without an
 * IOException.
 */
package wellavan;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;

public class BrushTextures {
	// Build pencil textures
	private static Bitmap brushMark;
	
	private static final String[] texturePaths = {
		"pencil/P01.png", "pencil/P02.png", "pencil/P03.png", 
		"pencil/P04.png", "pencil/P05.png", "pencil/P06.png"
	};
	
	private static final Bitmap[] textures = new Bitmap[texturePaths.length];
	
	/**
	 * The caches are separate, so the same color value can hold a single tint in one and a
	 * six-bitmap set in the other.
	 */
	private static final BrushTextureCache arrayCache = new BrushTextureCache(5242880); // 5 * 1024 * 1024 = 5MB
	private static final BrushTextureCache singleCache = new BrushTextureCache(1048576); // 1024 * 1024 = 1MB
	/**
	 * This flag is set only after every asset has loaded, and both getters check it first.
	 */
	private static boolean initialized = false;
	
	
	// Tint the pencil texture with the given color.
	public static Bitmap getSolidTexture(int color) {
		if (!initialized) {
			throw new RuntimeException("Paint texture not init");
		}
		BrushTextureCache cache = singleCache;
		BrushTexture textures = cache.get(color);
		if (textures == null) {
			// Make color transparent
			int newColor = color;
			// Color.valueOf and float components need API 26; below that the tint keeps the
			// color's full alpha. As an example, an opaque color becomes alpha 0.15, about 38 of
			// 255.
			if (android.os.Build.VERSION.SDK_INT >= 26) {
				Color colorValue = Color.valueOf(color);
				newColor = Color.valueOf(colorValue.red(), colorValue.green(), colorValue.blue(), colorValue.alpha() * 0.15f).toArgb();
			}
			
			// Copy a new brush pencil texture
			Bitmap result = Bitmap.createBitmap(brushMark);
			Canvas canvas = new Canvas(result);
			// SRC_IN keeps the texture's alpha shape and replaces its pixels with the tint color.
			canvas.drawColor(newColor, PorterDuff.Mode.SRC_IN);
			
			textures = new SingleBrushTexture(result);
			// The key is the caller's original color, not the faded one, so later lookups with the
			// same value hit.
			cache.put(color, textures);
		}
		// A single texture has no variants, so a fixed 0,0 position is passed.
		return textures.getBitmap(0, 0);
	}
	
	
	public static Bitmap getLayeredTexture(int color, int posX, int posY) {
		if (!initialized) {
			throw new RuntimeException("Paint texture not init");
		}
		BrushTextureCache cache = arrayCache;
		BrushTexture textures = cache.get(color);
		if (textures == null) {
			// Make color transparent
			int newColor = color;
			if (Build.VERSION.SDK_INT >= 26) {
				Color colorValue = Color.valueOf(color);
				newColor = Color.valueOf(colorValue.red(), colorValue.green(), colorValue.blue(), colorValue.alpha() * 0.4f).toArgb();
			}
			
			// 新建图片
			Bitmap[] bitmaps = new Bitmap[BrushTextures.textures.length];
			// Each loaded pencil texture gets one tinted copy, in texturePaths order.
			for (int i = 0; i < BrushTextures.textures.length; i++) {
				Bitmap result = Bitmap.createBitmap(BrushTextures.textures[i]);
				Canvas canvas = new Canvas(result);
				canvas.drawColor(newColor, PorterDuff.Mode.SRC_IN);
				bitmaps[i] = result;
			}
			textures = new RandomBrushTexture(bitmaps);
			cache.put(color, textures);
		}
		return textures.getBitmap(posX, posY);
	}
	
		
	// Init the all pencil texture
	public static void initPaintTexture(Context context) {
		// A null context or asset manager returns silently and leaves initialized false.
		if(context == null) return;
		AssetManager assets = context.getAssets();
		if (assets == null) return;
		
		try {
			InputStream inputStream;
			Bitmap textureBitmap;
			inputStream = assets.open("brush_mark.png");
			textureBitmap=BitmapFactory.decodeStream(inputStream);
			// Each decoded image is copied to a mutable ARGB_8888 bitmap.
			brushMark = textureBitmap.copy(Bitmap.Config.ARGB_8888, true);
			for(int i=0; i<texturePaths.length; i++){
				String pencilPath = texturePaths[i];
				inputStream = assets.open(pencilPath);
				textureBitmap = BitmapFactory.decodeStream(inputStream);
				textures[i] = textureBitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
			
		} catch (IOException e) {
			// On a failed open the loop stops, any bitmaps already loaded stay assigned, and
			// initialized stays false.
			return;
		}
		
		initialized = true;
	}
}
