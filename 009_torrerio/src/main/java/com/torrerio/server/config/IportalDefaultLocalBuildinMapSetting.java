/*
 * Records whether local built-in maps are registered automatically and which map instances they
 * are. The copy constructor builds a new array with a new LocalBuildinInstanceInfo in each slot,
 * so the copy's array can be refilled without touching the source's. Equality and hashing walk the
 * array element by element.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalDefaultLocalBuildinMapSetting {

    /**
     * 是否自动注册本地内置地图
     */
    public boolean autoRegistLocalBuildinMap;

    /**
     * 本地内置地图服务
     */
    public LocalBuildinInstanceInfo[] localBuildinInstanceInfos;

    public IportalDefaultLocalBuildinMapSetting(){
      this.autoRegistLocalBuildinMap = false;
    }

    /**
     * 根据已有的 IportalDefaultLocalBuildinMapSetting 对象指定的对象生成一个新的对象
     *  @param  iportalDefaultLocalBuildinMapSetting iportalDefaultLocalBuildinMapSetting
     */
    public IportalDefaultLocalBuildinMapSetting(IportalDefaultLocalBuildinMapSetting iportalDefaultLocalBuildinMapSetting) {
        // A null source leaves the flag false and the array null.
        if(iportalDefaultLocalBuildinMapSetting != null){
            this.autoRegistLocalBuildinMap = iportalDefaultLocalBuildinMapSetting.autoRegistLocalBuildinMap;
            if(iportalDefaultLocalBuildinMapSetting.localBuildinInstanceInfos != null){
                // The new array has the source's length, so an empty source array gives an empty
                // copy.
                this.localBuildinInstanceInfos =  new LocalBuildinInstanceInfo[iportalDefaultLocalBuildinMapSetting.localBuildinInstanceInfos.length];
                for(int i = 0 ; i < iportalDefaultLocalBuildinMapSetting.localBuildinInstanceInfos.length ; i++){
                    // Each element goes through LocalBuildinInstanceInfo's copy constructor
                    // instead of sharing the reference.
                    localBuildinInstanceInfos[i] = new LocalBuildinInstanceInfo(iportalDefaultLocalBuildinMapSetting.localBuildinInstanceInfos[i]);
                }
            }
        }
    }

    @Override
    public boolean equals(Object objToEqual){
        if(objToEqual == null){
            return false;
        }else if(!(objToEqual instanceof IportalDefaultLocalBuildinMapSetting)){
            return false;
        }else{
            IportalDefaultLocalBuildinMapSetting iportalDefaultLocalBuildinMapSetting = (IportalDefaultLocalBuildinMapSetting) objToEqual;
            EqualsBuilder equalsBuilder = new EqualsBuilder();
            equalsBuilder.append(this.autoRegistLocalBuildinMap,iportalDefaultLocalBuildinMapSetting.autoRegistLocalBuildinMap);
            // EqualsBuilder compares arrays by length and then by each element's equals, not by
            // reference, so a copy matches its source.
            equalsBuilder.append(this.localBuildinInstanceInfos,iportalDefaultLocalBuildinMapSetting.localBuildinInstanceInfos);
            return equalsBuilder.isEquals();
        }
    }

    @Override
    public int hashCode(){
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1400000007 , 1400000009);
        hashCodeBuilder.append(this.autoRegistLocalBuildinMap);
        // HashCodeBuilder likewise folds in each element's hash in order, which matches the
        // content-based equals.
        hashCodeBuilder.append(this.localBuildinInstanceInfos);
        return hashCodeBuilder.toHashCode();
    }
}
