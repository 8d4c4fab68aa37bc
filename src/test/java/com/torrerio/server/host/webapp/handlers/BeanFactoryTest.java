/*
 * Checks that BeanFactory builds a handler tree from a Spring-style beans file. Each HandlerInfo
 * there names a handler type, a priority and the ids of its children, and a plain BeanInfo names
 * only a type. The test looks the beans up, checks how the children are split around the root's
 * priority, then runs the root and checks the order of calls. The handlers record their calls in
 * the shared CALLS list.
 */
package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BeanFactoryTest {
    /**
     * Static, because the factory creates the handlers itself and the test holds no reference to
     * pass them; it is cleared before process so that only that run's calls are compared.
     */
    static final List<String> CALLS = new ArrayList<>();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Takes its children in the constructor; the test then reads them back through getHandlers.
     */
    public static class RootHandler extends AbstractHandler {
        public RootHandler(List<AbstractHandler> handlers) {
            super(handlers);
        }

        @Override
        public void handle(HttpServletRequest request, HttpServletResponse response) {
            CALLS.add("root");
        }
    }

    /**
     * Its call is tagged with its priority, so the two instances built from this type show up as
     * p9 and p1.
     */
    public static class NamedHandler extends AbstractHandler {
        @Override
        public void handle(HttpServletRequest request, HttpServletResponse response) {
            CALLS.add("p" + getPriority());
        }
    }

    /**
     * The system property named here is never set, so the requirement cannot match and the factory
     * skips this handler.
     */
    @PropertyRequirements(names = "beanfactorytest.never.set", patterns = "yes")
    public static class RequiringHandler extends NamedHandler {
    }

    private File writeHandlersXml() throws IOException {
        String h = "com.torrerio.server.host.webapp.handlers.";
        // The root has priority 5 and three children: before (9), after (1) and requiring, which
        // has no priority and is not built.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<beans xmlns=\"http://www.springframework.org/schema/beans\" "
                + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
                + "xsi:schemaLocation=\"http://www.springframework.org/schema/beans "
                + "http://www.springframework.org/schema/beans/spring-beans.xsd\">\n"
                + "<bean id=\"root\" class=\"" + h + "HandlerInfo\">"
                + "<property name=\"type\" value=\"" + h + "BeanFactoryTest$RootHandler\"/>"
                + "<property name=\"priority\" value=\"5\"/>"
                + "<property name=\"childs\"><list><value>before</value><value>after</value><value>requiring</value></list></property>"
                + "</bean>\n"
                + "<bean id=\"before\" class=\"" + h + "HandlerInfo\">"
                + "<property name=\"type\" value=\"" + h + "BeanFactoryTest$NamedHandler\"/>"
                + "<property name=\"priority\" value=\"9\"/></bean>\n"
                + "<bean id=\"after\" class=\"" + h + "HandlerInfo\">"
                + "<property name=\"type\" value=\"" + h + "BeanFactoryTest$NamedHandler\"/>"
                + "<property name=\"priority\" value=\"1\"/></bean>\n"
                + "<bean id=\"requiring\" class=\"" + h + "HandlerInfo\">"
                + "<property name=\"type\" value=\"" + h + "BeanFactoryTest$RequiringHandler\"/></bean>\n"
                + "<bean id=\"plainBean\" class=\"" + h + "BeanInfo\">"
                + "<property name=\"type\" value=\"java.util.ArrayList\"/></bean>\n"
                + "</beans>\n";
        File file = folder.newFile("handlers.xml");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void buildsHandlerTreeRunsChildrenByPriorityAndSkipsUnmetRequirements() throws Exception {
        BeanFactory factory = new BeanFactory(writeHandlersXml());

        RootHandler root = factory.getBean("root", RootHandler.class);
        assertNotNull(root);
        assertEquals(5, root.getPriority());
        // the child whose property requirement is not met is not built, so the tree has two children
        assertNull(factory.getBean("requiring", AbstractHandler.class));
        // Around the root's priority 5, before's 9 counts as higher and after's 1 as lower, and
        // there is one on each side because requiring is absent.
        assertEquals(1, root.getHandlers().getHigherPriorityHandlers(root.getPriority()).size());
        assertEquals(1, root.getHandlers().getLowerPriorityHandlers(root.getPriority()).size());
        // Checks that the child in the tree is the same instance the factory hands out under that
        // id.
        assertSame(factory.getBean("before", AbstractHandler.class), root.getHandlers().getHigherPriorityHandlers(5).get(0));
        // plain beans are built from their type
        assertNotNull(factory.getBean("plainBean", ArrayList.class));

        CALLS.clear();
        // Every call on this request returns null, which is enough because none of the handlers
        // here read it.
        HttpServletRequest request = (HttpServletRequest) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{HttpServletRequest.class}, (p, m, a) -> null);
        // Returns false for boolean methods, since a proxy returning null for a primitive result
        // would throw.
        HttpServletResponse response = (HttpServletResponse) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{HttpServletResponse.class}, (p, m, a) -> m.getReturnType() == boolean.class ? false : null);
        root.process(request, response);
        // Higher-priority children run before the root's own handle and lower-priority ones after
        // it: 9, then the root, then 1.
        assertEquals("[p9, root, p1]", CALLS.toString());
        // The factory is disposed here only when every assertion above has passed.
        factory.dispose();
    }
}
