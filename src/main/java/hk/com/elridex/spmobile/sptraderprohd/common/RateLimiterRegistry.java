/*
 * Keeps one RateLimiter per string id and creates it lazily, so separate actions are throttled
 * independently.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import java.util.HashMap;
import java.util.Map;

public class RateLimiterRegistry {
    private Map<String, RateLimiter> limiters = new HashMap<>();

    public synchronized RateLimiter getLimiter(String id) {
        RateLimiter limiter = limiters.get(id);
        if(limiter == null) {
            // New limiters start with 100 ms, but tryAcquire below always replaces that with the
            // caller's interval.
            limiter = new RateLimiter(100L);
            limiters.put(id, limiter);
        }

        return limiter;
    }

    public synchronized void clearAll() {
        // After clearing, the next call for any id gets a new limiter, and its first call passes.
        limiters.clear();
    }

    public boolean tryAcquire(String id, long intervalMs) {
        return getLimiter(id).tryAcquire(intervalMs);
    }
}
