package com.torrerio.services.rest;

import com.torrerio.services.repository.RepositoryProvider;
import com.torrerio.services.repository.RepositorySetting;
import com.torrerio.services.rest.repository.EhcacheRepoProvider;
import com.torrerio.services.rest.repository.EhcacheRepoSetting;
import com.torrerio.services.rest.repository.RepositoryProviderFactory;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.cal10n.LocLogger;

/**
 * 暂时对象管理器。
 *
 */
public class TempObjRepository {
    private static LocLogger logger = LogUtil.getLocLogger(TempObjRepository.class);
    private static RepositoryProviderFactory providerFactory = new RepositoryProviderFactory();
    /**
     * Both singletons are volatile so the double-checked locking below publishes fully constructed
     * instances.
     */
    private static volatile TempObjRepository instance = null;
    private static volatile TempObjRepository memoryStoreInstance = null;
    // 持有仓库服务实例，该实例应实现仓库的抽象接口 RepositoryProvider.
    private volatile RepositoryProvider provider;
    private volatile boolean activated = false;

    /**
     * 用新的仓库提供者替换当前仓库提供者，原仓库提供者会被销毁。
     *
     * @param providerClass 仓库提供者类
     * @param setting       新仓库提供者的配置。
     */
    public void update(Class<? extends RepositoryProvider> providerClass, RepositorySetting setting) {
        // Deactivating before init means that calls made during the switch throw instead of
        // reaching a half-ready provider. If init fails, the method returns with the repository
        // still inactive and the old provider not destroyed.
        RepositoryProvider oldProvider = this.getProvider();
        RepositoryProvider newProvider = providerFactory.newInstance(providerClass);
        if (newProvider == null) {
            return;
        }
        this.activate(false);
        if (!newProvider.init(setting)) {
            return;
        }
        try {
            oldProvider.destroy();
        } finally {
            // The finally block installs and reactivates the new provider even if destroying the
            // old one throws.
            this.setProvider(newProvider);
            this.activate(true);
        }
    }

    /**
     * 获得临时对象仓库的单例。
     * <p>
     * 通过 {@linkplain #createInstance(Class, RepositorySetting)} 创建单例对象。
     * </p>
     *
     * @return 临时对象仓库单例，如果该方法是第一次被调用则使用默认配置创建该实例；
     * 否则返回已有实例。
     */
    public static TempObjRepository getInstance() {
        if (instance == null) {
            synchronized (TempObjRepository.class) {
                if (instance == null) {
                    // createInstance returns null when the provider cannot be created. The field
                    // then stays null, and the next call tries again.
                    instance = createInstance(
                            EhcacheRepoProvider.class,
                            EhcacheRepoSetting.defaultSetting());
                }
            }
        }
        return instance;
    }

    /**
     * 获得使用内存存储配置的临时对象仓库单例。
     *
     * @return 使用内存存储配置的临时对象仓库单例
     */
    public static TempObjRepository getMemoryStoreInstance() {
        // This is a separate singleton with its own provider, so objects saved in one are never
        // visible through the other.
        if (memoryStoreInstance == null) {
            synchronized (TempObjRepository.class) {
                if (memoryStoreInstance == null) {
                    memoryStoreInstance = createInstance(
                            EhcacheRepoProvider.class,
                            EhcacheRepoSetting.memoryStoreSetting());
                }
            }
        }
        return memoryStoreInstance;
    }

    /**
     * 销毁所有临时对象仓库及其提供者实例，将单例值置为 null。
     */
    public static void destroy() {
        // After destroy, the next getInstance or getMemoryStoreInstance builds a fresh repository
        // with the default settings.
        if (instance != null) {
            instance.destroyProvider();
            instance = null;
        }

        if (memoryStoreInstance != null) {
            memoryStoreInstance.destroyProvider();
            memoryStoreInstance = null;
        }
    }

    /**
     * 保存临时对象，返回该对象存在仓库中对应的id。
     *
     * @param key         分组标识
     * @param obj         临时对象
     * @param timeToHoldM 对象存放在仓库中的生存期(min)。
     * @return 返回该临时对象对应的id，如果保存失败，返回 null.
     */
    public String save(String key, Object obj, double timeToHoldM) {
        checkActivated();
        String id = generateUniqueId();
        // The provider reports failure with false, which is turned into a null id.
        boolean saveFlag = getProvider().save(key, id, obj, toSeconds(timeToHoldM));
        return saveFlag ? id : null;
    }

    /**
     * 保存 id 对应的临时对象。
     * <p>
     * 如果仓库中含有重复的 id，则用临时对象
     * obj 更新 id 对应的临时对象，这种情形不适合于异步操作。
     * </p>
     *
     * @param key         分组标识
     * @param id          保存的对象映射的 key。
     * @param obj         待保存的对象。
     * @param timeToHoldM 对象的保存时间。
     * @return 如果保存成功，返回 true；否则，返回 false。
     */
    public boolean save(String key, String id, Object obj, double timeToHoldM) {
        checkActivated();
        return getProvider().save(key, id, obj, toSeconds(timeToHoldM));
    }

    /**
     * 保存对象。
     *
     * @param restletName REST 服务对象
     * @param paramObj    参数对象
     * @param resultObj   结果对象
     * @param timeToHoldM 对象保存时间(min)。
     * @return 如果保存成功，返回新生成的 id；如果保存失败，返回 null。
     */
    public String saveParamResultEntity(String restletName, Object paramObj, Object resultObj,
            double timeToHoldM) {
        checkActivated();
        String id = generateUniqueId();
        // The id is new on every call, so this never overwrites an existing entry.
        return saveSynchronizedItem(restletName, paramObj, resultObj, timeToHoldM, id) ? id : null;
    }

    /**
     * 将参数对象和结果对象组合保存到 saveItemID 下。
     * <p>
     * 算法使用该方法存放进计算参数和算法结果，便于在处理中辨别该参数和结果组合的状态。
     * </p>
     *
     * @param groupId    分组标识
     * @param param      参数对象
     * @param result     结果对象
     * @param holdTime   对象保存时间(min)。
     * @param saveItemID 保存的对象映射的 key
     * @return 如果保存成功，返回 true, 否则返回 false。
     */
    public boolean saveSynchronizedItem(String groupId, Object param, Object result,
            double holdTime, String saveItemID) {
        checkActivated();
        ParamResultEntity paramResultEntity = new ParamResultEntity();
        paramResultEntity.arithParamObj = param;
        // queryresult 与 getfeature 分组在有参数时不保存结果对象
        if (param != null && (groupId.toLowerCase().contains("queryresult") || groupId.toLowerCase().contains("getfeature"))) {
            paramResultEntity.arithResultObj = null;
        } else {
            paramResultEntity.arithResultObj = result;
        }
        return getProvider().save(groupId, saveItemID, paramResultEntity, toSeconds(holdTime));
    }

    /**
     * 获得key对应的所有仓库项对象。
     *
     * @param key 分组标识
     * @return 如果获得成功， 返回以 string 为 key，对象为 value 的  map；其中该 string 是 key 对应的所有仓库项对象（字符串）的主键；
     * 否则返回 null。
     */
    public Map<String, Object> getAllStatusObject(String key) {
        checkActivated();
        return getProvider().getAllStatusObject(key);
    }

    /**
     * 获得对应 key 的所有仓库项的主键。
     *
     * @param key 分组标识
     * @return 如果获得成功，返回主键列表；否则，返回 null。
     */
    public List<String> getAllStatusKeys(String key) {
        checkActivated();
        return getProvider().getAllStatusKeys(key);
    }

    /**
     * 获得 id 对应的临时对象，当该 id 不存在时，将返回 null。
     *
     * @param key 分组标识
     * @param id  临时对象 key
     * @return id 对应的临时对象，若不存在，返回 null。
     */
    public Object get(String key, String id) {
        checkActivated();
        return getProvider().get(key, id);
    }

    /**
     * 获得异步执行 REST 服务的 ID，该 ID 是异步执行 REST 服务的在仓库中的 id。
     *
     * @param restletName 异步执行 REST 服务对应的名称。
     * @return 获得异步执行 REST 服务的 ID, 该ID是异步执行 REST 服务的在仓库中的id
     */
    public String getAsynchronizedID(String restletName) {
        checkActivated();
        return generateUniqueId();
    }

    /**
     * 获得 id 对应的算法计算参数。
     *
     * @param restletName REST 服务对象
     * @param id          算法计算参数和结果对象 key
     * @return id 对应的算法计算参数；如果与 id 对应的对象不存在或不是参数和结果组合，返回 null。
     */
    public Object getArithParam(String restletName, String id) {
        checkActivated();
        Object object = getProvider().get(restletName, id);
        Object paramObj = null;
        // Objects stored with plain save are not ParamResultEntity, so they return null here just
        // like missing ids.
        if (object instanceof ParamResultEntity) {
            paramObj = ((ParamResultEntity) object).arithParamObj;
        }
        return paramObj;
    }

    /**
     * 获得 id 对应的算法结果对象。
     *
     * @param restletName REST 服务对象
     * @param id          算法计算参数和结果对象 key
     * @return id 对应的算法结果对象；如果与 id 对应的对象不存在或不是参数和结果组合，返回 null。
     */
    public Object getArithResult(String restletName, String id) {
        checkActivated();
        Object object = getProvider().get(restletName, id);
        Object resultObj = null;
        if (object instanceof ParamResultEntity) {
            resultObj = ((ParamResultEntity) object).arithResultObj;
        }
        return resultObj;
    }

    /**
     * 返回 REST 服务中是否有 paramId 存在的标识。
     *
     * @param restletName REST 服务对象
     * @param paramId     参数的 id
     * @return 如果存在，返回 true ；否则，返回 false。
     */
    public boolean contain(String restletName, String paramId) {
        checkActivated();
        return getProvider().contain(restletName, paramId);
    }

    /**
     * 更新以 groupId 和 id 为 key 的对象值。
     *
     * @param groupId  分组标识
     * @param id       对象的 id
     * @param toUpdate 新值
     * @return 如果更新成功，则返回 true；否则返回 false.
     */
    public boolean update(String groupId, String id, Object toUpdate) {
        checkActivated();
        return getProvider().update(groupId, id, toUpdate);
    }

    /**
     * 删除 key 对应的临时对象。
     *
     * @param key 分组标识
     * @param id  临时对象 key
     * @return 如果删除成功，返回 true；否则返回 false.
     */
    public boolean remove(String key, String id) {
        checkActivated();
        return getProvider().remove(key, id);
    }

    /**
     * 内部方法，设置仓库提供者实例。
     * 构建临时对象仓库{@linkplain #createInstance(Class, RepositorySetting)}时用到。
     *
     * @param provider 仓库接口
     * @return 返回 this.
     */
    TempObjRepository setProvider(RepositoryProvider provider) {
        this.provider = provider;
        return this;
    }

    /**
     * 内部方法，获得仓库提供者实例。
     *
     * @return 当前临时对象仓库使用的提供者。
     */
    RepositoryProvider getProvider() {
        return this.provider;
    }

    /**
     * 设置当前临时对象仓库管理器实例的可用状态，若不可用，则任何操作将抛出异常。
     *
     * @param activated 仓库是否可用。
     * @return 返回 this.
     */
    public TempObjRepository activate(boolean activated) {
        // While inactive, every public data method throws IllegalStateException from
        // checkActivated.
        this.activated = activated;
        return this;
    }

    public boolean isActivate() {
        return this.activated;
    }

    /**
     * 检测当前临时对象仓库是否可用，若不可用，则抛出异常。
     */
    void checkActivated() {
        if (activated) {
            return;
        }
        throw new IllegalStateException("repository invalid");
    }

    /**
     * 创建一个临时对象仓库实例。
     *
     * @param providerClz   临时对象仓库提供者类型，参见
     *                      {@linkplain RepositoryProviderFactory}。
     * @param requiredProps {@linkplain RepositorySetting} 实例。
     * @return 新建的已激活的临时对象仓库；如果无法创建仓库提供者，返回 null。
     */
    private static TempObjRepository createInstance(Class<? extends RepositoryProvider> providerClz, RepositorySetting requiredProps) {

        RepositoryProvider repositoryProvider = providerFactory.newInstance(providerClz);
        if (repositoryProvider == null) {
            logger.error("repository init failed");
            return null;
        }
        // The repository is returned activated whatever init returns.
        repositoryProvider.init(requiredProps);
        return new TempObjRepository().setProvider(repositoryProvider).activate(true);
    }

    // 生成 UUID。
    private String generateUniqueId() {
        // A UUID string has 36 characters with 4 hyphens, so the id ends in 32 hex characters
        // after the server sign and '_'.
        String id = UUID.randomUUID().toString()
                .replace("-", "");
        return Tool.getServerSign() + '_' + id;
    }

    /**
     * 把分钟时间转换为秒时间。
     *
     * @param timeToHoldM 分钟时间
     * @return 转换后的秒时间
     */
    private int toSeconds(double timeToHoldM) {
        // The result is truncated toward zero; for example, 1.5 min gives 90 s and 0.01 min gives
        // 0 s.
        return (int) (60 * timeToHoldM);
    }

    // 销毁仓库提供者实例。
    private void destroyProvider() {
        RepositoryProvider provider = getProvider();
        // A repository whose provider was never set is skipped without error.
        if (provider != null) {
            provider.destroy();
        }
    }
}
