/*
 * Returns the child resource information for a resource ID taken from the request parameters. The
 * lookup runs against a ResourceInstanceTree that is built lazily once and shared through an
 * attribute of the Restlet Context, so later SearchResource instances under that context reuse it.
 * The tree is built from the application's inbound root and from the root part of the URL of the
 * request that first triggers it.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.SimpleAlgorithmResultResourceBase;
import com.torrerio.services.rest.util.ResourceInstanceTree;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.concurrent.AtomicInitializer;
import org.apache.commons.lang3.concurrent.ConcurrentException;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.Reference;
import org.restlet.data.Status;

/**
 * 按资源 ID 查询子资源信息的资源
 */
public class SearchResource extends SimpleAlgorithmResultResourceBase {
    private static final String resourceTreeAttributeKey = "rinstanceTree";
    private ResourceManager resourceManager = new ResourceManager("resource/rest");
    /**
     * This may be replaced in the constructor by an initializer already stored in the context, so
     * all instances read one tree.
     */
    private ResourceInstanceTreeInitializer treeInitializer = new ResourceInstanceTreeInitializer();

    public SearchResource(Context context, Request request, Response response) {
        super(context, request, response);
        // putIfAbsent returns the value already stored, or null when this instance's initializer
        // was just stored.
        Object result = context.getAttributes().putIfAbsent(resourceTreeAttributeKey, treeInitializer);
        // When an initializer already exists it is adopted. When the result is null the second put
        // stores the same object again, and any other stored value is overwritten by this
        // initializer.
        if(result instanceof ResourceInstanceTreeInitializer) {
            treeInitializer = (ResourceInstanceTreeInitializer)result;
        }else {
            context.getAttributes().put(resourceTreeAttributeKey, treeInitializer);
        }
    }

    @Override
    protected void checkUrlParamValid(Map params) {
        if (params == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("SearchResource.checkUrlParamValid.argument.params.null"));
        }
    }

    @Override
    protected Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> mappings = new HashMap<String, Class>();
        mappings.put("resourceID", String.class);
        return mappings;
    }

    @Override
    public boolean isResourceExist() {
        return true;
    }

    /**
     * Being an inner class, it builds the tree from the application, config and URL of the
     * SearchResource that created it, which is the first instance to store it in the context.
     * AtomicInitializer may run initialize more than once under contention, but get returns only
     * one stored result.
     */
    class ResourceInstanceTreeInitializer extends AtomicInitializer<ResourceInstanceTree> {
        @Override
        protected ResourceInstanceTree initialize() throws ConcurrentException {
            return createResourceInstanceTree();
        }
        private ResourceInstanceTree createResourceInstanceTree() {
            Restlet restlet = getApplication().getInboundRoot();
            String rootPath = getRestContext().getRestConfig().getRootPath();
            String remainingURL = getRemainingURL();
            String root = remainingURL.substring(0, remainingURL.indexOf(rootPath) + rootPath.length());
            ResourceInstanceTree tree = new ResourceInstanceTree(root, restlet);
            tree.reload();
            // The tree is loaded once by reload before realtime is switched off.
            tree.setRealtime(false);
            return tree;
        }
    }

	@Override
	protected Object runArithMetic(Map<String, Object> params) {
		String resourceId = (String) params.get("resourceID");
		// A missing resourceID gives an empty list rather than an error.
		if(resourceId==null){
			return new ArrayList<>();
		}
		// The ID is URL-decoded before the tree lookup.
		String id = Reference.decode(resourceId);
		try {
		    // The first call builds the tree and later calls return the same tree; a
		    // ConcurrentException from building it is rethrown unchecked.
		    ResourceInstanceTree tree = treeInitializer.get();
            return tree.getChildResourceInfoByID(id, 1);
        } catch (ConcurrentException e) {
            throw new IllegalStateException("ResourceInstanceTreeInitializer get ConcurrentException", e);
        }
	}
}
