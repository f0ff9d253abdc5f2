/*
 * Calls processMessages directly with one UPSERT token for c1 and records every callback in the
 * shared calls list, so a test can check which hooks ran and in what order. The pre-processing
 * hook and each result consumer add their argument, and the calculator's dependents lookup adds
 * the string calculation. The enabled field is read through the toggle supplier given to the
 * consumer.
 */
package com.torneno.fullobjectdependency.messaging;

import static com.torneno.fullobjectdependency.calculator.FullDependencyCalculatorTest.C1;
import static io.prometheus.client.CollectorRegistry.defaultRegistry;
import static java.util.Objects.requireNonNullElse;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.appian.kafka.KafkaTopicManager;
import com.torneno.fullobjectdependency.calculator.AffectedObjectsResult;
import com.torneno.fullobjectdependency.calculator.FullDependencyCalculator;
import com.torneno.fullobjectdependency.calculator.FullDependencyCalculatorTest;
import com.torneno.fullobjectdependency.common.FullDependentsResultConsumer;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DependencyCalculationMessageKafkaConsumerTest {
    /**
     * The impacted uuids are null here, yet the pre-processing step still receives the queried
     * object.
     */
    private static final List<DependencyCalculationMessageToken> MESSAGES =
        List.of(new DependencyCalculationMessageToken("c1", 4L, DependencyCalculationMessageType.UPSERT, null));

    private final List<Object> calls = new ArrayList<>();
    private boolean enabled = true;

    private DependencyCalculationMessageKafkaConsumer consumer(FullDependentsResultConsumer... resultConsumers) {
        // The topic manager holds the consumer's topic and its handler; no message is sent through
        // it, because the tests hand messages straight to processMessages.
        KafkaTopicManager kafkaTopicManager = new KafkaTopicManager(
            List.of(new DependencyCalculationMessageKafkaTopic(new DependencyCalculationKafkaMessageHandler())),
            List.of(new FullDependencyTopicConfiguration()));
        // Both lookups find nothing, so every run ends in a complete, empty result.
        FullDependencyCalculator calculator = new FullDependencyCalculator((objects, types) -> {
            calls.add("calculation");
            return ImmutableSet.of();
        }, (objects, types) -> ImmutableSet.of(), FullDependencyCalculatorTest.configuration(10, 100));
        return new DependencyCalculationMessageKafkaConsumer(kafkaTopicManager, FullDependencyCalculatorTest.configuration(10, 100),
            () -> enabled, calls::add, calculator, List.of(resultConsumers));
    }

    @Test
    void withTheToggleOffNothingIsCalled() {
        enabled = false;

        // With the toggle off, the batch is still reported as one processed message, but calls
        // stays empty, so neither the hooks nor the calculator ran.
        assertEquals(1, consumer(calls::add).processMessages(MESSAGES));
        assertEquals(List.of(), calls);
    }

    @Test
    void preProcessesThenCalculatesThenHandsTheResultToEveryResultConsumer() {
        assertEquals(1, consumer(calls::add, calls::add).processMessages(MESSAGES));

        AffectedObjectsResult result = AffectedObjectsResult.completeResult(ImmutableSet.of());
        // The hook receives a set holding C1 before the lookup runs, and then each of the two
        // result consumers receives the same result.
        assertEquals(List.of(ImmutableSet.of(C1), "calculation", result, result), calls);
    }

    @Test
    void aFailureIsCountedAndThrownOn() {
        double exceptions = requireNonNullElse(defaultRegistry.getSampleValue("full_dependents_calculation_exception_count_total"), 0.0);
        IllegalStateException failure = new IllegalStateException("result store down");

        // The exception from a result consumer comes out of processMessages as the same instance
        // and raises the exception counter by one.
        assertEquals(failure, assertThrows(IllegalStateException.class, () -> consumer(result -> {
            throw failure;
        }).processMessages(MESSAGES)));
        assertEquals(exceptions + 1, defaultRegistry.getSampleValue("full_dependents_calculation_exception_count_total"));
    }
}
