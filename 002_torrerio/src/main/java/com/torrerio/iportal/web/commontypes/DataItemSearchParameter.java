/*
 * Criteria for searching data items, layered on the inherited resource criteria: ids, types, name,
 * status, checksums, filter fields, sort order and flags, some kept only as deprecated
 * single-value forms. Equality and hashing combine every field declared here with the superclass
 * result.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DataItemSearchParameter extends ResourceSearchParameter {
    private static final long            serialVersionUID = 1L;
    public Integer[]                     ids;
    public DataItem.DataItemType[]       types;
    @Deprecated
    public String                        userName;
    public String                        fileName;
    @Deprecated
    public DataItem.DataItemType         type;
    public DataItemOrderBy               orderBy;
    @Deprecated
    public DataItem.ServiceStatus[]      serviceStatuses;
    @Deprecated
    public String                        serviceId;
    /**
     * The boxed flags default to false, not null, so an unset parameter still compares equal to
     * one explicitly set to false.
     */
    public Boolean                       isPublic         = false;
    public StoredItemInfo.Status         status;
    public String[]                      md5s;
    public FilterField[]                 filterFields;
    public Boolean                       hasServices      = false;
    public DataItemSearchParameter() {
    }
    /**
     * Hands the shared resource criteria to the superclass constructor; every field declared here
     * keeps its default.
     */
    public DataItemSearchParameter(ResourceSearchParameter searchParamPart) {
        super(searchParamPart);
    }
    public enum DataItemOrderBy {
        ID, FILENAME, TYPE, SIZE, STATUS, USERNAME, NICKNAME, @Deprecated SERVICESTATUS, CREATETIME, LASTMODIFIEDTIME,UPDATETIME,DOWNLOADCOUNT
    }
    public enum FilterField {
    	USERNAME, FILENAME, TYPE, ID, NICKNAME
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        DataItemSearchParameter that = (DataItemSearchParameter) obj;
        // EqualsBuilder compares array fields such as ids and md5s element by element. Two
        // parameters holding equal contents in separate arrays are therefore equal, but element
        // order matters.
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(this.ids, that.ids)
                .append(this.types, that.types).append(this.userName, that.userName)
                .append(this.fileName, that.fileName).append(this.type, that.type).append(this.orderBy, that.orderBy)
                .append(this.serviceStatuses, that.serviceStatuses).append(this.serviceId, that.serviceId)
                .append(this.isPublic, that.isPublic).append(this.status, that.status).append(this.md5s, that.md5s).append(this.filterFields, that.filterFields)
                .append(this.hasServices, that.hasServices).isEquals();
    }
    @Override
    public int hashCode() {
        // HashCodeBuilder likewise hashes array contents, which keeps the hash consistent with
        // equals for the array fields.
        return new HashCodeBuilder(1011, 1013).appendSuper(super.hashCode()).append(this.ids).append(this.types)
                .append(this.userName).append(this.fileName).append(this.type).append(this.orderBy)
                .append(this.serviceStatuses).append(this.serviceId).append(this.isPublic).append(this.status)
                .append(this.md5s).append(this.filterFields).append(this.hasServices).toHashCode();
    }
}
