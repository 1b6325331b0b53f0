/*
 * IAiOperator that registers the AI operator functions with the HnStylusInterfaceManager singleton
 * each time it is constructed, and hands out the shared intelligent-association operator for a
 * context; test is empty.
 */
package com.hihonor.penkit.impl.aiadapter;

import android.content.Context;

import com.hihonor.featurelayer.sharedfeature.note.aiadapter.IAiBaiduIntelligentOperator;
import com.hihonor.featurelayer.sharedfeature.note.aiadapter.IAiOperator;
import com.hihonor.penkit.impl.functionRegister.AiOperatorFunctionRegister;
import com.hihonor.penkit.impl.functionRegister.HnStylusInterfaceManager;

/**
 * Ai / 智能 接口实现类
 *
 */
public class AiOperatorAdapter implements IAiOperator {
    public AiOperatorAdapter() {
        new AiOperatorFunctionRegister();
        AiOperatorFunctionRegister.registerAll(HnStylusInterfaceManager.getInstance());
    }

    @Override
    public void test() {
    }

    @Override
    public IAiBaiduIntelligentOperator getAiBaiduIntelligentOperator(Context context) {
        // Returns the process-wide singleton, so every adapter and every context gets the same
        // instance.
        return BaiduIntelligentOperatorImpl.getInstance(context);
    }
}
