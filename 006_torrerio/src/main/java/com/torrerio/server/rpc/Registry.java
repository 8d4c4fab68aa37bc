package com.torrerio.server.rpc;

import java.rmi.RemoteException;

/**
 * 远程对象的注册表
 */
public interface Registry {
    <T> T get(String memberId, String name, Class<T> clz);

    <T> T get(Class<T> clz);

    <T> T get(String id, Class<T> clz);

    <T> void rebind(String name, Class<T> clz, T object) throws RemoteException;

    <T> void rebind(Class<T> clz, T object) throws RemoteException;

    <T> void unbind(Class<T> clz);

    <T> void unbind(String name);
}
