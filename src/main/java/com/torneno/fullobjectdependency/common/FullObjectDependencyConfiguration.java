/*
 * Supplies the calculator's depth, breadth and filtering-depth limits, read on each calculation,
 * plus queue-size, time and batch-size settings.
 */
package com.torneno.fullobjectdependency.common;

import java.util.function.Supplier;

public interface FullObjectDependencyConfiguration {

    Supplier<Long> getHighWaterMarkQueueSize();

    Supplier<Double> getHighWaterMarkTimeSec();

    int getFullDependencyMaxDepth();

    int getFullDependencyMaxBreadth();

    int getFullDependencyBatchSize();

    int getFullDependencyFilteringDepth();
}
