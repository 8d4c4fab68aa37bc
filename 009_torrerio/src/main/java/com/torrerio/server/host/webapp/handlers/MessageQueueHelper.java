/*
 * Contract for applying a default message queue configuration and releasing it.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.MessageQueueConfig;

public interface MessageQueueHelper {
	void updateDefaultMessageQueueCofig(MessageQueueConfig mqConig);
	void destroy();
}
