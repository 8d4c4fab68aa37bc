package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ResourceParameter3D;
import com.torrerio.services.components.commontypes.ResourceResult;

/**
 *  符号输出功能操作规范 <br/>
 */
public interface GeneralSymbol extends ComponentContextAware{
    /**
     * 获取 2D 符号
     *
     * @param symbolParameter   2D 符号参数集合
     *
     * @return 符号的字符串形式
     */
	String getSymbol2D(ResourceParameter symbolParameter);

    /**
     * 获取 3D 符号
     *
     * @param symbolId   3D 符号参数
     *
     * @return 符号数据
     * @throws RealspaceException 3D 服务异常
     */
	ResourceResult getSymbol3D(ResourceParameter3D symbolId) throws RealspaceException;
}
