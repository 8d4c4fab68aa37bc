package com.torrerio.iportal.web.utils.filestorage;

import com.torrerio.iportal.web.commontypes.StreamChunkMetaInfo;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunksNotContinuousException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Orders the chunks of a stream by sequence and checks that the sequences run 0, 1, 2, ... without
 * gap or repeat.
 */
class StreamChunkMetaSortor {

    List<StreamChunkMetaInfo> getContinuousSortedChunkMetas(List<StreamChunkMetaInfo> chunkMetas)
            throws ChunksNotContinuousException {
        List<StreamChunkMetaInfo> sorted = new ArrayList<StreamChunkMetaInfo>(chunkMetas);
        Collections.sort(sorted);
        for (int i = 0; i < sorted.size(); i++) {
            if (sorted.get(i).sequence != i) {
                throw new ChunksNotContinuousException();
            }
        }
        return sorted;
    }
}
