/*
 * Maps WFS 2.0 feature type QNames to datasets: the QName prefix is the datasource name and the
 * local part is the dataset name. A configured namespace wins when it knows the dataset; otherwise
 * the namespace URI is built from a default base plus the datasource. A single type's description
 * is fetched through a one-name DescribeFeatureType request.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.util.Tool;
import com.torrerio.services.wfs.NamespaceConfig;

import javax.xml.namespace.QName;

import net.opengis.wfs.v_2_0.DescribeFeatureTypeType;

/**
 * WFS 2.0 要素类型名与数据集的对应：类型名的前缀为数据源名、本地名为数据集名。
 */
final class CommonUtil {

    /**
     * The base of the namespace URI used when no configured name exists; the datasource name is
     * appended to it.
     */
    private static final String DEFAULT_NAMESPACE_URL = "http://www.gisvendor.example/";

    private CommonUtil() {
    }

    static DatasetInfo getDatasetInfo(ComponentsWrapper components, QName typeName) throws DataException {
        // This relies on the prefix convention, so a QName whose prefix is not a datasource name
        // will not find its dataset.
        return components.getDatasetInfo(typeName.getPrefix(), typeName.getLocalPart());
    }

    /**
     * 数据集的要素类型名：有命名空间配置时取配置的名称，否则用默认命名空间。
     */
    static QName getNamespace(String datasourceName, String datasetName, NamespaceConfig namespaceConfig) {
        if (namespaceConfig != null) {
            QName name = namespaceConfig.getFeatureTypeName(datasourceName, datasetName);
            // A configured name is used only when the config returns one for this dataset;
            // otherwise the default is built.
            if (name != null) {
                return name;
            }
        }
        // For example, datasource "world" and dataset "Countries" give a QName with prefix
        // "world", local part "Countries" and a namespace of the default base plus "world",
        // encoded by Tool.encodeURLWithUTF8.
        return new QName(Tool.encodeURLWithUTF8(DEFAULT_NAMESPACE_URL + datasourceName), datasetName, datasourceName);
    }

    /**
     * 该类型名的要素类型描述，没有时返回 null。
     */
    static FeatureType getDescribeFeatureType(ComponentsWrapper components, QName typeName) throws OGCException {
        DescribeFeatureTypeType request = new DescribeFeatureTypeType();
        request.getTypeName().add(typeName);
        FeatureType[] featureTypes = new DescribeFeatureType(request, components).execute();
        // Only the first description is used; null when none came back.
        return featureTypes.length > 0 ? featureTypes[0] : null;
    }
}
