/*
 * Serializable marker type shared by every row kind a FetchResult can hold.
 */
package com.dorvaza.o3.jdbc.thin;

import java.io.Serializable;

public interface FetchRow extends Serializable {

}
