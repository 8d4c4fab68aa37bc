package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.GeoGraphicObject;
import com.torrerio.services.components.commontypes.GetGraphicObjectParameter;
import com.torrerio.services.components.commontypes.SMLInfo;
import com.torrerio.services.components.commontypes.SymbolLib;

import java.util.List;

/**
 * Symbol libraries and SML plot files. File names carry the full .sml suffix, as in plot2010.sml.
 * With overwriteIfExists false, saving over an existing file throws SMLFileExistedException
 * instead of returning false. The flag is a boxed Boolean, so it may arrive as null. deleteSMLFile
 * returns false when the file does not exist. getSMLInfos pages through entries by offset index
 * and count.
 */
public interface PlotProvider {

    /**
     * 获取图例ID集合
     * 
     * @return 图例ID集合
     */
    public int[] getSymbolLibIDs();

    /**
     * 通过指定图例ID获取图例
     * 
     * @param symbolLibId
     *            图例ID
     * @return 图例
     */
    public SymbolLib getSymbolLib(int symbolLibId);

    /**
     * 通过SML标记和数据获取图元对象
     * 
     * @param getGraphicObjectParameter
     *            获取图元对象参数<br>
     *            参数示例：<br>
     *            若通过SML符号号获取图元对象需要传入SML符号所属的图例的图例ID，符号号；<br>
     *            若通过SML位置点号获取，需要传入SML点号所属的图例中的图例ID，符号号，位置点号。<br>
     * @return 图元对象
     */
    public GeoGraphicObject getGraphicObject(GetGraphicObjectParameter getGraphicObjectParameter);

    /**
     * 保存SML内容到SML文件
     * 
     * @param smlFileName
     *            标绘文件名<br>
     *            示例:           plot2010.sml
     * @param smlContent
     *            标绘文件内容（SML符号标记语言）。
     * @param overwriteIfExists
     *            若文件已存在时,是否覆盖到已存在的文件<br>
     *            <ul>
     *            <li>true覆盖，</li>
     *            <li>false抛出SMLFileExistedException错误</li>
     *            </ul>
     * @return 是否SML文件保存成功<br>
     *         <ul>
     *         <li>true表示已保存成功,</li>
     *         <li>false表示保存失败。</li>
     *         </ul>
     */
    public boolean saveAsSMLFile(String smlFileName, String smlContent, Boolean overwriteIfExists);

    /**
     * 通过SML文件名获取SML文件内容
     * 
     * @param smlFileName
     *            可选。标绘文件文件名<br>
     *            示例:           plot2010.sml
     * @return SML内容（字符串）
     */
    public String getSMLFileContent(String smlFileName);

    /**
     * 从数据库中删除指定SML
     *
     * @param smlFileName
     *            可选。标绘文件文件名<br>
     *            示例:           plot2010.sml
     *        需完整sml文件后缀名
     * @return 是否删除SML文件<br>
     *         <ul>
     *         <li>true表示已删除成功,</li>
     *         <li>false表示不存在该文件。</li>
     *         </ul>
     */
    public Boolean deleteSMLFile(String smlFileName);

    /**
     * 通过SML文件名获取SML文件二进制流
     *
     * @param smlFileName
     *            可选。标绘文件文件名<br>
     *            示例:           plot2010.sml
     * @return SML符号文件二进制流
     */
    public byte[] getSMLFileBinary(String smlFileName);

    /**
     * 获取SML信息
     *
     * @param index
     *            偏移量
     * @param count 数量
     * @return SML符号信息集合
     */
    public List<SMLInfo> getSMLInfos(int index, int count);
}
