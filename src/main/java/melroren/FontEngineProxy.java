/*
 * Forwards every SelectionController call to one engine that getEngine fetches from ClassManager
 * on first use and keeps in a static field shared by all instances. These methods add no logic, so
 * call order and effects come from that engine.
 */
package melroren;

import android.content.Context;

import com.hihonor.penkit.impl.note.select.HnSelectionController;

import peldetix.ClassManager;
import ralletra.SelectionController;

public class FontEngineProxy implements SelectionController {
    private static SelectionController engine;

    public static SelectionController getEngine() {
        // A null lookup result leaves engine null, so the next call asks ClassManager again.
        if (engine == null) {
            engine = ClassManager.getInstance().getHnFontEngineImplInstance();
        }

        return engine;
    }

    @Override
    public void finishEdit(HnSelectionController hnSelectionController, boolean enabled) {
        getEngine().finishEdit(hnSelectionController, enabled);
    }

    @Override
    public void setFontParam(int fontIndex, int intensity) {
        getEngine().setFontParam(fontIndex, intensity);
    }

    @Override
    public void init(Context context) {
        getEngine().init(context);
    }

    @Override
    public void startAdjust(HnSelectionController hnSelectionController) {
        getEngine().startAdjust(hnSelectionController);
    }

    @Override
    public void startNbiEngine(HnSelectionController hnSelectionController) {
        getEngine().startNbiEngine(hnSelectionController);
    }
}
