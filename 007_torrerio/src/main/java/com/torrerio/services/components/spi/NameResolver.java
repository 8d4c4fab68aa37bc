/*
 * Creates an object from a class name read out of a text stream. resolve reads every line, skips
 * blank lines and lines starting with '#', and for each remaining line loads the named class and
 * calls its no-arg constructor. The object from the last such line is the one returned. On a
 * lookup, instantiation, access, read or null-pointer failure, resolve logs the error and returns
 * whatever object was built before the failure, or null. The reader is closed on every path
 * through the finally block.
 */
package com.torrerio.services.components.spi;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.util.ResourceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class NameResolver implements Resolver<Object> {
    private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    LocLogger logger = loggerFactory.getLocLogger(this.getClass());
    private static ResourceManager resourceManager = new ResourceManager("resource/components_spi");
    /**
     * One message key shared by every failure path in resolve.
     */
    private final static String parseErrorMessageKey = "parseObject.fromInputStream.error";

    public Object resolve(InputStream input) {
        BufferedReader bufferedReader = null;
        // No charset is given, so the stream is decoded with the platform default charset.
        bufferedReader = new BufferedReader(new InputStreamReader(input));
        Object obj = null;

        try {
            String str;
            while ((str = bufferedReader.readLine()) != null) {
                String strTmp = str.trim();
                if (!strTmp.startsWith("#") && !"".equals(strTmp)) {
                    // Example: the lines 'com.a.A' then 'com.b.B' create both objects but return
                    // only the B instance; if com.b.B cannot be found, the A instance is returned
                    // after a warning.
                    obj = Class.forName(strTmp.trim()).newInstance();
                }
            }
            return obj;
        } catch (ClassNotFoundException e) {
            logger.warn(resourceManager.getMessage(parseErrorMessageKey, e.getMessage()),
                    e.getCause());
            return obj;
        } catch (InstantiationException e) {
            logger.warn(resourceManager.getMessage(parseErrorMessageKey, e.getMessage()),
                    e.getCause());
            return obj;
        } catch (IllegalAccessException e) {
            logger.warn(resourceManager.getMessage(parseErrorMessageKey, e.getMessage()),
                    e.getCause());
            return obj;
        } catch (IOException e) {
            logger.warn(resourceManager.getMessage(parseErrorMessageKey, e.getMessage()),
                    e.getCause());
            return obj;
        } catch (NullPointerException e) {
            // Null-pointer failures are logged only at debug level, unlike the warnings above.
            logger.debug(resourceManager.getMessage(parseErrorMessageKey, e.getMessage()),
                    e.getCause());
            return obj;
        } finally {
            try {
                // closeQuietly swallows close errors; it runs after any of the returns above and
                // also closes the caller's stream.
                IOUtils.closeQuietly(bufferedReader);
            } catch (NullPointerException e) {
                logger.debug(resourceManager.getMessage("openReadObject.fromInputStream.exc",
                        e.getMessage()), e.getCause());
            }

        }
    }
}
