/*
 * Starts an embedded Jetty server on a free loopback port with the REST servlet mounted under
 * /iserver/services/imageservice/restjsr. The server is backed by an ImageImpl whose component
 * context builds a new provider on each getProvider call. Tests send plain HTTP GETs to it, or
 * create resources directly with a proxy servlet config, and render templates through a
 * TemplateEncoder subclass. Static state is shared across the class: the iserver home is replaced
 * for the whole run and restored afterwards. Refusals collects the causes of failed provider
 * builds, so a test can tell whether the provider was asked at all.
 */
package com.torrerio.imageservice.restjsr.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrerio.imageservice.components.ImageCollectionLegend;
import com.torrerio.imageservice.components.ImageCollectionStats;
import com.torrerio.imageservice.components.ImageStorageType;
import com.torrerio.imageservice.components.LegendCell;
import com.torrerio.imageservice.components.LegendType;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.impl.ImageImpl;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.JaxrsServletForJersey;
import com.torrerio.services.rest.encoders.TemplateEncoder;
import com.torrerio.services.util.Tool;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletConfig;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The image service as the code assembles it: the REST interface JaxrsServletForJersey serving the
 * ImageImpl component, whose UGCImageServiceProvider is built as the server builds providers (and,
 * without a licence, refuses); its help pages read from support/ two levels above the shipped
 * webapp; its templates.
 */
public class ImageServiceRestTest {
    /**
     * Static, so its contents outlive a single test; every test that inspects it clears it first.
     */
    private static final List<Throwable> refusals = new ArrayList<>();
    private static String oldHome;
    private static JaxrsServletForJersey servlet;
    private static Server server;
    private static String base;

    @BeforeClass
    public static void startJetty() throws Exception {
        // The previous home is kept so stopJetty can put it back; the new home is the webapp
        // folder as an absolute path ending in a separator.
        oldHome = Tool.getIserverHome();
        Tool.setIserverHome(new File("006_torrerio/webapp").getAbsolutePath() + File.separator);
        ProviderSetting setting = new ProviderSetting("imageservice-p", "com.torrerio.services.providers.UGCImageServiceProvider");
        // Only methods whose names start with getProvider build a provider, the way the server
        // builds providers; getProviders wraps it in a one-element list, and every other method
        // returns null.
        ComponentContext componentContext = (ComponentContext) Proxy.newProxyInstance(ComponentContext.class.getClassLoader(),
                new Class<?>[]{ComponentContext.class}, (p, m, a) -> {
                    if (!m.getName().startsWith("getProvider")) {
                        return null;
                    }
                    try {
                        Object provider = new ServiceBeanBuilder().buildProvider(setting, null, false);
                        return m.getName().equals("getProviders") ? Collections.singletonList(provider) : provider;
                    } catch (InvalidConfigException e) {
                        // The cause, not the wrapping exception, is recorded so the test can check
                        // the licence refusal; rethrowing makes the request itself fail.
                        refusals.add(e.getCause());
                        throw e;
                    }
                });
        ImageImpl image = new ImageImpl();
        image.setComponentContext(componentContext);
        servlet = new JaxrsServletForJersey();
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        // Port 0 lets the system choose a free port.
        connector.setPort(0);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/iserver");
        context.addServlet(new ServletHolder(servlet), "/services/imageservice/restjsr/*");
        server.setHandler(context);
        server.start();
        // The context hands out the single ImageImpl for any component type it is an instance of,
        // an empty list for any other type, and no config.
        servlet.setInterfaceContext(new InterfaceContext() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> List<T> getComponents(Class<T> clz) {
                return clz.isInstance(image) ? Collections.singletonList((T) image) : Collections.emptyList();
            }

            @Override
            public <T> T getConfig(Class<T> clz) {
                return null;
            }
        });
        // getLocalPort only knows the chosen port once the server has started, so base is built
        // last.
        base = "http://127.0.0.1:" + connector.getLocalPort() + "/iserver/services/imageservice/restjsr";
    }

    @AfterClass
    public static void stopJetty() throws Exception {
        server.stop();
        Tool.setIserverHome(oldHome);
    }

    /**
     * Returns the status code and body as two strings. For codes of 400 and above the body comes
     * from the error stream, which can be null, in which case the body is empty.
     */
    private static String[] get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        int code = connection.getResponseCode();
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            IOUtils.copy(in, out);
        }
        return new String[]{String.valueOf(code), out.toString(StandardCharsets.UTF_8.name())};
    }

    @Test
    public void collectionsAnswerUpToTheProvidersLicenceCheck() throws Exception {
        refusals.clear();
        // Listing collections asks for the provider, and without a licence its build fails. The
        // request answers 500, with the body as the failure message, and exactly one refusal is
        // recorded.
        String[] answer = get("/collections.json");

        assertEquals(answer[1], "500", answer[0]);
        assertEquals(1, refusals.size());
        assertTrue(refusals.get(0) instanceof InvalidLicenseException);
        assertEquals("License check failed", refusals.get(0).getMessage());
    }

    @Test
    public void helpPagesAnswerInTheirLanguageAndAnUnknownFieldAnswersNothing() throws Exception {
        // The English crs page must hold its own field's text and not another field's title, so a
        // page covers only the requested field.
        String[] english = get("/helpDocs/en-US/collection/crs.json");
        assertEquals("200", english[0]);
        assertTrue(english[1], english[1].contains("Coordinate system") && english[1].contains("EPSG:4326"));
        assertTrue(english[1], !english[1].contains("Source type"));

        String[] chinese = get("/helpDocs/zh/collection/dataConnectionInfo.type.json");
        assertTrue(chinese[1], chinese[1].contains("数据来源类型"));

        // An unknown field answers with an empty body; its status code is not checked.
        assertEquals("", get("/helpDocs/en/collection/noSuchField.json")[1]);
    }

    /** The servlet config that the REST interface hands its resources (named by the servlet's id). */
    private static ServletConfig resourceConfig() {
        // Only getServletName (the servlet's id) and getServletContext are answered; every other
        // ServletConfig method returns null.
        return (ServletConfig) Proxy.newProxyInstance(ServletConfig.class.getClassLoader(), new Class<?>[]{ServletConfig.class},
                (p, m, a) -> m.getName().equals("getServletName") ? servlet.getId()
                        : m.getName().equals("getServletContext") ? servlet.getServletContext() : null);
    }

    @Test
    public void aMalformedBboxIsRefusedBeforeTheProviderIsAsked() {
        ImageServiceCollectionResource resource = new ImageServiceCollectionResource(resourceConfig());
        refusals.clear();
        try {
            // "1,2" gives only two values, so the resource must refuse with 400. The empty
            // refusals list afterwards shows that no provider was built.
            resource.exportCollectionVRT("1,2", null);
            fail();
        } catch (HttpException e) {
            assertEquals(400, e.getErrorStatus().getCode());
            assertEquals("bbox parameter is parse error.", e.getErrorMsg());
        }
        assertTrue(refusals.isEmpty());
    }

    @Test
    public void aTileFilteredByIdsAndNamesJoinsBothConditions() {
        ImageServiceTileImageResource resource = new ImageServiceTileImageResource(resourceConfig());

        String filter = resource.getDisplayFilter("cloud < 10", "3,5", "a.tif,b.tif");
        // Runs of whitespace are collapsed before comparing, so only order and joins count: the
        // given filter, then the ids as an IN list, then each name quoted inside an IN list.
        assertEquals("cloud < 10 AND SmID IN (3,5) AND SmFileName IN ('a.tif','b.tif')", filter.replaceAll("\\s+", " "));
    }

    /** Renders as the REST interface's template encoder does. */
    private static String render(Object entity, String template) throws Exception {
        // Public fields stay hidden by default; only the two collection templates, whose models
        // keep data in public fields, pass true.
        return render(entity, template, false);
    }

    /**
     * With exposeFields, bean wrapping also shows public fields, as the project's own HtmlWriter
     * sets it: the REST commontypes (ChildResourceInfo) hold theirs in public fields, which
     * TemplateEncoder does not expose yet.
     */
    private static String render(Object entity, String template, boolean exposeFields) throws Exception {
        StringWriter writer = new StringWriter();
        new TemplateEncoder() {
            @Override
            protected Configuration getConfiguration(String localeName) {
                // The configuration is cloned before its wrapper changes, so the configuration
                // returned by the superclass is left as it was.
                Configuration configuration = super.getConfiguration(localeName);
                if (exposeFields) {
                    configuration = (Configuration) configuration.clone();
                    DefaultObjectWrapper wrapper = new DefaultObjectWrapper(Configuration.VERSION_2_3_33);
                    wrapper.setExposeFields(true);
                    configuration.setObjectWrapper(wrapper);
                }
                return configuration;
            }

            // render is called from inside the anonymous subclass, so it uses the overridden
            // getConfiguration.
            void html() throws Exception {
                render(entity, template, "en-us", writer);
            }
        }.html();
        return writer.toString();
    }

    @Test
    public void newTemplatesRenderTheirResourcesModels() throws Exception {
        ImageServiceCollectionResource resource = new ImageServiceCollectionResource(resourceConfig());
        // The templates must turn each name into a link formed from this base URL plus the name.
        Object names = resource.getRootResourceInfo("http://localhost/imageservice/collections/", Arrays.asList("c1", "c2"));
        String collections = render(names, "imageServiceCollections.ftl", true);
        assertTrue(collections, collections.contains("<a href=\"http://localhost/imageservice/collections/c2\">c2</a>"));
        Object operations = resource.getRootResourceInfo("http://localhost/imageservice/collections/c1/", Arrays.asList("tile", "legend"));
        assertTrue(render(operations, "imageServiceCollection.ftl", true).contains("<a href=\"http://localhost/imageservice/collections/c1/legend\">legend</a>"));

        ImageCollectionStats stats = new ImageCollectionStats();
        stats.setCollectionId("c1");
        stats.setImageCount(3);
        stats.setImageFilesSize(123456789L);
        stats.setStorageType(Collections.singletonList(ImageStorageType.LOCAL));
        ImageCollectionStats.PathInfo path = new ImageCollectionStats.PathInfo();
        path.setPath("a.tif");
        path.setFileCount(2);
        stats.setPathInfos(Collections.singletonList(path));
        String statistics = render(stats, "imageServiceStatistics.ftl");
        // The statistics page must show the file size as a plain number without grouping, the
        // storage type's name, and each path row as its path followed by its file count.
        assertTrue(statistics, statistics.contains("<td>123456789</td>") && statistics.contains("LOCAL") && statistics.contains("<td>a.tif</td><td>2</td>"));

        ImageCollectionLegend legend = new ImageCollectionLegend();
        legend.setLayerName("c1");
        legend.setLegendType(LegendType.STRETCHED);
        LegendCell cell = new LegendCell();
        cell.setLabel("High");
        cell.setContentType("image/png");
        cell.setImageData("AAAA");
        legend.setLegendCells(new LegendCell[]{cell});
        String html = render(legend, "imageServiceLegend.ftl");
        // The legend image is inlined as a data URI built from the cell's content type and base64
        // data.
        assertTrue(html, html.contains("src=\"data:image/png;base64,AAAA\"") && html.contains("<td>High</td>"));

        // An empty model is enough for the map page, which must contain the tile request path with
        // its zoom parameter.
        assertTrue(render(new HashMap<String, Object>(), "openlayers3ForImageService.ftl").contains("/tile.png?z="));
    }
}
