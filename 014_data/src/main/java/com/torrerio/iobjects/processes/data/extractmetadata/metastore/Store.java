/*
 * Extracts metadata from a datasource, a workspace or a directory tree and writes it into per-type
 * tables of a target datasource. extractMetaData maps each metadata class to a table name, opens
 * or creates those tables, and opens one recordset per class. It then runs the matching reader
 * with addToArray as the store callback. Records are buffered and written in batches, with a final
 * flush before recordsets and datasets are disposed. Recordsets must be open before any flush can
 * run; userID and dataID are stamped on every record and also select the rows deleteHistory
 * removes.
 */
package com.torrerio.iobjects.processes.data.extractmetadata.metastore;

import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.Recordset;
import com.torrerio.data.Workspace;
import com.torrerio.iobjects.common.utils.EncryptionUtil;
import com.torrerio.iobjects.processes.data.extractmetadata.metareader.DatasourceMetaReader;
import com.torrerio.iobjects.processes.data.extractmetadata.metareader.WorkspaceMetaReader;
import com.torrerio.iobjects.processes.data.extractmetadata.metatype.DatasetRasterMetadata;
import com.torrerio.iobjects.processes.data.extractmetadata.metatype.DatasetVectorMetadata;
import com.torrerio.iobjects.processes.data.extractmetadata.metatype.DatasourceMetadata;
import com.torrerio.iobjects.processes.data.extractmetadata.metatype.HasBoundsMetadata;
import com.torrerio.iobjects.processes.data.extractmetadata.metatype.MapLayoutMetadata;
import com.torrerio.iobjects.processes.data.extractmetadata.metatype.MapMetadata;
import com.torrerio.iobjects.processes.data.extractmetadata.metatype.WorkspaceMetadata;
import com.torrerio.iobjects.processes.data.extractmetadata.metautils.IDGenerate;
import com.torrerio.iobjects.processes.data.extractmetadata.scraper.DatasourceMetaScraperFactory;
import com.torrerio.iobjects.processes.data.extractmetadata.scraper.WorkspaceMetaScraper;
import com.torrerio.iobjects.processes.data.extractmetadata.scraper.WorkspaceMetaScraperFactory;
import com.torrerio.iobjects.processes.data.extractmetadata.type.IFileMetaScraper;
import com.torrerio.iobjects.processes.data.extractmetadata.type.IMetaScraperFactory;
import com.torrerio.iobjects.processes.data.extractmetadata.type.IMetaStorer;
import com.torrerio.iobjects.processes.data.extractmetadata.type.IMetadata;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.ServiceLoader;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Store implements IMetaStorer {
    /**
     * Absolute paths of datasource files listed by workspace scrapers; directory traversal skips
     * them so they are not scraped again by the datasource pass.
     */
    private List<String> visitedPaths = new ArrayList<>();

    public Long getDataID() {
        return dataID;
    }

    public void setDataID(Long data_id) {
        this.dataID = data_id;
    }

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long user_id) {
        this.userID = user_id;
    }


    /**
     * Both IDs default to 0 and are written onto every record in AddMetaDataToRecordset.
     */
    private Long dataID = 0L;
    private Long userID = 0L;
    /**
     * Serializes addToArray, including the flushes it triggers, across threads calling the store
     * callback.
     */
    private final Object lock = new Object();

    /**
     * When true, opening an existing metadata table deletes its rows matching this store's user
     * and data IDs.
     */
    private Boolean deleteHistory = false;

    /**
     * Defaults to true, so each record's connection is written encrypted unless this is turned
     * off.
     */
    private Boolean encryptConnect = true;

    /**
     * 如果想不加密数据库连接，可以把这个开关关掉
     */
    public void setEncryptConnect(boolean bEncryptConnect) {
        this.encryptConnect = bEncryptConnect;
    }

    public Boolean getEncryptConnect() {
        return encryptConnect;
    }


    public Boolean getDeleteHistory() {
        return deleteHistory;
    }

    public void setDeleteHistory(Boolean deleteHistory) {
        this.deleteHistory = deleteHistory;
    }

    private static Logger LOG = LoggerFactory.getLogger(Store.class);

    /**
     * Created on the first add; holds records not yet written to their recordsets.
     */
    Vector<IMetadata> metadataBuffer = null;

    /**
     * One recordset per metadata class, assigned in extractMetaData; flushMetadata needs it set.
     */
    HashMap<Class<?>, Recordset> recordsets = null;

    /**
     * 读取数据源、工作空间或文件目录，在目标数据源中保存元数据信息
     */
    public boolean extractMetaData(Object workspace, Class<?> clazz, Datasource targetDatasource, Map<String, String> mapDtName) {
        // 写入数据集
        HashMap<Class<?>, String> tnamemap = buildTableNames(mapDtName);
        // Runs before the try, so an exception while creating tables, such as an unmappable field
        // type, escapes this method instead of returning false.
        HashMap<Class<?>, DatasetVector> datasetVectors = openVectorDatasets(tnamemap, targetDatasource);
        if (datasetVectors == null) {
            LOG.error("Get datasetVectors of storing metadata failed!");
            return false;
        }

        try {
            recordsets = openRecordsets(datasetVectors);
            if (recordsets == null) {
                LOG.error("Get recordsets of storing metadata failed!");
                return false;
            }

            // Two independent values in 0–29 plus the starting sequence 1 are passed to IDGenerate
            // for this run.
            int generatorID = new Random().nextInt(30);

            Long workspaceSequence = 1L;
            IDGenerate idGenerate = new IDGenerate(generatorID, new Random().nextInt(30), workspaceSequence);

            boolean bReadMeta = false;
            // Any other clazz leaves bReadMeta false: the error is logged, the empty buffer is
            // flushed and false is returned.
            if (clazz == Datasource.class) {
                // A standalone datasource has no parent workspace, so its records get workspace ID
                // 0.
                bReadMeta = DatasourceMetaReader.readMetadata((Datasource) workspace, idGenerate, 0L, this::addToArray);
            } else if (clazz == Workspace.class) {
                bReadMeta = WorkspaceMetaReader.readMetadata((Workspace) workspace, idGenerate, this::addToArray);
            } else if (clazz == File.class) {
                bReadMeta = traverfilePath((File) workspace);
            }

            if (!bReadMeta) {
                LOG.error("read metadata failed!");
            }

            // Writes whatever the reader left buffered; earlier records were already flushed in
            // chunks of 2048 by addToArray.
            flushMetadata();

            // Recordsets are disposed only on paths that reach this point, while datasets are
            // disposed in finally on every path once opened.
            for (Recordset recordset : recordsets.values()) {
                recordset.dispose();
            }

            return bReadMeta;
        } finally {
            for (DatasetVector datasetVector : datasetVectors.values()) {
                datasetVector.dispose();
            }
        }
    }

    private void flushMetadata() {
        for (Recordset recordset : recordsets.values()) {
            // A batch limit of 1,000,000 is far above the 2048-record buffer limit, so one flush
            // fits in a single batch.
            recordset.getBatch().setMaxRecordCount(1000000);
            recordset.getBatch().begin();
        }
        if (metadataBuffer == null) return;
        for (int i = 0; i < metadataBuffer.size(); i++) {
            IMetadata meta = metadataBuffer.get(i);
            if (encryptConnect)
                meta.setConnection(String.format("ENC@[%s]", EncryptionUtil.encrypt(meta.getConnection())));
            Class<? extends IMetadata> cls = meta.getClass();
            // Lookup uses the exact runtime class, so a subclass of a registered metadata type
            // finds no recordset and is only logged.
            Recordset rdr = this.recordsets.get(cls);
            if (rdr == null) {
                LOG.error("this type of class:" + cls.toString() + " is not supported! Recordset is null");
            } else {
                AddMetaDataToRecordset(rdr, meta);
            }
        }
        for (Recordset recordset : recordsets.values()) {
            // Commits the records queued on each recordset since begin.
            recordset.getBatch().batchUpdate();
        }
    }

    private HashMap<Class<?>, String> buildTableNames(Map<String, String> map) {
        HashMap<Class<?>, String> ret = new HashMap<>();

        // Each key falls back to its default when missing or empty; for example, {"metamap":
        // "maps"} gives MapMetadata the table "maps" and every other type its default. The map
        // argument itself must be non-null.
        String s = map.get("metavector");
        if (s == null || s.isEmpty()) s = "meta_dataset_vector"; // 如果没有设置则用默认值
        ret.put(DatasetVectorMetadata.class, s);

        s = map.get("metaraster");
        if (s == null || s.isEmpty()) s = "meta_dataset_raster";
        ret.put(DatasetRasterMetadata.class, s);

        s = map.get("metadatasource");
        if (s == null || s.isEmpty()) s = "meta_datasource";
        ret.put(DatasourceMetadata.class, s);

        s = map.get("metaworkspace");
        if (s == null || s.isEmpty()) s = "meta_workspace";
        ret.put(WorkspaceMetadata.class, s);

        s = map.get("metamap");
        if (s == null || s.isEmpty()) s = "meta_map";
        ret.put(MapMetadata.class, s);

        s = map.get("metalayout");
        if (s == null || s.isEmpty()) s = "meta_map_layout";
        ret.put(MapLayoutMetadata.class, s);

        return ret;
    }

    private HashMap<Class<?>, DatasetVector> openVectorDatasets(HashMap<Class<?>, String> metaTables, Datasource desDs) {

        HashMap<Class<?>, DatasetVector> ret = new HashMap<>();
        // All or nothing: on the first table that cannot be opened or created, the ones already
        // opened are disposed and null is returned.
        for (Class<?> type : metaTables.keySet()) {
            DatasetVector dv = getOrCreateVector(type, desDs, metaTables.get(type));
            if (dv == null) {
                for (DatasetVector opened : ret.values()) {
                    opened.dispose();
                }
                return null;
            }
            ret.put(type, dv);
        }
        return ret;
    }

    private HashMap<Class<?>, Recordset> openRecordsets(HashMap<Class<?>, DatasetVector> datasetVectors) {
        HashMap<Class<?>, Recordset> ret = new HashMap<>();
        for (Class<?> type : datasetVectors.keySet()) {
            DatasetVector dv = datasetVectors.get(type);
            Recordset rds = dv.getRecordset(false, CursorType.DYNAMIC);
            // Same all-or-nothing rule: recordsets already opened are disposed before returning
            // null.
            if (rds == null) {
                LOG.error("Pleaase ensure database is reachable");
                for (Recordset recordset : ret.values()) {
                    recordset.dispose();
                }
                return null;
            }
            ret.put(type, rds);
        }
        return ret;
    }

    public boolean traverfilePath(File rootFile) {
        ServiceLoader<IMetaScraperFactory> loader = null;
        loader = ServiceLoader.load(IMetaScraperFactory.class);
        // 这里要按 Workspace 和 Datasource 的顺序开始读
        for (IMetaScraperFactory scraperFactory : loader) {
            // The loader is iterated twice, and only these two exact factory classes are used.
            // Running the workspace pass first fills visitedPaths, so the datasource pass skips
            // files already reached through a workspace.
            if (scraperFactory.getClass() != WorkspaceMetaScraperFactory.class) continue;
            traverfilePath(rootFile, scraperFactory);
        }
        for (IMetaScraperFactory scraperFactory : loader) {
            if (scraperFactory.getClass() != DatasourceMetaScraperFactory.class) continue;
            traverfilePath(rootFile, scraperFactory);
        }

        // Returns true whatever the traversal found.
        return true;
    }

    public boolean traverfilePath(File rootFile, IMetaScraperFactory scraperFactory) {
        IFileMetaScraper scraper = scraperFactory.createScraper(rootFile);
        // A null scraper means this factory does not handle the path; a directory is then scanned
        // child by child.
        if (scraper != null) {
            scraper.setStorer(this);
            try {
                scraper.scrap();
            } catch (Exception ex) {
                // A failing scrape of a directory falls back to scanning its children; for a file
                // it returns false, which recursive callers ignore.
                if (rootFile.isDirectory()) {
                    File[] children = rootFile.listFiles();
                    if (children == null) return false;
                    for (File file : children) {
                        // Entries whose names start with "~" are skipped.
                        if (file.getName().startsWith("~")) continue;
                        if (visitedPaths.contains(file.getAbsolutePath())) continue;
                        traverfilePath(file, scraperFactory);
                    }
                    return true;
                }
                return false;
            }
            // Only an exact WorkspaceMetaScraper records its datasource files as visited.
            if (scraper.getClass() == WorkspaceMetaScraper.class) {
                List<String> paths = ((WorkspaceMetaScraper) scraper).getDatasourceFileList();
                visitedPaths.addAll(paths);
            }
            return true;
        }
        if (rootFile.isDirectory()) {
            File[] fileList = rootFile.listFiles();
            if (fileList == null) return false;
            for (File file : fileList) {
                if (file.getName().startsWith("~")) continue;
                if (visitedPaths.contains(file.getAbsolutePath())) continue;
                traverfilePath(file, scraperFactory);
            }
        }
        return true;
    }

    @Override
    public void addToArray(IMetadata meta) {
        synchronized (lock) {
            if (metadataBuffer == null) metadataBuffer = new Vector<IMetadata>();
            metadataBuffer.add(meta);
            // Flushes every 2048 records and clears the buffer: adding 5000 records flushes at
            // 2048 and 4096, leaving 904 for the final flush in extractMetaData.
            int flushLimit = 2 * 1024;
            if (metadataBuffer.size() >= flushLimit) {
                flushMetadata();
                metadataBuffer.clear();
            }
        }
    }

    /**
     * Reuses a dataset only if its description is "supermap:metadata", in any case. An existing
     * dataset without that tag is refused; if none exists it creates one, tags it, and adds the
     * columns derived from the metadata class.
     */
    private DatasetVector getOrCreateVector(Class<?> type, Datasource desDs, String tableName) {
        DatasetVector datasetVector = (DatasetVector) desDs.getDatasets().get(tableName);
        String supermap = "supermap:metadata";
        if (datasetVector != null && datasetVector.getDescription().compareToIgnoreCase(supermap) == 0) {
            if (deleteHistory) {
                // The filter is built by concatenation, giving "user_id=0 and data_id=0" with the
                // default IDs. Deletion happens when the table is opened, before any new record is
                // written.
                Recordset rd = datasetVector.query("user_id=" + this.userID + " and data_id=" + dataID, CursorType.DYNAMIC);
                rd.deleteAll();
                rd.dispose();
            }
            return datasetVector;
        }

        if (datasetVector != null) {
            LOG.error("this dataset:\"" + datasetVector.getName() + "\" can not metadata.");
            return null;
        }

        // Types carrying bounds get a REGION dataset; all others get a TABULAR one.
        DatasetType datasetType = HasBoundsMetadata.class.isAssignableFrom(type) ? DatasetType.REGION : DatasetType.TABULAR;

        List<FieldInfo> fieldInfos = PGMetaHelper.getFieldInfos(type);
        DatasetVectorInfo info = new DatasetVectorInfo();
        info.setType(datasetType);
        info.setName(tableName);
        try {
            // An exception from create is swallowed, so the null check below covers both forms of
            // failure.
            datasetVector = desDs.getDatasets().create(info);
        } catch (Exception ignored) {
        }

        if (datasetVector == null) {
            String error = String.format("Create dataset %s failed ", tableName);

            LOG.error(error);
            return null;
        }
        // Every new table uses EPSG 4326, whatever the sources' projections.
        datasetVector.setPrjCoordSys(new PrjCoordSys(4326));
        datasetVector.setDescription(supermap);
        for (int j = 0; j < fieldInfos.size(); j++) {
            FieldInfo fieldInfo = fieldInfos.get(j);
            int result = -1;
            try {
                result = datasetVector.getFieldInfos().add(fieldInfo);
            } catch (Exception ignored) {
            }
            if (result < 0) {
                String error = String.format("Dataset %s create filedinfo %s failed!", datasetVector.getName(), fieldInfo.getName());
                LOG.error(error);
                // The table is dropped at the first failing column, so a partly built table
                // carrying the tag is not left to be reused on a later run.
                desDs.getDatasets().delete(tableName);
                return null;
            }
            // Each FieldInfo is a fresh object from getFieldInfos, disposed once it has been
            // added.
            fieldInfo.dispose();
        }
        return datasetVector;
    }

    public Boolean AddMetaDataToRecordset(Recordset rdTmp, IMetadata meta) {
        // Stamps this store's user and data IDs over whatever the record held, then lets the
        // record write itself into the recordset.
        meta.setUserID(userID);
        meta.setDataID(dataID);
        return meta.addToRecordset(rdTmp);
    }

}
