/*
 * The WFS HTTP entry point. setInterfaceContext must run first: it builds either the WFS 2.0
 * processor or the 1.0.0 processor from the configured version and the context's components.
 * service then hands every request to that processor, and answers 503 if none has been set yet.
 */
package com.torrerio.services.wfs;

import com.torrerio.services.Interface;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.InterfaceContextAware;
import com.torrerio.services.components.Data;
import com.torrerio.services.interfaces.Protocol;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.wfs.commons.WFSRequestProcessor;
import com.torrerio.services.wfs.v_1_0_0.impl.WFSRequestProcessor100;
import com.torrerio.services.wfs.v_2_0.impl.WFSRequestProcessorImpl;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.cal10n.LocLogger;

/**
 * WFS 协议入口
 * <p>
 * 由接口配置 WFSConfig 的版本（2.x 为 WFS 2.0，否则为 WFS 1.0.0）选出请求处理器，用接口上下文中的组件构造它，
 * 并把每个 GET/POST 请求交给它处理。
 * </p>
 */
@Interface(componentTypes = {Data.class}, optional = false, multiple = false)
@Protocol(names = {"WFS"})
public class WFSServlet extends HttpServlet implements InterfaceContextAware {

    private static final long serialVersionUID = 1L;
    // A version such as "2.0.0" selects WFS 2.0. "1.1.0", any other value, or null falls to the
    // 1.0.0 processor.
    private static final String VERSION_PREFIX_200 = "2.";
    // 未配置最大返回记录数时 WFS 1.0.0 的缺省值
    private static final int DEFAULT_MAX_FEATURES = 2000;

    private static final ResourceManager resource = new ResourceManager("com.torrerio.services.OGC");
    private static final LocLogger locLogger = LogUtil.getLocLogger(WFSServlet.class, resource);

    // volatile makes a processor installed by setInterfaceContext visible to request threads.
    // transient keeps it out of servlet serialization.
    private transient volatile WFSRequestProcessor processor;

    /**
     * 接收接口上下文，按其中的 WFSConfig 与组件构造请求处理器
     */
    @Override
    public void setInterfaceContext(InterfaceContext interfaceContext) {
        WFSConfig config = interfaceContext.getConfig(WFSConfig.class);
        if (config == null) {
            // A missing config gets defaults, whose version takes the 1.0.0 branch below.
            config = new WFSConfig();
        }
        // Every component in the context is passed on, whatever its type.
        List<Object> components = interfaceContext.getComponents(Object.class);
        WFSRequestProcessor wfsProcessor;
        if (config.version != null && config.version.startsWith(VERSION_PREFIX_200)) {
            wfsProcessor = new WFSRequestProcessorImpl(components);
        } else {
            // 未配置命名空间时，由数据集生成缺省的命名空间（前缀即数据源名称）
            NamespaceConfig namespaceConfig = config.namespaceConfig != null ? config.namespaceConfig
                    : new NamespaceConfig();
            // A maxFeatures of zero or less is replaced by 2000.
            wfsProcessor = new WFSRequestProcessor100(components, namespaceConfig,
                    config.maxFeatures > 0 ? config.maxFeatures : DEFAULT_MAX_FEATURES);
        }
        // The config is handed to whichever processor was built.
        wfsProcessor.setConfig(config);
        this.processor = wfsProcessor;
    }

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The field is read once, so the null check and execute use the same instance even if a
        // new context replaces it meanwhile.
        WFSRequestProcessor wfsProcessor = this.processor;
        if (wfsProcessor == null) {
            locLogger.warn(resource.getMessage("WFSServlet.service.noInterfaceContext"));
            response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            return;
        }
        wfsProcessor.execute(request, response);
    }
}
