/*
 * Serves each /meta/api/{apiId} request by loading that API's metadata and dispatching it, through
 * reflection, to a DAO class whose handler result becomes the response body. Unknown APIs get a
 * text message, and a caught reflection failure is printed and yields null.
 */
package com.jalnovia.dacp.web.controllers;

import com.jalnovia.dacp.web.api.ApiMeta;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;

@Controller
@RequestMapping("/meta/api")
public class ApiController {
	@RequestMapping(value = "/{apiId}")
	@ResponseBody
	public Object doApi(@PathVariable String apiId,WebRequest request,HttpSession session) {
		try {

			ApiMeta doApiMeta = new ApiMeta(apiId);
			// When the metadata reports the API as missing, a fixed message string is returned as
			// the body and no DAO is looked up.
			if (!doApiMeta.getApiExists()) {
				return "此API还未支持，请确认";
			}
			// Resolve the DAO class from the API type (e.g. "sql" -> SqlDao) and call its handler
			String classPath = "com.jalnovia.dacp.web.apidao";
			String className = doApiMeta.getApiType()+"Dao";
			// Only the first character is uppercased: type "mySql" becomes "MySqlDao".
			className = className.substring(0, 1).toUpperCase() + className.substring(1);
			Class<?> cl = Class.forName(classPath + "." + className);
			// The DAO must declare a public handler taking exactly these three parameter types, or
			// NoSuchMethodException is thrown.
			java.lang.reflect.Method method = cl.getMethod("handler", ApiMeta.class,WebRequest.class,HttpSession.class);
			// Each request builds a fresh DAO through its no-argument constructor, and exceptions
			// thrown inside the handler arrive wrapped as InvocationTargetException.
			return method.invoke(cl.newInstance(), doApiMeta,request,session);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		// Reached only after one of the caught exceptions.
		return null;
	}
}
