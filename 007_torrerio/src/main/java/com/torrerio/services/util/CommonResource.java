/*
 * Supplies shared message texts; nullArg fills the CommonUtil.checkArgument.null resource with the
 * argument's name.
 */
package com.torrerio.services.util;

/**
 * 公用信息提示文本。
 */
public final class CommonResource {
    private CommonResource() {
        // 避免实例化。
    }

    public static String nullArg(String name) {
        return ResourceManager.getCommontypesResource().getMessage(
                "CommonUtil.checkArgument.null", name);
    }
}
