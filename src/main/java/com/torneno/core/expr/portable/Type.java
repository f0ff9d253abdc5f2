/*
 * Defines the design object types, giving each a numeric id and a QName in one shared namespace;
 * getType turns an id back into its type, as the example does when parsing TYPEID:UUID text.
 */
package com.torneno.core.expr.portable;

import javax.xml.namespace.QName;

/**
 * The design object types, each with the numeric id that messages carry and its type QName.
 */
public enum Type {
    DATATYPE(1, "Datatype"),
    GROUP(2, "Group"),
    DATA_STORE(3, "DataStore"),
    CONTENT_CONSTANT(4, "ContentConstant"),
    CONTENT_FREEFORM_RULE(5, "ContentFreeformRule"),
    DECISION(6, "Decision"),
    INTERFACE(7, "Interface"),
    OUTBOUND_INTEGRATION(8, "OutboundIntegration");

    private static final String TYPES_NAMESPACE = "http://www.torneno.com/types";

    private final long id;
    private final QName qName;

    Type(long id, String localName) {
        this.id = id;
        this.qName = new QName(TYPES_NAMESPACE, localName);
    }

    public QName getQName() {
        return qName;
    }

    /**
     * A linear scan over all constants; a null or unmatched id, such as 9, throws
     * IllegalArgumentException.
     */
    public static Type getType(Long id) {
        for (Type type : values()) {
            if (id != null && type.id == id) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown type id: " + id);
    }
}
