/*
 * Lists the supported satellite types by scanning the Satellite folder under the Resource
 * directory of the UGO base path. A subfolder counts as a type only if it holds an XML file with
 * the folder's own name, so folder A with A.xml yields "A". A missing folder, a path that is not a
 * folder, or a folder with no entries all give an empty array.
 */
package com.torrerio.iobjects.processes.imagemanagement.mosaic;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ArrayUtil;

import com.torrerio.data.Environment;
import com.torrerio.sps.core.workflow.ISupportValuesProvider;

import java.io.File;
import java.util.Arrays;

class SatelliteTypeValuesProvider implements ISupportValuesProvider {

    @Override
    public String[] getSupportValues() {
        String satelliteDir =
                FileUtil.normalize(String.format("%s/Resource/Satellite", Environment.getUGOBasePath()));
        if (!FileUtil.isDirectory(satelliteDir) || !FileUtil.exist(satelliteDir)) {
            return new String[0];
        }
        // listFiles can return null, and ArrayUtil.isEmpty treats null the same as an empty array.
        File[] satelliteFiles = new File(satelliteDir).listFiles();
        if (ArrayUtil.isEmpty(satelliteFiles)) {
            return new String[0];
        }

        return Arrays.stream(satelliteFiles)
                // 仅挑选目录
                .filter(File::isDirectory)
                // 选择与目录名相同的xml存在，并返回目录名
                .map(file -> {
                    String fileName = file.getName();
                    String xmlFileName = fileName + ".xml";
                    File xmlFile = new File(file, xmlFileName);
                    // Folders without their matching XML file map to null, and the filter below
                    // drops these.
                    return xmlFile.exists() && xmlFile.isFile() ? fileName : null;
                })
                // 过滤空的
                .filter(CharSequenceUtil::isNotEmpty)
                .toArray(String[]::new);
    }
}
