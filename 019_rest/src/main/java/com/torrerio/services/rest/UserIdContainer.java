package com.torrerio.services.rest;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 函数库用户  id  容器类。
 * <p>
 * 此容器可以被多个引擎实例共享。
 * </p>
 */
public final class UserIdContainer {

    /**
     * This static list is shared by every caller in the class loader.
     */
    private static List<String> jsessionIDs = new ArrayList<String>();

    private static com.torrerio.services.util.ResourceManager resourceManager = new com.torrerio.services.util.ResourceManager("resource/rest");

    /**
     * 判断给定的 JSESSIONID 是否存在。
     * <p>
     * 若 JSESSIONID 含有","，则只取","之前的部分进行判断。
     * </p>
     *
     * @param   jsessionID  用的会话 ID。
     * @return  如果指定 ID 的用户存在，返回 true；
     *          否则，返回false。
     * @throws  IllegalArgumentException
     *          当给定的 JSESSIONID 为空时,抛出异常。
     */
    public synchronized static boolean contains(String jsessionID) {
        if (jsessionID == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UserIdContainer.argument.jsessionID.null"));
        }

        // Only the part before the first comma is compared; for example, "abc,node1" matches a
        // stored "abc".
        return jsessionIDs.contains(StringUtils.substringBefore(jsessionID, ","));
    }

    /**
     * 增加用户的会话 id。
     * <p>
     * 当添加的用户 id 已经存在，则抛出异常。
     * </p>
     *
     * @param   jsessionID  用的会话 ID。
     * @throws  IllegalArgumentException
     *          当给定的 JSESSIONID 为空时,抛出异常。
     * @throws  IllegalArgumentException
     *                      添加的用户已存在时，抛出异常。
     */
    public synchronized static void addId(String jsessionID) {
        if (jsessionID == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UserIdContainer.argument.jsessionID.null"));
        }

        // The duplicate check uses the part before the comma, so "abc,x" is rejected when "abc" is
        // stored.
        if (contains(jsessionID)) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "UserIdContainer.addId.argument.jsessionID.existYet", jsessionID));
        } else {
            // Only the part before the first comma is stored.
            jsessionIDs.add(StringUtils.substringBefore(jsessionID, ","));
        }
    }

    /**
     * 移除用户的会话 id。
     * <p>
     * 当移除的用户不存在时，则抛出异常
     * </p>
     *
     * @param   jsessionID  用的会话 ID。
     * @throws  IllegalArgumentException
     *          当给定的 JSESSIONID 为空时,抛出异常.
     * @throws  IllegalArgumentException
     *          移除的用户不存在时，抛出异常。
     */
    public synchronized static void removeId(String jsessionID) {
        if (jsessionID == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UserIdContainer.argument.jsessionID.null"));
        }

        if (!contains(jsessionID)) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "UserIdContainer.removeId.argument.jsessionID.notExist", jsessionID));
        } else {
            // Removal uses only the part before the first comma.
            jsessionIDs.remove(StringUtils.substringBefore(jsessionID, ","));
        }
    }

    /**
     * All members are static, so no instance is ever created.
     */
    private UserIdContainer() {
    }
}
