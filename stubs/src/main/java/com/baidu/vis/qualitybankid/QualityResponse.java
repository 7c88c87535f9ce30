package com.baidu.vis.qualitybankid;

/**
 * Stand-in (see QualityPredictor): one frame's scores.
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
