/*
 * Describes one changed design object: its UUID, numeric type id, whether it was upserted or
 * deleted, and the UUIDs of impacted objects. Equality, hashing and toString read the impacted
 * list through its getter, so a token with a null list and one with an empty list compare equal,
 * hash the same and print the same.
 */
package com.torneno.fullobjectdependency.messaging;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

public class DependencyCalculationMessageToken {
    private final String objectUuid;
    private final long objectTypeId;
    private final DependencyCalculationMessageType messageType;
    /**
     * May be null. Read it through getImpactedObjUuids, which turns null into an empty list.
     */
    private final List<String> impactedObjUuids;

    public DependencyCalculationMessageToken(String objectUuid, long objectTypeId, DependencyCalculationMessageType messageType, List<String> impactedObjUuids) {
        this.objectUuid = objectUuid;
        this.objectTypeId = objectTypeId;
        this.messageType = messageType;
        this.impactedObjUuids = impactedObjUuids;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DependencyCalculationMessageToken that = (DependencyCalculationMessageToken) o;
        // messageType is an enum, so == compares it correctly, also when both values are null.
        return objectTypeId == that.objectTypeId &&
                Objects.equals(objectUuid, that.objectUuid) &&
                messageType == that.messageType &&
                Objects.equals(getImpactedObjUuids(), that.getImpactedObjUuids());
    }

    @Override
    public int hashCode() {
        // Uses the getter so that the hash matches equals when the list is null.
        return Objects.hash(objectUuid, objectTypeId, messageType, getImpactedObjUuids());
    }

    public String getObjectUuid() {
        return objectUuid;
    }

    public long getObjectTypeId() {
        return objectTypeId;
    }

    public DependencyCalculationMessageType getMessageType() {
        return messageType;
    }

    public List<String> getImpactedObjUuids() {
        // Null gives a new empty list on each call, so adding to that result does not change the
        // token. A non-null list is returned as stored, so changes to it are seen by the token.
        if (impactedObjUuids == null) {
            return Lists.newArrayList();
        }
        return impactedObjUuids;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(DependencyCalculationMessageToken.class)
                .add("objectUuid", objectUuid)
                .add("objectTypeId", objectTypeId)
                .add("messageType", messageType)
                .add("impactedObjUuids", getImpactedObjUuids())
                .toString();
    }
}
