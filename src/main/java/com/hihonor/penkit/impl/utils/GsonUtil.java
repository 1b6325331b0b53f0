/*
 * Wraps one shared Gson instance with default settings for turning objects into JSON text and
 * parsing JSON back into objects. JSON syntax errors are logged and turned into a null result
 * instead of being thrown. The two serializing methods differ on null input: gsonString returns an
 * empty string, while beanToJson passes null to Gson.
 */
package com.hihonor.penkit.impl.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class GsonUtil {
    private static final String TAG = "GsonUtil";
    private static Gson sGson = new GsonBuilder().create();

    private GsonUtil() {
    }

    /**
     * 把javabean转成json
     */
    public static String beanToJson(Object jsonBean) {
        String json = null;
        try {
            if (sGson != null) {
                json = sGson.toJson(jsonBean);
            }
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "beanToJson format exception:");
        }
        return json;
    }

    /**
     * 把对象转成json数据
     *
     * @param object 兼容HashMap 和javabean 需要解析的对象
     * @return 返回成功转换的json字符
     */
    public static <T> String gsonString(T object) {
        if (object == null) {
            // Gson alone would write the text "null" for a null object, as beanToJson does.
            return "";
        }
        String gsonString = null;
        if (sGson != null) {
            gsonString = sGson.toJson(object);
        }
        return gsonString;
    }

    /**
     * 把json 转成javabean
     */
    public static <T> T jsonToBean(String json, Class<T> clss) {
        T beanObj = null;
        try {
            if (sGson != null) {
                beanObj = sGson.fromJson(json, clss);
            }
        } catch (JsonSyntaxException e) {
            // Malformed JSON ends here and leaves beanObj null, so callers must handle a null
            // bean.
            Log.e(TAG, "jsonToBean format exception:");
        }
        return beanObj;
    }
}
