/*
 * Reads environment variables to choose whether workflow history is logged to a file or to Redis,
 * and builds a pooled Jedis client for the Redis case. getDefaultJedis gathers host, port and
 * credentials, passes the password through every IHistoryRedisDecrypt service found, then picks a
 * getJedis overload by which credentials are present.
 */
package com.torrerio.sps.core.utils;

import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.EnumUtil;
import cn.hutool.core.util.NumberUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.sps.core.history.IHistoryRedisDecrypt;

import java.util.Map;
import java.util.ServiceLoader;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.JedisPooled;

public class HistoryRedisUtil {
  public static final String SUPERMAP_GPA_HISTORY_TYPE_ENVIRONMENT_KEY = "SUPERMAP_GPA_HISTORY_TYPE";
  // REDIS_HOST_ENVIRONMENT_KEY
  public static final String SUPERMAP_GPA_HISTORY_REDIS_HOST_ENVIRONMENT_KEY = "SUPERMAP_GPA_HISTORY_REDIS_HOST";
  // REDIS_PORT_ENVIRONMENT_KEY
  public static final String SUPERMAP_GPA_HISTORY_REDIS_PORT_ENVIRONMENT_KEY = "SUPERMAP_GPA_HISTORY_REDIS_PORT";
  // REDIS_USER_ENVIRONMENT_KEY
  public static final String SUPERMAP_GPA_HISTORY_REDIS_USER_ENVIRONMENT_KEY = "SUPERMAP_GPA_HISTORY_REDIS_USER";
  // REDIS_PWD_ENVIRONMENT_KEY
  public static final String SUPERMAP_GPA_HISTORY_REDIS_PWD_ENVIRONMENT_KEY = "SUPERMAP_GPA_HISTORY_REDIS_PWD";

  public static final String REDIS_HISTORY_KEY_PREFIX = "gp-";

  public enum LogType {
    FILE,
    REDIS
  }

  private HistoryRedisUtil() {
    // 只提供静态方法的类设置私有构造函数避免被实例化
  }

  public static JedisPooled getDefaultJedis() {
    Map<String, String> environment = System.getenv();
    String host = environment.getOrDefault(SUPERMAP_GPA_HISTORY_REDIS_HOST_ENVIRONMENT_KEY, "");
    String port = environment.getOrDefault(SUPERMAP_GPA_HISTORY_REDIS_PORT_ENVIRONMENT_KEY, "");

    String user = environment.get(SUPERMAP_GPA_HISTORY_REDIS_USER_ENVIRONMENT_KEY);
    String pwd = environment.get(SUPERMAP_GPA_HISTORY_REDIS_PWD_ENVIRONMENT_KEY);
    // Decryptors are chained in loader order, each receiving the previous one's output; with none
    // registered the raw environment value is used.
    ServiceLoader<IHistoryRedisDecrypt> load = ServiceLoader.load(IHistoryRedisDecrypt.class);

    try {
      for (IHistoryRedisDecrypt iHistoryRedisDecrypt : load) {
        pwd = iHistoryRedisDecrypt.decrypt(pwd);
      }
    } catch (Exception e) {
      // If any decryptor throws, the whole chain is discarded and the undecrypted value from the
      // environment is used instead, with the error logged.
      pwd = environment.get(SUPERMAP_GPA_HISTORY_REDIS_PWD_ENVIRONMENT_KEY);
      LoggerUtils.error(HistoryRedisUtil.class, e);
    }

    // A password without a user gives password-only auth, and both together give user plus
    // password; every other case, including a user with no password, connects without credentials.
    if (CharSequenceUtil.isEmpty(user) && CharSequenceUtil.isNotEmpty(pwd)) {
      return getJedis(host, NumberUtil.parseInt(port), pwd);
    }

    if (!CharSequenceUtil.isEmpty(user) && !CharSequenceUtil.isEmpty(pwd)) {
      return getJedis(host, NumberUtil.parseInt(port), user, pwd);
    }

    return getJedis(host, NumberUtil.parseInt(port));
  }

  public static JedisPooled getJedis(String host, int port) {
    return new JedisPooled(host, port);
  }

  public static JedisPooled getJedis(String host, int port, String username, String password) {
    return new JedisPooled(host, port, username, password);
  }

  public static JedisPooled getJedis(String host, int port, String password) {
    // Uses a default pool configuration and a 2000 ms timeout, because this JedisPooled
    // constructor takes them alongside the password.
    return new JedisPooled(new GenericObjectPoolConfig(), host, port, 2000, password);
  }

  /**
   * 获取历史日志的类型。
   * 
   * @return 返回历史日志类型
   */
  public static LogType getLogType() {
    // An unset variable means FILE; the value is upper-cased so lower- or mixed-case settings such
    // as "redis" still match a constant.
    String logType = System.getenv().getOrDefault(SUPERMAP_GPA_HISTORY_TYPE_ENVIRONMENT_KEY, LogType.FILE.name());
    return EnumUtil.fromString(LogType.class, logType.toUpperCase());
  }

  /**
   * 判断是否为Redis日志类型。
   * 
   * @return 是Redis日志类型返回 true；否则返回 false
   */
  public static boolean isRedisLogType() {
    if (HistoryRedisUtil.getLogType() == LogType.REDIS) {
      return true;
    }
    return false;
  }
}
