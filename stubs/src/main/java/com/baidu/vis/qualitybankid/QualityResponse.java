package com.baidu.vis.qualitybankid;

/**
 * STAND-IN for the card-quality model's result (the maker's closed native SDK, which can't be had):
 * one frame's scores, as QualityPredictor computes them.
 */
public class QualityResponse {

    /** 6 银行卡，4 身份证正面，5 身份证反面，0 无卡 */
    public int types;
    public float clearConfidence;
    public float intConfidence;
    public float coverConfidence;
    /** the card's four corners x0,y0 .. x3,y3, clockwise from the top left */
    public float[] coords = new float[8];
}
