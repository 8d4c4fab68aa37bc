package com.torrerio.iportal.structureddata.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.torrerio.iportal.structureddata.commontypes.FeatureFilterParameter;
import com.torrerio.iportal.structureddata.commontypes.OGCFeatureCollection;
import com.torrerio.iportal.structureddata.commontypes.Page;
import com.torrerio.iportal.structureddata.commontypes.RangeItem;
import com.torrerio.iportal.structureddata.commontypes.RangeMode;
import com.torrerio.iportal.structureddata.commontypes.RecordSearchParameter;
import com.torrerio.iportal.structureddata.commontypes.SpatializeParameter;
import com.torrerio.iportal.structureddata.commontypes.TileQueryParameter;
import com.torrerio.iportal.structureddata.commontypes.UniqueItem;
import com.torrerio.iportal.structureddata.component.StructureddataComponent;
import com.torrerio.iportal.structureddata.utils.Tool;
import com.torrerio.iportal.web.commontypes.CommonDataMetaInfo;
import com.torrerio.iportal.web.commontypes.FieldType;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.ietf.geojson.Feature;
import com.wdtinc.mapbox_vector_tile.VectorTile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.locationtech.jts.io.WKTReader;

/**
 * The structured data storage on PostgreSQL/PostGIS (its address from -Dpostgres.host, default 127.0.0.1), as
 * StorageManager opens it: tables, spatializing by x/y, records, statistics, a vector tile and the features.
 */
public class StructureddataPostgisTest {
    static StructureddataComponent component;

    public static DataSourceConnectionPoolInfo storage() {
        DataSourceConnectionPoolInfo info = new DataSourceConnectionPoolInfo();
        info.dbType = DataSourceConnectionPoolInfo.DataBaseType.POSTGRESQL;
        info.driverClass = "org.postgresql.Driver";
        String host = System.getProperty("postgres.host", System.getenv().getOrDefault("POSTGRES_HOST", "127.0.0.1"));
        info.jdbcUrl = "jdbc:postgresql://" + host + ":5432/torrerio";
        info.username = "torrerio";
        info.password = "torrerio";
        StorageManager.getInstance().setDefaultIfNull(info);
        info.minPoolSize = "1";
        info.initialPoolSize = "1";
        return info;
    }

    @BeforeClass
    public static void open() {
        StorageManager.getInstance().resetStorage(storage());
        component = StorageManager.getInstance().getStructureddataComponent();
    }

    @AfterClass
    public static void close() {
        StorageManager.getInstance().destroy();
    }

    @Test
    public void tableSpatializedQueriedAndEdited() throws Exception {
        CommonDataMetaInfo info = new CommonDataMetaInfo();
        info.id = "990001";
        info.name = "cities";
        info.epsgCode = 4326;
        info.fieldNames = new ArrayList<>(Arrays.asList("name", "x", "y", "pop"));
        info.tableFieldNames = new ArrayList<>(info.fieldNames);
        info.fieldTypes = new ArrayList<>(Arrays.asList(FieldType.TEXT, FieldType.DOUBLE, FieldType.DOUBLE, FieldType.INT));
        info.tableName = "sd_test_cities";
        component.dropTable(info.tableName);
        component.deleteDataMeta(Collections.singletonList(info.id));
        component.addDataMetaInfo(info);
        component.updateDataTableName(info.id, info.tableName);
        component.createTable(info);
        List<Object> rows = new ArrayList<>();
        rows.add(new Object[]{"a", "10.5", "20.5", "3"});
        rows.add(new Object[]{"b", "11", "21", "5"});
        rows.add(new Object[]{"a", "12", "22", "x"});
        assertEquals(Collections.singletonList(3), component.insertRows(info, rows).fieldTypeErrorLines);

        SpatializeParameter sp = new SpatializeParameter();
        sp.xFieldName = "x";
        sp.yFieldName = "y";
        sp.geometryFieldName = "the_geom";
        assertTrue(component.spatialize(info, sp));
        CommonDataMetaInfo read = component.getSimpleDataMetaInfo(info.id);
        assertEquals(Arrays.asList("name", "x", "y", "pop", "the_geom"), read.fieldNames);
        assertEquals(FieldType.POINT, read.fieldTypes.get(4));

        RecordSearchParameter rp = new RecordSearchParameter();
        rp.dataTableName = info.tableName;
        rp.tableFieldNames = Arrays.asList("name", "pop");
        rp.pageSize = 1;
        rp.currentPage = 2;
        Page<Object> page = component.getDatasetRecords(rp);
        assertEquals(2, page.total);
        assertEquals(Arrays.asList("b", 5), page.content.get(0));

        List<UniqueItem> values = component.statisticDistinctValues(info.tableName, "name", 10);
        assertEquals("a", values.get(0).value);
        assertEquals(2, component.statisticDistinctValues(info.tableName, "pop", 10).size());
        assertEquals(Integer.valueOf(5), component.statisticMaxValue(info.tableName, "pop"));
        List<RangeItem> ranges = component.range(info.tableName, "pop", 2, RangeMode.EQUALINTERVAL);
        assertEquals(2, ranges.size());
        assertFalse(component.range(info.tableName, "pop", 1, RangeMode.STDDEVIATION).isEmpty());

        TileQueryParameter tp = new TileQueryParameter();
        tp.dataTableName = info.tableName;
        tp.geometryTableFieldName = read.tableFieldNames.get(4);
        tp.returnedLayerName = "cities";
        tp.xmin = -20037508.34;
        tp.xmax = 20037508.34;
        tp.ymin = 20037508.34;
        tp.ymax = -20037508.34;
        VectorTile.Tile tile = VectorTile.Tile.parseFrom(component.getDatasetTile(tp));
        assertEquals("cities", tile.getLayers(0).getName());
        assertEquals(2, tile.getLayers(0).getFeaturesCount());
        assertEquals(VectorTile.Tile.GeomType.POINT, tile.getLayers(0).getFeatures(0).getType());

        FeatureFilterParameter fp = new FeatureFilterParameter();
        read.fieldNames.add("smpid");
        read.tableFieldNames.add("smpid");
        read.fieldTypes.add(FieldType.INT);
        fp.fieldInfos = Tool.parseFieldInfos(read);
        fp.dataTableName = info.tableName;
        fp.filterProperties = new HashMap<>();
        OGCFeatureCollection all = component.queryFeatureCollection(fp, read);
        assertEquals(2, (int) all.numberMatched);

        Feature feature = new Feature();
        feature.properties = new HashMap<>();
        feature.properties.put("name", "c");
        feature.properties.put("pop", 7);
        assertTrue(component.createFeature(feature, read, read.tableFieldNames.get(4), new WKTReader().read("POINT (30 40)")));
        assertNotNull(feature.id);
        feature.properties.put("pop", 8);
        assertTrue(component.updateFeature(feature, read, read.tableFieldNames.get(4), new WKTReader().read("POINT (31 41)")));
        fp.filterProperties.put("pop", 8);
        assertEquals(1, (int) component.queryFeatureCollection(fp, read).numberMatched);
        assertTrue(component.checkFeatureIdExist(read, feature.id));
        assertTrue(component.deleteFeature(Integer.valueOf(feature.id), read));
        assertFalse(component.checkFeatureIdExist(read, feature.id));
        component.dropTable(info.tableName);
        component.deleteDataMeta(Collections.singletonList(info.id));
    }
}
