package com.hihonor.featurelayer.sharedfeature.note.aiadapter;

import android.content.Context;

/**
 * 关于ai相关的功能定义接口。
 */
public interface IAiOperator {

    /**
     * 测试API
     */
    void test();

    /**
     * 获取百度智能联想操作接口
     * @param mContext
     * @return 百度智能联想操作接口
     */
    IAiBaiduIntelligentOperator getAiBaiduIntelligentOperator(Context mContext);

}
