package com.torrerio.sps.core.utils;

/**
 *  string 替换方式
 *
 * @param <T>
 */
public interface IStringReplace<T> extends IReplace<String, T>{

}
