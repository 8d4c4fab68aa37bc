/*
 * Converts a File to its absolute path text and text back to a File, using hutool FileUtil for
 * both directions.
 */
package com.torrerio.iobjects.common.convertor;

import cn.hutool.core.io.FileUtil;

import java.io.File;

public class FileStringConvertor extends TargetStringConvertor<File> {

    @Override
    protected String internalValueTo(File value) {
        return FileUtil.getAbsolutePath(value);
    }

    @Override
    protected File internalValueOf(String value) {
        return FileUtil.file(value);
    }

    @Override
    public Class<File> getSourceType() {
        return File.class;
    }

}
