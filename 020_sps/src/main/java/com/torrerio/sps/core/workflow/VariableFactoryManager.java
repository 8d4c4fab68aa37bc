/*
 * Creates workflow variables through a lazily built singleton that collects the IVariableFactory
 * implementations found by SPIUtils. Single variables go to each factory in turn and fall back to
 * SimpleVariable when none handles the definition, while collection variables always use
 * CollectionVariableImpl.
 */
package com.torrerio.sps.core.workflow;

import com.torrerio.iobjects.common.utils.SPIUtils;
import com.torrerio.sps.core.parameters.ICollectionDataDefinition;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.workflow.impls.CollectionVariableImpl;
import com.torrerio.sps.core.workflow.impls.SimpleVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩展工厂管理器
 * 
 * <p>
 * 描述：扩展工厂管理器
 * <p>
 * 
 */
public class VariableFactoryManager {

  /**
   * Volatile so that the double-checked creation in instance publishes a fully built manager to
   * other threads.
   */
  private static volatile VariableFactoryManager sharedInstance;
  private final List<IVariableFactory> factories = new ArrayList<>();

  /**
   * 避免从外部创建类实例
   * 
   */
  private VariableFactoryManager() {
    // Factories are gathered once, in the order SPIUtils reports them; that order decides
    // precedence in createVariable.
    SPIUtils.foreachRemaining(IVariableFactory.class, factories::add);
  }

  /**
   * 创建单个变量
   * 
   * @param variableName
   * @param dataDefinition
   * @return
   */
  public <T> IVariable<T> createVariable(String variableName, IDataDefinition<T> dataDefinition) {
    // The first factory that returns a non-null variable wins, and the later factories are not
    // asked.
    for (IVariableFactory factory : factories) {
      IVariable<T> variable = factory.createVariable(variableName, dataDefinition);
      if (variable != null) {
        return variable;
      }
    }

    return new SimpleVariable<>(variableName, dataDefinition);
  }

  /**
   * 粗暴接口，TODO 后期需要集成到factories中实现
   *
   * @param variableName
   * @param dataDefinition
   * @return
   */
  public <T> ICollectionVariable<T> createCollectionVariable(String variableName,
    ICollectionDataDefinition<T> dataDefinition) {
    // The registered factories are not consulted here.
    return new CollectionVariableImpl<T>(variableName, dataDefinition);
  }

  /**
   * 获取管理器实例
   * 
   * @return
   */
  public static VariableFactoryManager instance() {
    // The first check avoids locking once the instance exists, and the second check inside the
    // lock keeps two threads from both building it.
    if (sharedInstance == null) {
      synchronized (VariableFactoryManager.class) {
        if (sharedInstance == null) {
          sharedInstance = new VariableFactoryManager();
        }
      }
    }
    return sharedInstance;
  }
}
