/*
 * Spring configuration that wires the Kafka messaging for full dependency calculation, and also
 * imports the manager, Kafka and calculator configurations. Creating the sender bean attaches it
 * to the manager, and creating the consumer bean registers it with the topic manager. These two
 * beans therefore have effects beyond the objects they return.
 */
package com.torneno.fullobjectdependency.messaging;

import com.appian.kafka.KafkaInAeSpringConfig;
import com.appian.kafka.KafkaTopicManager;
import com.torneno.fullobjectdependency.calculator.FullDependencyCalculator;
import com.torneno.fullobjectdependency.calculator.FullDependencyCalculatorSpringConfig;
import com.torneno.fullobjectdependency.common.FullDependentsResultConsumer;
import com.torneno.fullobjectdependency.common.FullObjectDependencyConfiguration;
import com.torneno.fullobjectdependency.common.RuleUpdatedPreProcessConsumer;
import com.torneno.fullobjectdependency.featuretoggle.FullDependencyCalculationFeatureToggle;
import com.torneno.fullobjectdependency.manager.DependencyCalculationManager;
import com.torneno.fullobjectdependency.manager.DependencyCalculationManagerSpringConfig;
import com.torneno.fullobjectdependency.manager.DependencyCalculationMessageSender;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({DependencyCalculationManagerSpringConfig.class, KafkaInAeSpringConfig.class, FullDependencyCalculatorSpringConfig.class})
public class DependencyCalculationMessagingSpringConfig {

    @Bean
    public DependencyCalculationKafkaMessageHandler dependencyCalculationKafkaMessageHandler() {
        return new DependencyCalculationKafkaMessageHandler();
    }

    @Bean
    public DependencyCalculationMessageKafkaTopic dependencyCalculationKafkaTopic(DependencyCalculationKafkaMessageHandler dependencyCalculationKafkaMessageHandler) {
        return new DependencyCalculationMessageKafkaTopic(dependencyCalculationKafkaMessageHandler);
    }

    @Bean
    public DependencyCalculationMessageSender dependencyCalculationMessageSender(
            KafkaTopicManager kafkaTopicManager,
            DependencyCalculationManager dependencyCalculationManager) {
        return new DependencyCalculationMessageSender(kafkaTopicManager, dependencyCalculationManager);
    }

    @Bean
    public DependencyCalculationMessageKafkaConsumer dependencyCalculationMessageKafkaConsumer(
            KafkaTopicManager kafkaTopicManager,
            FullObjectDependencyConfiguration fullObjectDependencyConfiguration,
            FullDependencyCalculationFeatureToggle fullDependencyCalculationFeatureToggle,
            RuleUpdatedPreProcessConsumer ruleUpdatedPreProcessConsumer,
            FullDependencyCalculator fullDependencyCalculator,
            List<FullDependentsResultConsumer> fullDependentsResultConsumers){
        return new DependencyCalculationMessageKafkaConsumer(kafkaTopicManager, fullObjectDependencyConfiguration,
                fullDependencyCalculationFeatureToggle, ruleUpdatedPreProcessConsumer, fullDependencyCalculator, fullDependentsResultConsumers);
    }

    @Bean
    public DependencyCalculationMessageTransitMarshaller dependencyCalculationMessageTransitMarshaller() {
        return new DependencyCalculationMessageTransitMarshaller();
    }

    @Bean
    public FullDependencyTopicConfiguration fullDependencyTopicConfiguration() {
        return new FullDependencyTopicConfiguration();
    }
}
