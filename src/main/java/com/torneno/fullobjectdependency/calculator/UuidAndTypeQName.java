/*
 * Identifies an object by its type QName and UUID string. equals and hashCode both use both
 * fields, so instances work as set elements and multimap keys, and two objects with the same UUID
 * but different types are distinct.
 */
package com.torneno.fullobjectdependency.calculator;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.xml.namespace.QName;

public final class UuidAndTypeQName {
    private final QName typeQName;
    private final String uuid;

    public UuidAndTypeQName(QName typeQName, String uuid) {
        this.typeQName = typeQName;
        this.uuid = uuid;
    }

    public QName getTypeQName() {
        return typeQName;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("typeQName", typeQName).add("uuid", uuid).toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact-class comparison means an instance of another class never equals this one.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UuidAndTypeQName that = (UuidAndTypeQName) o;
        return Objects.equal(typeQName, that.typeQName) && Objects.equal(uuid, that.uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(typeQName, uuid);
    }
}
