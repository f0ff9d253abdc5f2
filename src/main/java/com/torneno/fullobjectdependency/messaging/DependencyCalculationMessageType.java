package com.torneno.fullobjectdependency.messaging;

/**
 * type messages in dependency calculation context
 * upsert == implicit create and update
 * delete == delete
 */
public enum DependencyCalculationMessageType {
    /**
     * Constants are written by name and read with valueOf. Renaming one makes stored messages with
     * the old name fail to read.
     */
    UPSERT,
    DELETE
}
