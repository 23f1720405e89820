/*
 * Registers the two console handlers as WebSocket endpoints and sizes the container's message
 * buffers. Each path pattern maps to one handler bean. HttpSessionHandshakeInterceptor copies HTTP
 * session attributes into the WebSocket session during the handshake.
 */
package com.jalnovia.dacp.dps.websocket;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;
import org.springframework.web.socket.server.standard.ServletServerContainerFactoryBean;
import org.springframework.web.socket.server.support.HttpSessionHandshakeInterceptor;

@Configuration
@EnableWebSocket
public class WebSocketConfiguration implements WebSocketConfigurer
{
	@Override
	public void registerWebSocketHandlers(WebSocketHandlerRegistry registry)
	{
		registry.addHandler(dpsConsoleHandler(), "/dps/websocket/**")
				.addInterceptors(new HttpSessionHandshakeInterceptor());
		registry.addHandler(dpsScriptConsoleHandler(), "/dps/scriptProcTest/**")
				.addInterceptors(new HttpSessionHandshakeInterceptor());
	}

	/**
	 * Each handler is one bean shared by every session on its path, so per-run state lives in
	 * locals and in the ThreadLocal.
	 */
	@Bean
	public WebSocketHandler dpsScriptConsoleHandler()
	{
		return new ScriptConsoleLogHandler();
	}

	@Bean
	public WebSocketHandler dpsConsoleHandler()
	{
		return new ConsoleLogHandler();
	}

	@Bean
	public ServletServerContainerFactoryBean createWebSocketContainer()
	{
		ServletServerContainerFactoryBean container = new ServletServerContainerFactoryBean();
		// Incoming text and binary messages are buffered up to 8192 each, which limits the size of
		// a request payload.
		container.setMaxTextMessageBufferSize(8192);
		container.setMaxBinaryMessageBufferSize(8192);
		return container;
	}
}
