/*
 * Wraps an Elasticsearch high-level REST client to create and delete indices and to index, fetch,
 * update and delete documents, including parent/child documents joined through has_parent queries.
 * The constructor resolves the client and the server version once; every request method then
 * checks esMajorVersion and sets the mapping type only on servers older than 7. Methods that take
 * XContentBuilder arguments close them in a finally block, so callers hand over ownership and must
 * not reuse them. Failures surface as false, an empty or full id list, -1 or null rather than as
 * exceptions, and write failures whose message mentions read-only are logged through the localized
 * resource manager.
 */
package com.torrerio.iportal.search.index;

import com.alibaba.fastjson.JSONPath;
import com.torrerio.iportal.common.resource.IportalCommonResource;
import com.torrerio.iportal.search.commontypes.ESSetting;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.util.EntityUtils;
import org.elasticsearch.action.admin.indices.delete.DeleteIndexRequest;
import org.elasticsearch.action.admin.indices.flush.FlushRequest;
import org.elasticsearch.action.admin.indices.forcemerge.ForceMergeRequest;
import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.action.delete.DeleteResponse;
import org.elasticsearch.action.get.GetRequest;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.index.IndexResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.support.WriteRequest.RefreshPolicy;
import org.elasticsearch.action.support.master.AcknowledgedResponse;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.action.update.UpdateResponse;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.CreateIndexRequest;
import org.elasticsearch.client.indices.CreateIndexResponse;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.elasticsearch.core.TimeValue;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.reindex.BulkByScrollResponse;
import org.elasticsearch.index.reindex.DeleteByQueryRequest;
import org.elasticsearch.index.reindex.UpdateByQueryRequest;
import org.elasticsearch.join.query.HasParentQueryBuilder;
import org.elasticsearch.rest.RestStatus;
import org.elasticsearch.script.Script;
import org.elasticsearch.script.ScriptType;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.xcontent.XContentBuilder;
import org.slf4j.cal10n.LocLogger;

public class Indexer {

	/**
	 * Localized message bundle shared by every instance; the read-only warnings are looked up here
	 * by resource key with the index name as argument.
	 */
	private static TypedResourceManager<IportalCommonResource> resourceManager = new TypedResourceManager<>(
			IportalCommonResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(Indexer.class, resourceManager);
	/**
	 * Set once in the constructor; close() sets it to null only when closing throws, and the
	 * request methods use it without a null check.
	 */
	RestHighLevelClient client = null;

	/**
	 * Parsed from esVersion by ESBase; each `< 7` check below uses it to decide whether a document
	 * type may still be sent.
	 */
	int esMajorVersion;
	/**
	 * Raw server version string, kept because fetchDiskUsageApi compares it directly against
	 * "7.15".
	 */
	String esVersion;

	/**
	 * Fetches the client and then the version string for the same settings before deriving the
	 * major version, so the version is known before any request is built.
	 */
	public Indexer(ESSetting settings) {
		client = ESBase.getClient(settings);
		esVersion  = ESBase.getESVersion(settings);
		esMajorVersion = ESBase.getESMajorVersion(esVersion);
	}

	/**
	 * Safe to call on an instance whose client is already null; an IOException during close is
	 * swallowed and only drops the reference.
	 */
	public void close() {
		if (client != null) {
			try {
				client.close();
			} catch (IOException e) {
				client = null;
			}
		}
	}

	/**
	 * Returns true only when the cluster acknowledges creation; an IOException yields false. The
	 * settings builder and every mapping builder are closed in the finally block whether or not
	 * the request succeeded, so none of them can be reused afterwards.
	 */
	public boolean createIndex(String indexName, XContentBuilder settingsBuilder,
			Map<String, XContentBuilder> mappingBuilders) {
		CreateIndexRequest createIndexRequest = new CreateIndexRequest(indexName);
		createIndexRequest.settings(settingsBuilder);
		try {
			if (null != mappingBuilders && mappingBuilders.size() > 0) {
				for (String key : mappingBuilders.keySet()) {
					createIndexRequest.mapping(mappingBuilders.get(key));
				}
			}

			CreateIndexResponse response = client.indices().create(createIndexRequest, RequestOptions.DEFAULT);
			return response.isAcknowledged();
		} catch (IOException e) {
			return false;
		} finally {
			if (null != mappingBuilders && mappingBuilders.size() > 0) {
				for (String key : mappingBuilders.keySet()) {
					mappingBuilders.get(key).close();
				}
			}
			if (settingsBuilder != null) {
				settingsBuilder.close();
			}
		}
	}

	/**
	 * Checks existence first so that deleting an absent index counts as success; only an
	 * IOException on either call, or an unacknowledged delete, yields false.
	 */
	public boolean deleteIndex(String indexName) {
		DeleteIndexRequest deleteIndexRequest = new DeleteIndexRequest(indexName);
		boolean exists;
		try {
			exists = client.indices().exists(new GetIndexRequest(indexName), RequestOptions.DEFAULT);
		} catch (IOException e) {
			return false;
		}
		if (exists) {
			AcknowledgedResponse response = null;
			try {
				response = client.indices().delete(deleteIndexRequest, RequestOptions.DEFAULT);
			} catch (IOException e) {
				return false;
			}
			return response.isAcknowledged();
		} else {
			return true;
		}
	}

	/**
	 * 判断是否存在相应索引名。
	 * 
	 * @param indexName 索引名
	 */
	public boolean isIndexExist(String indexName) {
		GetIndexRequest getIndexRequest = new GetIndexRequest(indexName);
		try {
			// An IOException is reported as "not present", so a caller cannot tell a missing index
			// from a failed request.
			return client.indices().exists(getIndexRequest, RequestOptions.DEFAULT);
		} catch (IOException e) {

			return false;
		}
	}

	/**
	 * 批量建立索引，如果id有重复，会被替换成最后的一个索引
	 */
	public boolean indexDocuments(String indexName, String type, List<XContentBuilder> docBuilders, String routing) {
		// An empty or null list returns false before any builder is closed or any request is sent.
		if (null == docBuilders || docBuilders.isEmpty()) {
			return false;
		}

		BulkRequest bulkRequest = new BulkRequest();
		// IMMEDIATE refresh makes the new documents searchable as soon as the bulk call returns,
		// at the cost of a refresh per call.
		bulkRequest.setRefreshPolicy(RefreshPolicy.IMMEDIATE);

		try {
			IndexRequest indexRequest;
			for (XContentBuilder doc : docBuilders) {
				indexRequest = new IndexRequest(indexName);
				if (esMajorVersion < 7) {
					indexRequest.type(type);
				}
				// No id is set, so the server generates one per document; the same routing value
				// is applied to all of them, which places the whole batch on one shard.
				indexRequest.source(doc).routing(routing);
				bulkRequest.add(indexRequest);
			}

			BulkResponse bulkResponse = client.bulk(bulkRequest, RequestOptions.DEFAULT);

			// True only when no single item in the batch failed; a partial failure is reported as
			// a whole failure.
			return !bulkResponse.hasFailures();
		} catch (Exception e) {
			logReadOnlyError(indexName, e);
			return false;
		} finally {
			for (XContentBuilder doc : docBuilders) {
				doc.close();
			}
		}
	}

	/**
	 * Returns the ids that did not get indexed. Bad input (empty lists or mismatched sizes) and
	 * any exception return the whole docListIds list unchanged, meaning "all failed". For example,
	 * ids ["a", "", "c"] send "a" and "c" as explicit ids and let the server assign one for the
	 * blank entry.
	 */
	public List<String> indexDocuments(String indexName, String type, List<XContentBuilder> docBuilders,
			List<String> docListIds, String parentDocId) {
		if (CollectionUtils.isEmpty(docBuilders) || CollectionUtils.isEmpty(docListIds)
				|| docBuilders.size() != docListIds.size()) {
			return docListIds;
		}
		BulkRequest bulkRequest = new BulkRequest();
		bulkRequest.setRefreshPolicy(RefreshPolicy.IMMEDIATE);

		try {
			IndexRequest indexRequest;
			for (int i = 0; i < docBuilders.size(); i++) {
				indexRequest = new IndexRequest(indexName);
				if (esMajorVersion < 7) {
					indexRequest.type(type);
				}
				if (hasText(docListIds.get(i))) {
					indexRequest.id(docListIds.get(i));
				}
				// The parent id is used as routing so that each child lands on its parent's shard,
				// which has_parent queries need.
				if (hasText(parentDocId)) {
					indexRequest.routing(parentDocId);
				}
				indexRequest.source(docBuilders.get(i));
				bulkRequest.add(indexRequest);
			}
			BulkResponse bulkResponse = client.bulk(bulkRequest, RequestOptions.DEFAULT);
			List<String> failedIds = new ArrayList<>();
			if (bulkResponse.hasFailures()) {
				for (BulkItemResponse item : bulkResponse.getItems()) {
					if (item.isFailed()) {
						// For a blank input id the failed item carries whatever id the server
						// assigned, not the empty string the caller passed.
						failedIds.add(item.getId());
					}
				}
			}
			return failedIds;
		} catch (Exception e) {
			logger.warn(e.getMessage());
			logger.debug(e.getMessage(), e);
			logReadOnlyError(indexName, e);
			return docListIds;
		} finally {
			for (XContentBuilder doc : docBuilders) {
				doc.close();
			}
		}
	}

	/**
	 * 批量创建索引，如果id有重复，会被替换成最后的一个索引
	 * 
	 * @return 返回索引成功的id。
	 */
	public List<String> indexDocuments(String indexName, String type, List<XContentBuilder> docBuilders) {
		// The empty list starts as Collections.emptyList(), which cannot be modified; it is
		// returned on empty input, on any failed item and on IOException.
		List<String> docIds = Collections.emptyList();
		if (CollectionUtils.isEmpty(docBuilders)) {
			return docIds;
		}

		// This bulk request is also given indexName as its default index, although each
		// IndexRequest names the index explicitly anyway.
		BulkRequest bulkRequest = new BulkRequest(indexName);
		bulkRequest.setRefreshPolicy(RefreshPolicy.IMMEDIATE);

		BulkResponse bulkResponse;
		try {
			IndexRequest indexRequest;

			for (XContentBuilder doc : docBuilders) {
				indexRequest = new IndexRequest(indexName);
				if (esMajorVersion < 7) {
					indexRequest.type(type);
				}
				indexRequest.source(doc);
				bulkRequest.add(indexRequest);
			}

			bulkResponse = client.bulk(bulkRequest, RequestOptions.DEFAULT);
			if (!bulkResponse.hasFailures()) {
				// Ids are collected only when every item succeeded, in the same order as
				// docBuilders; any single failure yields no ids at all.
				docIds = Arrays.stream(bulkResponse.getItems()).map(BulkItemResponse::getId)
						.collect(Collectors.toList());
			} else {
				// Only failures whose combined message contains "read-only" are logged, using the
				// access-record variant of the read-only message.
				if (StringUtils.contains(bulkResponse.buildFailureMessage(), "read-only")) {
					logger.error(resourceManager.getMessage(
							IportalCommonResource.ES_RESOURCE_ACCESS_RECORD_INDEX_IN_READ_ONLY_MODE, indexName));
				}

			}
			return docIds;
		} catch (IOException e) {
			logger.warn(e.getMessage());
			logger.debug(e.getMessage(), e);
			return docIds;
		} finally {
			for (XContentBuilder doc : docBuilders) {
				doc.close();
			}
		}
	}

	/**
	 * 创建索引
	 */
	public boolean indexDocument(String indexName, String type, XContentBuilder docBuilder, String docId,
			String parentId) {
		IndexRequest request = new IndexRequest(indexName);

		try {
			// 指定索引文档ID
			if (hasText(docId)) {
				request.id(docId);
			}

			if (esMajorVersion < 7) {
				request.type(type);
			}
			request.source(docBuilder);
			// The parent id goes straight into routing without a blank check, unlike docId above;
			// a null parent id leaves routing unset.
			request.routing(parentId);
			request.setRefreshPolicy(RefreshPolicy.IMMEDIATE);

			IndexResponse response = client.index(request, RequestOptions.DEFAULT);

			// CREATED means a new document and OK means an existing id was overwritten; both count
			// as success.
			return (response.status() == RestStatus.CREATED) || (response.status() == RestStatus.OK);
		} catch (Exception e) {
			logReadOnlyError(indexName, e);
			return false;
		} finally {
			docBuilder.close();
		}
	}

	/**
	 * Blank strings such as "  " count as no text, so whitespace-only ids are left for the server
	 * to generate.
	 */
	private boolean hasText(String docId) {
		return StringUtils.isNotBlank(docId);
	}

	/**
	 * 获取指定索引文档ID的文档内容:JSON字符串。
	 */
	public String getDocument(String indexName, String type, String docId) {
		GetRequest request = new GetRequest(indexName, docId);
		if (esMajorVersion < 7) {
			request.type(type);
		}
		GetResponse response = null;
		try {
			response = client.get(request, RequestOptions.DEFAULT);
		} catch (IOException e) {
			// An IOException is reported as an empty string rather than null.
			return "";
		}
		return response.getSourceAsString();
	}

	/**
	 * 获取指定父id下的类型为childType的成员
	 */
	public <T> List<T> getChildDocuments(String indexName, String fieldName, String childType, String parentType,
			String parentDocId, Class<T> clazz) {
		// First build parent id query
		HasParentQueryBuilder hasparentQuery = new HasParentQueryBuilder(parentType,
				QueryBuilders.idsQuery().addIds(parentDocId), false);

		// Then add type query
		BoolQueryBuilder finalQuery = QueryBuilders.boolQuery().must(hasparentQuery)
				.must(QueryBuilders.termQuery(fieldName, childType));
		// No size is set on the search source, so the search uses the server's default page size
		// and returns only that many children.
		SearchSourceBuilder bulder = new SearchSourceBuilder();
		bulder.query(finalQuery);
		SearchRequest searchRequest = new SearchRequest(indexName);
		searchRequest.source(bulder);

		SearchResponse response = null;
		try {
			response = client.search(searchRequest, RequestOptions.DEFAULT);
		} catch (IOException e) {
			return Collections.emptyList();
		}
		SearchHit[] myhits = response.getHits().getHits();
		List<T> models = new ArrayList<>();
		for (SearchHit hit : myhits) {
			// Each hit's source JSON is converted to clazz in hit order; conversion failures are
			// not caught here.
			T model = JsonConverter.parseJson(hit.getSourceAsString(), clazz);
			models.add(model);
		}
		return models;
	}

	public boolean updateDocument(String index, String type, String docId, XContentBuilder docBuilder) {
		try {
			UpdateRequest request = new UpdateRequest(index, docId);

			if (esMajorVersion < 7) {
				request.type(type);
			}
			// A partial-document update: only the fields in docBuilder are merged into the stored
			// document, which must already exist.
			request.doc(docBuilder).setRefreshPolicy(RefreshPolicy.IMMEDIATE);
			UpdateResponse response = null;
			try {
				response = client.update(request, RequestOptions.DEFAULT);
			} catch (Exception e) {
				logReadOnlyError(index, e);
				return false;
			}
			// OK covers an applied update; any other status, such as NOOP for unchanged content,
			// returns false.
			return RestStatus.OK.equals(response.status());
		} finally {
			docBuilder.close();
		}
	}

	public boolean updateDocumentByScript(String index, String type, String docId, String script,
			Map<String, Object> params) {
		UpdateRequest request = new UpdateRequest(index, docId);

		// The script runs as inline Painless with the given params bound, so values should be
		// passed through params rather than concatenated into the script text.
		Script inline = new Script(ScriptType.INLINE, "painless", script, params);
		if (esMajorVersion < 7) {
			request.type(type);
		}
		request.script(inline).setRefreshPolicy(RefreshPolicy.IMMEDIATE);
		UpdateResponse response = null;
		try {
			response = client.update(request, RequestOptions.DEFAULT);
		} catch (Exception e) {
			logReadOnlyError(index, e);
			return false;
		}
		return RestStatus.OK.equals(response.status());
	}

	/**
	 * 根据 条件符合的 document ,将符合条件的 document 更改成相同的内容.
	 */
	public boolean updateDocuments(String index, String scriptWithNoQuery, Map<String, Object> params,
			QueryBuilder query) {
		// Applies the same Painless script to every document that matches query, refreshing the
		// index afterwards.
		UpdateByQueryRequest request = new UpdateByQueryRequest(index);
		request.setQuery(query)
				.setScript(new Script(ScriptType.INLINE, "painless", scriptWithNoQuery, params));
		request.setRefresh(true);
		BulkByScrollResponse response = null;
		try {
			response = client.updateByQuery(request, RequestOptions.DEFAULT);
		} catch (Exception e) {
			logReadOnlyError(index, e);
			return false;
		}
		// True only if at least one document was updated; a query that matches nothing returns
		// false just like a failure.
		return response.getStatus().getUpdated() > 0;
	}

	public boolean updateChildDocuments(String indexName, String type, String fieldName, String childType,
			List<XContentBuilder> childBuilders, String parentType, String parentDocId) {

		// Replaces all children of one parent: existing children of childType are deleted first,
		// then the new builders are indexed with the parent id as routing. The delete result is
		// not checked, so the return value reflects only the indexing step.
		deleteDocumentsByParentIds(indexName, fieldName, childType, parentType, new String[] { parentDocId });
		return indexDocuments(indexName, type, childBuilders, parentDocId);

	}

	/**
	 * 删除文档
	 */
	public boolean deleteDocument(String indexName, String type, String docId) {
		DeleteRequest request = new DeleteRequest(indexName, docId);
		if (esMajorVersion < 7) {
			request.type(type);
		}
		request.setRefreshPolicy(RefreshPolicy.IMMEDIATE);
		DeleteResponse response = null;
		try {
			response = client.delete(request, RequestOptions.DEFAULT);
		} catch (IOException e) {
			return false;
		}

		return RestStatus.OK.equals(response.status());
	}

	/**
	 * 删除文档 by _id
	 */
	public boolean deleteDocuments(String indexName, String type, String[] _ids) {
		// An empty or null id array is treated as success with no request sent.
		if (ArrayUtils.isEmpty(_ids))
			return true;
		BulkRequest bulkRequest = new BulkRequest();
		for (String _id : _ids) {
			DeleteRequest request = new DeleteRequest(indexName, _id);
			if (esMajorVersion < 7) {
				request.type(type);
			}
			bulkRequest.add(request);
		}
		bulkRequest.setRefreshPolicy(RefreshPolicy.IMMEDIATE);
		BulkResponse bulkResponse = null;
		try {
			bulkResponse = client.bulk(bulkRequest, RequestOptions.DEFAULT);
		} catch (IOException e) {
			return false;
		}
		return !bulkResponse.hasFailures();
	}

	/**
	 * 批量删除文档 by query(例如 _id in (_ids))
	 */
	public long deleteDocuments(String indexName, String type, QueryBuilder query) {
		DeleteByQueryRequest deleteRequest = new DeleteByQueryRequest(indexName);
		if (esMajorVersion < 7) {
			deleteRequest.setDocTypes(type);
		}
		deleteRequest.setQuery(query);
		// "proceed" lets version conflicts be counted and skipped instead of aborting the whole
		// delete.
		deleteRequest.setConflicts("proceed");
        deleteRequest.setRefresh(true);
		try {
			BulkByScrollResponse response = client.deleteByQuery(deleteRequest, RequestOptions.DEFAULT);
			return response.getDeleted();
		} catch (Exception e) {
			// -1 distinguishes a failed request from a successful delete that matched zero
			// documents.
			return -1L;
		}

	}

	/**
	 * 执行段合并和提交， 删除过程，不是物理删除，实际的物理删除是在合并的过程进行的，这里使用段合并进行文件的删减，从而减小文件大小。
	 */
	public boolean doForceMergeAndFlush(String indexName) {
		ForceMergeRequest request = new ForceMergeRequest(indexName);
		// Expunging only deletes rewrites just the segments holding deleted documents; the
		// unlimited timeout waits for the merge to finish, which can take a long time on large
		// indices.
		request.onlyExpungeDeletes(true);
		request.flush(true);
		request.timeout(TimeValue.MAX_VALUE);

		try {
			client.indices().forcemerge(request, RequestOptions.DEFAULT);

			// A forced flush after the merge commits the merged segments to disk even if the flush
			// would otherwise be skipped.
			FlushRequest flushRequest = new FlushRequest(indexName);
			flushRequest.force(true);
			client.indices().flush(flushRequest, RequestOptions.DEFAULT);


			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Tries the _cat/indices store size first and falls back to the _disk_usage API only when that
	 * returns null; the result stays null when both fail or the index name is blank.
	 */
	public Long getDiskUsage(String indexName) {
        Long diskUsage = fetchStoreSizeFromCat(indexName);
        if(diskUsage == null) {
        	diskUsage = fetchDiskUsageApi(indexName);
        }

		return diskUsage;
	}


	private Long fetchStoreSizeFromCat(String indexName) {

		Long diskUsage = null;
		try {
			if (StringUtils.isNotBlank(indexName)) {
				// bytes=b asks for the size as a plain byte count; the first array element's
				// "store.size" is read, and any non-integer value such as "12.5" is rejected by
				// isNumeric and leaves the result null.
				String endpoint = "/_cat/indices/" + indexName + "?format=json&bytes=b";
				final Request request = new Request("GET", endpoint);
				Response response = client.getLowLevelClient().performRequest(request);

				Object disk_size = JSONPath.extract(EntityUtils.toString(response.getEntity()), "$[0]['store.size']");
				if (disk_size != null && StringUtils.isNumeric(disk_size.toString())) {
					diskUsage = Long.valueOf(disk_size.toString());
				}
			}
		}catch (Exception e){
			return null;
		}

			return diskUsage;
		}

	private Long fetchDiskUsageApi(String indexName){
		Long diskUsage = null;
		try {
			// A plain string comparison against "7.15"; for example "7.17.1" compares greater, so
			// the API is called.
			if ((StringUtils.isNotBlank(indexName) && StringUtils.compare(esVersion, "7.15") >= 0)) {
				// run_expensive_tasks=true is needed for the _disk_usage analysis to run; the byte
				// total is read from the entry keyed by the index name.
				String endpoint = "/" + indexName + "/_disk_usage?run_expensive_tasks=true";
				final Request diskRequest = new Request("POST", endpoint);
				Response diskResponse = client.getLowLevelClient().performRequest(diskRequest);
				String responseBody = EntityUtils.toString(diskResponse.getEntity());

				Object disk_size = JSONPath.extract(responseBody, String.format("$.%s.store_size_in_bytes", indexName));
				if (disk_size != null && StringUtils.isNumeric(disk_size.toString())) {
					diskUsage = Long.valueOf(disk_size.toString());
				}
			}
		} catch (Exception e) {
			return null;
		}
		return diskUsage;
	 }

	/**
	 * 根据parent的id，删除子元素
	 */
	public boolean deleteDocumentsByParentIds(String indexName, String fieldName, String childType, String parentType,
			String[] parentDocIds) {

		// Matches documents whose parent of parentType has one of the given ids; the child-type
		// term filter is added only when both childType and fieldName are non-blank, otherwise all
		// children of those parents are deleted.
		HasParentQueryBuilder parentBuilder = new HasParentQueryBuilder(parentType,
				QueryBuilders.idsQuery().addIds(parentDocIds), false);
		BoolQueryBuilder finalQuery = QueryBuilders.boolQuery().must(parentBuilder);
		if (StringUtils.isNoneBlank(childType) && StringUtils.isNotBlank(fieldName)) {
			finalQuery.must(QueryBuilders.termQuery(fieldName, childType));
		}

		DeleteByQueryRequest request = new DeleteByQueryRequest(indexName);
		request.setQuery(finalQuery);
        request.setRefresh(true);
		try {
			BulkByScrollResponse response = client.deleteByQuery(request, RequestOptions.DEFAULT);
			// False both when nothing matched and on an IOException.
			return response.getDeleted() > 0;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Only a message containing "read-only" is logged; other exceptions are dropped silently and a
	 * null exception is ignored.
	 */
	private static void logReadOnlyError(String indexName, Exception e) {
		if (e == null) {
			return;
		}
		if (StringUtils.contains(e.getMessage(), "read-only")) {
			logger.error(resourceManager.getMessage(IportalCommonResource.ES_RESOURCE_INDEX_IN_READ_ONLY_MODE, indexName));
		}
	}


	/**
	 * Reads the index settings and checks whether the tokenizer of the analyzer named
	 * iportal_analyzer equals the given analyzer string. Blank inputs, a missing setting and an
	 * IOException, including an error status from the low-level client, all return false.
	 */
	public boolean checkAnalyzer(String indexName, String analyzer) {
		boolean flag = false;
		if(StringUtils.isAnyBlank(indexName, analyzer)){
			return flag;
		}
		try{
			String endpoint = "/" + indexName + "/_settings";
			Request request = new Request("GET",endpoint);
			Response response = client.getLowLevelClient().performRequest(request);
			String json = EntityUtils.toString(response.getEntity());
			flag = analyzer.equals(JSONPath.extract(json, String.format("$.%s.settings.index.analysis.analyzer.iportal_analyzer.tokenizer", indexName)));
			return flag;
		}catch (IOException e){
			return flag;
		}
	}
}
