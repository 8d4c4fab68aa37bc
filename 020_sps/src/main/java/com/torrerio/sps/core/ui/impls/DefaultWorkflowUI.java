/*
 * Collects the UI data of one workflow: elements, relations, groups, custom entries and model
 * labels, each kept in its own list in insertion order. Except for addGroup, the add methods skip
 * a null argument and any entry whose identifying ids match one already held; addGroup appends
 * whatever it gets. The get methods hand out array snapshots, so callers cannot add or remove
 * entries through them, though the objects inside are shared.
 */
package com.torrerio.sps.core.ui.impls;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.ui.ICustomUI;
import com.torrerio.sps.core.ui.IGroupUI;
import com.torrerio.sps.core.ui.IItemUI;
import com.torrerio.sps.core.ui.IModelLabelUI;
import com.torrerio.sps.core.ui.IRelationUI;
import com.torrerio.sps.core.ui.IWorkflowUI;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认建模UI对象
 *
 */
public class DefaultWorkflowUI implements IWorkflowUI {
    private final List<IItemUI> items;
    private final List<IRelationUI> relations;
    private final List<IGroupUI> groups;
    private final List<ICustomUI> customUIs;
    private final List<IModelLabelUI> modelLabels;

    public DefaultWorkflowUI() {
        this.items = new ArrayList<>();
        this.relations = new ArrayList<>();
        this.groups = new ArrayList<>();
        customUIs = new ArrayList<>();
        modelLabels = new ArrayList<>();
    }

    @Override
    public IItemUI[] getItems() {
        return items.toArray(new IItemUI[0]);
    }

    @Override
    public IRelationUI[] getRelations() {
        return relations.toArray(new IRelationUI[0]);
    }

    @Override
    public IGroupUI[] getGroups() {
        return groups.toArray(new IGroupUI[0]);
    }

    @Override
    public ICustomUI[] getCustomUIs() {
        return customUIs.toArray(new ICustomUI[0]);
    }

    @Override
    public IModelLabelUI[] getModelLabels() {
        return modelLabels.toArray(new IModelLabelUI[0]);
    }

    @Override
    public void addItem(IItemUI item) {
        if (item == null) {
            return;
        }
        // A linear scan runs on each insert; the first element added with a given id is kept and
        // later ones are dropped without notice.
        boolean contains = false;
        //如果已经存在了 id 相同的， 那么不添加到里面
        for (IItemUI itemUI : items) {
            // Ids are compared with StringUtils.stringEquals with its flag argument set to false.
            if (StringUtils.stringEquals(itemUI.getItemId(), item.getItemId(), false)) {
                contains = true;
                break;
            }
        }

        if (!contains) {
            items.add(item);
        }
    }

    @Override
    public void addRelation(IRelationUI relation) {
        //条件等于的元素是：
        //1.起始点相同
        //2.终止点相同
        //3.关联 ID 相同
        if (relation == null) {
            return;
        }
        boolean contains = false;
        for (IRelationUI r : relations) {
            // A relation counts as a duplicate only when from, to and relation id all match; the
            // endpoint ids use the three-argument stringEquals with false, the relation id the
            // two-argument form. For example, two relations from A to B with ids r1 and r2 are
            // both kept.
            if (StringUtils.stringEquals(r.fromItemId(), relation.fromItemId(), false) &&
                    StringUtils.stringEquals(r.toItemId(), relation.toItemId(), false) &&
                    StringUtils.stringEquals(r.getRelationId(), relation.getRelationId())) {
                contains = true;
                break;
            }
        }
        if (!contains) {

            relations.add(relation);
        }
    }

    @Override
    public void addGroup(IGroupUI group) {
        // Appends unconditionally, so null and repeated groups are stored as given.
        groups.add(group);
    }

    @Override
    public void addCustomUI(ICustomUI customUI) {
        if (customUI == null) {
            return;
        }

        boolean contains = false;
        for (ICustomUI uI : customUIs) {
            if (StringUtils.stringEquals(uI.getId(), customUI.getId(), false)) {
                contains = true;
                break;
            }
        }

        if (!contains) {
            customUIs.add(customUI);
        }
    }

    @Override
    public void addModelLabel(IModelLabelUI modelLabel) {
        if (modelLabel == null) {
            return;
        }

        // A label is added only if no held label's id matches under the two-argument stringEquals.
        if (modelLabels.stream().map(IModelLabelUI::getId).noneMatch(s -> StringUtils.stringEquals(s, modelLabel.getId()))) {
            modelLabels.add(modelLabel);
        }
    }
}
