/*
 * Keeps named objects in a concurrent map and turns each BeanInstanceRegistryInfo into an entry
 * through the subclass hook doAdd. The registry, listener and sequence validator are injected
 * through setters. The listener and validator start as MethodInvokingHelper.nullObject instances,
 * so subclasses can call them before any setter has run. MethodKey gives subclasses a map key for
 * reflected methods.
 */
package com.torrerio.server.master;

import com.google.common.collect.Maps;
import com.torrerio.server.api.BeanInfoRegistry;
import com.torrerio.server.api.BeanInstanceContainer;
import com.torrerio.server.api.BeanLifecycleListener;
import com.torrerio.server.api.SequenceValidator;
import com.torrerio.server.commontypes.BeanInstanceRegistryInfo;
import com.torrerio.server.rpc.Registry;
import com.torrerio.services.util.MethodInvokingHelper;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class RemoteBeanContainerBase implements BeanInfoRegistry, BeanInstanceContainer {
    protected Registry registry;
    /**
     * Shared with subclasses, which fill it in doAdd. It is a ConcurrentMap so that getAll readers
     * and adders on other threads can use it at the same time.
     */
    protected ConcurrentMap<String, Object> objects = Maps.newConcurrentMap();
    protected BeanLifecycleListener listener = MethodInvokingHelper.nullObject(BeanLifecycleListener.class);
    protected SequenceValidator sequenceValidator = MethodInvokingHelper.nullObject(SequenceValidator.class, true);

    public RemoteBeanContainerBase() {
    }

    public void setRegistry(Registry value) {
        registry = value;
    }

    public void setListener(BeanLifecycleListener value) {
        // The given listener is not stored as is: it is first wrapped by
        // MethodInvokingHelper.ignoreException for the BeanLifecycleListener interface.
        listener = MethodInvokingHelper.ignoreException(value, BeanLifecycleListener.class);
    }

    public void setSequenceValidator(SequenceValidator value) {
        sequenceValidator = value;
    }

    public Map<String, Object> getAll() {
        // Returns a read-only live view, not a snapshot, so callers see later additions and cannot
        // modify the map through it.
        return Collections.unmodifiableMap(objects);
    }

    /**
     * Rethrows the checked ClassNotFoundException from doAdd as an unchecked
     * IllegalStateException, with the original as its cause.
     */
    public void add(BeanInstanceRegistryInfo info) {
        try {
            doAdd(info);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract void doAdd(BeanInstanceRegistryInfo info) throws ClassNotFoundException;


    /**
     * Identifies a method by its name and parameter types only. Declaring class and return type
     * are ignored, so methods with the same signature from different classes give equal keys.
     */
    protected static class MethodKey {
        private String methodName;
        private Class<?>[] parameterTypes;
        private final int hashCode;

        MethodKey(Method method) {
            methodName = method.getName();
            parameterTypes = method.getParameterTypes();
            // Computed once in the constructor. HashCodeBuilder and EqualsBuilder compare the
            // parameter-type array element by element, so two distinct arrays holding the same
            // classes match.
            hashCode = new HashCodeBuilder().append(methodName).append(parameterTypes).toHashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof MethodKey)) {
                return false;
            }
            MethodKey key = (MethodKey) obj;
            return new EqualsBuilder().append(methodName, key.methodName).append(parameterTypes, key.parameterTypes).isEquals();
        }

        @Override
        public int hashCode() {
            return hashCode;
        }
    }
}
