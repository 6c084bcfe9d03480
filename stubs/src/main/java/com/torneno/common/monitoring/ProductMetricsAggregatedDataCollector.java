/* Stand-in for the host's product metrics: counts each key recorded. */
package com.torneno.common.monitoring;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ProductMetricsAggregatedDataCollector {
    private static final Map<String, Long> COUNTS = new ConcurrentHashMap<>();

    private ProductMetricsAggregatedDataCollector() {}

    public static void recordData(String key) {
        COUNTS.merge(key, 1L, Long::sum);
    }
}
