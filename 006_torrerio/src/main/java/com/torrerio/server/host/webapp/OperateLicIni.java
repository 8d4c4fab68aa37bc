/*
 * Keeps one step of undo for the licence text. addIserverLic saves the current text before writing
 * the submitted one, and rollbackLicIniFile writes the saved text back once. Both use the instance
 * fields, so a rollback only undoes an add made on the same instance.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.util.LicenseTool;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/**
 * 操作许可设置：把用户提交的许可内容交给许可模块（{@link LicenseTool#setLicenseTxt(String)}），
 * 许可校验不通过时恢复原来的许可内容。
 */
public class OperateLicIni {
    private String previousLicenseTxt;
    private boolean changed;

    public void addIserverLic(SetLicenseInfo info) throws IOException {
        // Null or whitespace-only text is refused before anything is read or written, so the
        // failing call changes neither the licence nor the saved state.
        if (info == null || StringUtils.isBlank(info.licenseTxt)) {
            throw new IOException("no licence given");
        }
        // Each add overwrites this field. After two adds, a rollback restores the text written by
        // the first add, not the text from before it.
        previousLicenseTxt = LicenseTool.getLicenseTxt();
        LicenseTool.setLicenseTxt(info.licenseTxt);
        // This is set only after setLicenseTxt returns. If that call throws, changed keeps its
        // earlier value.
        changed = true;
    }

    public void rollbackLicIniFile() {
        // Without a successful add this does nothing. A second rollback also does nothing, because
        // changed is cleared here.
        if (changed) {
            LicenseTool.setLicenseTxt(previousLicenseTxt);
            changed = false;
        }
    }
}
