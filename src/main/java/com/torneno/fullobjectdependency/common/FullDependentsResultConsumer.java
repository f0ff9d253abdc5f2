/*
 * Named consumer of AffectedObjectsResult values, a single-method type a lambda can implement.
 */
package com.torneno.fullobjectdependency.common;

import com.torneno.fullobjectdependency.calculator.AffectedObjectsResult;

import java.util.function.Consumer;

public interface FullDependentsResultConsumer extends Consumer<AffectedObjectsResult> {

}
