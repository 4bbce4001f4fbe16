/*
 * Decides when the next inspection request is due, counting only the time that passes while not
 * paused. It waits CHANGE_INTERVAL after a change() and IDLE_INTERVAL otherwise, and requested()
 * restarts the wait.
 */
package dev.nextstep.client;

final class InspectionCadence {
    static final long CHANGE_INTERVAL = 500_000_000;
    static final long IDLE_INTERVAL = 1_000_000_000;

    private long wallTime = Long.MIN_VALUE;
    private long activeTime;
    private long requestedAt = Long.MIN_VALUE;
    private boolean paused;
    private boolean dirty = true;

    void advance(long now, boolean paused) {
        // A gap is added only when both the previous and the current call were unpaused; backwards
        // time counts as zero.
        if (wallTime != Long.MIN_VALUE && !this.paused && !paused) {
            activeTime += Math.max(0, now - wallTime);
        }
        wallTime = now;
        this.paused = paused;
    }

    void changed() { dirty = true; }

    long now() { return activeTime; }

    boolean due() {
        return !paused && (requestedAt == Long.MIN_VALUE
                || activeTime - requestedAt >= (dirty ? CHANGE_INTERVAL : IDLE_INTERVAL));
    }

    void requested() {
        requestedAt = activeTime;
        dirty = false;
    }
}
