package com.torrerio.iportal.web.rest.resources;

import com.torrerio.iportal.web.commontypes.ArcGISGenerateTokenConfig;
import com.torrerio.iportal.web.commontypes.ArcGISRefreshTokenConfig;
import com.torrerio.iportal.web.commontypes.Credential;
import com.torrerio.iportal.web.commontypes.CredentialConfigBase;
import com.torrerio.iportal.web.commontypes.MapInfo;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceSceneInfo;
import com.torrerio.iportal.web.commontypes.TokenAsQueryParamConfig;
import com.torrerio.iportal.web.utils.ActionOnCondition;
import com.torrerio.iportal.web.utils.UrlTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Default helpers that strip a credential's token query parameters from the map, thumbnail and
 * scene URLs held in a ServiceInfo.
 */
public interface IportalServiceResourceCommon {
    /**
     * 针对 Credential，移除 serviceInfo 中的 mapInfos 以及 scenes 的 mapUrl，sceneUrl 中的 Credential 中的某些 query param
     * 参考 {@link com.torrerio.iportal.web.commontypes.ArcGISGenerateTokenConfig} 以及 {@link com.torrerio.iportal.web.commontypes.ArcGISRefreshTokenConfig}
     * {@link com.torrerio.iportal.web.commontypes.TokenAsQueryParamConfig}
     * @param serviceInfo serviceInfo
     */
    default void removeQueryParamOfCredential(ServiceInfo serviceInfo, Credential credential) {
        // Nothing changes when the credential is null or its config yields no names. serviceInfo
        // itself must not be null; null mapInfos or scenes lists are skipped.
        List<String> queryParamNamesOfCredential = getQueryParamNamesOfCredential(credential);
        if (CollectionUtils.isNotEmpty(queryParamNamesOfCredential)) {
            Optional.ofNullable(serviceInfo.mapInfos).ifPresent(mapInfoList -> {
                for (MapInfo mapInfo : mapInfoList) {
                    mapInfo.mapUrl = removeQueryParamOfCredential(mapInfo.mapUrl, queryParamNamesOfCredential);
                    mapInfo.mapThumbnail = removeQueryParamOfCredential(mapInfo.mapThumbnail, queryParamNamesOfCredential);
                }
            });
            Optional.ofNullable(serviceInfo.scenes).ifPresent(sceneInfoList -> {
                for (ServiceSceneInfo serviceSceneInfo : sceneInfoList) {
                    serviceSceneInfo.sceneUrl = removeQueryParamOfCredential(serviceSceneInfo.sceneUrl, queryParamNamesOfCredential);
                }
            });
        }
    }

    /**
     * 获取 credential 中 作为 query param 的 param name
     *
     * @param credential Credential
     * @return credential 中 作为 query param 的 param name 列表
     */
    default List<String> getQueryParamNamesOfCredential(Credential credential) {
        // Never returns null: a null credential or an unmatched config gives an empty list.
        List<String> queryParamNames = new ArrayList<>();
        Optional.ofNullable(credential).ifPresent(credential1 -> {
            CredentialConfigBase config = credential1.config;
            //ArcGIS token 作为 query param 的名称是"token"
            ActionOnCondition.of(config instanceof ArcGISRefreshTokenConfig || config instanceof ArcGISGenerateTokenConfig)
                    .ifTrue(() -> queryParamNames.add("token"));
            // Both the configured tokenName and a literal "tokenName" parameter are removed, e.g.
            // tokenName "key" gives ["key", "tokenName"].
            ActionOnCondition.of(config instanceof TokenAsQueryParamConfig)
                    .ifTrue(() -> {
                        queryParamNames.add(((TokenAsQueryParamConfig) config).tokenName);
                        queryParamNames.add("tokenName");
                    });
        });
        return queryParamNames;
    }

    /**
     * 移除 server url 上的 credential 的 query param
     *
     * @param serverUrl       原始的 server url
     * @param queryParamNames credential 上的 query param name 列表
     * @return 去掉 query param 之后的 server url
     */
    default String removeQueryParamOfCredential(String serverUrl, List<String> queryParamNames) {
        //？前面
        String urlBeforeQuery = StringUtils.substringBefore(serverUrl, "?");
        // AtomicReference serves only as a holder the lambdas can reassign. A null serverUrl
        // yields null halves, so null is returned. Only the first "?" splits the URL.
        AtomicReference<String> serverUrlBeforeQuery = new AtomicReference<>(urlBeforeQuery);
        //？后面
        String urlAfterQuery = StringUtils.substringAfter(serverUrl, "?");
        AtomicReference<String> queryString = new AtomicReference<>(urlAfterQuery);
        //移除 credential 的 query param
        ActionOnCondition.of(StringUtils.isNotBlank(urlAfterQuery) && CollectionUtils.isNotEmpty(queryParamNames))
                .ifTrue(() -> {
                    for (String queryParamName : queryParamNames) {
                        queryString.set(UrlTool.removeQueryStringParam(queryString.get(), queryParamName));
                    }
                });
        // The query is rejoined only when something remains, so a URL whose parameters were all
        // removed loses its "?". A URL without "?" comes back unchanged.
        ActionOnCondition.of(StringUtils.isNotBlank(queryString.get()))
                .ifTrue(() -> serverUrlBeforeQuery.set(urlBeforeQuery + "?" + queryString.get()));
        return serverUrlBeforeQuery.get();
    }
}
