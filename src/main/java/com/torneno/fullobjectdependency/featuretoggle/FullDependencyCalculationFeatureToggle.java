package com.torneno.fullobjectdependency.featuretoggle;

/**
 * Feature toggle for the full dependency calculation.
 */
public interface FullDependencyCalculationFeatureToggle {
    boolean isEnabled();
}
