/*
 * Contract for an image-processing service that carries service meta information, handles one HTTP
 * request per service call, reports the outcome as a boolean and releases its resources in
 * dispose.
 */
package com.torrerio.imageprocessing.service.components;

import com.torrerio.server.api.ServiceMetaInfoContainer;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ImageProcessingService extends ServiceMetaInfoContainer {

	public boolean service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

	public void dispose();

}
