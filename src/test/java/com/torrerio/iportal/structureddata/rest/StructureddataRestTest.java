package com.torrerio.iportal.structureddata.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.iportal.structureddata.storage.StructureddataPostgisTest;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.server.host.webapp.TestServer;
import com.torrerio.services.util.ProductTypeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The portal's structured data API over HTTP, behind the licence check, with the PostgreSQL/PostGIS database on this
 * machine (-Dpostgres.host, default 127.0.0.1) as its storage in iportal-structureddata.xml: the storage answers as
 * available, a CSV and an Excel file are read on upload, and an import of an unknown upload answers its own error.
 */
public class StructureddataRestTest {
    private static final String BOUNDARY = "----sdtest";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ProductTypeUtil.ProductType oldType = ProductTypeUtil.getProductType();

    @After
    public void restore() {
        ProductTypeUtil.setProductType(oldType);
        DatabaseContextContainer.getInstance().destroyAndRemove(IportalDatabaseContextBuilder.IPORTAL_DATABASE_CONTEXT_NAME);
        IportalDatabaseContextBuilder.setInstance(null);
    }

    private static JSONObject upload(TestServer server, String fileName, byte[] content) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(content);
        body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        TestServer.Response r = server.requestBytes("POST", "/web/datas/uploads/v1.json", body.toByteArray(),
                "Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        assertEquals(r.text(), 200, r.status);
        return JSON.parseObject(r.text()).getJSONArray("datas").getJSONObject(0);
    }

    private static byte[] excel() throws Exception {
        try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet("stations");
            Row head = sheet.createRow(0);
            head.createCell(0).setCellValue("station");
            head.createCell(1).setCellValue("level");
            Row row = sheet.createRow(1);
            row.createCell(0).setCellValue("north");
            row.createCell(1).setCellValue(7.5);
            workbook.write(out);
            return out.toByteArray();
        }
    }

    @Test
    public void storageAvailableAndFilesReadOnUpload() throws Exception {
        ProductTypeUtil.setProductType(ProductTypeUtil.ProductType.iPortal);
        try (TestServer server = new TestServer(new File(folder.getRoot(), "home"))) {
            String jdbcUrl = StructureddataPostgisTest.storage().jdbcUrl;
            FileUtils.writeStringToFile(new File(server.config(), "iportal-structureddata.xml"), "<application><storage>"
                    + "<driverClass>org.postgresql.Driver</driverClass><dbType>POSTGRESQL</dbType><jdbcUrl>" + jdbcUrl
                    + "</jdbcUrl><username>torrerio</username><password>torrerio</password><maxPoolSize>5</maxPoolSize>"
                    + "<initialPoolSize>1</initialPoolSize><minPoolSize>1</minPoolSize><maxIdleTime>3000</maxIdleTime>"
                    + "<maxWait>30000</maxWait></storage></application>", StandardCharsets.UTF_8);
            server.start(TestServer.PORTAL_HANDLERS);
            TestServer.Response r = server.request("GET", "/web/datas/structureddataconfig.json", null);
            assertEquals(r.text(), true, JSON.parseObject(r.text()).getBoolean("isStorageAvailable"));

            JSONObject csv = upload(server, "points.csv", "name,x,y\na,10.5,20.5\nb,11.5,21.5\n".getBytes(StandardCharsets.UTF_8));
            assertEquals("[\"name\",\"x\",\"y\"]", csv.getJSONArray("fieldNames").toJSONString());
            assertEquals("[\"TEXT\",\"DOUBLE\",\"DOUBLE\"]", csv.getJSONArray("fieldTypes").toJSONString());
            assertEquals(2, csv.getJSONArray("records").size());

            JSONObject xlsx = upload(server, "stations.xlsx", excel());
            assertEquals("[\"station\",\"level\"]", xlsx.getJSONArray("fieldNames").toJSONString());
            assertTrue(xlsx.getJSONArray("records").toJSONString(), xlsx.getJSONArray("records").toJSONString().contains("north"));

            r = server.request("POST", "/web/datas/uploads/v1/nosuchupload/import.json", "{}", "Content-Type", "application/json");
            assertEquals(400, r.status);
            assertTrue(r.text(), r.text().contains("can not find uploaded file."));
        }
    }
}
