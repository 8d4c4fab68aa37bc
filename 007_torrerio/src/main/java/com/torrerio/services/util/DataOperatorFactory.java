/*
 * Chooses and builds the DataOperator used for 2D data. The static initializer scans the
 * com.torrerio.services.util package once, when the class loads, for DataOperator classes that
 * carry UseUgo. The one that also carries UseS3 becomes the S3 class, and one without it becomes
 * the plain class; if several match, the last one listed wins. new2DDataOperatorInstance then
 * returns one of these, a LocalFileDataOperator, or null. It decides from the product type, an
 * environment flag, the compact flag and whether S3 settings are given.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.S3ConnectionInfo;
import com.torrerio.services.components.spi.UseS3;
import com.torrerio.services.components.spi.UseUgo;

import java.io.IOException;
import java.util.List;

import org.slf4j.cal10n.LocLogger;

public class DataOperatorFactory {
    private static final LocLogger log = LogUtil.getLocLogger(DataOperatorFactory.class, ResourceManager
            .getCommontypesResource());
    /**
     * Written only by scanOperatorClasses, so it stays null if the scan fails or finds no matching
     * class.
     */
    private static volatile Class<DataOperator> ugoOperatorClass;
    private static volatile Class<DataOperator> s3OperatorClass;

    static {
        scanOperatorClasses();
    }

    /**
     * 根据 isCompactStructure 和 S3ConnectionInfo 创建不同的 2D 数据操作对象
     *
     * @param s3
     * @param isCompactStructure
     *            是否为紧凑结构
     *
     * @return 紧凑结构下，配置了 s3 时返回带 {@code UseS3} 注解的操作对象，否则返回带 {@code UseUgo} 注解的操作对象；
     *         非紧凑结构且未配置 s3 时返回 {@code LocalFileDataOperator}；其他情况返回 null
     *
     */
    public static DataOperator new2DDataOperatorInstance(S3ConnectionInfo s3,
            Boolean isCompactStructure) {
        DataOperator dataOperator = null;
        // An iEdge product or a true ICN_NO_UGO_ISERVER flag returns null before the other
        // arguments are looked at.
        if (ProductTypeUtil.ProductType.iEdge.equals(ProductTypeUtil.getProductType())
                || ICNConstants.isEnvTrue("ICN_NO_UGO_ISERVER")) {
            dataOperator = null;
        } else if (isCompactStructure) {
            if (s3 != null) {
                dataOperator = Tool.safeNewInstance(s3OperatorClass);
                // The S3 class must extend AbstractS3DataOperator, because the instance is cast to
                // it to receive the connection settings.
                if (dataOperator != null) {
                    ((AbstractS3DataOperator) dataOperator).setS3ConnectionInfo(s3);
                }
            } else {
                dataOperator = Tool.safeNewInstance(ugoOperatorClass);
            }
        } else {
            // A non-compact structure with S3 settings falls through and returns null.
            if (null == s3) {
                dataOperator = new LocalFileDataOperator();
            }
        }
        return dataOperator;
    }

    private static void scanOperatorClasses() {
        try {
            List<Class<DataOperator>> classes = Tool.listClasses("com.torrerio.services.util",
                    DataOperator.class);
            for (Class<?> clazz : classes) {
                if (clazz.isAnnotationPresent(UseUgo.class)) {
                    if (clazz.isAnnotationPresent(UseS3.class)) {
                        s3OperatorClass = (Class<DataOperator>) clazz;
                    } else {
                        ugoOperatorClass = (Class<DataOperator>) clazz;
                    }
                }
            }
        } catch (IOException e) {
            // The IOException is only logged, so the class still loads and both operator fields
            // stay null.
            log.warn("listClasses com.torrerio.services.util ioException ,and msg is " + e.getMessage());
        }
    }
}
