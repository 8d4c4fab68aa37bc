/*
 * Extends Path with an array of stop indexes. Copying gives the new path its own array. Equality
 * first defers to Path.equals and then compares the arrays element by element.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TSPPath extends com.torrerio.services.components.commontypes.Path {
    private static final long serialVersionUID = 527577574995182974L;
    public int[] stopIndexes;

    public TSPPath() {
        super();
    }

    public TSPPath(TSPPath path) {
        super(path);
        // A null source array leaves stopIndexes null. Otherwise the copy gets its own array, so
        // later writes to either one never reach the other.
        if (path.stopIndexes != null) {
            this.stopIndexes = new int[path.stopIndexes.length];
            System.arraycopy(path.stopIndexes, 0, this.stopIndexes, 0, this.stopIndexes.length);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        // TSPPath's superclass is Path, not Object, so the ternary always takes its second branch
        // and the outcome rests on Path.equals.
        if (TSPPath.class.getSuperclass().equals(Object.class) ? obj == null : !super.equals(obj)) {
            return false;
        }

        if (!(obj instanceof TSPPath)) {
            return false;
        }
        return equalTo((TSPPath) obj);
    }

    private boolean equalTo(TSPPath obj) {
        EqualsBuilder builder = new EqualsBuilder();

        builder.append(this.stopIndexes, obj.stopIndexes);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1169, 1171);
        builder.append(super.hashCode());
        // The array is hashed by its contents, so two paths whose arrays hold the same values get
        // the same hash, as equals requires.
        builder.append(this.stopIndexes);
        return builder.toHashCode();
    }
}
