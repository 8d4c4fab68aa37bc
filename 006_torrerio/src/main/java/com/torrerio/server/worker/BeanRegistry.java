package com.torrerio.server.worker;

import com.torrerio.server.commontypes.Sequence;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 工作进程中已创建的 bean 的登记表，按名称查找
 */
public class BeanRegistry {
    private final Map<String, Object> beans = new ConcurrentHashMap<String, Object>();
    private final Map<String, Sequence> sequences = new ConcurrentHashMap<String, Sequence>();

    public void add(String name, Object bean, Sequence sequence) {
        if (name == null || bean == null) {
            return;
        }
        beans.put(name, bean);
        if (sequence != null) {
            sequences.put(name, sequence);
        }
    }

    public Object remove(String name) {
        if (name == null) {
            return null;
        }
        sequences.remove(name);
        return beans.remove(name);
    }

    public Object get(String name) {
        return name == null ? null : beans.get(name);
    }

    public Sequence getSequence(String name) {
        return name == null ? null : sequences.get(name);
    }
}
