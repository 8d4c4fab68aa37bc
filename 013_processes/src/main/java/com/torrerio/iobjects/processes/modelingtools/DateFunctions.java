/*
 * Provides the dateFormat process of the date namespace, which turns a Date into text using a
 * pattern.
 */
package com.torrerio.iobjects.processes.modelingtools;

import cn.hutool.core.date.DateUtil;

import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;

import java.util.Date;

/**
 * 日期相关处理
 */
public class DateFunctions {

    @NamespaceDef(namespace = "com.torrerio.modelingtools.date", title = "Title_DateTool", description = "Title_DateTool")
    @ProcessDef(name = "dateFormat", caption = "DateFormat_cap", description = "DateFormat_cap")
    @OutputDef(name = "result", caption = "DateFormatResult_cap", description = "DateFormatResult_cap")
    static String formatDate(
            @InputDef(name = "date", caption = "Date_cap", description = "Date_cap") Date date,
            @InputDef(name = "formatter", caption = "DateFormatter_cap", description = "DateFormatter_cap",
                    defaultValue = "yyyy-MM-dd HH:mm:ss", meta = "supportValuesProvider=com.torrerio.iobjects.processes.modelingtools.DateFormatterValuesProvider") String formatter
    ) {
        // formatter defaults to yyyy-MM-dd HH:mm:ss, and its choices are offered by
        // DateFormatterValuesProvider through the meta setting. hutool's DateUtil.format uses the
        // usual Java pattern letters, so MM is month and mm is minutes.
        return DateUtil.format(date, formatter);
    }

}
