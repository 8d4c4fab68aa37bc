/*
 * Brings a local save directory in line with a remote listing. run fetches an XML listing of files
 * with their digests and downloads, one by one, each file that is missing locally, is not a
 * regular file, or has a different local MD5. When run ends it reports success to the Callback
 * only if every step finished, and failed otherwise. It reports nothing once cancel has been
 * called. setFuture stores the Future the task runs under, so cancel can interrupt it.
 */
package com.torrerio.agent;

import com.torrerio.server.commontypes.DirectoryInfo;
import com.torrerio.server.commontypes.FileInfo;
import com.torrerio.server.impl.control.FileMD5Manager;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;

class SynchronizeTask implements Runnable{

	private String token;
	private String baseUrl;
	private File saveDir;
	private Callback callback;

	/**
	 * Both are volatile because cancel and setFuture may be called from a thread other than the
	 * one executing run.
	 */
	private volatile Future<?> future;
	private volatile boolean cancelled;

	private static LocLogger logger = LogUtil.getLocLogger(SynchronizeTask.class,
					ResourceManager.getCommontypesResource());

	public SynchronizeTask(String paramRoot,String paramToken, File paramSaveDir,Callback paramCallback){
		baseUrl = paramRoot;
		token = paramToken;
		saveDir = paramSaveDir;
		callback = paramCallback;
	}

	/**
	 * The flag is set before interrupting so run's finally block sees it and skips the callback;
	 * before setFuture is called, only the flag takes effect.
	 */
	public void cancel() {
		cancelled = true;
		if (future != null) {
			future.cancel(true);
		}
	}

	public void setFuture(Future<?> future) {
		this.future = future;
	}

	@SuppressWarnings("finally")
	@Override
	public void run() {
		boolean rs = false;
		try {
			synchronize();
			rs = true;
		} catch (Exception e) {
			logger.debug(e.getMessage(), e);
		}finally {
			if (!cancelled) {
				if (rs) {
					callback.success();
				} else {
					callback.failed();
				}
			}
		}
	}
	
	private void synchronize() throws IOException{
		DirectoryInfo directoryInfo = fetchObject(baseUrl + ".xml?token=" + token, DirectoryInfo.class);
		FileInfo[] files = directoryInfo.files;
		List<String> filePaths = new LinkedList<>();
		BigInteger bigInteger = BigInteger.ZERO;
		for(FileInfo f : files){
			// Every entry is resolved before any download starts, so one path leading outside the
			// save directory aborts the run with nothing fetched.
			File file = resolveInSaveDir(f.path);
			if(!file.exists() || !file.isFile() || !StringUtils.equals(FileMD5Manager.getInstance().getMD5(file.getAbsolutePath()), f.digest)){
				filePaths.add(f.path);
				bigInteger = bigInteger.add(BigInteger.valueOf(f.length));
			}
		}
		for(String p : filePaths){
			String url = null;
			try {
				// The path is UTF-8 URL-encoded, so a b/c.txt is sent as a+b%2Fc.txt; downloading
				// stops at the first failure, which is rethrown with its URL.
				url = baseUrl + "/data.json?path=" + URLEncoder.encode(p, "utf-8") + "&token=" + token;
				download(url ,resolveInSaveDir(p));
			} catch (IOException e) {
				throw new IOException("download from " + url + " failed.", e);
			}			
		}
	}
	
	private File resolveInSaveDir(String path) throws IOException {
		File file = new File(saveDir, path);
		if (!file.getCanonicalFile().toPath().startsWith(saveDir.getCanonicalFile().toPath())) {
			throw new IOException("path is outside of " + saveDir + ": " + path);
		}
		return file;
	}
	
	private void download(String fullURL, File file) throws IOException {
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		// The local file is opened, and so created or emptied, before the URL connection is made.
		try (OutputStream os = new FileOutputStream(file); InputStream is = new URL(fullURL).openStream();) {
			IOUtils.copy(is, os);
		}
	}
	
	/**
	 * The body is read in the platform default charset; an empty body, text XMLTool cannot parse,
	 * or an object of the wrong type each become an IOException.
	 */
	private <T> T fetchObject(String url, Class<T> type) throws IOException {
		String json = IOUtils.toString(new URL(url), Charset.defaultCharset());
		if (StringUtils.isEmpty(json)) {
			throw new IOException("server returns nothing:" + url);
		}
		Document document = XMLTool.newDocument(json);
		if(document==null)
			throw new IOException("content from " + url+" is not a xml document:"+json);
		
		Object o = XMLTransformUtils.fromNode(document);
		try {
			return type.cast(o);
		} catch (ClassCastException e) {
			throw new IOException(url + "," + json + "," + type.getName(), e);
		}
	}
	
	interface Callback {
		void success();
		void failed();
	}
}
