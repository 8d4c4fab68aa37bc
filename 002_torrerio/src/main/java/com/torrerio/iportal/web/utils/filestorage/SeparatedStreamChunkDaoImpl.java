/*
 * Keeps chunked streams in two places: the bytes of each chunk in ChunkStreamStorage under that
 * chunk's storage id, and chunk metadata, grouped by set id, in StreamChunkMetaInfoDao. Both
 * collaborators must be set through the setters before any call. Writes store bytes first and
 * metadata second. Reading a set joins the stored chunks into one stream, in the order metaSortor
 * returns.
 */
package com.torrerio.iportal.web.utils.filestorage;

import com.torrerio.iportal.web.commontypes.StreamChunk;
import com.torrerio.iportal.web.commontypes.StreamChunkMetaInfo;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunkExistException;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunksNotContinuousException;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunksNotFoundException;
import com.torrerio.iportal.web.utils.filestorage.exception.StoredItemNotFoundException;
import com.torrerio.iportal.web.utils.filestorage.interfaces.ChunkStreamStorage;
import com.torrerio.iportal.web.utils.filestorage.interfaces.StreamChunkDao;
import com.torrerio.iportal.web.utils.filestorage.interfaces.StreamChunkMetaInfoDao;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.cal10n.LocLogger;

public class SeparatedStreamChunkDaoImpl implements StreamChunkDao {
    private static final LocLogger logger = LogUtil.getLocLogger(SeparatedStreamChunkDaoImpl.class,
            ResourceManager.getCommontypesResource());
    private StreamChunkMetaInfoDao metaInfoDao;
    private ChunkStreamStorage chunkStorage;
    /**
     * Its result order decides the order in which chunk streams are joined.
     */
    private StreamChunkMetaSortor metaSortor = new StreamChunkMetaSortor();

    public void setStreamChunkMetaInfoDao(StreamChunkMetaInfoDao streamChunkMetaInfoDao) {
        this.metaInfoDao = streamChunkMetaInfoDao;
    }

    public void setChunkStreamStorage(ChunkStreamStorage streamStorage) {
        this.chunkStorage = streamStorage;
    }

    /**
     * A sequence already recorded for the set is rejected before anything is stored. If saving
     * metadata fails, the bytes just stored are removed so none stay without metadata, and an
     * IOException names the set and sequence.
     */
    @Override
    public void addChunk(String setId, StreamChunk streamChunk) throws IOException, ChunkExistException {
        int sequence = streamChunk.getMetaInfo().sequence;
        if (exist(setId, sequence)) {
            throw new ChunkExistException(setId, sequence);
        }

        String storageId = streamChunk.getMetaInfo().storageId;
        chunkStorage.add(storageId, streamChunk.openInputStream());
        boolean success = metaInfoDao.addChunkMetaInfo(setId, streamChunk.getMetaInfo());

        if (!success) {
            // Cleanup errors are only logged, so the IOException below is still the one thrown.
            removeStorageQuietly(storageId);

            String message = "add chunk metaInfo failed! setId:" + setId + ",sequence:" + sequence;
            throw new IOException(message);
        }
    }

    @Override
    public InputStream openInputStream(String setId)
            throws ChunksNotFoundException, ChunksNotContinuousException, IOException {
        List<StreamChunkMetaInfo> chunkMetas = metaInfoDao.getChunkMetaInfosBySetId(setId);
        // A null and an empty metadata list both count as no chunks.
        if (CollectionUtils.isEmpty(chunkMetas)) {
            throw new ChunksNotFoundException();
        }
        List<StreamChunkMetaInfo> sortedChunkMetaInfos = metaSortor.getContinuousSortedChunkMetas(chunkMetas);

        List<String> storageIds = new ArrayList<String>();
        // Storage ids follow the sorted metadata order, so the combined stream reads chunks in
        // that order.
        for (StreamChunkMetaInfo metaInfo : sortedChunkMetaInfos) {
            storageIds.add(metaInfo.storageId);
        }
        return chunkStorage.openInputStream(storageIds);
    }

    @Override
    public void removeChunksBySetId(String setId) throws IOException {
        // A chunk whose bytes are already gone is logged and skipped, so the rest are removed and
        // the set's metadata is still deleted; any other IOException stops the loop before
        // metadata removal.
        for (StreamChunkMetaInfo metaInfo : metaInfoDao.getChunkMetaInfosBySetId(setId)) {
            try {
                chunkStorage.remove(metaInfo.storageId);
            } catch (StoredItemNotFoundException e) {
                logger.info(metaInfo.storageId + " does not exist", e);
            }
        }
        metaInfoDao.removeChunkMetaInfosBySetId(setId);
    }

    @Override
    public List<StreamChunk> getChunksBySetId(String setId) {
        List<StreamChunkMetaInfo> metaInfos = metaInfoDao.getChunkMetaInfosBySetId(setId);

        List<StreamChunk> chunks = new ArrayList<StreamChunk>();
        for (StreamChunkMetaInfo meta : metaInfos) {
            // Chunks are built from metadata only; no bytes are read here.
            chunks.add(new StreamChunk(meta));
        }
        return chunks;
    }

    @Override
    public boolean exist(String setId, int sequence) {
        // Scans all metadata of the set, so the cost grows with the set's size.
        List<StreamChunkMetaInfo> metaInfos = metaInfoDao.getChunkMetaInfosBySetId(setId);
        for (StreamChunkMetaInfo meta : metaInfos) {
            if (meta.sequence == sequence) {
                return true;
            }
        }
        return false;
    }

    private void removeStorageQuietly(String storageId) {
        try {
            chunkStorage.remove(storageId);
        } catch (Exception e2) {
            logger.warn(e2.getMessage(), e2);
        }
    }

    @Override
    public void remove(String id) throws IOException {
        // The same id serves as metadata id and storage id; metadata goes first, so a failing
        // storage remove leaves the bytes without metadata.
        metaInfoDao.removeChunkMetaInfo(id);
        chunkStorage.remove(id);
    }

}
