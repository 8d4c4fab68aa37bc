/*
 * findResources reports I/O failure by exception; findResource declares none.
 */
package com.torrerio.server.rpc;

import java.io.IOException;
import java.net.URL;

/**
 * 从远程成员的类路径加载资源
 */
public interface RemoteResourceLoader {
    URL[] findResources(String name) throws IOException;

    URL findResource(String name);
}
