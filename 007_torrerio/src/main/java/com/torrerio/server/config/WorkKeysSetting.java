/*
 * Holds a list of work key settings. The copy constructor builds a new list of per-element copies,
 * so editing the keys of a copy leaves the source unchanged.
 */
package com.torrerio.server.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkKeysSetting implements Serializable {

    public List<CipherKeySetting> workKeySettings;

    public WorkKeysSetting(){
        workKeySettings = new ArrayList<>();
    }

    public WorkKeysSetting(WorkKeysSetting workKeysSetting){
        workKeySettings = new ArrayList<>();
        // A null source list or a null element throws NullPointerException here.
        for(CipherKeySetting cipherKeySetting:workKeysSetting.workKeySettings){
             workKeySettings.add(cipherKeySetting.copy());
        }
    }

    public WorkKeysSetting copy(){
        return new WorkKeysSetting(this);
    }

}
