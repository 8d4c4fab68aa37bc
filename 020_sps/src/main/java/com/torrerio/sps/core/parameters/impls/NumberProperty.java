/*
 * Describes a numeric parameter through string bounds and endpoint modes that are read from and
 * written back to an IMetaObject. Subclasses turn the strings into numbers through getMinValue,
 * getMaxValue and compare. loadMeta fills the four fields and getMeta rebuilds a meta object from
 * them. validateValue and isIntersectTo both read that state, so loadMeta has to run before either
 * is used. The constructor registers the four property keys with their localized labels.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IMetaObject;
import com.torrerio.sps.core.parameters.IPropertyConvertibleSupport;
import com.torrerio.sps.core.parameters.IPropertyRepeatable;

import java.util.HashSet;
import java.util.Set;

/**
 <p>数字属性描述信息</p>
 */
public abstract class NumberProperty extends AbstractDataProperty implements IDataProperty, IPropertyConvertibleSupport, IPropertyRepeatable {
    /**
     * These are the meta keys for the range. After loadMeta, each interval field holds either
     * INTERVAL_OPEN or INTERVAL_CLOSE.
     */
    public static final String PROPERTY_MIN_VALUE = "minValue";
    public static final String PROPERTY_MAX_VALUE = "maxValue";
    public static final String PROPERTY_LEFT_INTERVAL ="left";
    public static final String PROPERTY_RIGHT_INTERVAL = "right";
    public static final String INTERVAL_OPEN = "open";
    public static final String INTERVAL_CLOSE = "close";
    /**
     * An instance of a minimum value
     */
    protected String min;
    /**
     * An instance of a maximum value
     */
    protected String max;
    /**
     * An instance of the left endpoint that contains open and close
     */
    protected String leftInterval;
    /**
     * An instance of the right endpoint that contains open and close
     */
    protected String rightInterval;
    /**
     * This is a mutable copy of the interface's default supported classes, so this instance can
     * change its own set without touching the default.
     */
    protected Set<String> classes;
    public NumberProperty() {
        setDescription(CoreProperties.getString("String_NormalProperties"));
        initPropertyInfo();
        classes = new HashSet<>(IPropertyConvertibleSupport.super.getSupportClass());
    }

    /**
     * Adds the property description information
     */
    private void initPropertyInfo() {
        addPropertyInfo(PROPERTY_MIN_VALUE, CoreProperties.getString("String_MinValue"), CoreProperties.getString("String_MinValue"));
        addPropertyInfo(PROPERTY_MAX_VALUE, CoreProperties.getString("String_MaxValue"), CoreProperties.getString("String_MaxValue"));
        addPropertyInfo(PROPERTY_LEFT_INTERVAL, CoreProperties.getString("String_LeftInterval"), CoreProperties.getString("String_LeftInterval"));
        addPropertyInfo(PROPERTY_RIGHT_INTERVAL, CoreProperties.getString("String_RightInterval"), CoreProperties.getString("String_RightInterval"));
    }

    /**
     * <p>load metaobject</p>
     * @param meta
     */
    @Override
    public void loadMeta(IMetaObject meta) {
        // When a key is absent, the default comes from getMinValue or getMaxValue, which read the
        // current min and max fields. On a fresh instance those fields are null, so a subclass
        // such as ShortProperty yields its type bound, for example "-32768" for the minimum.
        min = meta.getOrDefaultString(PROPERTY_MIN_VALUE, String.valueOf(getMinValue()));
        max = meta.getOrDefaultString(PROPERTY_MAX_VALUE, String.valueOf(getMaxValue()));
        // Anything that does not match INTERVAL_OPEN, including a missing key, becomes
        // INTERVAL_CLOSE, so after loading both interval fields hold one of the two constants.
        leftInterval = StringUtils.stringEquals(meta.getOrDefaultString(PROPERTY_LEFT_INTERVAL, INTERVAL_CLOSE), INTERVAL_OPEN, true) ? INTERVAL_OPEN : INTERVAL_CLOSE;
        rightInterval = StringUtils.stringEquals(meta.getOrDefaultString(PROPERTY_RIGHT_INTERVAL, INTERVAL_CLOSE), INTERVAL_OPEN, true) ? INTERVAL_OPEN : INTERVAL_CLOSE;
    }
    /**
     * <p>Metaobject information of property</p>
     * @return the metaobject information of property
     */
    @Override
    public IMetaObject getMeta() {
        // A new meta object is built on every call, so changes made to the returned object do not
        // reach this property's fields.
        IMetaObject object = new MetaObjectImpl();
        object.set(PROPERTY_MIN_VALUE, min);
        object.set(PROPERTY_MAX_VALUE, max);
        object.set(PROPERTY_LEFT_INTERVAL, leftInterval);
        object.set(PROPERTY_RIGHT_INTERVAL, rightInterval);
        return object;
    }

    public String getLeftInterval() {
        return leftInterval;
    }

    public String getRightInterval() {
        return rightInterval;
    }

    @Override
    public final boolean validateValue(Object value) {
        // compare must return exactly -1, 0 or 1. A closed bound rejects only -1 at the bottom or
        // 1 at the top, and an open bound accepts only 1 at the bottom or -1 at the top, so any
        // other magnitude is misread. If an interval field matches neither constant, that bound is
        // not checked.
        boolean valid = true;
        //比较最小值，包括边界
        if (StringUtils.stringEquals(leftInterval, INTERVAL_CLOSE, true)) {
            valid = compare(value, getMinValue()) != -1;
            //比较最小值，不包括边界
        } else if (StringUtils.stringEquals(leftInterval, INTERVAL_OPEN, true)) {
            valid = compare(value, getMinValue()) == 1;
        }
        //比较最大值，包括边界
        if (StringUtils.stringEquals(rightInterval, INTERVAL_CLOSE, true)) {
            valid &= compare(value, getMaxValue()) != 1;
            //比较最大值，不包括边界
        } else if (StringUtils.stringEquals(rightInterval, INTERVAL_OPEN, true)) {
            valid &= compare(value, getMaxValue()) == -1;
        }
        return valid;
    }

    public abstract Number getMinValue();

    public abstract Number getMaxValue();

    public abstract int compare(Object value1,Object value2);

    /**
     * Calculates and decides whether exist intersection
     *
     * @param target the target IDataProperty
     * @return return true if exist intersection in two properties
     */
    @Override
    public boolean isIntersectTo(IDataProperty target) {
        // Works only from the two meta objects and parses the bound strings as doubles; an empty
        // or missing bound becomes the Double.MIN_VALUE placeholder. The checks run in order, and
        // each of these counts as intersecting: a target with both bounds missing, a shared
        // minimum or maximum, or two closed endpoints that touch.
        boolean res;
        if (target instanceof NumberProperty) {
            String instanceMin = this.getMeta().getString(PROPERTY_MIN_VALUE);
            String instanceMax = this.getMeta().getString(PROPERTY_MAX_VALUE);
            String instanceLeftInterval = this.getMeta().getString(PROPERTY_LEFT_INTERVAL);
            String instanceRightInterval = this.getMeta().getString(PROPERTY_RIGHT_INTERVAL);
            String targetMin = target.getMeta().getString(PROPERTY_MIN_VALUE);
            String targetMax = target.getMeta().getString(PROPERTY_MAX_VALUE);
            String targetLeftInterval = target.getMeta().getString(PROPERTY_LEFT_INTERVAL);
            String targetRightInterval = target.getMeta().getString(PROPERTY_RIGHT_INTERVAL);
            double instanceMinNum = StringUtils.isNullOrEmpty(instanceMin) ? Double.MIN_VALUE : Double.parseDouble(instanceMin);
            double instanceMaxNum = StringUtils.isNullOrEmpty(instanceMax) ? Double.MIN_VALUE : Double.parseDouble(instanceMax);
            double targetMinNum = StringUtils.isNullOrEmpty(targetMin) ? Double.MIN_VALUE : Double.parseDouble(targetMin);
            double targetMaxNum = StringUtils.isNullOrEmpty(targetMax) ? Double.MIN_VALUE : Double.parseDouble(targetMax);
            // Take this range as [0,5] and the target as [5,10], both closed at 5: the fourth
            // check returns true. If the target's left end is open, it falls through to the final
            // test, where 5 <= 5 gives false.
            if (targetMaxNum == targetMinNum && targetMinNum == Double.MIN_VALUE) {
                res = true;
            } else if (instanceMinNum == targetMinNum || instanceMaxNum == targetMaxNum) {
                res = true;
            } else if (instanceMinNum == targetMaxNum && instanceLeftInterval.equals(INTERVAL_CLOSE) && targetRightInterval.equals(INTERVAL_CLOSE)) {
                res = true;
            } else if (instanceMaxNum == targetMinNum && instanceRightInterval.equals(INTERVAL_CLOSE) && targetLeftInterval.equals(INTERVAL_CLOSE)) {
                res = true;
            } else {
                // Otherwise the ranges overlap unless one lies above the other or they only touch.
                res = !(instanceMaxNum <= targetMinNum) && !(instanceMinNum >= targetMaxNum);
            }
        } else {
            // Targets that are not a NumberProperty are treated as intersecting.
            res = true;
        }
        return res;
    }
}
