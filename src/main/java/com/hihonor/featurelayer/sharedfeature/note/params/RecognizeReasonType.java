/*
 * Integer codes for why recognition runs again: over the whole note, or for a single step.
 */
package com.hihonor.featurelayer.sharedfeature.note.params;

public class RecognizeReasonType {
    /**
     * 重新识别原因——创建新笔记自动识别   增量结束自动识别
     */
    public static final int RECOGNIZE_ALL = 0;

    /**
     * 重新识别原因——单步识别和撤回重做识别
     */
    public static final int RECOGNIZE_SINGLE_STEP = 1;

}
