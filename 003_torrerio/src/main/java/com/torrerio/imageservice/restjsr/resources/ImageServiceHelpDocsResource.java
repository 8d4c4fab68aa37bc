/*
 * Returns a markdown help document chosen by the language, pageId and helpDocId path segments
 * under /helpDocs/{language}/{pageId}/{helpDocId}. The three segments are injected into fields and
 * passed unchanged to ImageServiceHelpDocsUtil, whose result is returned as JSON.
 */
package com.torrerio.imageservice.restjsr.resources;

import com.torrerio.imageservice.util.ImageServiceHelpDocsUtil;

import javax.servlet.ServletConfig;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * 影像服务帮助文档资源类。<br>
 * 表示资源路径如下：
 * {serverUrl}/{restFulApi}/{prefix}/helpDocs/{language}/{pageId}/{helpDocId}
 */

@Path("/helpDocs")
public class ImageServiceHelpDocsResource extends ImageServiceResourceBase {

    @PathParam("language")
    private String language;

    @PathParam("pageId")
    private String pageId;

    @PathParam("helpDocId")
    private String helpDocId;

    ImageServiceHelpDocsResource(@Context ServletConfig servletConfig) {
        super(servletConfig);
    }

    /**
     * 读取帮助文档
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/{language}/{pageId}/{helpDocId}")
    public Object getHelpDoc() {
        // The declared return type is Object, but a built Response is returned, so the runtime
        // still applies its status and entity.
        return Response.ok(ImageServiceHelpDocsUtil.getMarkDownHelpDoc(language, pageId, helpDocId)).build();
    }

}
