package com.torrerio.iportal.web.commontypes;

/**
 * 获取目录及目录下的资源信息的 bean。
 * */
public class ResourceDirectory {
	/**
	 * 目录信息
	 * */
	public BasicDirInfo basicDirInfo;
	/**
	 * 目录下的资源信息
	 * */
	public DirectoryResource dirResource;
}
