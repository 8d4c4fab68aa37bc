/*
 * Validates a license held in an XML file, or in an XML string supplied for memory mode, and
 * reports the details of the licensed feature. The static setters record a file path or XML text
 * and trigger findAndReadLicFile, which stores the chosen license file in shared static state.
 * checkCloudLicense then decides whether memory mode is on. connect parses the XML and finds the
 * feature element for the requested id. It base64-decodes and RSA-unwraps that element's licdata
 * and passes the nine-field plain text to verifyLicenseData, which checks version, id, dates and
 * machine binding. Machine identity (MAC list, computer name, disk serial) is computed lazily and
 * cached in static fields that every instance shares. Static helpers also copy license and id
 * files into the per-OS default directory and clear them, writing an encrypted .c2s record.
 */
package com.torrerio;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LicenseFileServiceImpl  implements LicenseService
{
	
	/**
	 * Must equal the second (version) field of the decrypted license data, or verifyLicenseData
	 * returns the wrong-product-version code.
	 */
	private static String productVersion = "1200";
	
	/**
	 * Error codes are offsets from this base; getErrorMessage switches on the resulting literal
	 * values (5001 to 5015), so renumbering here needs matching changes there.
	 */
	static int SuperMap_License_Error_Code_Base=5000;
	/**
	 * license is expired
	 */
	static int SuperMap_License_Error_LaterExpiredDate=SuperMap_License_Error_Code_Base+1;
	/**
	 * system time is earlier than the start date
	 */
	static int SuperMap_License_Error_EarlyStartDate=SuperMap_License_Error_Code_Base+2;
	
	/**
	 * license data is invalid
	 */
	static int SuperMap_License_Error_WrongLicenseData= SuperMap_License_Error_Code_Base+3;
	
	
	static int SuperMap_License_Error_WrongProductVersion= SuperMap_License_Error_Code_Base+4;
	static int SuperMap_License_Error_EncryptFailed=SuperMap_License_Error_Code_Base+5;
	
	
	static int SuperMap_License_Error_ComputerNameError= SuperMap_License_Error_Code_Base+6;
	
	static int SuperMap_License_Error_FeatrueNotFound= SuperMap_License_Error_Code_Base+7;
	
	static int SuperMap_License_Error_SpecifyMACNotFound=SuperMap_License_Error_Code_Base+8;
	
	static int SuperMap_License_Error_WrongFeatureInLicData=SuperMap_License_Error_Code_Base+9;
	
	static int SuperMap_License_Error_IdentifyCodeNotFound=SuperMap_License_Error_Code_Base+10;
	
	static int SuperMap_License_Error_LostLicenseFile=SuperMap_License_Error_Code_Base+11;
	
	static int SuperMap_License_Error_MemModeLicenseError=SuperMap_License_Error_Code_Base+12;
	
	static int SuperMap_License_Error_LicModeNotFound=SuperMap_License_Error_Code_Base+13;
	
	static int SuperMap_License_Error_IdError=SuperMap_License_Error_Code_Base+14;
	
	static int SuperMap_License_Error_DiskID=SuperMap_License_Error_Code_Base+15;
	
	static int SuperMap_License_Error_AndroidID=SuperMap_License_Error_Code_Base+16;
	
	
	static int SuperMap_License_Error_SignatureError=SuperMap_License_Error_Code_Base+17;
	
	
	
	/**
	 * Absolute path of the license file chosen by findAndReadLicFile; connect and getAllFeatureID
	 * read it, so a setter or findAndReadLicFile must run first.
	 */
	private static String currentLicFile;		
	
	private static String specifyLicenseFilePath ;
	
	private static  List<String> macList = null;
	
	private static List<Long> macNumList=null;
	
	/**
	 * XML text used instead of a file in memory mode; a non-empty value makes checkCloudLicense
	 * switch useMemory on.
	 */
	private static String specifyLicenseXML = null;
	
	/**
	 * Shared by all instances and set only by checkCloudLicense; connect uses memory mode only
	 * when this flag and the caller's automatic flag are both true.
	 */
	private static boolean useMemory = false;
	private static boolean licFileFound = false;
	
	/**
	 * The automatic-switch flag from the last connect, kept so verify repeats the check the same
	 * way.
	 */
	private boolean memoryFallback = true;

	/**
	 * Holds the result of the last connect; null after a failed verification or after disconnect.
	 */
	private LicenseFeatureInfo featureInfo = null;
	
	private String user;
	private String company;
	private String shortCompany="";
	private boolean cloudLicense=false;
	
	
	/**
	 * Number of '|'-separated fields the decrypted licdata must contain.
	 */
	private static final int licDataFieldCount = 9;
	
	static String PROGRAM_PATH="C:/Program Files/Common Files/SuperMap/License/";
	
	static String OPT_PATH="/opt/SuperMap/License/";
	
	/**
	 * Cached disk serial; volatile so the value set inside getSerialNumber's lock is seen by
	 * unsynchronised reads in other threads.
	 */
	private static volatile String serialNumber ;
	
	private static volatile String computerName;
	
	/**
	 * Suffix matched case-insensitively by the directory search and case-sensitively by the copy
	 * and clear helpers.
	 */
	private static final String licFileSuffix =".lic12";
	
	
	/**
	 * 
	 * 判断license 对象是否存在，存在使用内存模式
	 */
	public static boolean checkCloudLicense(){
		// The flag is reset first, so clearing the XML turns memory mode off again on the next
		// call.
		useMemory = false;
		if (specifyLicenseXML != null && !specifyLicenseXML.isEmpty()) {
			useMemory = true;
			if (License.g_debug) {
				System.out.println("g_useMemory = true");
			}
		}
		return useMemory;
	}
	
	public static boolean findAndReadLicFile()
	{
		licFileFound = false;
		if (License.g_debug) {
			
			System.out.println("g_specifyLicenseXML=" + specifyLicenseXML);
			System.out.println("g_inputLicFilePath=" + specifyLicenseFilePath);
			
		}
		
		// An explicit path that names an existing file wins outright; otherwise the path is tried
		// as a directory below.
		if(specifyLicenseFilePath !=null && !specifyLicenseFilePath.isEmpty()){
			File f = new File(specifyLicenseFilePath);
			if (f.exists() && f.isFile()) {
				
				currentLicFile = specifyLicenseFilePath;
				licFileFound = true;
				return true;
			}
		}
		
		// Search order is the given path as a directory, then License's base path, then the OS
		// default directory; the first directory holding any matching file supplies it, and among
		// several files the choice follows listFiles order.
		java.util.ArrayList<String> checkDirs = new java.util.ArrayList<String>();
		checkDirs.add (specifyLicenseFilePath);
		checkDirs.add(License.getUGOBasePath());

		//add default search path
		if (System.getProperty("os.name").contains("Windows")) {
			checkDirs.add(PROGRAM_PATH);
		} else {
			checkDirs.add(OPT_PATH);
		}
		
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(licFileSuffix);
			}
		};
			
	    File[] licFiles = null;
		for (String specificDir : checkDirs)
		{
			if (specificDir != null && !specificDir.isEmpty()) {
				File dir = new File(specificDir);
				if (dir.exists()) {
					licFiles = dir.listFiles(filter);
					if (licFiles.length>0)
					{
						currentLicFile = licFiles[0].getAbsolutePath();
						break;
					}
				}
			}						
		}
		if (License.g_debug) {
			System.out.println("g_currentUsedLicFile=" + currentLicFile);
		}
		// currentLicFile is not cleared at the start, so a path found by an earlier call still
		// makes this return true when the current search finds nothing.
		boolean result = false;
		if (currentLicFile != null && !currentLicFile.isEmpty()) {
			result = true;
		}
		return result|licFileFound;
		
	}
	
	public LicenseFileServiceImpl()
	{			
		featureInfo = null;
		cloudLicense = false;
		user = "";
		company = "";
	}

	@Override
	public void dispose() {
		
	}
	
	@Override
	public int connect(ProductType product)
	{
		// Delegates with the product's numeric id.
		return this.connect(product.getUGCValue());
	}
	
	@Override
	public int connect(int id)
	{
		// The single-argument form always allows the automatic switch to memory mode.
		return this.connect(id, true);
	}

	// 创建禁用外部实体的解析器工厂
	private static DocumentBuilderFactory newDocumentBuilderFactory() {
		// Every parser here is built from this factory. If the parser rejects one setFeature call,
		// the exception is printed and the remaining setFeature calls in the try are skipped, but
		// XInclude and entity expansion are still switched off.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory;
	}

	/** 
	 *	验证许可文件（需要调用“搜索新许可”）新增内存模式
	 *	成功后调用getFeatureInfo获取许可信息；
	 * @param id 产品ID
	 * @return 
	 */
	@Override
	public int connect(int id, boolean automatic_switch_to_memory_mode) {
		
		// Stored before any check, so verify can replay this call in the same mode.
		this.memoryFallback = automatic_switch_to_memory_mode;
		
		DocumentBuilder builder = null;

		DocumentBuilderFactory factory = newDocumentBuilderFactory();

		try 
		{
			builder = factory.newDocumentBuilder();
		} 
		catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
			return SuperMap_License_Error_WrongLicenseData;
		}
		
		InputStream input=null;
		// The file is read whenever memory mode is off or the caller disallows the switch; the XML
		// string is used only when both allow it.
		if (!useMemory || !automatic_switch_to_memory_mode) {
			try {

				File file = new File(currentLicFile);
				if (!file.exists()) {
					return SuperMap_License_Error_LostLicenseFile;
				}
				// The file is decoded as UTF-8, every line is re-terminated with "\n", and the
				// text is re-encoded into an in-memory stream before parsing.
				StringBuilder sbtemp = new StringBuilder();
				BufferedReader readerBuffer = new BufferedReader(
						new InputStreamReader(new FileInputStream(file), "UTF-8"));
				String strLine = "";
				// 读出文件内容存入内存
				while ((strLine = readerBuffer.readLine()) != null) {
					sbtemp.append(strLine).append("\n");
				}
				input = new ByteArrayInputStream(sbtemp.toString().getBytes("UTF-8"));

				readerBuffer.close();
			} catch (IOException e1) {
				e1.printStackTrace();
				return SuperMap_License_Error_WrongLicenseData;
			} catch (Throwable e1) {
				return SuperMap_License_Error_WrongLicenseData;
			}
		} else {
			try {
				input = new ByteArrayInputStream(specifyLicenseXML.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				return SuperMap_License_Error_WrongLicenseData;
			}
		}
		 
	 
		Document document = null;
		try {
			document = builder.parse(input);
		} catch (SAXException e1) {
			e1.printStackTrace();
			return SuperMap_License_Error_WrongLicenseData;
			
		} catch (IOException e1) {
			e1.printStackTrace();
			return SuperMap_License_Error_WrongLicenseData;
		}finally {
			
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
		
		// 获取id对应节点的licdata内容
		this.featureInfo = new LicenseFeatureInfo();
		this.featureInfo.m_id = id;
		String featureXpath = "";	
		Element docElement = document.getDocumentElement(); 
		String idValue = new Integer(id).toString();
		
		// The loop stops at the first feature element whose id child text equals the decimal form
		// of id; getElementsByTagName searches all descendants.
		NodeList featureNodeList = docElement.getElementsByTagName("feature");
		
		Element featureElement = null;
		boolean found = false;
		for (int i=0;i<featureNodeList.getLength();i++)
		{
			featureElement = (Element)featureNodeList.item(i);
			if (License.getElementValueByName(featureElement,"id").equals(idValue))
			{
				found = true;
				break;
			}
		}
		cloudLicense = false;
		if(found)
		{
			
			{
				
				// The root signature is compared case-insensitively with the identify code in
				// verifyLicenseData for modes 2, 5 and 7.
				String signature = License.getElementValueByName(docElement,"signature");						
				String licData = License.getElementValueByName(featureElement,"licdata");
				java.util.Base64.Decoder decoder = java.util.Base64.getDecoder();	
				// Base64 decoding followed by RSA unwrapping yields UTF-8 text of nine
				// '|'-separated fields.
				byte[] licDecoder = decoder.decode(licData);//base64解密后的字节数组
				byte[] rsaDecodes = rsaDecrypt(licDecoder);//rsa解密
				
				String decodeLicenseData = new String(rsaDecodes, Charset.forName("UTF-8"));
									
				int result = verifyLicenseData(
					decodeLicenseData, this.featureInfo, signature,useMemory);
				// Date failures still count as a loaded license: the details below are filled in
				// and featureInfo stays available, while the nonzero date code is returned.
				if(result==0 
					|| result == SuperMap_License_Error_LaterExpiredDate
					|| result == SuperMap_License_Error_EarlyStartDate)
				{	
					this.featureInfo.m_licData = licData;
					String name= License.getElementValueByName(featureElement,"name");
					
					this.featureInfo.m_name = name;										
					
					this.user =License.getElementValueByName(docElement,"user");
					this.company=License.getElementValueByName(docElement,"company");
					String shortcompany=License.getElementValueByName(docElement,"shortcompany");
					if (shortcompany != null && !shortcompany.isEmpty()) {
						this.shortCompany=shortcompany;
					}
					
					String maxlogins =License.getElementValueByName(featureElement,"maxlogins");
					if (maxlogins!=null && !maxlogins.isEmpty()) {
						// A maxlogins element in the XML overrides the value parsed from the
						// decrypted data.
						this.featureInfo.m_maxlogins =Integer.parseInt(maxlogins);	
					}
					
					String access = License.getElementValueByName(docElement, "access");
					if (access != null && !access.isEmpty()) {
						// cloudLicense stays false unless the root access element is exactly
						// "cloud".
						cloudLicense=access.equals("cloud");
					}
					
					this.featureInfo.m_keyType = "File License";
									
						//封装体验版的属性
					if(id>=65400&& id<=65419){
						this.featureInfo.m_isTrial=true;	
					}
					// The version follows the id range: below 10000 gives "700" and 10000 to 19998
					// gives "900". Any other id, for example 19999 or 65400, uses the root version
					// element.
					if(id<10000){
						this.featureInfo.m_version="700";	
					}else if(id>9999&&id<19999){
						this.featureInfo.m_version="900";	
					}else{
						this.featureInfo.m_version=License.getElementValueByName(docElement,"version");
					}
					
					if (License.g_debug) {
						System.out.println("Trial:"+this.featureInfo.isTrial());
						if (this.featureInfo.getStartTime() != null && this.featureInfo.getExpiredTime()!= null) {
							SimpleDateFormat df= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String tiem = df.format(this.featureInfo.getStartTime())+" ~ "+ df.format(this.featureInfo.getExpiredTime());
							System.out.println("Time:"+ tiem);
						}
					}
								
				
				}
				else
				{
					// Any other verification failure discards the info, so getFeatureInfo returns
					// null.
					this.featureInfo = null;
				}											
				
				return result;	
				
			}				
		}		
		
		// Reached only when no feature id matched.
		return SuperMap_License_Error_FeatrueNotFound;
	}
	
	/**
	 * 重新校验当前许可
	 */
	@Override
	public int verify(){
		// Re-runs connect for the held feature id, re-reading the license and re-checking dates
		// and binding; without held info it reports wrong license data.
		if (this.featureInfo != null) {
			return connect((int)this.featureInfo.getID(), this.memoryFallback);
		}else{
			return SuperMap_License_Error_WrongLicenseData;
		}
		
	}
	

	@Override
	public void disconnect() {
		//清空featureinfo
		this.featureInfo = null;		

	}
	
	@Override
	public String getUser() {
		return user;
	}
	
	@Override
	public String getCompany() {
		return company;
	}
	
	@Override
	public String getShortCompany(){
		return shortCompany;
	}

	@Override
	public Boolean isCloudLicense() {
		return this.cloudLicense;
	}
	
	/**
	 * 获取指定的许可文件路径
	 * @return
	 */
	public static String getSpecifyLicenseFilePath() {
		return specifyLicenseFilePath;
	}
	
	/**
	 * 设置指定的许可文件路径
	 * @param specifyLicenseFilePath
	 */
	public static void setSpecifyLicenseFilePath(String specifyLicenseFilePath) {
		// Setting the path immediately re-runs the search, updating currentLicFile.
		LicenseFileServiceImpl.specifyLicenseFilePath = specifyLicenseFilePath;
		findAndReadLicFile();
	}
	
	/**
	 * 获取内存模式使用的许可数据，XML格式
	 * @return
	 */
	public static String getSpecifyLicenseXML() {
		return specifyLicenseXML;
	}

	public static void setSpecifyLicenseXML(String specifyLicenseXML) {
		// Also re-runs the file search; memory mode itself changes only when checkCloudLicense is
		// called.
		LicenseFileServiceImpl.specifyLicenseXML = specifyLicenseXML;
		findAndReadLicFile();
	}
	
	/**
	 * 获取所有套件编号
	 * @return 
	 */
	public List<Integer> getAllFeatureID() {
		
		List<Integer> featureIDList = new ArrayList<Integer>();
		
		DocumentBuilder builder = null;

		DocumentBuilderFactory factory = newDocumentBuilderFactory();

		try 
		{
			builder = factory.newDocumentBuilder();
		} 
		catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
		}
		
	 
		Document document = null;
		FileInputStream fis = null;
		try {
			// Always parses currentLicFile from disk, never the memory-mode XML.
			fis = new FileInputStream(new File(currentLicFile));
			document = builder.parse(fis);
			} catch (SAXException e1) {
				e1.printStackTrace();
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			} catch (IOException e1) {
				e1.printStackTrace();
			}
				
		// 获取license.lic中所有feature节点
		String featurePath = "";
		Element docElement = document.getDocumentElement();
		NodeList featureNodeList = docElement.getElementsByTagName("feature");
		Element featureElement = null;
		
		for (int i = 0; i < featureNodeList.getLength(); i++)
		{
			featureElement = (Element)featureNodeList.item(i);
			String featureIDNode = License.getElementValueByName(featureElement, "id");
			// Each feature's id text must be a decimal integer, or NumberFormatException
			// propagates out of this method.
			int featureID = Integer.parseInt(featureIDNode);
			featureIDList.add(featureID);		
		}
		
		return featureIDList;
	}

	@Override
	public LicenseFeatureInfo getFeatureInfo() {
		return this.featureInfo;
	}
	
	@Override
	public String getC2V() {
		// File licenses have no C2V data, so an empty string is returned.
		return "";
	}

	@Override
	public String getErrorMessage(int error) {
		
		String errorMessage = "";
		
		// Maps codes to message keys: 0 maps to empty text, and 4000 and 4001 are also handled.
		// Codes with no case, such as the base plus 16 or 17, get the default text containing the
		// number.
		switch(error)
		{
		case 5000:
			errorMessage = "SuperMap_licensefile_unknown_error";
			break;
		case 0:
			errorMessage = "";
			break;
		case 4000:
			errorMessage = "SuperMap_License_Error_Cannot_Find_LicenseInstance";
			break;
		
		case 4001:
			errorMessage = "SuperMap_License_Error_Hasp_Load_Library_Error";
			break;
		
		case  5001:		
			errorMessage = "SuperMap_licensefile_later_than_ExpiredDate";
			break;
		case  5002:	
			errorMessage = "SuperMap_License_Error_early_than_StartDate";
			break;
		case 5003:
			errorMessage = "SuperMap_licensefile_wrong_license_data";
			break;
		case 5004:
			errorMessage = "SuperMap_licensefile_wrong_product_version";
			break;
		case  5005:
			errorMessage = "SuperMap_licensefile_encrypt_failed";
			break;
		case  5006:
			errorMessage = "SuperMap_licensefile_computer_name_error";
			break;
		case  5007:
			errorMessage = "SuperMap_licensefile_featrue_not_found";
			break;
		
		case 5008:
		    errorMessage="SuperMap_licensefile_specify_MAC_not_found";
		    break;
		
		case 5009:
		    errorMessage="SuperMap_licensefile_wrong_feature_in_license_data";
		    break;
		    
		case 5010:
		    errorMessage="SuperMap_licensefile_identifycode_not_found";
		    break;   
		  
		case 5011:
		    errorMessage="SuperMap_licensefile_lost_licensefile";
		    break;  
		    
		case 5012:
		    errorMessage="SuperMap_licensefile_memMode_licenseerror";
		    break;
		  
		case 5013:
		    errorMessage="SuperMap_licensefile_licmode_not_found";
		    break;
		    
		case 5014:
		    errorMessage="SuperMap_licensefile_id_error";
		    break;
		    
		case 5015:
		    errorMessage="SuperMap_licensefile_diskid_error";
		    break;
			
		default:
			errorMessage = "unknown error code: "+error;
			break;	 
		   
		}
		
		return errorMessage;
	}
	
	@Override
	public String getImplName ()
	{
		// Names this implementation as the file-based one.
		return "FILE";
	}
	
	private static byte[] rsaDecrypt(byte[] text) {
		   // Raw RSA public-key operation. The input bytes are read as a signed big-endian integer
		   // and raised to the fixed exponent modulo the fixed modulus. toByteArray may add a
		   // leading zero byte when the top bit is set, and no padding is stripped.
		   BigInteger module = new BigInteger("97940149900808251375534752128742394515589720894419487281414832262018030644275525014643445585879780364114176383835238013142689819073723152973127922693584355350878117626063464407872142659013727087204174268107953820379456111862924759697130141776327730513730393977765958470441797160670328283419007898268490444631");
		   BigInteger exponent = new BigInteger("65537");
		   BigInteger cname=new BigInteger(text); 
		   cname=cname.modPow(exponent, module);  
		return cname.toByteArray(); 
	}	
	
	private static int verifyLicenseData(String licData,LicenseFeatureInfo featureInfo, String signature,boolean isMemory)
	{
		// 此处假设licData的格式都是 id|version|licmode|identifycode|startdate|expireddate|maxlogins|UserTrademark|Watermark
		String[] items =  licData.split("\\|");
		if(items.length!=licDataFieldCount)
		{
			if (License.g_debug) {
				System.out.println("datalength:  "+items.length);
			}
			return SuperMap_License_Error_EncryptFailed;
		}
		
		String id = items[0];
		String version = items[1];
		String licMode = items[2];
		String identifyCode = items[3];
		String startDate = items[4];
		String expiredDate = items[5];
		String maxloginsStr = items[6];
		String userTrademark = items[7];
		String watermark = items[8]; 
		if(watermark=="0"){
			featureInfo.m_isTrial=true;
		}
		
		// 验证安装的版本是否与产品版本一致
		if(!version.equals(productVersion))
		{
			return SuperMap_License_Error_WrongProductVersion;
		}
		
		// 验证id是否与feature id一致
		if(!id.equals(new Integer((int)featureInfo.getID()).toString()))
		{
			return SuperMap_License_Error_WrongFeatureInLicData;
		}
		
		// 验证开始和结束日期
		int result = checkLicenseDate(startDate, true,featureInfo);
		if(result!=0)
		{
			return result;
		}
		
		// The start date is checked first, so a license that has not started yet and is also
		// expired reports the early-start code.
		result = checkLicenseDate(expiredDate, false,featureInfo);
		if(result!=0)
		{
			return result;
		}
		
		// 验证最大登录数目
		featureInfo.m_maxlogins = Integer.parseInt(maxloginsStr);
		
		// 验证标识码
		featureInfo.m_connectmode = licMode;
		
		if (License.g_debug) {
			System.out.println("licMode:  "+licMode);
			System.out.println("identifyCode:  "+identifyCode);
		}
		
		// Each licMode binds to something different. Modes 2 and 5 bind to the signature, 3 to a
		// MAC string, 4 to the computer name, 6 to the numeric MAC form and 7 to the signature in
		// memory mode only. Mode 8 binds to name, MAC and an id file, 9 to the disk serial and 10
		// to an Android id; any other mode is rejected.
		switch(Integer.parseInt(licMode))
		{
		case 2:
			if(!identifyCode.toUpperCase().equals(signature.toUpperCase()))
			{
				return SuperMap_License_Error_WrongLicenseData;				
			}
			break;
			
		case 3:
			// Compares with uppercase MAC strings using the OS separator, such as
			// "AA-BB-CC-DD-EE-FF" on Windows and "AA:BB:CC:DD:EE:FF" elsewhere; the match is exact
			// and case-sensitive.
			if(!isMacAddressListed(identifyCode))
			{
				return SuperMap_License_Error_SpecifyMACNotFound;
			}			
			break;
			
		case 4:
			if(!identifyCode.toUpperCase().equals(getComputerName().toUpperCase()))
			{
				return SuperMap_License_Error_ComputerNameError;
			}
			break;
			
		case 5:	
			if (!identifyCode.toUpperCase().equals(signature.toUpperCase())) {
				return SuperMap_License_Error_WrongLicenseData;	
			}
			break;	
			
		case 6:
			boolean	flag = verifyConfusionMACAddress(identifyCode);			
			if(!flag){
			    return SuperMap_License_Error_IdentifyCodeNotFound;
			}
			break;
			
		case 7: // 内存模式
			
			if (!isMemory || (!identifyCode.toUpperCase().equals(signature.toUpperCase()))) {
				return SuperMap_License_Error_MemModeLicenseError;
			}
			
			break;
		case 8:   
			  // The regex "\\++" splits on runs of '+', so "host+AA-BB-CC-DD-EE-FF+code" gives
			  // three parts: computer name, MAC string and the id-file name looked up in the
			  // default directory.
			  String[] codes =identifyCode.split("\\++");
			  if(!codes[0].toUpperCase().equals(getComputerName().toUpperCase())){
				  return SuperMap_License_Error_ComputerNameError;  
			  }
			  if (!isMacAddressListed(codes[1])) {
				  return SuperMap_License_Error_SpecifyMACNotFound;
			  }
			  if(!hasIdFile(codes[2])){
				  return SuperMap_License_Error_IdError;
			  }	
		break;
		
		case 9: 
			// The disk serial comes from the first InterfaceHardware provider that ServiceLoader
			// finds.
			String ID = getSerialNumber();
			if (!identifyCode.toUpperCase().equals(ID.toUpperCase())) {
				return SuperMap_License_Error_DiskID;
			}
			break;
		
		case 10:
			// Only the second '+'-separated part is verified; the first is not checked here.
			String[] branchs = identifyCode.split("\\++");
			
			if (branchs.length < 2) {
				return SuperMap_License_Error_SignatureError;
			}
			
			// If the Android implementation cannot be loaded, androidService stays null and the
			// check fails with the Android id code.
			AndroidService androidService =  loadAndroidService();
			
			boolean result2 = false;
			
			if (androidService != null) {
				result2 = androidService.verifyAndroidID(branchs[1]);
			}
			
			if (!result2) {
				return SuperMap_License_Error_AndroidID;
				
			}
			break;
			
		default:
			return SuperMap_License_Error_LicModeNotFound;
		}
		
		featureInfo.m_watermarkMode = Integer.parseInt(watermark);
		featureInfo.m_userTrademark = userTrademark;
		
		if (License.g_debug) {
			System.out.println("UserTrademark: "+userTrademark);
		}
		
		return 0;
	}
	
	
	private static AndroidService loadAndroidService() {
		
		AndroidService androidService = null;
		
		try {
			// The class is loaded by name through reflection, so its absence shows up as a caught
			// exception and a null result rather than a link error.
			androidService = (AndroidService)License.class.getClassLoader().loadClass("com.torrerio.AndroidServiceImpl").newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return androidService;
	}
	
	
	private static int checkLicenseDate(String dateStr, boolean isStartDate,LicenseFeatureInfo featureInfo)
	{
		Date curDate = new Date();
		
		// The date is read as YYYYMMDD: characters 0-3 give the year, 4-5 the month (minus one
		// because Calendar months start at 0) and the remainder the day.
		int year= Integer.parseInt(dateStr.substring(0,4));
		int month= Integer.parseInt(dateStr.substring(4,6))-1;
		int day= Integer.parseInt(dateStr.substring(6));
		Calendar ca = Calendar.getInstance();
			// A start date begins at 00:00:00 and an end date runs until 23:59:59, so both named
			// days fall inside the valid period; the milliseconds keep their current value because
			// only fields down to seconds are set.
			if(isStartDate){
				ca.set(year, month, day, 0, 0, 0);
				}else{
				ca.set(year, month, day, 23, 59, 59);		
				}
			 Date d = ca.getTime();
		// The parsed time is stored on featureInfo before the comparison, so it is available even
		// when the check fails.
		if(isStartDate)
		{
			featureInfo.m_startTime = d;
			if(curDate.before(d))
				return SuperMap_License_Error_EarlyStartDate;
		}
		else
		{
			featureInfo.m_expiredTime = d;
			if(curDate.after(d))
				return SuperMap_License_Error_LaterExpiredDate;			
		}				
		return 0;
	}	
	
	/**
	 * 判断mac地址是否与本地的mac地址一致
	 * @param macAddress 
	 * @return 
	 */
	private static boolean isMacAddressListed(String macAddress)
	{
		// The MAC cache is built once on first use and never refreshed, so adapters that appear
		// later are not seen.
		if(macList==null){
			getAllMac();
		}
			
		for (String item : macList)
		{
			if(item.equals(macAddress))
				return true;
		}
		return false;
	}
	private static boolean hasIdFile(String idCode){
		// Looks for idCode + ".id" in the per-OS default directory taken from License.
		if (System.getProperty("os.name").contains("Windows")) {
			File licFile=new File(License.PROGRAM_PATH+idCode+".id");
				if(licFile.exists()){
					return true;
				}	
			}else {// 在linux或者mac中
				File licFile=new File(License.OPT_PATH+idCode+".id");
				if(licFile.exists()){
					return true;
				}	
			}
			return false;
	}
	/**
	 * the byteString is a hexadecimal number
	 * @param byteString
	 * @return
	 */
	public static boolean verifyConfusionMACAddress(String byteString){
		if(macNumList==null){
			getAllMac();
		}
		boolean re=false;
		// The code is parsed as hexadecimal, so "1F" gives 31. It is compared with each value
		// getAllMac built, where each MAC is read as a 48-bit number plus a fixed offset. A
		// non-hex string throws NumberFormatException.
		Long l=Long.parseLong(byteString, 16);
		for (Long long1 : macNumList) {
			if(l.equals(long1))
			{
				re=true;
				break;
			}
		}
		return re;
	}
	/**
	 * 获取当前计算机名
	 * @return 计算机名称
	 */
	public static String getComputerName()
	{
		// Lazy initialisation under the class lock; the volatile field makes the computed name
		// visible to later unsynchronised reads.
		if (computerName == null) {
			synchronized(LicenseFileServiceImpl.class){
				try {
					// The environment variable is preferred; if it is unset, empty or literally
					// "$COMPUTERNAME", the name from InetAddress is used.
					if (Tools.getOsName().indexOf("Windows")!= -1){
						
						computerName = (System.getenv("COMPUTERNAME"));
		
					}else {
					 
						computerName = (System.getenv("HOSTNAME"));
					}
					if (computerName == null||computerName.isEmpty() ||computerName.equals("$COMPUTERNAME")) {
						computerName =  InetAddress.getLocalHost().getHostName();
						
					}
				} catch (UnknownHostException e) {
					// If the local host cannot be resolved, the output of the hostname command is
					// read and its last line is kept.
					BufferedReader bufferedReader = null;
					Process process = null;
					try {

						process = Runtime.getRuntime().exec("hostname");
						bufferedReader = new BufferedReader(new InputStreamReader(
								process.getInputStream()));
						String line = null;
						while ((line = bufferedReader.readLine()) != null) {
							computerName = line;
						}
						process.destroy();

						bufferedReader.close();
					} catch (IOException io) {
						io.printStackTrace();
					}
				}
				
				if(License.g_debug)
				{
					System.out.println("getComputerName:  "+computerName);
				}
			}
			
		}

		return computerName;
		
	}
	
	
	/***
	 * 获取所有Mac地址
	 */
	public static void getAllMac(){
		// Both caches are replaced together, which is why getMACNumList can test macList alone.
		macList =  new ArrayList<String>();
		macNumList=new ArrayList<Long>();
		String conSym="";
		
		// The separator follows the OS: '-' on Windows and ':' elsewhere.
		if(System.getProperty("os.name").toLowerCase().indexOf("windows")!=-1){
			conSym="-";
		}else{
			conSym=":";
		}
		if(License.g_debug)
		{
			System.out.println("os.name: "+System.getProperty("os.name"));
			System.out.println("conSym is "+conSym);
		}
		try {
			for (Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces(); netInterfaces
					.hasMoreElements();) {
				NetworkInterface ni = netInterfaces.nextElement();
				// Interfaces without a hardware address and point-to-point links are skipped.
				if (ni != null && ni.getHardwareAddress() != null
						&& ni.isPointToPoint() == false) {
					byte[] macAddBytes = ni.getHardwareAddress();
					StringBuffer sb = new StringBuffer();
					if (macAddBytes != null && macAddBytes.length > 1) {
						sb.append(toHexByte(macAddBytes[0]));
						sb.append(conSym);
						sb.append(toHexByte(macAddBytes[1]));
						sb.append(conSym);
						sb.append(toHexByte(macAddBytes[2]));
						sb.append(conSym);
						sb.append(toHexByte(macAddBytes[3]));
						sb.append(conSym);
						sb.append(toHexByte(macAddBytes[4]));
						sb.append(conSym);
						sb.append(toHexByte(macAddBytes[5]));
						if (License.g_debug) {
							System.out.println("getAllMac:  "
									+ sb.toString().toUpperCase());
						}
						macList.add(sb.toString().toUpperCase());
						
						 // The six bytes are combined big-endian into one number, so
						 // 00-00-00-00-01-02 gives 256 + 2 = 258, and the fixed offset is then
						 // added. The doubles from Math.pow are exact for these powers of two.
						 Long part0 = Math.round((macAddBytes[0] & 0xff) * Math.pow(2, 40)) ;
						 Long part1 = Math.round((macAddBytes[1] & 0xff) * Math.pow(2, 32)) ;
						 Long part2 = Math.round((macAddBytes[2] & 0xff) * Math.pow(2, 24)) ;
						 Long part3 = Math.round((macAddBytes[3] & 0xff) * Math.pow(2, 16)) ;
						 Long part4 = Math.round((macAddBytes[4] & 0xff)* Math.pow(2, 8));
						 int part5=(macAddBytes[5] & 0xff);
						 Long l=part0+part1+part2+part3+part4+part5;
						 Long creatPro=281401388481450L;
						    l = l + creatPro;
						 macNumList.add(l);
						
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		
	}
	

	/**
	 * 生成一个随机的标识码
	 * @return 标识码
	 */
	public static String getUID()
	{
		// Gives 32 hex characters: a random UUID with its dashes removed.
		return UUID.randomUUID().toString().replaceAll("-", "");
	}
	
	
	/**
	 * 返回本地Mac地址
	 * @return Mac地址
	 */
	public static List<String> getMacList() 
	{
		
        if(macList==null){
        	getAllMac();
        }        
		return macList;
	}
	
	public static List<Long> getMACNumList() 
	{
		
        // Tests macList, which getAllMac fills together with macNumList.
        if(macList==null){
        	getAllMac();
        }        
		return macNumList;
	}
	
	/**
	 * 返回本地序列号
	 * @return 序列号
	 */
	public static String  getSerialNumber(){
		// Same lazy pattern as getComputerName; if no provider is registered, the value stays null
		// and the lookup is retried on the next call.
		if (serialNumber==null) {
			synchronized(LicenseFileServiceImpl.class){
				ServiceLoader<InterfaceHardware> serviceLoader = ServiceLoader.load(InterfaceHardware.class);
				Iterator<InterfaceHardware> iterator= serviceLoader.iterator();
				InterfaceHardware hardware = null;
				if (null!=iterator&&iterator.hasNext()) {
					hardware =  iterator.next();
					serialNumber =hardware.getHWDiskSerialNumber();
				}
			}
		}

		return serialNumber;
	}
	
	private static String toHexByte(byte b)
	{
		// Pads the hex text and keeps the last two digits, which handles both signs: byte 10 gives
		// "00000a" and then "0a", while byte -1 gives "ffffffff" and then "ff".
		String s = "000000" + Integer.toHexString(b);
		return s.substring(s.length() - 2);
	}
	
	private static String md5Hex(String input){
		
		String md5 = "";

        try 
        {
        	// 获取md5对象
        	
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // The digest is read as a positive integer and printed in base 16, so leading zero
            // nibbles are dropped and the text can be shorter than 32 characters; on error the
            // empty string is returned.
            md5 = new BigInteger(1,messageDigest.digest(input.getBytes("utf-8"))).toString(16);
        } 
        catch (NoSuchAlgorithmException e) 
        {
            e.printStackTrace();
        } 
        catch (UnsupportedEncodingException e) 
        {
            e.printStackTrace();
        }
        return md5;
	}
	/**
	 * @param name id文件名称
	 * @return 成功return true,失败return false
	 */
	public static boolean SaveUidFile(String name)
	{
		

		try {
			String programPath = "";
			File fileDir = null;
			// 先创建目录
			if (Tools.getOsName().indexOf("Windows")!= -1) {
				programPath=License.PROGRAM_PATH+name;
				fileDir=new File(License.PROGRAM_PATH);
				
			} else {
				programPath = License.OPT_PATH+name;
				fileDir = new File(License.OPT_PATH); 
			}
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			
			FileWriter file = new FileWriter(programPath);		
			
			String md5 = md5Hex(new java.util.Date().toString());
			
			file.append(md5);
			file.close();

			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * @param path 文件路径
	 * @return 成功return true, 失败return false
	 */
	public static boolean SaveLicFile(String path)
	{
			
		FileInputStream in = null;
		FileOutputStream out = null;
		FileChannel inC = null;
		FileChannel outC = null;
		try {
			String s = "";

			in = new FileInputStream(path);
			String programPath = "";
			File fileDir = null;

			// The file name is cut at the last separator of the source path (backslash on Windows,
			// slash elsewhere); that separator is kept and appended to the default directory path.
			if (Tools.getOsName().indexOf("Windows")!= -1) {
				s= path.substring(path.lastIndexOf("\\"));
				programPath=License.PROGRAM_PATH+s;
				fileDir=new File(License.PROGRAM_PATH);
			} else {
				programPath = License.OPT_PATH + path.substring(path.lastIndexOf("/"));	
				fileDir=new File(License.OPT_PATH); 
			}
			// 复制到固定路劲
			File file = new File(programPath);
			// An existing copy is renamed by appending the current millisecond count after the
			// suffix, so the old file no longer ends with ".lic12" and drops out of the suffix
			// searches.
			if (file.exists()) {
				String newName = programPath.replace(licFileSuffix, licFileSuffix + System.currentTimeMillis());
				file.renameTo(new File(newName));
			}
			Tools.makeDir(fileDir);
			out = new FileOutputStream(programPath);

			inC = in.getChannel();
			outC = out.getChannel();
			// A single transferTo call copies the content from channel to channel.
			inC.transferTo(0, inC.size(), outC);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Streams and channels are closed in finally, so both files are released on success
			// and on failure.
			try {
				if (in != null) {
					in.close();
				}
				if (inC != null) {
					inC.close();
				}
				if (out != null) {
					out.close();
				}
				if (outC != null) {
					outC.close();
				}
			} catch (IOException e) {
				e.printStackTrace();				
			}
		}

		return true;
	}
	
	
	//查找目录下的id文件名 和许可文件的标识码对比，如果相同，就返回标识码给c2s文件的ID
	private static String findSignature(File dir,boolean isprint) {
		
		String signature="";
		final String licCUT = licFileSuffix;
		File[] files = dir.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				return !pathname.isDirectory() && pathname.getName().endsWith(".id");
			}
		});
		
		if(files !=null&& files.length>0){
			// The id name is the first .id file's name up to its first dot.
			String idName=files[0].getName().substring(0,files[0].getName().indexOf("."));
			if (isprint)
			{
				System.out.println("id file name: " + idName);
			}
			
			File[] fileChild = dir.listFiles(new FileFilter() {
				
				@Override
				public boolean accept(File pathname) {
					
					return !pathname.isDirectory() && pathname.getName().endsWith(licCUT);
				}
			});
			
			if(fileChild!=null){
				for (int i = 0; i < fileChild.length; i++) {
					File filesTemp =fileChild[i];  
				    
					try {
						BufferedReader readerBuffer = new BufferedReader(new InputStreamReader
								(new FileInputStream(filesTemp), "UTF-8"));	
				        StringBuilder sbtemp=new StringBuilder();
						String strLine="";
						//读出文件内容存入内存
						while((strLine=readerBuffer.readLine())!=null){							 
							sbtemp.append(strLine).append("\n");		
								
						}
						
						//将数据放入内存,解析成节点
						InputStream	 input=new ByteArrayInputStream(sbtemp.toString().getBytes("UTF-8"));
						 
						readerBuffer.close();	
						 
						Document licDoc = newDocumentBuilderFactory().newDocumentBuilder().parse(input);
						
						String currentSign =License.getElementValueByName(licDoc.getDocumentElement(), "signature");
						
						if(isprint) {
							System.out.println("license lic9d\u3001licx\u3001lic12 file signature name: " + currentSign);
						}
						
						// A license matches when its signature contains the id name at an index
						// above 0; an occurrence at the very start does not count.
						if(currentSign.indexOf(idName)>0)
						{
							signature = currentSign;
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
			}
		
	
		}
		return signature;
	}
	
	/**
	 * 清除ID文件、许可文件，并生成c2s文件到工程根目录中
	 * @return 生成的c2s文件的路径
	 */
	public static String clearLicenseFile(boolean isprint) {
		
		String retStr="";
		
		File dir = null;
		if (Tools.getOsName().indexOf("Windows")!= -1) {
			dir=new File(License.PROGRAM_PATH);
		}else{
			dir=new File(License.OPT_PATH);
		}
		File[] clearfiles =null;
		// Whether a signature is found decides what is removed. With one, all license and .id
		// files are deleted and a .c2s record is written; without one, only license files are
		// deleted.
		String id= findSignature(dir, isprint);
		
		if (!id.isEmpty()) {
			clearfiles=dir.listFiles(new FileFilter() {		
				@Override
				public boolean accept(File pathname) {
					return !pathname.isDirectory() && (pathname.getName().endsWith(licFileSuffix) || pathname.getName()
							.endsWith(".id"));
				}
			});
			
			if (isprint) {
				System.out.println("start "+getComputerName()+".c2s file generation! ");
			}
			
			// The .c2s file is written to the process working directory and named after the
			// computer name.
			File c2sFile=new File(getComputerName()+".c2s");
			
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(c2sFile);
				OutputStreamWriter stw=new OutputStreamWriter(fos, "UTF-8");
				Date now = new Date();
				SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String tmpstr="";
				tmpstr+="<system>";
				tmpstr+=String.format("<id>%s</id>",id);
				tmpstr+=String.format("<cleartime>%s</cleartime>",sdf.format(now));
				tmpstr+="</system>";
				// The system record holding the id and clear time is encrypted by Tools.encrypt
				// before writing; on any failure the error is printed, retStr stays empty and the
				// deletion below still runs.
				String st=Tools.encrypt(tmpstr);
				
				stw.write(st);
				stw.flush();
				stw.close();
				fos.close();
				
				if (isprint) {
					System.out.println(getComputerName()+".c2s file generation successful! ");
				}
				
				retStr = "You can find it here: "+c2sFile.getAbsoluteFile();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			clearfiles=dir.listFiles(new FileFilter() {
			
				@Override
				public boolean accept(File pathname) {
					return !pathname.isDirectory() && (pathname.getName().endsWith(licFileSuffix));
				}
			});
		}
		//删除id文件、许可文件
		if (clearfiles != null) {
			for (int i = 0; i < clearfiles.length; i++) {
				if (clearfiles[i].exists()) { 
					clearfiles[i].delete();// 删除文件
				}

			}
			
		}
		return retStr;
	}
	

	
	/**
	 * 获取ID文件
	 * @return
	 */
	public static String getIDFile()
	{
		java.io.File filePath;
		if (Tools.getOsName().indexOf("Windows")!= -1) {
			filePath = new File(License.PROGRAM_PATH);
		}else{
			filePath = new File(License.OPT_PATH); 
		}
		String idname="";
		//过滤出id提取idname,发送
		File[] idFileArr = filePath.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return !pathname.isDirectory() && pathname.getName().endsWith(".id");
			}
		});
		// Only the first .id file found is used; an empty string means none exists.
		if(idFileArr!=null&&idFileArr.length>0){	
		 idname=idFileArr[0].getName().replaceAll(".id", "");
		}
		
		return idname;
	}
	
	@Override
	public String getLicenseConnectServer() {
		// Server settings do not apply to file licenses; this returns null and the matching setter
		// ignores its input.
		return null;
	}
	
	@Override
	public void setLicenseConnectServer(String address) {
		
	}
	
	@Override
	public LicenseConnectMode getLicenseConnectMode() {
		return null;
	}
	
	@Override
	public void setLicenseConnectMode(LicenseConnectMode mode) {
		
	}
	
	@Override
	public boolean writeMemory(int offset, byte[] data) {
		// Memory reads and writes are not supported for file licenses; both methods return false.
		return false;
	}
	@Override
	public boolean readMemory(int offset, byte[] data) {
		return false;
	
	}
}
