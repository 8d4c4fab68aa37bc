/*
 * Binds a process's directory-path input and file-name input, two String inputs. Together they
 * name one file, which the binder can check for and delete. bindInputs must run first. Until both
 * inputs are bound, exists and cleanData return false and getExistentValue returns null. The file
 * path is joined from the two current input values at each call.
 */
package com.torrerio.sps.core.workflow.impls;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ArrayUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.workflow.IInputBinder;
import com.torrerio.sps.core.workflow.IProcess;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DirPathAndFileNameInputBinder implements IInputBinder {
    private IProcess       process;
    private IInput<String> dirPathInput;
    private IInput<String> fileNameInput;

    @Override
    public IProcess getProcess() {
        return process;
    }

    @Override
    public List<IInput<?>> getBindInputs() {
        // Unbound inputs appear as null entries in the returned list.
        return Stream.<IInput<?>>of(dirPathInput, fileNameInput).collect(Collectors.toList());
    }

    @Override
    public void bindInputs(IProcess process, String[] inputNames) {
        // At least two names are needed: the first names the directory input and the second the
        // file-name input; with fewer, nothing is bound and the process is not recorded.
        if (ArrayUtil.length(inputNames) < 2) {
            LoggerUtils.getLogger(this.getClass()).warn("inputNames must contains DirPath and FileName in Process {}.", process.getName());
            return;
        }
        this.process = process;
        IInput<String> d = (IInput<String>) process.getParameters().getInput(inputNames[0]);
        // Only inputs whose declared type is exactly String are accepted; otherwise the field
        // keeps its earlier value, null if never bound.
        if (d != null && d.getDataDefinition().getType() == String.class) {
            this.dirPathInput = d;
        } else {
            LoggerUtils.getLogger(this.getClass()).warn("can't find DirPath input by name {} in Process {}", inputNames[0], process.getName());
        }
        IInput<String> f = (IInput<String>) process.getParameters().getInput(inputNames[1]);
        if (f != null && f.getDataDefinition().getType() == String.class) {
            this.fileNameInput = f;
        } else {
            LoggerUtils.getLogger(this.getClass()).warn("can't find FileName input by name {} in Process {}", inputNames[1], process.getName());
        }
    }

    @Override
    public boolean exists() {
        if (dirPathInput == null || fileNameInput == null) {
            return false;
        }
        try {
            Object dirPath = dirPathInput.getValue();
            Object fileName = fileNameInput.getValue();
            if (dirPath instanceof String && fileName instanceof String) {
                // For example a directory "/data" and file name "a.txt" point to /data/a.txt.
                File file = FileUtil.file((String) dirPath, (String) fileName);
                return FileUtil.exist(file);
            }
        } catch (Exception e) {
            LoggerUtils.getLogger(this.getClass()).error(e.getMessage(), e);
        }
        // Reached when the values are not both strings or reading them threw; getExistentValue
        // gives a path only when both are strings, so a non-null result counts as existing.
        Object v = getExistentValue();
        if (v != null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean cleanData() {
        if (dirPathInput == null || fileNameInput == null) {
            return false;
        }
        try {
            // The path comes from the current input values and is not checked for existence before
            // deletion.
            Object file = getExistentValue();
            if (!(file instanceof String)) {
                return false;
            }
            // Returns the delete result; a failure to read the inputs or to delete is logged and
            // reported as false.
            return FileUtil.del((String) file);
        } catch (Exception e) {
            LoggerUtils.getLogger(this.getClass()).error(e.getMessage(), e);
        }
        return false;
    }

    @Override
    public Object getExistentValue() {
        if (dirPathInput == null || fileNameInput == null) {
            return null;
        }
        try {
            Object dirPath = dirPathInput.getValue();
            Object fileName = fileNameInput.getValue();
            if (dirPath instanceof String && fileName instanceof String) {
                File file = FileUtil.file((String) dirPath, (String) fileName);
                // Returns the absolute path of the joined file without checking that it exists.
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            LoggerUtils.getLogger(this.getClass()).error(e.getMessage(), e);
        }
        return null;
    }
}
