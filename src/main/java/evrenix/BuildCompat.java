/*
 * Reports whether the running platform's API level is 27 or higher.
 */
package evrenix;

import android.os.Build;

public class BuildCompat {

    @Deprecated
    public static boolean isAtLeastOMr1() {
        return Build.VERSION.SDK_INT >= 27;
    }
}
