package com.torrerio.services.security;

/**
 *主要用于获取修改密码的服务的类
 *
 */
public interface GetPasswordServiceClassType {
    /**
     * 获取修改密码服务的类型
     *
     * @return 修改密码服务的类
     **/
     Class getPasswordServiceClassType();
}
