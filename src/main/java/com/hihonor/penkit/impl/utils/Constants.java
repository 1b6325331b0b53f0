/*
 * Holds shared constants as interface fields, which are implicitly public static final; as
 * compile-time constants their values are copied into the classes that use them, so changing one
 * requires recompiling those classes. Nested interfaces separate error categories numbered 1 to 7,
 * error codes 201 to 216 and three fault codes.
 */
package com.hihonor.penkit.impl.utils;

/**
 * 常量类，定义PENKIT-ENGINE使用的常量
 *
 */
public interface Constants {
    int DEFAULT_CAPACITY_ARRAYLIST = 10;
    String EN_US = "en_US";

    String STYLUS_DOUBLE_CLICK = "com.hihonor.stylus.action.STYLUS_DOUBLE_CLICK";

    /**
     * 错误码的分类定义
     *
     */
    interface ErrorType {
        /**
         * 画笔初始化失败时的错误类型
         */
        int BRUSH_INIT_FAILED = 1;
        /**
         * 手写数据解析失败时的错误类型
         */
        int HANDWRITING_DATA_ANALYSIS_FAILED = 2;
        /**
         * 手写数据保存失败时的错误类型
         */
        int HANDWRITING_DATA_SAVE_TO_FAILED = 3;
        /**
         * 当手写区域过大时的错误类型
         */
        int SURPE_LARGE_HEIGHT_OR_WIDTH = 4;
        /**
         * 识别初始化失败时的错误类型
         */
        int RECOGNIZE_INIT_FAIL = 5;
        /**
         * 当出现异常性的手写识别时的错误类型
         */
        int ABNORMAL_HANDWRITING_RECOGNITION = 6;
        /**
         * 当预测算法进行预测出现异常时的错误类型
         */
        int PREDICTION_ALGORITHM_PREDICTION_FAILURE = 7;
    }

    /**
     * 错误码
     *
     */
    interface ErrorCode {
        /**
         * Codes run consecutively from 201 to 216 across the blank-line groups, so each value is
         * distinct and the next free value is 217.
         */
        int HNPENENGINEIMPL_INIT_ERROR_CODE = 201;
        int HNPENENGINEIMPL_RESTORE_ERROR = 202;
        int HNPENENGINEIMPL_SAVE_ERROR = 203;
        int HNPENENGINEIMPL_SAVE_WITH_STRING_ERROR = 204;

        /**
         * Height and width get separate codes here, while ErrorType has a single category covering
         * both.
         */
        int SUPER_LARGE_HEIGHT = 205;
        int SUPER_LARGE_WIDTH = 206;
        int INIT_LANGUAGE_FAIL = 207;

        int HNRECOGNIZEENGINEIMPL_INIT_FAIL = 208;
        int FAILED_TO_OPEN_PACKAGE = 209;
        int RECOGNIZE_EDITOR_IS_NULL = 210;
        int RECOGNIZE_POINT_IS_INVALID = 211;
        int RECOGNIZE_ILLEGAL_STATE_EXCEPTION = 212;
        int NOTE_TXT_FILE_PATH_IS_NULL = 213;
        int STROKES_IS_NULL_OR_IS_EMPTY = 214;
        int NOT_SUPPORT_ESTIMATE = 215;
        /**
         * 不允许识别的包名
         */
        int NOT_ALLOWED_RECOG_PKG = 216;
    }

    /**
     * fault code
     *
     */
    interface FaultCode {
        /**
         * 画笔故障码
         */
        int DRAW_FAULT_CODE = 907550001;

        /**
         * 识别故障码
         */
        int RECOGNIZE_FAULT_CODE = 907550002;

        /**
         * 预测故障码
         */
        int PREDICTION_FAULT_CODE = 907550003;
    }
}
