/*
 * Timer task that drops idle proxy cookie entries. For each session id in the keeper's key set, it
 * reads the stored content and collects those not marked rememberme whose last access is older
 * than twenty minutes, then removes them through the keeper.
 */
package com.torrerio.iportal.web.proxy;

import com.torrerio.iportal.web.commontypes.ProxyCookieContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

public class ProxyCookieTask extends TimerTask {
    // 20分钟未操作直接清除cookie  毫秒
    public final static long EXPIRE_TIME_RANGE = 20 * 60 * 1000;

    @Override
    public void run() {

        ProxyCookieKeeper keeper = ProxyCookieKeeper.getInstance();
        Set<String> keys = keeper.getKeyList();
        List<String> expireKeys = new ArrayList<>();
        if (keys != null) {
            for (String key : keys) {
                ProxyCookieContent value = keeper.getValue(key);
                // EXPIRE_TIME_RANGE is 1,200,000 ms, so an entry last used 21 minutes (1,260,000
                // ms) ago is removed, while one used 19 minutes ago stays. Missing values are
                // skipped.
                if (value != null && !value.rememberme && (System.currentTimeMillis() - value.lastAccessTime > EXPIRE_TIME_RANGE)) {
                    expireKeys.add(key);
                }
            }
            for (String key : expireKeys) {
                keeper.removeElement(key);
            }
        }
    }

}
