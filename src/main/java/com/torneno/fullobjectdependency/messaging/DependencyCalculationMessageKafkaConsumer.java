/*
 * Consumes batches of design-object-changed tokens from Kafka and runs the full dependency
 * calculation on them. The constructor registers this instance as a queue consumer on the topic,
 * using the batch size and high-water-mark limits from configuration, so building the object
 * starts its consumption. For each batch, processMessages turns the tokens into a set of type-name
 * and UUID pairs and hands that set to the pre-process consumer. It then computes the affected
 * objects once and passes that single result to each result consumer in list order.
 */
package com.torneno.fullobjectdependency.messaging;

import com.appian.kafka.KafkaConsumerProcessor;
import com.appian.kafka.KafkaTopicManager;
import com.torneno.core.expr.portable.Type;
import com.torneno.fullobjectdependency.calculator.AffectedObjectsResult;
import com.torneno.fullobjectdependency.calculator.FullDependencyCalculator;
import com.torneno.fullobjectdependency.calculator.UuidAndTypeQName;
import com.torneno.fullobjectdependency.common.FullDependentsResultConsumer;
import com.torneno.fullobjectdependency.common.FullObjectDependencyConfiguration;
import com.torneno.fullobjectdependency.common.RuleUpdatedPreProcessConsumer;
import com.torneno.fullobjectdependency.featuretoggle.FullDependencyCalculationFeatureToggle;
import com.torneno.fullobjectdependency.metrics.FullDependencyCalculatorPrometheusMetricsCollector;
import com.torneno.fullobjectdependency.metrics.kafka.DependencyCalculationKafkaMetricsCollectorImpl;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DependencyCalculationMessageKafkaConsumer implements KafkaConsumerProcessor<DependencyCalculationMessageToken> {
    private static final Logger LOG = LoggerFactory.getLogger(DependencyCalculationMessageKafkaConsumer.class);

    public static final String CONSUMER_GROUP = "FOD_OBJECT_CHANGED_CONSUMER_GROUP";
    private final FullDependencyCalculationFeatureToggle fullDependencyCalculationFeatureToggle;
    private final RuleUpdatedPreProcessConsumer ruleUpdatedPreProcessConsumer;
    private final FullDependencyCalculator fullDependencyCalculator;
    private final List<FullDependentsResultConsumer> fullDependentsResultConsumers;

    public DependencyCalculationMessageKafkaConsumer(
            KafkaTopicManager kafkaTopicManager,
            FullObjectDependencyConfiguration fullObjectDependencyConfiguration,
            FullDependencyCalculationFeatureToggle fullDependencyCalculationFeatureToggle,
            RuleUpdatedPreProcessConsumer ruleUpdatedPreProcessConsumer,
            FullDependencyCalculator fullDependencyCalculator,
            List<FullDependentsResultConsumer> fullDependentsResultConsumers) {
        this.fullDependencyCalculationFeatureToggle = fullDependencyCalculationFeatureToggle;
        this.ruleUpdatedPreProcessConsumer = ruleUpdatedPreProcessConsumer;
        this.fullDependencyCalculator = fullDependencyCalculator;
        this.fullDependentsResultConsumers = fullDependentsResultConsumers;

        // All fields are assigned before this call, so the instance handed to the topic manager is
        // already complete.
        kafkaTopicManager.registerQueueConsumer(
                DependencyCalculationMessageKafkaTopic.DESIGN_OBJECT_CHANGED_TOPIC_NAME,
                DependencyCalculationMessageKafkaTopic.DESIGN_OBJECT_CHANGED_TOPIC_NAME,
                fullObjectDependencyConfiguration.getFullDependencyBatchSize(),
                fullObjectDependencyConfiguration.getHighWaterMarkQueueSize(),
                fullObjectDependencyConfiguration.getHighWaterMarkTimeSec(),
                DependencyCalculationKafkaMetricsCollectorImpl.DEPENDENCY_CALCULATION_KAFKA_METRICS_COLLECTOR,
                this,
                CONSUMER_GROUP);
    }

    public int processMessages(List<DependencyCalculationMessageToken> messages) {
        // With the toggle off, the method returns the full batch count without doing any
        // calculation or pre-processing.
        if (!fullDependencyCalculationFeatureToggle.isEnabled()) {
            return messages.size();
        }
        // Only the object type and UUID are used, and messageType and impactedObjUuids are
        // ignored. The pairs go into a set, so equal pairs are queried once. Type.getType runs
        // before the try, so a failure there skips the exception metric and the error log.
        Set<UuidAndTypeQName> objectsToQueryFor = messages.stream()
                .map(message -> new UuidAndTypeQName(Type.getType(message.getObjectTypeId()).getQName(), message.getObjectUuid()))
                .collect(Collectors.toSet());
        try {
            // Pre-process the changed objects before running the calculation
            ruleUpdatedPreProcessConsumer.accept(objectsToQueryFor);
            AffectedObjectsResult dependencyResult = fullDependencyCalculator.getFullAffectedObjects(objectsToQueryFor);
            // Each consumer gets the same result object, in list order. An exception from one
            // consumer skips the rest and goes to the catch below.
            for (Consumer<AffectedObjectsResult> consumer: fullDependentsResultConsumers) {
                consumer.accept(dependencyResult);
            }
        } catch (Exception e) {
            // Failures in pre-processing, the calculation or a result consumer are counted, logged
            // with the queried set and then rethrown. The caller of processMessages therefore sees
            // the batch fail instead of getting a count.
            FullDependencyCalculatorPrometheusMetricsCollector.DEPENDENCY_CALCULATION_METRICS_COLLECTOR.incrementCalculatorExceptions();
            LOG.error("Error while calculating full dependencies for message: " + objectsToQueryFor, e);
            throw e;
        }
        // The count is the number of tokens received, duplicates included, not the number of
        // distinct objects calculated. For example, three tokens for one object return 3.
        return messages.size();
    }

    public void onDeadLetteringDataItems(List<DependencyCalculationMessageToken> dataItems) {
        // Only the number of items is logged here. The tokens themselves are not recorded by this
        // method.
        LOG.warn("Full Object Dependency Calculation: Kafka failed to process messages and is committing " + dataItems.size() + " messages to unblock the queue");
    }

    public Class<DependencyCalculationMessageToken> getSupportedMessageType() {
        return DependencyCalculationMessageToken.class;
    }
}
