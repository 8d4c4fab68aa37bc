/*
 * Uses only the seven common dataset members from the parent, for any Dataset.
 */
package com.torrerio.iobjects.processes.inline;

import com.torrerio.data.Dataset;

public class DatasetInlineParameterDef extends AbstractDatasetInlineParameterDef<Dataset>{

    @Override
    public Class<Dataset> getType() {
        return Dataset.class;
    }
}
