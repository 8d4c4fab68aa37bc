/*
 * Holds a data item's name and id with the download authorizations to add and to remove, and
 * compares by value over all four fields so that equal changes match in sets and maps.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Name and id of a data item, with lists of download authorizations to add and to remove.
 */
public class DataWithShareScopeChange {

    public DataWithShareScopeChange() {
    }

    /**
     * Stores the given lists themselves, so later changes made through the caller's references
     * show in this object and in its equality and hash.
     */
    public DataWithShareScopeChange(String name, int id, List<IportalDataAuthorizeEntity> addAuthorizations, List<IportalDataAuthorizeEntity> removeAuthorizations) {
        this.name = name;
        this.id = id;
        this.addAuthorizations = addAuthorizations;
        this.removeAuthorizations = removeAuthorizations;
    }

    private String name;
    private int id;
    private List<IportalDataAuthorizeEntity> addAuthorizations;
    private List<IportalDataAuthorizeEntity> removeAuthorizations;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<IportalDataAuthorizeEntity> getAddAuthorizations() {
        return addAuthorizations;
    }

    public void setAddAuthorizations(List<IportalDataAuthorizeEntity> addAuthorizations) {
        this.addAuthorizations = addAuthorizations;
    }

    public List<IportalDataAuthorizeEntity> getRemoveAuthorizations() {
        return removeAuthorizations;
    }

    public void setRemoveAuthorizations(List<IportalDataAuthorizeEntity> removeAuthorizations) {
        this.removeAuthorizations = removeAuthorizations;
    }

    @Override
    public boolean equals(Object objToEqual) {
        // The exact class check comes before the cast, so null and subclass instances both return
        // false instead of failing or matching.
        if (objToEqual == null || objToEqual.getClass() != getClass()) {
            return false;
        }

        // Shortcut if we are the same object.
        if (objToEqual == this) {
            return true;
        }
        DataWithShareScopeChange resourceWithShareScope = (DataWithShareScopeChange) objToEqual;
        EqualsBuilder eb = new EqualsBuilder();
        // The lists are compared with their own equals, which for a List means the same
        // authorizations in the same order.
        eb.append(this.name, resourceWithShareScope.name).append(this.id, resourceWithShareScope.id).append(this.addAuthorizations, resourceWithShareScope.addAuthorizations)
                .append(this.removeAuthorizations, resourceWithShareScope.removeAuthorizations);
        return eb.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        // Uses the same four fields as equals, so equal objects get equal hash codes; changing a
        // field while the object is held in a hash set changes its hash.
        hashCodeBuilder.append(this.name).append(this.id).append(this.addAuthorizations)
                .append(this.removeAuthorizations);
        return hashCodeBuilder.toHashCode();
    }
}
