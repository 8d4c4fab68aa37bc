/*
 * Describes a two-dimensional matrix parameter by its element class and its matrix kind. loadMeta
 * reads both from meta, filling missing keys with Object and normal. It resolves them into
 * componentType and matrixType, then keeps a copy of the meta, which getMeta copies again on each
 * call. Values themselves are not checked.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.IMetaObject;
import com.torrerio.sps.core.utils.MetaAnalystUtils;

/**
 * 二维矩阵属性参数类型定义
 */
public class Matrix2Property extends AbstractDataProperty {

    private IMetaObject meta;

    /**
     * Null until loadMeta resolves a class name; a name that cannot be loaded leaves the previous
     * value in place.
     */
    private Class<?> componentType;
    private MatrixType matrixType;

    public static final String META_KEY_COMPONENT_TYPE = "componentType";
    public static final String META_KEY_MATRIX_TYPE = "matrixType";

    //矩阵中具体包含的值类型未知，故元素类型默认取Object
    private static final String defaultComponentType = Object.class.getCanonicalName();
    private static final String defaultMatrixType = MatrixType.normal.name();

    /**
     * Each constant carries a display title, read from CoreProperties when the enum is
     * initialized.
     */
    public enum MatrixType {
        /**
         * 一般矩阵
         */
        normal(CoreProperties.getString("String_NormalMatrix")),
        /**
         * 方形矩阵
         */
        square(CoreProperties.getString("String_SquareMatrix")),
        /**
         * 栅格矩阵
         */
        grid(CoreProperties.getString("String_GridMatrix"));

        String title;

        /**
         * 下拉框，显示值
         *
         * @return String 下拉框，显示值
         */
        public String getTitle() {
            return this.title;
        }

        MatrixType(String value) {
            this.title = value;
        }
    }

    public Matrix2Property() {
        setDescription(CoreProperties.getString("String_Matrix"));
        addPropertyInfo(META_KEY_COMPONENT_TYPE, CoreProperties.getString("String_ComponentType"), CoreProperties.getString("String_ComponentType"));
        // The matrix type entry also lists the enum's constants as its supported values.
        addPropertyInfo(META_KEY_MATRIX_TYPE, CoreProperties.getString("String_MatrixType"),
                CoreProperties.getString("Description_MatrixType"), false, MetaAnalystUtils.getDescribeSupportValueByEnum(MatrixType.class));
    }

    public Class<?> getComponentType() {
        return componentType;
    }

    public MatrixType getMatrixType() {
        return matrixType;
    }

    @Override
    public void loadMeta(IMetaObject meta) {
        // A null meta leaves the current types and the stored meta unchanged.
        if (meta == null) {
            return;
        }
        // With MetaObjectImpl, setIfAbsent writes the default into the caller's meta when the key
        // is missing and returns null, so the default is used. A present non-string value, such as
        // an array, also falls back to the default.
        String componentTypeName = Optional.ofNullable(meta.setIfAbsent(META_KEY_COMPONENT_TYPE, defaultComponentType))
                .filter(String.class::isInstance).map(String.class::cast).orElse(defaultComponentType);
        if (StringUtils.isNotNullOrEmpty(componentTypeName)) {
            try {
                // On a missing class the error is logged and componentType keeps its earlier
                // value.
                componentType = Class.forName(componentTypeName);
            } catch (ClassNotFoundException e) {
                LoggerUtils.getLogger(getClass()).error(e.getMessage(), e);
            }
        }

        String matrixTypeName = Optional.ofNullable(meta.setIfAbsent(META_KEY_MATRIX_TYPE, defaultMatrixType))
                .filter(String.class::isInstance).map(String.class::cast).orElse(defaultMatrixType);
        if (StringUtils.isNotNullOrEmpty(matrixTypeName)) {
            try {
                // Names are lowered first, so "Square" gives square. An unknown name such as
                // "ring" is logged and falls back to normal.
                matrixType = MatrixType.valueOf(matrixTypeName.toLowerCase());
            } catch (IllegalArgumentException e) {
                LoggerUtils.getLogger(getClass()).error(e.getMessage(), e);
                matrixType = MatrixType.normal;
            }
        }
        // The old stored meta is cleared before it is replaced by a copy, and that copy includes
        // any defaults just written.
        Optional.ofNullable(this.meta).ifPresent(IMetaObject::clear);
        this.meta = meta.copy();
    }

    @Override
    public IMetaObject getMeta() {
        return Optional.ofNullable(meta).map(IMetaObject::copy).orElse(new MetaObjectImpl());
    }

    @Override
    public boolean validateValue(Object value) {
        // Every value, including null, is accepted.
        return true;
    }
}
