/*
 * Holds one progress snapshot for a lesson's ordered steps and rejects, on construction, any frame
 * outside 0..total-1 or any negative count.
 */
package dev.nextstep.core;

public record ActionProgress(
        int frame, int completed, int total, int current, int required, boolean measurable) {
    public ActionProgress {
        if (frame < 0 || completed < 0 || total < 1 || frame >= total
                || completed > total || current < 0 || required < 0) {
            throw new IllegalArgumentException("Invalid action progress");
        }
    }
}
