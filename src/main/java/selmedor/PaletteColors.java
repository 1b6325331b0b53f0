/*
 * Holds a fixed seven-color palette keyed 0 to 6. It maps any ARGB color to the index of its
 * closest palette entry by straight-line RGB distance, and looks colors up by index with black as
 * the fallback. It also keeps color lists as strings in the private "palette_colors"
 * SharedPreferences file: saveColors writes them joined with "#", and getStoredColorString returns
 * the raw string unparsed.
 */
package selmedor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.SparseArray;

@SuppressLint("UseSparseArrays")
public class PaletteColors {
	// palette colors, keyed by index
	public static final SparseArray<Integer> colors = new SparseArray<>();

    static {
        // Keys run 0 to 6 with no gaps, so getColor can bound indexes by size() and
        // nearestPaletteIndex can treat positions 0 to 6 as keys.
        colors.put(0, 0xfffa2a2d);
        colors.put(1, 0xffffbf00);
        colors.put(2, 0xff47cc47);
        colors.put(3, 0xff00aaee);
        colors.put(4, 0xff3f56ea);
        colors.put(5, 0xff8a2be2);
        colors.put(6, 0xff191919);
    }
	
	// get the distance between two colors
	// using rgb, alpha ignored
    private static double colorDistance(int targetColor, int color){
        // Forcing alpha to 0xff leaves red, green and blue unchanged, so only RGB counts; the
        // distance ranges from 0 up to about 441.7, for black against white.
        color = Color.argb(0xff, Color.red(color), Color.green(color), Color.blue(color));
        targetColor = Color.argb(0xff, Color.red(targetColor), Color.green(targetColor), Color.blue(targetColor));
        int red1 = Color.red(color);
        int red2 = Color.red(targetColor);
        int green1 = Color.green(color);
        int green2  = Color.green(targetColor);
        int blue1 = Color.blue(color);
        int blue2 = Color.blue(targetColor);
        return Math.sqrt((red1-red2)*(red1-red2) + (green1-green2)*(green1-green2) + (blue1-blue2)*(blue1-blue2));
    }

	// get the color key
    public static int nearestPaletteIndex(int color) {
        // -1 means no candidate yet, so the first entry is always taken, and the <= test gives
        // ties to the later index. Example: pure black is 25 per channel from 0xff191919, a
        // distance of about 43.3, so it maps to 6.
        double minDistance = -1;
        double distance;
        int targetColorKey = 0;

        for(int i=0; i<7; i++){
            int targetColor = colors.get(i);
            int targetColorKey_ = colors.keyAt(i);
            distance = colorDistance(targetColor, color);
            if (distance <=minDistance || minDistance==-1) {
                minDistance = distance;
                targetColorKey = targetColorKey_;
            }
        }
        
        return targetColorKey;
    }
    

    public static int getColor(int index) {
        if ( colors != null
                && colors.size() > index
                && index > -1  ) {
            return colors.get(index);
        }
        return 0xff000000;
    }
    
    /**
     * 获取SharedPreferences中保存的画笔颜色集合
     * */
    public static String getStoredColorString(Context context, String names){
        String retStr = String.valueOf(0xff000000);
        if(context == null){
            return retStr;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("palette_colors", Context.MODE_PRIVATE);
        // Returns the decimal text of opaque black when the key is absent.
        retStr = sharedPreferences.getString(names, String.valueOf(0xff000000));
        return retStr;
    }

    /**
     * Saves the colors under the given key as "color#color#..."
     * */
    public static void saveColors(Context context, String names, int[] colorValues){
        StringBuilder builder = new StringBuilder();
        SharedPreferences sharedPreferences = context.getSharedPreferences("palette_colors", Context.MODE_PRIVATE);
        // Each value is followed by "#", so {1, 2} is stored as "1#2#"; a null or empty array
        // writes nothing and keeps any earlier value.
        if(colorValues != null && colorValues.length > 0){
            for(int colorValue : colorValues){
                builder.append(colorValue);
                builder.append("#");
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(names, builder.toString());
            editor.apply();
        }
    }
	
}
