package com.torrerio.services.util;

import com.torrerio.data.processing.CompactFile;
import com.torrerio.services.components.spi.UseUgo;

import java.io.File;
import java.util.List;

/**
 * 使用 UGO 访问本地数据的DataOperator
 */
@UseUgo
public class LocalMapTileDataOperatorUseUgo extends AbstractLocalDataOperator implements MapTileDataOperatorUseUgo {
    /**
     * 列出路径以指定前缀开头的实体路径
     *
     * @param prefix 路径前缀
     * @return 匹配的实体路径列表
     */
    @Override
    public List<String> listEntitiesPathsByPrefix(String prefix) {
        return super.listEntitiesPathsByPrefix(prefix);
    }


    private String password = null;

    /**
     * 用于提取二维数据压缩文件指定的二维数据。所谓的二维数据压缩文件是 {@link CompactFile#getData(String, String, int, int)}方法所定义的压缩文件。
     * 解密时使用通过 {@link #setPassword(String)} 设置的密码。
     *
     * @param compactFile 压缩了二维数据的文件路径
     * @param password    密码（未使用）
     * @param col         需要解压缩的列号
     * @param row         需要解压缩的行号
     * @return 二进制的解压缩二维数据产生的数据文件。文件不存在时返回空数组。
     */
    @Override
    public byte[] extract2DCompactFile(File compactFile, String password, int col, int row) {
        if (!compactFile.exists()) {
            // A missing file yields an empty array, never null.
            return new byte[0];
        }
        String absolutePath = compactFile.getAbsolutePath();
        // Java's % keeps the sign of the dividend, so this yields -127..127, e.g. row 300 gives 44
        // and row -1 gives -1.
        int rowOld = (row % 128);
        int colOld = (col % 128);

        // 负数的行列号映射为非负的块内索引
        rowOld = rowOld < 0 ? Math.abs(rowOld) - 1 : rowOld;
        // -1 becomes 0 and -129 (remainder -1) also becomes 0, so negative indexes land in 0..126.
        colOld = colOld < 0 ? Math.abs(colOld) - 1 : colOld;
        // Decrypts with the stored field; the password argument is ignored. Row is passed before
        // column.
        return CompactFile.getData(absolutePath, this.password, rowOld, colOld);
    }

    @Override
    public void setPassword(String psd) {
        this.password = psd;
    }

    public String getPassword() {
        return password;
    }


}
