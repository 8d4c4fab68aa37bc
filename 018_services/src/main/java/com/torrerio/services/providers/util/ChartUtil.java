/*
 * Converts between the chart (S-57) types of the data library and the services' common model
 * types. These are dataset groups behind chart layers, paged query results, query parameters,
 * feature info specifications and cell information. The full list of feature info specifications
 * is read from DictionaryManagerChart once, when the class is initialized, and
 * getChartFeatureInfoSpecs shares it with every caller. The other methods hold no state and work
 * only on their arguments.
 */
package com.torrerio.services.providers.util;

import com.torrerio.chart.AgencyS57;
import com.torrerio.chart.AttributeSpec;
import com.torrerio.chart.ChartQueryParameter;
import com.torrerio.chart.ChartQueryResult;
import com.torrerio.chart.DictionaryManagerChart;
import com.torrerio.chart.FeatureInfoSpec;
import com.torrerio.chart.S57CellInformation;
import com.torrerio.data.DatasetGroup;
import com.torrerio.data.Recordset;
import com.torrerio.mapping.Layer;
import com.torrerio.mapping.LayerChart;
import com.torrerio.mapping.Layers;
import com.torrerio.mapping.Map;
import com.torrerio.services.components.commontypes.ChartAttributeSpec;
import com.torrerio.services.components.commontypes.ChartCellInformation;
import com.torrerio.services.components.commontypes.ChartFeatureInfoSpec;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.S57IntendedUsage;
import com.torrerio.services.components.commontypes.S57LexicalLevel;
import com.torrerio.services.providers.QueryHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public final class ChartUtil {
    /**
     * Filled once by the static initializer below; an exception while loading it fails class
     * initialization with ExceptionInInitializerError.
     */
    private static List<ChartFeatureInfoSpec> chartFeatureInfoSpecs = null;

    static {
        chartFeatureInfoSpecs = new ArrayList<ChartFeatureInfoSpec>();
        FeatureInfoSpec[] featureInfoSpecs = DictionaryManagerChart.getFeatureInfoSpecs();
        for (FeatureInfoSpec featureInfoSpec : featureInfoSpecs) {
            ChartFeatureInfoSpec chartFeatureInfoSpec = fromUGOFeatureInfoSpec(featureInfoSpec);
            chartFeatureInfoSpecs.add(chartFeatureInfoSpec);
        }
    }

    /**
     * 根据传入服务的中得到的图层名，得到图层所属的图层组。
     *
     * @param map             ugo的map
     * @param chartLayerNames 图层名数组
     * @return 图层组数组
     */
    public static DatasetGroup[] getDatasetGroups(Map map, String[] chartLayerNames) {
        // Names that match no layer, or match a layer that is not a LayerChart, are skipped.
        // Groups are compared with equals, so two layers sharing one group add it once. The result
        // keeps first-seen order: layers A and B on group G and layer C on group H give [G, H].
        DatasetGroup datasetGroup = null;
        List<DatasetGroup> datasetGroups = new ArrayList<DatasetGroup>();
        Layers layers = map.getLayers();
        for (int i = 0; i < chartLayerNames.length; i++) {
            Layer layer = layers.get(chartLayerNames[i]);
            if (layer != null && layer instanceof LayerChart) {
                datasetGroup = ((LayerChart) layer).getDatasetGroup();
                if (!datasetGroups.contains(datasetGroup)) {
                    datasetGroups.add(datasetGroup);
                }
            }
        }
        return datasetGroups.toArray(new DatasetGroup[datasetGroups.size()]);
    }

    /**
     * 得到map中的所有图层组
     *
     * @param map ugo内的map
     * @return DatasetGroup[]
     */
    public static DatasetGroup[] getAllDatasetGroups(Map map) {
        DatasetGroup datasetGroup = null;
        List<DatasetGroup> datasetGroups = new ArrayList<DatasetGroup>();
        Layers layers = map.getLayers();
        // Walks every layer by index rather than by name, with the same skip and de-duplication
        // rules as getDatasetGroups.
        for (int i = 0; i < layers.getCount(); i++) {
            Layer layer = layers.get(i);
            if (layer != null && layer instanceof LayerChart) {
                datasetGroup = ((LayerChart) layer).getDatasetGroup();
                if (!datasetGroups.contains(datasetGroup)) {
                    datasetGroups.add(datasetGroup);
                }
            }
        }
        return datasetGroups.toArray(new DatasetGroup[datasetGroups.size()]);
    }

    /**
     * Flattens the recordsets of all chart query results into one QueryResult. The same startIndex
     * and toIndex apply to each recordset separately, not to the combined rows. totalCount counts
     * every record of every recordset, while currentCount counts only the features returned. For
     * recordsets of 5 and 3 records and startIndex 4, the first is read from its fifth record and
     * the second is skipped because its last index is 2; totalCount is 8.
     */
    public static QueryResult fromUGOChartQueryResults(ChartQueryResult[] ugoChartQueryResult, int startIndex, int toIndex) {
        QueryResult result = new QueryResult();
        List<com.torrerio.services.components.commontypes.Recordset> recordsetList = new ArrayList<com.torrerio.services.components.commontypes.Recordset>();
        int allCount = 0;
        int currCount = 0;
        for (int i = 0; i < ugoChartQueryResult.length; i++) {
            Recordset[] recordsets = ugoChartQueryResult[i].getRecordsets();
            for (int j = 0; j < recordsets.length; j++) {
                allCount += recordsets[j].getRecordCount();
                // 仅当起始位置落在该记录集范围内时才取出结果
                if (startIndex <= recordsets[j].getRecordCount() - 1) {
                    // The cursor is positioned at startIndex before QueryHelper.getRecordset reads
                    // the page from it.
                    recordsets[j].moveTo(startIndex);
                    com.torrerio.services.components.commontypes.Recordset recordset = QueryHelper.getRecordset(recordsets[j], startIndex, toIndex);
                    recordsetList.add(recordset);
                    // Summing the returned feature arrays makes currentCount reflect whatever
                    // range getRecordset actually produced.
                    currCount += recordset.features.length;
                }
            }
        }
        com.torrerio.services.components.commontypes.Recordset[] temp = new com.torrerio.services.components.commontypes.Recordset[recordsetList.size()];
        result.recordsets = recordsetList.toArray(temp);
        result.totalCount = allCount;
        result.currentCount = currCount;
        return result;
    }

    public static ChartQueryParameter[] toUGOChartQueryParameters(com.torrerio.services.components.commontypes.ChartQueryParameter[] chartQueryParameters) {
        ChartQueryParameter chartQueryParameter = null;
        List<ChartQueryParameter> chartQueryParameters1 = new ArrayList<ChartQueryParameter>();
        // Null entries are dropped rather than converted, so the returned array can be shorter
        // than the input and its indexes need not match.
        for (int i = 0; i < chartQueryParameters.length; i++) {
            if (chartQueryParameters[i] != null) {
                chartQueryParameter = toUGOChartQueryParameter(chartQueryParameters[i]);
                chartQueryParameters1.add(chartQueryParameter);
            }
        }
        return chartQueryParameters1.toArray(new ChartQueryParameter[chartQueryParameters1.size()]);
    }

    private static ChartQueryParameter toUGOChartQueryParameter(com.torrerio.services.components.commontypes.ChartQueryParameter chartQueryParameter) {
        ChartQueryParameter ugoChartQueryParameter = new ChartQueryParameter();
        ugoChartQueryParameter.setAttributeFilter(chartQueryParameter.attributeFilter);
        ugoChartQueryParameter.setQueryLine(chartQueryParameter.isQueryLine);
        ugoChartQueryParameter.setQueryPoint(chartQueryParameter.isQueryPoint);
        ugoChartQueryParameter.setQueryRegion(chartQueryParameter.isQueryRegion);
        // Only the code is taken from the input; the full feature info specification is looked up
        // in the chart dictionary by that code.
        ugoChartQueryParameter.setFeatureInfo(DictionaryManagerChart.getFeatureInfoSpec(chartQueryParameter.chartFeatureInfoSpecCode));
        return ugoChartQueryParameter;
    }

    /**
     * Returns the shared static list itself, not a copy, so a change made through it by one caller
     * is seen by all.
     */
    public static List<ChartFeatureInfoSpec> getChartFeatureInfoSpecs() {
        return chartFeatureInfoSpecs;
    }

    /**
     * Copies the scalar fields and converts each attribute field in order, keeping only the code
     * and required flag of each attribute.
     */
    public static ChartFeatureInfoSpec fromUGOFeatureInfoSpec(FeatureInfoSpec ugoSpec) {
        ChartFeatureInfoSpec spec = new ChartFeatureInfoSpec();
        spec.name = ugoSpec.getName();
        spec.acronym = ugoSpec.getAcronym();
        spec.localName = ugoSpec.getLocalName();
        spec.code = ugoSpec.getCode();
        spec.primitive = ugoSpec.getPrimitive();
        spec.attributeFields = new ArrayList<ChartAttributeSpec>();

        AttributeSpec[] attributes = ugoSpec.getAttributeFields();
        for (AttributeSpec attributeSpec : attributes) {
            ChartAttributeSpec spec1 = fromUGOAttributeSpec(attributeSpec);
            spec.attributeFields.add(spec1);
        }
        return spec;
    }

    private static ChartAttributeSpec fromUGOAttributeSpec(AttributeSpec spec) {
        ChartAttributeSpec attributeSpec = new ChartAttributeSpec();
        attributeSpec.code = spec.getCode();
        attributeSpec.required = spec.getRequired();
        return attributeSpec;
    }

    public static ChartCellInformation fromUgoCellInformation(S57CellInformation s57CellInformation) {
        ChartCellInformation information = new ChartCellInformation();
        information.agencyCode = s57CellInformation.getAgencyCode();
        AgencyS57 agencyS57 = DictionaryManagerChart.getAgencyS57(information.agencyCode);
        // The agency name joins the dictionary's token and name with a comma, as token,name.
        information.agencyName = agencyS57.getToken() + "," + agencyS57.getAgencyName();
        // Enum values are mapped by constant name; Enum.valueOf throws IllegalArgumentException if
        // the common-model enum has no constant with that name.
        information.ATTFLexicalLevel = S57LexicalLevel.valueOf(s57CellInformation.getATTFLexicalLevel().name());
        information.cellName = s57CellInformation.getCellName();
        information.compilationScale = s57CellInformation.getCompilationScale();
        information.coordinateFactor = s57CellInformation.getCoordinateFactor();
        information.dataSetIdentificationComment = s57CellInformation.getDataSetIdentificationComment();
        information.dataSetParameterComment = s57CellInformation.getDataSetParameterComment();
        information.editionVersion = s57CellInformation.getEditionVersion();
        information.intendedUsage = S57IntendedUsage.valueOf(s57CellInformation.getIntendedUsage().name());
        // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from being
        // shared between threads; dates are rendered in the JVM default time zone.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        information.issueDate = format1.format(s57CellInformation.getIssueDate());
        information.updateDate = format1.format(s57CellInformation.getUpdateDate());
        information.NATFLexicalLevel = S57LexicalLevel.valueOf(s57CellInformation.getNATFLexicalLevel().name());
        information.soundingDatum = s57CellInformation.getSoundingDatum();
        information.updateVersion = s57CellInformation.getUpdateVersion();
        information.verticalDatum = s57CellInformation.getVerticalDatum();
        return information;
    }
}
