/*
 * Copies workflow MetaInfo to and from MetaInfoMsg tables: the text fields, the tag list, the
 * created and last-updated values, and the additional infos. The additional infos are a two-level
 * map. Each outer key becomes a PropertyMsgMap entry that holds a vector of PropertyMsg key/value
 * pairs. A null message reads as an empty MetaInfo rather than null.
 */
package com.torrerio.sps.core.serializer.flatbuf.builder;

import com.google.flatbuffers.FlatBufferBuilder;
import com.torrerio.sps.core.serializer.flatbuf.FlatBuffersUtil;
import com.torrerio.sps.core.serializer.flatbuf.message.MetaInfoMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.PropertyMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.PropertyMsgMap;
import com.torrerio.sps.core.workflow.MetaInfo;

import java.util.HashMap;
import java.util.Map;

public class FlatBuffersMetaInfoSerializer {
    private final FlatBufferBuilder builder;

    public FlatBuffersMetaInfoSerializer(FlatBufferBuilder builder) {
        this.builder = builder;
    }

    public MetaInfo serializeFrom(MetaInfoMsg metaInfoMsg) {
        MetaInfo metaInfo = new MetaInfo();
        if (metaInfoMsg == null) {
            return metaInfo;
        }
        metaInfo.setTitle(metaInfoMsg.title());
        metaInfo.setSummary(metaInfoMsg.summary());
        metaInfo.setCreated(metaInfoMsg.created());
        metaInfo.setDescription(metaInfoMsg.description());
        metaInfo.setThumbnail(metaInfoMsg.thumbnailImage());
        // The tag string vector is turned into a list by FlatBuffersUtil.
        metaInfo.setTags(FlatBuffersUtil.stringVectorToList(metaInfoMsg.tagsVector()));
        metaInfo.setLastUpdated(metaInfoMsg.lastUpdated());
        metaInfo.setAuthor(metaInfoMsg.author());

        PropertyMsgMap.Vector productInfos = metaInfoMsg.productInfosVector();
        for (int i = 0; i < productInfos.length(); i++) {
            PropertyMsgMap productInfo = productInfos.get(i);
            // Each inner map is rebuilt as a HashMap, so key order is not kept, and if a key
            // repeats within one entry the later value wins.
            Map<String, String> valueMap = new HashMap<>();
            PropertyMsg.Vector valueVector = productInfo.valueVector();
            for (int j = 0; j < valueVector.length(); j++) {
                valueMap.put(valueVector.get(j).key(), valueVector.get(j).value());
            }
            // Entries are added to the map returned by getAdditionalInfos, so that map must
            // already exist and be mutable.
            metaInfo.getAdditionalInfos().put(productInfo.key(), valueMap);
        }
        return metaInfo;
    }

    public Integer serializeTo(MetaInfo metaInfo) {
        if (metaInfo == null || builder == null) {
            return 0;
        }
        // Every string and vector offset is created before createMetaInfoMsg opens its table, as
        // FlatBuffers forbids building objects inside an open table. Created and last-updated are
        // passed directly as scalars.
        int title = FlatBuffersUtil.createStringOffset(builder, metaInfo.getTitle());
        int description = FlatBuffersUtil.createStringOffset(builder, metaInfo.getDescription());
        int[] tagOffsets = FlatBuffersUtil.createListStringOffsets(builder, metaInfo.getTags());
        int summary = FlatBuffersUtil.createStringOffset(builder, metaInfo.getSummary());
        int author = FlatBuffersUtil.createStringOffset(builder, metaInfo.getAuthor());
        int thumbnail = FlatBuffersUtil.createStringOffset(builder, metaInfo.getThumbnail());
        Map<String, Map<String, String>> additionalInfos = metaInfo.getAdditionalInfos();
        // FlatBuffersUtil turns the nested map into PropertyMsgMap offsets, which are read back by
        // the loop in serializeFrom.
        int[] productInfos = FlatBuffersUtil.createNestMapStringOffsets(builder, additionalInfos);
        return MetaInfoMsg.createMetaInfoMsg(
                builder,
                title,
                description,
                MetaInfoMsg.createTagsVector(builder, tagOffsets),
                summary,
                author,
                metaInfo.getCreated(),
                metaInfo.getLastUpdated(),
                thumbnail,
                MetaInfoMsg.createProductInfosVector(builder, productInfos)
        );
    }
}
