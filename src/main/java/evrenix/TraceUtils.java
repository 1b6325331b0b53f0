/*
 * Static wrappers over Android Trace; pair each beginSection with endSection on one thread.
 */
package evrenix;

import android.os.Trace;

public final class TraceUtils {
    public static void beginSection(String str) {
        Trace.beginSection(str);
    }

    public static void endSection() {
        Trace.endSection();
    }
}
