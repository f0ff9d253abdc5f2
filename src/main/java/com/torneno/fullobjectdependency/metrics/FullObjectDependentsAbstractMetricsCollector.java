/*
 * Base class for the full-dependents collectors that prefixes each subclass's subsystem with
 * "full_dependents_", turning "kafka" into "full_dependents_kafka".
 */
package com.torneno.fullobjectdependency.metrics;

import com.torneno.monitoring.prometheus.common.ServiceMetricsCollector;

public abstract class FullObjectDependentsAbstractMetricsCollector extends ServiceMetricsCollector {

    private static final String SUBSYSTEM= "full_dependents_";

    public FullObjectDependentsAbstractMetricsCollector(String subsystem) {
        super(SUBSYSTEM + subsystem);
    }
}
