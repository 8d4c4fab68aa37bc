package com.torrerio.sps.core.workflow;

import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.NameImpl;
import com.torrerio.sps.core.Namespace;
import com.torrerio.sps.core.utils.CustomTreeNode;
import com.torrerio.sps.core.utils.NamespaceUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 流程工厂接口
 *
 */
public interface IProcessFactory {
    /**
     * 流程工厂的名称
     *
     * @return 获取工厂的简单名称
     */
    String getFactoryName();

    /**
     * 工厂名对应的展示名称
     *
     * @return 获得工厂对应的展示名称
     */
    String getTitle();

    /**
     * 设置工厂名对应的展示名称
     *
     * @param title 工厂名对应的展示名称
     */
    void setTitle(String title);

    /**
     * 流程工厂的描述
     *
     * @return 获取流程工厂的描述
     */
    String getFactoryDescription();

    /**
     * 获取工厂下所有添加的算法的全限定名表示
     *
     * @return 返回流程工厂下当前所有流程的名称
     */
    Name[] getProcessNames();

    /**
     * 获取工厂下当前命名空间下所有的流程定义的名称对象
     *
     * @param namespace 命名空间
     * @return 返回Name类型的对象
     */
    Name[] getProcessNames(Namespace namespace);

    /**
     * 获取工厂下所有命名空间.
     *
     * @return 返回当前工厂下的命名空间
     */
    Namespace[] getNamespaces();

    /**
     * 获取命名空间下所有子命名空间,
     *
     * @return 返回当前命名空间下的所有子命名空间，找不到该命名空间时返回空数组
     */
    default Namespace[] getNamespaces(Namespace parentNamespace) {
        // The tree is fetched on every call. The default getTreeLikeRootNode builds it through
        // NamespaceUtils.
        CustomTreeNode rootNode = getTreeLikeRootNode();
        CustomTreeNode curNode = rootNode.findNode(parentNamespace);
        // An unknown namespace gives an empty array, not null.
        if (curNode == null) {
            return new Namespace[0];
        } else {
            // Each child's user data must be a Namespace; otherwise the cast throws
            // ClassCastException.
            return Arrays.stream(curNode.getchildren()).map(CustomTreeNode::getUserData)
                .map(Namespace.class::cast).toArray(Namespace[]::new);
        }

    }

    /**
     * 命名空间定位方式是否为字符串包含式。默认返回false，即按命名空间层次定位。
     *
     * @return true表示命名空间定位方式为字符串包含式，false表示为命名空间层次式
     */
    default boolean locateProcessWithNamespace() {
        // false means processes are located by walking the namespace hierarchy, not by string
        // containment.
        return false;
    }


    /**
     * 获取工厂下流程命名空间树的根节点
     *
     * @return 命名空间树的根节点
     */
    default CustomTreeNode getTreeLikeRootNode() {
        return NamespaceUtils.getTreeLikeRootNode(this);
    }

    /**
     * 获取标识符对应的IProcess版本号
     *
     * @param name Name对象(表示流程全名)
     * @return 工厂对应版本
     */
    default double getVersion(Name name) {
        // Returns 1 for every name unless overridden.
        return 1;
    }

    /**
     * 获取标识符对应兼容的IProcess版本号
     *
     * @param name Name对象(表示流程全名)
     * @return 兼容的版本
     */
    default double getCompatibleVersion(Name name) {
        // Returns 1 for every name unless overridden, so by default it matches getVersion.
        return 1;
    }

    /**
     * 根据指定的namespace以及name创建IProcess算法
     *
     * @param namespace 命名空间
     * @param name      算法的名称
     * @return 成功则返回该算法，失败则返回null
     */
    default IProcess createProcess(String namespace, String name) {
        // Convenience overload: wraps the two strings in a NameImpl and delegates to
        // createProcess(Name).
        return createProcess(new NameImpl(namespace, name));
    }

    /**
     * 根据名称创建流程
     *
     * @param name - 流程名
     * @return 创建的流程
     */
    IProcess createProcess(Name name);


    /**
     * 查找指定流程的过时流程
     *
     * @param name 最新流程名称
     * @return 过时流程集合
     */
    default List<IProcess> findDeprecateProcesses(Name name) {
        // 默认是没有过时流程的
        return null;
    }

    /**
     * 重新加载流程
     *
     * @param namespace 命名空间
     * @return 加载成功则为true, 否则为false
     */
    boolean reloadProcess(Namespace namespace);

    /**
     * 重新加载所有流程
     *
     * @return 加载成功则为true, 否则为false
     */
    boolean reloadAll();

    /**
     * 根据一个流程简称查找流程名字。
     *
     * @param simpleName 流程简单名称
     * @param firstOnly  是否只查找第一个
     * @return 根据流程的简单名称找到的所有满足条件的流程名称
     */
    List<Name> findName(String simpleName, boolean firstOnly);

    /**
     * 根据一个流程简称查找历史流程名字。
     *
     * @param simpleName 流程简单名称
     * @param firstOnly  是否只查找第一个
     * @return 根据流程的简单名称找到的所有满足条件的流程名称
     */
    default List<Name> findDeprecateName(String simpleName, boolean firstOnly) {
        // Returns null, not an empty list, so callers must check for null.
        return null;
    }

    /**
     * 获取流程的数据绑定信息。
     * <p>其Key为类型，Value为绑定本地化信息。</p>
     *
     * @return 获取流程的所有数据绑定信息
     */
    default Map<Class, DataBindingLocalization> getDataBindings() {
        // Returns null, not an empty map, when the factory has no data bindings.
        return null;
    }

    /**
     * 通过流程工厂检查其某个流程能否运行。
     *
     * @param name 流程的名称
     * @return 当前流程是否可运行
     */
    default boolean verifyProcess(Name name) {
        // By default every process is runnable; IProcess.enabled relies on this.
        return true;
    }

    /**
     * 获取当前算法所对应的授权模块，默认为"CORE"。
     * @param name 流程名称
     * @return 授权模块值
     */
    default String getProcessLicense(Name name){
        // The default license module is "CORE" for every process name.
        return "CORE";
    }
}
