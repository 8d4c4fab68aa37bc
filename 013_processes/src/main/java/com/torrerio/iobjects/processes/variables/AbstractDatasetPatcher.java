/*
 * Carries what AbstractDatasetVariable.update reads from a dataset patch: an optional variable to
 * clone structure from, set through cloneFromVariable, and the editOnUpdating hook, which update
 * calls before it reads that clone.
 */
package com.torrerio.iobjects.processes.variables;

import com.torrerio.data.Dataset;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.impls.AbstractVariablePatcher;

/**
 * 数据集变量的补丁：可指定一个被克隆的数据集变量，更新时目标变量从它继承结构信息。
 */
public abstract class AbstractDatasetPatcher<T extends Dataset> extends AbstractVariablePatcher<T> {

    /** 被克隆的数据集变量，为 null 时不克隆 */
    protected AbstractDatasetVariable cloneVariable;

    protected AbstractDatasetPatcher(IVariable<T> source) {
        super(source);
    }

    public void cloneFromVariable(AbstractDatasetVariable cloneVariable) {
        this.cloneVariable = cloneVariable;
    }

    /**
     * 目标变量按本补丁更新前调用，子类在此完成补丁内容的整理。
     */
    protected void editOnUpdating() {
    }
}
