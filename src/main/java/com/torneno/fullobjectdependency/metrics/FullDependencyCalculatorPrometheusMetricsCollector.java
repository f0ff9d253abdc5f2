/*
 * Records depth and breadth histograms and exception and incomplete-result counters for the full
 * dependency calculation, through one shared instance built by a private constructor. The
 * subsystem handed to the parent is "full_dependents_calculation". Instance field initializers run
 * after the super call, even though they sit below the constructor.
 */
package com.torneno.fullobjectdependency.metrics;

import io.prometheus.client.Counter;
import io.prometheus.client.Histogram;

public final class FullDependencyCalculatorPrometheusMetricsCollector extends FullObjectDependentsAbstractMetricsCollector {

    private static final String CALCULATOR_SUBSYSTEM = "calculation";

    /**
     * The constructor is private, so callers share this one instance.
     */
    public static final FullDependencyCalculatorPrometheusMetricsCollector DEPENDENCY_CALCULATION_METRICS_COLLECTOR = new FullDependencyCalculatorPrometheusMetricsCollector();

    private FullDependencyCalculatorPrometheusMetricsCollector() {
        super(CALCULATOR_SUBSYSTEM);
    }

    /**
     * Depth values land in cumulative buckets: a depth of 4 counts toward the 5, 10, 15 and 19
     * buckets. Values above 19 count only in the +Inf bucket that the Prometheus client adds.
     */
    private final Histogram fullDependencyCalculationDepthHistogram = buildHistogram(
            "depth",
            "Design guidance calculation time in persister is in Seconds",
            new double[] { 1, 3, 5, 10, 15, 19 });

    /**
     * Breadth buckets span 100 to 50000, so a breadth of 700 counts from the 1000 bucket up.
     */
    private final Histogram fullDependencyCalculationBreadthHistogram = buildHistogram(
            "breadth",
            "Design guidance calculation and persistence is in Seconds",
            new double[] { 100, 500, 1000, 10000, 25000, 50000 });

    private final Counter calculatorExceptionsCount = buildCounterOld(
            "exception_count",
            "Exception count in the full dependency calculator");

    private final Counter calculationMayBeIncompleteCount = buildCounterOld(
            "may_be_incomplete",
            "Count of times the calculator may have gotten an incomplete result");

    public void observeDepth(double depth) {
        fullDependencyCalculationDepthHistogram.observe(depth);
    }

    public void observeBreadth(double breadth) {
        fullDependencyCalculationBreadthHistogram.observe(breadth);
    }

    public void incrementCalculatorExceptions() { calculatorExceptionsCount.inc(); }
    public void incrementIncompleteCalculations() { calculationMayBeIncompleteCount.inc(); }
}
