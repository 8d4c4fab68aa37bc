package com.torrerio.services.rest.util;

import com.torrerio.services.rest.commontypes.ResourceConfigList;

/**
 * ResourceFinder. 
 * 
 * <p>ResorceFinder的实现者将从指定路径设置的目录中查找与实现相关的资源配置信息封装成ResourceConfig。<br>
 * ResorceFinder的实现者将类型提供了信息来源的途径，目前支持的途径有
 * jar包和xml配置文件。</p>
 * 
 * 如果需要添加其他资源配置信息来源途径，请按照要求实现该
 * ResourceFinder接口。
 *
 */
public interface ResourceFinder {
    
    /**
     * 加载资源配置信息。<br>
     * 在实现该方法时请注意：
     * <ul>
     *  <li>资源配置信息来源路径的获取：从指定参数中获取；</li>
     *  <li>资源配置信息必须来自于路径，如请从路径获取资源配置文的根目录；</li>
     *  <li>资源配置信息的获取：遍历资源配置信息的来源路径或资源配置文件，来查找资源配置信息；</li>
     *  <li>获取到了资源配置信息后，对每个资源配置信息构造一个ResourceConfig对象；</li>
     *  <li>将构造的ResourceConfig添加到一个集合中，用于保存所获取的资源配置信息；</li>
     * </ul>
     *
     * @return 配置发布资源相关信息的对象列表。
     */
    ResourceConfigList loadResource();

}
