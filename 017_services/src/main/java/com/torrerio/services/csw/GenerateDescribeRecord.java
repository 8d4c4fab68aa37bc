/*
 * Builds a CSW DescribeRecord response by unmarshalling a fixed template from the config path
 * "/config/csw/DescribeRecord.xml". It then cuts the template's schema components down to the one
 * that matches the request's first type name. A request with no type names gets the whole template
 * back.
 */
package com.torrerio.services.csw;

import com.torrerio.services.OGCException;
import com.torrerio.services.utils.JAXBTools;
import com.torrerio.services.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import net.opengis.csw.v_2_0_2.DescribeRecordResponseType;
import net.opengis.csw.v_2_0_2.DescribeRecordType;
import net.opengis.csw.v_2_0_2.SchemaComponentType;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;

/**
 * 用来根据 DescribeRecord 请求产生对应的 DescribeRecord 响应
 *
 */
public class GenerateDescribeRecord {

    private JAXBTools jaxbTools = new JAXBTools();

    /**
     * @param describeRecordType 描述记录的请求
     * @return 只支持返回目录服务支持的metadata schema
     * @throws OGCException 异常
     */
    public DescribeRecordResponseType execute(DescribeRecordType describeRecordType) throws OGCException {
        InputStream inputStream = Utils.getInputStream("/config/csw/DescribeRecord.xml");
        DescribeRecordResponseType rst = null;
        try {
            // The unmarshaller returns a JAXBElement wrapper, and its value is the response
            // object. A parse failure becomes an OGCException with the code NoApplicableCode.
            JAXBElement jaxbElement = (JAXBElement) jaxbTools.unMarshal(inputStream, "csw");
            rst = (DescribeRecordResponseType) jaxbElement.getValue();
        } catch (JAXBException e) {
            throw new OGCException(false, e.getMessage(), "NoApplicableCode", "", e);
        } finally {
            // The stream is closed on both success and failure.
            IOUtils.closeQuietly(inputStream);
        }
        List<QName> typeNames = describeRecordType.getTypeName();
        // With no type names in the request, every schema component in the template is returned.
        if (rst == null || CollectionUtils.isEmpty(typeNames)) {
            return rst;
        }
        // The components are copied first because the list is cleared in place on the next line
        // and refilled from this copy; without the copy there would be nothing left to pick from.
        List<SchemaComponentType> schemaComponentTypes = new ArrayList<SchemaComponentType>(rst.getSchemaComponent());
        rst.getSchemaComponent().clear();
        // Only the first type name counts, and only its local part is compared, ignoring case, so
        // a QName with local part "record" selects the Record schema.
        String typeName = typeNames.get(0).getLocalPart();
        // The indexes rely on the template listing its components in the order Record,
        // MD_Metadata, Metadata. Any other name leaves the response with no schema component.
        if ("Record".equalsIgnoreCase(typeName)) {
            rst.getSchemaComponent().add(schemaComponentTypes.get(0));
        } else if ("MD_Metadata".equalsIgnoreCase(typeName)) {
            rst.getSchemaComponent().add(schemaComponentTypes.get(1));
        } else if ("Metadata".equalsIgnoreCase(typeName)) {
            rst.getSchemaComponent().add(schemaComponentTypes.get(2));
        }
        return rst;
    }
}
