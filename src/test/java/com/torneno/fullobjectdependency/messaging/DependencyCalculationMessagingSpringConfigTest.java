/*
 * Runs the whole flow inside a Spring context. The example configuration reads dependencies from a
 * text file, and a result consumer bean puts each AffectedObjectsResult into a blocking queue. The
 * manager bean then sends two change tokens. Results arrive asynchronously, so the test waits on
 * the queue with a timeout instead of reading the results at once.
 */
package com.torneno.fullobjectdependency.messaging;

import static com.torneno.core.expr.portable.Type.CONTENT_FREEFORM_RULE;
import static com.torneno.core.expr.portable.Type.DATATYPE;
import static com.torneno.core.expr.portable.Type.DECISION;
import static com.torneno.core.expr.portable.Type.INTERFACE;
import static com.torneno.core.expr.portable.Type.OUTBOUND_INTEGRATION;
import static com.torneno.fullobjectdependency.calculator.FullDependencyCalculatorTest.object;
import static io.prometheus.client.CollectorRegistry.defaultRegistry;
import static java.util.Objects.requireNonNullElse;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.fullobjectdependency.calculator.AffectedObjectsResult;
import com.torneno.fullobjectdependency.common.FullDependentsResultConsumer;
import com.torneno.fullobjectdependency.example.FullObjectDependencyExample;
import com.torneno.fullobjectdependency.manager.DependencyCalculationManager;
import com.google.common.collect.ImmutableSet;

import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class DependencyCalculationMessagingSpringConfigTest {
    /**
     * Label name and value used to read the latency metric's count for that topic only.
     */
    private static final String[] TOPIC_LABEL = { "topic" };
    private static final String[] TOPIC = { DependencyCalculationMessageKafkaTopic.DESIGN_OBJECT_CHANGED_TOPIC_NAME };

    @Test
    void messagesSentThroughTheManagerReachTheResultConsumersThroughTheTopic() throws Exception {
        BlockingQueue<AffectedObjectsResult> results = new LinkedBlockingQueue<>();
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            // The beans registered here and the configuration class registered next must all be in
            // place before refresh; the path is relative to the working directory.
            context.registerBean(Path.class, () -> Path.of("example/dependencies.txt"));
            // The lambda is the result consumer: each result goes into the queue that the test
            // polls.
            context.registerBean(FullDependentsResultConsumer.class, () -> results::add);
            context.register(FullObjectDependencyExample.class);
            context.refresh();
            // Baseline taken after refresh and before any message is sent.
            double latencies = requireNonNullElse(
                defaultRegistry.getSampleValue("full_dependents_kafka_latency_seconds_count", TOPIC_LABEL, TOPIC), 0.0);

            DependencyCalculationManager manager = context.getBean(DependencyCalculationManager.class);
            manager.sendDependencyCalculationMessage(new DependencyCalculationMessageToken("const-1", 4L, DependencyCalculationMessageType.UPSERT, null));
            manager.sendDependencyCalculationMessage(new DependencyCalculationMessageToken("ds-1", 3L, DependencyCalculationMessageType.UPSERT, null));

            // The first poll expects the result for const-1 and the second the result for ds-1, so
            // the test relies on messages being handled in the order they were sent; a poll that
            // times out gives null and fails the comparison.
            assertEquals(AffectedObjectsResult.completeResult(ImmutableSet.of(object(CONTENT_FREEFORM_RULE, "rule-1"),
                object(INTERFACE, "interface-1"), object(OUTBOUND_INTEGRATION, "integration-1"))), results.poll(5, SECONDS));
            assertEquals(AffectedObjectsResult.completeResult(ImmutableSet.of(object(DECISION, "decision-1"), object(DATATYPE, "datatype-1"))),
                results.poll(5, SECONDS));
            // the consumer records the first message's latency before it takes the second
            assertTrue(defaultRegistry.getSampleValue("full_dependents_kafka_latency_seconds_count", TOPIC_LABEL, TOPIC) >= latencies + 1);
        }
    }
}
