/*
 * Adapter that presents an existing convertor in the opposite direction by swapping its types,
 * conversion calls and validations. Metadata and added properties go to the wrapped convertor.
 */
package com.torrerio.iobjects.common.convertor;

import java.util.Map;

public class ReverseConvertor<Source, Target> implements IConvertor<Source, Target> {

    /**
     * Held by reference, so a property added through the reverse view also changes the wrapped
     * convertor used by forward lookups.
     */
    private IConvertor<Target, Source> origin;

    public ReverseConvertor(IConvertor<Target, Source> originConvertor) {
        this.origin = originConvertor;
    }

    @Override
    public Class<Source> getSourceType() {
        return origin.getTargetType();
    }

    @Override
    public Class<Target> getTargetType() {
        return origin.getSourceType();
    }

    @Override
    public Target valueTo(Source value) {
        // E.g. reversing IntStringConvertor gives String to Integer, and valueTo("5") calls the
        // original's valueOf.
        return origin.valueOf(value);
    }

    @Override
    public Source valueOf(Target target) {
        return origin.valueTo(target);
    }

    @Override
    public Map<String, String> getMetas() {
        return origin.getMetas();
    }

    @Override
    public void addProperty(String key, String value) {
        origin.addProperty(key, value);
    }

    /**
     * removeProperty and the subclass settings are not forwarded and keep the interface defaults.
     */
    @Override
    public boolean validateSource(Source source) {
        return origin.validateTarget(source);
    }

    @Override
    public boolean validateTarget(Target target) {
        return origin.validateSource(target);
    }
}
