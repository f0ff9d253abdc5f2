/*
 * Describes the design-object-changed topic by its name and by the handler that encodes and
 * decodes its tokens. The sender, consumer and topic configuration all use this name constant, so
 * changing it moves all of them together.
 */
package com.torneno.fullobjectdependency.messaging;

import com.appian.kafka.KafkaMessageHandler;
import com.appian.kafka.RegisteredKafkaTopic;

public class DependencyCalculationMessageKafkaTopic implements RegisteredKafkaTopic<DependencyCalculationMessageToken> {
    public static final String DESIGN_OBJECT_CHANGED_TOPIC_NAME = "FOD_OBJECT_CHANGED_TOPIC";
    private final KafkaMessageHandler<DependencyCalculationMessageToken> messageHandler;

    public DependencyCalculationMessageKafkaTopic(DependencyCalculationKafkaMessageHandler dependencyCalculationKafkaMessageHandler) {
        this.messageHandler = dependencyCalculationKafkaMessageHandler;
    }

    public String getTopicName() {
        return DESIGN_OBJECT_CHANGED_TOPIC_NAME;
    }

    public KafkaMessageHandler<DependencyCalculationMessageToken> getMessageHandler() {
        return messageHandler;
    }
}
