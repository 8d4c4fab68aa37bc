/*
 * Maps storage IDs to slash paths on an FTP server, and allocates new IDs by walking or growing a
 * fixed-depth tree of randomly named directories. createID starts a depth-first search in the
 * client's current working directory. findOrCreateDir enters existing subdirectories, creates an
 * 8-character directory when a level has room, and at the leaf picks an unused file name. The ID
 * is the path walked, joined with underscores, and idToFilePath turns the first dirDepth
 * underscores back into slashes. The search moves the client's working directory as it goes and
 * leaves it in the chosen leaf directory on success.
 */
package com.torrerio.iportal.web.utils.filestorage;

import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.slf4j.cal10n.LocLogger;

/**
 * ID 转化为文件存储路径的文件系统的存储位置对象
 * 
 * 数据文件存储在特殊的目录结构中，以放置过多数量文件影响检索效率
 * 
 *   1. 每个目录一次最多包含1000个以随机字符串命名的文件
 *   2. 只有叶子节点包含文件
 *   3. 给定一个存储ID，能够从该ID构造出可访问的文件路径
 * 
 * 目录命名规则：
 *   FTP的目录风格是nix风格，即的/a/b的目录风格
 *   
 * 文件命名规则：
 *   ID 中前两个下划线 _ 是路径分隔符，其后的部分是文件名。
 *   
 *   ID示例： A_B_C_test.text
 */
public class FTPIDParser {
	private static final TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager(IPortalResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(FTPIDParser.class, resourceManager );


    /**
     * Entry limit per directory: compared with the listDirectories count at inner levels and with
     * the listNames count at the leaf.
     */
    private int maxFilesPerDir = 1000;
    
    /**
     * Number of directory levels above the file, and also the number of underscores idToFilePath
     * converts back to slashes.
     */
    private int dirDepth = 2;
	
	/**
	 * 获取文件id对应的文件存储路径
	 * @param id 文件id
	 * @return 文件存储路径
	 */
	public String idToFilePath(String id) {
		String p = id;
		for( int i = 0; i < dirDepth; i++ ) {
			// Only the first dirDepth underscores change, so "d1_d2_x_y" becomes "d1/d2/x_y" and
			// the underscores inside the file name stay. With fewer underscores the remaining
			// passes change nothing.
			p = p.replaceFirst("_", "/");
		}
		
		return p;
	}
	
	/**
	 * 创建一个唯一的数据文件ID
	 * @return 数据文件ID
	 */
	public String createID(FTPClient client) {
		// Each level adds "_" before its name, so the path begins with "_" and the substring drops
		// it, e.g. "_d1_d2_f" becomes "d1_d2_f". A null search result stays null.
		String p = findOrCreateDir(client, 0, dirDepth, "");
		
		return StringUtils.substring(p, 1);
	}
	
	/**
	 * 寻找或创建一个文件节点
	 * @param client ftp客户端，当前工作目录为查找起点
	 * @param curDepth 当前深度
	 * @param maxDepth 最大深度
	 * @param pathPrefix 已经过的路径（以 _ 分隔）
	 * @return 新文件的ID路径，找不到可用节点时返回 null
	 */
	private String findOrCreateDir(FTPClient client, int curDepth, int maxDepth, String pathPrefix) {
		try{
			// Levels above maxDepth hold only directories, and files are placed only at maxDepth.
			if( curDepth < maxDepth ) {
				// 寻找一个没有满的节点
				FTPFile[] files = client.listDirectories();
				for(FTPFile file : files) {
					//排除上级目录/当前目录
					if (StringUtils.equals(file.getName().trim(), ".") || StringUtils.equals(file.getName().trim(), ".."))
					{
						continue;
					}
					//切换文件夹
					client.changeWorkingDirectory(file.getName());
					// On success the client stays inside the chosen directory. On null the next
					// line returns to this level so the loop can try the next sibling.
					String ret = findOrCreateDir(client, curDepth + 1, maxDepth, pathPrefix + "_" + file.getName());
					if(null != ret) {
						return ret;
					}

					client.changeToParentDirectory();
				}// for

				// 没有可用的空节点则创建一个
				if(files.length < maxFilesPerDir || 0 == curDepth) {
					// A new directory is made only when this level has fewer than maxFilesPerDir
					// entries (any "." or ".." the server lists are counted too), or always at the
					// top level, so the top never gives up because it is full.
					String uniqueName = createUniqueDir( client );
					// 进入这个新创建的节点
					client.changeWorkingDirectory(uniqueName);

					// The new directory is empty, so the recursion below it keeps creating
					// directories until it reaches the leaf.
					return findOrCreateDir(client, curDepth + 1, maxDepth, pathPrefix + "_" + uniqueName);
				} else {
					return null;
				}
			} else {
				// 到达叶子节点，检查是否可以容纳更多的叶子数量
				String[] children = client.listNames();
				// The leaf counts every name it lists, so a full leaf returns null and the parent
				// moves on to a sibling.
				if( children.length < maxFilesPerDir ) {
					String ret = pathPrefix + "_" + createUniqueFile( client );
					return ret;
				} else {
					return null;
				}
			}
		}catch (Exception e){
			// Any failure, including a refused makeDirectory, turns this branch into null, and the
			// parent level then tries its next directory.
			logger.warn("find file Exception", e);
			return null;
		}
		
	}
	
	private String createUniqueDir(FTPClient client) {
		// 8 characters from the default 36-character alphabet. The name is not checked against
		// existing entries, so a clash fails makeDirectory and raises.
		String uniqueName = randomString(8, null);
		try {
			// Any failure, including a refused directory, ends the attempt with an exception.
			if (!client.makeDirectory(uniqueName)) {
				throw new IOException("makeDirectory failed: " + client.getReplyString());
			}
		} catch (IOException e) {
			logger.warn("createUniqueDir Exception ", e);
			throw new UncheckedIOException(e);
		}
		
		return uniqueName;
	}
	
	/**
	 * A null or empty candidates string selects the lowercase-and-digit alphabet, and n must be
	 * positive or IllegalArgumentException is thrown.
	 */
	private String randomString(int n, String candidates) {
		String cs = "abcdefghijklmnopqrstuvwxyz0123456789";
		if( candidates != null && candidates.length() != 0 ) {
			cs = candidates;
		}
		
		int l = cs.length();
		
		if(n <= 0) throw new IllegalArgumentException();

		StringBuilder sb = new StringBuilder();
		SecureRandom rnd = new SecureRandom();
		for(int i = 0; i < n; i++ ) {
			char c = cs.charAt( rnd.nextInt( l ));
			sb.append( c );
		}
		
		return sb.toString();
	}

	private String createUniqueFile(FTPClient client) {
		// Draws new UUIDs until one is absent from the current directory's listing. Only the name
		// is chosen here, and no file is created.
		while(true) {
			UUID uuid = UUID.randomUUID();
			String uFileName = uuid.toString();
			// The four hyphens become underscores. They sit after the first dirDepth underscores
			// of the ID, so idToFilePath leaves them in the file name.
			uFileName = uFileName.replace('-', '_');
			try {
				String[] allDirNames = client.listNames();
				
				if(containsName(allDirNames, uFileName)) {
					continue;
				}
			} catch (IOException e) {
				logger.warn("createUniqueFile Exception ", e);
				throw new UncheckedIOException(e);
			}
			
			return uFileName;
		}
	}
	
    /**
     * 检查指定的名字是否在传入的名字列表中存在
     * @param allDirNames 名字列表
     * @param dirName 要查找的名字
     * @return 存在时返回 true
     */
    private boolean containsName( String[] allDirNames, String dirName ) {
    	// Exact, case-sensitive comparison of the listed names.
    	for( String name : allDirNames ) {
    		if( name.equals(dirName) ) {
    			return true;
    		}
    	}
    	
    	return false;
    }
}
