package com.torrerio.services.components;

import java.util.List;

/**
 * Knowledge graph queries. Results are returned as Object, so callers must know the concrete type
 * the implementation produces.
 */
public interface KnowledgeGraph {

    /**
     *
     * 知识问答
     *
     * @param question    问句
     * @return  问答结果
     */
    Object query(String question);

    /**
     *  寻找两个实体间的最短路径
     *
     * @param fromNodeId 起始实体 ID
     * @param toNodeId 终止实体 ID
     * @return 最短路径
     */
    Object shortestPath(Long fromNodeId, Long toNodeId);

    /**
     * 获取知识图谱
     *
     * @param cypher       cypher
     * @return 知识图谱
     */
    Object getGraphMap(String cypher);


    /**
     *  获取图谱列表
     *
     * @return 图谱名称列表
     */
    List<String> getGraphMapNames();

}
