package toolbox;

import com.hihonor.featurelayer.sharedfeature.note.params.PaintParams;
import com.hihonor.penkit.impl.note.element.layer.NoteLayerMode;
import com.hihonor.penkit.impl.note.observer.ElementParamsObserver;
import com.hihonor.penkit.impl.note.observer.ICloseAmplifierObserver;
import com.hihonor.penkit.impl.note.observer.ISelectedShapeObserver;
import com.hihonor.penkit.impl.note.observer.PaintParamsObserver;
import com.hihonor.penkit.impl.note.observer.StartDrawObserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tool box parameters of one note (current paint, last paint of each pen action, layer mode, eraser)
 * and the observers that are told when they change.
 */
public class ToolBoxParamsObservable {
    /**
     * Copy-on-write lists let an observer add or remove observers while being notified: each loop
     * walks the list as it was when the loop began. addIfAbsent keeps every observer in a list
     * once.
     */
    private final CopyOnWriteArrayList<ISelectedShapeObserver> selectedShapeObservers = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ICloseAmplifierObserver> closeAmplifierObservers =
            new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ElementParamsObserver> elementParamsObservers = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<StartDrawObserver> startDrawObservers = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<PaintParamsObserver> paintParamsObservers = new CopyOnWriteArrayList<>();
    // last paint set for each pen action
    private final Map<Integer, PaintParams> paints = new ConcurrentHashMap<>();
    private PaintParams currentPaint;
    private NoteLayerMode layerMode = NoteLayerMode.DEFAULT;
    // eraser action and eraser width
    private int currentIndex;
    private float scale;

    public PaintParams getCurrentPaint() {
        return currentPaint;
    }

    /**
     * Makes the paint current, keeps it as the paint of its pen action and notifies the paint observers.
     *
     * @param paintParams the paint
     */
    public void setPaint(PaintParams paintParams) {
        // The paint is stored before observers run, so an observer calling getCurrentPaint or
        // getPaint sees the new one.
        currentPaint = paintParams;
        paints.put(paintParams.getPenAction(), paintParams);
        for (PaintParamsObserver observer : paintParamsObservers) {
            // Observers run on the caller's thread, in the order they were added.
            observer.upDataPaintParams(paintParams);
        }
    }

    /**
     * Returns null for a pen action that has had no paint.
     */
    public PaintParams getPaint(int penAction) {
        return paints.get(penAction);
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Tells the start draw observers that drawing starts with the tool.
     *
     * @param index the tool type
     */
    public void notifyStartDraw(int index) {
        for (StartDrawObserver observer : startDrawObservers) {
            observer.onStartDraw(index);
        }
    }

    public NoteLayerMode getLayerMode() {
        return layerMode;
    }

    /**
     * Sets the layer mode and notifies the element params observers.
     *
     * @param layerMode the layer mode
     */
    public void setLayerMode(NoteLayerMode layerMode) {
        // Stored before observers run, so an observer calling getLayerMode sees the new mode.
        this.layerMode = layerMode;
        for (ElementParamsObserver observer : elementParamsObservers) {
            observer.upDataElementParams(layerMode);
        }
    }

    /**
     * Adding an observer that is already in the list does nothing.
     */
    public void addSelectedShapeObserver(ISelectedShapeObserver observer) {
        selectedShapeObservers.addIfAbsent(observer);
    }

    public void delSelectedShapeObserver(ISelectedShapeObserver observer) {
        selectedShapeObservers.remove(observer);
    }

    public void addCloseAmplifierObserver(ICloseAmplifierObserver observer) {
        closeAmplifierObservers.addIfAbsent(observer);
    }

    public void delCloseAmplifierObserver(ICloseAmplifierObserver observer) {
        closeAmplifierObservers.remove(observer);
    }

    public void addElementParamsObserver(ElementParamsObserver observer) {
        elementParamsObservers.addIfAbsent(observer);
    }

    public void delElementParamsObserver(ElementParamsObserver observer) {
        elementParamsObservers.remove(observer);
    }

    public void addStartDrawObserver(StartDrawObserver observer) {
        startDrawObservers.addIfAbsent(observer);
    }

    public void delStartDrawObserver(StartDrawObserver observer) {
        startDrawObservers.remove(observer);
    }

    public void addPaintParamsObserver(PaintParamsObserver observer) {
        paintParamsObservers.addIfAbsent(observer);
    }

    public void delPaintParamsObserver(PaintParamsObserver observer) {
        paintParamsObservers.remove(observer);
    }

    /**
     * Drops all observers.
     */
    public void release() {
        // Only the observers go; the current paint, the paints per pen action and the layer mode
        // stay.
        selectedShapeObservers.clear();
        closeAmplifierObservers.clear();
        elementParamsObservers.clear();
        startDrawObservers.clear();
        paintParamsObservers.clear();
    }
}
