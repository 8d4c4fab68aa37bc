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

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import com.torrerio.iportal.structureddata.commontypes.DataImportParameter;
import com.torrerio.iportal.web.commontypes.CommonDataContentInfo;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.locationtech.jts.io.WKTReader;

/**
 * The structured data storage on PostgreSQL/PostGIS (its address from -Dpostgres.host, default 127.0.0.1), as
 * StorageManager opens it: a CSV and an Excel file read as the import reads them and kept as tables; spatializing by
 * x/y, records by page, statistics, a vector tile and the features.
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

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Reads the file as the import does and keeps it as a new table with its meta info, as createImportTable does. */
    private static CommonDataMetaInfo importTable(File file, String id, List<FieldType> types, List<Integer> typeErrorLines) {
        DataImportParameter parameter = new DataImportParameter();
        parameter.fileEncoding = "UTF-8";
        parameter.firstRowIsHead = true;
        parameter.separator = ",";
        CommonDataContentInfo content = Tool.resolve(file, parameter,
                StringUtils.substringAfterLast(file.getName(), "."), 1, 1000, true).get(0);
        CommonDataMetaInfo info = new CommonDataMetaInfo();
        info.id = id;
        info.name = StringUtils.substringBefore(file.getName(), ".");
        info.epsgCode = 4326;
        info.fieldNames = new ArrayList<>(content.fieldNames);
        info.tableFieldNames = new ArrayList<>(content.fieldNames);
        info.fieldTypes = new ArrayList<>(types);
        info.tableName = "sd_test_" + info.name;
        component.dropTable(info.tableName);
        component.deleteDataMeta(Collections.singletonList(info.id));
        component.addDataMetaInfo(info);
        component.updateDataTableName(info.id, info.tableName);
        component.createTable(info);
        assertEquals(typeErrorLines, component.insertRows(info, content.records).fieldTypeErrorLines);
        return info;
    }

    /** The check that the handler makes at start: a read-only user can be made (and is dropped again). */
    @Test
    public void readOnlyUserMadeAndDropped() {
        StorageManager.getInstance().checkCreateUserPermission(storage());
    }

    @Test
    public void csvAndExcelImportedAsTables() throws Exception {
        File xlsx = folder.newFile("stations.xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(xlsx)) {
            Sheet sheet = workbook.createSheet("stations");
            sheet.createRow(0).createCell(0).setCellValue("station");
            sheet.getRow(0).createCell(1).setCellValue("level");
            for (int i = 1; i <= 2; i++) {
                sheet.createRow(i).createCell(0).setCellValue("s" + i);
                sheet.getRow(i).createCell(1).setCellValue(i * 1.5);
            }
            workbook.write(out);
        }
        CommonDataMetaInfo info = importTable(xlsx, "990002", Arrays.asList(FieldType.TEXT, FieldType.DOUBLE),
                Collections.emptyList());
        assertEquals(Integer.valueOf(2), component.getDataRecordTotalCount(info.tableName));
        assertEquals(Arrays.asList(FieldType.TEXT, FieldType.DOUBLE), component.getSimpleDataMetaInfo(info.id).fieldTypes);
        component.dropTable(info.tableName);
        component.deleteDataMeta(Collections.singletonList(info.id));
    }

    @Test
    public void tableSpatializedQueriedAndEdited() throws Exception {
        File csv = folder.newFile("cities.csv");
        FileUtils.writeStringToFile(csv, "name,x,y,pop\na,10.5,20.5,3\nb,11,21,5\na,12,22,x\n", StandardCharsets.UTF_8);
        CommonDataMetaInfo info = importTable(csv, "990001",
                Arrays.asList(FieldType.TEXT, FieldType.DOUBLE, FieldType.DOUBLE, FieldType.INT), Collections.singletonList(3));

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
