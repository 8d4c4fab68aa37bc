/*
 * Declares one check of a User's access to a list of paths at a level string.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.services.security.User;

import java.util.List;

public interface IPortalFileSystemResourceComponent {
    //判断user是否可以对该路径有操作权限
    boolean hasPermission(List<String> paths, User user, String level);

}
