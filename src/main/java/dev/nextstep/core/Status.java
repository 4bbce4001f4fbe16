/*
 * Possible outcomes of evaluating one guide step in GuideEngine.evaluate.
 */
package dev.nextstep.core;

public enum Status {
    COMPLETE,
    READY,
    LOCKED,
    UNAVAILABLE
}
