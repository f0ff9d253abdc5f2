// Stand-in for the Kafka library's interface of the same name (no registry serves that library).
package com.appian.kafka;

import com.torneno.common.monitoring.Stopwatch;

public interface KafkaMetricsCollector {
    void incrementConsumerRecreation(String topicName);

    double recordLatency(Stopwatch stopwatch, String topicName);

    double recordCurrentTimeSpentProcessing(Stopwatch stopwatch, String topicName);

    void recordNumberInQueueMetric(long numberInQueue, String topicName);
}
