/*
 * Builds per-user resource quota reports and saves quota settings. For each requested quota type
 * it loads the explicitly configured quotas, adds a default entry for users who have none, and
 * copies in the used amount. At the end all entries are folded into one record per user.
 * Published-service quotas outside online mode and data-capacity quotas take separate paths, and
 * data capacity is read from user extension records. Saving writes any data-capacity limit to the
 * user extensions before passing the whole setting to the quota DAO.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.QuotaSetting;
import com.torrerio.iportal.web.commontypes.UserResourceQuota;
import com.torrerio.iportal.web.components.ResourceQuotaComponent;
import com.torrerio.iportal.web.dao.ResourceQuotaDao;
import com.torrerio.iportal.web.dao.UserExtensionDao;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.SupermapOnlineUtil;
import com.torrerio.server.commontypes.QuotaType;
import com.torrerio.server.commontypes.ResourceQuota;
import com.torrerio.server.config.IportalUploadSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("resourceQuotaComponent")
public class ResourceQuotaComponentImpl implements ResourceQuotaComponent {
    private IportalSettingManager settingManager = IportalSettingManager.getInstance();

    @Autowired
    private ResourceQuotaDao quotaDao;

    @Autowired
    private UserExtensionDao userExtensionDao;

    @Override
    public List<UserResourceQuota> selectResourceQuotas(List<String> userNames, List<QuotaType> quotaTypes) {
        List<UserResourceQuota> quotas = new ArrayList<>();

        if (quotaTypes == null) {
            quotaTypes = new ArrayList<>();
        }
        if (CollectionUtils.isEmpty(quotaTypes)) {
            quotaTypes.addAll(Arrays.asList(QuotaType.values()));
        }

        for (QuotaType quotaType : quotaTypes) {
            // 除超图云外，快照服务配额与用户容量配额在后面单独处理
            if (!SupermapOnlineUtil.isSuperMapOL() && QuotaType.PUBLISHED_SERVICE == quotaType ||
                    QuotaType.DATA_CAPACITY == quotaType) {
                continue;
            }

            // 根据type获取所有设置的配额
            List<UserResourceQuota> resourceQuotas = quotaDao.selectaQuotasByQuotaType(userNames, quotaType);
            List<UserResourceQuota> resourceQuotasUsed = quotaDao.selectResourceQuotasUsed(userNames, quotaType);

            // 设置了配额的用户，补上已使用多少配额
            List<String> usersWithoutQuota = excludeUsersWithQuota(userNames, resourceQuotas);
            Map<String, List<ResourceQuota>> defaultQuotasByUser = new HashMap<>();


            fillUsedQuotas(usersWithoutQuota, quotaType, resourceQuotas, resourceQuotasUsed, defaultQuotasByUser);

            // add to result
            quotas.addAll(resourceQuotas);
        }

        // 除超图云外，快照服务配额的单独处理
        if (!SupermapOnlineUtil.isSuperMapOL() && quotaTypes.contains(QuotaType.PUBLISHED_SERVICE)) {
            List<UserResourceQuota> resourceQuotas = quotaDao.selectaQuotasByQuotaType(userNames, QuotaType.PUBLISHED_SERVICE);
            List<UserResourceQuota> resourceQuotasUsed = quotaDao.selectResourceQuotas(userNames, QuotaType.PUBLISHED_SERVICE);
            Map<String, List<ResourceQuota>> defaultQuotasByUser = new HashMap<>();
            List<String> usersWithoutQuota = excludeUsersWithQuota(userNames, resourceQuotas);

            if (CollectionUtils.isNotEmpty(usersWithoutQuota)) {
                List<UserResourceQuota> snapShotQuotasWithNoConfiguration = quotaDao.selectQuotasWithNoConfiguration(usersWithoutQuota,
                        QuotaType.PUBLISHED_SERVICE);

                for (UserResourceQuota userQuota : snapShotQuotasWithNoConfiguration) {
                    defaultQuotasByUser.put(userQuota.userName, userQuota.resourceQuotas);
                }
            }
            fillUsedQuotas(usersWithoutQuota, QuotaType.PUBLISHED_SERVICE, resourceQuotas, resourceQuotasUsed, defaultQuotasByUser);

            quotas.addAll(resourceQuotas);
        }

        // 用户总容量存于 user_extensions 表中，单独处理
        if (quotaTypes.contains(QuotaType.DATA_CAPACITY)) {
            List<UserResourceQuota> capacityQuotas = userExtensionDao.getUsersCurrentCapacity(userNames);
            List<UserResourceQuota> capacityUsed = userExtensionDao.getUsersCurrentCapacityUsed(userNames);
            List<String> usersWithoutQuota = excludeUsersWithQuota(userNames, capacityQuotas);
            fillUsedQuotas(usersWithoutQuota, QuotaType.DATA_CAPACITY, capacityQuotas, capacityUsed, new HashMap<>());

            // add to result
            quotas.addAll(capacityQuotas);
        }

        return mergeQuotasByUser(quotas);
    }

    /**
     * Returns a copy of userNames minus every name that appears in quotas; removeAll drops all
     * occurrences, e.g. [a, b, a] with a quota for a gives [b].
     */
    private List<String> excludeUsersWithQuota(List<String> userNames, List<UserResourceQuota> quotas) {
        List<String> result = new ArrayList<>(userNames);
        List<String> usersWithQuota = quotas.stream().map(resourceQuota -> resourceQuota.userName).collect(Collectors.toList());
        result.removeAll(usersWithQuota);

        return result;
    }

    /**
     * Mutates resourceQuotas: it appends one built entry for each name in userNames. Then, for
     * every entry, it copies usedQuota from each used row that matches on user name and on the
     * type of the first ResourceQuota; when several rows match, the last one wins. Only the first
     * ResourceQuota of each entry is compared or updated, so every list needs at least one
     * element.
     */
    private void fillUsedQuotas(List<String> userNames, QuotaType quotaType, List<UserResourceQuota> resourceQuotas,
                                List<UserResourceQuota> resourceQuotasUsed, Map<String, List<ResourceQuota>> defaultQuotasByUser) {
        // 未设置配额的补上默认配额
        if (CollectionUtils.isNotEmpty(userNames)) {
            for (String userName : userNames) {
                resourceQuotas.add(buildUserResourceQuota(userName, quotaType, defaultQuotasByUser.get(userName)));
            }
        }

        // 为每个配额设置好已使用配额
        for (UserResourceQuota userResourceQuota : resourceQuotas) {
            for (UserResourceQuota userResourceQuotaUsed : resourceQuotasUsed) {
                if (userResourceQuota.userName.equals(userResourceQuotaUsed.userName) &&
                        userResourceQuota.resourceQuotas.get(0).quotaType == userResourceQuotaUsed.resourceQuotas.get(0).quotaType) {
                    userResourceQuota.resourceQuotas.get(0).usedQuota = userResourceQuotaUsed.resourceQuotas.get(0).usedQuota;
                }
            }
        }
    }

    /**
     * Groups entries by user name in first-seen order. Later entries for the same name are
     * appended to the first entry's resourceQuotas list, which is changed in place. For example,
     * (u1,[q1]), (u2,[q2]), (u1,[q3]) becomes (u1,[q1,q3]), (u2,[q2]).
     */
    private List<UserResourceQuota> mergeQuotasByUser(List<UserResourceQuota> resourceQuotas) {
        List<UserResourceQuota> mergedQuotas = new ArrayList<>();

        for (UserResourceQuota userResourceQuota : resourceQuotas) {
            if (mergedQuotas.stream().filter(mergedQuota -> mergedQuota.userName.equals(userResourceQuota.userName)).findAny().isPresent()) {
                List<UserResourceQuota> targetQuota = mergedQuotas.stream().filter(mergedQuota -> mergedQuota.userName.equals(userResourceQuota.userName)).collect(Collectors.toList());
                targetQuota.get(0).resourceQuotas.addAll(userResourceQuota.resourceQuotas);
            } else {
                mergedQuotas.add(userResourceQuota);
            }
        }

        return mergedQuotas;
    }

    @Override
    public boolean insertOrUpdateResourceQuotas(QuotaSetting quotaSetting) {
        if (quotaSetting != null && CollectionUtils.isNotEmpty(quotaSetting.resourceQuotas)) {
            List<ResourceQuota> capacityQuota = quotaSetting.resourceQuotas.stream().filter(quota -> QuotaType.DATA_CAPACITY == quota.quotaType).collect(Collectors.toList());
            if (quotaSetting.userNames.length != 0 && CollectionUtils.isNotEmpty(capacityQuota)) {
                Long capacity = capacityQuota.get(0).maxQuota;
                for (String userName : quotaSetting.userNames) {
                    userExtensionDao.updateOrInsertMaxDataCapacity(userName, capacity);
                }

            }
        }

        return quotaDao.insertOrUpdateResourceQuotas(quotaSetting);
    }

    /**
     * Chooses the entry in this order: for DATA_CAPACITY with upload settings present, the upload
     * limit; else the supplied user rows with their type and maxQuota taken from the first
     * matching default; else a copy of that default; else a maxQuota of -1. The last branch is
     * skipped only for a null quotaType.
     */
    private UserResourceQuota buildUserResourceQuota(String userName, QuotaType quotaType, List<ResourceQuota> userSpecificQuota) {
        UserResourceQuota userResourceQuota = new UserResourceQuota();
        userResourceQuota.userName = userName;
        List<ResourceQuota> defaultQuota = settingManager.getIportalSetting().resourceQuota.resourceQuota.stream().filter(q -> q.quotaType == quotaType).collect(Collectors.toList());

        // 针对用户容量配额的设置，单独处理
        if (QuotaType.DATA_CAPACITY == quotaType) {
            IportalUploadSetting uploadSetting = settingManager.getIportalSetting().uploadSetting;
            if (uploadSetting != null) {
                ResourceQuota resourceQuota = new ResourceQuota();
                // userMaxCapacity is multiplied by 1024 twice in long arithmetic, e.g. 10 becomes
                // 10485760.
                resourceQuota.maxQuota = Long.valueOf(uploadSetting.userMaxCapacity) * 1024L * 1024L;
                resourceQuota.quotaType = QuotaType.DATA_CAPACITY;
                userResourceQuota.resourceQuotas = new ArrayList<>(Arrays.asList(resourceQuota));

                return userResourceQuota;
            }
        }

        if (CollectionUtils.isNotEmpty(userSpecificQuota)) {
            // Reads defaultQuota.get(0) without a check, so this branch relies on the settings
            // holding a default for this type.
            userSpecificQuota.get(0).quotaType = defaultQuota.get(0).quotaType;
            userSpecificQuota.get(0).maxQuota = defaultQuota.get(0).maxQuota;
            userResourceQuota.resourceQuotas = userSpecificQuota;

        } else if (CollectionUtils.isNotEmpty(defaultQuota)) {
            ResourceQuota resourceQuota = new ResourceQuota();
            resourceQuota.maxQuota = defaultQuota.get(0).maxQuota;
            resourceQuota.quotaType = defaultQuota.get(0).quotaType;
            userResourceQuota.resourceQuotas = new ArrayList<>(Arrays.asList(resourceQuota));

        } else if (Arrays.asList(QuotaType.values()).contains(quotaType)) {
            ResourceQuota resourceQuota = new ResourceQuota();
            resourceQuota.quotaType = quotaType;
            resourceQuota.maxQuota = -1L;
            userResourceQuota.resourceQuotas = new ArrayList<>(Arrays.asList(resourceQuota));
        }

        return userResourceQuota;
    }

}
