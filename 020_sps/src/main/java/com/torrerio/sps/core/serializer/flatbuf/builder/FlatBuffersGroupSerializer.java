/*
 * Converts workflow group items to and from GroupMsg tables. On write, the group's id, its title,
 * its class name as the key, and a string vector of member item ids are stored. On read, only
 * groups whose key equals SwitchCaseGroupItem's class name are rebuilt, and each member id is
 * resolved through the workflow's model. Any other key yields null. Because members are found by
 * id, the referenced items must already be in the model before a group is read.
 */
package com.torrerio.sps.core.serializer.flatbuf.builder;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.StringVector;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.serializer.IGroupSerializer;
import com.torrerio.sps.core.serializer.flatbuf.FlatBuffersUtil;
import com.torrerio.sps.core.serializer.flatbuf.message.GroupMsg;
import com.torrerio.sps.core.workflow.IGroupItem;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;
import com.torrerio.sps.core.workflow.impls.SwitchCaseGroupItem;

public class FlatBuffersGroupSerializer implements IGroupSerializer {
    private final FlatBufferBuilder builder;

    public FlatBuffersGroupSerializer(FlatBufferBuilder builder) {
        this.builder = builder;
    }

    @Override
    public IGroupItem serializeFrom(IWorkflow workflow, Object object) {
        if (!(object instanceof GroupMsg) || workflow == null) {
            return null;
        }
        GroupMsg groupMsg = (GroupMsg) object;
        String key = groupMsg.key();
        IGroupItem newGroupItem = null;
        // The class name written by serializeTo is the discriminator, so groups of any other class
        // are not restored.
        if (StringUtils.stringEquals(key, SwitchCaseGroupItem.class.getName())) {
            newGroupItem = new SwitchCaseGroupItem(workflow);
            newGroupItem.setId(groupMsg.id());
            newGroupItem.setTitle(groupMsg.title());
            StringVector itemsVector = groupMsg.groupItemsVector();
            for (int i = 0; i < itemsVector.length(); i++) {
                IWorkflowItem itemFromId = workflow.getModel().getItem(itemsVector.get(i));
                // Ids with no matching item in the model are skipped, so the rebuilt group can
                // have fewer members than were written.
                if (itemFromId != null) {
                    newGroupItem.addItem(itemFromId);
                }
            }
        }
        return newGroupItem;
    }

    @Override
    public Integer serializeTo(IGroupItem groupItem) {
        if (builder == null || groupItem == null) {
            return 0;
        }
        // The member id strings are all created before GroupMsg starts its table; the array is
        // sized from getItems.
        int[] itemOffsets = new int[groupItem.getItems().length];
        int index = 0;
        for (IWorkflowItem item : groupItem.getItems()) {
            itemOffsets[index] = FlatBuffersUtil.createStringOffset(builder, item.getId());
            index++;
        }
        // The key slot holds the runtime class name, which serializeFrom compares on read.
        return GroupMsg.createGroupMsg(
                builder,
                FlatBuffersUtil.createStringOffset(builder, groupItem.getId()),
                FlatBuffersUtil.createStringOffset(builder, groupItem.getTitle()),
                FlatBuffersUtil.createStringOffset(builder, groupItem.getClass().getName()),
                GroupMsg.createGroupItemsVector(builder, itemOffsets)
        );
    }
}
