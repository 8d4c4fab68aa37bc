/*
 * Builds, once per process through a lazily created singleton, the list of editable data item
 * types: classes come from every EditableDataItemClassProvider found through SPI, and each is kept
 * only when it is String or a String converter exists for it. Each kept class gets a
 * DataItemInfoImpl, indexed by class and placed in either a Chinese-titled list or an other list,
 * which are then sorted by pinyin and by the default Collator. getSupportedDataItemInfos returns
 * the Chinese entries first, then the others. reLoad clears all three collections, refreshes class
 * describe info and rebuilds them.
 */
package com.torrerio.sps.core.workflow;

import cn.hutool.core.comparator.PinyinComparator;
import cn.hutool.core.util.ArrayUtil;

import com.torrerio.iobjects.common.convertor.Convertors;
import com.torrerio.iobjects.common.utils.SPIUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.utils.ClassUtils;
import com.torrerio.sps.core.utils.LocaleUtils;
import com.torrerio.sps.core.workflow.impls.DataItemInfoImpl;

import java.text.Collator;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 可编辑数据项管理器
 */
public class EditableDataItemManager {
    /**
     * Used to skip classes already registered and to answer getDataItemInfo; every value here is
     * also in exactly one of the two lists below.
     */
    private final Map<Class<?>, DataItemInfo<?>> infoByClass = new LinkedHashMap<>();
    private final List<DataItemInfo<?>> chineseInfos = new ArrayList<>();
    private final List<DataItemInfo<?>> otherInfos = new ArrayList<>();
    /**
     * Static, so shared by all instances; true only while reLoad runs and polled by
     * getSupportedDataItemInfos.
     */
    private static final AtomicBoolean reloading = new AtomicBoolean(false);

    /**
     * Loading happens eagerly here, so the first instance() call pays for SPI discovery and
     * sorting.
     */
    private EditableDataItemManager() {
        loadDataItemInfos();
    }

    private void loadDataItemInfos() {
        // 获取到可编辑的数据项
        SPIUtils.foreachRemaining(EditableDataItemClassProvider.class, provider -> {
            Class<?>[] editableDataItemClasses = provider.getEditableDataItemClasses();
            if (ArrayUtil.isNotEmpty(editableDataItemClasses)) {
                // Read once per provider, so all classes from one provider are classified under
                // the same locale check.
                boolean chineseEnvironment = LocaleUtils.isChineseEnvironment();
                for (Class<?> dataItemClass : editableDataItemClasses) {
                    // 只加入尚未添加、且可转换为字符串或本身即为字符串的类型
                    if (!infoByClass.containsKey(dataItemClass)
                            && (Convertors.instance().find(dataItemClass, String.class) != null
                            || dataItemClass.equals(String.class))) {
                        // A class offered by two providers is kept from the first one only,
                        // because of the containsKey check above.
                        DataItemInfo<?> dataItemInfo = new DataItemInfoImpl<>(dataItemClass);
                        String title = dataItemInfo.getTypeDescribe().getTitle();
                        // Example: title "字符串" goes to chineseInfos under a Chinese locale but to
                        // otherInfos under an English one; a title "Integer" always goes to
                        // otherInfos.
                        if (chineseEnvironment && StringUtils.isContainChinese(title)) {
                            // 中文环境且标题包含中文的作为中文数据项处理，否则作为其它数据项处理
                            chineseInfos.add(dataItemInfo);
                        } else {
                            otherInfos.add(dataItemInfo);
                        }
                        infoByClass.put(dataItemClass, dataItemInfo);
                    }
                }
            }
        });
        // Sorting runs once after all providers, so the result order depends on titles, not on
        // provider order, except for equal titles where List.sort keeps insertion order.
        sortChineseInfos();
        sortOtherInfos();
    }

    /**
     * 获取被支持的数据项信息集合（受支持的数据项基于java的Class来确定）
     *
     * @return 数据项信息集合（若为空则返回空集合）
     */
    public synchronized DataItemInfo<?>[] getSupportedDataItemInfos() {
        // 若正在重新加载可编辑数据项则会阻塞
        while (reloading.get()) {

        }
        // A new list and array on each call, so callers can change the returned array without
        // affecting the manager; the info objects themselves are shared.
        List<DataItemInfo<?>> dataItemInfos = new ArrayList<>();
        dataItemInfos.addAll(chineseInfos);
        dataItemInfos.addAll(otherInfos);
        return dataItemInfos.toArray(new DataItemInfo<?>[0]);
    }

    private void sortChineseInfos() {
        // 中文标题按拼音排序
        chineseInfos.sort((dataItemInfo1, dataItemInfo2) -> {
            String title1 = dataItemInfo1.getTypeDescribe().getTitle();
            String title2 = dataItemInfo2.getTypeDescribe().getTitle();
            return new PinyinComparator().compare(title1, title2);
        });
    }

    private void sortOtherInfos() {
        otherInfos.sort((dataItemInfo1, dataItemInfo2) -> {
            String title1 = dataItemInfo1.getTypeDescribe().getTitle();
            String title2 = dataItemInfo2.getTypeDescribe().getTitle();
            // Collator.getInstance uses the JVM default locale, so non-Chinese titles sort by that
            // locale's rules.
            return Collator.getInstance().compare(title1, title2);
        });
    }

    /**
     * 通过类型获取数据项信息
     *
     * @param dataItemClass - 数据项所对应的类型
     * @return 数据项信息（若不存在则返回null）
     */
    public synchronized DataItemInfo<?> getDataItemInfo(Class<?> dataItemClass) {
        // Returns null for classes never offered, or rejected because they are neither String nor
        // convertible to String.
        return infoByClass.getOrDefault(dataItemClass, null);
    }

    /**
     * 重新加载数据项信息
     */
    public synchronized void reLoad() {
        try {
            // The finally block clears the flag even when describe reload or a provider throws, in
            // which case the collections may be left partly filled.
            reloading.set(true);
            infoByClass.clear();
            chineseInfos.clear();
            otherInfos.clear();
            // 重新加载类型信息，以反映最新的类型信息描述变更
            ClassUtils.reloadClassDescribeInfos();
            loadDataItemInfos();
        } finally {
            reloading.set(false);
        }
    }

    private static volatile EditableDataItemManager sharedInstance;

    /**
     * 获取编辑数据项管理器的一个实例
     *
     * @return EditableDataItemManager - 数据项管理器（单例模式）
     */
    public static EditableDataItemManager instance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads.
        if (sharedInstance == null) {
            synchronized (EditableDataItemManager.class) {
                if (sharedInstance == null) {
                    sharedInstance = new EditableDataItemManager();
                }
            }
        }
        return sharedInstance;
    }
}
