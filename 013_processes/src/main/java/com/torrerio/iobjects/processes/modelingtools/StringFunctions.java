/*
 * Provides one modeling-framework string step, declared by the annotations on its static method,
 * that replaces text inside a source string.
 */
package com.torrerio.iobjects.processes.modelingtools;

import cn.hutool.core.util.StrUtil;

import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;

public class StringFunctions {
    @NamespaceDef(namespace = "com.torrerio.modelingtools.string", title = "Title_StringTool", description="Title_StringTool")
    @ProcessDef(name = "stringReplaceByContent", caption = "StringReplaceByContent_cap", description="StringReplaceByContent_cap")
    @OutputDef(
            name = "result",
            caption = "StringReplaceByContent_replaceResult_cap",
            description="StringReplaceByContent_replaceResult_cap"
    )
    static String replaceByContent(@InputDef(name = "sourceStr",
            caption = "SourceString_cap",
            description="SourceString_cap") String sourceStr,
                            @InputDef(name = "searchStr",
                                    caption = "SearchString_cap",
                                    description="SearchString_cap") String searchStr,
                            @InputDef(name = "replaceStr",
                                    caption = "ReplaceString_cap",
                                    description="ReplaceString_cap") String replaceStr) {
        // StrUtil.replace swaps every literal occurrence of searchStr, matched case-sensitively
        // and not as a regular expression. For example, source a-b-c with search - and replacement
        // + gives a+b+c.
        return StrUtil.replace(sourceStr, searchStr, replaceStr);
    }
}
