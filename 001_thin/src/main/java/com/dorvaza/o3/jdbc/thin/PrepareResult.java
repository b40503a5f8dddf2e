/*
 * Serializable result of preparing a statement, carrying only a count of parameters.
 */
package com.dorvaza.o3.jdbc.thin;

import java.io.Serializable;

public class PrepareResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private int parametersCount;

    public PrepareResult(int parametersCount) {
        this.parametersCount = parametersCount;
    }

    public int getParametersCount() {
        return parametersCount;
    }
}
