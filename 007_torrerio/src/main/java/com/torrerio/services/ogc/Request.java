/*
 * Holds a request's name and its list of DCPType entries, with a copy constructor and value-based
 * equality. equals and hashCode both use exactly name and dcpList, so two requests with the same
 * name and equal lists in the same order are equal and hash alike.
 */
package com.torrerio.services.ogc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Request implements Serializable {
    private static final long serialVersionUID = 1L;


    public String name;

    public List<DCPType> dcpList = new ArrayList<DCPType>();

    public Request() {
    }

    /**
     * Copies the name and passes every non-null DCPType through DCPType's copy constructor, so
     * null entries are dropped. A null source list leaves the copy's list null rather than empty,
     * and a null argument throws IllegalArgumentException.
     */
    public Request(Request r) {
        this();
        if (r == null) {
            throw new IllegalArgumentException();
        }
        this.name = r.name;
        if (r.dcpList != null) {
            for (int i = 0; i < r.dcpList.size(); i++) {
                DCPType tmp = r.dcpList.get(i);
                if (tmp != null) {
                    this.dcpList.add(new DCPType(tmp));
                }
            }
        } else {
            this.dcpList = null;
        }


    }


    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else {
            return this.preEqual(obj) && this.equalTo(obj);
        }
    }

    /**
     * Request's superclass is Object, so this always returns true and equality depends only on
     * equalTo.
     */
    private boolean preEqual(Object obj) {
        Class classType = Request.class;
        return classType.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) //equals方法中判断哪些值进行比较。
    {
        Request toEqual = null;
        if (objToEqual instanceof Request) {
            toEqual = (Request) objToEqual;
        } else {
            return false;
        }

        EqualsBuilder equalsBuilder = new EqualsBuilder();

        equalsBuilder.append(this.name, toEqual.name);

        equalsBuilder.append(this.dcpList, toEqual.dcpList);




        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1177, 1179);

        hashCodeBuilder.append(this.name);

        hashCodeBuilder.append(this.dcpList);




        return hashCodeBuilder.toHashCode();

    }
}
