/*
 * Holds two lists of field names, one to include in a result and one to exclude from it. Setters
 * copy the given list, adders grow the stored list in place, and getters hand out read-only views,
 * so outside code can change the lists only through this class.
 */
package com.torrerio.imageservice.restjsr.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * 返回字段参数
 */
public class FieldParam implements Serializable {

    private static final long serialVersionUID = 3224653241469304811L;
    private List<String> include;
    private List<String> exclude;

    public List<String> getInclude() {
        // With no list yet, returns an empty list rather than null; otherwise a read-only view
        // that also reflects later addInclude calls.
        return (include != null) ? Collections.unmodifiableList(include) : Collections.emptyList();
    }

    public void setInclude(List<String> include) {
        // A null argument is ignored, leaving any list set earlier in place.
        if (include != null) {
            this.include = new ArrayList<>(include);
        }
    }

    public List<String> getExclude() {
        return (exclude != null) ? Collections.unmodifiableList(exclude) : Collections.emptyList();
    }

    public void setExclude(List<String> exclude) {
        if (exclude != null) {
            this.exclude = new ArrayList<>(exclude);
        }
    }

    public void addInclude(String include) {
        // Creates the list on first use, so adding works whether or not setInclude ran before.
        if (this.include == null) {
            this.include = new ArrayList<>();
        }
        this.include.add(include);
    }

    public void addExclude(String exclude) {
        if (this.exclude == null) {
            this.exclude = new ArrayList<>();
        }
        this.exclude.add(exclude);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FieldParam that = (FieldParam) o;
        return Objects.equals(include, that.include)
               && Objects.equals(exclude, that.exclude);
    }

    @Override
    public int hashCode() {
        return Objects.hash(include, exclude);
    }
}
