/*
 * Holds a label's fixed id and the id of the item it is bound to, plus text that can be changed
 * and stays null until setText is called.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.sps.core.workflow.IModelLabel;

public class ModelLabelImpl implements IModelLabel {
    private final String id;
    private final String bindingItemId;
    private String text;

    public ModelLabelImpl(String id, String bindingItemId) {
        this.id = id;
        this.bindingItemId = bindingItemId;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getBindingItemId() {
        return this.bindingItemId;
    }

    @Override
    public String getText() {
        return this.text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }
}
