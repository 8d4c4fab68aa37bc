/*
 * Gathers an exception's non-empty code and locator into parallel name and value arrays and passes
 * them to a caller-supplied writer, so each WFS version's encoder decides how the attributes land
 * on its node.
 */
package com.torrerio.services.wfs.commons;

import com.torrerio.services.Node;
import com.torrerio.services.OGCException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * WFS 异常报告的公共写法：异常的 code 与 locator 写成 ServiceException 节点的属性。
 */
public final class WFSExceptionUtils {

    private WFSExceptionUtils() {
    }

    /**
     * 节点写属性的方式，由各版本的编码器给出。
     */
    public interface WriteAttributeAction {
        void action(Node node, String[] names, String[] values);
    }

    /**
     * Code always comes before locator, so names[i] pairs with values[i]; when both are null or ""
     * the action is never called.
     */
    public static void writeOGCException(OGCException exception, Node node, WriteAttributeAction action) {
        List<String> names = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        if (StringUtils.isNotEmpty(exception.getCode())) {
            names.add("code");
            values.add(exception.getCode());
        }
        if (StringUtils.isNotEmpty(exception.getLocator())) {
            names.add("locator");
            values.add(exception.getLocator());
        }
        if (!names.isEmpty()) {
            action.action(node, names.toArray(new String[names.size()]), values.toArray(new String[values.size()]));
        }
    }
}
