/*
 * Stores, replaces, reads and deletes items on an FTP server under IDs that FTPIDParser allocates
 * and maps to directory paths. Each public operation opens its own logged-in client through
 * getFTPClient and disconnects it in finally. create, add, update, delete and output also hold a
 * per-ID lock from IdRWLock: a write lock for changes and a read lock for output. resolveFileName
 * moves the client into the item's directory and returns the bare file name, which is then matched
 * against listNames. Transfers run through FTPStorageOperation, which writes a ".md5hex" digest
 * beside the file and stages updates in a ".update" file.
 */
package com.torrerio.iportal.web.utils.filestorage;

import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.rest.resources.StorageResource;
import com.torrerio.iportal.web.utils.filestorage.exception.StoredItemLockedException;
import com.torrerio.iportal.web.utils.filestorage.exception.StoredItemNotFoundException;
import com.torrerio.iportal.web.utils.filestorage.interfaces.IdRWLock;
import com.torrerio.server.config.DataStorageSetting;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.locks.Lock;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.cal10n.LocLogger;

public class FTPStorageImpl extends AbstractStorageImpl{
	
	private static final ResourceManager resourceManager = new ResourceManager(StorageResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(FTPStorageImpl.class, resourceManager );

    private String ftpAccount;
    private String ftpPassword;
    private String ftpHost;
    private int ftpPort;
    /**
     * Slash-separated directory that is the root of every ID. When blank, IDs resolve from the
     * login directory.
     */
    private String ftpBasePath = "";
	private FTPIDParser idParser = new FTPIDParser(); //FileIDParser
	private IdRWLock idLock = new IdRWLockImpl();//IdRWLock
	
	public FTPStorageImpl( DataStorageSetting config ) {
		super(config);
		ftpAccount = config.ftpServerAccount;
		ftpPassword = config.ftpServerPassword;
		ftpHost = config.ftpServerHost;
		// A non-numeric port setting throws NumberFormatException here, before any connection.
		ftpPort = Integer.valueOf(config.ftpServerPort);
		ftpBasePath = config.ftpBasePath;
		// Constructing the object already connects to the server once to create the base path.
		ensureBasePath();
	}
	

	private void ensureBasePath() {
		if (StringUtils.isBlank(ftpBasePath)) {
			return;
		}
		// Segments are entered one by one, creating any that are missing, so "a/b" makes "a" and
		// then "a/b". makeDirectory results are not checked, and only an IOException is logged.
		String[] floders = ftpBasePath.split("/");
		FTPClient client = null;
		try {
			client = getFTPClient();
			for (String folder : floders) {
				if (!client.changeWorkingDirectory(folder)) {
					client.makeDirectory(folder);
					client.changeWorkingDirectory(folder);
				}
			}
		} catch (IOException e) {
			logger.warn(resourceManager.getMessage(StorageResource.FTP_STORAGE_SET_BASEPATH_WRONG));
			logger.debug(resourceManager.getMessage(StorageResource.FTP_STORAGE_SET_BASEPATH_WRONG), e);
		} finally {
			disconnectQuietly(client);
		}
	}
	
	/**
	 * Returns a connected, logged-in client in binary passive mode, which the caller must
	 * disconnect. Any failure disconnects it first and rethrows as IOException.
	 */
	public FTPClient getFTPClient() throws IOException {
		FTPClient client = new FTPClient();
		try {
			client.connect(this.getFtpServerHost(), this.getFtpServerPort());
			 client.login(this.getFtpServerAccount(), this.getFtpServerPassword());
			 // The reply code checked here is the one from login, so rejected credentials end in
			 // IOException.
			 if( !FTPReply.isPositiveCompletion((client.getReplyCode())) ){
				 throw new IOException();
			 }

			if (FTPReply.isPositiveCompletion(client.sendCommand("OPTS UTF8", "ON"))) {// 开启服务器对UTF-8的支持，如果服务器支持就用UTF-8编码，否则就使用本地编码（GBK）
				client.setControlEncoding("UTF-8");
			}else {
				client.setControlEncoding("GBK");
			}
			// Binary type keeps stored bytes unchanged, and passive mode makes the client open the
			// data connections.
			client.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
			client.enterLocalPassiveMode();

		} catch (SocketException e) {
			// SocketException is a subclass of IOException, so it must be caught first to get the
			// address message rather than the port one.
			disconnectQuietly(client);
			throw new IOException(resourceManager.getMessage(StorageResource.FTP_STORAGE_IPADDRESS_WRONG), e);
		} catch (IOException e) {
			disconnectQuietly(client);
			throw new IOException(resourceManager.getMessage(StorageResource.FTP_STORAGE_PORT_WRONG), e);
		}
		return client;
	}
	
	/**
	 * True when a client connects and logs in with a positive reply. Any IOException is logged and
	 * gives false.
	 */
	@Override
	public boolean isValid() {
		FTPClient client = null;
		try {
			client = getFTPClient();
			if (FTPReply.isPositiveCompletion(client.getReplyCode())) {
				return true;
			}
		} catch (IOException e) {
			logger.warn(e.getMessage(), e);
			return false;
		} finally {
			disconnectQuietly(client);
		}

		return false;
	}

	/**
	 * A missing file throws IllegalArgumentException. An existing one is not read, and the result
	 * is false.
	 */
	@Override
	public boolean setConfig(String configFilePath) {
        File configFile = new File( configFilePath );
        
        if( !configFile.exists() ){
        	throw new IllegalArgumentException(resourceManager.getMessage(StorageResource.FTP_STORAGE_CONFIG_SETPATH_ERROR));
        }
        
		return false;
	}

	/**
	 * Only allocates an ID, and no file is written until add. synchronized plus the fixed lock key
	 * "-1" make every creation on this instance contend for the same lock, so two searches cannot
	 * pick the same free slot.
	 */
	@Override
	public synchronized String create() throws IOException {
		Lock createLock = idLock.lockWriteInterruptibly("-1");
		FTPClient client = null;
		try {
			client = getFTPClient();
			
			// 如果配置了基础路径，则进入这个路径下创建存储资源
			if(StringUtils.isNotBlank(ftpBasePath) ) {
				// The search starts in the base path so that the IDs it builds are relative to it,
				// as resolveFileName expects.
				client.changeWorkingDirectory( ftpBasePath );
			}
			
			// Returns null when createID finds no free slot.
			String resId = idParser.createID(client);
			client.disconnect();
			return resId;
		} finally {
			disconnectQuietly(client);
			idLock.releaseLock( "-1", createLock );
		}
	}

	/**
	 * Overwrites: an existing file under the ID is deleted before the upload. lockWrite returning
	 * null means the ID is busy and ends in StoredItemLockedException.
	 */
	@Override
	public void add(String id, InputStream is, String operationID, long fileLength) throws IOException {
        checkId(id);
        Lock writeLock = this.idLock.lockWrite(id);
        if (null == writeLock) {
            throw new StoredItemLockedException(id, resourceManager.getMessage(StorageResource.STORE_ID_LOCKED_THREAD, new Object[]{id}));
        }
        FTPClient client = null;
        try {
        	client = getFTPClient();
            // resolveFileName changes the working directory, so listNames below lists the item's
            // own directory.
            String targetFile = resolveFileName(id, client);
            String[] allFileNames = client.listNames();
            if (containsName(allFileNames, targetFile)) {
                client.deleteFile(targetFile);
            }
            FTPStorageOperation ftpStorageOperation = new FTPStorageOperation(is, null, StorageOperationType.IN, fileLength, client, targetFile);
            // The operation is recorded before it runs and cleared in finally, so the record never
            // outlives this call.
            String operationIDResult = generateOperationId(operationID);
            try {
                recordOperation(operationIDResult, id, ftpStorageOperation);
                ftpStorageOperation.execute();
            } finally {
                clearOpreation( operationIDResult );
            }
        }finally {
        	disconnectQuietly(client);
        	idLock.releaseLock(id, writeLock);
        }
	}

	/**
	 * Removes the item and then its ".md5hex" digest if one exists. An unknown ID gives
	 * StoredItemNotFoundException.
	 */
	@Override
	public void delete(String id) throws IOException {
		checkId(id);
		
		Lock writeLock = this.idLock.lockWrite(id);
		if (null == writeLock) {
			throw new StoredItemLockedException(id,
					resourceManager.getMessage(StorageResource.STORE_ID_LOCKED_THREAD));
		}
		FTPClient client = null;
		try {
			client = getFTPClient();
			String targetFile = resolveFileName(id, client);
			String[] allFileNames = client.listNames();
			if (!containsName(allFileNames, targetFile)) {
				throw new StoredItemNotFoundException(id,
						resourceManager.getMessage(StorageResource.STORE_ID_NOTEXIST));
			}
			client.deleteFile(targetFile);

			// delete md5
			String digestFile = targetFile + ".md5hex";
			// The listing is fetched again because the data file was just removed.
			if (containsName(client.listNames(), digestFile)) {
				client.deleteFile(digestFile);
			}
		} finally {
			disconnectQuietly(client);
			idLock.releaseLock(id, writeLock);
		}
	}

    /**
     * Exact, case-sensitive match against the bare names from listNames.
     */
    private static boolean containsName( String[] allFileNames, String targetFile ) {
    	for( String name : allFileNames ) {
    		if( name.equals(targetFile) ) {
    			return true;
    		}
    	}
    	return false;
    }

	/**
	 * Requires the item to exist. The new bytes go to "<name>.update", which replaces the original
	 * only after a successful transfer.
	 */
	@Override
	public void update(String id, InputStream is, String operationID, long fileLength) throws IOException {
	    checkId(id);
	    
        Lock writeLock = this.idLock.lockWrite(id);
        if (null == writeLock) {
            throw new StoredItemLockedException(id, resourceManager.getMessage(StorageResource.STORE_ID_LOCKED_THREAD));
        }
        FTPClient client = null;
        try {
        	client = getFTPClient();
            String targetFile = resolveFileName(id, client);
            String[] allFileNames = client.listNames();
            if (!containsName(allFileNames, targetFile)) {
                throw new StoredItemNotFoundException(id, resourceManager.getMessage(StorageResource.STORE_ID_NOTEXIST));
            }
            // The operation is recorded before it runs and cleared in finally, so the record does
            // not outlive this call.
            String operationIDResult = generateOperationId( operationID );
            try {
                StorageOperation operation = new FTPStorageOperation(is, null, StorageOperationType.UPDATE, fileLength, client, targetFile);
                recordOperation(operationIDResult, id, operation);
                operation.execute();
            } finally {
                clearOpreation( operationIDResult );
            }
            
        } finally {
        	disconnectQuietly(client);
            this.idLock.releaseLock(id, writeLock);
        }
	}

	/**
	 * Streams byteCount bytes of the item, starting at offset, into os while holding a read lock.
	 * An unknown ID gives StoredItemNotFoundException.
	 */
	@Override
	public void output(String id, OutputStream os, long offset, long byteCount, String operationID) throws IOException {
		 checkId(id);
         Lock readLock = idLock.lockRead(id);
         if (null == readLock) {
             throw new StoredItemLockedException(id, resourceManager.getMessage(StorageResource.STORE_ID_LOCKED_THREAD, new Object[]{id}));
         }
         
         FTPClient client = null;
         try {
        	 client = getFTPClient();
        	 String targetFile = resolveFileName(id, client);
        	 String[] allFileNames = client.listNames();
        	 if (!containsName(allFileNames, targetFile)) {
        		 throw new StoredItemNotFoundException(id, resourceManager.getMessage(StorageResource.STORE_ID_NOTEXIST, new Object[]{id}));
        	 }
        	 String operationIDRsult = generateOperationId(operationID);
     		try {
				StorageOperation operation = new FTPStorageOperation(null, os, StorageOperationType.OUT, byteCount, client,
						targetFile);
				 // The offset is applied before the operation is recorded and executed.
				 operation.skip(offset);
	 			recordOperation(operationIDRsult, id, operation);
	 	        operation.execute();
			} finally {
				clearOpreation(operationIDRsult);
			}
        } finally {
        	disconnectQuietly(client);
            idLock.releaseLock(id, readLock);
        }
   }

    /**
     * Rejects empty IDs, IDs with "/" or "\", and IDs whose mapped path has an empty, "." or ".."
     * segment. For example "a__b" maps to "a//b" and "a_.._b" to "a/../b", and both are rejected.
     */
    private void checkId(String id) throws IllegalArgumentException {
        if(StringUtils.isEmpty(id) || StringUtils.containsAny(id, '/', '\\') || hasRelativeSegment(idParser.idToFilePath(id))){
            throw new IllegalArgumentException(resourceManager.getMessage(StorageResource.STORE_ID_WRONG, new Object[]{id}));
        }
    }

    private static boolean hasRelativeSegment(String path) {
        // The -1 limit keeps trailing empty strings, so "a_b_" (mapped to "a/b/") is rejected, and
        // so is a leading "_".
        for (String segment : path.split("/", -1)) {
            if (segment.isEmpty() || ".".equals(segment) || "..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes no lock. Any exception, including an invalid ID from checkId, is logged and returns
     * the result built so far.
     */
    @Override
    public StoredItemInfo getStoredItemInfo(String id) {
        StoredItemInfo result = new StoredItemInfo();
        // Stays DOEST_NOT_EXIST unless the listing below finds the file.
        result.status = StoredItemInfo.Status.DOEST_NOT_EXIST;
		FTPClient client = null;
		try {
			client = getFTPClient();
			String targetFile = resolveFileName(id, client);
			String[] allFileNames = client.listNames();
			if (!containsName(allFileNames, targetFile)) {
				client.disconnect();
				return result;
			}
			// listNames gives only names, so listFiles is read to get the timestamp and size of
			// the matching entry.
			FTPFile[] childrenList = client.listFiles();
			for (FTPFile file : childrenList) {
				if (file.getName().equals(targetFile)) {
					result.id = id;
					result.lastModifiedTime = file.getTimestamp().getTime();
					result.size = file.getSize();
					result.status = StoredItemInfo.Status.OK;
					break;
				}

			}

			// The digest is optional, and an item without a ".md5hex" file has no digest set.
			String digestFile = targetFile + ".md5hex";
			if (containsName(client.listNames(), digestFile)) {
				result.digest = readDigest(client, digestFile);
			}

		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
			return result;
		} finally {
			disconnectQuietly(client);
		}


		return result;
	}

	/**
	 * Returns the digest text. Content without the "MD5HEX$" prefix is returned as is. Prefixed
	 * content is returned without the prefix, e.g. "MD5HEX$abc" gives "abc", and the file is
	 * stored again with the same prefixed text. Errors are logged, and the value set so far ("" or
	 * the stripped text) is returned.
	 */
	private String readDigest(FTPClient client, String digestFile) {
		// 读取内容
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream is = null;
		String ret ="";
		try {
			client.retrieveFile(digestFile, baos);;
			String val = baos.toString(StandardCharsets.UTF_8.name());
			// 历史版本兼容：不带前缀的内容直接返回
			if (!StringUtils.startsWith(val, "MD5HEX$")) {
				// The file is not rewritten on this path.
				return val;
			}

			// ret is set before the rewrite, so a failure in the rewrite still returns the
			// stripped value.
			val = val.substring("MD5HEX$".length());
			ret = val;
			// 回写原内容
			client.deleteFile(digestFile);
			is = IOUtils.toInputStream("MD5HEX$" + val, StandardCharsets.UTF_8);
			client.storeFile(digestFile, is);
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(baos);
		}

		return ret;
	}


	/**
	 * Validates the ID, moves the client into the item's directory and returns the bare file name.
	 * With base "data", the ID "a_b_f" maps to "a/b/f", the client enters "data/a/b", and "f" is
	 * returned.
	 */
	private String resolveFileName(String id, FTPClient client) throws IOException {
		checkId(id);
        String filePath = idParser.idToFilePath(id);
		// An ID without an underscore has no directory part and is resolved from the base path,
		// or from the current directory when no base path is configured.
		if(-1 != filePath.indexOf('/')) {
			String fullPath = "";
			if (StringUtils.isNotEmpty(ftpBasePath)) {
				fullPath = ftpBasePath + "/";
			}
			// Only the first dirDepth underscores became slashes, so the part after the last "/"
			// is the whole file name.
			if (client.changeWorkingDirectory(fullPath + filePath.substring(0, filePath.lastIndexOf('/')))) {
				filePath = filePath.substring(filePath.lastIndexOf('/') + 1);
			} else if (StringUtils.isNotEmpty(ftpBasePath)) {
				// When the item's directory can't be entered, the client goes back to the base
				// path and the full slash path is returned unchanged.
				client.changeWorkingDirectory(ftpBasePath);
			}

		} else if (StringUtils.isNotEmpty(ftpBasePath)) {
			client.changeWorkingDirectory(ftpBasePath);
		}

		return filePath;
	}

	/**
	 * ftp账户
	 * @return
	 */
	public String getFtpServerAccount() {
		return ftpAccount;
	}
	public void setFtpServerAccount(String ftpServerAccount) {
		this.ftpAccount = ftpServerAccount;
	}
	public String getFtpServerPassword() {
		return ftpPassword;
	}
	public void setFtpServerPassword(String ftpServerPassword) {
		this.ftpPassword = ftpServerPassword;
	}
	/**
	 * ftp地址
	 * @return
	 */
	public String getFtpServerHost() {
		return ftpHost;
	}
	public void setFtpServerHost(String ftpServerHost) {
		this.ftpHost = ftpServerHost;
	}
	/**
	 * ftp端口
	 * @return
	 */
	public int getFtpServerPort() {
		return ftpPort;
	}
	public void setFtpServerPort(int ftpServerPort) {
		this.ftpPort = ftpServerPort;
	}

	/**
	 * Binds a transfer to one client and target path. The client's working directory is already
	 * the item's directory. The hooks below decide where bytes come from or go to, write the
	 * digest, and swap or remove files on success or failure.
	 */
	static class FTPStorageOperation extends StorageOperation {

		public FTPClient ftpClient;
		public String filePath;

		FTPStorageOperation(InputStream is, OutputStream os, StorageOperationType type, long length,
				FTPClient ftpClient, String filePath) {
			super(is, os, type, length);
			this.ftpClient = ftpClient;
			this.filePath = filePath;
		}

		@Override
		protected void preHandler() {

			// Updates are written to "<name>.update", so the original stays readable until the
			// swap.
			if (type == StorageOperationType.UPDATE) {
				this.filePath += ".update";
			}

			try {
				// For reads, the FTP stream becomes the input the base class copies from. A
				// failure is only logged and leaves the input unset.
				if (type == StorageOperationType.OUT) {
					this.ins = ftpClient.retrieveFileStream(filePath);
				}
			} catch (Exception e) {
				logger.warn(e.getMessage(), e);
			}
		}

		@Override
		protected void onSuccessHandler() {
			// 更新成功时，将原文件删除
			if (type == StorageOperationType.UPDATE) {
				// Strips the ".update" suffix to recover the original name, e.g. "f.update"
				// becomes "f".
				String file = filePath.substring(0, filePath.lastIndexOf(".update"));
				String file2 = filePath;
				try {
					// The swap happens only when both files exist. The original is moved aside, the
					// new file is renamed into place, and the original is restored if that rename
					// fails, so there is a moment with no file under the original name.
					if (containsName(ftpClient.listNames(), file) && containsName(ftpClient.listNames(), file2)) {
						// Any leftover backup is removed first so that the rename into it can
						// succeed.
						String backup = file + ".bak";
						ftpClient.deleteFile(backup);
						if (!ftpClient.rename(file, backup)) {
							throw new IOException(ftpClient.getReplyString());
						}
						if (!ftpClient.rename(file2, file)) {
							String reply = ftpClient.getReplyString();
							// The failing rename's reply is saved before the restore rename
							// replaces it.
							ftpClient.rename(backup, file);
							throw new IOException(reply);
						}
						ftpClient.deleteFile(backup);
					}
				} catch (IOException e) {
					logger.warn(e.getMessage(), e);
					throw new UncheckedIOException(e);
				}
			}

		}


		/**
		 * IN and UPDATE upload from the input stream. A negative reply from storeFile or an
		 * IOException both give false. OUT uses the base class copy.
		 */
		@Override
		protected boolean doTransform() {
			if (type == StorageOperationType.IN || type == StorageOperationType.UPDATE) {
				boolean isOk = false;
				try {
					isOk = ftpClient.storeFile(filePath, ins);
				} catch (IOException e) {
					logger.warn(e.getMessage(), e);
				}
				return isOk;
			} else {
				return super.doTransform();
			}
		}

		/**
		 * Removes the partly written file: the item itself for IN, or only the ".update" file for
		 * UPDATE, which leaves the original intact.
		 */
		@Override
		protected void onFailHandler() {
			if (type == StorageOperationType.IN) {
				try {
					ftpClient.deleteFile(filePath);
				} catch (IOException e) {
					logger.warn(e.getMessage(), e);
				}
			} else if (type == StorageOperationType.UPDATE) {
				try {
					ftpClient.deleteFile(filePath);
				} catch (IOException e) {
					logger.warn(e.getMessage(), e);
				}
			}

		}

		/**
		 * The digest is named after the original file, so "f.update" gives "f.md5hex". It is
		 * stored as plain text without the "MD5HEX$" prefix.
		 */
		@Override
		protected void saveDigest(String digest) throws IOException {
			String dilePath = this.filePath;
			if (type == StorageOperationType.UPDATE) {
				dilePath = filePath.substring(0, filePath.lastIndexOf(".update"));
			}

			dilePath += ".md5hex";

			// A negative reply from storeFile becomes an IOException so that the failure reaches
			// the caller.
			boolean isOK = ftpClient.storeFile(dilePath,
					new ByteArrayInputStream(digest.getBytes(StandardCharsets.UTF_8)));
			if (!isOK) {
				throw new IOException();
			}
		}

	}
	
	/**
	 * Accepts null, so finally blocks can call it whether or not the connection was made.
	 * Disconnect errors are only logged.
	 */
	private static void disconnectQuietly(FTPClient client) {
		if (client == null) {
			return;
		}

		try {
			client.disconnect();
		} catch (IOException e) {
			logger.warn(e.getMessage(), e);
		}
	}

}
