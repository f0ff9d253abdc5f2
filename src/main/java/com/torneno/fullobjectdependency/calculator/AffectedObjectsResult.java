/*
 * Holds the objects a dependency calculation found together with a flag saying the search stopped
 * at a configured limit. Instances come only from the two static factories, since the constructor
 * is private, and equality and hash code cover both the flag and the set.
 */
package com.torneno.fullobjectdependency.calculator;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableSet;

public final class AffectedObjectsResult {
    /**
     * True only when built by incompleteResult, which the calculator uses once its depth or
     * breadth limit was reached.
     */
    private boolean mayBeIncomplete;
    private ImmutableSet<UuidAndTypeQName> affectedObjects;

    private AffectedObjectsResult(boolean mayBeIncomplete, ImmutableSet<UuidAndTypeQName> affectedObjects) {
        this.mayBeIncomplete = mayBeIncomplete;
        this.affectedObjects = affectedObjects;
    }
    
    /**
     * Use when the search ended on its own, so the set holds everything the lookups reported.
     */
    public static AffectedObjectsResult completeResult(ImmutableSet<UuidAndTypeQName> affectedObjects) {
        return new AffectedObjectsResult(false, affectedObjects);
    }
    
    public static AffectedObjectsResult incompleteResult(ImmutableSet<UuidAndTypeQName> affectedObjects) {
        return new AffectedObjectsResult(true, affectedObjects);
    }

    public boolean mayBeIncomplete() {
        return mayBeIncomplete;
    }

    public ImmutableSet<UuidAndTypeQName> getAffectedObjects() {
        return affectedObjects;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("mayBeIncomplete", mayBeIncomplete).add("affectedObjects", affectedObjects).toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AffectedObjectsResult that = (AffectedObjectsResult) o;
        // Two results with the same objects but different flags are not equal.
        return mayBeIncomplete == that.mayBeIncomplete &&
            Objects.equal(affectedObjects, that.affectedObjects);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mayBeIncomplete, affectedObjects);
    }
}
