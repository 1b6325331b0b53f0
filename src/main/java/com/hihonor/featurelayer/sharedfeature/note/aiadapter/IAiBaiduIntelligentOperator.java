package com.hihonor.featurelayer.sharedfeature.note.aiadapter;

/**
 * Declares a service-bound operator with bind and unbind calls that maps a positional OCR string,
 * action, delay and area to a result, returned directly or delivered through a callback.
 */
public interface IAiBaiduIntelligentOperator {

    void bindService();

    void unbindService();

    void performAsyncIntelligentAssociation(String posOcrBundle, int action, long delay,
            int areaId, IntelligentAssociationCallback callback);

    String performIntelligentAssociation(String posOcrBundle, int action, long delay,
            int areaId);

    public interface IntelligentAssociationCallback {
        void onResult(String result);
    }

}
