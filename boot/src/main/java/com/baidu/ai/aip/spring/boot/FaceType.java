/*
 * Enumerates four face image types: LIVE, IDCARD, WATERMARK and CERT.
 */
package com.baidu.ai.aip.spring.boot;

public enum  FaceType {
   LIVE, IDCARD, WATERMARK,CERT
}
