/*
 * Runs STAC item searches over GET and POST. GET splits comma-separated query parameters into a
 * `SearchRequest`. POST takes the request body and joins its query map into one filter string.
 * Both paths then send the request to a single-collection search, which passes paging and ordering
 * to the backend, or to a multi-collection search. The multi-collection search queries each
 * collection, merges the items, then sorts and pages them in memory. Finally both fill the
 * context's matched and returned counts and sort the returned features again.
 */
package com.torrerio.imageservice.restjsr.resources;

import com.torrerio.imageservice.restjsr.commontypes.FieldParam;
import com.torrerio.imageservice.restjsr.commontypes.QueryOperator;
import com.torrerio.imageservice.restjsr.commontypes.SearchRequest;
import com.torrerio.imageservice.restjsr.commontypes.SortParam;
import com.torrerio.imageservice.stacapi.STACContextSpec;
import com.torrerio.imageservice.stacapi.STACItemCollectionSpec;
import com.torrerio.imageservice.stacapi.STACItemSpec;
import com.torrerio.services.components.Image;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageQueryParameter;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.Component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.ServletConfig;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

@Path("/search")
@Component(interfaceClass = Image.class)
public class ImageServiceSearchResource extends ImageServiceResourceBase {

	ImageServiceSearchResource(@Context ServletConfig servletConfig) {
		super(servletConfig);
	}

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getItemSearch(@QueryParam(value = "collections") String collections,
			@QueryParam(value = "bbox") String bbox, @QueryParam(value = "pageSize") int pageSize,
			@QueryParam(value = "datetime") String datetime, @QueryParam(value = "intersects") String intersects,
			@QueryParam(value = "ids") String ids, @QueryParam(value = "fields") String fields,
			@QueryParam(value = "query") String query,
			@QueryParam(value = "spatialQueryMode") SpatialQueryMode spatialQueryMode,
			@QueryParam(value = "realHref") boolean realHref,
			@QueryParam(value = "returnClipRegion") boolean returnClipRegion,
			@QueryParam(value = "sortby") String sortby, @QueryParam(value = "currentPage") int currentPage) {

		// No `collections` parameter means every collection the image component knows; otherwise
		// the value is split on commas.
		String[] collectionNames = null;
		if (collections == null) {
			collectionNames = image.getCollectionNames().toArray(new String[0]);
		} else if (collections.contains(",")) {
			collectionNames = collections.split(",");
		} else {
			collectionNames = new String[] { collections };
		}

		// `bbox` stays an empty array unless it holds exactly four comma-separated parts:
		// "1,2,3,4" gives {1.0, 2.0, 3.0, 4.0}, while "1,2,3" is left empty without an error.
		double[] bboxNumbers = new double[] {};
		// Both parameters are checked for null, not emptiness, so even an empty `bbox` together
		// with `intersects` is rejected with 400.
		if (bbox != null && intersects != null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "bbox and intersects shouldn't exists at the same time.");
		}
		if (StringUtils.isNotEmpty(bbox) && bbox.contains(",")) {
			String[] split = bbox.split(",");
			if (split.length == 4) {
				try {
					bboxNumbers = new double[] { Double.parseDouble(split[0]), Double.parseDouble(split[1]),
							Double.parseDouble(split[2]), Double.parseDouble(split[3]) };
				} catch (NumberFormatException e) {
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "bbox parameter is parse error.");
				}
			}
		}

		com.torrerio.services.components.commontypes.Geometry geometry = null;
		// When `intersects` cannot be converted, `geometry` stays null and the search runs with no
		// spatial geometry rather than failing.
		if (StringUtils.isNotBlank(intersects)) {
			Optional<com.torrerio.services.components.commontypes.Geometry> ietfGeometry = tryToIetfGeometry(intersects);
			if (ietfGeometry.isPresent()) {
				geometry = ietfGeometry.get();
			}
		}

		if (spatialQueryMode == null) {
			spatialQueryMode = SpatialQueryMode.INTERSECT;
		}

		// Each id must parse as an int, so "3,7" gives {3, 7}, and any non-integer part makes the
		// request fail with 400.
		int[] idNumbers = new int[0];
		if (StringUtils.isNotEmpty(ids)) {
			try {
				if (ids.contains(",")) {
					String[] split = ids.split(",");
					idNumbers = new int[split.length];
					for (int i = 0; i < split.length; i++) {
						idNumbers[i] = Integer.parseInt(split[i]);
					}
				} else {
					idNumbers = new int[] { Integer.parseInt(ids) };
				}
			} catch (NumberFormatException e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "ids parameter is parse error.");
			}
		}

		// A leading "-" excludes a field, and a leading "+" or no prefix includes it; for example,
		// "id,-assets" includes id and excludes assets.
		FieldParam fieldParam = new FieldParam();
		if (StringUtils.isNotEmpty(fields)) {
			String[] split = fields.split(",");
			Arrays.stream(split).forEach(item -> {
				if (item.startsWith("-")) {
					fieldParam.addExclude(item.substring(1));
				} else if (item.startsWith("+")) {
					fieldParam.addInclude(item.substring(1));
				} else {
					fieldParam.addInclude(item);
				}
			});
		}

		// A leading "-" sorts descending, and "+" or no prefix sorts ascending; for example,
		// "-datetime,id" gives datetime DESC, then id ASC.
		List<SortParam> sortbylesit = new ArrayList<>();
		if (StringUtils.isNotEmpty(sortby)) {
			String[] split = sortby.split(",");
			Arrays.stream(split).forEach(item -> {
				if (item.startsWith("-")) {
					sortbylesit.add(new SortParam(item.substring(1), SortParam.SortDirection.DESC));
				} else if (item.startsWith("+")) {
					sortbylesit.add(new SortParam(item.substring(1), SortParam.SortDirection.ASC));
				} else {
					sortbylesit.add(new SortParam(item, SortParam.SortDirection.ASC));
				}
			});
		}

		STACItemCollectionSpec itemCollectionSpec = new STACItemCollectionSpec();
		STACContextSpec contextSpec = new STACContextSpec();
		itemCollectionSpec.setContext(contextSpec);

		SearchRequest searchRequest = new SearchRequest();
		searchRequest.setCollections(collectionNames);
		searchRequest.setBbox(bboxNumbers);
		searchRequest.setDatetime(datetime);
		searchRequest.setIds(idNumbers);
		searchRequest.setFields(fieldParam);
		searchRequest.setRealHref(realHref);
		searchRequest.setReturnClipRegion(returnClipRegion);
		searchRequest.setIntersects(geometry);
		searchRequest.setSpatialQueryMode(spatialQueryMode);
		searchRequest.setSortby(sortbylesit);
		searchRequest.setCurrentPage(currentPage);
		searchRequest.setPageSize(pageSize);

		// A single name uses backend paging; two or more names (or an empty list) use the
		// in-memory merge and paging.
		int matched = 0;
		if (collectionNames.length == 1) {
			matched = searchSingleCollection(searchRequest, query, itemCollectionSpec);
		} else {
			matched = searchMultipleCollections(searchRequest, query, itemCollectionSpec);
		}

		// `matched` is the total reported by the backend across collections, while `returned`
		// counts only the features left after paging.
		contextSpec.setReturnClipRegion(searchRequest.isReturnClipRegion());
		contextSpec.setMatched(matched);
		contextSpec.setReturned(itemCollectionSpec.getFeatures().size());

		sortFeatures(sortbylesit, itemCollectionSpec.getFeatures());

		return Response.ok(itemCollectionSpec).build();
	}

	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public Response postItemSearch(SearchRequest searchRequest) {
		// `query` stays null unless the body's query map has at least one entry.
		String query = null;

		// A missing body is treated as an empty request, which then searches all collections.
		if (searchRequest == null) {
			searchRequest = new SearchRequest();
		}

		if (searchRequest.getQuery() != null && searchRequest.getQuery().size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, QueryOperator> entry : searchRequest.getQuery().entrySet()) {
				// Each operator renders itself for its property name, and the parts are joined
				// with " AND ", so two entries give "A AND B".
				sb.append(entry.getValue().toString(entry.getKey())).append(" AND ");
			}
			// drop the trailing " AND "
			query = sb.substring(0, sb.length() - 5);
		}

		if (searchRequest.getCollections() == null) {
			searchRequest.setCollections(image.getCollectionNames().toArray(new String[0]));
		}

		STACItemCollectionSpec itemCollectionSpec = new STACItemCollectionSpec();
		STACContextSpec contextSpec = new STACContextSpec();
		itemCollectionSpec.setContext(contextSpec);

		int matched = 0;
		if (searchRequest.getCollections().length == 1) {
			matched = searchSingleCollection(searchRequest, query, itemCollectionSpec);
		} else {
			matched = searchMultipleCollections(searchRequest, query, itemCollectionSpec);
		}

		contextSpec.setReturnClipRegion(searchRequest.isReturnClipRegion());
		contextSpec.setMatched(matched);
		contextSpec.setReturned(itemCollectionSpec.getFeatures().size());

		sortFeatures(searchRequest.getSortby(), itemCollectionSpec.getFeatures());

		return Response.ok(itemCollectionSpec).build();
	}

	private int searchSingleCollection(SearchRequest searchRequest, String query,
			STACItemCollectionSpec itemCollectionSpec) {
		// Only the first collection is used; callers route here only when exactly one name is
		// present.
		String collectionName = searchRequest.getCollections()[0];
		STACItemCollectionSpec itemSearch = null;
		try {
			QueryParameter queryParam = new QueryParameter();
			// The sort parameters become a comma-joined `orderBy` string, so the backend orders
			// the results before it pages them.
			queryParam.orderBy = searchRequest.getSortby().stream().map(SortParam::toString).collect(Collectors.joining(","));
			// Null ids and bbox from a POST body are replaced with empty arrays; the current page
			// and page size go straight to the backend.
			itemSearch = doItemSearch(collectionName,
                    searchRequest.getIds() == null ? new int[0] : searchRequest.getIds(),
                    searchRequest.getBbox() == null ? new double[0] : searchRequest.getBbox(),
                    searchRequest.getDatetime(), query, searchRequest.isRealHref(),
					new ImageQueryParameter(collectionName, queryParam, null, searchRequest.getIntersects(),
							searchRequest.getSpatialQueryMode(), searchRequest.getCurrentPage(),
							searchRequest.getPageSize(), false, searchRequest.isReturnClipRegion()));
		} catch (ImageException e) {
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
		}
		List<STACItemSpec> features = itemSearch.getFeatures();
		// Each feature is trimmed by the include and exclude field rules before it is added to the
		// response.
		for (STACItemSpec feature : features) {
			filterItem(feature, searchRequest.getFields());
			itemCollectionSpec.addFeature(feature);
		}
		int matched = itemSearch.getContext().getMatched();
		// The links and the matched count are taken from the backend result for this collection.
		itemCollectionSpec.setLinks(itemSearch.getLinks());
		return matched;
	}

	private int searchMultipleCollections(SearchRequest searchRequest, String query,
			STACItemCollectionSpec itemCollectionSpec) {
		List<STACItemSpec> features = new ArrayList<>();
		int matched = 0;
		for (String collectionName : searchRequest.getCollections()) {
			STACItemCollectionSpec itemSearch = null;
			try {
				// Each collection gets an empty `QueryParameter` with page 0 and size 0; ordering
				// and paging are then applied below to the merged list instead.
				itemSearch = doItemSearch(collectionName,
                        searchRequest.getIds() == null ? new int[0] : searchRequest.getIds(),
                        searchRequest.getBbox() == null ? new double[0] : searchRequest.getBbox(),
                        searchRequest.getDatetime(), query, searchRequest.isRealHref(),
						new ImageQueryParameter(collectionName, new QueryParameter(), null,
								searchRequest.getIntersects(), searchRequest.getSpatialQueryMode(), 0, 0, false,
								searchRequest.isReturnClipRegion()));
			} catch (ImageException e) {
				throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
			}
			List<STACItemSpec> subFeatures = itemSearch.getFeatures();
			for (STACItemSpec feature : subFeatures) {
				filterItem(feature, searchRequest.getFields());
				features.add(feature);
			}
			// Matched counts are summed over collections; `setLinks` runs on every pass, so the
			// last collection's links remain.
			matched += itemSearch.getContext().getMatched();
			itemCollectionSpec.setLinks(itemSearch.getLinks());
		}

		sortFeatures(searchRequest.getSortby(), features);

		// page over the merged results of all collections
		if (searchRequest.getPageSize() > 0 && searchRequest.getCurrentPage() >= 0) {
			// The product is computed as a long so that large page numbers cannot overflow an int;
			// with currentPage 2 and pageSize 10, items 20 to 29 of the sorted merge are returned.
			long skip = (long) searchRequest.getCurrentPage() * searchRequest.getPageSize();
			List<STACItemSpec> newfeatures = features.stream().skip(skip).limit(searchRequest.getPageSize())
					.collect(Collectors.toList());
			itemCollectionSpec.setFeatures(newfeatures);
		} else {
			// A page size of zero or less, or a negative current page, returns the whole merged
			// list.
			itemCollectionSpec.setFeatures(features);
		}

		return matched;
	}
}
