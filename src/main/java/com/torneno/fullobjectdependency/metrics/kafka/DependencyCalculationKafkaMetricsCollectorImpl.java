/*
 * Records Kafka-side dependency-calculation metrics through one shared instance, with each metric
 * labelled by topic name. Metric names come from the DependencyCalculationMetricName enum. The
 * latency and current-processing methods both read a Stopwatch in milliseconds, convert to
 * seconds, record the value and return it so callers can reuse it. Queue size is set as a gauge,
 * and consumer recreations are incremented through the KafkaMetricsCollector interface.
 */
package com.torneno.fullobjectdependency.metrics.kafka;

import com.appian.kafka.KafkaMetricsCollector;
import com.torneno.common.monitoring.Stopwatch;
import com.torneno.fullobjectdependency.metrics.FullObjectDependentsAbstractMetricsCollector;

import io.prometheus.client.Gauge;
import io.prometheus.client.Histogram;

public final class DependencyCalculationKafkaMetricsCollectorImpl extends FullObjectDependentsAbstractMetricsCollector implements KafkaMetricsCollector {

    private static final String KAFKA_SUBSYSTEM = "kafka";
    private static final String TOPIC_NAME_LABEL = "topic";
    /**
     * Buckets are in seconds: a 7-second calculation counts toward the 10 and 60 buckets.
     */
    private static final double[] DEPENDENCY_CALCULATION_LATENCY_BUCKETS = { 1, 5, 10, 60 };

    /**
     * This is the only instance, since the constructor at the bottom is private.
     */
    public static final DependencyCalculationKafkaMetricsCollectorImpl DEPENDENCY_CALCULATION_KAFKA_METRICS_COLLECTOR = new DependencyCalculationKafkaMetricsCollectorImpl();

    /**
     * Gauge for keeping track of the number of kafka consumer re-creations that occur
     */
    private final Gauge numberOfKafkaConsumerRecreations = buildGauge(
            DependencyCalculationMetricName.NUMBER_OF_CONSUMER_RECREATIONS.getMetricName(),
            "number of recreations of kafka consumers that occur when a consumer dies",
            TOPIC_NAME_LABEL);
    /**
     * Gauge for alerting when a dependency calculation is taking a long time to process.
     * You can compare the size of this value to the dependency calculation latency to tell if it is slow.
     */
    private final Gauge slowDepCalculationHighWatermark = buildGauge(
            DependencyCalculationMetricName.CURRENT_TIME_PROCESSING.getMetricName(),
            "High watermark to alert devs when we are spending a lot of time processing dependency calculation (seconds)",
            TOPIC_NAME_LABEL);

    /**
     * The gauge is set rather than incremented, so each topic holds the last reported count.
     */
    private final Gauge queueSizeHighWatermark = buildGauge(
            DependencyCalculationMetricName.NUMBER_OF_OBJECTS_IN_QUEUE.getMetricName(),
            "High watermark to alert when there are many dependency calculations in kafka",
            TOPIC_NAME_LABEL);

    private final Histogram dependencyCalculationLatency = buildHistogram(
            DependencyCalculationMetricName.DEPENDENCY_CALCULATION_LATENCY.getMetricName(),
            "Latency of processing a dependency calculation (seconds)",
            DEPENDENCY_CALCULATION_LATENCY_BUCKETS,
            TOPIC_NAME_LABEL);

    /**
     * This is a gauge that is only ever incremented here, so per topic it counts recreations.
     */
    @Override
    public void incrementConsumerRecreation(String topicName) {
        numberOfKafkaConsumerRecreations.labels(topicName).inc();
    }

    /**
     * For example, 2500 ms becomes 2.5 seconds, which is observed into the 5 bucket and returned.
     */
    public double recordLatency(Stopwatch stopwatch, String topicName) {
        long timeInMilliseconds = stopwatch.measureMillis();
        double timeInSeconds = millisToSeconds(timeInMilliseconds);
        dependencyCalculationLatency.labels(topicName).observe(timeInSeconds);
        return timeInSeconds;
    }

    /**
     * Each call overwrites the topic's gauge, so it shows the latest reading rather than the
     * largest one seen.
     */
    public double recordCurrentTimeSpentProcessing(Stopwatch stopwatch, String topicName) {
        long timeInMilliseconds = stopwatch.measureMillis();
        double timeInSeconds = millisToSeconds(timeInMilliseconds);
        slowDepCalculationHighWatermark.labels(topicName).set(timeInSeconds);
        return timeInSeconds;
    }

    public void recordNumberInQueueMetric(long numberInQueue, String topicName) {
        queueSizeHighWatermark.labels(topicName).set(numberInQueue);
    }

    /**
     * Dividing by the double literal 1000. keeps fractions, so 1500 gives 1.5 instead of an
     * integer 1.
     */
    protected double millisToSeconds(long millis) {
        return millis / 1000.;
    }

    /**
     * The subsystem passed up becomes "full_dependents_kafka".
     */
    private DependencyCalculationKafkaMetricsCollectorImpl() { super(KAFKA_SUBSYSTEM); }
}
