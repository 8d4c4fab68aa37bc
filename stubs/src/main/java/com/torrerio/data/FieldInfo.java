/*
 * Every member here throws UnsupportedOperationException, except dispose, the no-argument
 * constructor and the zeroLengthAllowed pair. That pair only keeps a flag in this Java object.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a field of a dataset.
 */
public class FieldInfo extends InternalHandleDisposable {

    public String getName() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean isSystemField() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    @Override
    public void dispose() {
        clearHandle();
    }

    public FieldType getType() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void setType(FieldType type) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void setName(String name) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public String getCaption() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void setCaption(String caption) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public int getMaxLength() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void setMaxLength(int maxLength) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public String getDefaultValue() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void setDefaultValue(String defaultValue) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean isRequired() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void setRequired(boolean required) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean isSystemFieldName(String name) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
    private boolean zeroLengthAllowed;

    public boolean isZeroLengthAllowed() {
        return zeroLengthAllowed;
    }

    public void setZeroLengthAllowed(boolean zeroLengthAllowed) {
        this.zeroLengthAllowed = zeroLengthAllowed;
    }

    public FieldInfo() {
    }

    public FieldInfo(String name, FieldType type) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public FieldInfo clone() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public FieldInfo(FieldInfo fieldInfo) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
