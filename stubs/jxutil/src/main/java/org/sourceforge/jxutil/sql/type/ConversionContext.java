/*
 * STAND-IN for jxutil's sql type classes, which no registry serves: only what the driver calls.
 */
package org.sourceforge.jxutil.sql.type;

// Tells the caller of a conversion whether the value read was SQL NULL.
public class ConversionContext {
    private boolean isNull;

    public void setNull(boolean isNull) {
        this.isNull = isNull;
    }

    public boolean isNull() {
        return isNull;
    }
}
