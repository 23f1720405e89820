/*
 * Handler contract: takes loaded ApiMeta, the web request and session, and returns any object.
 */
package com.jalnovia.dacp.web.api;

import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.WebRequest;

public interface ApiInterface {
    public Object handler(ApiMeta apiMeta,WebRequest request,HttpSession session);
}
