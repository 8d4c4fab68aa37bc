/*
 * Turns raw content given as an InputStream, File, URL or byte array into a Restlet
 * InputRepresentation with the requested media type. Its supported list holds only the wildcard
 * media type. Null input is rejected with an IllegalArgumentException, and an unsupported type
 * gives null.
 */
package com.torrerio.services.rest.encoders;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.util.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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
 * 基本类型资源编码器。该编码器负责将InputStream、File、URL、byte[]类型的java对象编码为字面量型的Representation。
 * <p>
 * 该编码器支持将{@link java.io.InputStream}、{@link java.io.File}、{@link java.net.URL}或byte[]类型的java对象输出为字面量。
 */
public class StreamEncoder extends Encoder {
	/**
	 * 国际化资源管理器。
	 */
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

	/**
	 * 日志记录器工厂。
	 */
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);

	/**
	 * 日志记录器。
	 */
	private static LocLogger logger = loggerFactory.getLocLogger(StreamEncoder.class);

	/**
	 * Per-instance message source for the localized exception and log texts.
	 */
	private ResourceManager resourceManager = new ResourceManager(
			"resource/rest");

	
	@Override
	protected List<MediaType> createSupportedMediaTypes() {
		List<MediaType> supportedMediaTypes = new ArrayList<MediaType>();
		supportedMediaTypes.add(MediaType.ALL);
		return supportedMediaTypes;
	}

	/**
	 * 把java对象编码为Representation对象的方法。
	 * 
	 * @param mediaType
	 *            mediaType 输出媒体类型。
	 * @param object
	 *            输出的java对象，允许的类型有：InputStream、File、URL、byte[]。
	 * @return 编码得到的Reprsentation对象。
	 * @throws IllegalArgumentException
	 *             参数为 null。
	 */
	@Override
	public Representation toRepresentation(MediaType mediaType, Object object) {
		// Unlike the image encoder, this encoder treats null as an error instead of returning a
		// null result.
		if (object == null) {
			throw new IllegalArgumentException(
					resourceManager
							.getMessage("StreamEncoder.toRepresentation.argument.encodingObj.null"));
		}
		Representation representation = null;
		InputStream inputStream = null;
		if (object instanceof InputStream) {
			// The caller's stream is used as it is, without buffering or copying, and is read when
			// the representation is written.
			inputStream = (InputStream) object;
			representation = new InputRepresentation(inputStream, mediaType);
		} else if (object instanceof File) {
			File file = (File) object;
			FileInputStream is = null;
			// A file that does not exist fails here through FileNotFoundException, whereas
			// ImageEncoder returns null for it.
			try {
				is = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				// Failure to open the file or URL is logged as a warning and reported to the
				// caller as an exception.
				String message = resourceManager.getMessage(
						"StreamEncoder.toRepresentation.newFileInputStream.failed",
						file.getAbsolutePath());
				logger.warn(message, e);
				throw new IllegalArgumentException(message, e);
			}
			representation = new InputRepresentation(is, mediaType);
		} else if (object instanceof URL) {
			URL url = (URL) object;
			InputStream urlIS = null;
			try {
				// The connection is opened here, so a network failure shows up at encoding time.
				// Unlike the file case, the message does not include the URL.
				urlIS = url.openStream();
			} catch (IOException e) {
				String message = resourceManager
						.getMessage("StreamEncoder.toRepresentation.openURLStream.failed");
				logger.warn(message, e);
				throw new IllegalArgumentException(message, e);
			}
			representation = new InputRepresentation(urlIS, mediaType);
		} else if (object instanceof byte[]) {
			byte[] bytes = (byte[]) object;
			// ByteArrayInputStream wraps the array rather than copying it.
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					bytes);
			representation = new InputRepresentation(byteArrayInputStream,
					mediaType);
		}

		// Null when the object is none of the four supported types.
		return representation;
	}
}
