/*
 * Converts objects to and from Java serialization streams. toStream serializes a Serializable
 * object into an in-memory byte stream. toObject reads one object back from a stream or a byte
 * array, and when the object read is itself a byte array it deserializes that array again. Read
 * and write failures are logged as warnings and yield null. A null class or a non-serializable
 * object raises IllegalArgumentException instead.
 */
package com.torrerio.services.rest.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.util.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class JavaStreamConverter {
    private static final String STREAM_CLOSE_FAILED_KEY = "Stream.close.failed";

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.commons");

    /**
     * The logger uses a message conveyor for the default locale, separate from resourceManager.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(JavaStreamConverter.class);


    /**
     * Read an object from the java InputStream. If the object read is a byte array, it is deserialized again.
     * The input stream is closed afterwards; on read failure null is returned.
     *
     * @param inputStream
     * @param clz must not be null
     * @param <T>
     * @return
     */
    public <T> T toObject(InputStream inputStream, Class<T> clz) {
        // A null stream returns null before the class is checked, and nothing is closed.
        if (inputStream == null) return null;
        if (clz == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null", "clz"));
        }
        ObjectInputStream objectInputStream = null;
        Object object;
        try {
            objectInputStream = new ObjectInputStream(inputStream);
            // Reads exactly one object; any bytes after it are ignored.
            object = objectInputStream.readObject();

            if (object instanceof byte[]) {
                // Recursion unwraps byte arrays nested to any depth until a non-array object
                // appears.
                return toObject(((byte[]) object), clz);
            }
            // The cast is unchecked, so a mismatched type surfaces as ClassCastException where the
            // caller uses the result.
            return (T) object;

        } catch (IOException e) {
            // Only the cause is logged, and it may be null. Control then falls through to return
            // null.
            logger.warn(e.getMessage(), e.getCause());
        } catch (ClassNotFoundException e) {
            logger.warn(e.getMessage());
        } finally {
            try {
                // The caller's stream is closed on every path, including the successful return.
                inputStream.close();
            } catch (IOException e) {
                logger.warn(ResourceManager.getCommontypesResource().getMessage(STREAM_CLOSE_FAILED_KEY), e);
            }
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    logger.warn(ResourceManager.getCommontypesResource().getMessage(STREAM_CLOSE_FAILED_KEY), e);
                }
            }
        }
        return null;
    }

    /**
     * Write the given serializable object to a java InputStream.
     */
    public InputStream toStream(Object obj) {
        if (obj == null) return null;
        InputStream is = null;
        // Only the runtime class is checked. A non-serializable field later fails inside
        // writeObject, which is logged and returns null.
        if (!Serializable.class.isAssignableFrom(obj.getClass())) {
            throw new IllegalArgumentException(resourceManager.getMessage("JavaStreamConverter.toStream.Unserializable",
                    obj.getClass().toString()));
        }
        ByteArrayOutputStream outputByteStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(outputByteStream);
            objectOutputStream.writeObject(obj);
            byte[] byteArr = outputByteStream.toByteArray();
            is = new ByteArrayInputStream(byteArr);
            return is;
        } catch (IOException e) {
            logger.warn(e.getMessage(), e.getCause());
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    logger.warn(ResourceManager.getCommontypesResource().getMessage(STREAM_CLOSE_FAILED_KEY), e);
                }
            }
            if (is != null) {
                try {
                    // Closing a ByteArrayInputStream has no effect, so the returned stream remains
                    // readable.
                    is.close();
                } catch (IOException e) {
                    logger.warn(ResourceManager.getCommontypesResource().getMessage(STREAM_CLOSE_FAILED_KEY), e);
                }
            }
        }
        return null;
    }


    /**
     * Wraps the bytes in a stream. A null array returns null without checking clz.
     */
    public <T> T toObject(byte[] byteArr, Class<T> clz) {
        if (byteArr == null) return null;
        return toObject(new ByteArrayInputStream(byteArr), clz);
    }
}
