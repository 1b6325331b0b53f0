/*
 * Converts note content to and from single-item ClipData, choosing the encoding by ClipType: plain
 * text, Base64 handwriting bytes, Gson JSON of a StickerElement, or Gson JSON of a SelectionClip
 * whose byte arrays travel as Base64 strings. toClipData dispatches to one create method per type.
 * Each create method returns null when the data has the wrong class. fromClipData reads the first
 * item, checks the description's MIME types in a fixed order and reverses the matching encoding.
 * The two private adapters plug into Gson for the mixed case.
 */
package com.hihonor.penkit.impl.note.manager.clip;

import android.content.ClipData;
import android.content.ClipDescription;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import com.hihonor.penkit.impl.note.select.RecordedPath;
import com.hihonor.penkit.impl.note.select.SelectionClip;

import java.lang.reflect.Type;
import java.util.List;

import sticker.model.StickerElement;

/**
 * NoteClipConverter
 * 作为剪贴板转换类，提供对象和剪贴板之间的转换
 * 1.toClipData 对象被转换为剪贴板类型（ClipData）
 * 2.fromClipData 剪贴板对象（ClipData）被转换为泛型对象
 */
public class NoteClipConverter {
    /**
     * 将对象转换为剪贴板
     *
     * @param type 剪贴板类型 文字 手写 元素 混合
     * @param data 进行转换的数据
     * @return 信息转换完成后回写到剪贴板
     */
    public static ClipData toClipData(ClipType type, Object data) {
        // Any other type yields null, as does a create method given data of the wrong class, so
        // callers must check the result.
        switch (type) {
            case TEXT:
                return createTextClip(data);
            case HANDWRITING:
                return createHandwritingClip(data);
            case ELEMENT:
                return createElementClip(data);
            case MIXTURE:
                return createMixtureClip(data);
            default:
                return null;
        }
    }

    /**
     * 将剪贴板转换为对象
     *
     * @param clipData 剪贴板类型 文字 手写 元素 混合
     * @return 信息转换完成后回写对象
     */
    public static Object fromClipData(ClipData clipData) {
        ClipDescription description = clipData.getDescription();
        // 获取剪贴板的内容
        ClipData.Item item = clipData.getItemAt(0);

        if (description == null || item == null) {
            return null;
        }
        // 处理 TEXT 类型数据
        if (description.hasMimeType(ClipType.TEXT.getMimeType()) && item.getText() != null) {
            return item.getText().toString();
        } else if (description.hasMimeType(ClipType.ELEMENT.getMimeType())) {
            // 获取剪切板数据
            String json = item.getHtmlText();
            // 创建 Gson 对象
            Gson gson = new Gson();
            // 反序列化回原对象
            return gson.fromJson(json, StickerElement.class); // 返回反序列化的对象
        } else if (description.hasMimeType(ClipType.HANDWRITING.getMimeType())) {
            // 手写数据以 Base64 形式保存在 HtmlText 中
            String base64PathData = item.getHtmlText();
            // Decoding with DEFAULT matches createHandwritingClip, which encodes with DEFAULT
            // (line breaks included), so the stroke bytes round-trip.
            return Base64.decode(base64PathData, Base64.DEFAULT);
        } else if (description.hasMimeType(ClipType.MIXTURE.getMimeType())) {
            // 获取剪切板数据
            String json = item.getHtmlText();
            // Unlike createMixtureClip, this also registers ActionsDeserializer. Every
            // RecordedPath inside the SelectionClip is therefore rebuilt from its actions list
            // rather than by Gson's reflection.
            GsonBuilder gsonBuilder = new GsonBuilder();
            ByteArrayGsonAdapter byteArrayAdapter = new ByteArrayGsonAdapter();
            Gson gson = gsonBuilder.registerTypeHierarchyAdapter(byte[].class, byteArrayAdapter)
                .registerTypeHierarchyAdapter(RecordedPath.class, new ActionsDeserializer())
                .create();
            // 反序列化回原对象
            return gson.fromJson(json, SelectionClip.class); // 返回反序列化的对象
        }
        // Reached when no known MIME type matches, including a TEXT clip whose text is null.
        return null;
    }

    private static ClipData createHandwritingClip(Object data) {
        // Any other data, including null, fails instanceof and returns null.
        if (data instanceof byte[]) { // 手写部分的笔画
            String base64PathData = Base64.encodeToString((byte[]) data, Base64.DEFAULT);
            // Empty plain text with the Base64 string as HTML text, since fromClipData reads only
            // getHtmlText for this type.
            ClipData.Item item = new ClipData.Item("", base64PathData);
            return new ClipData(ClipType.HANDWRITING.toClipDescription(),
                item);
        }
        return null;
    }

    private static ClipData createElementClip(Object data) {
        if (data instanceof StickerElement) {
            StickerElement element = (StickerElement) data;
            // 创建 Gson 对象
            Gson gson = new Gson();
            // 将Java对象转换为JSON字符串
            String json = gson.toJson(element);
            ClipData.Item item = new ClipData.Item("",
                json); // 将 JSON 字符串设置为 HTML 文本
            return new ClipData(ClipType.ELEMENT.toClipDescription(),
                item);
        }
        return null;
    }

    private static ClipData createMixtureClip(Object data) {
        if (data instanceof SelectionClip) {
            SelectionClip mixtureClip = (SelectionClip) data;
            // Only the byte-array adapter is needed on the way out. It turns byte[] fields into
            // Base64 strings instead of Gson's default arrays of numbers.
            GsonBuilder gsonBuilder = new GsonBuilder();
            ByteArrayGsonAdapter byteArrayAdapter = new ByteArrayGsonAdapter();
            // 创建 Gson 对象
            Gson gson = gsonBuilder.registerTypeHierarchyAdapter(byte[].class, byteArrayAdapter).create();
            // 将Java对象转换为JSON字符串
            String json = gson.toJson(mixtureClip);
            ClipData.Item item = new ClipData.Item("",
                json); // 将 JSON 字符串设置为 HTML 文本
            return new ClipData(ClipType.MIXTURE.toClipDescription(),
                item);
        }
        return null;
    }

    private static ClipData createTextClip(Object data) {
        // 创建剪贴板数据对象并设置文本
        ClipData.Item item = new ClipData.Item(data.toString());
        return new ClipData(ClipType.TEXT.toClipDescription(), item);
    }

    private static class ActionsDeserializer implements JsonDeserializer<RecordedPath> {
        @Override
        public RecordedPath deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject jsonObject = json.getAsJsonObject();
            if (jsonObject == null) {
                return null;
            }
            // Only the actions array is read and other fields are ignored. A missing or non-array
            // actions value gives null instead of a RecordedPath.
            JsonElement actionsElement = jsonObject.get("actions");
            List<RecordedPath.PathAction> actions = null;
            if (actionsElement instanceof JsonArray) {
                // The anonymous TypeToken keeps the generic element type, so each entry is
                // deserialized as PathAction rather than a raw map.
                actions = context.deserialize(actionsElement, new TypeToken<List<RecordedPath.PathAction>>() {
                }.getType());
            }
            return (actions != null) ? new RecordedPath(actions) : null;
        }
    }

    /**
     * NO_WRAP on both sides keeps each Base64 value on one line as a single JSON string. It is
     * separate from the DEFAULT encoding used for handwriting clips.
     */
    private static class ByteArrayGsonAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
        @Override
        public byte[] deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) {
            // 将 Base64 字符串反序列化为字节数组
            return Base64.decode(json.getAsString(), Base64.NO_WRAP);
        }

        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            // 将字节数组序列化为 Base64 字符串
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
        }
    }
}
