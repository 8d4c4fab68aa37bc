/*
 * Resolves resources by name through a main class loader, which is the context loader unless
 * setClassLoader replaces it. It falls back to a second loader only when the main one finds
 * nothing. The second loader exists only after setExtLibDirs has found at least one jar; until
 * then every lookup uses the main loader alone.
 */
package com.torrerio.server.master;

import com.google.common.collect.Lists;
import com.torrerio.server.rpc.RemoteResourceLoader;
import com.torrerio.services.util.ClassUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.EnumerationUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.lang3.ArrayUtils;

public class RemoteResourceLoaderImpl implements RemoteResourceLoader {


    private ClassLoader classLoader;
    private ClassLoader extClassLoader;

    public RemoteResourceLoaderImpl() {
        classLoader = ClassUtils.contextLoader();

        // Stays null until setExtLibDirs builds a loader, which turns off the fallback in both
        // find methods.
        extClassLoader = null;
    }

    @Override
    public URL[] findResources(String name) throws IOException {
        List list = EnumerationUtils.toList(classLoader.getResources(name));
        // The fallback is not merged with the main results. It is used only when the main loader
        // returns no URLs at all.
        if (CollectionUtils.isEmpty(list) && extClassLoader != null) {
            list = EnumerationUtils.toList(extClassLoader.getResources(name));
        }
        Collection collection = ClassUtils.transformToCollection(list, URL.class);
        return (URL[]) collection.toArray(new URL[collection.size()]);
    }

    @Override
    public URL findResource(String name) {
        URL url = classLoader.getResource(name);
        if (url == null && extClassLoader != null) {
            url = extClassLoader.getResource(name);
        }
        return url;
    }

    public void setClassLoader(ClassLoader value) {
        classLoader = value;
    }

    /**
     * Each call that finds jars replaces any earlier fallback loader. An empty or null array, or
     * no jars found, leaves the current one in place.
     */
    public void setExtLibDirs(String[] extLibDirs) {
        if (ArrayUtils.isEmpty(extLibDirs)) {
            return;
        }
        List<URL> list = Lists.newLinkedList();
        for (String str : extLibDirs) {
            File dir = new File(str);
            if (dir.isDirectory()) {
                // A null directory filter makes commons-io search only the top level of dir, so
                // jars in subdirectories are not picked up. The suffix match ignores case, so
                // "lib.JAR" counts.
                Collection<File> files = FileUtils.listFiles(dir, new SuffixFileFilter(".jar", IOCase.INSENSITIVE), null);
                if (!files.isEmpty()) {
                    try {
                        // If converting one directory's files to URLs fails, that directory adds
                        // nothing and the loop goes on to the next path.
                        list.addAll(Arrays.asList(FileUtils.toURLs(files.toArray(new File[files.size()]))));
                    } catch (IOException e) {
                    }
                }
            }
        }
        if (list.isEmpty()) {
            return;
        }
        // A null parent means this loader delegates to the bootstrap loader only, not to the
        // application classpath.
        extClassLoader = new URLClassLoader(list.toArray(new URL[list.size()]), null);
    }
}
