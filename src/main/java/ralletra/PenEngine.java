/*
 * Saves strokes to a path and loads them back, typed only as Object.
 */
package ralletra;

public interface PenEngine {
    boolean saveGraffiti(String path, Object strokes);

    Object loadStrokes(String filePath);
}
