/*
 * Servlet that, on init, passes the Spring web application context to BeanHelper and
 * ScubeClientCaller and then calls ScubeClientProxy.statisticsScubeClient. GET and POST both
 * answer with the text "hello".
 */
package com.melvavio.scube.client.web;

import com.melvavio.scube.client.ScubeClientCaller;
import com.melvavio.scube.client.ScubeClientProxy;
import com.melvavio.scube.util.BeanHelper;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Servlet implementation class InitServlet
 */
public class InitServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	public void init(ServletConfig config) throws ServletException {
		// Spring returns null here when no root web application context is registered, and that
		// null is then passed on.
		ApplicationContext ctx = WebApplicationContextUtils.getWebApplicationContext(config.getServletContext());
		BeanHelper.setCtx(ctx);
		ScubeClientCaller.setCtx(ctx);
		// Runs after both setCtx calls, so the context is already in place when it starts.
		ScubeClientProxy.statisticsScubeClient();
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		OutputStream os = resp.getOutputStream();
		resp.setHeader("content-type", "text/html;charset=UTF-8");
		os.write("hello".getBytes());
		os.close();
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// POST gets the same fixed reply as GET.
		doGet(req, resp);
	}

}
