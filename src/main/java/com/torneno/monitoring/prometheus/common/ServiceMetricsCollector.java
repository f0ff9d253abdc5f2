/*
 * Gives a service's metrics collectors shared builders that prefix every metric name with the
 * subsystem and register the metric with Prometheus' default registry at build time.
 */
package com.torneno.monitoring.prometheus.common;

import io.prometheus.client.Counter;
import io.prometheus.client.Gauge;
import io.prometheus.client.Histogram;

/**
 * Base of a service's metrics collectors: every metric is named {@code <subsystem>_<name>} and registered
 * with Prometheus' default registry.
 */
public abstract class ServiceMetricsCollector {
    private final String subsystem;

    protected ServiceMetricsCollector(String subsystem) {
        this.subsystem = subsystem;
    }

    protected Histogram buildHistogram(String name, String help, double[] buckets, String... labelNames) {
        // Registration happens on each call, so building the same name twice against the default
        // registry fails.
        return Histogram.build().subsystem(subsystem).name(name).help(help).buckets(buckets).labelNames(labelNames).register();
    }

    /**
     * Builds a counter without label names, so it holds a single series.
     */
    protected Counter buildCounterOld(String name, String help) {
        return Counter.build().subsystem(subsystem).name(name).help(help).register();
    }

    protected Gauge buildGauge(String name, String help, String... labelNames) {
        return Gauge.build().subsystem(subsystem).name(name).help(help).labelNames(labelNames).register();
    }
}
