/*
 * Keeps the note's regular elements and its floating clip elements in two lists, each sorted
 * ascending by sort weight, plus a cache of the elements that overlap the view bounds.
 * collectVisible rebuilds that cache, and the hit tests, counting, lasso search and draft reload
 * read only the cache, so they reflect the last rebuild. Adding or replacing elements sets the
 * dirty flag, and changes notify both refresh listeners. A weight at or above the top-layer
 * threshold puts an element in the upper (pinned) layer.
 */
package com.hihonor.penkit.impl.note.element.core;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.Editable;
import android.text.TextUtils;

import app.draw.ClipElement;
import app.draw.DraftElement;
import app.draw.Element;
import app.draw.ImageElement;
import app.draw.MathElement;
import app.draw.TextElement;

import com.hihonor.penkit.impl.utils.TextStyleUtil;
import com.hihonor.penkit.impl.utils.Utils;

import sticker.model.StickerElement;
import sticker.model.StickerTemplate;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ElementManager {
    /**
     * Weights at or above this value count as pinned to the top layer. Floating elements start at
     * 1000000, so they land there too.
     */
    private static final float TOP_LAYER_ORDER = 10000;
    /**
     * Kept ascending by sort weight. Copy-on-write lets callers iterate a snapshot while elements
     * are added or removed.
     */
    private final CopyOnWriteArrayList<Element> elements = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ClipElement> floatElements = new CopyOnWriteArrayList<>();
    /**
     * Filled by collectVisible with regular elements first, then floating ones. The hit tests scan
     * it from the end so the last-drawn element is found first.
     */
    private final List<Element> visibleElements = new LinkedList<>();
    private final ElementBounds viewBounds;
    /**
     * Starts true so that the first collectVisible call builds the cache.
     */
    private boolean dirty = true;
    private RefreshListener refreshListener;
    private RefreshListener topRefreshListener;

    public ElementManager(ElementBounds elementBounds) {
        this.viewBounds = elementBounds;
    }

    // elements ordered at or above the threshold form the upper layer
    private boolean isPinnedToTop(Element element) {
        return element.getSortWeight() >= TOP_LAYER_ORDER;
    }

    /**
     * All the comparators below order ascending by sort weight, using Float.compare for a total
     * order.
     */
    private static int compareByOrder(Element leftHand, Element rightHand) {
        return Float.compare(leftHand.getSortWeight(), rightHand.getSortWeight());
    }

    private static int compareFloatByOrder(ClipElement leftHand, ClipElement rightHand) {
        return Float.compare(leftHand.getSortWeight(), rightHand.getSortWeight());
    }
    private static int compareByScore(Element leftHand, Element rightHand) {
        return Float.compare(leftHand.getSortWeight(), rightHand.getSortWeight());
    }

    private static int compareByIndex(Element leftHand, Element rightHand) {
        return Float.compare(leftHand.getSortWeight(), rightHand.getSortWeight());
    }

    private static int compareFloatByIndex(ClipElement leftHand, ClipElement rightHand) {
        return Float.compare(leftHand.getSortWeight(), rightHand.getSortWeight());
    }

    // returns true when the element's kind is not enabled in the mask, i.e. it must be skipped
    private boolean isExcludedByTypeMask(Element element, int typeMask) {
        // Mask bit 2 selects images, bit 4 text and bit 0x10 math, and every other element kind
        // passes. For example, mask 6 keeps images and text but skips math.
        if (element instanceof ImageElement) {
            return (typeMask & 2) == 0;
        } else if (element instanceof TextElement) {
            return (typeMask & 4) == 0;
        } else if (element instanceof MathElement) {
            return (typeMask & 0x10) == 0;
        } else {
            return false;
        }
    }

    /**
     * A weight of 0 or less means none was assigned. The element then goes on top with the last
     * weight plus 1 (last 7 gives 8), or 1 when the list is empty, and appending keeps the list
     * sorted. If the last element is pinned, for example at 10002, the new one becomes 10003 and
     * is pinned too. A positive weight is kept and the list is re-sorted.
     */
    public void addElement(Element element) {
        if (element.getSortWeight() <= 0) {
            if (elements.isEmpty()) {
                element.setSortWeight(1);
            } else {
                float order = elements.get(elements.size() - 1).getSortWeight() + 1;
                element.setSortWeight(order);
            }
            elements.add(element);
        } else {
            elements.add(element);
            elements.sort((o1, o2) -> compareByOrder(o1, o2));
        }

        dirty = true;
        notifyChanged();
    }

    public void addFloatElement(ClipElement element) {
        if (element.getSortWeight() <= 0) {
            if (floatElements.isEmpty()) {
                // Floating elements number from 1000000, above the pinned threshold, so
                // collectVisible sorts them into the pinned list.
                element.setSortWeight(1000000);
            } else {
                float order = floatElements.get(floatElements.size() - 1).getSortWeight() + 1;
                element.setSortWeight(order);
            }
            floatElements.add(element);
        } else {
            floatElements.add(element);
            floatElements.sort((o1, o2) -> compareFloatByOrder(o1, o2));
        }

        dirty = true;
        notifyChanged();
    }

    /**
     * Float.MIN_VALUE, the smallest positive float, marks a new element that has not been changed.
     * It is placed just above the last unpinned visible element. A changed element goes either
     * above every pinned visible element or below the first unpinned one. Any other element keeps
     * its weight and the list is re-sorted. collectVisible rebuilds the cache here, and when it
     * returns nothing the weight falls back to 1 (or 10000 for the top case).
     */
    public void addMovableElement(Element element) {
        if (element.getSortWeight() == Float.MIN_VALUE && !element.isChanged()) {
            List<Element> visibleElements = collectVisible(false);
            if (visibleElements.isEmpty()) {
                element.setSortWeight(1);
            } else {
                float order = visibleElements.get(visibleElements.size() - 1).getSortWeight() + 1;
                element.setSortWeight(order);
            }
            elements.add(element);
            elements.sort((o1, o2) -> compareByScore(o1, o2));
        } else if (element.isChanged()) {
            if (element.isTop()) {
                List<Element> visibleElements = collectVisible(true);
                if (visibleElements.isEmpty()) {
                    element.setSortWeight(TOP_LAYER_ORDER);
                } else {
                    // The result is at least 10001. Pinned visible weights [10000, 10004] give
                    // 10005, and an unpinned last weight such as 50 is lifted to 10001.
                    float order = Math.max(visibleElements.get(visibleElements.size() - 1).getSortWeight(), TOP_LAYER_ORDER) + 1;
                    element.setSortWeight(order);
                }
                elements.add(element);
            } else {
                List<Element> visibleElements = collectVisible(false);
                if (visibleElements.isEmpty()) {
                    element.setSortWeight(1);
                } else {
                    float firstOrder = visibleElements.get(0).getSortWeight();
                    // First visible weight 3 gives 2. If the element's own weight is already in
                    // the pinned range it is reset to 1 instead. It is inserted at index 0 without
                    // a re-sort.
                    element.setSortWeight(isPinnedToTop(element) ? 1 : firstOrder - 1);
                }
                elements.add(0, element);
            }
        } else {
            elements.add(element);
            elements.sort((o1, o2) -> compareByScore(o1, o2));
        }

        dirty = true;
        notifyChanged();
    }

    /**
     * Returns -1 when there are no regular elements, otherwise the lowest weight, since the list
     * is sorted ascending. Floating elements are not considered.
     */
    public float getFirstOrder() {
        if (elements.isEmpty()) {
            return -1;
        }

        return elements.get(0).getSortWeight();
    }

    /**
     * Returns null when the id is in neither list; otherwise it returns the element converted to
     * its stored form.
     */
    public StickerElement getData(String elementId) {
        Element element = findElement(elementId);
        if (element == null) {
            return null;
        }
        return ElementStorage.toData(element);
    }

    /**
     * Searches regular elements, then floating ones, and returns the first element whose uuid
     * equals the id, or null.
     */
    public Element findElement(String elementId) {
        for (Element element : elements) {
            if (element.getUuid().equals(elementId)) {
                return element;
            }
        }
        for (Element element : floatElements) {
            if (element.getUuid().equals(elementId)) {
                return element;
            }
        }
        return null;
    }

    /**
     * Returns the ids of cached visible elements, in cache order, whose area overlaps the closed
     * lasso path. Each path becomes a Region clipped to its bounding box, with coordinates
     * truncated to int. Text elements use their highlight path. Other elements use a region from
     * Utils and, when that is null, an empty region that never overlaps.
     */
    public List<String> findIdsInPath(Context context, Path pathArea, int typeMask) {
        Region targetRegion = new Region();
        RectF bounds = new RectF();
        pathArea.computeBounds(bounds, false);
        targetRegion.setPath(pathArea, new Region((int) bounds.left,
                (int) bounds.top,
                (int) bounds.right,
                (int) bounds.bottom));

        List<String> foundIds = new ArrayList<>();
        for (Element element : visibleElements) {
            if (isExcludedByTypeMask(element, typeMask)) {
                continue;
            }

            Region elementRegion = new Region();
            if (element instanceof TextElement) {
                TextElement textElement = (TextElement) element;
                Path highlightPath = textElement.buildHighlightPath(context);
                highlightPath.computeBounds(bounds, false);
                elementRegion.setPath(highlightPath, new Region((int) bounds.left,
                        (int) bounds.top,
                        (int) bounds.right,
                        (int) bounds.bottom));
            } else {
                Region pathRegion = Utils.getRegionFromPath(element.getPath());
                if (pathRegion != null) {
                    elementRegion = pathRegion;
                }
            }
            // Region.op replaces elementRegion with the intersection and returns true only when
            // that intersection is non-empty.
            if (elementRegion.op(targetRegion, Region.Op.INTERSECT)) {
                foundIds.add(element.getUuid());
            }
        }
        return foundIds;
    }

    /**
     * Scans the cache from the topmost element down. The first element whose path contains the
     * point and whose type matches is removed from the cache and the regular list and returned.
     * Returns null when nothing matches.
     */
    public Element removeAt(float xPos, float yPos, ElementType targetType) {
        int count = visibleElements.size();
        for (int i = count - 1; i >= 0; i--) {
            Element element = visibleElements.get(i);
            if (!Utils.isInPath(element.getPath(), xPos, yPos) ||
                    !targetType.matches(element)) {
                continue;
            }
            visibleElements.remove(element);
            elements.remove(element);
            return element;
        }
        return null;
    }

    /**
     * Searches the cache for a draft element with this id. TextUtils.equals also accepts null ids.
     * The first match has its bitmap reloaded, and the listeners are then notified.
     */
    public void reloadDraftBitmap(String elementId) {
        int count = visibleElements.size();
        for (int i = count - 1; i >= 0; i--) {
            Element element = visibleElements.get(i);
            if (!(element instanceof DraftElement) ||
                    !TextUtils.equals(element.getUuid(), elementId)) {
                continue;
            }
            ((DraftElement) element).reloadBitmap();
            notifyChanged();
            return;
        }
    }

    /**
     * Counts only cached visible elements, so matching elements outside the view are not included.
     */
    public int countMatching(ElementType type) {
        int matchCount = 0;
        for (int i = visibleElements.size() - 1; i >= 0; i--) {
            Element element = visibleElements.get(i);
            element.getBounds();
            if (type.matches(element)) {
                matchCount++;
            }
        }
        return matchCount;
    }

    /**
     * Replaces all content. ClipElement items go to the floating list and the rest to the regular
     * list, and each list is sorted ascending. The cache is emptied and stays empty until the next
     * collectVisible.
     */
    public void setElements(List<Element> items) {
        elements.clear();
        floatElements.clear();
        for (Element item : items) {
            if (item instanceof ClipElement) {
                floatElements.add((ClipElement) item);
            } else {
                elements.add(item);
            }
        }

        if (!elements.isEmpty()) {
            elements.sort((o1, o2) -> compareByIndex(o1, o2));
        }

        if (!floatElements.isEmpty()) {
            floatElements.sort((o1, o2) -> compareFloatByIndex(o1, o2));
        }

        visibleElements.clear();
        dirty = true;
        notifyChanged();
    }

    /**
     * Same topmost-first point test as removeAt, but it returns the hit without removing it.
     */
    public Element findAt(float xPos, float yPos, ElementType targetType) {
        int count = visibleElements.size();
        for (int i = count - 1; i >= 0; i--) {
            Element element = visibleElements.get(i);
            if (!Utils.isInPath(element.getPath(), xPos, yPos) ||
                    !targetType.matches(element)) {
                continue;
            }
            return element;
        }
        return null;
    }

    /**
     * Skips ids that are missing or not text. Each text element's styled text is copied into an
     * Editable, recoloured and set back. Returns the stored data of the changed elements, or null
     * when none changed.
     */
    public StickerTemplate applyTextColor(List<String> elementIds, int newColor) {
        List<StickerElement> stickerElements = new ArrayList<>();
        boolean isChanged = false;
        for (String elementId : elementIds) {
            Element element = findElement(elementId);
            if (!(element instanceof TextElement)) {
                continue;
            }
            TextElement textElement = (TextElement) element;
            Editable editable = Editable.Factory.getInstance().newEditable(textElement.getText());
            TextStyleUtil.setTextColor(editable, newColor);
            textElement.setText(editable);
            stickerElements.add(ElementStorage.toData(element));
            isChanged = true;
        }
        if (isChanged) {
            notifyChanged();
        }
        return stickerElements.isEmpty() ? null : new StickerTemplate(stickerElements);
    }

    /**
     * A new list with regular elements first, then floating ones, so changing it leaves the
     * manager's lists untouched.
     */
    public List<Element> getAllElements() {
        List<Element> allElements = new ArrayList<>();
        allElements.addAll(elements);
        allElements.addAll(floatElements);
        return allElements;
    }

    /**
     * Notifies the main listener first, then the top-layer listener; either may be null.
     */
    public void notifyChanged() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }

        if (topRefreshListener != null) {
            topRefreshListener.onRefresh();
        }
    }

    /**
     * A null element is ignored. A ClipElement is also taken out of the floating list.
     */
    public void removeElement(Element element) {
        if (element == null) {
            return;
        }
        visibleElements.remove(element);
        elements.remove(element);
        if (element instanceof ClipElement) {
            floatElements.remove(element);
        }
        notifyChanged();
    }

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void setTopRefreshListener(RefreshListener listener) {
        topRefreshListener = listener;
    }

    /**
     * Returns -1 when empty, otherwise the highest regular weight, because the list is sorted
     * ascending.
     */
    public float getMaxOrder() {
        if (elements.isEmpty()) {
            return -1;
        }

        return elements.get(elements.size() - 1).getSortWeight();
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<ClipElement> getFloatElements() {
        return floatElements;
    }

    /**
     * When dirty, it rebuilds the cache from every regular element and then every floating element
     * whose bounds overlap the view rectangle. It splits them into pinned and unpinned lists, each
     * in ascending weight, and returns the requested list. When not dirty, it returns a new empty
     * list and leaves the cache as it was.
     */
    public List<Element> collectVisible(boolean isPinned) {
        List<Element> unpinnedList = new ArrayList<>();
        List<Element> pinnedList = new ArrayList<>();
        if (!dirty) {
            return isPinned ? pinnedList : unpinnedList;
        }

        visibleElements.clear();
        for (Element element : elements) {
            RectF elementRectF = element.getBounds();
            // RectF.intersects uses strict comparisons, so an element that only touches the edge
            // is skipped. With a view from 0 to 800, an element starting at left 800 is not
            // visible.
            if (!RectF.intersects(viewBounds.getBounds(), elementRectF)) {
                continue;
            }

            visibleElements.add(element);
            if (isPinnedToTop(element)) {
                pinnedList.add(element);
            } else {
                unpinnedList.add(element);
            }
        }

        for (ClipElement element : floatElements) {
            RectF elementRectF = element.getBounds();
            if (!RectF.intersects(viewBounds.getBounds(), elementRectF)) {
                continue;
            }

            visibleElements.add(element);
            if (isPinnedToTop(element)) {
                pinnedList.add(element);
            } else {
                unpinnedList.add(element);
            }
        }

        return isPinned ? pinnedList : unpinnedList;
    }
}
