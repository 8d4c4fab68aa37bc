/*
 * Two kinds of resource operation; declaration order fixes their ordinals.
 */
package com.torrerio.iportal.web.commontypes;

/**
 * MyAppoperatedresourcelist.operation 字段取值 0：查看，1：编辑，需要统计相应的资源查看次数或编辑次数
 *
 */
public enum OperationType {
    VIEW, EDIT
}
