/*
 * Time-based gate that allows a call only if at least intervalMs has passed since the last allowed
 * call. Every alias routes to tryAcquire, so they all share the one timestamp, and any call that
 * passes an interval replaces the stored interval.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

public class RateLimiter {
    /**
     * Zero means nothing has been allowed yet, so the first call always passes.
     */
    private long lastTime;
    private long intervalMs;
    public RateLimiter() {
        this.intervalMs = 500L;
    }

    public RateLimiter(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    public boolean tryAcquire() {
        long now = System.currentTimeMillis();
        if(lastTime == 0) {
            lastTime = now;
            return true;
        }

        // Example: with a 500 ms interval and a pass at t=1000, a call at t=1400 fails, while one
        // at t=1500 passes and moves lastTime to 1500. A failed call leaves lastTime unchanged.
        if(now - lastTime >= this.intervalMs) {
            lastTime = now;
            return true;
        }

        return false;
    }

    public boolean tryAcquire(long intervalMs) {
        // The new interval persists and also applies to later calls to the no-argument tryAcquire.
        this.intervalMs = intervalMs;
        return tryAcquire();
    }

    public boolean tryAcquire(long intervalMs, boolean bypassed) {
        // A bypassed call returns true without touching lastTime or the interval.
        if(bypassed)
            return true;
        return tryAcquire(intervalMs);
    }

    public boolean shouldRefresh(long intervalMs, boolean bypassed) {
        return tryAcquire(intervalMs, bypassed);
    }

    public boolean isExpired(long intervalMs) {
        return tryAcquire(intervalMs);
    }

    public boolean allowRefresh(long intervalMs, boolean bypassed) {
        return tryAcquire(intervalMs, bypassed);
    }

    public boolean isReadyOrForced(long intervalMs, boolean bypassed) {
        return tryAcquire(intervalMs, bypassed);
    }

    public boolean isElapsed(long intervalMs) {
        return tryAcquire(intervalMs);
    }

    public boolean isReady(long intervalMs) {
        return tryAcquire(intervalMs);
    }
}
