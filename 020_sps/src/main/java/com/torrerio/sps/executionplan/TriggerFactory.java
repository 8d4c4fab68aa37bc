/*
 * Maps trigger type names to ITrigger implementations found through service loading, and creates
 * triggers from a type name, from a TriggerInfo or from its JSON form. The enum constant is the
 * single factory, and its map is filled once when the constant is initialised.
 */
package com.torrerio.sps.executionplan;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.SPIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum TriggerFactory {
    /**
     * 对象
     */
    instance;

    private final Map<String, Class<? extends ITrigger>> triggerClasses = new HashMap<>();

    TriggerFactory() {
        // Each discovered instance is used only to read its type and its class. If two
        // implementations report the same type, the one found later replaces the earlier one.
        SPIUtils.foreachRemaining(ITrigger.class, o -> triggerClasses.put(o.getType(), o.getClass()));
    }

    /**
     * 获取所有的Trigger类型 
     *
     * @return 触发器类型 
     */
    public List<String> getTriggersTypes() {
        return new ArrayList<>(triggerClasses.keySet());
    }

    /**
     * 在Trigger工厂中创建一个Trigger 
     *
     * @param triggerType 触发器的类型 
     * @return 触发器
     */
    public ITrigger create(String triggerType) {
        ITrigger trigger = null;
        Class<? extends ITrigger> clazz = triggerClasses.get(triggerType);
        if (clazz != null) {
            try {
                // Needs a public no-argument constructor. On any failure a warning is logged and
                // null is returned, the same result as for an unknown type.
                trigger = clazz.newInstance();
            } catch (Exception e) {
                LoggerUtils.warn(getClass(), e.getMessage());
            }
        }
        return trigger;
    }

    /**
     * 获取ITrigger的信息
     *
     * @param trigger 触发器
     * @return 触发器信息
     */
    public Map<String, Object> getTriggerInfo(ITrigger trigger) {
        return new TriggerInfo(trigger).toMap();
    }

    public ITrigger fromJSON(String json) {
        return fromTriggerInfo(new TriggerInfo(json));
    }

    /**
     * 根据触发器信息生成ITrigger.
     *
     * @param info      待信息
     * @return 生成成功的ITrigger, 若生成失败, 则返回 {@code null}
     */
    public ITrigger fromTriggerInfo(TriggerInfo info) {
        Class<? extends ITrigger> clazz = triggerClasses.get(info.getType());
        if (clazz != null) {
            try {
                ITrigger trigger = clazz.newInstance();
                // A failure in any setter also yields null, so a partly configured trigger is
                // never returned. Properties are set in the map's iteration order.
                trigger.setID(info.getId());
                trigger.setEnable(info.getEnable());

                info.getPropertyValues().forEach(trigger::setProperty);
                return trigger;
            } catch (Exception e) {
                LoggerUtils.warn(getClass(), e.getMessage());
                return null;
            }
        }

        return null;
    }

}
