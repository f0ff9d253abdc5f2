/*
 * Named type for the dependents lookup, so Spring can inject it apart from the identically shaped
 * precedents lookup.
 */
package com.torneno.fullobjectdependency.calculator;

import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.function.BiFunction;

import javax.xml.namespace.QName;

public interface GetDependentsFunction
    extends BiFunction<Set<UuidAndTypeQName>, ImmutableSet<QName>, ImmutableSet<UuidAndTypeQName>> {}
