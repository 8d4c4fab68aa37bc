/*
 * Base for convertors between a bean and a JSON string that also describe the bean's properties
 * for BeansManager. Subclasses register properties through addProperty, whose four-argument form
 * finds the setter and getter by reflection. Conversion in both directions goes through
 * BeansManager, which finds this describe by the bean type that getSourceType returns.
 */
package com.torrerio.sps.core.utils.beans;

import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ReflectUtil;

import com.torrerio.iobjects.common.convertor.TargetStringConvertor;
import com.torrerio.sps.core.utils.ClassUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class BeanToJsonStringConvertor<T> extends TargetStringConvertor<T> implements IBeanDescribe {

    protected List<IBeanProperty> properties = new ArrayList<>();

    protected void addProperty(String name, String title, String description, Class<?> type, Method setter, Method getter) {
        properties.add(new BeanProperty(name, title, description, type, setter, getter));
    }

    /**
     * Builds accessor names by upper-casing the first letter: "enabled" gives setEnabled, and a
     * getter named isEnabled when the type wraps to Boolean, otherwise getEnabled. Exact declared
     * methods are tried first. If either one is missing, both are searched again among public
     * methods, inherited ones included. That search ignores name case, accepts compatible types,
     * and takes either the is or get getter name.
     */
    protected void addProperty(String name, String title, String description, Class<?> type) {
        String suffix = CharSequenceUtil.subPre(name, 1).toUpperCase() + CharSequenceUtil.sub(name, 1, name.length());
        String setName = "set" + suffix;
        String getBooleanName = "is" + suffix;
        String getName = "get" + suffix;
        Method setter, getter;
        try {
            setter = this.getBeanType().getDeclaredMethod(setName, type);
            getter = this.getBeanType().getDeclaredMethod(ClassUtils.getWrapperClass(type) == Boolean.class ? getBooleanName : getName);
        } catch (NoSuchMethodException e) {
            setter = Arrays.stream(this.getBeanType().getMethods())
                    .filter(method -> method.getParameterCount() == 1)
                    .filter(method -> method.getReturnType().getSimpleName().equalsIgnoreCase("void"))
                    .filter(method -> isCompatible(method.getParameterTypes()[0], type))
                    .filter(method -> method.getName().equalsIgnoreCase(setName))
                    .findFirst().orElse(null);
            getter = Arrays.stream(this.getBeanType().getMethods())
                    .filter(method -> method.getParameterCount() == 0)
                    .filter(method -> isCompatible(method.getReturnType(), type))
                    .filter(method -> method.getName().equalsIgnoreCase(getName) || method.getName().equalsIgnoreCase(getBooleanName))
                    .findFirst().orElse(null);
        }
        // A property missing either accessor is dropped without notice.
        if (setter != null && getter != null) {
            this.addProperty(name, title, description, type, setter, getter);
        }
    }

    /**
     * True when from wraps to a subtype of to's wrapper, when from is any Collection, or when from
     * is an array whose component type fits to; e.g. int fits Integer.
     */
    private boolean isCompatible(Class<?> from, Class<?> to) {
        Class<?> fromWrap = ClassUtils.getWrapperClass(from);
        Class<?> toWrap = ClassUtils.getWrapperClass(to);
        if (toWrap.isAssignableFrom(fromWrap)) {
            return true;
        }
        if (Collection.class.isAssignableFrom(fromWrap)) {
            return true;
        }
        if (fromWrap.isArray() && toWrap.isAssignableFrom(fromWrap.getComponentType())) {
            return true;
        }
        return false;
    }

    @Override
    public Class<?> getBeanType() {
        return getSourceType();
    }

    @Override
    public List<IBeanProperty> getProperties() {
        // Returns a copy, so callers cannot change the registered list.
        return new ArrayList<>(properties);
    }

    /**
     * Null becomes an empty string; otherwise BeansManager serialises the bean, looking it up by
     * its runtime class.
     */
    protected String internalValueTo(T source) {
        if (source == null) {
            return "";
        }
        return BeansManager.getInstance().serializeToJSON(source);
    }

    @Override
    protected T internalValueOf(String value) {
        if (CharSequenceUtil.isEmpty(value)) {
            // Empty input gives a fresh instance from the no-argument constructor, not null.
            return ReflectUtil.<T>newInstance(this.getSourceType());
        }
        return BeansManager.getInstance().serializeFromJSON(value, getSourceType());
    }
}
