/*
 * Singleton that keeps the note's own last copied clip in memory beside the system clipboard and
 * hands back whichever is newer. init must run first: each typed set method returns early while
 * the system ClipboardManager is null. Otherwise a set method converts the data through
 * NoteClipConverter, stores it as savedClip and stamps its description with the current time. The
 * set methods never write to the system clipboard. getClip compares the saved clip's stamp with
 * the system clip's timestamp.
 */
package com.hihonor.penkit.impl.note.manager.clip;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.hihonor.penkit.impl.note.select.SelectionClip;

import sticker.model.StickerElement;

/**
 * NoteClipboardManager
 * 处理手写（handwriting） 元素（element） 混合模式mixure 在剪贴板中的读写
 */
public class NoteClipboardManager {
    private ClipboardManager clipboardManager;
    // 用于保存当前的 ClipData
    private ClipData savedClip;

    private static final class SingletonHolder {
        private static final NoteClipboardManager instance
            = new NoteClipboardManager();
    }

    private NoteClipboardManager() {
    }

    /**
     * 获取当前时间戳最大的 ClipData
     *
     * @return ClipData
     * -如果其中一个为空，则返回另一个。
     * -否则，比较时间戳，返回时间戳较新的 ClipData。
     */
    private ClipData getCurrentClip() {
        if (clipboardManager == null) {
            // 如果剪贴板管理器为空，返回当前保存的剪贴板
            return savedClip;
        }
        // 获取系统的剪贴板
        ClipData primaryClip = clipboardManager.getPrimaryClip();
        if (primaryClip == null) {
            // 如果系统剪贴板为空，返回当前保存的剪贴板
            return savedClip;
        }
        if (savedClip == null) {
            // 如果保存的剪贴板为空，返回系统剪贴板
            return primaryClip;
        }
        // Below API 26 the saved clip wins whenever both clips exist, even if the system copy is
        // newer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // getTimestamp 需要 API 26，低版本直接返回保存的剪贴板
            return savedClip;
        }
        long primaryClipTimestamp = primaryClip.getDescription().getTimestamp();
        long savedClipTimestamp = savedClip.getDescription().getTimestamp();

        // 比较时间戳，返回时间戳更大的一个剪贴板
        return primaryClipTimestamp > savedClipTimestamp ? primaryClip : savedClip;
    }

    /**
     * 获取实例
     *
     * @return NoteClipboardManager
     */
    public static NoteClipboardManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 返回剪贴板
     *
     * @return 剪贴板
     */
    public ClipData getClip() {
        return getCurrentClip();
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public void init(Context context) {
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * 设置手写剪贴板
     *
     * @param data 数据信息
     */
    public void setHandwritingClip(byte[] data) {
        if (clipboardManager == null) {
            return;
        }
        ClipData clipData = NoteClipConverter.toClipData(ClipType.HANDWRITING, data);
        if (clipData == null) {
            return;
        }
        savedClip = clipData;
        // The cast relies on ClipType's description being an HnClipDescription, whose settable
        // stamp is what getCurrentClip later compares. It is set on the same object savedClip now
        // refers to.
        HnClipDescription description = (HnClipDescription) clipData.getDescription();
        description.setTimestamp(System.currentTimeMillis());
    }

    /**
     * 设置元素剪贴板（单个元素）
     *
     * @param element 元素
     */
    public void setElementClip(StickerElement element) {
        if (clipboardManager == null) {
            return;
        }

        ClipData clipData = NoteClipConverter.toClipData(ClipType.ELEMENT, element);
        if (clipData == null) {
            return;
        }
        savedClip = clipData;
        HnClipDescription description = (HnClipDescription) clipData.getDescription();
        description.setTimestamp(System.currentTimeMillis());
    }

    /**
     * 设置混合剪贴板
     *
     * @param mixtureClip 混合剪贴板数据
     */
    public void setMixtureClip(SelectionClip mixtureClip) {
        if (clipboardManager == null) {
            return;
        }
        ClipData clipData = NoteClipConverter.toClipData(ClipType.MIXTURE, mixtureClip);
        if (clipData == null) {
            return;
        }
        savedClip = clipData;
        HnClipDescription description = (HnClipDescription) clipData.getDescription();
        description.setTimestamp(System.currentTimeMillis());
    }

    /**
     * 设置剪切板
     *
     * @param clipData 修改剪切板
     */
    public void setPrimaryClip(ClipData clipData) {
        // Stores the clip as given, with no timestamp and no init check. Passing null clears the
        // saved clip, so getClip falls back to the system clipboard.
        savedClip = clipData;
    }
}
