/*
 * Sets up the data-governance process family under the id iobjects_datagovernance, with
 * DataGovernanceBean as its annotated bean. The title, description and every localization lookup
 * are read from the processes_data_resources bundle, which other governance classes also use.
 */
package com.torrerio.iobjects.processes.data.datagovernance;

import com.torrerio.sps.core.Properties;
import com.torrerio.sps.impl.annotated.AbstractAnnotatedProcessFactory;

public class DataGovernanceProcessFactory  extends AbstractAnnotatedProcessFactory {
    public static final String BUNDLE_NAME="processes_data_resources";
    public DataGovernanceProcessFactory() {
        super("iobjects_datagovernance",
                Properties.getString(BUNDLE_NAME,"Title_DataGovernance"),
                Properties.getString(BUNDLE_NAME,"Description_DataGovernance"),
                DataGovernanceBean.class);
    }

    @Override
    protected String loadLocalizationString(String s) {
        return Properties.getString(BUNDLE_NAME,s);
    }
}
