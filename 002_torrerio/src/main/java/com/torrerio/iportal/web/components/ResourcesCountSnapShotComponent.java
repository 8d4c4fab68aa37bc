/*
 * Takes ResourceCountSnapShot objects through addSnapShot. setPersistenceInterval sets a period in
 * milliseconds, and destory shuts the component down.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.ResourceCountSnapShot;

/**
 * 该接口用于及时保存快照信息到持久化层
 */
public interface ResourcesCountSnapShotComponent {

    void addSnapShot(ResourceCountSnapShot snapShot);

    void setPersistenceInterval(long intervalMs);

    void destory();
}
