/*
 * Maps strategy names to strategy classes and creates a new strategy instance on each request. The
 * three built-in strategies are registered first. Strategies found through SPI are then added
 * under their upper-cased getName, and putIfAbsent keeps existing entries. A name that is not
 * registered is tried as a class name. A null or empty name, or any failure, yields a
 * PrioritySchedulingStrategy.
 */
package com.torrerio.sps.core.executor.schedule;

import cn.hutool.core.util.ReflectUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.SPIUtils;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @className: SchedulingStrategyManager
 * @description: 调度策略管理器
 */
public class SchedulingStrategyManager {
    private static volatile SchedulingStrategyManager instance;
    /**
     * 调度策略类一览表
     */
    private final Map<String, Class<? extends ISchedulingStrategy>> strategyClasses = new HashMap<>();

    /**
     * 私有化构造器
     */
    private SchedulingStrategyManager() {
        //初始化调度策略
        try {
            //默认的调度策略
            strategyClasses.put(FIFOSchedulingStrategy.STRATEGY_NAME, FIFOSchedulingStrategy.class);
            strategyClasses.put(PrioritySchedulingStrategy.STRATEGY_NAME, PrioritySchedulingStrategy.class);
            strategyClasses.put(PriorityIntelligentlySchedulingStrategy.STRATEGY_NAME, PriorityIntelligentlySchedulingStrategy.class);
            //通过SPI加载其他的调度策略
            SPIUtils.foreachRemaining(ISchedulingStrategy.class, s -> strategyClasses.putIfAbsent(s.getName().toUpperCase(), s.getClass()));
        } catch (Exception e) {
            // Failure during loading is logged, and the entries already added stay usable.
            LoggerUtils.getLogger(getClass()).error(e.getMessage(), e);
        }
    }

    /**
     * 根据策略名称获取策略
     *
     * @param name 策略名称或类名称
     * @return 调度策略
     */
    public ISchedulingStrategy getSchedulingStrategy(String name) {
        try {
            if (StringUtils.isNotNullOrEmpty(name)) {
                // For example, "fifo" becomes "FIFO" and resolves to FIFOSchedulingStrategy.
                Class<? extends ISchedulingStrategy> cls = strategyClasses.get(name.toUpperCase());
                if (cls != null) {
                    return ReflectUtil.newInstance(cls);
                }
                //加载类名称
                return ReflectUtil.newInstance(name);
            }
        } catch (Exception e) {
            LoggerUtils.getLogger(getClass()).error(e.getMessage(), e);
        }
        //默认返回基于默认优先级的调度策略
        return new PrioritySchedulingStrategy();
    }

    /**
     * 获取管理器实例
     *
     * @return 管理器实例
     */
    public static SchedulingStrategyManager getInstance() {
        if (instance == null) {
            synchronized (SchedulingStrategyManager.class) {
                // The same double-checked locking as the task manager, relying on the volatile
                // field.
                if (instance == null) {
                    instance = new SchedulingStrategyManager();
                }
            }
        }
        return instance;
    }
}
