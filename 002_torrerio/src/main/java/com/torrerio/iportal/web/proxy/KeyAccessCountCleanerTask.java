/*
 * Timer task that, on each run, asks the key-count component to reset access counts for the hour,
 * day, month and year periods, in that order. Which keys actually get cleared is decided inside
 * that component.
 */
package com.torrerio.iportal.web.proxy;

import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.components.KeyCountComponent;

import java.util.TimerTask;

import org.springframework.context.ApplicationContext;

/**
 * Access key 定时清理任务，对每个key根据 MaxCountType 执行清零操作。
 *
 */
public class KeyAccessCountCleanerTask extends TimerTask {

    private KeyCountComponent keyCountComponent;

    public KeyAccessCountCleanerTask(ApplicationContext beanFactory) {
        // Looks the bean up by name once; construction fails if the context has no
        // "keyCountComponent" bean of this type.
        keyCountComponent = (KeyCountComponent) beanFactory.getBean("keyCountComponent");
    }

    @Override
    public void run() {
        keyCountComponent.resetAccessCountByMaxCountType(KeyInfo.MaxCountType.HOUR);
        keyCountComponent.resetAccessCountByMaxCountType(KeyInfo.MaxCountType.DAY);
        keyCountComponent.resetAccessCountByMaxCountType(KeyInfo.MaxCountType.MONTH);
        keyCountComponent.resetAccessCountByMaxCountType(KeyInfo.MaxCountType.YEAR);
    }

}
