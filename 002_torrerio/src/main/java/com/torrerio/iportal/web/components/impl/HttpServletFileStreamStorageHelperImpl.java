/*
 * Takes data files uploaded through servlet requests and stores them in storage back ends,
 * covering whole uploads, updates, chunked uploads, output, deletion and status queries. A request
 * body is read either from the first multipart part or from the raw body. Files with certain
 * suffixes are first copied to a temporary file and validated there: pdf files by their header
 * bytes, zip files by a bomb check and the names of their entries, and csv or excel files by
 * parsing them in 10000-row windows. The stream, or the validated copy, is then handed to a
 * Storage that StorageManager supplies, picked by stream-id prefix or by data item type. Chunked
 * uploads go through the injected StreamChunksContainer: addChunk stores each chunk, and
 * combineAndVerify joins the chunks into storage, checks md5 and size, and then drops the chunks.
 */
package com.torrerio.iportal.web.components.impl;

import com.alibaba.excel.support.ExcelTypeEnum;
import com.google.common.base.Preconditions;
import com.torrerio.iportal.common.commontypes.ResolveParameter;
import com.torrerio.iportal.common.converter.EasyExcelConvertor;
import com.torrerio.iportal.web.commontypes.CommonDataContentInfo;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.commontypes.StreamChunk;
import com.torrerio.iportal.web.components.HttpServletFileStreamStorageHelper;
import com.torrerio.iportal.web.components.RelationshipDataOutput;
import com.torrerio.iportal.web.components.StoredItemVerification;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.ActionOnCondition;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.iportal.web.utils.ZipFileUtil;
import com.torrerio.iportal.web.utils.filestorage.StorageManager;
import com.torrerio.iportal.web.utils.filestorage.StreamChunksContainer;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunkExistException;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunkNotFoundException;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunkUnsupportedStopException;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunksNotContinuousException;
import com.torrerio.iportal.web.utils.filestorage.exception.ChunksNotFoundException;
import com.torrerio.iportal.web.utils.filestorage.exception.CombineChunksException;
import com.torrerio.iportal.web.utils.filestorage.exception.FileUploadException;
import com.torrerio.iportal.web.utils.filestorage.exception.StoredItemNotFoundException;
import com.torrerio.iportal.web.utils.filestorage.exception.StoredItemVerifycationException;
import com.torrerio.iportal.web.utils.filestorage.interfaces.Storage;
import com.torrerio.iportal.web.utils.filestorage.stream.InputStreamUtil;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.servlet.ServletRequestContext;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.CountingInputStream;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class HttpServletFileStreamStorageHelperImpl implements HttpServletFileStreamStorageHelper {

	private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(HttpServletFileStreamStorageHelperImpl.class, resourceManager);

	/**
	 * Number of leading bytes read from an uploaded pdf. Each byte becomes two hex characters, so
	 * seven bytes give the fourteen-character string compared with pdfHeaderHex.
	 */
	private static final int headerLength = 7;
	private static final String pdfHeaderHex = "255044462D312E";
	/**
	 * Key passed to Tool.getApplicationPath to find the directory where csv and excel uploads are
	 * copied for validation.
	 */
	private static final String tempPathKey = "tempPath";
	private static final String defaultEncoding = "UTF-8";
	private static final String defaultSeparator = ",";

	/**
	 * Injected through setStreamStorageChunksContainer. The chunk, pause, combine, status and
	 * progress methods dereference it, so the setter has to run before any of them.
	 */
	private StreamChunksContainer chunksContainer;
	/**
	 * Injected through setRelationshipDataOutput. The data item variant of output depends on it
	 * completely.
	 */
	private RelationshipDataOutput relationshipOutput;

	public void setStreamStorageChunksContainer(StreamChunksContainer container) {
		this.chunksContainer = container;
	}

	public void setRelationshipDataOutput(RelationshipDataOutput relationshipDataOutput) {
		this.relationshipOutput = relationshipDataOutput;
	}

	@Override
	public String create() throws IOException {
		return getStorage().create();
	}

	@Override
	public String create(DataItem dataItem) throws IOException {
		return getStorageForItem(dataItem).create();
	}

	/**
	 * Compares the content type case-insensitively, so "Multipart/Form-Data; boundary=x" counts as
	 * multipart. A request with no content type does not.
	 */
	private boolean isMultipartRequest(HttpServletRequest request) {
		ServletRequestContext ctx = new ServletRequestContext(request);
		String contentType = ctx.getContentType();
		if (contentType != null && contentType.toLowerCase(Locale.ENGLISH).startsWith("multipart/")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Multipart requests yield the first uploaded part, after its name has been checked. Other
	 * requests yield the raw body. The counting wrapper lets add report how many request bytes
	 * were consumed.
	 */
	private CountingInputStream openRequestStream(HttpServletRequest request, DataItem.DataItemType type, boolean isMultipartRequest) throws FileUploadException,
			IOException {
		InputStream requestInputStream = null;
		// under multi part
		if (isMultipartRequest) {
			requestInputStream = this.getUploadedStream(request);
		} else {
			requestInputStream = request.getInputStream();
		}
		Preconditions.checkNotNull(requestInputStream, "get input stream failed");
		return new CountingInputStream(requestInputStream);
	}

	@Override
	public void add(String storeId, HttpServletRequest request, long length) throws IOException, InterruptedException, TimeoutException,
			FileUploadException {

		// Always parsed as multipart. A request without a file part fails in getUploadedStream
		// with FileUploadException.
		InputStream inputStream = this.getUploadedStream(request);
		this.getStorage().add(storeId,inputStream, null, length);
	}
	
	@Override
	public long add(DataItem dataItem, HttpServletRequest request, long length) throws FileUploadException, IOException {
		// Whole-file upload into the default storage. Files with a listed suffix are validated
		// through a temporary copy before they are stored.
		boolean isMultipart = isMultipartRequest(request);
		CountingInputStream countingInputStream = openRequestStream(request, dataItem.type, isMultipart);

		File uploadTmpFile = null;
		String fileName = FilenameUtils.getName(dataItem.fileName);
		if (StringUtils.isNotBlank(fileName)
				&& StringUtils.endsWithAny(fileName.toLowerCase(Locale.ENGLISH), ".zip", ".pdf", ".csv", ".xls", ".xlsx")) {
			// The result is null when a saved pdf check file cannot be read. In that case, or
			// when the suffix is not listed, the request stream goes to storage directly.
			uploadTmpFile = this.validateUploadedFile(fileName, countingInputStream, dataItem);
		}
		if (uploadTmpFile != null && uploadTmpFile.exists()) {
				// try with resources块中的资源，无论执行过程是否抛异常都会close掉，不需要手动关闭。
				try (InputStream tmpFileInputStream = new FileInputStream(uploadTmpFile);) 
				{
					this.getStorage().add(dataItem, tmpFileInputStream, null, length);
				} finally {
					FileUtils.deleteQuietly(uploadTmpFile);
				}
		} else {
			// Used for unlisted suffixes, for blank names, and when the pdf check returned null.
			// The request stream is stored without a copy.
			this.getStorage().add(dataItem, countingInputStream, null, length);
		}

		// Validation reads the request through the counting wrapper while copying it, so the count
		// still reflects the bytes taken from the request even when the temporary copy was stored
		// instead.
		return countingInputStream.getByteCount();
	}

	@Override
	public String addChunk(String id, HttpServletRequest request, int squence, boolean supportStop)
			throws IOException, ChunkExistException, FileUploadException {
		InputStream inputStream = null;
		File tableTmpFile = null;
		try {
			// A table file named by the "dataItem" request attribute is parsed into a temporary
			// file first. The stream is then reopened from that file, so the chunk holds the
			// validated copy.
			inputStream = getUploadedStream(request);
			Object itemObj = request.getAttribute("dataItem");
			if(itemObj instanceof DataItem){
				
				DataItem dataItem = (DataItem) itemObj;
				
				String fileName = FilenameUtils.getName(dataItem.fileName).toLowerCase();
				if(StringUtils.endsWithAny(fileName, ".csv", ".xls", ".xlsx")){
					tableTmpFile = storeTableFile(dataItem, inputStream);
					inputStream = Files.newInputStream(tableTmpFile.toPath());
				}
			}
			
			
			// The chunk gets its own id from the storage chosen by the parent stream id's prefix.
			// The chunk is still filed under the parent id in the container.
			String chunkId = getStorageForId(id).create();
			// Rate limiting wraps the stream first and the stoppable wrapper goes outermost. This
			// lets pause abort the chunk while it is still being read.
			inputStream = applyRateLimit(request, inputStream);
			if (supportStop) {
				// 保证上传可以被停止
				inputStream = InputStreamUtil.wrapToStoppable(inputStream);
			}
			StreamChunk streamChunk = new StreamChunk(chunkId, squence, inputStream);
			chunksContainer.storeChunk(id, streamChunk);
			return chunkId;
		} finally {
			// The stream and any temporary table file are released as soon as storeChunk returns
			// or throws.
			if (inputStream != null) {
				inputStream.close();
			}
			FileUtils.deleteQuietly(tableTmpFile);
		}
	}

	private InputStream applyRateLimit(HttpServletRequest request, InputStream inputStream) {
		// Reads "maxrate" from the request URL parameters. A missing value defaults to 0, and any
		// value of 0 or less leaves the stream unthrottled.
		Map<String, String> urlParameter = UrlTool.buildUrlParameter(request);
		long rate = UrlTool.parseParamValue("maxrate", urlParameter, long.class, 0l);
		if (rate > 0) {
			inputStream = InputStreamUtil.wrapToRateLimited(inputStream, rate);
		}
		return inputStream;
	}

	@Override
	public void output(String streamId, OutputStream outputStream, long start, long length) throws IOException {
		this.getStorageForId(streamId).output(streamId, outputStream, start, length, null);
	}
	
	@Override
	public void output(DataItem dataItem, OutputStream outputStream, long start, long length, String format) throws IOException {
		this.relationshipOutput.output(dataItem.id, outputStream, format);
	}

	@Override
	public String select() {
		// Returns an empty string when no relationship storage is configured, instead of failing.
		Storage rsStorage = StorageManager.getInstance().getRSStorageInstance();
		if(rsStorage == null) {
			return "";
		}
		return rsStorage.getStorageIds();
	}

	@Override
	public void update(String streamId, HttpServletRequest request, long length) throws IOException,
			InterruptedException, TimeoutException, FileUploadException {
		InputStream inputStream = this.getUploadedStream(request);
		this.getStorageForId(streamId).update(streamId,inputStream, null, length);
	}

	@Override
	public void update(String streamId, DataItem newDataItem, HttpServletRequest request, long length)
			throws FileUploadException, IOException {
		// Same flow as add(DataItem), except that the target storage is picked from streamId's
		// prefix and the existing item is replaced rather than a new one created.
		boolean isMultipart = isMultipartRequest(request);
		CountingInputStream countingInputStream = openRequestStream(request, newDataItem.type, isMultipart);
		File uploadTmpFile = null;
		String fileName = FilenameUtils.getName(newDataItem.fileName);

		if (StringUtils.isNotBlank(fileName)
				&& StringUtils.endsWithAny(newDataItem.fileName.toLowerCase(Locale.ENGLISH), ".zip",".pdf",".csv", ".xls", ".xlsx")) {
			uploadTmpFile = this.validateUploadedFile(fileName, countingInputStream, newDataItem);
		}
		if (uploadTmpFile != null && uploadTmpFile.exists()) {
				// try with resources块中的资源，无论执行过程是否抛异常都会close掉，不需要手动关闭。
				try (InputStream uploadTmpInputStream = new FileInputStream(uploadTmpFile);) { 
					this.getStorageForId(streamId).update(streamId,newDataItem,uploadTmpInputStream, null, length);
				} finally {
					FileUtils.deleteQuietly(uploadTmpFile);
				}
		} else {
			this.getStorageForId(streamId).update(streamId,newDataItem,countingInputStream, null, length);
		}
	}

	/**
	 * 获取multipart/form-data形式提交的文件流
	 */
	private InputStream getUploadedStream(HttpServletRequest request) throws FileUploadException {
		InputStream inputStream = null;
		try {
			// Streaming multipart parsing: only the first part is opened. Any further parts are
			// left unread, and an empty form is reported as an IOException.
			ServletFileUpload upload = new ServletFileUpload();
			FileItemIterator itemItr = upload.getItemIterator(request);
			if (itemItr.hasNext()) {
				FileItemStream item = itemItr.next();
				String fileName = item.getName();
				// Both the suffix check and the name-validity check run before the part's stream
				// is opened. A rejected name stops the upload before any content is read.
				checkFileSuffix(request, fileName);
				IportalResourceUtil.checkDataFileNameValid(fileName);
				inputStream = item.openStream();
			} else {
				throw new IOException();
			}
		} catch (IOException | org.apache.commons.fileupload.FileUploadException e) {
			// The parser's exception and IO failures are both wrapped in this code's own
			// FileUploadException, so callers handle one type.
			throw new FileUploadException(e);
		}
		return inputStream;
	}

	private void checkFileSuffix(HttpServletRequest request, String fileName) {
		// The rule applies only when the request carries a "dataItemSuffixes" string attribute.
		// With ".csv,.xlsx", the name "Roads.CSV" is lower-cased and passes, while "roads.txt"
		// gets a 400.
		Object suffixesObj = request.getAttribute("dataItemSuffixes");
		if (suffixesObj instanceof String) {
			String suffixes = (String) suffixesObj;
			if (!StringUtils.endsWithAny(fileName.toLowerCase(), suffixes.split(","))) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						resourceManager.getMessage(IPortalResource.FILE_TYPE_NOT_MATCH));
			}
		}
	}

	/**
	 * Sends each upload to a check by suffix. Pdf and table files return from their own
	 * validators. A zip is saved and then inspected. Any other suffix returns null.
	 */
	private File validateUploadedFile(String fileName, InputStream inputStream, DataItem dataItem) {
		File file = null;
		if (StringUtils.endsWithIgnoreCase(fileName, ".pdf")) {
			return validatePdfFile(fileName, inputStream);
		}
		if(StringUtils.endsWithAny(fileName.toLowerCase(),".csv", ".xls", ".xlsx")){
			return storeTableFile(dataItem, inputStream);
		}
		
		try {
			if (StringUtils.endsWithIgnoreCase(fileName, ".zip")) {
				file = saveTempCheckFile(fileName, inputStream);
				// 文件后缀黑名单
				List<String> fileSuffixBlackList = IportalResourceUtil.getFileSuffixBlackList();
				// 文件后缀白名单
				List<String> fileSuffixWhiteList = IportalResourceUtil.getFileSuffixWhiteList();

				if (file != null) {
					// The bomb check runs on the saved file before any entry is read, so a
					// suspicious archive is rejected without being expanded.
					if (ZipFileUtil.zipBombDetected(file)) {
						throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
								resourceManager.getMessage(IPortalResource.DATA_FILE_INVALID_AND_MAYBE_MALICIOUS));
					}
					// Entry names are checked only when the blacklist is non-empty. Each
					// non-directory entry must then pass both the blacklist and the whitelist.
					if (CollectionUtils.isNotEmpty(fileSuffixBlackList)) {
						try (InputStream zipCheckInputStream = Files.newInputStream(file.toPath());
								ZipArchiveInputStream zis = new ZipArchiveInputStream(
										new BufferedInputStream(zipCheckInputStream))) {
							ZipArchiveEntry entry = null;
							while ((entry = zis.getNextZipEntry()) != null) {
								if (!entry.isDirectory()) {
									IportalResourceUtil.checkDataFileNameValid(entry.getName(), fileSuffixBlackList);
									IportalResourceUtil.checkDataFileNameValidWhiteList(entry.getName(),fileSuffixWhiteList);
								}
							}
						}
					}
				}
			}
		} catch (HttpException e) {
			// Validation failures remove the temporary copy before rethrowing, so callers only
			// ever receive an existing file that passed the checks.
			FileUtils.deleteQuietly(file);
			throw e;
		} catch (IOException e) {
			logger.warn(String.format("Failed to check if the data file %s is valid.", fileName));
			FileUtils.deleteQuietly(file);
			// An archive that cannot be read as a zip is rejected as possibly malicious rather
			// than reported as a server error.
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.DATA_FILE_INVALID_AND_MAYBE_MALICIOUS));
		}
		return file;
	}

	/**
	 * 校验pdf文件
	 */
	private static File validatePdfFile(String fileName, InputStream inputStream) {
		File file =null;
		try {
			file = saveTempCheckFile(fileName, inputStream);
			if (file != null) {
				try (InputStream fis = Files.newInputStream(file.toPath());) {
					StringBuilder sb = new StringBuilder();
					// read returns -1 at end of file, and -1 & 0xFF is 255, giving "FF". A file
					// shorter than seven bytes therefore produces a string that cannot equal
					// pdfHeaderHex. Single digits are zero-padded, so byte 0x0A becomes "0A".
					for (int i = 0; i < headerLength; i++) {
						String temStr = Integer.toHexString(fis.read() & 0xFF);
						if (temStr.length() == 1) {
							temStr = '0' + temStr;
						}
						sb.append(temStr.toUpperCase());
					}
					if (!sb.toString().equals(pdfHeaderHex)) {
						throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "This pdf file is invalid.");
					}
				} 
			}
		} catch (HttpException e) {
			FileUtils.deleteQuietly(file);
			throw e;
		} catch (IOException e) {
			logger.warn(String.format("Failed to check if the data file %s is valid.", fileName));
			// An IO failure while reading the header returns null, and callers then store the
			// original request stream.
			return null;
		}
		return file;
	}

	/**
	 * 保存文件到临时校验目录
	 */
	private static File saveTempCheckFile(String fileName, InputStream inputStream) {
		File file = null;
		try {
			String tempDir = System.getProperty("java.io.tmpdir");
			File tempDirFile = new File(tempDir, "iportalDataFileValidCheck");
			// A random prefix is put before the base name of the upload, so uploads with the same
			// name get separate check files. An existing file is truncated and overwritten.
			file = new File(tempDirFile.getCanonicalPath(), UUID.randomUUID() + "_" + FilenameUtils.getName(fileName));
			if (!file.getParentFile().exists()) {
				// The check directory is created on first use, including any missing parent
				// directories.
				file.getParentFile().mkdirs();
			}
			// 生成一个临时文件
			if (!file.exists()) {
				if (!file.createNewFile()) {
					logger.warn("Failed to create temp file for checking uploaded data file");
				}
			}
			try (OutputStream outputStream = new FileOutputStream(file);) {
				IOUtils.copy(inputStream, outputStream);
			}
		} catch (IOException e) {
			logger.warn(e.getMessage());
			logger.debug(e.getMessage(), e);
			// Any I/O failure removes the partial file and ends the upload with an exception, so
			// the pdf and zip checks are never skipped.
			FileUtils.deleteQuietly(file);
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
		}
		return file;
	}

	private File storeTableFile(DataItem dataItem, InputStream inputStream) {
		// Atomic holders let the lambdas below read values that are set after they are declared.
		// Defaults are UTF-8, a header row, and a comma.
		AtomicReference<String> encoding = new AtomicReference<>(defaultEncoding);
		Optional.ofNullable(dataItem.dataMetaInfo).flatMap(o -> Optional.ofNullable(o.getFileEncoding()))
				.ifPresent(encoding::set);
		
		AtomicBoolean firstRowIsHead = new AtomicBoolean(true);
		AtomicReference<String> separator = new AtomicReference<>(defaultSeparator);

		if (dataItem.dataMetaInfo != null) {
			firstRowIsHead.set(dataItem.dataMetaInfo.getFirstRowIsHead());
			// normalizeSeparator turns an empty separator into a comma and rejects a double quote
			// with 406 before any bytes are copied.
			separator.set(normalizeSeparator(dataItem.dataMetaInfo.getSeparator()));
		}

		// The copy gets a random name ending in .data. It is unrelated to the uploaded name, so
		// concurrent uploads never collide.
		File targetFile = new File(Tool.getApplicationPath(tempPathKey), UUID.randomUUID() + ".data");
		File dirFile = new File(Tool.getApplicationPath(tempPathKey));
		if (!dirFile.exists() && !dirFile.isDirectory()) {
			dirFile.mkdir();
		}
		try {
			FileUtils.copyInputStreamToFile(inputStream, targetFile);
			// Parsing runs only for the CSV and EXCEL item types. A table suffix on another type
			// is just copied and returned.
			ActionOnCondition.of(DataItem.DataItemType.CSV.equals(dataItem.type)).ifTrue(() -> {
				validateCsvRows(targetFile, encoding.get(), firstRowIsHead.get(), separator.get());
			});
			ActionOnCondition.of(DataItem.DataItemType.EXCEL.equals(dataItem.type)).ifTrue(() -> {
				validateExcelRows(targetFile, encoding.get(), separator.get(),FilenameUtils.getExtension(dataItem.fileName) );
			});
		} catch(IllegalArgumentException e) {
			FileUtils.deleteQuietly(targetFile);
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,"Error parameter");
		}  catch (HttpException e) {
			FileUtils.deleteQuietly(targetFile);
			throw e;
		}catch (Exception e) {
			FileUtils.deleteQuietly(targetFile);
			throw  new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
		}
		return targetFile;
	}
	
	/**
	 * Parses the workbook in windows of 10000 rows. The header flag is always true here, whatever
	 * the metadata says.
	 */
	private static void validateExcelRows(File file, String encoding, String separator,String excelType) {
		int chunkSize = 10000;
		int startLine = 0;
		int endLine = startLine + chunkSize;
		AtomicInteger count = new AtomicInteger();
		do {
			count.set(0);
			ResolveParameter param = new ResolveParameter();
			param.fileEncoding = encoding;
			param.firstRowIsHead = true;
			param.separator = separator;
			// The file extension, upper-cased, is looked up in ExcelTypeEnum: "xlsx" selects XLSX.
			// A name with no such constant throws IllegalArgumentException.
			EasyExcelConvertor easyExcel = new EasyExcelConvertor(file, param, startLine, endLine,Enum.valueOf(ExcelTypeEnum.class, excelType.toUpperCase()));
			List<CommonDataContentInfo> retList = easyExcel.process();
			if (!retList.isEmpty()) {
				count.set(retList.get(0).records.size());
			}
			startLine = endLine;
			endLine = startLine + chunkSize;
		} while (count.get() == chunkSize);
	}
	

	private static void validateCsvRows(File file, String encoding, boolean firstRowIsHead, String separator) {
		int chunkSize = 10000;
		int startLine = 0;
		int endLine = startLine + chunkSize;
		AtomicInteger count = new AtomicInteger();
		do {
			count.set(0);
			ResolveParameter param = new ResolveParameter();
			param.fileEncoding = encoding;
			param.firstRowIsHead = firstRowIsHead;
			param.separator = separator;
			EasyExcelConvertor easyExcel = new EasyExcelConvertor(file, param, startLine, endLine,ExcelTypeEnum.CSV);
			List<CommonDataContentInfo> retList;
			try {
				retList =  easyExcel.process();
			} catch(IllegalStateException | UncheckedIOException e) {
				// When the parser's message contains "line: N", the 400 reports that line number.
				// Otherwise the parser's own message is passed through.
				Matcher matcher = Pattern.compile("line: (\\d+)").matcher(e.getMessage());
				if(matcher.find()) {
					String lineNumber = matcher.group(1);
					throw new  HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.INVALID_CHARACTER_EXISTS,lineNumber) );
				}else {
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage());
				}
			}
			
			// Only the first result's record count decides whether another window is read.
			if (!retList.isEmpty()) {
				count.set(retList.get(0).records.size());
			}
			startLine = endLine;
			endLine = startLine + chunkSize;
		} while (count.get() == chunkSize);
	}
	/**
	 * Null or empty becomes a comma. A lone double quote is refused with 406. Any other value,
	 * including multi-character strings, passes unchanged.
	 */
	private String normalizeSeparator(String separator) {
		if(StringUtils.isEmpty(separator)) {
			return defaultSeparator;
		}else if ("\"".equals(separator)) {
			throw new  HttpException(Status.CLIENT_ERROR_NOT_ACCEPTABLE, resourceManager.getMessage(IPortalResource.DATA_FORMAT_UNSUPPORT));
		}
		return separator;
	}

	@Override
	public void remove(String[] streamIds) throws IOException {
		// Each id is routed to its storage by prefix. An item that is not found is logged, and the
		// remaining ids are still deleted.
		for (String streamId : streamIds) {
			try {
				getStorageForId(streamId).delete(streamId);
			} catch (StoredItemNotFoundException e) {
				logger.warn(e.getMessage() + e.getId(), e);
			}
		}
	}

	@Override
	public void removeChunk(String chunkId) throws IOException {
		chunksContainer.removeChunk(chunkId);
	}

	@Override
	public void removeChunks(String streadmId) throws IOException {
		chunksContainer.removeChunks(streadmId);
	}

	@Override
	public void pause(String streamId, int squence) throws ChunkNotFoundException, ChunkUnsupportedStopException {
		chunksContainer.abortStreamChunkStorage(streamId, squence);
	}

	@Override
	public void combineAndVerify(String streamId, StoredItemVerification verification)
			throws CombineChunksException, StoredItemVerifycationException {
		// The combined stream is stored under the parent stream id with length -1, because the
		// total size of the chunks is not known in advance.
		try (InputStream inputstream = chunksContainer.combineToInputStream(streamId)) {
			// 分片大小未知
			this.getStorageForId(streamId).add(streamId,inputstream, null, -1l);
		} catch (ChunksNotFoundException e) {
			throw new CombineChunksException(
					resourceManager.getMessage(IPortalResource.DATAPUBLISHER_DATAUPLOAD_COMPLETE_CHUNKS_NOT_EXIST), e);
		} catch (ChunksNotContinuousException e) {
			throw new CombineChunksException(resourceManager
					.getMessage(IPortalResource.DATAPUBLISHER_DATAUPLOAD_COMPLETE_CHUNKS_NOT_CONTINUOUS), e);
		} catch (IOException e) {
			logger.warn(e.getMessage(), e);
			throw new CombineChunksException(
					resourceManager.getMessage(IPortalResource.DATAPUBLISHER_DATAUPLOAD_COMPLETE_IO_EXCEPTION));
		}

		try {
			// Verification runs on the item after it has been stored. A failed md5 or size check
			// deletes the item, so no unverified data remains.
			verifyStoredItem(streamId, verification);
		} catch (StoredItemVerifycationException e) {
			deleteStoredItem(streamId);
			throw e;
		}

		try {
			// Chunks are dropped only after storing and verification succeed. A failure here is
			// just logged, because the combined item is already complete.
			chunksContainer.removeChunks(streamId);
		} catch (IOException e) {
			logger.error(
					resourceManager.getMessage(IPortalResource.DATAPUBLISHER_DATAUPLOAD_CHUNKS_DELETE_FAILED_AFTER_COMBINE), e);

		}
	}

	/**
	 * Swallows and logs its own failure, so the verification exception that triggered it is the
	 * one the caller sees.
	 */
	private void deleteStoredItem(String streamId) {
		try {
			this.getStorageForId(streamId).delete(streamId);
		} catch (Exception e1) {
			logger.error(resourceManager.getMessage(IPortalResource.DATAPUBLISHER_DELETEDATA_FAILED), e1);
		}
	}

	private void verifyStoredItem(String streamId, StoredItemVerification verification)
			throws StoredItemVerifycationException {
		StoredItemInfo storedItemInfo = getStoredItemInfo(streamId);
		// The md5 check runs before the size check. The exception names which one failed, either
		// "md5" or "size".
		if (!verification.verifyMD5(storedItemInfo.digest)) {
			throw new StoredItemVerifycationException(streamId, "md5");
		}
		if (!verification.verifySize(storedItemInfo.size)) {
			throw new StoredItemVerifycationException(streamId, "size");
		}
	}

	@Override
	public StoredItemInfo getStoredItemInfo(String streamId) {
		Storage storage =getStorageForId(streamId);
		StoredItemInfo storedItemInfo = storage.getStoredItemInfo(streamId);
		// A storage that returns null yields a fresh StoredItemInfo instead of null.
		if(storedItemInfo == null) {
			return new StoredItemInfo();
		}
		// An item missing from storage but with chunk data in the container is reported as
		// incomplete. Its size is the chunk total, for example 3 chunks of 1 MB give a size of 3
		// MB.
		if (storedItemInfo.status == StoredItemInfo.Status.DOEST_NOT_EXIST) {
			long totalSize = chunksContainer.getTotalSize(streamId);
			if (totalSize > 0) {
				storedItemInfo.status = StoredItemInfo.Status.DOEST_NOT_COMPLETE;
				storedItemInfo.size = totalSize;
			}
		}
		return storedItemInfo;
	}

	@Override
	public boolean isOperating(String streamId) {
		// Busy if either the storage or the chunk container reports work on this id.
		return getStorageForId(streamId).isOperating(streamId) || chunksContainer.isOperating(streamId);
	}

	@Override
	public Progress getProgress(String streamId) {
		Progress progress;
		try {
			// Any exception from the storage is logged and answered with an empty Progress, so
			// polling clients never receive an error.
			progress = new Progress(getStorageForId(streamId).getProgress(streamId));
		} catch(Exception e) {
			logger.warn(e.getMessage(),e);
			progress= new Progress();
		}
		return progress;
	}

	private Storage getStorage() {
		return StorageManager.getInstance().getStorageInstance();
	}
	
	@Deprecated
	private Storage getStorageForItem(DataItem dataItem) {
		StorageManager manager = StorageManager.getInstance();
		Storage rsStorage = manager.getRSStorageInstance();
		Storage tileStorage = manager.getTileStorageInstance();
		Storage defaultStorage = manager.getStorageInstance();
		
		Storage storage =null;
		// Table, geojson, shp and udb items go to relationship storage when it is valid.
		// Workspaces go there only when the metadata does not report a scene. Smtiles go to tile
		// storage. Everything else uses the default storage.
		switch (dataItem.type) {
			case UDB:
			case EXCEL:
			case CSV:
			case GEOJSON:
			case SHP:
				if(rsStorage != null && rsStorage.isValid()) {
					storage = rsStorage;
				}
				break;
			case WORKSPACE:
				int flag = 0;
				if (dataItem.dataMetaInfo != null) {
					flag = dataItem.dataMetaInfo.getHasScene() == true ? 1 : 0;
				}
				if (rsStorage != null && rsStorage.isValid() && (flag == 0)) {
					storage = rsStorage;
				}
				break;
			case SMTILES:
				if (tileStorage != null && tileStorage.isValid()) {
					storage = tileStorage;
				}
				break;
			default:
				break;
		} 
		if(storage == null) {
			storage = defaultStorage;
		}
		
		return storage;
	}
	
	@Deprecated
	private Storage getStorageForId(String streamId) {
		Storage storage = null;
		// "relationship_" ids go to relationship storage and "tile_" ids to tile storage. Ids with
		// neither prefix, blank ids, and prefixes whose storage is missing all fall back to the
		// default storage.
		if(StringUtils.isNotBlank(streamId) && streamId.startsWith("relationship_")) {
			storage = StorageManager.getInstance().getRSStorageInstance();
		} 
		if(StringUtils.isNotBlank(streamId) && streamId.startsWith("tile_")) {
			storage = StorageManager.getInstance().getTileStorageInstance();
		} 

		if(storage == null) {
			storage = StorageManager.getInstance().getStorageInstance();
		}
		
		return storage;
	}
	
}
