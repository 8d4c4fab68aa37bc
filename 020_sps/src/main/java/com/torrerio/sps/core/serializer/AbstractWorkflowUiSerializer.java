/*
 * Base for UI serializers. It creates default layout objects for items, relations and model labels
 * from ids and geometry. When a required id is empty it logs an error and returns null. Positions
 * and sizes are copied exactly as given, with no range checks.
 */
package com.torrerio.sps.core.serializer;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.ui.IItemUI;
import com.torrerio.sps.core.ui.IModelLabelUI;
import com.torrerio.sps.core.ui.IRelationUI;
import com.torrerio.sps.core.ui.impls.DefaultItemUI;
import com.torrerio.sps.core.ui.impls.DefaultModelLabelUI;
import com.torrerio.sps.core.ui.impls.DefaultRelationUI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UI 解析器的基类
 */
public abstract class AbstractWorkflowUiSerializer implements IWorkflowUISerializer {
    private static final Logger logger = LoggerFactory.getLogger(AbstractWorkflowUiSerializer.class);

    protected IItemUI getItemUi(String id, int x, int y, int width, int height) {
        if (StringUtils.isNullOrEmpty(id)) {
            logger.error("id must be specified.");
            return null;
        }
        // The item UI receives its id through the constructor, whereas the model label UI below
        // gets it through setId.
        DefaultItemUI itemUI = new DefaultItemUI(id);
        itemUI.setX(x);
        itemUI.setY(y);
        itemUI.setWidth(width);
        itemUI.setHeight(height);
        return itemUI;
    }

    /**
     * Both endpoint ids are required, but the relation's own id is not checked and may be null or
     * empty.
     */
    protected IRelationUI getRelationUi(String fromId, String toId, String id) {
        if (StringUtils.isNullOrEmpty(fromId)) {
            logger.error("from id must be specified.");
            return null;
        }
        if (StringUtils.isNullOrEmpty(toId)) {
            logger.error("to id must be specified.");
            return null;
        }
        return new DefaultRelationUI(fromId, toId, id);
    }

    protected IModelLabelUI getModelLabelUi(String id, int x, int y, int width, int height) {
        if (StringUtils.isNullOrEmpty(id)) {
            logger.error("id must be specified.");
            return null;
        }
        DefaultModelLabelUI uiModelLabel = new DefaultModelLabelUI();
        uiModelLabel.setId(id);
        uiModelLabel.setX(x);
        uiModelLabel.setY(y);
        uiModelLabel.setWidth(width);
        uiModelLabel.setHeight(height);
        return uiModelLabel;
    }
}
