/*
 * Supplies display names for database engine types. The constructor starts from the map that
 * SmEnumUtils.createTitlesMap builds for EngineType, then puts fixed product names for 14 engines.
 * getTitles adds nine more names read from ProcessesProperties and returns that same field map, so
 * one instance shares a single map across all calls and callers.
 */
package com.torrerio.iobjects.processes.convertor.enumdes;

import com.torrerio.data.EngineType;
import com.torrerio.iobjects.processes.convertor.SmEnumDescription;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.iobjects.processes.utils.SmEnumUtils;

import java.util.Map;

/**
 * 引擎类型显示名称
 */
public class EngineTypeDescription implements SmEnumDescription<EngineType> {

    /**
     * Created once per instance and changed again on each getTitles call. Callers receive this map
     * itself rather than a copy, so any change they make shows up in later results.
     */
    private final Map<EngineType, String> titles;

    public EngineTypeDescription(){
        // Each put below replaces whatever entry createTitlesMap produced for that constant with a
        // fixed name that is not localized.
        titles = SmEnumUtils.createTitlesMap(EngineType.class);
        titles.put(EngineType.DB2, "DB2");
        titles.put(EngineType.DMSPatial,"DMSpatial");
        titles.put(EngineType.ES,"ElasticSearch");
        titles.put(EngineType.GBASE,"GBase");
        titles.put(EngineType.MONGODB,"MongoDB");
        titles.put(EngineType.MYSQL,"MySQL");
        titles.put(EngineType.ORACLEPLUS,"OraclePlus");
        titles.put(EngineType.ORACLESPATIAL,"OracleSpatial");
        titles.put(EngineType.POSTGRESQL,"PostgreSQL");
        titles.put(EngineType.UDBX,"UDBX");
        titles.put(EngineType.SQLSPATIAL,"SQLSpatial");
        titles.put(EngineType.SQLPLUS,"SQLPlus");
        titles.put(EngineType.UDB,"UDB");
        titles.put(EngineType.ARCSDE_ORACLE,"ArcSDE_Oracle");
    }

    @Override
    public Class<EngineType> getEnumType() {
        return EngineType.class;
    }

    @Override
    public Map<EngineType, String> getTitles() {
        // Every call repeats these nine lookups and replaces the earlier values for the same keys,
        // so the map gains no extra entries, but each call pays for the lookups again.
        titles.put(EngineType.DM, ProcessesProperties.getString("String_DM_EngineType"));
        titles.put(EngineType.GANOS, ProcessesProperties.getString("String_Ganos_EngineType"));
        titles.put(EngineType.KINGBASE, ProcessesProperties.getString("String_KingBase_EngineType"));
        titles.put(EngineType.HIGHGODB, ProcessesProperties.getString("String_HighGoDB_EngineType"));
        titles.put(EngineType.HWPOSTGRESQL, ProcessesProperties.getString("String_HWPostgresql_EngineType"));
        titles.put(EngineType.SHENTONG, ProcessesProperties.getString("String_ShenTong_EngineType"));
        titles.put(EngineType.YUKON, ProcessesProperties.getString("String_YuKon_EngineType"));
        titles.put(EngineType.IMAGEPLUGINS, ProcessesProperties.getString("String_ImagePlugins_EngineType"));
        titles.put(EngineType.VECTORFILE, ProcessesProperties.getString("String_VectorFile_EngineType"));
        return titles;
    }
}
