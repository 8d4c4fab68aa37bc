/*
 * Filters connection strings by whether the data source they describe, or a named dataset inside
 * it, can be found. The Type property picks the target, DATASOURCE by default. The Exist property
 * picks whether existence or absence passes, with absence as the default. On every non-empty call,
 * the data source is opened through DatasourceUtils.tryOpenDatasource. For the dataset target, the
 * dataset name comes from the dataset parameter parsed by InputParamsTools.
 */
package com.torrerio.iobjects.processes.filter;

import cn.hutool.core.collection.CollUtil;

import com.torrerio.data.Dataset;
import com.torrerio.data.Datasource;
import com.torrerio.iobjects.common.inputparams.InputParamsTools;
import com.torrerio.iobjects.processes.utils.DatasourceUtils;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.iobjects.processes.utils.StringUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.impls.StringConnectionProperty;
import com.torrerio.sps.core.workflow.IFilterPropertyDescription;
import com.torrerio.sps.core.workflow.impls.AbstractFilter;
import com.torrerio.sps.core.workflow.impls.FilterPropertyDescriptionImpl;

import java.util.List;
import java.util.Map;

public class StringConnectionMatchFilter extends AbstractFilter<String> {

    public static final String KEY_TYPE = "Type";
    public static final String KEY_EXIST = "Exist";

    /**
     * Choices for the Type property; each carries a localized title that is read when the enum is
     * first loaded.
     */
    enum MatchTarget{
        DATASOURCE(ProcessesProperties.getString("String_Datasource")),
        DATASET(ProcessesProperties.getString("Title_Dataset"));

        private final String title;
        MatchTarget(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    @Override
    protected void initPropertyDescriptions(List<IFilterPropertyDescription> propertyDescriptions) {
        propertyDescriptions.add(new FilterPropertyDescriptionImpl(KEY_TYPE,
                ProcessesProperties.getString("Title_DatasetNameMatchFilter_Type"), MatchTarget.class));
        propertyDescriptions.add(new FilterPropertyDescriptionImpl(KEY_EXIST,
                ProcessesProperties.getString("Title_DatasetNameMatchFilter_Exist"), Boolean.class));
    }

    @Override
    public Class<String> getSupportedType() {
        return String.class;
    }

    @Override
    public Class<? extends IDataProperty>[] getSupportProperty() {
        // Declares StringConnectionProperty as the only property class this filter reports as
        // supported.
        return new Class[]{
                StringConnectionProperty.class
        };
    }

    @Override
    public String getName() {
        return StringConnectionMatchFilter.class.getSimpleName();
    }

    @Override
    public String getTitle() {
        return ProcessesProperties.getString("Title_StringConnectionMatchFilter");
    }

    @Override
    public String getDescription() {
        return ProcessesProperties.getString("Description_StringConnectionMatchFilter");
    }

    @Override
    public boolean filter(String value) {
        // A null or empty string is rejected whatever Type and Exist say, even when absence is
        // what passes.
        if (StringUtils.isNullOrEmpty(value)){

            return false;
        }

        MatchTarget target = Optional.ofNullable(getProperty(KEY_TYPE))
                .filter(MatchTarget.class::isInstance).map(MatchTarget.class::cast)
                .orElse(MatchTarget.DATASOURCE);
        // Exist defaults to false, so without settings the filter keeps strings whose data source
        // cannot be opened.
        Boolean exist = Optional.ofNullable(getProperty(KEY_EXIST)).filter(Boolean.class::isInstance).map(Boolean.class::cast).orElse(false);

        // Opened before the target is checked, because both branches need it; a null result counts
        // as a missing data source.
        Datasource datasource = DatasourceUtils.tryOpenDatasource(value);

        if (target == MatchTarget.DATASOURCE){
            if (exist){
                return datasource != null;
            }else {
                return datasource == null;
            }
        }

        Map<String, String> params = InputParamsTools.convertParamsCommand(value);
        Dataset dataset = null;
        // The dataset lookup runs only when the data source opened and the parsed parameters
        // contain a dataset entry; otherwise dataset stays null and counts as absent.
        if (datasource != null && !CollUtil.isEmpty(params) && params.containsKey("dataset")){
            dataset = datasource.getDatasets().get(params.get("dataset"));
        }

        // When the data source opens but the string has no dataset parameter, dataset is null, so
        // the string passes only when Exist is false.
        if (exist){
            return dataset != null;
        }else {
            return dataset == null;
        }
    }
}
