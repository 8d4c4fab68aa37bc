package com.torrerio.server.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * iServer中通用资源文件。
 *
 */
@BaseName("com.torrerio.server.api.ServerCommon")
@LocaleData(defaultCharset = "UTF-8", value = @Locale("zh_CN"))
public enum ServerCommonResource {
	/** 不是GB2312字符集编码 */
	NotGB2312Encoding,
	/** 向master报告worker失败*/
	SparkWorkerServer_StartSparkWorkerTask_connectFailed,
}
