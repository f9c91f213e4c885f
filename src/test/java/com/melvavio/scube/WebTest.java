/*
 * Runs a register center, a provider context and the example's Jetty server on a free port, once
 * for the whole class, then sends HTTP requests to it. send posts an optional body and reads the
 * whole reply as UTF-8. call wraps a transCode in the JSON envelope that /call takes. stop shuts
 * the servers down in the reverse of their start order.
 */
package com.melvavio.scube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melvavio.scube.example.WebMain;
import com.melvavio.scube.server.register.RegisterCenter;
import com.melvavio.scube.util.BeanHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * InitServlet and BaseController in the example's Jetty, beside Spring's ContextLoaderListener.
 */
public class WebTest {

	private static RegisterCenter center;
	private static ClassPathXmlApplicationContext provider;
	private static Server web;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		center = CenterCallTest.startCenter();
		provider = new ClassPathXmlApplicationContext("provider.xml");
		int port = Ports.free();
		// base, built just below, is the prefix send puts in front of every path.
		web = WebMain.start(port);
		base = "http://127.0.0.1:" + port;
	}

	@AfterClass
	public static void stop() throws Exception {
		web.stop();
		provider.close();
		center.close();
	}

	private static String send(String path, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		// With no body the request stays a GET. Setting doOutput and writing the body makes
		// HttpURLConnection send a POST.
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// getInputStream throws an IOException on an error status, so a failing endpoint fails the
		// test instead of returning text.
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1;) {
				answer.write(b);
			}
			return new String(answer.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	private static JSONObject call(String transCode) throws IOException {
		// transCode is spliced in unescaped, so it must hold no quotes. The body always passes
		// name Web as the data.
		return JSON.parseObject(send("/call", "{\"queryTable\":{\"scubeHeader\":{\"transCode\":\"" + transCode
				+ "\",\"category\":\"demo\"},\"scubeBody\":{\"contextData\":{\"data\":{\"name\":\"Web\"}}}}}"));
	}

	@Test
	public void initServletGetsTheRootContextAndAnswersHello() throws IOException {
		// The init servlet must answer plain hello, and BeanHelper must then hold a Spring
		// context.
		assertEquals("hello", send("/init", null));
		assertNotNull(BeanHelper.getCtx());
	}

	@Test
	public void postedRequestReachesTheServiceByTransCode() throws IOException {
		assertEquals("Hello, Web!", call("com.melvavio.scube.example.DemoService/hello").getString("value"));
		// An interface that no provider registered still gives a normal HTTP reply, with
		// regResponseCode UNKNOW_SERVICE in the JSON.
		assertEquals("UNKNOW_SERVICE", call("com.melvavio.scube.example.Nobody/hello").getString("regResponseCode"));
	}
}
