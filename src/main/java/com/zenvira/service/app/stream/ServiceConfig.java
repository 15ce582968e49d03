/*
 * Three package-visible int fields, each starting at zero; the constructor sets none of them.
 */
package com.zenvira.service.app.stream;

/**
 * 拆包时的三个长度：收到的数据长度、包头长度、包体长度
 */
final class ServiceConfig {

	int lineLength;
	int headLength;
	int bodyLength;

	ServiceConfig(DaemonService service) {
	}
}
