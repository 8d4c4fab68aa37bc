/*
 * Mutable holder for one data set's check outcome: an id plus three CheckDetails slots, for
 * field-type errors, field-count errors and empty rows. Every field starts null and changes only
 * through its setter, so any slot never set reads back as null.
 */
package com.torrerio.iportal.preparatorydata.commontypes;

public class CheckResult {
    private String id;
    private CheckDetails fieldTypeError;
    private CheckDetails fieldCountError;
    private CheckDetails rowEmpty;
    public CheckResult() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public CheckDetails getFieldTypeError() {
        return fieldTypeError;
    }

    public void setFieldTypeError(CheckDetails fieldTypeError) {
        this.fieldTypeError = fieldTypeError;
    }

    public CheckDetails getFieldCountError() {
        return fieldCountError;
    }

    public void setFieldCountError(CheckDetails fieldCountError) {
        this.fieldCountError = fieldCountError;
    }

    public CheckDetails getRowEmpty() {
        return rowEmpty;
    }

    public void setRowEmpty(CheckDetails rowEmpty) {
        this.rowEmpty = rowEmpty;
    }
}
