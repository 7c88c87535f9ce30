/*
 * Enumerates two option values, COMMON and GATE, with no extra state.
 */
package com.baidu.ai.aip.spring.boot;

public enum  FaceOption {
    COMMON, GATE
}
