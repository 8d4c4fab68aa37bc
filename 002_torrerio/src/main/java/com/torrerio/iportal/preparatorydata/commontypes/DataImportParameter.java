/*
 * Import options added to ResolveParameter: storage uses sourceType to pick the
 * StorageDataComponent and reads dataCheckPolicy to decide whether FORCE handling runs first.
 */
package com.torrerio.iportal.preparatorydata.commontypes;

import com.torrerio.iportal.common.commontypes.ResolveParameter;
import com.torrerio.iportal.web.commontypes.DataSourceType;
import com.torrerio.iportal.web.commontypes.FieldType;

import java.util.List;

public class DataImportParameter extends ResolveParameter {
    public DataSourceType sourceType;
    public Integer epsgCode;
    public List<FieldType> fieldTypes;
    public DataCheckPolicy dataCheckPolicy;
}
