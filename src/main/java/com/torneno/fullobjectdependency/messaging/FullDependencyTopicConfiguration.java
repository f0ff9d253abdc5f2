/*
 * Supplies the Kafka topic settings for the design-object-changed topic, setting message retention
 * to seven days.
 */
package com.torneno.fullobjectdependency.messaging;

import com.appian.kafka.TopicConfiguration;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FullDependencyTopicConfiguration implements TopicConfiguration {
    public Map<String, String> getTopicConfigurationMap() {
        // 7 days × 86,400,000 ms per day = 604,800,000 ms, passed as the string "604800000".
        return ImmutableMap.of("retention.ms", String.valueOf(TimeUnit.DAYS.toMillis(7)));
    }

    public String getTopicName() {
        return DependencyCalculationMessageKafkaTopic.DESIGN_OBJECT_CHANGED_TOPIC_NAME;
    }
}
