package com.dorvaza.o3.jdbc.thin;

/**
 * One row of a data result: the label members, then the measure values.
 */
public class DataFetchRow implements FetchRow {
    private static final long serialVersionUID = 1L;
    private String[] labels;
    private double[] data;

    public DataFetchRow(String[] labels, double[] data) {
        this.labels = labels;
        this.data = data;
    }

    public String[] getLabels() {
        return labels;
    }

    public double[] getData() {
        return data;
    }
}
