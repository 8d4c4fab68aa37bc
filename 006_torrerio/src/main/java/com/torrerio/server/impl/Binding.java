package com.torrerio.server.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定配置对象
 * 绑定对象主要用于实现通过绑定对象，将配置对象与其父及其他关联的配置对象绑定，
 * referer保存了配置对象与其发生引用关系的对象，这样可以在不依赖于树形结构的情况下，通过一个对象，获取所有与其相关的配置对象
 *
 */
public final class Binding {

    /**
     * 绑定主键
     */
    private Object bindingKey;

    /**
     * 关联的对象，当前类型不能确定，绑定的对象也可以是非配置对象
     */
    private List<Object> bindings = new ArrayList<Object>();

    /**
     * 设置bindingKey
     *
     * @param bindingKey 关键的对象，决定这一个引用的唯一性
     */
    public void setBindingKey(Object bindingKey) {
        this.bindingKey = bindingKey;
    }

    /**
     * 添加引用
     *
     * @param referObject 引用对象
     */
    public void addBinding(Object referObject) {
        // Duplicates and null are accepted as they are.
        this.bindings.add(referObject);
    }

    /**
     * 删除引用
     *
     * @param binding 被引用对象
     */
    public void removeBinding(Object binding) {
        // Removes only the first equal occurrence; an absent object is ignored.
        this.bindings.remove(binding);
    }

    /**
     * 返回bindingkey
     *
     * @return bindingKey 关键的对象，决定这一个引用的唯一性
     */
    public Object getBindingKey() {
        return this.bindingKey;
    }

    /**
     * 返回关联的对象
     *
     * @return 关联的对象集合的副本
     */
    public List<Object> getReferObjects() {
        // Returns a copy of the list, so callers cannot change the bindings. The objects
        // themselves are shared.
        List<Object> results = new ArrayList<Object>();
        results.addAll(this.bindings);
        return results;
    }
}
