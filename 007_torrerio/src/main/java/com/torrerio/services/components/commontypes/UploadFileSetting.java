/*
 * Holds upload rules: a target directory, two size limits in bytes, an overwrite flag and a string
 * of denied name patterns. Each size can be set either as a byte count or as MB text, which
 * toBytes turns into bytes. getDeniedFileFilter builds a new filter from deniedFiles on every
 * call, so a change to deniedFiles shows up in the next filter.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 文件上传设置。uploadSize、uploadUnzipSize 以字节计，小于等于 0 表示不限制；字符串形式的设置以 MB 计。
 * deniedFiles 是以逗号或分号分隔的文件名通配符（如 "*.jsp;*.exe"），匹配的文件禁止上传或解压。
 */
public class UploadFileSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Bytes per MB, 1024 × 1024 = 1048576, used only by toBytes.
     */
    private static final long MB = 1024L * 1024L;

    private String uploadDir;

    private long uploadSize;

    private long uploadUnzipSize;

    private boolean uploadOverwrite;

    private String deniedFiles;

    public UploadFileSetting() {
        super();
    }

    public String getUploadDir() {
        return uploadDir;
    }

    public void setUploadDir(String uploadDir) {
        this.uploadDir = uploadDir;
    }

    public long getUploadSize() {
        return uploadSize;
    }

    public void setUploadSize(long uploadSize) {
        this.uploadSize = uploadSize;
    }

    /**
     * @param uploadSizeInMB 以 MB 计的大小，空或非数字时为 0（不限制）
     */
    public void setUploadSize(String uploadSizeInMB) {
        this.uploadSize = toBytes(uploadSizeInMB);
    }

    public long getUploadUnzipSize() {
        return uploadUnzipSize;
    }

    public void setUploadUnzipSize(long uploadUnzipSize) {
        this.uploadUnzipSize = uploadUnzipSize;
    }

    public void setUploadUnzipSize(String uploadUnzipSizeInMB) {
        this.uploadUnzipSize = toBytes(uploadUnzipSizeInMB);
    }

    public boolean isUploadOverwrite() {
        return uploadOverwrite;
    }

    public void setUploadOverwrite(boolean uploadOverwrite) {
        this.uploadOverwrite = uploadOverwrite;
    }

    public String getDeniedFiles() {
        return deniedFiles;
    }

    public void setDeniedFiles(String deniedFiles) {
        this.deniedFiles = deniedFiles;
    }

    /**
     * 由 deniedFiles 生成的过滤器，不区分大小写；没有设置时不拒绝任何文件。
     */
    public IOFileFilter getDeniedFileFilter() {
        // StringUtils.split treats each comma or semicolon as a separator, merges runs of
        // separators and drops empty tokens, so "*.jsp;;*.exe" gives two patterns. A null
        // deniedFiles becomes "" and yields an empty array.
        String[] patterns = StringUtils.split(StringUtils.trimToEmpty(deniedFiles), ",;");
        if (patterns == null || patterns.length == 0) {
            // FalseFileFilter accepts no file, so when there are no patterns nothing is denied.
            return FalseFileFilter.INSTANCE;
        }
        for (int i = 0; i < patterns.length; i++) {
            // Split keeps the spaces around separators: "*.jsp; *.exe" gives " *.exe", which would
            // not match "a.exe" until trimmed. The array is local, so the field itself is
            // untouched.
            patterns[i] = patterns[i].trim();
        }
        // Matching ignores case, so "*.JSP" also catches "page.jsp".
        return new WildcardFileFilter(patterns, IOCase.INSENSITIVE);
    }

    private static long toBytes(String sizeInMB) {
        // Null, blank or non-numeric text gives 0, which means no limit. isCreatable is checked
        // first because createDouble fails on such text.
        if (!NumberUtils.isCreatable(StringUtils.trimToEmpty(sizeInMB))) {
            return 0;
        }
        // The cast truncates toward zero: "1.5" gives 1.5 × 1048576 = 1572864 bytes. "-1" gives
        // -1048576, which still counts as no limit. Results beyond Long.MAX_VALUE clamp to
        // Long.MAX_VALUE.
        return (long) (NumberUtils.createDouble(sizeInMB.trim()) * MB);
    }

    public UploadFileSetting(UploadFileSetting other) {
        this.uploadDir = other.uploadDir;
        this.uploadSize = other.uploadSize;
        this.uploadUnzipSize = other.uploadUnzipSize;
        this.uploadOverwrite = other.uploadOverwrite;
        this.deniedFiles = other.deniedFiles;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        UploadFileSetting other = (UploadFileSetting) obj;
        return new EqualsBuilder().append(uploadDir, other.uploadDir).append(uploadSize, other.uploadSize)
                .append(uploadUnzipSize, other.uploadUnzipSize).append(uploadOverwrite, other.uploadOverwrite)
                .append(deniedFiles, other.deniedFiles).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2543, 2545).append(uploadDir).append(uploadSize)
                .append(uploadUnzipSize).append(uploadOverwrite)
                .append(deniedFiles).toHashCode();
    }
}
