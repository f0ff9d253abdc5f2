/*
 * Checks the dependency calculator against a small fixed graph, DEPENDENTS, in which each key
 * lists the objects that depend on it. The calculator gets one lookup over that map and one over
 * its inverse, plus a configuration in which only the depth and breadth limits vary. Each test
 * compares the AffectedObjectsResult for a queried object, complete or incomplete, with a
 * hand-traced set. Metric checks read a counter from the JVM-wide Prometheus default registry
 * before and after, because other tests may already have raised it, and count a counter that is
 * not yet present (null) as 0.
 */
package com.torneno.fullobjectdependency.calculator;

import static com.torneno.core.expr.portable.Type.CONTENT_CONSTANT;
import static com.torneno.core.expr.portable.Type.CONTENT_FREEFORM_RULE;
import static com.torneno.core.expr.portable.Type.DATATYPE;
import static com.torneno.core.expr.portable.Type.DATA_STORE;
import static com.torneno.core.expr.portable.Type.GROUP;
import static com.torneno.core.expr.portable.Type.INTERFACE;
import static io.prometheus.client.CollectorRegistry.defaultRegistry;
import static java.util.Objects.requireNonNullElse;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.core.expr.portable.Type;
import com.torneno.fullobjectdependency.common.FullObjectDependencyConfiguration;
import com.torneno.fullobjectdependency.example.FullObjectDependencyExample;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

public class FullDependencyCalculatorTest {
    /**
     * Public, like object and configuration, because the messaging tests reuse it; in DEPENDENTS,
     * c1, r1 and i1 form a cycle from c1 to r1 to i1 and back to c1.
     */
    public static final UuidAndTypeQName C1 = object(CONTENT_CONSTANT, "c1");
    static final UuidAndTypeQName R1 = object(CONTENT_FREEFORM_RULE, "r1");
    static final UuidAndTypeQName DS1 = object(DATA_STORE, "ds1");
    static final UuidAndTypeQName DT1 = object(DATATYPE, "dt1");
    static final UuidAndTypeQName DT2 = object(DATATYPE, "dt2");
    static final UuidAndTypeQName I1 = object(INTERFACE, "i1");
    static final UuidAndTypeQName G1 = object(GROUP, "g1");
    static final UuidAndTypeQName G2 = object(GROUP, "g2");
    static final UuidAndTypeQName G3 = object(GROUP, "g3");
    static final UuidAndTypeQName G4 = object(GROUP, "g4");
    static final UuidAndTypeQName G5 = object(GROUP, "g5");
    static final UuidAndTypeQName C2 = object(CONTENT_CONSTANT, "c2");
    static final UuidAndTypeQName C3 = object(CONTENT_CONSTANT, "c3");
    static final UuidAndTypeQName R2 = object(CONTENT_FREEFORM_RULE, "r2");

    /** Each precedent with its dependents. */
    static final ImmutableSetMultimap<UuidAndTypeQName, UuidAndTypeQName> DEPENDENTS = ImmutableSetMultimap.<UuidAndTypeQName, UuidAndTypeQName>builder()
        .putAll(C1, R1, DS1)
        .putAll(R1, I1, DT2)
        .putAll(I1, C1)
        .putAll(DT1, DS1)
        .putAll(G1, C2, G2, R2)
        .putAll(G2, G3, C3)
        .putAll(G3, G4)
        .putAll(G4, G5)
        .build();

    /**
     * Pairs the type's qualified name with the uuid string exactly as given.
     */
    public static UuidAndTypeQName object(Type type, String uuid) {
        return new UuidAndTypeQName(type.getQName(), uuid);
    }

    /**
     * Fixes every setting except the two limits: high-water marks of 100 queued messages and 10
     * seconds, batches of 10 and a filtering depth of 1.
     */
    public static FullObjectDependencyConfiguration configuration(int maxDepth, int maxBreadth) {
        return new FullObjectDependencyConfiguration() {
            public Supplier<Long> getHighWaterMarkQueueSize() { return () -> 100L; }
            public Supplier<Double> getHighWaterMarkTimeSec() { return () -> 10.0; }
            public int getFullDependencyMaxDepth() { return maxDepth; }
            public int getFullDependencyMaxBreadth() { return maxBreadth; }
            public int getFullDependencyBatchSize() { return 10; }
            public int getFullDependencyFilteringDepth() { return 1; }
        };
    }

    /**
     * The first lookup answers from DEPENDENTS and the second from its inverse, which maps each
     * dependent to its precedents, so ds1 maps to c1 and dt1.
     */
    private static FullDependencyCalculator calculator(int maxDepth, int maxBreadth) {
        return new FullDependencyCalculator((objects, types) -> FullObjectDependencyExample.related(DEPENDENTS, objects, types),
            (objects, types) -> FullObjectDependencyExample.related(DEPENDENTS.inverse(), objects, types), configuration(maxDepth, maxBreadth));
    }

    @Test
    void findsDependentsRoundByRoundKeepingOnlyFilteredTypesFromTheFilteringDepthOn() {
        // Baseline of the depth counter; getSampleValue gives null while no such sample exists
        // yet.
        double calculations = requireNonNullElse(defaultRegistry.getSampleValue("full_dependents_calculation_depth_count"), 0.0);

        // r1 and ds1 in the unfiltered first round; then i1 but not the datatype dt2; c1 comes back but is the queried object
        assertEquals(AffectedObjectsResult.completeResult(ImmutableSet.of(R1, DS1, I1)), calculator(10, 100).getFullAffectedObjects(C1));
        // One query adds exactly one observation, even though this walk took several rounds.
        assertEquals(calculations + 1, defaultRegistry.getSampleValue("full_dependents_calculation_depth_count"));
    }

    @Test
    void groupsFindDependentConstantsInTheFirstRoundAndDependentGroupsUpToThreeRounds() {
        // From g1 the expected set takes c2 and g2 but not r2 in the first round, then g3 but not
        // c3 from g2, then g4 from g3, and it stops before g5 although g4 lists it.
        assertEquals(AffectedObjectsResult.completeResult(ImmutableSet.of(C2, G2, G3, G4)), calculator(10, 100).getFullAffectedObjects(G1));
    }

    @Test
    void dataStoreDatatypesJoinAsPrecedents() {
        // ds1 is asked for by type id and uuid instead of as an object; its precedents in the
        // inverse are c1 and dt1, and only dt1 is expected.
        assertEquals(AffectedObjectsResult.completeResult(ImmutableSet.of(DT1)),
            calculator(10, 100).getFullAffectedObjects(3L, "ds1"));
    }

    @Test
    void reachingMaxDepthOrMaxBreadthGivesAnIncompleteResult() {
        double incomplete = requireNonNullElse(defaultRegistry.getSampleValue("full_dependents_calculation_may_be_incomplete_total"), 0.0);

        // A depth limit of 1 keeps only the first round, r1 and ds1, and marks the result
        // incomplete.
        assertEquals(AffectedObjectsResult.incompleteResult(ImmutableSet.of(R1, DS1)), calculator(1, 100).getFullAffectedObjects(C1));
        // A breadth limit of 2 is already reached by those same two objects, which gives the same
        // incomplete set.
        assertEquals(AffectedObjectsResult.incompleteResult(ImmutableSet.of(R1, DS1)), calculator(10, 2).getFullAffectedObjects(C1));
        // Each of the two cut-short queries counts once.
        assertEquals(incomplete + 2, defaultRegistry.getSampleValue("full_dependents_calculation_may_be_incomplete_total"));
    }
}
