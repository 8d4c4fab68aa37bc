/*
 * Lists, summarizes, details and cancels processing jobs held by GPAExecuteManager, under /jobs.
 * getJobList narrows the manager's jobs for this service's provider id to those not tied to a
 * collection or tied to one of this provider's collections. The other three endpoints pass the
 * jobId path segment straight to the manager and return what it gives.
 */
package com.torrerio.imageservice.restjsr.resources;

import com.torrerio.imageservice.components.DataConnectionInfo;
import com.torrerio.imageservice.job.executor.GPAExecuteManager;
import com.torrerio.imageservice.resource.ImageServiceResource;
import com.torrerio.services.components.Image;
import com.torrerio.services.components.ImageCollectionSetting;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.rest.commontypes.Component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * 任务管理资源类
 */
@Path("/jobs")
@Component(interfaceClass = Image.class)
public class ImageServiceJobResource extends ImageServiceResourceBase {


    /**
     * 任务标识
     */
    @PathParam("jobId")
    private String jobId;

    ImageServiceJobResource(@Context ServletConfig servletConfig) {
        super(servletConfig);
    }

    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/list")
    public Response getJobList() {
        // Builds the names that jobs may reference: DATASET collections contribute their mosaic
        // copy name, all others their dataset name. A provider failure is logged and the list is
        // built from what was collected so far.
        String servicePrefix = null;
        List<String> collectionNames = new ArrayList();
        try {
            servicePrefix = this.image.getProvider().getProviderSetting().getId();
            for (ImageCollectionSetting collectionSetting : this.image.getProvider().getProviderSetting().getCollectionConfigs()) {
                if(collectionSetting.getDataConnectionInfo().getType() == DataConnectionInfo.CollectionType.DATASET) {
                    collectionNames.add(collectionSetting.getDataConnectionInfo().getDatasetMosaicCopyName());
                } else {
                    collectionNames.add(collectionSetting.getDataConnectionInfo().getDatasetName());
                }
            }
        }catch (ImageException e) {
            LOGGER.error(RESOURCE_MANAGER.getMessage(ImageServiceResource.GETPROVIDER_FAIL),e);
        }

        // Jobs whose name has no "coll_" are always kept. Otherwise the suffix starting at "coll_"
        // must equal a collected name: "x_coll_a" is kept only when "coll_a" was collected.
        return Response.ok(Arrays.stream(GPAExecuteManager.getJobList(servicePrefix)).filter(  item -> {
            int index = item.indexOf("coll_");
            if(index == -1) {
                return true;
            } else {
                return collectionNames.contains(item.substring(index));
            }
        }).toArray()).build();
    }

    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/{jobId}")
    public Response getJobSummary() {
        // The literal "/list" path is matched before this "{jobId}" template under JAX-RS
        // matching, so "list" never reaches here as an id.
        return Response.ok(GPAExecuteManager .getJobSummary(this.jobId)).build();
    }

    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("details/{jobId}")
    public Response getJobDetail() {
        return Response.ok(GPAExecuteManager.getJobDetail(this.jobId)).build();
    }

    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("cancel/{jobId}")
    public Response cancelJob() {
        // The reply is "success" as soon as cancelJob returns; nothing from the call is checked or
        // returned.
        GPAExecuteManager.cancelJob(this.jobId);
        return Response.ok("success").build();
    }
}
