/*
 * Publishes dependency-calculation tokens to the design-object-changed Kafka topic through a
 * KafkaTopicManager. Building a sender also registers it with the manager, so the manager's sends
 * stop being no-ops and become real publishes.
 */
package com.torneno.fullobjectdependency.manager;

import com.appian.kafka.KafkaTopicManager;
import com.torneno.fullobjectdependency.messaging.DependencyCalculationMessageKafkaTopic;
import com.torneno.fullobjectdependency.messaging.DependencyCalculationMessageToken;

public class DependencyCalculationMessageSender {

    private final KafkaTopicManager kafkaTopicManager;

    public DependencyCalculationMessageSender(KafkaTopicManager kafkaTopicManager, DependencyCalculationManager dependencyCalculationManager) {
        this.kafkaTopicManager = kafkaTopicManager;
        // The link to the manager is made here in the constructor and not by Spring. Every manager
        // passed in therefore starts sending through this instance.
        dependencyCalculationManager.setDependencyCalculationMessageSender(this);
    }

    public void sendDependencyCalculationMessage(DependencyCalculationMessageToken token) throws Exception {
        kafkaTopicManager.sendMessage(token, DependencyCalculationMessageKafkaTopic.DESIGN_OBJECT_CHANGED_TOPIC_NAME);
    }
}
