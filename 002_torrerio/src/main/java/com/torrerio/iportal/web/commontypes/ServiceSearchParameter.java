/*
 * Extends the shared resource search parameters with service-specific filters: source types,
 * batch, enable and data-item flags, online-detection status, explicit ids, a visit window, an
 * ordering and the fields a filter applies to. Equality and hashing combine the inherited result
 * with every field declared here, including the deprecated ones.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.server.config.IportalServiceSetting;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ServiceSearchParameter extends ResourceSearchParameter {

    private static final long serialVersionUID = 1L;
    
    public ServiceSearchParameter() {}
    
    /**
     * Copies the inherited settings from another parameter object. All service-specific fields
     * keep their defaults, which are null except for authorizedOnly, which is false.
     */
    public ServiceSearchParameter(ResourceSearchParameter other) {
        super(other);
    }

    public enum OnlineDetectionStatus {
        ONLINE, OFFLINE, DISABLED,
    }
    
    public enum ServiceOrderBy {
        RESTITLE, TYPE, CREATETIME, UPDATETIME, USERNAME, NICKNAME, VISITCOUNT
    }

    public enum FilterField {
        RESTITLE, USERNAME, LINKPAGE, PROXIEDURL, MAPTITLE, NICKNAME
    }

    /**
     * The builders compare and hash arrays element by element, so two separately built arrays with
     * the same entries match.
     */
    public SourceType[] types;
    /**
     * Boolean filters start as null, and a null stays distinct from an explicit false in equals
     * and hashCode.
     */
    @Deprecated
    public Boolean offline = null;
    public Boolean isBatch = null;
    public ServiceOrderBy orderBy;
    public Boolean enable = null;
    public FilterField[] filterFields;
    @Deprecated
    public IportalServiceSetting.AccessMode accessMode;
    @Deprecated
    public Boolean authorizedOnly = false;

    /**
     * Transient, so Java serialization drops it, while equals and hashCode still include it.
     */
    public transient List<Integer> ids;
    public Long visitStart;
    public Long visitEnd;
    
    public Boolean isDataItemService;
    
    public OnlineDetectionStatus onlineDetectionStatus;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact-class check, so a SceneSearchParameter or any other subclass of the shared base
        // never matches.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ServiceSearchParameter rhs = (ServiceSearchParameter) obj;
        // The inherited equality is appended first; once any comparison fails, the later appends
        // are skipped.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(types, rhs.types)
                .append(offline, rhs.offline)
                .append(isBatch, rhs.isBatch)
                .append(orderBy, rhs.orderBy)
                .append(enable, rhs.enable)
                .append(filterFields, rhs.filterFields)
                .append(accessMode, rhs.accessMode)
                .append(authorizedOnly, rhs.authorizedOnly)
                .append(ids, rhs.ids)
                .append(visitStart, rhs.visitStart)
                .append(visitEnd, rhs.visitEnd)
                .append(isDataItemService, rhs.isDataItemService)
                .append(onlineDetectionStatus, rhs.onlineDetectionStatus)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Mixes in the inherited hash first and then each field in the same order as equals, so
        // equal parameters hash alike.
        return new HashCodeBuilder(1011, 1013).appendSuper(super.hashCode())
                .append(types)
                .append(offline)
                .append(isBatch)
                .append(orderBy)
                .append(enable)
                .append(filterFields)
                .append(accessMode)
                .append(authorizedOnly)
                .append(ids)
                .append(visitStart)
                .append(visitEnd)
                .append(isDataItemService)
                .append(onlineDetectionStatus)
                .toHashCode();
    }
    
}
