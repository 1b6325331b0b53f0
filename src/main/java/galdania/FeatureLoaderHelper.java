/*
 * Obtains a pen-engine recognition feature by reflection: it loads a named class, calls its static
 * buildRecgBundleFeature(Context) with the given context and casts the result to IFeature,
 * returning null after logging if lookup or invocation fails.
 */
package galdania;

import android.content.Context;
import android.util.Log;

import com.hihonor.stylus.penengine.feature.IFeature;

import java.lang.reflect.InvocationTargetException;

public class FeatureLoaderHelper {
    public static IFeature loadRealTimeFeature(Context context) {
        try {
            return (IFeature) Class.forName("com.hihonor.penkit.impl.feature.FeatureLoader")
                    .getMethod("buildRecgBundleFeature", Context.class)
                    .invoke(null, context);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            Log.e("FeatureLoaderHelper", "buildRecgBundleFeature fail");
            return null;
        }
    }
}
