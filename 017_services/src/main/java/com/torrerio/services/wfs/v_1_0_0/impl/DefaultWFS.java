/*
 * Implements the WFS100 operations over a list of data components. The constructor chains the
 * operation objects: capabilities feed DescribeFeatureType, which GetFeature uses to resolve
 * types, while transactions go straight to the Data component. A transaction runs every insert,
 * then every update, then every delete. Failures are caught per operation so later ones still run,
 * and the outcomes are counted to pick the overall status. Updates and deletes find their targets
 * by feature IDs and by filters turned into where clauses.
 */
package com.torrerio.services.wfs.v_1_0_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.ogc.filter.Filter;
import com.torrerio.services.ogc.filter.FilterParser;
import com.torrerio.services.ogc.filter.Parameters;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.v_1_0_0.DeleteParameter;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection;
import com.torrerio.services.protocols.wfs.v_1_0_0.InsertParameter;
import com.torrerio.services.protocols.wfs.v_1_0_0.InsertResult;
import com.torrerio.services.protocols.wfs.v_1_0_0.TransactionParameter;
import com.torrerio.services.protocols.wfs.v_1_0_0.TransactionResponse;
import com.torrerio.services.protocols.wfs.v_1_0_0.TransactionStatus;
import com.torrerio.services.protocols.wfs.v_1_0_0.UpdateParameter;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFS100;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFSCapabilities;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFSQueryParameter;
import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.wfs.NamespaceConfig;
import com.torrerio.services.wfs.v_1_0_0.DescribeFeatureType;
import com.torrerio.services.wfs.v_1_0_0.GetCapabilities;
import com.torrerio.services.wfs.v_1_0_0.GetFeature;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * WFS 1.0.0 服务：GetCapabilities、DescribeFeatureType、GetFeature 与 Transaction 落到数据组件上。
 * 要素类型名为 数据源:数据集，要素 ID 为 数据源.数据集.ID。
 */
class DefaultWFS implements WFS100 {

    /**
     * Static bundle of localized OGC error messages, looked up by OGCResource names.
     */
    private static ResourceManager ogcResource = new ResourceManager("com.torrerio.services.OGC");

    private final ComponentsWrapper componentsWrapper;

    private final GetCapabilities getCapabilities;

    private final DescribeFeatureType describeFeatureType;

    private final GetFeature getFeature;

    /**
     * Construction order matters, because each operation object takes the one built before it.
     */
    DefaultWFS(List<Object> components, NamespaceConfig namespaceConfig) {
        this.componentsWrapper = new ComponentsWrapper(components);
        this.getCapabilities = new GetCapabilitiesImpl(componentsWrapper, namespaceConfig);
        this.describeFeatureType = new DescribeFeatureTypeImpl(getCapabilities);
        this.getFeature = new GetFeatureImpl(componentsWrapper, describeFeatureType);
    }

    @Override
    public com.torrerio.services.ietf.geojson.FeatureCollection getGeojsonFeatureCollection(WFSQueryParameter queryPara)
            throws OGCException {
        return getFeature.executeGetGeojsonFeatureCollection(queryPara);
    }

    @Override
    public FeatureCollection getFeature(WFSQueryParameter wfsQP) throws OGCException {
        return getFeature.execute(wfsQP);
    }

    @Override
    public WFSCapabilities getCapabilities() throws OGCException {
        return getCapabilities.execute();
    }

    @Override
    public FeatureType[] describeFeatureType(String typeName) throws OGCException {
        return describeFeatureType.execute(typeName);
    }

    /**
     * 依次执行插入、更新、删除。全部成功为 SUCCESS，全部失败为 FAILED，否则为 PARTIAL；失败的操作记入 message。
     */
    @Override
    public TransactionResponse transaction(TransactionParameter transactionParameter) throws OGCException {
        // Transactions need a Data component; without one the whole request fails as an
        // unsupported operation before anything is changed.
        Data data = componentsWrapper.getData();
        if (data == null) {
            throw new OGCException(false, ogcResource.getMessage(OGCResource.UNSUPPORTEDOPERATION.name()));
        }
        TransactionResponse response = new TransactionResponse();
        response.transactionResult.handle = transactionParameter.handle;
        int succeeded = 0;
        int failed = 0;
        StringBuilder messages = new StringBuilder();
        // Each insert counts as one operation. Only DataException is caught here, so any other
        // exception ends the call, and operations already applied are not undone by this method.
        for (InsertParameter insert : transactionParameter.insertParameters) {
            try {
                EditResult result = data.addFeatures(insert.name.getPrefix(), insert.name.getLocalPart(), insert.features);
                InsertResult insertResult = new InsertResult();
                insertResult.handle = insert.handle;
                // New IDs are reported as prefix.localPart.id. For example, datasource "ds",
                // dataset "roads" and id 7 give "ds.roads.7", the form that toIds parses back.
                if (result != null && result.ids != null) {
                    for (int id : result.ids) {
                        insertResult.featureID.add(insert.name.getPrefix() + '.' + insert.name.getLocalPart() + '.' + id);
                    }
                }
                response.insertResult.add(insertResult);
                succeeded++;
            } catch (DataException e) {
                failed++;
                appendMessage(messages, insert.handle, e);
            }
        }
        // Updates and deletes also catch OGCException from bad type names or lookups, and
        // NumberFormatException from non-numeric feature IDs, and record each as a failure.
        for (UpdateParameter update : transactionParameter.updateParameters) {
            try {
                update(data, update);
                succeeded++;
            } catch (DataException | OGCException | NumberFormatException e) {
                failed++;
                appendMessage(messages, update.handle, e);
            }
        }
        for (DeleteParameter delete : transactionParameter.deleteParameters) {
            try {
                delete(data, delete);
                succeeded++;
            } catch (DataException | OGCException | NumberFormatException e) {
                failed++;
                appendMessage(messages, delete.handle, e);
            }
        }
        // Example: 2 successes and 1 failure give PARTIAL, and 0 successes with 3 failures give
        // FAILED; an empty transaction has no failures, so it is SUCCESS.
        if (failed == 0) {
            response.transactionResult.stauts = TransactionStatus.SUCCESS;
        } else {
            response.transactionResult.stauts = succeeded == 0 ? TransactionStatus.FAILED : TransactionStatus.PARTIAL;
            // The message is only set when something failed.
            response.transactionResult.message = messages.toString();
        }
        return response;
    }

    /**
     * Loads the target features, changes them in memory, then writes them all back in a single
     * updateFeatures call.
     */
    private void update(Data data, UpdateParameter update) throws OGCException, DataException {
        String[] names = splitTypeName(update.typeName);
        List<Feature> features = findFeatures(data, names, update.featureIDs, update.filters);
        for (Feature feature : features) {
            for (Property property : update.propertyList) {
                // A geometry value replaces the feature's geometry instead of becoming a field.
                if (property.value instanceof com.torrerio.services.components.commontypes.Geometry) {
                    feature.geometry = (com.torrerio.services.components.commontypes.Geometry) property.value;
                    continue;
                }
                String name = property.name.getLocalPart();
                // Field names are matched case-insensitively; values are stored as strings through
                // toString, and null stays null.
                int index = feature.fieldNames == null ? -1 : indexOfIgnoreCase(feature.fieldNames, name);
                String value = property.value == null ? null : property.value.toString();
                if (index >= 0) {
                    feature.fieldValues[index] = value;
                } else {
                    // An unknown property is appended as a new field name and value;
                    // ArrayUtils.add creates a one-element array when the existing array is null.
                    feature.fieldNames = ArrayUtils.add(feature.fieldNames, name);
                    feature.fieldValues = ArrayUtils.add(feature.fieldValues, value);
                }
            }
        }
        // Skips the write when no features matched.
        if (!features.isEmpty()) {
            data.updateFeatures(names[0], names[1], features);
        }
    }

    /**
     * IDs and filters are applied as two separate deletes, so a feature matched by either is
     * removed; with neither, nothing is deleted.
     */
    private void delete(Data data, DeleteParameter delete) throws OGCException, DataException {
        String[] names = splitTypeName(delete.typeName);
        int[] ids = toIds(delete.featureIDs);
        if (ids != null) {
            data.deleteFeatures(names[0], names[1], ids);
        }
        String where = whereClause(names, delete.filters);
        if (where != null) {
            data.deleteFeatures(names[0], names[1], new String[] { where });
        }
    }

    /**
     * A feature matched both by ID and by filter is fetched twice and appears twice in the
     * returned list.
     */
    private List<Feature> findFeatures(Data data, String[] names, String[] featureIDs, List<Filter> filters)
            throws OGCException, DataException {
        List<Feature> result = new ArrayList<Feature>();
        int[] ids = toIds(featureIDs);
        if (ids != null) {
            result.addAll(data.getFeature(names[0], names[1], ids, null));
        }
        String where = whereClause(names, filters);
        if (where != null) {
            result.addAll(data.getFeature(names[0], names[1], new String[] { where }, null));
        }
        return result;
    }

    /**
     * Returns null when there are no filters. Otherwise each parsed clause is wrapped in
     * parentheses and joined with " and ", so clauses a=1 and b=2 give "(a=1) and (b=2)". Null
     * clauses are skipped, and if every clause is null the result is null.
     */
    private String whereClause(String[] names, List<Filter> filters) throws OGCException {
        if (filters == null || filters.isEmpty()) {
            return null;
        }
        // Uses types[0] for each filter's field definitions, so the lookup must return at least
        // one type.
        FeatureType[] types = describeFeatureType.execute(names[0] + ":" + names[1]);
        StringBuilder where = new StringBuilder();
        for (Filter filter : filters) {
            String clause = FilterParser.createWhereClause(filter, new Parameters(types[0]));
            if (clause == null) {
                continue;
            }
            if (where.length() > 0) {
                where.append(" and ");
            }
            where.append('(').append(clause).append(')');
        }
        return where.length() == 0 ? null : where.toString();
    }

    /**
     * 要素 ID 形如 数据源.数据集.ID，取最后一段。
     */
    private static int[] toIds(String[] featureIDs) {
        // Null or empty input gives null, which callers treat as "no IDs".
        if (featureIDs == null || featureIDs.length == 0) {
            return null;
        }
        int[] ids = new int[featureIDs.length];
        for (int i = 0; i < featureIDs.length; i++) {
            String id = featureIDs[i];
            // Example: "ds.roads.42" gives 42, and an ID with no dot is parsed whole; non-numeric
            // text throws NumberFormatException.
            ids[i] = Integer.parseInt(id.substring(id.lastIndexOf('.') + 1).trim());
        }
        return ids;
    }

    private static String[] splitTypeName(String typeName) throws OGCException {
        // Only the first two colon-separated parts are used; "ds:roads" gives {"ds", "roads"},
        // while "roads" or null raises INVALIDTYPENAME.
        String[] names = typeName == null ? new String[0] : typeName.split(":");
        if (names.length < 2) {
            throw new OGCException(false, ogcResource.getMessage(OGCResource.INVALIDTYPENAME.name()));
        }
        return names;
    }

    private static int indexOfIgnoreCase(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (name.equalsIgnoreCase(names[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds entries of the form handle, colon, message, separated by "; ". Two failures with
     * handles h1 and h2 give "h1: m1; h2: m2", and a null handle leaves only the message.
     */
    private static void appendMessage(StringBuilder messages, String handle, Exception e) {
        if (messages.length() > 0) {
            messages.append("; ");
        }
        if (handle != null) {
            messages.append(handle).append(": ");
        }
        messages.append(e.getMessage());
    }

}
