package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.SourceType;

/**
 * 服务类型分析器
 * <p>根据服务的描述信息分析出服务的类型</p>
 */
public interface SourceTypeAnalyzer {

	/**
	 * 分析服务类型
	 *
	 * @param info 描述服务的信息
	 * @return 服务类型，无法识别时为 null
	 */
	SourceType analyse(Object[] info);
}
