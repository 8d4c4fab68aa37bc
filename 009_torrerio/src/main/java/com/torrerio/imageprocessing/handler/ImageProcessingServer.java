/*
 * Declares a disposable image-processing server that carries service meta information, sets up its
 * components on request and hands out the ImageProcessingService used for requests.
 */
package com.torrerio.imageprocessing.handler;

import com.torrerio.imageprocessing.service.components.ImageProcessingService;
import com.torrerio.server.api.ServiceMetaInfoContainer;
import com.torrerio.services.components.spi.Disposable;

public interface ImageProcessingServer extends ServiceMetaInfoContainer,Disposable {


	void initComponents();

	ImageProcessingService getImageProcessingService();

	@Override
	void dispose();

}
