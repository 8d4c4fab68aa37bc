/*
 * Turns the XML body of a POST GetRecords request into a GetRecordsType and an optional SQL-style
 * filter expression. init must run first: it rejects a missing document and calls parseRequest,
 * which fills both fields that getParameter and getFilterExpression later return. parseRequest
 * validates the root element, copies its attributes, builds a QueryType from the Query child (type
 * names, element names, element set, sort order) and turns an ogc:Filter inside Constraint into a
 * where clause. Bad values stop parsing with an OGCException or with the enum and BigInteger
 * parsing exceptions.
 */
package com.torrerio.services.csw.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.csw.FilterParserCSW;
import com.torrerio.services.csw.FilterReaderCSW;
import com.torrerio.services.ogc.filter.Filter;
import com.torrerio.services.ogc.filter.FilterReader;
import com.torrerio.services.ogc.filter.Parameters;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.utils.CSWTool;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import net.opengis.csw.v_2_0_2.ElementSetNameType;
import net.opengis.csw.v_2_0_2.ElementSetType;
import net.opengis.csw.v_2_0_2.GetRecordsType;
import net.opengis.csw.v_2_0_2.QueryType;
import net.opengis.csw.v_2_0_2.ResultType;
import net.opengis.filter.v_1_1_0.PropertyNameType;
import net.opengis.filter.v_1_1_0.SortByType;
import net.opengis.filter.v_1_1_0.SortOrderType;
import net.opengis.filter.v_1_1_0.SortPropertyType;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 用来解析POST方式的GetRecords请求。
 * 
 */
public class GenerateRecordsByPOST extends AbstractGenerateRecords {
    /**
     * These are the only type names a query may list, matched exactly and with case taken into
     * account.
     */
    private static final String[] typeNameDefaults = { "csw:Record", "Record" };
    /**
     * These are the outputFormat values accepted by validateRequest. A missing outputFormat
     * attribute is also allowed.
     */
    private final static String[] outputFormats = new String[] { "application/xml", "text/xml" };

    private GetRecordsType getRecordsRequest = null;
    private String filterExpression = null;
    /**
     * This is the parsed POST body. It stays null only if the public constructor was given null,
     * which init reports as an error.
     */
    private Document requestDocument;
        
    private GenerateRecordsByPOST(){
    }

    /**
     * Delegates to the private no-argument constructor, then stores the document. No parsing
     * happens until init is called.
     */
    public GenerateRecordsByPOST(Document requestDocument) {
        this();
        this.requestDocument = requestDocument;
    }

    @Override
    public GetRecordsType getParameter() {
        return getRecordsRequest;
    }

    @Override
    public String getFilterExpression() {
        return filterExpression;
    }

    @Override
    public void init() throws OGCException {
        if (requestDocument == null) {
            throw new OGCException("Post entity should be xml");
        }
        parseRequest();
    }

    /**
     * Returns the root element of the request, as the object to be echoed back.
     */
    @Override
    protected Object getEchoedRequestObject() {
        return requestDocument.getDocumentElement();
    }

    /**
     * 解析requestDocument
     * 
     * @throws OGCException
     *             OGCException
     */
    private void parseRequest() throws OGCException {
        // A new request object is built on each parse, so the parameter returned later reflects
        // only the most recent call.
        getRecordsRequest = new GetRecordsType();

        // The root is accepted with or without the csw prefix, and validateRequest rejects the
        // document if neither is found.
        Node rootNode = CSWTool.getChildNode(requestDocument, new String[] { "GetRecords", "csw:GetRecords" });
        validateRequest(rootNode);
        String idStr = XMLTool.getAttribute(rootNode, "requestId");
        if (StringUtils.isNotBlank(idStr)) {
            getRecordsRequest.setRequestId(idStr);
        }
        String resultTypeStr = XMLTool.getAttribute(rootNode, "resultType");
        if (StringUtils.isNotBlank(resultTypeStr)) {
            ResultType result = ResultType.HITS;
            // The attribute is upper-cased to the enum constant name, so "results" becomes
            // RESULTS. An unknown value makes Enum.valueOf throw IllegalArgumentException, and the
            // HITS default above is always overwritten.
            result = Enum.valueOf(ResultType.class, resultTypeStr.toUpperCase());
            getRecordsRequest.setResultType(result);
        }
        String startPositionStr = XMLTool.getAttribute(rootNode, "startPosition");
        if (StringUtils.isNotBlank(startPositionStr)) {
            // A value that is not a number makes the BigInteger constructor throw
            // NumberFormatException.
            getRecordsRequest.setStartPosition(new BigInteger(startPositionStr));
        }
        String maxRecordsStr = XMLTool.getAttribute(rootNode, "maxRecords");
        if (StringUtils.isNotBlank(maxRecordsStr)) {
            getRecordsRequest.setMaxRecords(new BigInteger(maxRecordsStr));
        } else {
            // When maxRecords is absent or blank, the page size defaults to 10.
            getRecordsRequest.setMaxRecords(BigInteger.valueOf(10L));
        }
        // 解析Query对象
        Node queryNode = CSWTool.getChildNode(rootNode, new String[] { "Query", "csw:Query" });
        // Without a Query element, the request carries no abstract query. The constraint lookup
        // below still runs.
        if (queryNode != null) {
            QueryType queryType = new QueryType();
            // 1. 解析type name
            parseTypeNames(queryType, queryNode);
            // 2. 解析element name
            parseElementNames(queryType, queryNode);
            // 3. 解析element set name
            Node elementSetNameNode = CSWTool.getChildNode(queryNode, new String[] { "ElementSetName",
                "csw:ElementSetName" });
            // The text is upper-cased to an ElementSetType constant, so "brief" becomes BRIEF.
            // Unknown text throws IllegalArgumentException.
            if (elementSetNameNode != null) {
                String value = elementSetNameNode.getTextContent();
                ElementSetNameType elementSetNameType = new ElementSetNameType();
                elementSetNameType.setValue(Enum.valueOf(ElementSetType.class, value.toUpperCase()));
                queryType.setElementSetName(elementSetNameType);
            }
            parseSortBy(queryType, queryNode);

            // The query is wrapped under the name "queryType" in the CSW 2.0.2 namespace, which is
            // what setAbstractQuery expects.
            QName qName = new QName("http://www.opengis.net/cat/csw/2.0.2", "queryType");
            JAXBElement<QueryType> jaxbElement = new JAXBElement<QueryType>(qName, QueryType.class, queryType);
            getRecordsRequest.setAbstractQuery(jaxbElement);
        }
        // 4. 解析constraint
        Node constraintNode = CSWTool.getChildNode(queryNode, new String[] { "Constraint", "csw:Constraint" });
        // filterExpression stays null unless Constraint holds an ogc:Filter that the reader turns
        // into a non-null Filter.
        if (constraintNode != null) {
            Node filterNode = XMLTool.getChildNode(constraintNode, "ogc:Filter");
            if (filterNode != null) {
                FilterReader filterReader = new FilterReaderCSW();
                Filter filter = filterReader.read((Element) filterNode);
                if (filter != null) {
                    // The filter is converted to a where-clause string through FilterParserCSW,
                    // with a Parameters object built from null.
                    Parameters filterParams = new Parameters(null);
                    filterExpression = FilterParserCSW.createWhereClause(filter, filterParams);
                }
            }
        }
    }

    /**
     * 解析type name
     * 
     * @param queryType
     *            待封装的queryType
     * @param queryNode
     *            请求结点
     * @throws OGCException
     *             OGCException
     */
    private void parseTypeNames(QueryType queryType, Node queryNode) throws OGCException {
        // typeNames is required. It is looked up as a plain attribute or with the csw prefix, and
        // a blank value is rejected.
        String typeNameStr = CSWTool.getXMLNodeAttribute(queryNode, new String[] { "typeNames", "csw:typeNames" });
        if (StringUtils.isBlank(typeNameStr)) {
            throw new OGCException("parameter typeNames is needed");
        }
        List<QName> qnames = new ArrayList<QName>();
        // 以逗号分隔的类型名，例如 csw:Record,Record
        String[] nameArray = typeNameStr.split(",");
        // Each comma-separated piece is checked as is, without trimming. "csw:Record,Record"
        // passes, but "csw:Record, Record" fails on " Record" with InvalidParameterValue.
        for (String typeName : nameArray) {
            if (!ArrayUtils.contains(typeNameDefaults, typeName)) {
                throw new OGCException(false, String.format("%s cannot be queried!", typeName),
                    "InvalidParameterValue", null);
            }
            QName qName = new QName("http://www.opengis.net/cat/csw/2.0.2", typeName);
            qnames.add(qName);
        }
        queryType.setTypeNames(qnames);
    }

    /**
     * 解析ElementName
     * 
     * @param queryType
     *            待封装的queryType
     * @param queryNode
     *            query node
     */
    private void parseElementNames(QueryType queryType, Node queryNode) {
        // Only csw-prefixed ElementName children are read. With none, an empty list is set.
        Node[] eleNodes = XMLTool.getChildNodes(queryNode, "csw:ElementName");
        List<QName> qnames = new ArrayList<QName>();
        for (int i = 0; eleNodes != null && i < eleNodes.length; i++) {
            // Each name is normalised by CSWTool.getName and placed in the CSW 2.0.2 namespace.
            String name = CSWTool.getName(eleNodes[i].getTextContent());
            QName queryName = new QName("http://www.opengis.net/cat/csw/2.0.2", name);
            qnames.add(queryName);
        }
        queryType.setElementName(qnames);
    }

    /**
     * 解析sort by
     * 
     * @param queryType
     *            待封装的queryType
     * @param queryNode
     *            query node
     */
    private void parseSortBy(QueryType queryType, Node queryNode) {
        // Two forms are accepted. ogc:SortBy holds ogc:SortProperty children, each with
        // ogc:PropertyName and an optional ogc:SortOrder. An unprefixed SortBy uses its own text
        // as the property name and a sortOrder attribute for the direction.
        List<SortPropertyType> sortPropertyList = new ArrayList<SortPropertyType>();
        // ogc:SortBy结点中嵌套ogc:SortProperty
        Node sortByNode = CSWTool.getChildNode(queryNode, new String[] { "ogc:SortBy" });
        if (sortByNode != null) {
            Node[] sortPropertyNodeArray = XMLTool.getChildNodes(sortByNode, "ogc:SortProperty");
            for (int i = 0; sortPropertyNodeArray != null && i < sortPropertyNodeArray.length; i++) {
                Node sortPropertyNode = sortPropertyNodeArray[i];

                // Each SortProperty is expected to contain an ogc:PropertyName child.
                Node propertyName = CSWTool.getChildNode(sortPropertyNode, new String[] { "ogc:PropertyName" });
                String nameStr = propertyName.getTextContent();
                String sortOrderStr = "";

                Node sortOrder = CSWTool.getChildNode(sortPropertyNode, new String[] { "ogc:SortOrder" });
                if (sortOrder != null) {
                    sortOrderStr = sortOrder.getTextContent();
                }
                addSortProperty(sortPropertyList, nameStr, sortOrderStr);
            }
        } else {
            // 无命名空间的SortBy结点，排序方式在sortOrder属性中
            Node sortPropertyNode = CSWTool.getChildNode(queryNode, new String[] { "SortBy" });
            // The unprefixed form is only checked when no ogc:SortBy exists, and it yields at most
            // one sort property.
            if (sortPropertyNode != null) {
                String nameStr = sortPropertyNode.getTextContent();
                String sortOrderStr = "";
                Node sortOrder = sortPropertyNode.getAttributes().getNamedItem("sortOrder");
                if (sortOrder != null) {
                    sortOrderStr = sortOrder.getNodeValue();
                }
                addSortProperty(sortPropertyList, nameStr, sortOrderStr);
            }
        }

        // When no sort property is found, the query is left without a SortBy.
        if (sortPropertyList.size() == 0) {
            return;
        }
        SortByType sortBy = new SortByType();
        sortBy.setSortProperty(sortPropertyList);
        queryType.setSortBy(sortBy);
    }

    /**
     * 添加SortProperty节点
     * 
     * @param sortPropertyList
     *            SortProperty列表
     * @param nameStr
     *            PropertyName
     * @param sortOrderStr
     *            SortOrder
     */
    private void addSortProperty(List<SortPropertyType> sortPropertyList, String nameStr, String sortOrderStr) {
        SortPropertyType sortPropertyType = new SortPropertyType();
        PropertyNameType propertyNameType = new PropertyNameType();
        propertyNameType.setContent(Arrays.asList((java.io.Serializable) CSWTool.getName(nameStr)));
        sortPropertyType.setPropertyName(propertyNameType);
        // Only "DESC", in any case, gives a descending sort. An empty, missing or unknown order
        // such as "" or "down" falls back to ASC.
        if ("DESC".equalsIgnoreCase(sortOrderStr)) {
            sortPropertyType.setSortOrder(SortOrderType.DESC);
        } else {
            sortPropertyType.setSortOrder(SortOrderType.ASC);
        }
        sortPropertyList.add(sortPropertyType);
    }

    /**
     * 验证xml的根节点是否是getRecord,outputformat是否是xml的，outputschema是否是csw
     * 
     * @param rootNode
     *            根节点
     * @throws OGCException
     *             异常
     */
    private void validateRequest(Node rootNode) throws OGCException {
        // A missing GetRecords root means the body is not a GetRecords request at all.
        if (rootNode == null) {
            throw new OGCException("Invalid post entity. GetRecords node not found");
        }
        String outPutFormal = XMLTool.getAttribute(rootNode, "outputFormat");
        // outputFormat is optional, but when present it must exactly equal one of the accepted
        // formats. For example, "text/xml" passes and "text/html" is rejected.
        if (StringUtils.isNotBlank(outPutFormal) && !ArrayUtils.contains(outputFormats, outPutFormal)) {
            throw new OGCException(false, String.format("Outputformat %s not support!", outPutFormal),
                "InvalidParameterValue", null);
        }
        String outPutSchema = XMLTool.getAttribute(rootNode, "outputSchema");
        // outputSchema is optional, but when present it must exactly equal the CSW 2.0.2 namespace
        // URI.
        if (StringUtils.isNotBlank(outPutSchema) && !"http://www.opengis.net/cat/csw/2.0.2".equals(outPutSchema)) {
            throw new OGCException(false, String.format("OutputSchema %s not support!", outPutSchema),
                "InvalidParameterValue", null);
        }
    }
}
