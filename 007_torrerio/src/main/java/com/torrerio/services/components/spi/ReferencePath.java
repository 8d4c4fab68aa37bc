/*
 * Describes a path to a value on an object in a serializable form: through a field, a single
 * method, or a getter and setter pair. Method and Field are not serializable, so the nested
 * SerializableMethod and SerializableField keep only class, member and parameter type names. They
 * look the member up again by name on each use. readValue, writeValue and readStringValue use
 * whichever member the constructor set, and reflective failures surface as IllegalStateException.
 */
package com.torrerio.services.components.spi;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
* 非引用字段存在引用字段的情况。
* 例如 CacheSetting 中存在引用 CacheStore 字段的情况：
*   <code>cacheSetting1.setCacheStore(cacheStore);</code>
*   <code>cacheSetting2.setCacheStore(cacheStore);</code>
*   <code>
*       <WMTSParameter>
*           <cacheSettings>
*               <cacheSetting></cacheSetting>
*               <cacheSetting>
*                   <cacheStore></cacheStore>
*               </cacheSetting>
*           </cacheSettings>
*           <cacheStore></cacheStore>
*       </WMTSParameter>
*   </code>
*/
public class ReferencePath implements Serializable {
    private static final long serialVersionUID = 3284856503000219396L;
    private SerializableMethod getter;
    private SerializableMethod setter;
    private SerializableMethod method;
    private SerializableField field;
    /**
     * Text returned by toString: the member name, or the getter and setter names joined by a
     * colon.
     */
    private String pathName;


    public ReferencePath(Field paramFiled) {
        this.field = new SerializableField(paramFiled);
        this.pathName = paramFiled.getName();
    }

    public ReferencePath(Method paramMethod) {
        this.method = new SerializableMethod(paramMethod);
        this.pathName = paramMethod.getName();
    }

    /**
     * Both methods must be non-null, because each is passed to the SerializableMethod constructor,
     * which reads its declaring class.
     */
    public ReferencePath(Method paramGetter, Method paramSetter) {
        this.getter = new SerializableMethod(paramGetter);
        this.setter = new SerializableMethod(paramSetter);
        this.pathName = this.getName(paramGetter) + ':' + this.getName(paramSetter);
    }

    @Override
    public boolean equals(java.lang.Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof ReferencePath)) {
            return false;
        } else {
            ReferencePath path = (ReferencePath) obj;
            EqualsBuilder builder = new EqualsBuilder();
            // Two paths are equal only when all four descriptors match, so a field path never
            // equals a method path with the same name; pathName is not compared.
            builder.append(this.field, path.field)
                   .append(this.getter, path.getter)
                   .append(this.setter, path.setter)
                   .append(this.method, path.method);
            return builder.isEquals();
        }
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires both arguments to be odd; the hash uses the same four
        // descriptors as equals, so equal paths hash alike.
        HashCodeBuilder builder = new HashCodeBuilder(1506051535, 1506051537);
        builder.append(this.field)
               .append(this.getter)
               .append(this.setter)
               .append(this.method);
        return builder.toHashCode();
    }

    private String getName(Method toGetName) {
        return toGetName == null ? "NULL" : toGetName.getName();
    }

    java.lang.Object readValue(java.lang.Object obj) {
        // Uses the field when present, otherwise the single method given to the second
        // constructor.
        return this.field != null ? this.field.get(obj) : this.method.get(obj);
    }

    /**
     * Writes through the field, or else the setter. A path built from a single Method has neither,
     * and ends in an IllegalStateException with no cause.
     */
    void writeValue(java.lang.Object obj, String value) {
        try {
            if (this.field != null) {
                this.field.set(obj, value);
                return;
            }

            if (this.setter != null) {
                this.setter.invoke(obj, value);
                return;
            }
        } catch (Exception e) {
            // Failures from the descriptors are already IllegalStateException and are wrapped once
            // more here.
            throw new IllegalStateException(e);
        }

        throw new IllegalStateException();
    }

    /**
     * The value is cast to String, so a member of another type gives a ClassCastException; a
     * single-method path throws IllegalStateException.
     */
    String readStringValue(java.lang.Object obj) {
        if (this.field != null) {
            return (String) this.field.get(obj);
        } else if (this.getter != null) {
            return (String) this.getter.get(obj);
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    public String toString() {
        return this.pathName;
    }

    public static class SerializableMethod implements Serializable {
        private static final long serialVersionUID = -7395707670793680567L;

        private String className;
        /**
         * Not serialized; initMethod rebuilds it from the stored names.
         */
        private transient Method method;
        private String methodName;
        /**
         * Fully qualified names of the parameter types in declaration order, which Class.forName
         * turns back into classes.
         */
        private String[] paramTypeNames;

        public SerializableMethod(Method paramMethod) {
            this.className = paramMethod.getDeclaringClass().getName();
            this.methodName = paramMethod.getName();
            Class[] parameterTypes = paramMethod.getParameterTypes();
            this.paramTypeNames = new String[parameterTypes.length];

            for (int i = 0; i < this.paramTypeNames.length; ++i) {
                this.paramTypeNames[i] = parameterTypes[i].getName();
            }
        }

        @Override
        public boolean equals(java.lang.Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof SerializableMethod)) {
                return false;
            } else {
                SerializableMethod method = (SerializableMethod) obj;
                EqualsBuilder builder = new EqualsBuilder();
                // EqualsBuilder compares the name arrays element by element. Two descriptors of
                // the same signature are therefore equal even when built from different Method
                // objects.
                builder.append(this.className, method.className)
                       .append(this.methodName, method.methodName)
                       .append(this.paramTypeNames, method.paramTypeNames);
                return builder.isEquals();
            }
        }

        @Override
        public int hashCode() {
            HashCodeBuilder builder = new HashCodeBuilder(1506051539, 1506051541);
            builder.append(this.className)
                   .append(this.methodName)
                   .append(this.paramTypeNames);
            return builder.toHashCode();
        }

        public void invoke(java.lang.Object obj, String value) {
            // Looks the method up again on every call instead of reusing the transient one.
            this.initMethod();

            try {
                this.method.invoke(obj, value);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private void initMethod() {
            try {
                Class[] cs = new Class[this.paramTypeNames.length];

                for (int i = 0; i < this.paramTypeNames.length; ++i) {
                    cs[i] = Class.forName(this.paramTypeNames[i]);
                }

                // getMethod finds only public methods, declared or inherited, on the class loaded
                // by name; any lookup failure becomes an IllegalStateException.
                this.method = Class.forName(this.className).getMethod(this.methodName, cs);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public java.lang.Object get(java.lang.Object obj) {
            this.initMethod();
            return DataPathHelper.invokeMethod(this.method, obj);
        }
    }

    public static class SerializableField implements Serializable {
        private static final long serialVersionUID = -5158477777492577368L;

        private String className;
        private String fieldName;
        /**
         * Transient; initFiled sets it from the stored names before each read or write.
         */
        private transient Field filed;

        public SerializableField(Field paramFiled) {
            this.className = paramFiled.getDeclaringClass().getName();
            this.fieldName = paramFiled.getName();
        }

        @Override
        public boolean equals(java.lang.Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof SerializableField)) {
                return false;
            } else {
                SerializableField field = (SerializableField) obj;
                EqualsBuilder builder = new EqualsBuilder();
                builder.append(this.className, field.className)
                       .append(this.fieldName, field.fieldName);
                return builder.isEquals();
            }
        }

        @Override
        public int hashCode() {
            HashCodeBuilder builder = new HashCodeBuilder(1506051541, 1506051543);
            builder.append(this.className)
                   .append(this.fieldName);
            return builder.toHashCode();
        }

        public void set(java.lang.Object obj, String value) {
            this.initFiled();

            try {
                // Assigns the String value; a field whose type cannot hold a String fails with
                // IllegalArgumentException, which is wrapped here.
                this.filed.set(obj, value);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private void initFiled() {
            try {
                // getField finds only public fields, declared or inherited.
                this.filed = Class.forName(this.className).getField(this.fieldName);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public java.lang.Object get(java.lang.Object obj) {
            this.initFiled();
            // Reading is delegated to DataPathHelper.readField with the freshly looked-up field.
            return DataPathHelper.readField(this.filed, obj);
        }
    }
}
