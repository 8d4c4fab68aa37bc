/*
 * Collects CartoCSS layers by name and builds one vector style from them. Callers add filters,
 * style entries, nested styles and symbols to a layer identified by a name or by a name plus
 * second name. Each add call creates the layer on first use, so no separate registration step is
 * needed. toStyleString concatenates each layer's text followed by the entries of the CartoCSS
 * set, getSymbols merges every layer's symbols without duplicates, and toJsonObject maps each
 * layer key to that layer's JSON form.
 */
package com.torrerio.services.providers.util;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrerio.services.components.commontypes.CartoCSS;
import com.torrerio.services.components.commontypes.CartoCSSLayer;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleType;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 提供 CartoCss 样式的持有与内容构建的生成器
 *
 */
public class CartoCSSHolder implements VectorStyle {
    /**
     * Standalone CartoCSS entries; toStyleString appends them after all layer text and skips null
     * ones.
     */
    private Set<CartoCSS> cartoCSSSet = Sets.newHashSet();

    /**
     * Layers keyed by the name CartoCSSLayer.getEntireName produces; a HashMap has no fixed
     * iteration order, so the order of layers in the style text and JSON is not guaranteed.
     */
    private Map<String, CartoCSSLayer> layers = Maps.newHashMap();

    public void addLayer(String layerName) {
        ensureLayer(layerName, null);
    }

    public void addLayer(String layerName, String layerSecondName) {
        ensureLayer(layerName, layerSecondName);
    }

    /**
     * Creates a layer only when its key is absent, so repeated calls keep the existing layer and
     * everything already added to it. A blank second name counts as none. For roads alone the
     * check key is roads, and for roads with bridge it is roads::bridge. The stored key comes from
     * CartoCSSLayer.getEntireName.
     */
    private void ensureLayer(String layerName, String layerSecondName) {
        // Null, empty and whitespace-only names are rejected before the map is touched.
        if (StringUtils.isBlank(layerName)) {
            throw new IllegalArgumentException("layerName should not be blank!");
        }

        String entireName;
        if (StringUtils.isNoneBlank(layerSecondName)) {
            entireName = layerName + ":" + ":" + layerSecondName;
        } else {
            entireName = layerName;
        }

        if (!layers.containsKey(entireName)) {
            CartoCSSLayer cartoCSSLayer;
            if (StringUtils.isNoneBlank(layerSecondName)) {
                cartoCSSLayer = new CartoCSSLayer(layerName, layerSecondName);
            } else {
                cartoCSSLayer = new CartoCSSLayer(layerName);
            }

            layers.put(CartoCSSLayer.getEntireName(layerName, layerSecondName), cartoCSSLayer);
        }
    }

    /**
     * @param layerTarget   图层 layerName:cartoClassName 或 layerName
     * @param key           过滤键
     * @param value         过滤值
     * @param split         分隔符
     */
    public void addFileter(String layerTarget, String key, String value, String split) {
        // The whole target string goes to getCartoCSSLayer as the layer name, with no second name.
        getCartoCSSLayer(layerTarget).addFileter(key, value, split);
    }

    public void addStyle(String layerTarget, String key, String value) {
        getCartoCSSLayer(layerTarget).addStyle(key, value);
    }


    /**
     * 嵌套样式层
     */
    public void addInnerStyle(String layerTarget, VectorStyle innerStyle) {
        getCartoCSSLayer(layerTarget).addInnerStyle(innerStyle);
    }

    public void addFileter(String layerName, String layerSecondName, String key, String value, String split) {
        getCartoCSSLayer(layerName, layerSecondName).addFileter(key, value, split);
    }


    public void addStyle(String layerName, String layerSecondName, String key, String value) {
        getCartoCSSLayer(layerName, layerSecondName).addStyle(key, value);
    }

    /**
     * 嵌套样式层
     */
    public void addInnerStyle(String layerName, String layerSecondName, VectorStyle innerStyle) {
        getCartoCSSLayer(layerName, layerSecondName).addInnerStyle(innerStyle);
    }


    /**
     * Ensures the layer first, then reads it back under the key getEntireName gives for the same
     * pair of names.
     */
    public CartoCSSLayer getCartoCSSLayer(String layerName, String layerSecondName) {
        ensureLayer(layerName, layerSecondName);
        return layers.get(CartoCSSLayer.getEntireName(layerName, layerSecondName));
    }

    public CartoCSSLayer getCartoCSSLayer(String layerName) {
        ensureLayer(layerName, null);
        return layers.get(CartoCSSLayer.getLayerName(layerName));
    }

    @Override
    public String toStyleString() {
        StringBuilder styleText = new StringBuilder();

        // Null values are skipped, and each layer's text is appended with no separator between
        // layers.
        for (CartoCSSLayer value : layers.values()) {
            if(value == null) {
                continue;
            }
            styleText.append(value.toStyleString());
        }

        for (CartoCSS css : cartoCSSSet) {
            if (css == null) {
                continue;
            }
            styleText.append(css.toStyleString());
        }
        return styleText.toString();
    }

    @Override
    public VectorStyleType getVectorStyleType() {
        return VectorStyleType.cartoCSS;
    }

    @Override
    public ResourceParameter[] getSymbols() {
        Set<ResourceParameter> symbolSet = Sets.newHashSet();
        // Duplicates across layers collapse by ResourceParameter equality, and the returned array
        // has no defined order.
        for (CartoCSSLayer cartoCSSLayer : layers.values()) {
            Set<ResourceParameter> symbols = Sets.newHashSet(cartoCSSLayer.getSymbolSet());
            symbolSet.addAll(symbols);
        }
        return symbolSet.toArray(new ResourceParameter[symbolSet.size()]);
    }

    public void addSymbol(String layerName, String layerSecondName, ResourceParameter symbol) {

        getCartoCSSLayer(layerName, layerSecondName).addSymbol(symbol);
    }

    public void addSymbol(String layTarget, ResourceParameter symbol) {

        getCartoCSSLayer(layTarget).addSymbol(symbol);
    }

    /**
     * The style text is CartoCSS, not JSON, so it is not parsed: each layer gives its own JSON form
     * under its entire name.
     */
    public JSONObject toJsonObject() {
        JSONObject result = new JSONObject();
        for (Map.Entry<String, CartoCSSLayer> entry : layers.entrySet()) {
            result.put(entry.getKey(), entry.getValue().toJsonObject());
        }
        return result;
    }
}
