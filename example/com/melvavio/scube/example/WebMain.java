/*
 * Runs an embedded Jetty server on the loopback interface that exposes the RPC client over HTTP.
 * Spring's ContextLoaderListener builds the client.xml context when the web context starts, and
 * InitServlet is loaded at startup. CallServlet turns each POST into a ScubeRequest, makes the
 * call and writes the ScubeResponse back as JSON.
 */
package com.melvavio.scube.example;

import com.alibaba.fastjson.JSON;
import com.melvavio.scube.client.ScubeClientCallerFactory;
import com.melvavio.scube.client.web.BaseController;
import com.melvavio.scube.client.web.InitServlet;

import java.io.IOException;
import java.net.InetSocketAddress;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.web.context.ContextLoaderListener;

/**
 * 示例Web应用: 嵌入式Jetty, ContextLoaderListener加载client.xml, InitServlet在/init,
 * CallServlet在/call把POST的JSON交给ScubeClientCaller. 端口: 系统属性scube.web.port, 默认8080
 */
public class WebMain {

	public static Server start(int port) throws Exception {
		ServletContextHandler context = new ServletContextHandler();
		context.setInitParameter("contextConfigLocation", "classpath:client.xml");
		context.addEventListener(new ContextLoaderListener());
		ServletHolder initServlet = context.addServlet(InitServlet.class, "/init");
		// A positive init order loads the servlet when the server starts instead of on its first
		// request.
		initServlet.setInitOrder(1);
		context.addServlet(CallServlet.class, "/call");
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		server.setHandler(context);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		// join blocks until the server stops.
		start(Integer.getInteger("scube.web.port", 8080)).join();
	}

	/**
	 * 请求体经BaseController.bulidScubeRequest转为ScubeRequest, 应答以JSON返回
	 */
	public static class CallServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			// The call returns a finished ScubeResponse, so it runs on the request thread;
			// fastjson serializes the whole response object, including any exception field.
			String answer = JSON.toJSONString(ScubeClientCallerFactory.get().call(BaseController.bulidScubeRequest(req)));
			resp.setContentType("application/json;charset=UTF-8");
			resp.getWriter().write(answer);
		}
	}
}
