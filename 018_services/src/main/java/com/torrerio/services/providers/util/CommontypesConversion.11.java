package com.torrerio.services.providers.util;

import com.torrerio.data.BoundingBox;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldType;
import com.torrerio.data.JoinItems;
import com.torrerio.data.Size2D;
import com.torrerio.mapping.MapOverlapDisplayedOptions;
import com.torrerio.services.components.commontypes.BoundingBox3D;
import com.torrerio.services.components.commontypes.CodeInfo;
import com.torrerio.services.components.commontypes.JoinItem;
import com.torrerio.services.components.commontypes.JoinType;
import com.torrerio.services.components.commontypes.OverlapDisplayedOptions;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.RangeInfo;
import com.torrerio.services.components.commontypes.RangeType;
import com.torrerio.services.components.commontypes.Theme;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.util.ResourceManager;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Commontype 转换工具类
 */
public final class CommontypesConversion {

    /**
     * Message resources are looked up under this class's fully qualified name.
     */
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.providers.util.CommontypesConversion");

    /**
     * 获取网络数据集的子数据集（名称以 "_Node" 结尾）
     */
    private static Dataset getNetworkChildDataset(Datasets datasets, String datasetName) {
        DatasetVector Dataset = null;
        if (datasets != null && datasetName != null && !datasets.contains(datasetName)) {
            // lastIndexOf takes the final suffix, so "A_Node_Node" gives the parent "A_Node".
            int index = datasetName.lastIndexOf("_Node");
            if (index != (-1)) {
                String parentDatasetName = datasetName.substring(0, index);
                Dataset parentDataset = datasets.get(parentDatasetName);
                if (parentDataset != null && DatasetType.NETWORK.equals(parentDataset.getType())) {
                    if (parentDataset instanceof DatasetVector) {
                        Dataset = ((DatasetVector) parentDataset).getChildDataset();
                    }
                }
            }
        }
        return Dataset;
    }

    /**
     * 把 UGO 的 Theme 转换为 commontypes 的 Theme
     */
    public static Theme fromUGOTheme(com.torrerio.mapping.Theme smTheme) {
        Theme theme = null;
        if (smTheme != null) {
            theme = getTheme(smTheme);
        }

        return theme;
    }

    /**
     * Types are mapped by enum constant name, so valueOf throws IllegalArgumentException if the
     * UGO field type has no constant of the same name. The argument and its type must not be null.
     */
    public static com.torrerio.services.components.commontypes.FieldInfo fromUGOFieldInfo(FieldInfo ugoFieldInfo) {
        com.torrerio.services.components.commontypes.FieldInfo commonFieldInfo = new com.torrerio.services.components.commontypes.FieldInfo();

        commonFieldInfo.name = ugoFieldInfo.getName();
        commonFieldInfo.caption = ugoFieldInfo.getCaption();
        commonFieldInfo.type = com.torrerio.services.components.commontypes.FieldType
                .valueOf(com.torrerio.services.components.commontypes.FieldType.class, ugoFieldInfo.getType().name());

        commonFieldInfo.defaultValue = ugoFieldInfo.getDefaultValue();
        commonFieldInfo.maxLength = ugoFieldInfo.getMaxLength();
        commonFieldInfo.isRequired = ugoFieldInfo.isRequired();
        commonFieldInfo.isZeroLengthAllowed = ugoFieldInfo.isZeroLengthAllowed();
        commonFieldInfo.isSystemField = ugoFieldInfo.isSystemField();
        return commonFieldInfo;
    }

    /**
     * Returns null, not an empty array, for null or empty input. Every slot always gets a
     * JoinItem; a null source item leaves its fields at their defaults.
     */
    public static JoinItem[] fromUGOJoinItems(JoinItems ugoJoinItems) {
        JoinItem[] commonJoinItems = null;
        if (ugoJoinItems != null && ugoJoinItems.getCount() > 0) {
            int length = ugoJoinItems.getCount();
            commonJoinItems = new JoinItem[length];
            for (int i = 0; i < length; i++) {
                commonJoinItems[i] = new JoinItem();
                com.torrerio.data.JoinItem joinItem = ugoJoinItems.get(i);
                if (joinItem != null) {
                    commonJoinItems[i].foreignTableName = joinItem.getForeignTable();
                    commonJoinItems[i].joinFilter = joinItem.getJoinFilter();
                    if (joinItem.getJoinType() != null) {
                        // 按枚举名称映射连接类型
                        commonJoinItems[i].joinType = JoinType.valueOf(JoinType.class,
                                joinItem.getJoinType().name());

                    }
                }
            }
        }
        return commonJoinItems;
    }

    /**
     * 获取 EPSG code
     */
    public static int getSRSCode(PrjCoordSys prj) {
        int srsCode = 0;
        if (prj != null && prj.type != null && PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.equals(prj.type)) {
            // 经纬度坐标系返回 SRSCode 为 4326
            srsCode = 4326;
        } else if (prj != null) {
            srsCode = getUGOPrjCoordSys(prj).toEPSGCode();
        }
        return srsCode;
    }

    public static WorkspaceConnectionInfo getWorkspaceConnectionInfo(
            com.torrerio.data.WorkspaceConnectionInfo UGOWscInfo) {
        WorkspaceConnectionInfo wscInfo = null;
        if (UGOWscInfo != null) {
            wscInfo = new WorkspaceConnectionInfo();
            wscInfo.server = UGOWscInfo.getServer();
            wscInfo.database = UGOWscInfo.getDatabase();
            wscInfo.driver = UGOWscInfo.getDriver();
            wscInfo.name = UGOWscInfo.getName();
            wscInfo.password = UGOWscInfo.getPassword();
            wscInfo.username = UGOWscInfo.getUser();
            wscInfo.type = UGOWscInfo.getType().name();
            if (wscInfo.type != null) {
                // Locale.ENGLISH keeps the upper-casing independent of the default locale, where a
                // Turkish locale would turn "i" into a dotted capital.
                wscInfo.type = wscInfo.type.toUpperCase(Locale.ENGLISH);
            }
        }
        return wscInfo;
    }

    /**
     * Returns null for null input. The overlap space size maps width to horizontal and height to
     * vertical, matching the reverse conversion below.
     */
    public static OverlapDisplayedOptions fromUGOOverlapDisplayedOptions(MapOverlapDisplayedOptions ugoOverlapDisplayedOpts) {
        OverlapDisplayedOptions opts = null;
        if (ugoOverlapDisplayedOpts != null) {
            opts = new OverlapDisplayedOptions();
            opts.allowPointOverlap = ugoOverlapDisplayedOpts.getAllowPointOverlap();
            opts.allowPointWithTextDisplay = ugoOverlapDisplayedOpts.getAllowPointWithTextDisplay();
            opts.allowTextAndPointOverlap = ugoOverlapDisplayedOpts.getAllowTextAndPointOverlap();
            opts.allowTextOverlap = ugoOverlapDisplayedOpts.getAllowTextOverlap();
            opts.allowThemeGraduatedSymbolOverlap = ugoOverlapDisplayedOpts.getAllowThemeGraduatedSymbolOverlap();
            opts.allowThemeGraphOverlap = ugoOverlapDisplayedOpts.getAllowThemeGraphOverlap();
            opts.horizontalOverlappedSpaceSize = ugoOverlapDisplayedOpts.getOverlappedSpaceSize().getWidth();
            opts.verticalOverlappedSpaceSize = ugoOverlapDisplayedOpts.getOverlappedSpaceSize().getHeight();
        }
        return opts;
    }

    public static MapOverlapDisplayedOptions getUGOOverlapDisplayedOptions(OverlapDisplayedOptions overlapDisplayedOpts) {
        MapOverlapDisplayedOptions ugoOpts = null;
        if (overlapDisplayedOpts != null) {
            ugoOpts = new MapOverlapDisplayedOptions();
            ugoOpts.setAllowPointOverlap(overlapDisplayedOpts.allowPointOverlap);
            ugoOpts.setAllowPointWithTextDisplay(overlapDisplayedOpts.allowPointWithTextDisplay);
            ugoOpts.setAllowTextAndPointOverlap(overlapDisplayedOpts.allowTextAndPointOverlap);
            ugoOpts.setAllowTextOverlap(overlapDisplayedOpts.allowTextOverlap);
            ugoOpts.setAllowThemeGraduatedSymbolOverlap(overlapDisplayedOpts.allowThemeGraduatedSymbolOverlap);
            ugoOpts.setAllowThemeGraphOverlap(overlapDisplayedOpts.allowThemeGraphOverlap);
            ugoOpts.setOverlappedSpaceSize(new Size2D(overlapDisplayedOpts.horizontalOverlappedSpaceSize, overlapDisplayedOpts.verticalOverlappedSpaceSize));
        }
        return ugoOpts;
    }

    /**
     * b, b.lower and b.upper must all be non-null.
     */
    static BoundingBox toUGOBoundingBox(BoundingBox3D b) {
        BoundingBox ugoBounds = new BoundingBox();
        ugoBounds.setLower(new com.torrerio.data.Point3D(b.lower.x, b.lower.y, b.lower.z));
        ugoBounds.setUpper(new com.torrerio.data.Point3D(b.upper.x, b.upper.y, b.upper.z));
        return ugoBounds;
    }

    /**
     * 判断是否为矢量数据集
     */
    public static boolean isVector(Dataset dataset) {
        boolean isVector = false;
        DatasetType type = dataset.getType();

        if (DatasetType.POINT.equals(type) || DatasetType.LINE.equals(type) || DatasetType.REGION.equals(type) ||
                DatasetType.TEXT.equals(type) || DatasetType.NETWORK.equals(type) || DatasetType.LINEM.equals(type) ||
                DatasetType.CAD.equals(type) || DatasetType.TABULAR.equals(type)) {
            isVector = true;
        }
        return isVector;
    }

    /**
     * Null or empty input yields an empty array rather than null.
     */
    public static CodeInfo[] getCodeInfo(com.torrerio.data.CodeInfo[] ugoCodeInfos) {
        if (ArrayUtils.isEmpty(ugoCodeInfos)) {
            return new CodeInfo[0];
        }
        List<CodeInfo> rc = new ArrayList<CodeInfo>();
        // A new SimpleDateFormat per call, because instances are not safe to share between
        // threads. Formatting uses the default time zone.
        SimpleDateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 日期字段日期时间格式只考虑yyyy-MM-dd HH:mm:ss的格式

        for (com.torrerio.data.CodeInfo ugoCodeInfo : ugoCodeInfos) {
            CodeInfo codeInfo = new CodeInfo();
            codeInfo.valueType = com.torrerio.services.components.commontypes.FieldType.valueOf(
                    com.torrerio.services.components.commontypes.FieldType.class, ugoCodeInfo.getValueType().name());
            String value = ugoCodeInfo.getString();
            // 是日期类型
            if (codeInfo.valueType == com.torrerio.services.components.commontypes.FieldType.DATETIME) {
                value = dateTime.format(ugoCodeInfo.getDateTime());
            }
            codeInfo.value = value;
            codeInfo.description = ugoCodeInfo.getDescription();
            rc.add(codeInfo);
        }

        CodeInfo[] codeInfos = new CodeInfo[rc.size()];
        return rc.toArray(codeInfos);
    }

    /**
     * Null or empty input yields an empty array rather than null. Both the range type and the
     * value type are mapped by enum constant name.
     */
    public static RangeInfo[] getRangeInfo(com.torrerio.data.RangeInfo[] ugoRangeInfos) {
        if (ArrayUtils.isEmpty(ugoRangeInfos)) {
            return new RangeInfo[0];
        }
        List<RangeInfo> rc = new ArrayList<RangeInfo>();
        SimpleDateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 日期字段日期时间格式只考虑yyyy-MM-dd HH:mm:ss的格式
        for (com.torrerio.data.RangeInfo ugoRangeInfo : ugoRangeInfos) {
            RangeInfo rangeInfo = new RangeInfo();

            rangeInfo.type = RangeType.valueOf(RangeType.class, ugoRangeInfo.getType().name());

            rangeInfo.valueType = com.torrerio.services.components.commontypes.FieldType
                    .valueOf(com.torrerio.services.components.commontypes.FieldType.class, ugoRangeInfo.getValueType().name());
            String min;
            String max;
            min = String.valueOf(ugoRangeInfo.getMinValue());
            max = String.valueOf(ugoRangeInfo.getMaxValue());
            // 日期类型取日期时间的上下限
            if (rangeInfo.valueType == com.torrerio.services.components.commontypes.FieldType.DATETIME) {
                min = dateTime.format(ugoRangeInfo.getDateTime()[0]);
                max = dateTime.format(ugoRangeInfo.getDateTime()[1]);
            }
            rangeInfo.min = min;
            rangeInfo.max = max;
            rc.add(rangeInfo);
        }
        RangeInfo[] rangeInfos = new RangeInfo[rc.size()];
        return rc.toArray(rangeInfos);
    }

    private static Color toAwtColor(com.torrerio.services.components.commontypes.Color c) {
        if (c != null && c.getAlpha() <= 1) {
            return new Color(c.getRed(), c.getGreen(), c.getBlue(), (c.getAlpha() + 1) % 256);
        }
        return ColorUtil.toSystemColor(c);
    }

    private static com.torrerio.services.components.commontypes.Color fromAwtColor(java.awt.Color c) {
        if (c != null && c.getAlpha() <= 1) {
            return new com.torrerio.services.components.commontypes.Color(c.getRed(), c.getGreen(),
                    c.getBlue(), (c.getAlpha() - 1 + 256) % 256);
        }
        return ColorUtil.from(c);
    }
}
