/*
 * Builds a ProviderInfo from a UTF-8 descriptor stream of key=value lines, skipping blank lines
 * and lines starting with '#'. resolve drives the read loop, and setProviderAttribute maps each
 * line onto a ProviderInfo property by reflection through BeanUtils, logging and skipping lines it
 * cannot apply. The result is null when UTF-8 decoding is unavailable, when reading fails, or when
 * neither type nor alias was set.
 */
package com.torrerio.services.components.spi;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.util.ResourceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class ProviderInfoResolver implements Resolver<ProviderInfo>{
	private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
	LocLogger logger = loggerFactory.getLocLogger(this.getClass());
	
	private static ResourceManager resourceManager = new ResourceManager("resource/components_spi");
	
	public ProviderInfo resolve(InputStream input) {
		BufferedReader bufferedReader = null;
		
		try {
			// An UnsupportedEncodingException ends resolve with null before any ProviderInfo is
			// created.
			bufferedReader = new BufferedReader(new InputStreamReader(input, "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			logger.warn(resourceManager.getMessage("encoding.utf-8.notSupported"));
			return null;
		}

		// Created before the loop so properties add up across lines; a later line with the same
		// key overwrites the earlier value.
		ProviderInfo providerInfo = new ProviderInfo();
		try {
			String str;
			while ((str = bufferedReader.readLine()) != null) {
				// 去除头尾空格
				String strTmp = str.trim();
				// 跳过注释行和空行
				if (!strTmp.startsWith("#") && !"".equals(strTmp)) {
					setProviderAttribute(providerInfo, strTmp.trim());
				}
			}
		} catch (IOException e) {
			logger.warn(resourceManager.getMessage("ProviderInfoResolver.resolve.parseObject.fromInputStream.error", e.getMessage()),e.getCause());
			// A read error discards the partly filled bean, even if type or alias were already
			// set.
			providerInfo = null;
		} finally {
			try {
                // This also closes the InputStream the caller passed in.
                bufferedReader.close();
            } catch (IOException e) {
                logger.warn(resourceManager.getMessage("openReadObject.fromInputStream.exc",e.getMessage()), e.getCause());
            }
		}
		// Example: a file holding only 'implementation=com.x.Impl' leaves type and alias null, so
		// resolve returns null.
		if (providerInfo != null && providerInfo.getType() == null
		        && providerInfo.getAlias() == null) {
            providerInfo = null;
        }
		return providerInfo;
	}
	
	/**
	 * 解析 key=value 形式的行，并设置到 providerInfo 的对应属性上
	 */
	private void setProviderAttribute(ProviderInfo providerInfo , String tempRow) {
		if (tempRow.indexOf('=') != -1) {
			// 'paramType=' splits to one element because trailing empties are dropped, and 'k=v=w'
			// splits to three; both end in the parse.empty warning.
			String[] array = tempRow.split("=");
			if (array.length == 2) {
			    try {
			        // A setter that throws surfaces here as an InvocationTargetException; it is
			        // logged with its key, and the loop goes on to the next line.
			        BeanUtils.setProperty(providerInfo, array[0], array[1]);
			    }catch (IllegalAccessException e) {
			        logger.warn(resourceManager.getMessage("ProviderInfoResolver.setProviderAttribute.setInfo.error", new String[] {array[0],e.getMessage() }),e.getCause());
			    } catch (InvocationTargetException e) {
			        logger.warn(resourceManager.getMessage("ProviderInfoResolver.setProviderAttribute.setInfo.error", new String[] {array[0],e.getMessage() }),e.getCause());
	            }
				
			} else {
				logger.warn(resourceManager.getMessage("ProviderInfoResolver.setProviderAttribute.parse.empty",array[0]));
			}
		} else {
			logger.warn(resourceManager.getMessage("ProviderInfoResolver.setProviderAttribute.parse.error", tempRow));
		}
	}

}
