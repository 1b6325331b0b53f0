/*
 * Records stroke counts as undo marks and keeps a cursor, lastStart, on one of them. addMark cuts
 * off marks past the cursor, drops a last mark that only non-painting strokes follow, then appends
 * the current count and clears pending. seekBefore and seekAfter move the cursor to the last mark
 * below a stroke position, with the pending flag deciding whether a mark equal to that position
 * counts as below.
 */
package com.hihonor.penkit.impl.hnpaint.handwriting;

import java.util.ArrayList;

/**
 * UndoMarks, for undo operation marked
 */

public class UndoMarks {
    public boolean pending;
    /**
     * Raw list of boxed stroke counts; every read casts back to int.
     */
    private ArrayList marks = new ArrayList();
    /**
     * Cursor mark; 0 means before the first mark, which makes trimMarks drop every mark.
     */
    public int lastStart = 0;
    public int size = 0;

    /**
     * Whether no painting stroke follows the last mark
     *
     * @param strokes param strokes
     * @return result
     */
    private boolean isCoveredBy(ArrayList<StrokeSegment> strokes) {
        if (marks == null || strokes == null) {
            return false;
        }
        final int total = strokes.size();
        if (marks.size() > 0) {
            int last = (int) marks.get(marks.size() - 1);
            // A mark at or past the stroke count has no strokes after it, so nothing covers it.
            if (last >= total) {
                return false;
            }
            // With marks [2, 5] and five strokes where index 5 is absent, total 5 returns false
            // above; with six strokes it is true only if stroke 5 has paint false.
            for (int i = last; i < total; i++) {
                if (strokes.get(i).paint) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * set to pending
     *
     * @param pending pending flag
     */
    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * records the current stroke count as a mark
     *
     * @param strokes param strokes
     */
    public void addMark(final ArrayList<StrokeSegment> strokes) {
        if (strokes == null) {
            return;
        }
        int total = strokes.size();
        // Runs before lastStart changes, so it trims against the previous cursor.
        trimMarks();
        lastStart = total;
        size = lastStart;
        // Replaces a last mark followed only by non-painting strokes rather than keeping both.
        if (isCoveredBy(strokes)) {
            marks.remove(marks.size() - 1);
        }
        marks.add(total);
        pending = false;
    }

    /**
     * seek before
     *
     * @param pos operation position
     */
    public void seekBefore(int pos) {
        if (marks.size() > 0) {
            int total = marks.size();
            // With marks [3, 7, 10] and pos 7, not pending stops at 7 leaving lastStart 3, while
            // pending passes 7 and stops at 10 leaving 7; if no mark stops the loop, lastStart
            // ends on the last mark.
            for (int i = 0; i < total; i++) {
                if (!pending) {
                    if (pos <= (int) marks.get(i)) {
                        // A position at or before the first mark resets the cursor to 0.
                        if (i == 0) {
                            lastStart = 0;
                        }
                        return;
                    } else {
                        lastStart = (int) marks.get(i);
                    }
                } else {
                    if (pos < (int) marks.get(i)) {
                        if (i == 0) {
                            lastStart = 0;
                        }
                        return;
                    } else {
                        lastStart = (int) marks.get(i);
                    }
                }
            }
        }
    }

    /**
     * if contains mark or not
     *
     * @param pos operation position
     * @return result
     */
    public boolean containsMark(int pos) {
        boolean result = false;
        if (marks.size() > 0) {
            int total = marks.size();
            for (int i = 0; i < total; i++) {
                if (pos == (int) marks.get(i)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * seek after position
     *
     * @param pos operation position
     */
    public void seekAfter(int pos) {
        if (marks.size() > 0) {
            int total = marks.size();
            for (int i = 0; i < total; i++) {
                // Same walk as seekBefore with the pending test reversed, so pending here treats
                // an equal mark as a stop.
                if (pending) {
                    if (pos <= (int) marks.get(i)) {
                        if (i == 0) {
                            lastStart = 0;
                        }
                        return;
                    } else {
                        lastStart = (int) marks.get(i);
                    }
                } else {
                    if (pos < (int) marks.get(i)) {
                        if (i == 0) {
                            lastStart = 0;
                        }
                        return;
                    } else {
                        lastStart = (int) marks.get(i);
                    }
                }
            }
        }
    }

    public boolean isPending() {
        return pending;
    }

    public void trimMarks() {
        if (lastStart == 0) {
            marks.clear();
        } else {
            // lastStart is boxed and matched by equality; if no mark equals it, no marks are
            // removed.
            int index = marks.indexOf(lastStart);
            if (index != -1) {
                for (int i = marks.size() - 1; i > index; i--) {
                    marks.remove(i);
                }
            }
        }
    }
}
