/*
 * Builds a pen engine pool by reflection: the pool class is loaded by name and its (int, long,
 * Context, int) constructor is called with the given arguments. The result goes into a static
 * field shared by all helpers, so each successful construction replaces the earlier pool.
 */
package app.page;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * 通过反射创建笔引擎池的辅助类
 *
 */
public class PenEnginePoolHelper {
    // 动态加载com.hihonor.penkit.impl.note.utils.HnPenEnginePool
    private static Object penEnginePool;

    public PenEnginePoolHelper(int capacity, long idleTime, Context context, int commandBatchSize) {
        try {
            Class<?> penEnginePoolClass = Class.forName("com.hihonor.penkit.impl.note.utils.HnPenEnginePool");
            Constructor<?> constructor = penEnginePoolClass.getConstructor(
                    int.class, long.class, Context.class, Integer.TYPE);
            penEnginePool = constructor.newInstance(capacity, idleTime, context, commandBatchSize);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                 | InvocationTargetException | InstantiationException e) {
            // Any reflection failure, including an exception thrown inside the pool constructor,
            // is only logged, and the static field keeps its previous value.
            Log.e("HnPenEnginePoolHelper", "HnPenEnginePoolHelper fail");
        }
    }
}
