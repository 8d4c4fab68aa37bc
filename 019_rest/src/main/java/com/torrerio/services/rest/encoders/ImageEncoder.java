/*
 * Wraps image content given as a File, a URL or a byte array in a Restlet InputRepresentation
 * tagged with the requested media type. The object's runtime type decides where the stream comes
 * from. A failure to open the source becomes an IllegalArgumentException with a localized message
 * from the shared resource manager, and any other input gives null.
 */
package com.torrerio.services.rest.encoders;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.util.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.restlet.data.MediaType;
import org.restlet.representation.InputRepresentation;
import org.restlet.representation.Representation;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 图片类型资源编码器，实现将java图片对象输出为指定类型的图片。
 * <p>
 * 该编码器支持将{@link java.io.File}、{@link java.net.URL}或byte[]类型的对象输出为相应的图片。
 */
public class ImageEncoder extends Encoder {
	
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

	/**
	 * 日志记录器工厂。
	 */
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(
			messageConveyor);

	/**
	 * 日志记录器。
	 */
	private static LocLogger logger = loggerFactory
			.getLocLogger(ImageEncoder.class);
	
	/**
	 * Shared by all instances; it supplies the localized texts for the exception messages below.
	 */
	private static ResourceManager resourceManager = new ResourceManager(
			"resource/rest");

	@Override
	protected List<MediaType> createSupportedMediaTypes() {
		// Six types are returned: BMP, GIF, JPEG under both image/jpeg and image/jpg, PNG and
		// WebP.
		List<MediaType> supportedMediaTypes = new ArrayList<MediaType>();
		supportedMediaTypes.add(MediaType.IMAGE_BMP);
		supportedMediaTypes.add(MediaType.IMAGE_GIF);
		supportedMediaTypes.add(MediaType.IMAGE_JPEG);
		supportedMediaTypes.add(new MediaType("image/jpg"));
		supportedMediaTypes.add(MediaType.IMAGE_PNG);
		supportedMediaTypes.add(new MediaType("image/webp"));
		return supportedMediaTypes;
	}

	/**
	 * 把java对象编码为Representation对象的方法。
	 * 
	 * @param mediaType
	 *            输出媒体类型。
	 * @param resourceObj
	 *            输出的java对象，允许的类型有：File、URL、byte[]。
	 * @return 编码得到的Reprsentation对象。
	 */
	@Override
	public Representation toRepresentation(MediaType mediaType, Object resourceObj) {
		InputRepresentation representation = null;
		if(null != resourceObj){
			if (resourceObj instanceof File) {
				File imageFile = (File) resourceObj;
				// A file that does not exist is not an error: the method falls through and returns
				// null.
				if (imageFile.exists()) {
					try {
						// The opened stream is not closed here; it stays open for the
						// representation to read.
						FileInputStream is = new FileInputStream(imageFile);
						representation = new InputRepresentation(is, mediaType);
					} catch (Exception e) {
						throw new IllegalArgumentException(
								resourceManager.getMessage(
										"newFileInputStream.failed",
										imageFile.getAbsolutePath()), e);
					}
				}
			} else if (resourceObj instanceof URL) {
				URL resourceURL = (URL) resourceObj;
				InputStream inputStream = null;
				try {
					// The URL's stream is opened at once, so an unreachable resource fails here as
					// an IllegalArgumentException that carries the URL text.
					inputStream = resourceURL.openStream();
				} catch (IOException e) {
					throw new IllegalArgumentException(
							resourceManager
									.getMessage(
											"ImageEncoder.toRepresentation.url.openStream.failed",
											resourceURL.toString()), e);
				}
				representation = new InputRepresentation(inputStream, mediaType);
			} else if (resourceObj instanceof byte[]) {
				// ByteArrayInputStream wraps the array without copying it, so changes made to the
				// array before writing show in the output.
				byte[] resourceBytes = (byte[]) resourceObj;
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
						resourceBytes);
				representation = new InputRepresentation(
						byteArrayInputStream, mediaType);
			}
		}
		// Null for a null input, a missing file, or any type other than File, URL or byte[].
		return representation;
	}
}
