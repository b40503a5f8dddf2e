/*
 * Immutable pairing of a driver operation type with an integer argument; when built without an
 * argument, the argument reads as 0, Java's int default.
 */
package com.dorvaza.o3.jdbc.thin;

public class O3DriverOperation {
    private int arg;
    private O3DriverOperationType type;

    public O3DriverOperation(O3DriverOperationType type) {
        this.type = type;
    }

    public O3DriverOperation(O3DriverOperationType type, int arg) {
        this.type = type;
        this.arg = arg;
    }

    public O3DriverOperationType getType() {
        return type;
    }

    public int getArgument() {
        return arg;
    }
}
