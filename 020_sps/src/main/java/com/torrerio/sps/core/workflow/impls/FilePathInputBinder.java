/*
 * Binds one String input of a process that holds one or more file paths. That lets the binder
 * report which of those files exist and delete them. bindInputs must run first; with no input
 * bound, getExistentValue returns null and exists and cleanData return false. Both exists and
 * cleanData work from getExistentValue, which reads the input's current value at each call.
 */
package com.torrerio.sps.core.workflow.impls;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ArrayUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.workflow.IInputBinder;
import com.torrerio.sps.core.workflow.IProcess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FilePathInputBinder implements IInputBinder {
    private IInput<String> filePathInput;
    private IProcess       process;

    @Override
    public void bindInputs(IProcess process, String[] inputNames) {
        // Only the first name is used; any further names are ignored.
        if (ArrayUtil.isEmpty(inputNames)) {
            LoggerUtils.getLogger(this.getClass()).warn("inputNames can't be empty in Process {}.", process.getName());
            return;
        }
        this.process = process;
        IInput<String> filePathInput = (IInput<String>) process.getParameters().getInput(inputNames[0]);
        // The input is accepted only when its declared type is exactly String.
        if (filePathInput != null && filePathInput.getDataDefinition().getType() == String.class) {
            this.filePathInput = filePathInput;
        }
        // A failed lookup keeps any input bound by an earlier call, and the warning appears only
        // if none is bound.
        if (this.filePathInput == null) {
            LoggerUtils.getLogger(this.getClass()).warn("can't find FilePath input in Process {}.", process.getName());
        }
    }

    @Override
    public IProcess getProcess() {
        return process;
    }

    @Override
    public List<IInput<?>> getBindInputs() {
        // When nothing is bound the list holds a single null entry.
        return Stream.<IInput<?>>of(filePathInput).collect(Collectors.toList());
    }

    @Override
    public Object getExistentValue() {
        if (this.filePathInput == null) {
            return null;
        }
        try {
            // The value may be a collection, an array or a single string; only string entries that
            // name existing files survive.
            Object filePaths = filePathInput.getValue();
            if (filePaths instanceof Collection) {
                // For example ["a.txt", 5, "gone.txt"] where only a.txt exists gives ["a.txt"]; if
                // no entry survives, null is returned instead of an empty list.
                List<String> paths = ((Collection<?>) filePaths).stream().filter(String.class::isInstance).map(String.class::cast).filter(FileUtil::exist)
                        .collect(Collectors.toList());
                if (CollUtil.isEmpty(paths)) {
                    return null;
                }
                return paths;
            } else if (ArrayUtil.isArray(filePaths)) {
                List<String> paths = new ArrayList<>();
                for (int i = 0; i < ArrayUtil.length(filePaths); i++) {
                    Object o = ArrayUtil.get(filePaths, i);
                    if (o instanceof String && FileUtil.exist((String) o)) {
                        paths.add((String) o);
                    }
                }
                if (CollUtil.isEmpty(paths)) {
                    return null;
                }
                return paths;
            } else if (filePaths instanceof String && FileUtil.exist((String) filePaths)) {
                return filePaths;
            }
        } catch (Exception e) {
            LoggerUtils.getLogger(this.getClass()).error(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public boolean exists() {
        Object v = getExistentValue();
        if (v != null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean cleanData() {
        if (this.filePathInput == null) {
            return false;
        }
        try {
            // Arrays have already been turned into lists here, so the collection branch also
            // covers them.
            Object filePaths = getExistentValue();
            if (filePaths instanceof Collection) {
                // allMatch stops at the first failed delete, so later files are not tried and the
                // result is false.
                return ((Collection<?>) filePaths).stream().filter(String.class::isInstance).map(String.class::cast).allMatch(FileUtil::del);
            } else if (filePaths instanceof String && FileUtil.del((String) filePaths)) {
                return true;
            }
        } catch (Exception e) {
            LoggerUtils.getLogger(this.getClass()).error(e.getMessage(), e);
        }
        return false;
    }
}
