/*
 * Drives the STAC search and root resources through a chain of dynamic proxies. The servlet
 * config's context returns an interface context whose one component is an ImageImpl, and that
 * component's context returns a single fake image provider. The provider records each queryBySQL
 * parameter in queries and answers with the features stored for the queried collection name. Each
 * test calls one resource method and then inspects the recorded query, the returned entity or
 * both. The request proxy reads requestUrl on every call, and JUnit builds a fresh instance for
 * each test, so the list, the map and the URL start over each time.
 */
package com.torrerio.imageservice.restjsr.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.imageservice.components.spi.ImageProvider;
import com.torrerio.imageservice.restjsr.commontypes.QueryOperator;
import com.torrerio.imageservice.restjsr.commontypes.SearchRequest;
import com.torrerio.imageservice.stacapi.STACCatalogSpec;
import com.torrerio.imageservice.stacapi.STACItemCollectionSpec;
import com.torrerio.imageservice.stacapi.STACItemSpec;
import com.torrerio.imageservice.stacapi.STACLinkSpec;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ImageCollectionSetting;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageQueryParameter;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.impl.ImageImpl;
import com.torrerio.services.providers.ImageProviderSetting;
import com.torrerio.services.rest.commontypes.ExtendPluginInfo;
import com.torrerio.services.rest.util.ExtendedPluginLoader;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.junit.Before;
import org.junit.Test;

/**
 * The STAC API of the image service, answered from an image provider that holds one collection
 * "c1": the landing page, and how the GET and POST search parameters become the collection query
 * handed to the provider.
 */
public class ImageServiceStacResourcesTest {

    /**
     * Holds each ImageQueryParameter the provider received through queryBySQL, in call order; most
     * tests check only the first.
     */
    private final List<ImageQueryParameter> queries = new ArrayList<>();

    /** The items the provider holds by collection; a collection not listed holds none. */
    private final Map<String, Feature[]> itemsByCollection = new HashMap<>();

    /**
     * Kept so the landing page test can build a root resource over the same proxy chain as the
     * search resource.
     */
    private ServletConfig servletConfig;

    /**
     * Shared by both resources. Its Accept header is application/json and its query string is
     * always collections=c1.
     */
    private HttpServletRequest request;

    /**
     * Read afresh on each getRequestURL call, so a test may reassign it after setUp and the
     * resource sees the new URL.
     */
    private String requestUrl = "http://localhost:8090/imageservice/stac/search";

    private ImageServiceSearchResource resource;

    @Before
    public void setUp() {
        // The provider answers four methods by name, whatever their arguments. Every other call
        // gets null, or false or zero for a primitive result, through proxy.
        ImageProvider provider = proxy(ImageProvider.class, (method, args) -> {
            if ("queryBySQL".equals(method)) {
                queries.add((ImageQueryParameter) args[0]);
                QueryResult result = new QueryResult();
                Recordset recordset = new Recordset();
                // Features are chosen by the collection name in the query, so a search over c1,c2
                // gets each collection's items from its own query. An unlisted name gets an empty
                // array rather than null.
                recordset.features = itemsByCollection.getOrDefault(((ImageQueryParameter) args[0]).getName(), new Feature[0]);
                result.recordsets = new Recordset[]{recordset};
                // The count is fixed at 7 whatever the features are, which is why the GET search
                // test sees matched 7 with returned 0.
                result.totalCount = 7;
                return result;
            }
            if ("getNames".equals(method)) {
                return Collections.singletonList("c1");
            }
            if ("getProviderSetting".equals(method)) {
                ImageProviderSetting setting = new ImageProviderSetting();
                setting.setId("img");
                setting.setTitle("Images");
                return setting;
            }
            if ("getCollectionConfig".equals(method)) {
                ImageCollectionSetting setting = new ImageCollectionSetting();
                setting.setTitle("Collection one");
                return setting;
            }
            return null;
        });
        // getProvider returns the one provider for any argument, and getProviders returns a
        // one-element list of it.
        ComponentContext componentContext = proxy(ComponentContext.class, (method, args) -> {
            if ("getProvider".equals(method)) {
                return provider;
            }
            return "getProviders".equals(method) ? Collections.singletonList(provider) : null;
        });
        // The resources reach the provider through this image component's context.
        ImageImpl image = new ImageImpl();
        image.setComponentContext(componentContext);
        InterfaceContext interfaceContext = proxy(InterfaceContext.class,
                (method, args) -> "getComponents".equals(method) ? Collections.singletonList(image) : null);
        // getAttribute gives the interface context for any attribute name.
        ServletContext servletContext = proxy(ServletContext.class,
                (method, args) -> "getAttribute".equals(method) ? interfaceContext : null);
        servletConfig = proxy(ServletConfig.class, (method, args) -> {
            switch (method) {
                case "getServletName":
                    return "imageservice";
                case "getServletContext":
                    return servletContext;
                default:
                    return null;
            }
        });
        request = proxy(HttpServletRequest.class, (method, args) -> {
            switch (method) {
                case "getRequestURL":
                    // A new buffer is built on each call, so a caller appending to it cannot
                    // change later results or requestUrl.
                    return new StringBuffer(requestUrl);
                case "getQueryString":
                    return "collections=c1";
                case "getHeader":
                    return "Accept".equals(args[0]) ? "application/json" : null;
                default:
                    return null;
            }
        });
        resource = new ImageServiceSearchResource(servletConfig);
        // Assigned by hand because no JAX-RS runtime runs here to inject the request.
        resource.request = request;
    }

    @Test
    public void restPluginServesTheResourcesForImageComponents() {
        ImageImpl image = new ImageImpl();
        // Plugin discovery runs on a real ImageImpl. Only the entry named imageservice.properties
        // is checked, and if it is absent assertNotNull fails before any later line.
        List<ExtendPluginInfo> plugins = ExtendedPluginLoader.loadPlugins(Collections.singletonList(image));

        ExtendPluginInfo plugin = plugins.stream().filter(p -> "imageservice.properties".equals(p.name)).findFirst().orElse(null);
        assertNotNull(plugin);
        assertEquals("com.torrerio.services.components.Image", plugin.componentName);
        assertEquals(Collections.singletonList("imageservice/ImageServiceResources.xml"), plugin.resourcesConfigFileNames);
    }

    @Test
    public void landingPageLinksTheSearchTheApiAndEachCollection() {
        ImageServiceRootResource root = new ImageServiceRootResource(servletConfig);
        root.request = request;
        // Set after the root resource exists but before getLandingPage; this works only because
        // the request proxy reads requestUrl on each call.
        requestUrl = "http://localhost:8090/imageservice/stac/";

        STACCatalogSpec catalog = (STACCatalogSpec) root.getLandingPage().getEntity();

        assertEquals("img", catalog.getId());
        assertEquals("Images", catalog.getTitle());
        List<String> rels = new ArrayList<>();
        for (STACLinkSpec link : catalog.getLinks()) {
            rels.add(link.getRel());
        }
        // The order is asserted exactly. With one provider collection there is one child link, the
        // fifth.
        assertEquals(java.util.Arrays.asList("self", "search", "data", "service-desc", "child"), rels);
        STACLinkSpec child = catalog.getLinks().get(4);
        // The child href appends collections/c1.json to the request URL .../stac/, giving
        // .../stac/collections/c1.json.
        assertEquals("http://localhost:8090/imageservice/stac/collections/c1.json", child.getHref());
        assertEquals("Collection one", child.getTitle());
        assertTrue(catalog.getConformsTo().contains("https://api.stacspec.org/v1.0.0/core"));
    }

    @Test
    public void getSearchTurnsParametersIntoTheCollectionQuery() {
        // Passes collection c1, bbox 0,1,10,11, limit 20, sortby -properties.imagetime,+id and
        // page 2; the remaining positional arguments are left null or false.
        Response response = resource.getItemSearch("c1", "0,1,10,11", 20, null, null, null, null, null, null,
                false, false, "-properties.imagetime,+id", 2);

        assertEquals(1, queries.size());
        ImageQueryParameter query = queries.get(0);
        assertEquals("c1", query.getName());
        // Each sort key loses its properties. prefix, and its sign becomes the direction:
        // -properties.imagetime gives imagetime DESC, +id gives id ASC, and the two are joined by
        // a comma.
        assertEquals("imagetime DESC,id ASC", query.getQueryParameter().orderBy);
        // The first bbox value becomes left and the fourth becomes top, so 0,1,10,11 gives left 0
        // and top 11.
        assertEquals(0, query.getBounds().getLeft(), 0);
        assertEquals(11, query.getBounds().getTop(), 0);
        // limit and page pass straight through as page size 20 and current page 2.
        assertEquals(20, query.getPageSize());
        assertEquals(2, query.getCurrentPage());

        STACItemCollectionSpec spec = (STACItemCollectionSpec) response.getEntity();
        // matched is the provider's fixed total count of 7, while returned is 0 because c1 holds
        // no items here.
        assertEquals(7, spec.getContext().getMatched());
        assertEquals(0, spec.getContext().getReturned());
        STACLinkSpec root = spec.getLinks().get(0);
        assertEquals("root", root.getRel());
        // The root link drops the trailing /search from the request URL, so .../stac/search
        // becomes .../stac.
        assertEquals("http://localhost:8090/imageservice/stac", root.getHref());
        assertEquals("self", spec.getLinks().get(1).getRel());
    }

    @Test
    public void getSearchByIdsFiltersOnTheIdsAlone() {
        // Both a datetime range from 2020 onwards and the ids 3,5 are given; the filter checks
        // below show that the ids alone decide the filter.
        resource.getItemSearch("c1", null, 0, "2020-01-01T00:00:00Z/..", null, "3,5", null, null, null,
                false, false, null, 0);

        String filter = queries.get(0).getQueryParameter().attributeFilter;
        assertNotNull(filter);
        // Compared in lower case so the id field may be spelled in any case.
        assertTrue(filter, filter.toLowerCase().contains("smid"));
        assertTrue(filter, filter.contains("3") && filter.contains("5"));
        assertTrue(filter, !filter.contains("ImageTime"));
    }

    @Test
    public void postSearchJoinsTheQueryOperatorsWithTheTimeFilter() {
        // This local SearchRequest hides the request field; the resource keeps the
        // HttpServletRequest given in setUp.
        SearchRequest request = new SearchRequest();
        request.setCollections(new String[]{"c1"});
        // An open start gives only an upper bound, so the time filter is a single less-than
        // clause, with the date written using slashes.
        request.setDatetime("../2021-06-01T00:00:00Z");
        QueryOperator cloud = new QueryOperator();
        cloud.setLt(10);
        // The operator lt 10 on cloudcover becomes cloudcover < '10', joined after the time clause
        // with AND and quoted as text.
        request.setQuery(Collections.singletonMap("cloudcover", cloud));

        resource.postItemSearch(request);

        String filter = queries.get(0).getQueryParameter().attributeFilter;
        assertTrue(filter, filter.startsWith("ImageTime < '2021/"));
        assertTrue(filter, filter.endsWith(" AND cloudcover < '10'"));
    }

    /**
     * Builds an item with the given id, a unit-square footprint and one field, cloudcover, holding
     * the value as text.
     */
    private static Feature item(int id, String cloudCover) {
        Feature feature = new Feature();
        feature.setID(id);
        feature.geometry = Geometry.fromRect2D(new Rectangle2D(0, 0, 1, 1));
        feature.fieldNames = new String[]{"cloudcover"};
        feature.fieldValues = new String[]{cloudCover};
        return feature;
    }

    /**
     * Lists the ids of the returned items in response order.
     */
    private static List<String> itemIds(Response response) {
        List<String> ids = new ArrayList<>();
        for (STACItemSpec item : ((STACItemCollectionSpec) response.getEntity()).getFeatures()) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Test
    public void getSearchSortsTheItemsAscendingByTheRequestedProperty() {
        // Cloud covers 30, 10 and 20 sorted ascending give ids 2, 3, 1; a sort key with no sign is
        // ascending.
        itemsByCollection.put("c1", new Feature[]{item(1, "30"), item(2, "10"), item(3, "20")});

        Response response = resource.getItemSearch("c1", null, 0, null, null, null, null, null, null,
                false, false, "properties.cloudcover", 0);

        assertEquals(java.util.Arrays.asList("2", "3", "1"), itemIds(response));
    }

    @Test
    public void searchOverSeveralCollectionsPagesTheMergedItemsInSortOrder() {
        itemsByCollection.put("c1", new Feature[]{item(1, "5"), item(3, "5")});
        itemsByCollection.put("c2", new Feature[]{item(2, "5"), item(4, "5")});

        // Searches two collections with limit 2, sorted by id. Each collection is queried, the
        // four items are merged and ordered 1, 2, 3, 4, and the first page keeps 1 and 2. Equal
        // cloud covers leave the id as the only thing that orders them.
        Response response = resource.getItemSearch("c1,c2", null, 2, null, null, null, null, null, null,
                false, false, "id", 0);

        assertEquals(java.util.Arrays.asList("1", "2"), itemIds(response));
    }

    /**
     * Gives the behaviour of one proxied interface by mapping a method name and its arguments to
     * the value to return.
     */
    private interface Answer {
        Object answer(String method, Object[] args);
    }

    /**
     * hashCode, equals and toString are answered by identity and the interface's simple name, so
     * Answer lambdas only see the interface's own methods. A null answer for a non-void primitive
     * return becomes false for boolean and the Integer 0 otherwise, since an invocation handler
     * may not return null for a primitive result.
     */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if ("hashCode".equals(m.getName())) {
                return System.identityHashCode(p);
            }
            if ("equals".equals(m.getName())) {
                return p == a[0];
            }
            if ("toString".equals(m.getName())) {
                return type.getSimpleName();
            }
            Object value = answer.answer(m.getName(), a);
            // Void methods keep null, which the proxy accepts.
            if (value == null && m.getReturnType().isPrimitive() && m.getReturnType() != void.class) {
                return m.getReturnType() == boolean.class ? Boolean.FALSE : 0;
            }
            return value;
        });
    }
}
