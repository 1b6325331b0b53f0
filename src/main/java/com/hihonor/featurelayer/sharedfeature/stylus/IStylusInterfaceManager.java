package com.hihonor.featurelayer.sharedfeature.stylus;

public interface IStylusInterfaceManager {

    /**
     * 检查 mainFunctionWithSubFunction和 subFunction是否配置
     *
     * @param mainFunctionWithSubFunction 当前设备某个功能,比如：shot_screen，normalSurfaceOn，
     *                                    lightLine1，keyShortcutOn.
     * @param subFunction                 当前某个功能在特定场景下子功能
     * @return mainFunctionWithSubFunction和 subFunction的组合[mainFunction_subFunction]已配置且
     * 可使用的返回true，否则返回false
     */
    boolean checkFunctionValid(String mainFunctionWithSubFunction, String subFunction);

    /**
     * 检查 functionName是否配置
     *
     * @param functionName 当前设备某个功能,比如：shot_screen，normalSurfaceOn，
     *                     lightLine1，keyShortcutOn.
     * @return functionName已配置且
     * 可使用的返回true，否则返回false
     */
    boolean checkFunctionValid(String functionName);
}
