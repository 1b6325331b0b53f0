/*
 * Hands out AI operators through static synchronized methods, each call returning a fresh
 * implementation instance with no caching; the private constructor blocks instantiation.
 */
package com.hihonor.featurelayer.sharedfeature.note.aiadapter;

import com.hihonor.penkit.impl.aiadapter.AiImageOperatorImpl;
import com.hihonor.penkit.impl.aiadapter.AiOperatorAdapter;

public class AiAdapterOperatorFactory {

    public synchronized static IAiOperator getAiOperator() {
        return new AiOperatorAdapter();
    }

    public synchronized static IAiImageOperator getAiImageOperator() {
        return new AiImageOperatorImpl();
    }

    private AiAdapterOperatorFactory() {

    }
}
