/*
 * Two ways of matching several values in a loop: pairing them one to one, or trying every
 * combination.
 */
package com.torrerio.sps.core.workflow;

public enum LoopMode {
    // 各自配对
    EACH_MATCH,
    // 排列组合
    EXHAUSTION
}
