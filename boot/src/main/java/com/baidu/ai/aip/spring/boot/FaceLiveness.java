/*
 * Enumerates four liveness levels, declared in order NONE through HIGH.
 */
package com.baidu.ai.aip.spring.boot;

public enum FaceLiveness {
    NONE, LOW, NORMAL, HIGH
}
