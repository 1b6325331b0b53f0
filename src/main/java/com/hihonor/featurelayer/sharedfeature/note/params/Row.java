/*
 * A recognised line of text: it inherits the label and bounding box of HnWord and keeps its
 * per-character words in rowWords, whose positions are taken to line up one-to-one with the
 * characters of the label. The methods measure the line: average word width, spacing between
 * words, vertical centre and horizontal gap to a rectangle. Others test whether another word lies
 * inside the line, and map each occurrence of a substring to the union box of its characters'
 * boxes. rowWords is filled through setWords, which appends rather than replaces.
 */
package com.hihonor.featurelayer.sharedfeature.note.params;

import android.graphics.RectF;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

//
// 类的说明：定义行的概念
//
public class Row extends HnWord {

    /**
     * CopyOnWriteArrayList iterates over a snapshot, so the loops below cannot throw
     * ConcurrentModificationException if another thread appends meanwhile.
     */
    private List<HnWord> rowWords = new CopyOnWriteArrayList<>();

    /**
     * 生成行的识别框
     *
     * @param rects 表示第index个字符串每个字符的识别框
     * @return 表示第index个字符串识别框
     */
    private HnBoundingBox generateHnBoundingBoxFromRect(List<RectF> rects) {
        HnBoundingBox hnBoundingBox = new HnBoundingBox();
        // An empty or null list yields a box left as the HnBoundingBox constructor makes it.
        if (rects == null || rects.isEmpty()) {
            return hnBoundingBox;
        }
        // Seeding from the first rect avoids sentinel values; visiting it again in the loop
        // changes nothing.
        RectF firstRect = rects.get(0);
        float minLeftTopX = firstRect.left;
        float minLeftTopY = firstRect.top;
        float maxRightBottomX = firstRect.right;
        float maxRightBottomY = firstRect.bottom;
        for (RectF contentRect : rects) {
            minLeftTopX = Math.min(minLeftTopX, contentRect.left);
            minLeftTopY = Math.min(minLeftTopY, contentRect.top);
            maxRightBottomX = Math.max(maxRightBottomX, contentRect.right);
            maxRightBottomY = Math.max(maxRightBottomY, contentRect.bottom);
        }
        hnBoundingBox.setLeftTopX(minLeftTopX);
        hnBoundingBox.setLeftTopY(minLeftTopY);
        // Example: rects (10,5,20,15) and (18,4,30,14) give left 10, top 4, width 30-10=20, height
        // 15-4=11.
        hnBoundingBox.setWidth(maxRightBottomX - minLeftTopX);
        hnBoundingBox.setHeight(maxRightBottomY - minLeftTopY);
        return hnBoundingBox;
    }

    /**
     * 判断rect的文字与识别框是否都包含于本行
     *
     * @param rect rect
     * @return rect 是否包含于本行
     */
    public boolean contains(HnWord rect) {
        // The text test runs first: the other word's label must be a substring of this line's
        // label, or the box is never checked.
        if (!label.contains(rect.getLabel())) {
            return false;
        }
        // True only when the other word's rectangle lies entirely within this line's rectangle.
        return boundingBox.getRectF().contains(rect.getBoundingBox().getRectF());
    }

    /**
     * 计算一行内HnWord的平均大小
     *
     * @return float:平均大小
     */
    public float getAverageHnWordSize() {
        // An empty row returns 0 so the division below never divides by zero.
        if (rowWords.isEmpty()) {
            return 0;
        }
        // Widths are summed into an int, so each compound add truncates, and the division is
        // integer division. For example, widths 10.6 and 11.7 give 10, then 21, and 21/2 returns
        // 10.
        int wordSize = 0;
        for (HnWord one : rowWords) {
            wordSize += one.getBoundingBox().getWidth();
        }
        return wordSize / rowWords.size();
    }

    /**
     * 计算一行内HnWord的平均间距
     *
     * @return float:平均间距
     */
    public float getAverageHnWordSpacing() {
        if (rowWords.isEmpty()) {
            return 0;
        }
        int totalWordSize = 0;
        for (HnWord one : rowWords) {
            totalWordSize += one.getBoundingBox().getWidth();
        }
        // With one word there is no gap, so that word's width is returned instead of a spacing.
        if (rowWords.size() == 1) {
            return totalWordSize;
        }
        // The line width left after the summed word widths is shared over the gaps between words.
        // For example, a width of 100 with three words totalling 70 gives (100-70)/2 = 15.
        float averageSpacing =
                (getBoundingBox().getWidth() - totalWordSize) / (rowWords.size() - 1);
        // 出现负值说明存在重叠，重叠赋为0
        if (averageSpacing < 0) {
            return 0;
        }
        return averageSpacing;
    }

    /**
     * 计算一行的中心
     *
     * @return float：返回Y轴中心
     */
    public float getRowCentralY() {
        // Example: top 40 and height 20 give a centre of 50.
        return boundingBox.getLeftTopY() + boundingBox.getHeight() / 2;
    }

    /**
     * 获取目标字符串中所有字符的外框
     *
     * @param subString 目标字符串
     * @return 目标字符串内各字符的合外接矩形
     */
    public List<HnBoundingBox> getSubStringBoundingBox(String subString) {
        List<HnBoundingBox> resultList = new ArrayList<>();
        // A null or empty substring returns null, while "no match" returns an empty list, so
        // callers must tell the two apart.
        if (TextUtils.isEmpty(subString)) {
            return null;
        }
        // 没找到对应的字符
        if (TextUtils.isEmpty(label) || !label.contains(subString)) {
            return resultList;
        }
        // 找到所有匹配的索引
        int startIndex = label.indexOf(subString);
        while (startIndex != -1) {
            List<RectF> rects = new ArrayList<>();
            for (int index = 0; index < subString.length(); index++) {
                // The label position is used directly as an index into rowWords, so the two must
                // stay aligned. If there are fewer words than characters, get throws
                // IndexOutOfBoundsException.
                HnWord rect = rowWords.get(startIndex + index);
                // Words missing a box are skipped. If every word is skipped, the default box is
                // still added, keeping one entry per match.
                if (rect == null || rect.getBoundingBox() == null || rect.getBoundingBox().getRectF() == null) {
                    continue;
                }
                rects.add(rect.getBoundingBox().getRectF());
            }
            resultList.add(generateHnBoundingBoxFromRect(rects));
            startIndex = label.indexOf(subString, startIndex + subString.length());
        }
        return resultList;
    }

    public HnWord getWordByIndex(int index) {
        return rowWords.get(index);
    }

    /**
     * 获取行内的字
     *
     * @return 字列表
     */
    public List<HnWord> getWords() {
        // The live list is returned, not a copy, so caller changes alter this row.
        return rowWords;
    }

    /**
     * 根据指定索引删除字符串中的字符
     *
     * @param originalString 原始字符串
     * @param indexToRemove 待删除字符的索引
     * @return 删除指定字符后的字符串
     */
    public String removeWordAtIndex(String originalString, int indexToRemove) {
        // An out-of-range index, including a negative one, returns the input unchanged. Neither
        // label nor rowWords is touched. For example, ("abc", 1) gives "ac".
        if (indexToRemove >= 0 && indexToRemove < originalString.length()) {
            StringBuilder builder = new StringBuilder(originalString);
            builder.deleteCharAt(indexToRemove);
            originalString = builder.toString();
        }
        return originalString;
    }

    /**
     * 向行内添加字
     *
     * @param words 字列表
     */
    public void setWords(List<HnWord> words) {
        // Appends without clearing, so calling this twice with the same list duplicates every
        // word.
        rowWords.addAll(words);
    }

    /**
     * 计算本行与目标矩形的水平距离
     *
     * @param curRow 目标矩形
     * @return float:水平距离
     */
    public float getHorizontalDistanceOfRectF(RectF curRow) {
        float leftSplitX = getBoundingBox().getRectF().left;
        float rightSplitX = getBoundingBox().getRectF().right;
        float targetLeftSplitX = curRow.left;
        float targetRightSplitX = curRow.right;
        // 本行在目标左侧，计算目标左侧距离本行右侧的距离
        if (leftSplitX < targetLeftSplitX) {
            return targetLeftSplitX - rightSplitX;
        }
        // 目标在本行左侧，计算本行左侧距离目标右侧的距离
        return leftSplitX - targetRightSplitX;
    }
}
