/*
 * Groups recognised handwriting rows into one paragraph by geometry, then uses an erase path to
 * find the words it covers and works out how each following word must shift to close the gap.
 * addRow grows mParagraphRange one row at a time and may close the paragraph. calcIntersection
 * fills mDeleteRange with one rectangle per touched row, then calls calcOffsetRange, which fills
 * mOffsetBeans with per-word x/y shifts and wraps words to the next row when they don't fit.
 * mDeleteRange is cleared on every calcIntersection call, but mOffsetBeans is only rebuilt when
 * some word is hit.
 */
package com.hihonor.featurelayer.sharedfeature.note.params;

import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Paragraph {
    private static final String TAG = "Paragraph";

    /**
     * Lower bound for getAverageWordWidth, and its result when there are no rows, so the addRow
     * tolerances never shrink below this many units.
     */
    private static final float MIN_AVERAGE_WORD_WIDTH = 35;

    /**
     * Punctuation that calcOffsetRange aligns by bottom edge when moving it.
     */
    private static final String[] DOWN_PUNCTUATIONS = {
            "，", "。", "；", "、", ",", ".", ";", "..."};

    /**
     * Punctuation that calcOffsetRange aligns by top edge; other words are aligned by vertical
     * centre.
     */
    private static final String[] UP_PUNCTUATIONS = {
            "\"", "'", "“", "”"};

    private final List<Row> mRowList = new ArrayList<>();

    /**
     * Union of every accepted row's bounds. It starts empty, so the first union simply takes the
     * first row's rectangle.
     */
    private RectF mParagraphRange = new RectF();

    /**
     * Once set, addRow rejects every further row.
     */
    private boolean mParagraphEnd = false;

    private List<RectF> mDeleteRange = new ArrayList<>();

    private final ArrayList<OffsetBean> mOffsetBeans = new ArrayList<>();

    /**
     * Every paragraph starts with one row, so mRowList is non-empty after construction.
     */
    public Paragraph(Row row) {
        mRowList.add(row);
        mParagraphRange.union(row.getBoundingBox().getRectF());
    }

    /**
     * Walks the words after the last deleted one. Each word is placed at startLeft on target row
     * `line`, starting at the left edge of the first delete rectangle. It is aligned vertically to
     * the reference word deleteTextEndIndex, which starts as the first deleted word moved left
     * past any punctuation.
     */
    private void calcOffsetRange(int[] firstDeleteWord, int[] lastDeleteWord) {
        mOffsetBeans.clear();

        float offsetYMinus = 0;

        // 目标行：后续的词依次移入此行
        int line = firstDeleteWord[0];
        // 待移动词所在的行与位置，从最后一个被删词之后开始
        int currentLine = lastDeleteWord[0];
        int word = lastDeleteWord[1] + 1;

        float startLeft = mDeleteRange.get(0).left;//起始必然是被删除词的左侧

        // 用以计算纵向偏移的参照词位置
        int[] deleteTextEndIndex = {firstDeleteWord[0], getCorrectIndex(firstDeleteWord)};
        // Both indices only grow. A word too wide even at the paragraph's left edge keeps
        // advancing `line` until the loop ends.
        while (line < mRowList.size() && currentLine < mRowList.size()) {
            List<HnWord> words = mRowList.get(currentLine).getWords();
            if (word >= words.size()) {
                currentLine++;
                word = 0;
                continue;
            }
            HnWord upCheckWord = mRowList.get(currentLine).getWords().get(word);
            if (isDownPunctuation(upCheckWord.getLabel()) || isUpPunctuation(upCheckWord.getLabel())) {
                // While the reference is still the first deleted word, a punctuation mark being
                // moved aligns to the text word before it instead.
                if (deleteTextEndIndex[0] == firstDeleteWord[0] && deleteTextEndIndex[1] == firstDeleteWord[1] && firstDeleteWord[1] > 0) {
                    deleteTextEndIndex[1] = getCorrectIndex(new int[]{firstDeleteWord[0], firstDeleteWord[1] - 1});
                }
            }
            HnWord deleteWord = mRowList.get(deleteTextEndIndex[0]).getWords().get(deleteTextEndIndex[1]);
            float wordMoveTop;
            // Example: reference bottom 120 and comma bottom 110 give wordMoveTop 10, so the comma
            // sits on the reference word's baseline.
            if (isDownPunctuation(upCheckWord.getLabel())) {
                float firstDeleteWordBottom = deleteWord.getBoundingBox().getRectF().bottom;
                float currentWordBottom = upCheckWord.getBoundingBox().getRectF().bottom;
                wordMoveTop = firstDeleteWordBottom - currentWordBottom;
            } else if (isUpPunctuation(upCheckWord.getLabel())) {
                float firstDeleteWordTop = deleteWord.getBoundingBox().getRectF().top;
                float currentWordTop = upCheckWord.getBoundingBox().getRectF().top;
                wordMoveTop = firstDeleteWordTop - currentWordTop;
            } else {
                float firstDeleteWordCenter = deleteWord.getBoundingBox().getRectF().centerY();
                float currentWordCenter = upCheckWord.getBoundingBox().getRectF().centerY();
                wordMoveTop = firstDeleteWordCenter - currentWordCenter;
            }
            // offsetYMinus adds the forward offsets of earlier words placed in this run.
            float offsetY = wordMoveTop + offsetYMinus;
            boolean isInRange = true;
            for (int i = word; i < words.size(); i++) {
                HnWord currentWord = mRowList.get(currentLine).getWords().get(i);
                float wordLength = currentWord.getBoundingBox().getRectF().width();

                // Fit check against the space left to the paragraph's right edge. The first word
                // that doesn't fit becomes the start word for the next target line.
                if ((wordLength + currentWord.getWordSpace()) > (mParagraphRange.right - startLeft)) {
                    word = i;
                    isInRange = false;
                    break;
                }
                OffsetBean offsetBean = new OffsetBean();
                offsetBean.range = currentWord.getBoundingBox().getRectF();
                // The first word placed on a row gets no leading space; later ones add their own
                // word space. Example: startLeft 100, word left 300 gives offsetX −200.
                if (startLeft == mDeleteRange.get(0).left || startLeft == mParagraphRange.left) {
                    offsetBean.offsetX = startLeft - currentWord.getBoundingBox().getRectF().left;
                } else {
                    offsetBean.offsetX = startLeft - currentWord.getBoundingBox().getRectF().left + currentWord.getWordSpace();
                }
                offsetBean.offsetY = offsetY;
                mOffsetBeans.add(offsetBean);
                // Forward offsets accumulate only for words that are not the first one placed on
                // the current row.
                if (Float.compare(startLeft, mDeleteRange.get(0).left) != 0 && Float.compare(startLeft, mParagraphRange.left) != 0) {
                    offsetYMinus = currentWord.getForwardOffset() + offsetYMinus;
                }
                // The next word starts at this word's shifted right edge.
                startLeft = offsetBean.offsetX + offsetBean.range.right;
            }
            if (isInRange) {//当前行的词都已处理完
                currentLine++;
                word = 0;
            } else {
                // 放不下的词移入下一行的行首
                line++;
                // On the new target line, alignment is measured against its first word, starting
                // from the paragraph's left edge.
                deleteTextEndIndex = new int[]{line, 0};
                startLeft = mParagraphRange.left;
                offsetYMinus = 0;
            }
        }

    }

    /**
     * Example: paragraph height 300 over 3 rows gives 100. This is used as the allowed vertical
     * gap in addRow.
     */
    private float getAverageRowHeight() {
        if (mRowList.size() == 0) {
            return 0;
        }
        return mParagraphRange.height() / mRowList.size();
    }

    /**
     * Mean of each row's average word size, floored. Example: rows averaging 20 and 30 give 25,
     * which is raised to 35.
     */
    private float getAverageWordWidth() {
        if (mRowList.size() == 0) {
            return MIN_AVERAGE_WORD_WIDTH;
        }
        float averageWordWidth = 0;
        for (Row row : mRowList) {
            averageWordWidth = averageWordWidth + row.getAverageHnWordSize();
        }
        return Math.max(MIN_AVERAGE_WORD_WIDTH, averageWordWidth / mRowList.size());
    }

    /**
     * For punctuation, returns the nearest non-punctuation word to its left in the same row. If
     * the word is first in its row, or everything to its left is punctuation, the original index
     * is returned.
     */
    private int getCorrectIndex(int[] index) {
        int line = index[0];
        int word = index[1];
        HnWord curWord = mRowList.get(line).getWords().get(word);
        //标点符号向上获取位置
        if (isUpPunctuation(curWord.getLabel()) || isDownPunctuation(curWord.getLabel())) {
            int tempWord = word;
            if (tempWord <= 0) {
                return word;
            }
            tempWord -= 1;
            //上一个标点符号向左获取有效位置
            while (tempWord >= 0) {
                HnWord indexWord = mRowList.get(line).getWords().get(tempWord);
                if (!isUpPunctuation(indexWord.getLabel()) && !isDownPunctuation(indexWord.getLabel())) {
                    return tempWord;
                }
                tempWord -= 1;
            }
        }
        return word;
    }

    /**
     * Word bounds are scaled by density into the path's coordinate space before the two shapes are
     * intersected.
     */
    private boolean hasPathIntersectingRect(Path path, RectF wordBounds, float density) {
        RectF correctWordBounds = new RectF(wordBounds.left * density, wordBounds.top * density, wordBounds.right * density, wordBounds.bottom * density);

        Path rectPath = new Path();
        rectPath.addRect(correctWordBounds, Path.Direction.CW);

        // 检查路径与边界矩形是否相交
        Path results = new Path();
        results.op(path, rectPath, Path.Op.INTERSECT);
        return !results.isEmpty();
    }

    private boolean isDownPunctuation(String label) {
        for (String s : DOWN_PUNCTUATIONS) {
            if (s.equals(label)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the two left edges differ by more than wordLength.
     */
    private boolean isOverRange(float left1, float left2, float wordLength) {
        return Math.abs(left1 - left2) > wordLength;
    }

    private boolean isUpPunctuation(String label) {
        for (String s : UP_PUNCTUATIONS) {
            if (s.equals(label)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns whether the row was accepted into this paragraph. A row is refused if the paragraph
     * is closed or the row starts more than one average row height below the paragraph.
     */
    public boolean addRow(Row row) {
        if (mParagraphEnd) {
            return false;
        }
        RectF rowRect = row.getBoundingBox().getRectF();
        float averageRowHeight = getAverageRowHeight();
        if (mParagraphRange.bottom + averageRowHeight < rowRect.top) {
            return false;
        }
        float averageWordWidth = getAverageWordWidth();
        // Example with an average word width of 40: the second row's left edge must lie within 120
        // left of, to 20 right of, the first row's left edge. Later rows must sit within 20 either
        // way.
        if (mRowList.size() == 1) {
            if (mParagraphRange.left - rowRect.left < -averageWordWidth / 2 || mParagraphRange.left - rowRect.left > averageWordWidth * 3) {
                return false;
            }
        } else {
            if (isOverRange(mParagraphRange.left, rowRect.left, averageWordWidth / 2)) {
                return false;
            }
        }
        if (mRowList.size() == 1) {
            // A second row that lies wholly below and extends at least one word past the first
            // row's right edge closes the paragraph without being added.
            if (rowRect.right - mParagraphRange.right >= averageWordWidth && rowRect.top > mParagraphRange.bottom) {
                mParagraphEnd = true;
                return false;
            }
        }
        // A row ending two or more words short of the right edge is still added, but it closes the
        // paragraph.
        if (mParagraphRange.right - rowRect.right >= 2 * averageWordWidth) {
            mParagraphEnd = true;
        }
        mRowList.add(row);
        mParagraphRange.union(row.getBoundingBox().getRectF());
        return true;
    }

    /**
     * Returns true if exactly one word was hit, or if there are no rows. Returns false when
     * nothing or several words were hit.
     */
    public boolean calcIntersection(Path path, float density) {
        mDeleteRange.clear();
        if (mRowList.isEmpty()) {
            Log.w(TAG, "calcIntersection: mRowList is empty");
            return true;
        }
        int[] firstDeleteWord = null;
        int[] lastDeleteWord = null;
        // Scans in row-major order, so the first and last hits bound a reading-order span.
        for (int line = 0; line < mRowList.size(); line++) {
            List<HnWord> rowWords = mRowList.get(line).getWords();

            if (rowWords.isEmpty()) {
                continue;
            }

            for (int word = 0; word < rowWords.size(); word++) {
                HnWord rowWord = rowWords.get(word);
                if (hasPathIntersectingRect(path, rowWord.getBoundingBox().getRectF(), density)) {
                    if (firstDeleteWord == null) {
                        firstDeleteWord = new int[]{line, word};
                        // 仅命中一个词时首尾为同一数组
                        lastDeleteWord = firstDeleteWord;
                    } else {
                        lastDeleteWord = new int[]{line, word};
                    }
                }
            }
        }
        if (firstDeleteWord == null || lastDeleteWord == null) {
            return false;
        }

        // Identity comparison: the two references are the same array only when a single word was
        // hit.
        if (firstDeleteWord == lastDeleteWord) {
            List<HnWord> rowWords = mRowList.get(firstDeleteWord[0]).getWords();
            mDeleteRange.add(rowWords.get(firstDeleteWord[1]).getBoundingBox().getRectF());
        } else {
            for (int i = firstDeleteWord[0]; i <= lastDeleteWord[0]; i++) {
                Row row = mRowList.get(i);
                List<HnWord> rowWords = row.getWords();
                if (rowWords.isEmpty()) {
                    continue;
                }
                // On a single row, every word from the first to the last hit is covered, including
                // unhit words between them. Middle rows contribute their whole bounding box.
                if (firstDeleteWord[0] == lastDeleteWord[0]) {
                    RectF deleteRange = new RectF();
                    for (int j = firstDeleteWord[1]; j <= lastDeleteWord[1]; j++) {
                        HnWord rowWord = rowWords.get(j);
                        deleteRange.union(rowWord.getBoundingBox().getRectF());
                    }
                    mDeleteRange.add(deleteRange);
                } else if (i == firstDeleteWord[0]) {
                    RectF deleteRange = new RectF();
                    for (int j = firstDeleteWord[1]; j < rowWords.size(); j++) {
                        HnWord rowWord = rowWords.get(j);
                        deleteRange.union(rowWord.getBoundingBox().getRectF());
                    }
                    mDeleteRange.add(deleteRange);
                } else if (i == lastDeleteWord[0]) {
                    RectF deleteRange = new RectF();
                    for (int j = 0; j <= lastDeleteWord[1]; j++) {
                        HnWord rowWord = rowWords.get(j);
                        deleteRange.union(rowWord.getBoundingBox().getRectF());
                    }
                    mDeleteRange.add(deleteRange);
                } else {
                    mDeleteRange.add(row.getBoundingBox().getRectF());
                }
            }
        }
        // Offsets are computed for single and multiple hits alike.
        calcOffsetRange(firstDeleteWord, lastDeleteWord);
        return firstDeleteWord == lastDeleteWord;
    }

    /**
     * Returns the live list, which the next calcIntersection call clears and refills.
     */
    public List<RectF> getDeleteRangeList() {
        return mDeleteRange;
    }

    public ArrayList<OffsetBean> getOffsetBeans() {
        return mOffsetBeans;
    }

    public RectF getParagraphRange() {
        return mParagraphRange;
    }
}
