/*
 * Forwards font-editing calls to a SelectionController obtained from FontEngineProxy. The
 * constructor fetches the engine once and initializes it with the given Context. Each later method
 * passes its arguments straight to that engine; if the proxy returned null, the method only logs
 * an error under the "HnFontEngine" tag.
 */
package note.font;

import android.content.Context;

import com.hihonor.penkit.impl.note.select.HnSelectionController;
import com.hihonor.penkit.impl.utils.Logger;

import melroren.FontEngineProxy;
import ralletra.SelectionController;

public class FontEngineController {

    /**
     * Assigned only in the constructor, so it stays null for the object's whole life if no engine
     * was supplied.
     */
    private SelectionController engine;

    public FontEngineController(Context context) {
        if (engine == null) {
            engine = FontEngineProxy.getEngine();
        }

        // getEngine may yield null, so init is skipped and construction still succeeds.
        if (engine != null) {
            engine.init(context);
        }
    }

    /**
     * 结束字体编辑
     *
     * @param fontEngineParam HnSelectionController
     * @param enabled         boolean
     */
    public void finishEdit(HnSelectionController fontEngineParam, boolean enabled) {
        if (engine != null) {
            engine.finishEdit(fontEngineParam, enabled);
        } else {
            Logger.e("HnFontEngine", "font fontEditFinish error, mFontEngineImpl is null !");
        }
    }

    /**
     * 设置字体参数
     *
     * @param fontIndex int
     * @param intensity int
     */
    public void setFontParam(int fontIndex, int intensity) {
        // Logged before the null check, so the request appears even when no engine exists.
        Logger.i("HnFontEngine", "setFontParam font:" + fontIndex + " intensity:" + intensity);
        if (engine != null) {
            engine.setFontParam(fontIndex, intensity);
        } else {
            Logger.e("HnFontEngine", "font setFontParam error, mFontEngineImpl is null !");
        }
    }

    public void startAdjust(HnSelectionController selectionController) {
        if (engine != null) {
            engine.startAdjust(selectionController);
        } else {
            Logger.e("HnFontEngine", "font startAdjust error, mFontEngineImpl is null !");
        }
    }

    public void startNbiEngine(HnSelectionController selectionController) {
        if (engine != null) {
            engine.startNbiEngine(selectionController);
        } else {
            Logger.e("HnFontEngine", "font startNbiEngine error, mFontEngineImpl is null !");
        }
    }
}
