/*
 * Runs a full dependency calculation from the command line. main builds a Spring context around
 * this configuration and the imported messaging config, sends an UPSERT message for each changed
 * object, waits for results, then prints the full_dependents_ metrics. The dependents and
 * precedents functions both answer from one multimap read from the dependencies file and keyed by
 * precedent; precedents come from its inverse. The pre-process consumer records objects in
 * preProcessed, the result consumer copies them into calculated, and main polls calculated to know
 * when to stop waiting.
 */
package com.torneno.fullobjectdependency.example;

import static com.google.common.collect.ImmutableSet.toImmutableSet;

import com.torneno.common.monitoring.Stopwatch;
import com.torneno.core.expr.portable.Type;
import com.torneno.fullobjectdependency.calculator.GetDependentsFunction;
import com.torneno.fullobjectdependency.calculator.GetPrecedentsFunction;
import com.torneno.fullobjectdependency.calculator.UuidAndTypeQName;
import com.torneno.fullobjectdependency.common.FullDependentsResultConsumer;
import com.torneno.fullobjectdependency.common.FullObjectDependencyConfiguration;
import com.torneno.fullobjectdependency.common.RuleUpdatedPreProcessConsumer;
import com.torneno.fullobjectdependency.featuretoggle.FullDependencyCalculationFeatureToggle;
import com.torneno.fullobjectdependency.manager.DependencyCalculationManager;
import com.torneno.fullobjectdependency.messaging.DependencyCalculationMessageToken;
import com.torneno.fullobjectdependency.messaging.DependencyCalculationMessageType;
import com.torneno.fullobjectdependency.messaging.DependencyCalculationMessagingSpringConfig;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import io.prometheus.client.CollectorRegistry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.xml.namespace.QName;

import org.apache.log4j.BasicConfigurator;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Does the host server's part: hands DependencyCalculationMessagingSpringConfig the beans that the server supplies,
 * answering dependencies from a file of "DEPENDENT PRECEDENT" lines, each object written TYPEID:UUID.
 */
@Configuration
@Import(DependencyCalculationMessagingSpringConfig.class)
public class FullObjectDependencyExample {
    /**
     * Concurrent key sets, so that main can poll calculated while the consumer beans add to both
     * sets.
     */
    private final Set<UuidAndTypeQName> preProcessed = ConcurrentHashMap.newKeySet();
    private final Set<UuidAndTypeQName> calculated = ConcurrentHashMap.newKeySet();

    @Bean
    public FullObjectDependencyConfiguration fullObjectDependencyConfiguration() {
        return new FullObjectDependencyConfiguration() {
            // Each supplier and getter reads its system property on every call, falling back to
            // the default shown when the property is absent.
            public Supplier<Long> getHighWaterMarkQueueSize() { return () -> Long.getLong("fod.highWaterMarkQueueSize", 100); }
            // A property value that is not a number makes Double.valueOf throw
            // NumberFormatException when the supplier is called.
            public Supplier<Double> getHighWaterMarkTimeSec() { return () -> Double.valueOf(System.getProperty("fod.highWaterMarkTimeSec", "10")); }
            public int getFullDependencyMaxDepth() { return Integer.getInteger("fod.maxDepth", 10); }
            public int getFullDependencyMaxBreadth() { return Integer.getInteger("fod.maxBreadth", 1000); }
            public int getFullDependencyBatchSize() { return Integer.getInteger("fod.batchSize", 1); }
            public int getFullDependencyFilteringDepth() { return Integer.getInteger("fod.filteringDepth", 1); }
        };
    }

    @Bean
    public FullDependencyCalculationFeatureToggle fullDependencyCalculationFeatureToggle() {
        // The toggle is always on, so the calculation is never switched off in this example.
        return () -> true;
    }

    @Bean
    public RuleUpdatedPreProcessConsumer ruleUpdatedPreProcessConsumer() {
        return objects -> {
            System.out.println("Changed objects: " + objects);
            preProcessed.addAll(objects);
        };
    }

    @Bean
    public FullDependentsResultConsumer printingFullDependentsResultConsumer() {
        return result -> {
            System.out.println("Affected objects: " + result);
            // Copies every pre-processed object, not the result itself, into calculated; main's
            // wait ends once each changed object has gone through pre-processing and a result has
            // been delivered after that.
            calculated.addAll(preProcessed);
        };
    }

    @Bean
    public ImmutableSetMultimap<UuidAndTypeQName, UuidAndTypeQName> dependentsByPrecedent(Path dependenciesFile) throws IOException {
        ImmutableSetMultimap.Builder<UuidAndTypeQName, UuidAndTypeQName> dependentsByPrecedent = ImmutableSetMultimap.builder();
        for (String line : Files.readAllLines(dependenciesFile)) {
            // Blank lines and lines with other than two tokens are skipped; for example "5:abc
            // 1:def" yields dependent 5:abc of precedent 1:def.
            String[] dependentAndPrecedent = line.trim().split("\\s+");
            if (dependentAndPrecedent.length == 2) {
                // The precedent is the key and the dependent the value; a repeated pair collapses
                // to one entry in the set multimap.
                dependentsByPrecedent.put(object(dependentAndPrecedent[1]), object(dependentAndPrecedent[0]));
            }
        }
        return dependentsByPrecedent.build();
    }

    @Bean
    public GetDependentsFunction getDependentsFunction(ImmutableSetMultimap<UuidAndTypeQName, UuidAndTypeQName> dependentsByPrecedent) {
        return (objects, types) -> related(dependentsByPrecedent, objects, types);
    }

    @Bean
    public GetPrecedentsFunction getPrecedentsFunction(ImmutableSetMultimap<UuidAndTypeQName, UuidAndTypeQName> dependentsByPrecedent) {
        // The inverse maps each dependent to its precedents, so both functions share one parsed
        // graph.
        return (objects, types) -> related(dependentsByPrecedent.inverse(), objects, types);
    }

    /** The objects related to the given ones; a null set of objects gives none, an empty set of types keeps all. */
    public static ImmutableSet<UuidAndTypeQName> related(SetMultimap<UuidAndTypeQName, UuidAndTypeQName> graph,
        Set<UuidAndTypeQName> objects, ImmutableSet<QName> types) {
        // Only one step is taken; the type filter applies to the related objects, not the inputs,
        // objects missing from the graph contribute nothing, and the immutable set drops
        // duplicates reached from several inputs.
        return objects == null ? ImmutableSet.of() : objects.stream()
            .flatMap(object -> graph.get(object).stream())
            .filter(object -> types.isEmpty() || types.contains(object.getTypeQName()))
            .collect(toImmutableSet());
    }

    private static UuidAndTypeQName object(String typeIdAndUuid) {
        // Splitting at the first colon only lets the UUID itself contain colons; a token with no
        // colon fails on parts[1], and a non-numeric or unknown type id throws, which fails the
        // bean that is parsing.
        String[] parts = typeIdAndUuid.split(":", 2);
        return new UuidAndTypeQName(Type.getType(Long.valueOf(parts[0])).getQName(), parts[1]);
    }

    /**
     * Arguments: the dependencies file, then the changed objects, each TYPEID:UUID.
     */
    public static void main(String[] args) throws Exception {
        BasicConfigurator.configure();
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            // Registered before refresh so that dependentsByPrecedent can receive the file path;
            // running with no arguments fails during refresh.
            context.registerBean(Path.class, () -> Path.of(args[0]));
            context.register(FullObjectDependencyExample.class);
            context.refresh();

            DependencyCalculationManager manager = context.getBean(DependencyCalculationManager.class);
            Set<UuidAndTypeQName> changed = new HashSet<>();
            for (int i = 1; i < args.length; i++) {
                String[] typeIdAndUuid = args[i].split(":", 2);
                // The token takes the UUID first and then the numeric type id.
                manager.sendDependencyCalculationMessage(new DependencyCalculationMessageToken(
                    typeIdAndUuid[1], Long.parseLong(typeIdAndUuid[0]), DependencyCalculationMessageType.UPSERT, ImmutableList.of()));
                changed.add(object(args[i]));
            }
            // The configuration bean is the instance whose consumer beans write this set.
            Set<UuidAndTypeQName> calculated = context.getBean(FullObjectDependencyExample.class).calculated;
            // Polls every 50 ms for at most 5000 ms; with no changed objects, containsAll is
            // already true and there is no wait.
            for (Stopwatch waiting = new Stopwatch(); !calculated.containsAll(changed) && waiting.measureMillis() < 5000; ) {
                Thread.sleep(50);
            }

            // Prints each sample from the default registry whose name starts with
            // full_dependents_, as name, label names, label values and value.
            Collections.list(CollectorRegistry.defaultRegistry.metricFamilySamples()).stream()
                .flatMap(family -> family.samples.stream())
                .filter(sample -> sample.name.startsWith("full_dependents_"))
                .forEach(sample -> System.out.println(sample.name + sample.labelNames + sample.labelValues + " " + sample.value));
        }
    }
}
