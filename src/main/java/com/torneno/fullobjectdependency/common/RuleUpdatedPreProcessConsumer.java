/*
 * Named consumer of a collection of UuidAndTypeQName objects, a single-method type a lambda can
 * implement.
 */
package com.torneno.fullobjectdependency.common;

import com.torneno.fullobjectdependency.calculator.UuidAndTypeQName;

import java.util.Collection;
import java.util.function.Consumer;

public interface RuleUpdatedPreProcessConsumer extends Consumer<Collection<UuidAndTypeQName>> {
}
