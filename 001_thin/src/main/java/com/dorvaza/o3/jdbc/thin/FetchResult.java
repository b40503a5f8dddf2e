/*
 * Holds the array of rows returned by one fetch, storing and returning the given array itself.
 */
package com.dorvaza.o3.jdbc.thin;

import java.io.Serializable;

public class FetchResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private FetchRow[] rows;

    public FetchResult(FetchRow[] rows) {
        this.rows = rows;
    }

    public FetchRow[] getRows() {
        return rows;
    }
}
