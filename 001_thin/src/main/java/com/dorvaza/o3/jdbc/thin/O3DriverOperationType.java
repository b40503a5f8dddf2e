/*
 * Kinds of driver operation; the marshaller sends each constant's ordinal as its code, so
 * reordering constants changes the wire format.
 */
package com.dorvaza.o3.jdbc.thin;

public enum O3DriverOperationType {
    FIRST,
    RELATIVE
}
