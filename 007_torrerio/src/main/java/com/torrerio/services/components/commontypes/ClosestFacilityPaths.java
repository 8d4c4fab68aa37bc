/*
 * Holds closest-facility paths as a list and keeps a facility-to-path map and a facility set
 * derived from that list. add updates both directly, but other ArrayList mutators skip them, so
 * each reader first calls syncFacilities to rebuild them from the list. Equality and hashing
 * combine the list contents with facilityIndexes.
 */
package com.torrerio.services.components.commontypes;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * @brief 最佳设施站点路径集合类
 * <p>
 * 本类表示最佳设施站点路径集合。
 * </p>
 *
 * @see ClosestFacilityPath
 */
public class ClosestFacilityPaths<T> extends ArrayList<ClosestFacilityPath<T>> {
    private static final long serialVersionUID = -2465195493247483444L;

    /**
     * @brief 设施点索引数组。
     */
    public int[] facilityIndexes;

    /**
     * Returns null if the list holds no path for this facility.
     */
    public ClosestFacilityPath<T> getFacilityPath(T facility) {
        syncFacilities();
        // When several paths share one facility, the map keeps the last one in list order, because
        // the rebuild overwrites earlier entries.
        return pathMap.get(facility);
    }

    private Map<T, ClosestFacilityPath<T>> pathMap = new HashMap<T, ClosestFacilityPath<T>>();
    private Set<T> facilitySet = new HashSet<T>();

    @Override
    public boolean add(ClosestFacilityPath<T> path) {
        boolean result = super.add(path);
        if (result) {
            pathMap.put(path.facility, path);
            facilitySet.add(path.facility);
        }
        return result;
    }

    // remove, set, addAll, clear and the other ArrayList mutators bypass add, so the map and the
    // set are rebuilt from the list before they are read.
    private void syncFacilities() {
        pathMap.clear();
        facilitySet.clear();
        for (ClosestFacilityPath<T> path : this) {
            pathMap.put(path.facility, path);
            facilitySet.add(path.facility);
        }
    }

    public T[] getFoundFacility() {
        // Returns null for an empty list or a null first facility. The array's element type is the
        // runtime class of the first facility, so a facility of an unrelated class makes toArray
        // throw ArrayStoreException. Its length is the distinct count: facilities A, B, A give two
        // slots, in HashSet order rather than list order.
        if (this.size() != 0 && this.get(0).facility != null) {
            syncFacilities();
            @SuppressWarnings("unchecked")
            T[] result = (T[]) Array.newInstance(this.get(0).facility.getClass(), facilitySet.size());
            result = facilitySet.toArray(result);
            return result;
        }
        return null;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        hashCodeBuilder.append(facilityIndexes);
        hashCodeBuilder.append(super.hashCode());
        return hashCodeBuilder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // The superclass is ArrayList, so this always takes super.equals, which needs another List
        // with equal paths in the same order. facilityIndexes are compared afterwards, while the
        // map and the set are ignored.
        boolean isSuperEqual = ClosestFacilityPaths.class.getSuperclass().equals(Object.class) ? obj != null : super
                .equals(obj);
        return isSuperEqual && (obj instanceof ClosestFacilityPaths<?>) && equalTo((ClosestFacilityPaths<?>) obj);
    }

    private boolean equalTo(ClosestFacilityPaths<?> obj) {
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(facilityIndexes, obj.facilityIndexes);
        return builder.isEquals();
    }

    public ClosestFacilityPaths() {
    }

    public ClosestFacilityPaths(ClosestFacilityPaths<T> param) {
        // The list copy shares the path objects with param, while facilityIndexes gets its own
        // array below.
        super(param);
        if (param.facilityIndexes != null) {
            this.facilityIndexes = Arrays.copyOf(param.facilityIndexes, param.facilityIndexes.length);
        }
        this.facilitySet.addAll(param.facilitySet);
        this.pathMap.putAll(param.pathMap);
    }
}
