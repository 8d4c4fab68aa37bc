/*
 * Keeps chunk metadata in memory, grouped into concurrent sets keyed by a set id, so entries last
 * only as long as this object.
 */
package com.torrerio.iportal.web.utils.filestorage;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrerio.iportal.web.commontypes.StreamChunkMetaInfo;
import com.torrerio.iportal.web.utils.filestorage.interfaces.StreamChunkMetaInfoDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 基于内存的实现<br/>
 */
public class MemoryStreamChunkMetaInfoDaoImpl implements StreamChunkMetaInfoDao {
    private Map<String, Set<StreamChunkMetaInfo>> setsById = Maps.newConcurrentMap();

    @Override
    public boolean addChunkMetaInfo(String id, StreamChunkMetaInfo chunk) {
        // Set semantics apply: an entry equal to one already present is not added again and false
        // is returned.
        return getOrCreateChunkSet(id).add(chunk);
    }

    @Override
    public List<StreamChunkMetaInfo> getChunkMetaInfosBySetId(String id) {
        // Asking for an unknown id creates and keeps an empty set; the returned list is a copy in
        // no fixed order.
        return new ArrayList<StreamChunkMetaInfo>(getOrCreateChunkSet(id));
    }

    private Set<StreamChunkMetaInfo> getOrCreateChunkSet(String setId) {
        Set<StreamChunkMetaInfo> chunkSet;
        // Synchronizing on this makes the lookup and insert one step, so two callers never make
        // separate sets for one id.
        synchronized (this) {
            chunkSet = setsById.get(setId);
            if (chunkSet == null) {
                chunkSet = Sets.newConcurrentHashSet();
                setsById.put(setId, chunkSet);
            }
        }
        return chunkSet;
    }

    @Override
    public boolean removeChunkMetaInfosBySetId(String setId) {
        // Always reports true, whether or not the id had a set.
        setsById.remove(setId);
        return true;
    }

    @Override
    public boolean removeChunkMetaInfo(String storageId) {
        // Scans every set but removes only the first entry whose storageId matches and then
        // returns; other entries with that storageId stay.
        for (Iterator<Set<StreamChunkMetaInfo>> iter = setsById.values().iterator(); iter.hasNext();) {
            Set<StreamChunkMetaInfo> chunks = iter.next();
            for (StreamChunkMetaInfo chunkMetaInfo : chunks) {
                if (StringUtils.equals(storageId, chunkMetaInfo.storageId)) {
                    return chunks.remove(chunkMetaInfo);
                }
            }
        }
        return false;
    }

}
