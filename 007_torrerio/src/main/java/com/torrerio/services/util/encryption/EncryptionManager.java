/*
 * Acts as the single process-wide entry point for encryption. An ordered list of key providers
 * supplies secret keys per scenario, a map from key ID to CipherKeySetting supplies each key's
 * algorithm, and a map from algorithm name to Cipher class picks the implementation. getCipher
 * joins the three: it finds the key through the providers, reads the algorithm from the settings,
 * and builds and initialises a Cipher by reflection. Keys arrive through loadSecretKey while
 * settings arrive only through loadCipher, so both must be called for a key ID before getCipher
 * can return a cipher.
 */
package com.torrerio.services.util.encryption;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.server.config.AlgorithmSetting;
import com.torrerio.server.config.CipherKeySetting;
import com.torrerio.services.util.encryption.impl.AESCipherWrapper;
import com.torrerio.services.util.encryption.impl.SM4CipherWrapper;
import com.torrerio.services.util.encryption.impl.TokenKeyProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptionManager implements CipherManager, SecretKeyManager
{
	private static final Logger logger = LoggerFactory.getLogger( EncryptionManager.class );
	/**
	 * Created lazily by getInstance; setInstance can replace it.
	 */
	private static EncryptionManager instance;
	/**
	 * Searched front to back by the lookup methods, so the first provider that holds a key wins;
	 * added providers are inserted at the front so they take precedence over the defaults.
	 */
	private List<SecretKeyProvider> keyProviders = new LinkedList<>();
	/**
	 * Maps the algorithm name before any '/' to the Cipher class that createCipher instantiates.
	 */
	private Map<String, Class<? extends Cipher>> cipherClasses = new ConcurrentHashMap<>();
	/**
	 * Filled only by loadCipher and emptied per key by unloadSecretKey; getCipher needs an entry
	 * here to choose the algorithm.
	 */
	private Map<String, CipherKeySetting> keySettings = new ConcurrentHashMap<>();

	public static final String iServerSensitiveInfoCipher = "iServerSensitiveInfoCipher";

	private EncryptionManager() 
	{
		// Starts with TokenKeyProvider and ServiceKeyProvider and the built-in AES and SM4
		// classes.
		resetToDefaults();
	}
	
	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized EncryptionManager getInstance() 
	{
		if( instance == null ) 
		{
			instance = new EncryptionManager();
		}
		return instance;
	}

	/**
	 * 初始化外部密钥提供者
	 *
	 * @param supplierPackageName 外部密钥提供者类名称
	 */
	@Override
	public void loadKeyProviders(List<String> supplierPackageName) 
	{
		if( supplierPackageName != null ) 
		{
			for (String s : supplierPackageName) 
			{
				try 
				{
					SecretKeyProvider provider = (SecretKeyProvider) Class.forName(s).newInstance();
					// Each class is created with its no-argument constructor, and one that fails
					// is logged and skipped so the rest still load. Inserting at index 0 reverses
					// the given order: names [A, B] end up as B, A ahead of the existing
					// providers.
					this.keyProviders.add(0, provider );
				}
				catch ( ClassNotFoundException | InstantiationException | IllegalAccessException e ) 
				{
					logger.warn( "加载自定义密钥提供者失败：" + e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * 添加外部密钥提供者
	 *
	 * @param supplierProvider 外部密钥提供者
	 */
	@Override
	public void addKeyProviders( List<ServiceKeyProvider> supplierProvider ) 
	{
		if( CollectionUtils.isNotEmpty( supplierProvider ) ) 
		{
			// Also inserted at the front, so [P, Q] becomes Q, P ahead of the existing providers.
			supplierProvider.forEach( (provider) -> keyProviders.add( 0, provider ) );
		}
	}

	/**
	 * 重置为默认密钥提供者
	 */
	@Override
	public void unloadKeyProviders()
	{
		// Restores the default order: TokenKeyProvider first, then ServiceKeyProvider, which
		// answers only the ServiceData scenario.
		this.keyProviders.clear();
		this.keyProviders.add(new TokenKeyProvider());
		this.keyProviders.add(new ServiceKeyProvider());
	}

	/**
	 * 加载密钥配置
	 *
	 * @param settings
	 */

	@Override
	public void loadCipher( List<CipherKeySetting> settings, EncryptionScenario scenario)
	{
		// Settings are keyed by keyID alone, so a later setting with the same ID replaces the
		// earlier one whatever the scenario.
		Optional.ofNullable( settings ).ifPresent( list -> list.forEach( (setting) -> keySettings.put( setting.keyID, setting )));
	}

	/**
	 * 加载加密实现类
	 *
	 * @param settings
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void loadAlgorithmImpl( List<AlgorithmSetting> settings )
	{
		// A class that cannot be found is logged and skipped, which leaves any existing mapping
		// for that algorithm in place; a found class replaces the mapping, including the built-in
		// AES or SM4 entry.
		Optional.ofNullable( settings ).ifPresent( list -> list.forEach( ( setting ) -> {
						try 
						{
							cipherClasses.put( setting.algorithm, (Class<? extends Cipher>) Class.forName( setting.customImpl ));
						}
						catch ( ClassNotFoundException e ) 
						{
							logger.warn( "加载自定义算法加密器失败：" + e.getLocalizedMessage() );
						}
				}));
	}

	private void resetToDefaults() 
	{
		this.unloadKeyProviders();
		this.unloadAlgorithmImpls();
	}

	@Override
	public void unloadAlgorithmImpls()
	{
		// Clearing first drops custom implementations. AES and SM4 are then mapped to their
		// built-in wrappers, and AES is the fallback that createCipher uses.
		this.cipherClasses.clear();
		this.cipherClasses.put( "AES", AESCipherWrapper.class );
		this.cipherClasses.put( "SM4", SM4CipherWrapper.class );
	}

	/**
	 * 初始化Token加密密钥
	 *
	 * @param sensitiveInfoCipherSettings
	 */
	public String initTokenKeySupplier( CipherKeySetting sensitiveInfoCipherSettings, String tokenKey )
	{
		// A null argument is replaced by an empty setting, so the token key takes whatever
		// algorithm and keyLength an empty CipherKeySetting holds.
		if( sensitiveInfoCipherSettings == null ) 
		{
			sensitiveInfoCipherSettings = new CipherKeySetting();
		}
		
		CipherKeySetting setting = new CipherKeySetting();
		setting.keyID = "iServerSystemTokenKey";
		setting.algorithm = sensitiveInfoCipherSettings.algorithm;
		setting.keyLength = sensitiveInfoCipherSettings.keyLength;
		List<CipherKeySetting> silents = new ArrayList<>();
		silents.add( setting );

		// The same setting goes to every provider for both SensitiveConfiguration and
		// ServiceToken; ServiceKeyProvider ignores both because it loads only ServiceData keys.
		loadSecretKeySetting( setting, EncryptionScenario.SensitiveConfiguration);
		loadSecretKeySetting( setting, EncryptionScenario.ServiceToken);

		// The token string is set on the first TokenKeyProvider found and its value is read back;
		// with no such provider the method returns null.
		for (SecretKeyProvider secretKeyProvider : keyProviders) {
			if( secretKeyProvider instanceof TokenKeyProvider ) {
				((TokenKeyProvider) secretKeyProvider).setTokenKey(tokenKey);
				return ((TokenKeyProvider) secretKeyProvider).getTokenKey();
			}
		}
		return null;
	}

	public SecretKeySpec getTokenKey(){
		// Assumes initTokenKeySupplier has loaded the key; if no provider holds it, get() throws
		// NoSuchElementException.
		return getSecretKeySpec("iServerSystemTokenKey", EncryptionScenario.SensitiveConfiguration).get();
	}
	
	/**
	 * Wraps one setting in a list for loadSecretKey; a null setting does nothing.
	 */
	void loadSecretKeySetting(CipherKeySetting setting, EncryptionScenario scenario) 
	{
		if( setting == null )
		{
			return;
		}
		
		List<CipherKeySetting> settings = new ArrayList<>(1);
		settings.add(setting);

		this.loadSecretKey(settings, scenario);
	}

	/**
	 * 加密方案初始化加载
	 * 加密场景来区分加密秘钥
	 *
	 * @param workKeySettings
	 * @param scenario
	 */
	@Override
	public void loadSecretKey( List<CipherKeySetting> workKeySettings, EncryptionScenario scenario ) 
	{
		if( workKeySettings == null )
		{
			return;
		}
		
		// Every provider receives every setting, and each provider decides by scenario whether to
		// load it.
		keyProviders.forEach( (provider) -> 
		{
			provider.loadSecretKey(  workKeySettings, scenario );
		});
	}

	/**
	 * 卸载密钥及其配置
	 *
	 * @param workKeySettings
	 * @param scenario
	 */
	@Override
	public void unloadSecretKey( List<CipherKeySetting> workKeySettings, EncryptionScenario scenario ) 
	{
		if( workKeySettings == null )
		{
			return;
		}
		
		keyProviders.forEach( (provider) -> 
		{
			provider.unloadSecretKey(  workKeySettings, scenario );
		});

		// Keys are dropped from all providers first and the settings afterwards, so getCipher
		// returns empty for these IDs from then on.
		workKeySettings.forEach( (setting) -> keySettings.remove( setting.keyID ));
	}

	/**
	 * 获取密钥
	 *
	 * @param secretKeyID
	 * @param scenario
	 * @return
	 */
	@Override
	public Optional<SecretKeySpec> getSecretKeySpec( String secretKeyID, EncryptionScenario scenario ) 
	{
		// Providers are asked in list order and the first non-empty answer is returned; the
		// winning provider is queried a second time to produce that result.
		for (SecretKeyProvider keyProvider : keyProviders) 
		{
			if( keyProvider.getSecretKeySpec( secretKeyID, scenario ).isPresent() )
			{
				return keyProvider.getSecretKeySpec( secretKeyID, scenario );
			}
		}
		return Optional.empty();
	}

	/**
	 * 获取密钥信息
	 *
	 * @param secretKeyID
	 * @param scenario
	 * @return
	 */
	@Override
	public Optional<SecretKeyInfo> getSecretKeyInfo( String secretKeyID, EncryptionScenario scenario ) 
	{
		// Same first-match search as getSecretKeySpec, but over key info.
		for (SecretKeyProvider keyProvider : keyProviders) 
		{
			if( keyProvider.getSecretKeyInfo( secretKeyID, scenario ).isPresent() )
			{
				return keyProvider.getSecretKeyInfo( secretKeyID, scenario );
			}
		}
		return Optional.empty();
	}

	/**
	 * 获取tokenKey
	 * @return
	 */
	public String getTokenKeyString()
	{
		// Returns the token of the first TokenKeyProvider, or null when the list holds none.
		for( SecretKeyProvider secretKeyProvider : keyProviders )
		{
			if( secretKeyProvider instanceof TokenKeyProvider ) 
			{
				return ((TokenKeyProvider) secretKeyProvider).getTokenKey();
			}
		}
		return null;
	}

	/**
	 * 获取加解密器
	 *
	 * @param encryptKeyID
	 * @return
	 * 密钥id 对应 解密算法和密钥，先根据密钥的id，拿到密钥信息，二根据密钥信息拿到解密算法信息，最后创建
	 */
	@Override
	public Optional<Cipher> getCipher(String encryptKeyID, EncryptionScenario scenario) 
	{
		Optional<SecretKeySpec> secretKeySpec = getSecretKeySpec(encryptKeyID, scenario);
		CipherKeySetting cipherKeySetting = keySettings.get(encryptKeyID);
		// A cipher is built only when a provider has the key and loadCipher stored a setting with
		// a non-null algorithm for this ID.
		if (secretKeySpec.isPresent() && cipherKeySetting != null && cipherKeySetting.algorithm != null) {
			String algorithm = keySettings.get(encryptKeyID).algorithm;
			// For ServiceData, plain AES or SM4 gets a CTR suffix: a setting of 'AES' becomes
			// 'AES/CTR', which createCipher maps back to the AES class by the part before '/'.
			// Other names and other scenarios pass through unchanged.
			if (EncryptionScenario.ServiceData.equals(scenario)){
				if (StringUtils.equals(algorithm, "AES")){
					algorithm = "AES" + "/" + "CTR";
				}
				else if (StringUtils.equals(algorithm, "SM4")){
					algorithm = "SM4" + "/" + "CTR";
				}
			}
			return Optional.ofNullable(createCipher(secretKeySpec.orElse(null), algorithm));
		} else {
			return Optional.empty();
		}
	}

	private String getAlgorithmName( String algorithm)
	{
		// Takes the part before the first '/', so 'SM4/CTR' gives 'SM4'; null defaults to 'AES'.
		return algorithm != null ? algorithm.split( "/" )[0] : "AES";
	}

	/**
	 * 根据算法信息获取加密类并且传入密钥进行初始化
	 *
	 * @param secretKeySpec 密钥信息
	 * @param algorithm 算法信息
	 * @return 返回初始化后的 cipher 对象
	 */
	public Cipher createCipher(SecretKeySpec secretKeySpec, String algorithm)
	{
		// An algorithm name with no registered class falls back to the AES class, so an unknown
		// name still yields a cipher instead of an error.
		Class<? extends Cipher> clazz = this.cipherClasses.getOrDefault( getAlgorithmName( algorithm ), this.cipherClasses.get( "AES" ) );
		Cipher cipher = null;

		try
		{
			Constructor<? extends Cipher> constructor = clazz.getDeclaredConstructor();
			// Lets the no-argument constructor be non-public.
			constructor.setAccessible( true );
			cipher = constructor.newInstance();
			cipher.init( secretKeySpec, algorithm );
		}
		catch ( InstantiationException | InvocationTargetException | IllegalAccessException
				| NoSuchMethodException e)
		{
			// Reflection failures, including a class without a no-argument constructor, surface as
			// an unchecked RuntimeException.
			throw new RuntimeException(e);
		}

		return cipher;
	}

	/**
	 * 单元测试用，可以强行设置一个值，确保测试数据正确
	 * @param manager
	 */
	@VisibleForTesting
	static void setInstance(EncryptionManager manager) {
		instance = manager;
	}

}
