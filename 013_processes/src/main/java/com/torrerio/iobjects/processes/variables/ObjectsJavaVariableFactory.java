/*
 * Maps Dataset, Datasource and FieldInfo types to their variable classes and builds variables by
 * reflection. One createVariable takes a data definition and calls the variable class's (String,
 * IDataDefinition) constructor. The other takes a plain class and tries a (String) constructor,
 * otherwise building a data definition through ProcessManager and falling back to the first. Both
 * return null for a missing name, an unmapped type or a failed construction, logging any
 * Throwable.
 */
package com.torrerio.iobjects.processes.variables;

import com.torrerio.data.Dataset;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfo;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.utils.ReflectUtils;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.IVariableFactory;
import com.torrerio.sps.core.workflow.ProcessManager;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class ObjectsJavaVariableFactory implements IVariableFactory {

    /**
     * Keys are data types and values the variable classes; filled once in the constructor.
     */
    private Map<Class, Class> variableClasses;

    public ObjectsJavaVariableFactory() {
        variableClasses = new HashMap<>();
        variableClasses.put(Dataset.class, DatasetVariable.class);
        variableClasses.put(Datasource.class, DatasourceVariable.class);
        variableClasses.put(FieldInfo.class, FieldInfoVariable.class);
    }

    /**
     * 创建变量。
     *
     * @param variableName   变量名称。
     * @param dataDefinition 数据定义。
     * @return 创建的新的变量。
     */
    @Override
    public IVariable createVariable(String variableName, IDataDefinition dataDefinition) {
        try {
            if (StringUtils.isNullOrEmpty(variableName) || dataDefinition == null) {
                return null;
            }
            Class variableClass = findVariableClass(dataDefinition.getType());
            if (variableClass == null) {
                return null;
            }
            Constructor constructor = ReflectUtils.tryGetConstructor(variableClass, new Class[]{String.class, IDataDefinition.class});
            Object variable = ReflectUtils.tryNewInstance(constructor, new Object[]{variableName, dataDefinition});
            // Any object that is not an IVariable, including a null result, yields null.
            if (!(variable instanceof IVariable)) {
                return null;
            }
            return (IVariable) variable;
        } catch (Throwable exception) {
            LoggerUtils.error(ObjectsJavaVariableFactory.class, exception);
        }
        return null;
    }

    private Class findVariableClass(Class clazz) {
        // Exact key first; otherwise the first key the type is assignable to, e.g. a DatasetVector
        // maps to DatasetVariable through Dataset. HashMap iteration order is unspecified, so the
        // result is only predictable when a single key matches.
        if (variableClasses.containsKey(clazz)) {
            return variableClasses.get(clazz);
        }
        for (Map.Entry<Class, Class> entry : variableClasses.entrySet()) {
            if (entry.getKey().isAssignableFrom(clazz)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * 创建简单类型变量。
     *
     * @param variableName 变量名称。
     * @param clazz        简单类型的类型。
     * @return 创建的新的变量。
     */
    @Override
    public IVariable createVariable(String variableName, Class clazz) {
        try {
            if (StringUtils.isNullOrEmpty(variableName) || clazz == null) {
                return null;
            }
            Class variableClass = findVariableClass(clazz);
            if (variableClass == null) {
                return null;
            }
            // Of the mapped classes shown, DatasourceVariable and FieldInfoVariable have no
            // (String) constructor, so they take the fallback below.
            Constructor constructor = ReflectUtils.tryGetConstructor(variableClass, new Class[]{String.class});
            Object variable = ReflectUtils.tryNewInstance(constructor, new Object[]{variableName});
            if (variable instanceof IVariable) {
                return (IVariable) variable;
            }
            // The fallback passes the original clazz to the data-definition factory, and the other
            // overload looks the variable class up again from that definition's type.
            return createVariable(variableName, (IDataDefinition) ProcessManager.getDataDefinitionFactory().createDataDefinition(clazz));
        } catch (Throwable exception) {
            LoggerUtils.error(ObjectsJavaVariableFactory.class, exception);
        }
        return null;
    }
}
