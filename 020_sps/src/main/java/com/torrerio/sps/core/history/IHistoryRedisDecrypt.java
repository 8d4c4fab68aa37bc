package com.torrerio.sps.core.history;

/**
 * 历史解密接口
 *
 */
public interface IHistoryRedisDecrypt {

  /**
   * redis 历史解密接口
   *
   * @param historyId 历史 ID
   * @return 解密后的 key
   */
  String decrypt(String historyId);
}
