package com.torrerio.iportal.web.components;

/**
 * DaprMessenger 定义用于通知其他用于服务的发布/注册接口
 */
public interface DaprMessenger {
  /**
   * 发送事件
   */
  void publishEvent(String pubsubName, String topicName, Object message);

  /**
   * 停止消息服务
   */
  void stop();
}
