/*
 * Exposes the server's available service instances as a CSW 2.0.2 catalogue. service sends a POST
 * body to DescribeRecord when it holds a DescribeRecord element and to GetRecords otherwise, and
 * accepts other methods only as a DescribeRecord KVP request. Every OGCException is answered with
 * a hand-written OWS exception report and status 400. Successful results are JAXB elements,
 * marshalled as formatted UTF-8 XML through one shared JAXBContext built on first use. GetRecords
 * reads instance names from the Server kept in the servlet context, sorts them and returns one
 * page of brief or summary records.
 */
package com.torrerio.services.csw;

import com.torrerio.server.api.Server;
import com.torrerio.services.OGCException;
import com.torrerio.services.csw.impl.GenerateRecordsByPOST;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.utils.CSWTool;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.namespace.QName;

import net.opengis.csw.v_2_0_2.AbstractRecordType;
import net.opengis.csw.v_2_0_2.BriefRecordType;
import net.opengis.csw.v_2_0_2.DescribeRecordType;
import net.opengis.csw.v_2_0_2.ElementSetType;
import net.opengis.csw.v_2_0_2.GetRecordsResponseType;
import net.opengis.csw.v_2_0_2.GetRecordsType;
import net.opengis.csw.v_2_0_2.ObjectFactory;
import net.opengis.csw.v_2_0_2.QueryType;
import net.opengis.csw.v_2_0_2.RequestStatusType;
import net.opengis.csw.v_2_0_2.SearchResultsType;
import net.opengis.csw.v_2_0_2.SummaryRecordType;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.hisrc.dc.elements.v_1_1.SimpleLiteral;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 服务目录（/services.csw）的 CSW 2.0.2 接口：DescribeRecord（GET 的 KVP 或 POST 的 XML）与 GetRecords（POST 的 XML）。
 * 目录中的记录是服务器上可用的服务实例：标识与标题为实例名，类型为 service，关联为服务地址；按实例名排序后分页。
 */
public class CSWServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static final String CSW_NAMESPACE = "http://www.opengis.net/cat/csw/2.0.2";

    /**
     * Servlet context attribute holding the Server; when it is missing, the catalogue is empty
     * instead of failing.
     */
    private static final String SERVER_ATTRIBUTE = "com.torrerio.server.host.webapp.server";

    private static final ObjectFactory CSW = new ObjectFactory();

    private static final org.hisrc.dc.elements.v_1_1.ObjectFactory DC = new org.hisrc.dc.elements.v_1_1.ObjectFactory();

    /**
     * Built once on first marshal and then shared; volatile makes the assigned context visible to
     * other request threads.
     */
    private static volatile JAXBContext jaxbContext;

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Object result;
        try {
            // The method is compared ignoring case, and every non-POST method, not only GET, goes
            // to the KVP branch.
            if ("POST".equalsIgnoreCase(request.getMethod())) {
                Document document = XMLTool.parse(request.getInputStream());
                if (CSWTool.getChildNode(document, new String[] {"DescribeRecord", "csw:DescribeRecord"}) != null) {
                    Node root = document.getDocumentElement();
                    List<String> typeNames = new ArrayList<String>();
                    // The text content of each TypeName node that XMLTool returns under the root
                    // becomes one type name.
                    for (Node typeName : XMLTool.getChildNodes(root, "TypeName")) {
                        typeNames.add(typeName.getTextContent());
                    }
                    result = describeRecord(typeNames);
                } else {
                    result = getRecords(new GenerateRecordsByPOST(document), request);
                }
            } else if ("DescribeRecord".equalsIgnoreCase(parameter(request, "request"))) {
                String typeName = parameter(request, "typeName");
                List<String> typeNames = new ArrayList<String>();
                if (StringUtils.isNotBlank(typeName)) {
                    // A comma list such as csw:Record,csw:SummaryRecord gives two names, which are
                    // not trimmed; a missing or blank typeName leaves the list empty.
                    for (String name : typeName.split(",")) {
                        typeNames.add(name);
                    }
                }
                result = describeRecord(typeNames);
            } else {
                // Any other request value is rejected as OperationNotSupported with locator
                // request; a missing value appears as null in the message.
                throw new OGCException(false, "Operation " + parameter(request, "request") + " is not supported",
                        "OperationNotSupported", "request");
            }
        } catch (OGCException e) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            response.setContentType("text/xml;charset=utf-8");
            // The code falls back to NoApplicableCode when blank, the locator attribute is written
            // only when non-blank, and both locator and message are XML-escaped.
            response.getWriter().write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<ExceptionReport xmlns=\"http://www.opengis.net/ows\" version=\"1.0.0\">\n"
                    + "  <Exception exceptionCode=\"" + StringUtils.defaultIfBlank(e.getCode(), "NoApplicableCode") + "\""
                    + (StringUtils.isBlank(e.getLocator()) ? "" : " locator=\"" + StringEscapeUtils.escapeXml10(e.getLocator()) + "\"")
                    + ">\n    <ExceptionText>" + StringEscapeUtils.escapeXml10(e.getMessage()) + "</ExceptionText>\n"
                    + "  </Exception>\n</ExceptionReport>\n");
            return;
        }
        response.setContentType("text/xml;charset=utf-8");
        try {
            Marshaller marshaller = context().createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            marshaller.marshal(result, response.getOutputStream());
        } catch (JAXBException e) {
            // JAXB failures are rethrown as IOException, the only checked exception service
            // declares.
            throw new IOException(e.getMessage(), e);
        }
    }

    /** KVP 参数，名称不区分大小写。 */
    private static String parameter(HttpServletRequest request, String name) {
        for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name) && entry.getValue().length > 0) {
                return entry.getValue()[0];
            }
        }
        return null;
    }

    /**
     * Each requested type becomes a QName in the CSW namespace, with the local part that
     * CSWTool.getName yields; the response body comes from GenerateDescribeRecord.
     */
    private static JAXBElement<?> describeRecord(List<String> typeNames) throws OGCException {
        DescribeRecordType describeRecord = new DescribeRecordType();
        for (String typeName : typeNames) {
            describeRecord.getTypeName().add(new QName(CSW_NAMESPACE, CSWTool.getName(typeName)));
        }
        return CSW.createDescribeRecordResponse(new GenerateDescribeRecord().execute(describeRecord));
    }

    private JAXBElement<?> getRecords(GenerateRecordsByPOST generator, HttpServletRequest request) throws OGCException {
        // init runs before the filter and parameters are read from the generator.
        generator.init();
        // The catalogue does no filtering, so any constraint is refused with InvalidParameterValue
        // on locator Constraint.
        if (generator.getFilterExpression() != null) {
            throw new OGCException(false, "Constraint is not supported by the service catalog", "InvalidParameterValue",
                    "Constraint");
        }
        GetRecordsType parameter = generator.getParameter();
        Server server = (Server) getServletContext().getAttribute(SERVER_ATTRIBUTE);
        // The TreeSet sorts names in natural String order and drops duplicates, so the same
        // instance set pages the same way on each request.
        List<String> names = new ArrayList<String>(server == null ? new TreeSet<String>()
                : new TreeSet<String>(server.listAvailableServiceInstances().keySet()));
        // Positions are 1-based, and start is at least 1. Example: with 25 names, start 11 and
        // maxRecords 10 give end 20, 10 returned and nextRecord 21; start 21 gives end 25, 5
        // returned and nextRecord 0; start 30 gives 0 returned.
        int start = parameter.getStartPosition() == null ? 1 : Math.max(1, parameter.getStartPosition().intValue());
        int end = Math.min(names.size(), start - 1 + parameter.getMaxRecords().intValue());
        // Summary is the default unless the query names an element set; record() builds brief
        // records only for BRIEF, so FULL also yields summary records.
        ElementSetType elementSet = ElementSetType.SUMMARY;
        if (parameter.getAbstractQuery() != null && parameter.getAbstractQuery().getValue() instanceof QueryType) {
            QueryType query = (QueryType) parameter.getAbstractQuery().getValue();
            if (query.getElementSetName() != null && query.getElementSetName().getValue() != null) {
                elementSet = query.getElementSetName().getValue();
            }
        }
        SearchResultsType results = new SearchResultsType();
        results.setElementSet(elementSet);
        results.setNumberOfRecordsMatched(BigInteger.valueOf(names.size()));
        results.setNumberOfRecordsReturned(BigInteger.valueOf(Math.max(0, end - start + 1)));
        results.setNextRecord(BigInteger.valueOf(end < names.size() ? end + 1 : 0));
        // Records are added only when the result type is not HITS; a null type becomes the string
        // null here and still returns records, while the counts above are set either way.
        if (!"HITS".equals(String.valueOf(parameter.getResultType()))) {
            // The base URL is the request URL with a trailing .csw removed and a slash added, e.g.
            // …/services.csw becomes …/services/, and each summary relation appends the instance
            // name to it.
            String servicesURL = request.getRequestURL().toString().replaceFirst("\\.csw$", "") + "/";
            for (int i = start - 1; i < end; i++) {
                results.getAbstractRecord().add(record(names.get(i), servicesURL, elementSet));
            }
        }
        GetRecordsResponseType response = new GetRecordsResponseType();
        response.setRequestId(parameter.getRequestId());
        RequestStatusType status = new RequestStatusType();
        try {
            // The status timestamp is the current time in the default time zone; a DatatypeFactory
            // failure is reported as an OGCException.
            status.setTimestamp(DatatypeFactory.newInstance().newXMLGregorianCalendar(new GregorianCalendar()));
        } catch (DatatypeConfigurationException e) {
            throw new OGCException(e);
        }
        response.setSearchStatus(status);
        response.setSearchResults(results);
        response.setVersion("2.0.2");
        return CSW.createGetRecordsResponse(response);
    }

    /**
     * Brief records carry identifier, title and type; any other element set gets a summary record,
     * which also links the service URL as relation.
     */
    private static JAXBElement<? extends AbstractRecordType> record(String name, String servicesURL, ElementSetType elementSet) {
        if (ElementSetType.BRIEF.equals(elementSet)) {
            BriefRecordType brief = new BriefRecordType();
            brief.getIdentifier().add(DC.createIdentifier(literal(name)));
            brief.getTitle().add(DC.createTitle(literal(name)));
            brief.setType(literal("service"));
            return CSW.createBriefRecord(brief);
        }
        SummaryRecordType summary = new SummaryRecordType();
        summary.getIdentifier().add(DC.createIdentifier(literal(name)));
        summary.getTitle().add(DC.createTitle(literal(name)));
        summary.setType(literal("service"));
        summary.getRelation().add(DC.createRelation(literal(servicesURL + name)));
        return CSW.createSummaryRecord(summary);
    }

    private static SimpleLiteral literal(String value) {
        SimpleLiteral literal = new SimpleLiteral();
        literal.getContent().add(value);
        return literal;
    }

    /**
     * Created from the generated CSW 2.0.2 package with this class's loader and reused for every
     * later call.
     */
    private static JAXBContext context() throws JAXBException {
        if (jaxbContext == null) {
            jaxbContext = JAXBContext.newInstance("net.opengis.csw.v_2_0_2", CSWServlet.class.getClassLoader());
        }
        return jaxbContext;
    }
}
