/*
 * Converts workflow UI layouts between the in-memory IWorkflowUI model and FlatBuffers tables.
 * serializeFrom reads a UiMsg table and rebuilds a DefaultWorkflowUI from its items, relations,
 * groups, model labels and custom UIs, using the inherited factories getItemUi, getRelationUi and
 * getModelLabelUi for the per-element objects. serializeTo writes the same five collections into
 * the builder given to the constructor and returns the root table offset. It never calls finish,
 * so the caller must finish the buffer with that offset. FlatBuffers allows only one open table at
 * a time, so every string, vector and child table is created before the table that refers to it.
 */
package com.torrerio.sps.core.serializer.flatbuf.builder;

import com.google.flatbuffers.FlatBufferBuilder;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.serializer.AbstractWorkflowUiSerializer;
import com.torrerio.sps.core.serializer.flatbuf.FlatBuffersUtil;
import com.torrerio.sps.core.serializer.flatbuf.message.CustomUiMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.PropertyMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.UiBoundsMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.UiGroupMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.UiItemMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.UiMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.UiRelationMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.UiRelationPointMsg;
import com.torrerio.sps.core.ui.ICustomUI;
import com.torrerio.sps.core.ui.IGroupUI;
import com.torrerio.sps.core.ui.IItemUI;
import com.torrerio.sps.core.ui.IModelLabelUI;
import com.torrerio.sps.core.ui.IRelationUI;
import com.torrerio.sps.core.ui.IWorkflowUI;
import com.torrerio.sps.core.ui.Point;
import com.torrerio.sps.core.ui.impls.DefaultCustomUI;
import com.torrerio.sps.core.ui.impls.DefaultGroupUI;
import com.torrerio.sps.core.ui.impls.DefaultWorkflowUI;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于FlatBuffers库实现的工作流UI序列化器
 */
public class FlatBuffersUiSerializer extends AbstractWorkflowUiSerializer{
    private static final Logger logger = LoggerFactory.getLogger(FlatBuffersUiSerializer.class);
    /**
     * Shared output builder used only by serializeTo; each call appends to it, and a null builder
     * makes serializeTo return 0.
     */
    private final FlatBufferBuilder builder;

    public FlatBuffersUiSerializer(FlatBufferBuilder builder) {
        this.builder = builder;
    }

    @Override
    public IWorkflowUI serializeFrom(Object fromInput) {
        // Any input that is not a UiMsg, null included, yields null instead of an exception.
        if (!(fromInput instanceof UiMsg)) {
            return null;
        }
        UiMsg oriUi = (UiMsg) fromInput;
        IWorkflowUI result = new DefaultWorkflowUI();
        UiItemMsg.Vector items = oriUi.itemsVector();
        for (int i = 0; i < items.length(); i++) {
            // toItemUi returns null for a null element, and that null is passed to addItem
            // unchanged.
            result.addItem(toItemUi(items.get(i)));
        }

        UiRelationMsg.Vector relations = oriUi.relationsVector();
        for (int i = 0; i < relations.length(); i++) {
            result.addRelation(toRelationUi(relations.get(i)));
        }

        UiGroupMsg.Vector groups = oriUi.groupsVector();
        for (int i = 0; i < groups.length(); i++) {
            result.addGroup(toGroupUi(groups.get(i)));
        }

        UiItemMsg.Vector modelLables = oriUi.modelLabelsVector();
        for (int i = 0; i < modelLables.length(); i++) {
            result.addModelLabel(toModelLabelUi(modelLables.get(i)));
        }

        CustomUiMsg.Vector customUis = oriUi.customUisVector();
        for (int i = 0; i < customUis.length(); i++) {
            result.addCustomUI(toCustomUi(customUis.get(i)));
        }
        return result;
    }

    /**
     * A null message yields null; otherwise the id and the four fields of the nested bounds table
     * go to the inherited getItemUi factory.
     */
    private IItemUI toItemUi(UiItemMsg msg) {
        if (msg == null) {
            return null;
        }
        return getItemUi(msg.id(), msg.bounds().x(), msg.bounds().y(), msg.bounds().width(), msg.bounds().height());
    }

    /**
     * The relation is built from its endpoint ids and id; if the factory returns null or there is
     * no points vector, it comes back without points, otherwise each point is appended in stored
     * order so the route keeps its sequence.
     */
    private IRelationUI toRelationUi(UiRelationMsg msg) {
        IRelationUI relationUI = getRelationUi(msg.from(), msg.to(), msg.id());
        if (relationUI == null || msg.pointsVector() == null) {
            return relationUI;
        } else {
            UiRelationPointMsg.Vector points = msg.pointsVector();
            for (int i = 0; i < points.length(); i++) {
                relationUI.addPoint(points.get(i).x(), points.get(i).y());
            }
            return relationUI;
        }
    }

    /**
     * The expanded rectangle comes from the nested bounds table, while the collapsed size comes
     * from the group's own width and height fields; member item ids are converted to a list by
     * FlatBuffersUtil.
     */
    private IGroupUI toGroupUi(UiGroupMsg msg) {
        DefaultGroupUI result = new DefaultGroupUI();
        result.setId(msg.id());
        result.setTitle(msg.title());
        result.setCollapsed(msg.collapsed());
        result.setConnectable(msg.connectable());
        UiBoundsMsg boundsMsg = msg.bounds();
        result.setRectangleBounds(new Rectangle(boundsMsg.x(), boundsMsg.y(), boundsMsg.width(), boundsMsg.height()));
        result.setCollapsedBounds(new Dimension(msg.width(), msg.height()));
        result.setItems(FlatBuffersUtil.stringVectorToList(msg.groupItemsVector()));
        return result;
    }

    private IModelLabelUI toModelLabelUi(UiItemMsg msg) {
        if (msg == null) {
            return null;
        }
        return getModelLabelUi(msg.id(), msg.bounds().x(), msg.bounds().y(), msg.bounds().width(), msg.bounds().height());
    }

    /**
     * A custom UI without an id is logged and dropped as null because DefaultCustomUI needs one;
     * key/value pairs are copied in stored order, so any repeated key is handled by addValue.
     */
    private ICustomUI toCustomUi(CustomUiMsg msg) {
        if (msg == null) {
            return null;
        }
        String id = msg.id();
        if (StringUtils.isNullOrEmpty(id)) {
            logger.error("id must be specified.");
            return null;
        }
        ICustomUI result = new DefaultCustomUI(id);
        PropertyMsg.Vector values = msg.valuesVector();
        for (int i = 0; i < values.length(); i++) {
            result.addValue(values.get(i).key(), values.get(i).value());
        }
        return result;
    }

    @Override
    public Integer serializeTo(IWorkflowUI ui) {
        // 0 means nothing was written; it is also the absent-offset value, so a caller passing it
        // on to addOffset with default 0 gets no field.
        if (ui == null || builder == null) {
            return 0;
        }
        IItemUI[] items = ui.getItems();
        // Offsets are collected first because the items vector can only be created after every
        // child table has ended.
        List<Integer> uiItemMsgList = new ArrayList<>();
        if (items.length > 0) {
            Arrays.stream(ui.getItems()).forEach(itemUi -> {
                int idOffset = FlatBuffersUtil.createStringOffset(builder, itemUi.getItemId());
                // Java evaluates arguments left to right, so the id string and the bounds table
                // are both finished before createUiItemMsg opens the item table.
                int offset = UiItemMsg.createUiItemMsg(builder, idOffset, UiBoundsMsg.createUiBoundsMsg(builder, itemUi.getX(), itemUi.getY(), itemUi.getHeight(), itemUi.getWidth()));
                uiItemMsgList.add(offset);
            });
        }
        List<Integer> relationsList = new ArrayList<>();
        IRelationUI[] relations = ui.getRelations();
        if (relations.length > 0) {
            Arrays.stream(relations).forEach(iRelationUI -> {
                Point[] points = iRelationUI.getPoints();
                // Point tables are built first, then their offsets feed createPointsVector inside
                // the argument list below.
                int[] uiRelationPointMsgOffsets = new int[points.length];
                for (int i = 0; i < points.length; i++) {
                    uiRelationPointMsgOffsets[i] = UiRelationPointMsg.createUiRelationPointMsg(builder, points[i].getX(), points[i].getY());
                }
                // All four arguments, the three strings and the points vector, are evaluated
                // before createUiRelationMsg opens the relation table.
                int relationOffset = UiRelationMsg.createUiRelationMsg(builder,
                        FlatBuffersUtil.createStringOffset(builder, iRelationUI.fromItemId()),
                        FlatBuffersUtil.createStringOffset(builder, iRelationUI.toItemId()),
                        FlatBuffersUtil.createStringOffset(builder, iRelationUI.getRelationId()),
                        UiRelationMsg.createPointsVector(builder, uiRelationPointMsgOffsets)
                );
                relationsList.add(relationOffset);
            });
        }
        IGroupUI[] groups = ui.getGroups();
        List<Integer> uiGroupMsgList = new ArrayList<>();
        if (groups.length > 0) {
            Arrays.stream(groups).forEach(iGroupUi -> {
                List<String> items1 = iGroupUi.getItems();
                // Member id strings must exist before createGroupItemsVector can take their
                // offsets.
                int[] groupItemsOffset = FlatBuffersUtil.createListStringOffsets(builder, items1);
                Rectangle bounds = iGroupUi.getRectangleBounds();
                // createBoundsOffset runs while the arguments are evaluated, so the bounds table
                // is closed before the group table starts.
                int offset = UiGroupMsg.createUiGroupMsg(builder,
                        FlatBuffersUtil.createStringOffset(builder, iGroupUi.getId()),
                        FlatBuffersUtil.createStringOffset(builder, iGroupUi.getTitle()),
                        iGroupUi.isCollapsed(),
                        iGroupUi.isConnectable(),
                        createBoundsOffset(bounds.x, bounds.y, bounds.width, bounds.height),
                        iGroupUi.getCollapsedBounds().width,
                        iGroupUi.getCollapsedBounds().height,
                        UiGroupMsg.createGroupItemsVector(builder, groupItemsOffset)
                );
                uiGroupMsgList.add(offset);
            });
        }
        ICustomUI[] customUis = ui.getCustomUIs();
        List<Integer> customUis1 = new ArrayList<>();
        if (customUis.length > 0) {
            Arrays.stream(customUis).forEach(customUi -> {
                int customUiIdOffset = FlatBuffersUtil.createStringOffset(builder, customUi.getId());
                // One property entry is created per map entry; the values vector then holds those
                // offsets.
                int[] valuesOffset = FlatBuffersUtil.createMapStringOffsets(builder, customUi.getValues());
                customUis1.add(CustomUiMsg.createCustomUiMsg(builder, customUiIdOffset, CustomUiMsg.createValuesVector(builder, valuesOffset)));
            });
        }

        IModelLabelUI[] modelLabels = ui.getModelLabels();
        List<Integer> modelLabelsList = new ArrayList<>();
        if (modelLabels.length > 0) {
            // Model labels use the UiItemMsg layout, the same type toModelLabelUi reads them back
            // as.
            Arrays.stream(modelLabels).forEach(modelLableUi -> modelLabelsList.add(
                    UiItemMsg.createUiItemMsg(builder,
                            FlatBuffersUtil.createStringOffset(builder, modelLableUi.getId()),
                            UiBoundsMsg.createUiBoundsMsg(builder, modelLableUi.getX(), modelLableUi.getY(), modelLableUi.getHeight(), modelLableUi.getWidth())
                    )));
        }
        // Every vector is created during argument evaluation, before the root table opens;
        // argument order follows createUiMsg's parameters, not the order serializeFrom reads them.
        int uiOffset = UiMsg.createUiMsg(builder,
                UiMsg.createItemsVector(builder, FlatBuffersUtil.listIntegerToArray(uiItemMsgList)),
                UiMsg.createRelationsVector(builder, FlatBuffersUtil.listIntegerToArray(relationsList)),
                UiMsg.createModelLabelsVector(builder, FlatBuffersUtil.listIntegerToArray(modelLabelsList)),
                UiMsg.createGroupsVector(builder, FlatBuffersUtil.listIntegerToArray(uiGroupMsgList)),
                UiMsg.createCustomUisVector(builder, FlatBuffersUtil.listIntegerToArray(customUis1))
        );
        return uiOffset;
    }

    /**
     * Builds a standalone bounds table in the shared builder and returns its offset; it must run
     * while no table is open, which serializeTo ensures by calling it inside an argument list.
     */
    private int createBoundsOffset(int x, int y, int width, int height) {
        return UiBoundsMsg.createUiBoundsMsg(builder, x, y, height, width
        );
    }

}
