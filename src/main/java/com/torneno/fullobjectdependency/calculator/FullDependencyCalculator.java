/*
 * Finds the objects affected by a change to given objects through breadth-first rounds of calls to
 * an injected dependents lookup, plus one injected precedents lookup for data stores. Each round
 * splits the frontier into groups and other objects, queries each part with its own type set, and
 * makes only never-seen results the next frontier. Rounds stop when nothing new appears, a round's
 * lookups return nothing, or the configured depth or breadth limit is reached; reaching a limit
 * marks the result as possibly incomplete. Every call reports depth and breadth to a metrics
 * collector.
 */
package com.torneno.fullobjectdependency.calculator;

import static com.torneno.core.expr.portable.Type.CONTENT_CONSTANT;
import static com.torneno.core.expr.portable.Type.CONTENT_FREEFORM_RULE;
import static com.torneno.core.expr.portable.Type.DATATYPE;
import static com.torneno.core.expr.portable.Type.DATA_STORE;
import static com.torneno.core.expr.portable.Type.DECISION;
import static com.torneno.core.expr.portable.Type.GROUP;
import static com.torneno.core.expr.portable.Type.INTERFACE;
import static com.torneno.core.expr.portable.Type.OUTBOUND_INTEGRATION;

import com.torneno.core.expr.portable.Type;
import com.torneno.fullobjectdependency.common.FullObjectDependencyConfiguration;
import com.torneno.fullobjectdependency.metrics.FullDependencyCalculatorPrometheusMetricsCollector;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.apache.log4j.Logger;

public class FullDependencyCalculator {
    private static final Logger LOG = Logger.getLogger(FullDependencyCalculator.class);
    private final BiFunction<Set<UuidAndTypeQName>, ImmutableSet<QName>, ImmutableSet<UuidAndTypeQName>> getDependentsFn;
    private final BiFunction<Set<UuidAndTypeQName>, ImmutableSet<QName>, ImmutableSet<UuidAndTypeQName>> getPrecedentsFn;
    private final FullObjectDependencyConfiguration fullObjectDependencyConfiguration;
    /**
     * Type set passed with non-group objects once the round depth reaches the configured filtering
     * depth; earlier rounds pass an empty set.
     */
    public static final ImmutableSet<QName> FILTERED_TYPES = ImmutableSet.of(CONTENT_CONSTANT.getQName(), CONTENT_FREEFORM_RULE.getQName(),
        DECISION.getQName(), INTERFACE.getQName(), OUTBOUND_INTEGRATION.getQName());
    /**
     * Only data stores among the queried objects get a precedents lookup.
     */
    private static final ImmutableSet<QName> QNAMES_TO_GET_DEPENDENCIES_FOR = ImmutableSet.of(DATA_STORE.getQName());
    /**
     * With 1 and 3, groups are queried with the group and constant types at depth 0, with the
     * group type only at depths 1 and 2, and not at all from depth 3.
     */
    private static final int GROUP_FIND_DEPENDENT_CONSTANTS_MAX_DEPTH = 1;
    private static final int GROUP_FIND_DEPENDENT_GROUPS_MAX_DEPTH = 3;

    public FullDependencyCalculator(GetDependentsFunction getDependentsFn, GetPrecedentsFunction getPrecedentsFn,
        FullObjectDependencyConfiguration fullObjectDependencyConfiguration) {
        this.getDependentsFn = getDependentsFn;
        this.getPrecedentsFn = getPrecedentsFn;
        this.fullObjectDependencyConfiguration = fullObjectDependencyConfiguration;
    }

    /**
     * Wraps the one object in a mutable HashSet so it can go through the set-based calculation.
     */
    public AffectedObjectsResult getFullAffectedObjects(UuidAndTypeQName objectToQuery) {
        return getFullAffectedObjects(Sets.newHashSet(objectToQuery));
    }

    /**
     * Turns the numeric type id into its QName through Type.getType before querying.
     */
    public AffectedObjectsResult getFullAffectedObjects(Long appianType, String uuid) {
        return getFullAffectedObjects(new UuidAndTypeQName(Type.getType(appianType).getQName(), uuid));
    }

    public AffectedObjectsResult getFullAffectedObjects(Set<UuidAndTypeQName> objectsToQueryFor) {
        int maxDepth = fullObjectDependencyConfiguration.getFullDependencyMaxDepth();
        int maxBreadth = fullObjectDependencyConfiguration.getFullDependencyMaxBreadth();
        int filteringDepth = fullObjectDependencyConfiguration.getFullDependencyFilteringDepth();
        // Seeding with the queried objects keeps them out of every later frontier.
        Set<UuidAndTypeQName> allImpacts = Sets.newHashSet(objectsToQueryFor);
        Set<UuidAndTypeQName> perRoundImpacts = Sets.newHashSet(objectsToQueryFor);
        Set<UuidAndTypeQName> dependencies = new HashSet<>();
        // Starting at 0 lets the first round run for any non-empty input; an empty input skips the
        // loop, leaving depth 0 and an empty result.
        int allImpactsLastSize = 0;

        Set<UuidAndTypeQName> objectsToQueryForDependencies = objectsToQueryFor.stream()
            .filter(uuidAndTypeQName -> QNAMES_TO_GET_DEPENDENCIES_FOR.contains(uuidAndTypeQName.getTypeQName()))
            .collect(Collectors.toSet());

        if (objectsToQueryForDependencies.size() > 0) {
            // Precedents are looked up once, with the datatype type set, are never expanded
            // further, and still count toward the breadth limit.
            dependencies = getPrecedentsFn.apply(objectsToQueryForDependencies, ImmutableSet.of(DATATYPE.getQName()));
        }

        int depth;

        // The breadth test subtracts one from the union size: with maxBreadth 100, a union of 100
        // allows another round and 101 stops the loop.
        for (depth = 0; allImpacts.size() > allImpactsLastSize
            && Sets.union(allImpacts, dependencies).immutableCopy().size() - 1 < maxBreadth
            && depth < maxDepth; depth++) {
            allImpactsLastSize = allImpacts.size();

            // groupingBy creates only keys that occur, so get(true) is null when the frontier
            // holds no group.
            Map<Boolean, Set<UuidAndTypeQName>> groupAndNonGroupImpacts = perRoundImpacts.stream()
                .collect(Collectors.groupingBy(uuidAndTypeQName -> GROUP.getQName().equals(uuidAndTypeQName.getTypeQName()), Collectors.toSet()));

            ImmutableSet<UuidAndTypeQName> currentImpacts = (depth >= filteringDepth) ?
                getDependentsFn.apply(groupAndNonGroupImpacts.get(false), FILTERED_TYPES) :
                getDependentsFn.apply(groupAndNonGroupImpacts.get(false), ImmutableSet.of());

            currentImpacts = getGroupImpacts(depth, groupAndNonGroupImpacts.get(true), currentImpacts);

            if (currentImpacts == null || currentImpacts.size() == 0) {
                break;
            }

            // Only objects not seen before form the next frontier, so each object's dependents are
            // queried at most once.
            perRoundImpacts = Sets.difference(currentImpacts, allImpacts).immutableCopy();
            allImpacts.addAll(perRoundImpacts);

        }

        // The queried objects themselves are not part of the result
        allImpacts.removeAll(objectsToQueryFor);

        if (LOG.isDebugEnabled()) {
            LOG.debug("Full dependency calculation completed querying for dependents for objects " +
                objectsToQueryFor + " with " + depth + " iterations and found " + allImpacts.size() + " objects.");
            if (objectsToQueryForDependencies.size() > 0) {
                LOG.debug("Full dependency calculation completed querying for precedents for objects " + objectsToQueryForDependencies +
                    " and found " + dependencies.size() + " objects.");
            }
        }

        FullDependencyCalculatorPrometheusMetricsCollector.DEPENDENCY_CALCULATION_METRICS_COLLECTOR.observeDepth(depth);

        ImmutableSet<UuidAndTypeQName> allAffectedObjects = Sets.union(allImpacts, dependencies).immutableCopy();
        FullDependencyCalculatorPrometheusMetricsCollector.DEPENDENCY_CALCULATION_METRICS_COLLECTOR.observeBreadth(allAffectedObjects.size());
        // depth counts the rounds started; a round that adds nothing still increments it, so with
        // maxDepth 5, a fifth round finding only known objects gives depth 5 and an incomplete
        // result.
        if (depth != maxDepth && allImpacts.size() + dependencies.size() < maxBreadth) {
            return AffectedObjectsResult.completeResult(allAffectedObjects);
        }

        // A depth below the maximum means the breadth check failed, so the message names breadth.
        if (depth == maxDepth) {
            LOG.debug("Max depth of " + maxDepth + " iterations reached without finding full dependents for objects " +
                objectsToQueryFor + " so results may be incomplete.");
        } else {
            LOG.debug("Max breadth of " + maxBreadth + " objects reached without finding full dependents for objects " +
                objectsToQueryFor + " so results may be incomplete.");
        }

        FullDependencyCalculatorPrometheusMetricsCollector.DEPENDENCY_CALCULATION_METRICS_COLLECTOR.incrementIncompleteCalculations();
        return AffectedObjectsResult.incompleteResult(allAffectedObjects);
    }

    /**
     * Adds the dependents of the frontier's groups to this round's results, or returns the results
     * unchanged when there are no groups or depth is 3 or more.
     */
    private ImmutableSet<UuidAndTypeQName> getGroupImpacts(int depth, Set<UuidAndTypeQName> groupObjectsToGetImpactsFor,
        ImmutableSet<UuidAndTypeQName> currentImpacts) {

        if (groupObjectsToGetImpactsFor != null && depth < GROUP_FIND_DEPENDENT_GROUPS_MAX_DEPTH) {
            ImmutableSet<UuidAndTypeQName> groupImpacts = getDependentsFn.apply(groupObjectsToGetImpactsFor, (depth < GROUP_FIND_DEPENDENT_CONSTANTS_MAX_DEPTH) ?
                ImmutableSet.of(GROUP.getQName(), CONTENT_CONSTANT.getQName()) :
                ImmutableSet.of(GROUP.getQName()));
            // Builds a new set, so objects found by both lookups appear once.
            currentImpacts = ImmutableSet.<UuidAndTypeQName>builder().addAll(currentImpacts).addAll(groupImpacts).build();

        }
        return currentImpacts;
    }
}
