/*
 * get and getSequence read only the local maps; add and remove keep the master in step when a
 * Registry is set. The Registry must be set before beans are added, because beans added earlier
 * are never sent to the master afterwards.
 */
package com.torrerio.server.worker;

import com.torrerio.server.api.BeanInfoRegistry;
import com.torrerio.server.common.ServerImplTool;
import com.torrerio.server.commontypes.BeanInstanceRegistryInfo;
import com.torrerio.server.commontypes.Sequence;
import com.torrerio.server.rpc.Registry;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.ClassUtils;

/**
 * 工作进程中已创建的 bean 的登记表，按名称查找。设置了 registry 时，每个 bean 还登记到主进程的
 * BeanInfoRegistry：bean 按其组件接口（名称即组件类型的接口）以本 worker 的 id 导出，没有这样的接口时只登记名称。
 */
public class BeanRegistry {
    private final Map<String, Object> beans = new ConcurrentHashMap<String, Object>();
    private final Map<String, Sequence> sequences = new ConcurrentHashMap<String, Sequence>();
    private Registry registry;
    private String workerId;

    /**
     * A null name or bean is ignored; a null sequence leaves any stored sequence for that name
     * unchanged.
     */
    public void add(String name, Object bean, Sequence sequence) {
        if (name == null || bean == null) {
            return;
        }
        beans.put(name, bean);
        if (sequence != null) {
            sequences.put(name, sequence);
        }
        if (registry != null) {
            registerWithMaster(name, bean, sequence);
        }
    }

    @SuppressWarnings("unchecked")
    private void registerWithMaster(String name, Object bean, Sequence sequence) {
        BeanInstanceRegistryInfo info = new BeanInstanceRegistryInfo();
        info.workerId = workerId;
        info.name = name;
        info.sequence = sequence;
        // Only the first interface whose simple name equals the component type is exported; if
        // none match, info.type stays null and the master learns only the name.
        String componentType = ServerImplTool.getComponentType(bean.getClass());
        for (Class<?> type : ClassUtils.getAllInterfaces(bean.getClass())) {
            if (type.getSimpleName().equals(componentType)) {
                try {
                    // A RemoteException ends the add after the bean is already in the local map,
                    // and the master is then not told of it.
                    registry.rebind(name, (Class<Object>) type, bean);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
                info.type = type.getName();
                break;
            }
        }
        // Sent after any export, so the master can look the bean up under the type it is given.
        registry.get(BeanInfoRegistry.class).add(info);
    }

    public Object remove(String name) {
        if (name == null) {
            return null;
        }
        // Unbinds the name even when the bean was registered without an export.
        sequences.remove(name);
        if (registry != null) {
            registry.unbind(name);
        }
        return beans.remove(name);
    }

    public Object get(String name) {
        return name == null ? null : beans.get(name);
    }

    public Sequence getSequence(String name) {
        return name == null ? null : sequences.get(name);
    }

    public void setRegistry(Registry value) {
        this.registry = value;
    }

    public void setWorkerId(String value) {
        this.workerId = value;
    }
}
