/*
 * Converts a service-level datasource connection description into an engine connection info and
 * opens a Datasource with it. Both entry points map the engine type first, then copy the
 * connection fields, and get their objects through the overridable newDatasource and
 * newDatasourceConnectionInfo methods. openOrCreateDatasource creates the datasource before
 * opening it, while openDatasource only opens.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Datasource;
import com.torrerio.data.EngineType;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;

import org.apache.commons.lang3.StringUtils;

/**
 * 简单数据源的工厂实现。
 */
public class DefaultDataSourceFactory implements DataSourceFactory{

    @Override
    public Datasource openDatasource(DatasourceConnectionInfo dscInfo) {
        EngineType engineType = toEngineType(dscInfo);
        com.torrerio.data.DatasourceConnectionInfo newInfo = toConnectionInfo(dscInfo, engineType);
        Datasource datasource = newDatasource(engineType);
        // Open is skipped when the new Datasource already reports itself opened.
        if (!datasource.isOpened()) {
            datasource.open(newInfo);
        }
        return datasource;
    }

    private EngineType toEngineType(DatasourceConnectionInfo dscInfo) {
        EngineType engineTypeTMP = null;
        // POSTGIS, KINGBASE and VASTBASE all map to the one PGGIS engine; every other type is
        // parsed into EngineType by the same enum name.
        if (dscInfo.engineType.equals(com.torrerio.services.components.commontypes.EngineType.POSTGIS) ||
                com.torrerio.services.components.commontypes.EngineType.KINGBASE.equals(dscInfo.engineType) || com.torrerio.services.components.commontypes.EngineType.VASTBASE.equals(dscInfo.engineType)) {
            engineTypeTMP = EngineType.PGGIS;
        } else {
            engineTypeTMP = (EngineType) EngineType.parse(EngineType.class, dscInfo.engineType.name());
        }
        return engineTypeTMP;
    }

    /**
     * Server and the read-only flag are copied for every engine; the remaining fields are copied
     * only for non-UDB engines, so a UDB description yields just engine type, server and
     * read-only.
     */
    private com.torrerio.data.DatasourceConnectionInfo toConnectionInfo(DatasourceConnectionInfo dscInfo,EngineType engineTypeTMP) {
        com.torrerio.data.DatasourceConnectionInfo newInfo = newDatasourceConnectionInfo();
        newInfo.setEngineType(engineTypeTMP);
        newInfo.setServer(dscInfo.server);
        newInfo.setReadOnly(dscInfo.readOnly);

        //非 UDB 引擎才设置其余连接参数
        if (!EngineType.UDB.name().equals(dscInfo.engineType.name())) {
            // Null or empty strings are skipped, so the new info keeps its own default for those
            // fields.
            if (!StringUtils.isEmpty(dscInfo.alias)) {
                newInfo.setAlias(dscInfo.alias);
            }
            if (!StringUtils.isEmpty(dscInfo.dataBase)) {
                newInfo.setDatabase(dscInfo.dataBase);
            }
            if (!StringUtils.isEmpty(dscInfo.driver)) {
                newInfo.setDriver(dscInfo.driver);
            }
            if (!StringUtils.isEmpty(dscInfo.user)) {
                newInfo.setUser(dscInfo.user);
            }
            if (!StringUtils.isEmpty(dscInfo.password)) {
                newInfo.setPassword(dscInfo.password);
            }

            newInfo.setOpenLinkTable(dscInfo.openLinkTable);
            // Auto-connect is switched on for every non-UDB source, regardless of the input.
            newInfo.setAutoConnect(true);
        }
        return newInfo;
    }


    @Override
    public Datasource openOrCreateDatasource(DatasourceConnectionInfo dscInfo) {
        EngineType engineType = toEngineType(dscInfo);
        com.torrerio.data.DatasourceConnectionInfo newInfo = toConnectionInfo(dscInfo, engineType);
        Datasource datasource = newDatasource(engineType);
        // create runs with the same info as the open that follows, and there is no already-opened
        // check here.
        datasource.create(newInfo);
        datasource.open(newInfo);
        return datasource;
    }

    /**
     * Both openers build their objects only through these two methods, so a subclass overriding
     * them changes what gets opened.
     */
    public Datasource newDatasource(EngineType engineType){
        return new Datasource(engineType);
    }

    public com.torrerio.data.DatasourceConnectionInfo newDatasourceConnectionInfo(){
        return new com.torrerio.data.DatasourceConnectionInfo();
    }
}
