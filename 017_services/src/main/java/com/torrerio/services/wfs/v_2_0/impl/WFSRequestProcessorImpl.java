/*
 * Handles one WFS 2.0 HTTP request: reads the parameters, fills in GetCapabilities defaults when
 * no request is given, and checks REQUEST, VERSION and SERVICE. It then dispatches by request name
 * to DefaultWFS and encodes the outcome as XML through DefaultWFSXMLEncoder. GetFeature with a
 * JSON output format writes GeoJSON straight to the response. Any OGCException raised while
 * building the result is written as an XML exception report, with an HTTP status taken from its
 * code. setConfig must be called before execute, because the encoder and the WFS are built from
 * the config field on each request.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.OGCException;
import com.torrerio.services.ietf.geojson.FeatureCollection;
import com.torrerio.services.protocols.wfs.v_2_0.WFS20;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.utils.Utils;
import com.torrerio.services.wfs.WFSConfig;
import com.torrerio.services.wfs.commons.WFSRequestProcessor;
import com.torrerio.services.wfs.v_2_0.OperationParameterParser;
import com.torrerio.services.wfs.v_2_0.WFSXMLEncoder;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.opengis.wfs.v_2_0.GetFeatureType;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * wfs协议请求实现类。
 * 
 */
public class WFSRequestProcessorImpl implements WFSRequestProcessor {
  private static final String UTF8_CHARSET = "utf-8";
  private static final String TEXT_XML_TYPE = "text/xml";
  private static final String JSON_FORMAT = "json";
  private static final String APPLICATION_JSON_TYPE = "application/json";
  private static final String CODE_KEY = "code";
  private static final String LOCATOR_KEY = "locator";
  private static final String MESSAGE_KEY = "message";
  /**
   * Localized logger built on a message conveyor for the default locale.
   */
  private static IMessageConveyor messageConveyor=new MessageConveyor(Locale.getDefault());
  private static LocLoggerFactory loggerFactory =new LocLoggerFactory(messageConveyor);
  static LocLogger logger=loggerFactory.getLocLogger(WFSRequestProcessorImpl.class);



  private WFSConfig config;
  /**
   * Passed unchanged to each DefaultWFS created per request.
   */
  private List<Object> components;

  /**
   * 创建WFSRequestProcessorImpl实例。
   *
   * @param components 组件列表
   */
  public WFSRequestProcessorImpl(List<Object> components) {
    this.components = components;
  }

  @Override
  public void execute(HttpServletRequest req, HttpServletResponse resp) {
    String result = null;
    // Built before the try so that the catch can encode the exception with it.
    WFSXMLEncoder encoder = new DefaultWFSXMLEncoder(this.config, req);
    try {
      RequestParameters requestParameters = RequestParameters.fromRequest(req);
      Map<String, String> checkResutlMap = new HashMap<>();
      Map<String, String> requestValue = new HashMap<>();

      // A request with no parameters and no body is served as GetCapabilities for WFS 2.0.0.
      if (requestParameters.getParameters().size() == 0
          && requestParameters.postEntity() == null) {
        requestParameters.getParameters().put("REQUEST", "GetCapabilities");
        requestParameters.getParameters().put("VERSION", "2.0.0");
        requestParameters.getParameters().put("SERVICE", "WFS");
      }
      // Also covers a request that has parameters but no REQUEST value; VERSION and SERVICE are
      // overwritten with the defaults as well.
      if (StringUtils.isEmpty(requestParameters.request())) {
        requestParameters.getParameters().put("REQUEST", "GetCapabilities");
        requestParameters.getParameters().put("VERSION", "2.0.0");
        requestParameters.getParameters().put("SERVICE", "WFS");
      }
      requestValue.put("REQUEST", requestParameters.request());
      requestValue.put("VERSION", requestParameters.version());
      requestValue.put("SERVICE", requestParameters.service());

      // On failure the checker fills the map with the message, code and locator that become the
      // OGCException.
      if (!new WFSRequestCheckerImpl().checkRequest(requestValue, checkResutlMap)) {
        throw new OGCException(false, checkResutlMap.get(MESSAGE_KEY), checkResutlMap.get(CODE_KEY),
            checkResutlMap.get(LOCATOR_KEY));
      }
      WFS20 wfs = new DefaultWFS(components, config);

      OperationParameterParser parser = new DefaultOperationParameterParser(requestParameters);

      // Request names are compared ignoring case, so GETFEATURE and getfeature reach the same
      // branch; an unknown name leaves result null.
      if ("getcapabilities".equalsIgnoreCase(requestParameters.request())) {
        result = encoder.encode(wfs.getCapabilitiesType(req.getRequestURL().toString()));
      } else if ("describefeaturetype".equalsIgnoreCase(requestParameters.request())) {
        result = encoder.encode(wfs.describeFeatureType((parser.describeFeatureTypeParameter())));
      } else if ("getFeature".equalsIgnoreCase(requestParameters.request())) {
        GetFeatureType param = parser.getFeaturePrameter();
        // Only the exact strings json and application/json select GeoJSON; any other format goes
        // to the XML encoder together with the parameters.
        if (JSON_FORMAT.equals(param.getOutputFormat())
            || APPLICATION_JSON_TYPE.equals(param.getOutputFormat())) {
          // This branch writes and closes the response itself and leaves result null; an
          // IOException is only logged.
          try {
            FeatureCollection geojsonptCollection = wfs.getGeojsonFeatureCollection(param);
            Utils.setContentType(resp, APPLICATION_JSON_TYPE, UTF8_CHARSET);
            PrintWriter writer = resp.getWriter();
            writer.write(JsonConverter.toJson(geojsonptCollection));
            writer.flush();
            writer.close();
          } catch (IOException e) {
            logger.error(e.getMessage());
          }
        } else {
          result = encoder.encode(wfs.getFeature(param), param);
        }
      } else if ("transaction".equalsIgnoreCase(requestParameters.request())) {
        result = encoder.encode(wfs.transaction(parser.transactionPrameter()));
      } else if ("getPropertyValue".equalsIgnoreCase(requestParameters.request())) {
        result = encoder.encode(wfs.getPropertyValue(parser.getPropertyValuePrameter()));
      } else if ("listStoredQueries".equalsIgnoreCase(requestParameters.request())) {
        result = encoder.encode(wfs.listStoredQueries());
      } else if ("describeStoredQueries".equalsIgnoreCase(requestParameters.request())) {
        result = encoder.encode(wfs.describeStoredQueries(parser.describeStoredQueriesParameter()));
      }

    } catch (OGCException e) {
      // 异常情况下直接中断
      writeException(resp, e, encoder.encode(e));
      return;
    }

    try {
      // OUTPUTFORMAT is read again from the request. Only the exact value application/json gets
      // the JSON content type; any other value, or none, gets text/xml.
      CharSequence outputFormat = (CharSequence) RequestParameters.fromRequest(req).getParameters().get("OUTPUTFORMAT");

      if (StringUtils.equals(outputFormat, "application/json")) {
        Utils.outputString(resp, result, UTF8_CHARSET, APPLICATION_JSON_TYPE);
      } else {
        Utils.outputString(resp, result, UTF8_CHARSET, TEXT_XML_TYPE);
      }
    } catch (OGCException e) {
      // An OGCException here is rethrown unchecked instead of being written as a report.
      throw new RuntimeException(e);
    }
  }

  /**
   * Writes the encoded report as the body, then sets the status. An exception code that exactly
   * names an ExceptionCode constant maps through toHttpCode; any other code, null included, gives
   * 500.
   */
  private void writeException(HttpServletResponse resp, OGCException exception,
      String exceptionXML) {
    PrintWriter pwrite = null;
    try {
      // exception以xml的方式返回。
      resp.setContentType(TEXT_XML_TYPE + ";" + "charset=" + UTF8_CHARSET);
      pwrite = resp.getWriter();
      pwrite.print(exceptionXML);

      int httpStatus = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;

      if (EnumUtils.isValidEnum(ExceptionCode.class, exception.getCode())) {
        httpStatus =
            EnumUtils.getEnum(ExceptionCode.class, exception.getCode()).toHttpCode();
      }
      resp.setStatus(httpStatus);
      // The Content-Type header is set again, this time without the charset.
      resp.setHeader("Content-Type", TEXT_XML_TYPE);
    } catch (IOException e) {
      logger.error(e.getMessage());
    } finally {
      // Closes the writer even when getWriter or printing fails.
      IOUtils.closeQuietly(pwrite);
    }
  }

  @Override
  public void setConfig(WFSConfig config) {
    this.config = config;

  }
}
