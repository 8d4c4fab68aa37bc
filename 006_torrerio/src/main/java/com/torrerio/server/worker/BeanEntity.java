/*
 * Pairs a built bean with its setting; the name is copied from the setting at construction, so
 * setting must not be null.
 */
package com.torrerio.server.worker;

import com.torrerio.server.commontypes.Sequence;
import com.torrerio.server.config.Named;

/**
 * 按配置创建出的 bean：创建它的配置（名称即配置名）、bean 本身以及配置的序号
 */
public class BeanEntity<F extends Named, T> extends Named {
    private static final long serialVersionUID = 1L;

    public F setting;
    public T bean;
    public Sequence sequence;

    public BeanEntity(F setting, T bean, Sequence sequence) {
        this.name = setting.name;
        this.setting = setting;
        this.bean = bean;
        this.sequence = sequence;
    }
}
