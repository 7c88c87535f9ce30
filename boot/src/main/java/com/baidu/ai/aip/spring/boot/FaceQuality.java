/*
 * Enumerates four quality levels, declared in order NONE, LOW, NORMAL, HIGH.
 */
package com.baidu.ai.aip.spring.boot;

public enum FaceQuality {
    NONE, LOW, NORMAL, HIGH
}
