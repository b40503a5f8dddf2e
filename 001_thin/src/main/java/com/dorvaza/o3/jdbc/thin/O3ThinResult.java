/*
 * Serializable value holding one execution result: fetched rows, column names, column SQL types,
 * the label column count, and whether the rows are cube information rather than data.
 */
package com.dorvaza.o3.jdbc.thin;

import java.io.Serializable;

public class O3ThinResult implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The marshaller casts the rows to CubeInfoFetchRow[] when this is true and to DataFetchRow[]
     * otherwise, so it must agree with fetchResult.
     */
    private boolean isCubeInfo;
    private FetchResult fetchResult;
    private String[] columnNames;
    private int labelColumnCount;
    private int[] columnTypes;
    
    /**
     * Defaults isCubeInfo to false, for ordinary data results.
     */
    public O3ThinResult(FetchResult fetchResult, String[] columnNames, int[] columnTypes, int labelColumnCount) {
        this(fetchResult, columnNames, columnTypes, labelColumnCount,false);
    }

    public O3ThinResult(FetchResult fetchResult, String[] columnNames, int[] columnTypes, int labelColumnCount, boolean isCubeInfo) {
        this.fetchResult = fetchResult;
        this.columnNames = columnNames;
        this.labelColumnCount = labelColumnCount;
        this.isCubeInfo = isCubeInfo;
        this.columnTypes = columnTypes;
        
    }

    public FetchResult getFetchResult() {
        return fetchResult;
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    public int[] getColumnTypes() {
        return columnTypes;
    }

    public int getLabelColumnCount() {
        return labelColumnCount;
    }

    public boolean isCubeInfo() {
        return isCubeInfo;
    }
}
