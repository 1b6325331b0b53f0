/*
 * Holds one set of integer ink parameters that Gson maps to and from JSON, using the field names
 * as keys. The constructor sets mode and intensity, then passes the other nine values to
 * setParams, which can replace them later. Mode and intensity have no setter, so they stay fixed
 * after construction.
 */
package com.hihonor.penkit.impl.note.fontadjust;

import com.google.gson.annotations.SerializedName;

/**
 * 油墨参数Bean
 */
public class NbiParamSingleBean {

    /**
     * Filled from the constructor's penType argument and written under the JSON key "mode".
     */
    @SerializedName("mode")
    private int mode;
    @SerializedName("intensity")
    private int intensity;

    @SerializedName("continuity")
    private int continuity;
    @SerializedName("cursive")
    private int cursive;
    @SerializedName("lightBrush")
    private int lightBrush;
    @SerializedName("width")
    private int width;
    @SerializedName("feiBai")
    private int feiBai;
    @SerializedName("brushTexture")
    private int brushTexture;
    @SerializedName("yiYang")
    private int yiYang;
    @SerializedName("smooth")
    private int smooth;
    @SerializedName("autoSmooth")
    private int autoSmooth;

    /**
     * 带参构造函数
     */
    public NbiParamSingleBean(int penType, int intensity,
        int continuity, int cursive, int lightBrush, int width,
        int feiBai, int brushTexture, int yiYang, int smooth, int autoSmooth) {
        this.mode = penType;
        this.intensity = intensity;
        // Reusing setParams means construction and later updates assign the nine fields the same
        // way.
        setParams(continuity, cursive, lightBrush, width, feiBai,
                brushTexture, yiYang, smooth, autoSmooth);
    }

    public int getIntensity() {
        return intensity;
    }

    /**
     * Overwrites all nine fields in one call, so callers must pass current values for any they
     * want to keep.
     */
    public void setParams(int continuity,
        int cursive, int lightBrush, int width, int feiBai,
        int brushTexture, int yiYang, int smooth, int autoSmooth) {
        this.continuity = continuity;
        this.cursive = cursive;
        this.lightBrush = lightBrush;
        this.width = width;
        this.feiBai = feiBai;
        this.brushTexture = brushTexture;
        this.yiYang = yiYang;
        this.smooth = smooth;
        this.autoSmooth = autoSmooth;
    }

    public int getMode() {
        return mode;
    }
}
