/*
 * Describes a java.util.Date parameter with one Boolean option, isRealDate, that makes
 * pre-handling replace any value with the current time. The constructor registers that option;
 * loadMeta reads it and keeps a private copy of the metadata, which getMeta hands out through
 * copy().
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.IMetaObject;

import java.util.Date;

import org.slf4j.Logger;

/**
 * @Description: 日期类型
 */
public class DateProperty extends AbstractDataProperty {
    private static final Logger logger = LoggerUtils.getLogger(DateProperty.class);

    public static final String KEY_REAL_DATE = "isRealDate";

    /**
     * Holds a copy of the last loaded metadata; stays null until loadMeta receives non-empty info.
     */
    private IMetaObject meta;

    private boolean realDate;

    public DateProperty() {
        setDescription(CoreProperties.getString("String_Date"));
        this.addPropertyInfo(KEY_REAL_DATE,
                             CoreProperties.getString("String_GetDateInRealTime"),
                             CoreProperties.getString("String_DateProperty_GetDateInRealTime"),
                             false, null, Boolean.class);
    }

    @Override
    public void loadMeta(IMetaObject info) {
        // Null or empty info leaves the previous flag and metadata untouched.
        if (info == null || info.isEmpty()) {
            return;
        }
        String isRealDate = info.getOrDefaultString(KEY_REAL_DATE, "false");
        try {
            // Only "true", in any letter case, sets the flag; for example "yes" or "1" leave it
            // false.
            this.realDate = Boolean.parseBoolean(isRealDate);
        } catch (Exception e) {
            logger.error("parse {} to boolean failed.", isRealDate);
            this.realDate = false;
        }
        Optional.ofNullable(this.meta).ifPresent(IMetaObject::clear);
        this.meta = info.copy();
    }

    @Override
    public IMetaObject getMeta() {
        // Returns copy() of the stored metadata, or a new MetaObjectImpl when nothing has been
        // loaded yet.
        return Optional.ofNullable(meta).map(IMetaObject::copy).orElse(new MetaObjectImpl());
    }

    @Override
    public boolean validateValue(Object value) {
        // null counts as a valid date value.
        return value == null || value instanceof Date;
    }

    @Override
    public Object preHandle(Object value) {
        // With realDate set, the incoming value is ignored and each call yields the time of that
        // call.
        if (this.realDate) {
            value = new Date();
        }
        return value;
    }
}
