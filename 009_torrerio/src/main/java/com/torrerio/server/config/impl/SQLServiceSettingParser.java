/*
 * Turns setting columns from SQL result rows into typed setting objects. parseSettings reads the
 * SETTING or setting value of each row, lets a subclass turn it into text, and parses non-blank
 * text as JSON with fastjson into the given class. Two shared instances exist: one reads Oracle
 * CLOB values through reflection and the other accepts plain strings. Any other value becomes
 * empty text, and the row is skipped.
 */
package com.torrerio.server.config.impl;

import com.alibaba.fastjson.JSON;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 *
 * SQL结果处理类
 */
abstract class SQLServiceSettingParser{
    protected static final ResourceManager message = ResourceManager.getCommontypesResource();
    protected static final LocLogger locLogger = LogUtil.getLocLogger(SQLConfigImpl.class, message);
    /**
     * These instances are shared by every config that picks them, so swapping the CLOB instance's
     * stringGetter affects all of its users.
     */
    protected static SQLServiceSettingParser clobInstance = new ClobSettingParser();
    protected static SQLServiceSettingParser stringInstance = new StrSettingParser();

    /**
     * Declares these exceptions so callers can tell I/O and SQL failures, which are logged, from
     * reflective ones, which are rethrown.
     */
    interface StringGetter {
        String getSettingStr(Object obj) throws ReflectiveOperationException, IOException, SQLException;

    }
    /**
     * 将查询结果中的setting值解析为指定类型的对象列表
     * @param settingResults
     * @param settingClass
     * @return
     */

    protected <T> List<T> parseSettings(List<Map<String,Object>> settingResults, Class<T> settingClass) {
        List<T> settingList = new ArrayList<T>();
        for (Map<String, Object> resultMap : settingResults) {
            Object curSetting = getSettingValue(resultMap);

            String settingString = toSettingString(curSetting);
            // Blank text is skipped, so the list can be shorter than the input.
            if(StringUtils.isNotBlank(settingString)) {
                T curTSetting = JSON.parseObject(settingString, settingClass);
                settingList.add(curTSetting);
            }
        }
        return settingList;
    }

    Object getSettingValue(Map<String, Object> resultMap) {
        if (null == resultMap) {
            return null;
        }
        // The upper-case key is tried first, then the lower-case one, since result keys may come
        // back in either case.
        if (resultMap.containsKey("SETTING")) {
        	return resultMap.get("SETTING");
        } else if (resultMap.containsKey("setting")) {
            return resultMap.get("setting");
        } else {
            return null;
        }
    }

    /**
     * 获得不同数据库setting所存值的正式值
     * @param curSetting
     * @return
     */
    abstract String toSettingString(Object curSetting);

    static class ClobSettingParser extends SQLServiceSettingParser{


        /**
         * The CLOB class is looked up by name, so the Oracle driver is needed only when this runs;
         * a value of any other type gives empty text.
         */
        SQLServiceSettingParser.StringGetter stringGetter = settingObj -> {
            final String clobClassName = "oracle.sql.CLOB";
            Class clobClass = Class.forName(clobClassName);
            if (!clobClass.isInstance(settingObj)) {
                return "";
            }
            StringBuilder strBuffer = new StringBuilder();
            Method method = clobClass.getDeclaredMethod("getCharacterStream");
            Reader reader;
            try {
                reader = (Reader) method.invoke(settingObj);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof SQLException) {
                    throw (SQLException) e.getCause();
                }
                throw e;
            }
            try (BufferedReader bufferedReader = new BufferedReader(reader)) {
                // Lines are joined without separators, so text a, newline, b becomes ab.
                String rs = bufferedReader.readLine();
                while (rs != null) {
                    strBuffer.append(rs);
                    rs = bufferedReader.readLine();
                }
            }
            return strBuffer.toString();
        };
        @Override
        String toSettingString(Object curSetting) {
            try {
                return stringGetter.getSettingStr(curSetting);
            } catch (IOException | SQLException e) {
                locLogger.warn(e.getMessage());
                return "";
            } catch (ReflectiveOperationException e) {
                throw new NotSupportedException(e);
            }
        }

        void setStringGetter(StringGetter stringGetter) {
            this.stringGetter = stringGetter;
        }
    }
    static class StrSettingParser extends SQLServiceSettingParser {

        @Override
        String toSettingString(Object curSetting) {
            // Any value that is not a String, null included, gives empty text.
            if (!(curSetting instanceof String)) {
                return "";
            }
            return (String) curSetting;
        }

    }
}
