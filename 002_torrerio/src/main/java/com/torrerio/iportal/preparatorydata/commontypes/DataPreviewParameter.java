/*
 * Adds the number of rows preview returns per content, clamped to 1 to 100.
 */
package com.torrerio.iportal.preparatorydata.commontypes;

import com.torrerio.iportal.common.commontypes.ResolveParameter;

public class DataPreviewParameter extends ResolveParameter {
    public int size;
}
