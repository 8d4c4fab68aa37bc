/*
 * Converts between objects of one fixed JAXB-bound class and XML text in a column. Writing
 * marshals the parameter with a JAXBContext built for that class into formatted UTF-8 XML and
 * stores it as a string. Each read overload fetches the column string and hands it to fromXml,
 * which unmarshals it through a StAX reader. Writes fail the statement on error, while reads log
 * the error and return null.
 */
package com.torrerio.iportal.web.database.typehandler;

import com.google.common.base.Charsets;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.slf4j.cal10n.LocLogger;

/**
 * 实现对象和数据库字段XML之间的转换，作为参数存储时使用JAXB将对象转换为XML后存储
 * 读取时将通过JDBC类型获取到的XML数据解析为对象
 *
 * @param <E>
 */
public class XMLTypeHandler<E> extends BaseTypeHandler<E> {

    /**
     * Shared localized logger, used for both marshalling and unmarshalling failures.
     */
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(XMLTypeHandler.class, resourceManager);

    /**
     * Class used to build a JAXBContext on every read and write; the constructor rejects null, so
     * both paths have a class.
     */
    private Class<E> type;

    public XMLTypeHandler(Class<E> type) {
        if (type == null) {
            throw new IllegalArgumentException("Type argument cannot be null");
        }
        this.type = type;
    }

    @Override
    public E getNullableResult(ResultSet rs, String columnName) throws SQLException {
        String xml = rs.getString(columnName);
        return fromXml(xml, type);
    }

    @Override
    public E getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        String xml = rs.getString(columnIndex);
        return fromXml(xml, type);
    }

    @Override
    public E getNullableResult(CallableStatement callableStatement, int columnIndex) throws SQLException {
        String xml = callableStatement.getString(columnIndex);
        return fromXml(xml, type);
    }

    @Override
    public void setNonNullParameter(PreparedStatement ps, int i, Object Parameter, JdbcType jdbcType)
            throws SQLException {
        // A marshalling failure is logged and fails the statement, so existing data is not
        // overwritten with an empty string.
        String xml = StringUtils.EMPTY;
        try {
            // A new JAXBContext is built on each call. The parameter must be an instance that JAXB
            // can marshal for this class.
            JAXBContext jaxbContext = JAXBContext.newInstance(type);
            Marshaller marshaller = jaxbContext.createMarshaller();
            // Formatted output adds line breaks and indentation, so the column holds
            // pretty-printed XML.
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.setProperty(Marshaller.JAXB_ENCODING, Charsets.UTF_8.name());
            // Option utility that marshals a JAXB element into a XML string using UTF-8 as
            // encoding
            try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
                marshaller.marshal(Parameter, os);
                // Decoding with UTF-8 matches the encoding set on the marshaller, so the XML
                // declaration and the characters agree.
                xml = os.toString(Charsets.UTF_8.name());
            }
        } catch (JAXBException | IOException e) {
            logger.warn(e.getMessage(), e);
            throw new SQLException(e.getMessage(), e);
        }
        ps.setString(i, xml);
    }

    @SuppressWarnings("unchecked")
    private E fromXml(String xml, Class<E> type) {
        if (StringUtils.isBlank(xml)) {
            return null;
        }
        try {
            Unmarshaller unmarshaller = JAXBContext.newInstance(type).createUnmarshaller();
            try (InputStream in = new ByteArrayInputStream(xml.getBytes(Charsets.UTF_8.name()))) {
                XMLInputFactory xif = XMLInputFactory.newFactory();
                // 禁用 AE 漏洞（XML processor are vulnerable to external entity file disclosure）
                xif.setProperty("javax.xml.stream.isSupportingExternalEntities", false);
                // XMLInputFactory 创建 XMLStreamReader
                XMLStreamReader xsr = xif.createXMLStreamReader(in);
                // The unmarshalled object is cast to E without a runtime check, so a type mismatch
                // shows up only where the caller uses the value.
                return (E) unmarshaller.unmarshal(xsr);
            }
        } catch (JAXBException | IOException | XMLStreamException e) {
            // Read failures are logged and swallowed, so a malformed column reads as null instead
            // of aborting the query.
            logger.warn(e.getMessage(), e);
        }
        return null;
    }

}
