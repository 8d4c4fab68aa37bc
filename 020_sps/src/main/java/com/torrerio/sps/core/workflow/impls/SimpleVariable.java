/*
 * Variable whose type comes from a data definition, either given directly or built from a Java
 * class by the process manager's data definition factory. Every constructor leads to the
 * four-argument one, which records the definition's type as the Java class. update ignores its
 * patcher, and newPatcher and locateMember return null.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.workflow.AbstractVariable;
import com.torrerio.sps.core.workflow.IReference;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.IVariablePatcher;
import com.torrerio.sps.core.workflow.ProcessManager;

public class SimpleVariable<T> extends AbstractVariable<T> {

  private Class<T> javaClass;

  public SimpleVariable(String variableName, Class<T> javaClass) {
    this(variableName, ProcessManager.getDataDefinitionFactory()
        .createDataDefinition(javaClass));
  }

  public SimpleVariable(String variableName, Class<T> javaClass,
      IReference<T> defaultReference) {
    this(variableName, ProcessManager.getDataDefinitionFactory()
        .createDataDefinition(javaClass), defaultReference);
  }

  public SimpleVariable(String variableName, IDataDefinition<T> dataDefinition) {
    this(variableName, dataDefinition, null);
  }

  public SimpleVariable(String variableName, IDataDefinition<T> dataDefinition,
      IReference<T> defaultReference) {
    super(variableName, dataDefinition, defaultReference);
    this.javaClass = (Class) dataDefinition.getType();
  }

  public Class<T> getJavaClass() {
    return this.javaClass;
  }

  public void update(IVariablePatcher<T> patcher) {

  }

  public IVariablePatcher<T> newPatcher() {
    return null;
  }

  public IVariable locateMember(String memberType, String ownerId,
      String variableName) {
    return null;
  }

  /**
   * Builds a variable with a constant default reference, taking its type from the value's runtime
   * class; for example, a String value yields a SimpleVariable<String>. A null value yields null,
   * because no class can be taken from it.
   */
  public static <K> SimpleVariable<K> newSimpleVariable(String variableName,
      K value) {
    if (value == null) {
      return null;
    } else {
      // The runtime class may be a subclass of K, such as ArrayList when K is List.
      Class<K> valueClass = (Class<K>) value.getClass();
      return new SimpleVariable<K>(variableName, valueClass,
          new ConstantValueReference(value));
    }
  }
}
