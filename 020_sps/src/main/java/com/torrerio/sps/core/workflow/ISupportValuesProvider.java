/*
 * Supplies a list of supported values as strings.
 */
package com.torrerio.sps.core.workflow;

public interface ISupportValuesProvider {
    String[] getSupportValues();
}
