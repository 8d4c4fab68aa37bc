/*
 * Composite WebSubjectFactory. It discovers factory implementations from class-path resources and
 * asks every one to build a subject from a request whose parameters come only from the query
 * string. It returns the first non-null result. The factory list is fixed when the object is
 * constructed.
 */
package com.torrerio.services.security;

import com.google.common.base.Function;
import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.security.api.WebSubjectFactory;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.shiro.web.subject.WebSubject;
import org.slf4j.cal10n.LocLogger;

public class WebSubjectFactories implements WebSubjectFactory {
    private static LocLogger logger = LogUtil.getLocLogger(WebSubjectFactories.class,
            ResourceManager.getCommontypesResource());
    private List<WebSubjectFactory> factories;

    /**
     * Lists the resources under the META-INF/services directory named after the interface's
     * package path, where each resource names one class. An IOException while listing aborts
     * construction as IllegalStateException. A resource whose class cannot be loaded or created is
     * logged and dropped as null.
     */
    private static List<WebSubjectFactory> loadFactories() {
        try {
            List<URL> list = Tool.listResource(
                    "META-INF/services/" + WebSubjectFactory.class.getName().replace('.', '/') + "/");
            logger.debug("new WebSubjectFactory implementions:{}", StringUtils.join(list, ','));
            return list.stream().map(WebSubjectFactories::loadFactory).filter(x -> x != null)
                    .collect(Collectors.toList());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static WebSubjectFactory loadFactory(URL url) {
        try {
            return instantiateFactory(url);
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException | IOException
                | RuntimeException e) {
            logger.warn("new WebSubjectFactory failed:" + url, e);
            return null;
        }
    }

    public WebSubjectFactories(List<WebSubjectFactory> factories) {
        // Copies the caller's list before wrapping it, so later changes to that list do not reach
        // this instance.
        this.factories = Collections.unmodifiableList(new ArrayList<WebSubjectFactory>(factories));
    }

    public WebSubjectFactories() {
        this(loadFactories());
    }

    private static WebSubjectFactory instantiateFactory(URL url) throws InstantiationException, IllegalAccessException,
            ClassNotFoundException, IOException {
        // The whole resource content is used as the class name, and the class is created through
        // its no-argument constructor.
        String factoryClassName = IOUtils.toString(url, StandardCharsets.UTF_8);
        Class<?> factoryClass = Class.forName(factoryClassName);
        return (WebSubjectFactory) factoryClass.newInstance();
    }

    @Override
    public WebSubject create(HttpServletRequest request, HttpServletResponse response,
                             org.apache.shiro.mgt.SecurityManager securityManager) {
        // Parameters are parsed from the raw query string only, and the wrapper below answers
        // every parameter lookup from this map. Form body parameters are therefore not visible to
        // the factories, and each name has at most one value.
        final Map<String, String> parameters = HttpUtil.getURLParameters(request.getQueryString());
        HttpServletRequest safeRequest = new HttpServletRequestWrapper(request) {
            @Override
            public String getParameter(String name) {
                return parameters.get(name);
            }

            @Override
            public Map<String, String[]> getParameterMap() {
                return Maps.transformValues(parameters, value -> new String[]{value});
            }

            @Override
            public String[] getParameterValues(String name) {
                String value = parameters.get(name);
                return value == null ? null : new String[]{value};
            }

            @Override
            public Enumeration<String> getParameterNames() {
                Iterator<String> iterator = parameters.keySet().iterator();
                return Iterators.asEnumeration(iterator);
            }
        };
        // Every factory is called, even after one has already produced a subject, because the
        // stream maps the whole list before filtering out null subjects.
        Function<WebSubjectFactory, Pair<Class<?>, WebSubject>> transform =
                factory -> new ImmutablePair<>(factory.getClass(), factory.create(safeRequest, response,
                        securityManager));
        List<Pair<Class<?>, WebSubject>> subjects =
                factories.stream().map(transform).filter(x -> x.getRight() != null)
                        .collect(Collectors.toList());
        // No subject gives null. With several subjects, the producing classes are logged as a
        // warning, and the subject from the earliest factory in list order is returned.
        if (subjects.isEmpty()) {
            return null;
        }
        if (subjects.size() == 1) {
            return subjects.get(0).getRight();
        }
        logger.warn("more than one subject.{}",
                StringUtils.join(subjects.stream().map(x -> x.getLeft().getName()).collect(Collectors.toList()), ','));
        return subjects.get(0).getRight();
    }
}
