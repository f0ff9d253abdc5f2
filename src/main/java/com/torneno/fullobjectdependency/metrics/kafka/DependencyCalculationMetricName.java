package com.torneno.fullobjectdependency.metrics.kafka;

/**
 * Holds the metric names used by the Kafka dependency-calculation collector. Each constant carries
 * the string passed to buildGauge or buildHistogram, which is read back through getMetricName.
 */
public enum DependencyCalculationMetricName {
    NUMBER_OF_CONSUMER_RECREATIONS("consumer_recreations_total"),
    CURRENT_TIME_PROCESSING("current_time_processing_seconds"),
    NUMBER_OF_OBJECTS_IN_QUEUE("queued_dependency_calculation_total"),

    DEPENDENCY_CALCULATION_LATENCY("latency_seconds");

    private final String metricName;
    DependencyCalculationMetricName(String name) {
        metricName = name;
    }

    public String getMetricName() {
        return metricName;
    }
}
