/*
 * Serves the report viewer. GET /ve/{id} loads a report context, turns its stores and each page's
 * stores and widgets into text for the ve/report view, and collects widget styles into one block.
 * When configured, it first redirects once to add a default regionId taken from the session user.
 * The controller also offers an HTML-escaped error echo and a generated ve-context-path.js script.
 * The redirect flag is read from Configuration on each request, but openKpiLocation is read only
 * once per controller instance.
 */
package com.jalnovia.dacp.ve.controllers;

import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.ve.models.VeContext;
import com.jalnovia.dacp.ve.models.VePage;
import com.jalnovia.dacp.ve.models.VeStore;
import com.jalnovia.dacp.ve.models.VeWidget;
import com.jalnovia.dacp.ve.repositories.VeRepository;
import com.jalnovia.dacp.ve.utils.PluginReader;
import com.jalnovia.dacp.web.models.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.HtmlUtils;

@Controller
@RequestMapping("/ve/")
public class VeQueryController {

    private static Logger LOG = LoggerFactory.getLogger(VeQueryController.class);
    @Autowired
    private VeRepository veRepository;

    @RequestMapping(value = "error", method = RequestMethod.GET)
    @ResponseBody
    public String error(@RequestParam String message) {
        // The message is HTML-escaped before being written back; main forwards here with the
        // unknown id.
        return HtmlUtils.htmlEscape(message);
    }

    /**
     * UTF-8 support is required of every JVM, so the checked exception is turned into an unchecked
     * one.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @RequestMapping(value = "{id}", method = RequestMethod.GET)
    public String main(@PathVariable String id, String regionId, String redirected,
                       @RequestParam Map<String, String> params, HttpServletRequest request, Model model) {

        String needDefaultRegion = Configuration.getInstance().getProperty(
                VeQueryController.class.getName() + ".needDefaultRegion");
        // Every redirect target carries redirected=1, so the second request skips this block and
        // only one redirect happens.
        if (StringUtils.isEmpty(regionId) && "1".equals(needDefaultRegion)
                && StringUtils.isEmpty(redirected)) { // 如果配置了需要设置默认地市并且regionId为空并且还未设置过
            User user = (User) request.getSession().getAttribute("userInfo");
            String originalParams = "";
            // Other query parameters are URL-encoded and carried over, so ?a=x b becomes "&a=x+b";
            // regionId is left out because the redirect sets it itself.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if ("regionId".equals(entry.getKey())) {
                    continue;
                }
                originalParams += "&" + encodeParam(entry.getKey()) + "=" + encodeParam(entry.getValue());
            }
            if (user != null) {
                String cityId = user.getCityId();
                // Only a non-empty city id other than "0" adds a regionId; any other user, or no
                // user, is redirected with redirected=1 only.
                if (!StringUtils.isEmpty(cityId) && !"0".equals(cityId)) { //如果用户为非省级用户
                    return "redirect:/ve/" + id + "?regionId=" + cityId + "&redirected=1" + originalParams;
                }
            }
            return "redirect:/ve/" + id + "?redirected=1" + originalParams;
        }
        // An unknown id makes veContext null, and the request is forwarded to the error endpoint.
        VeContext veContext = veRepository.load(id);
        if (veContext != null) {
            //批量渲染所有报表控件的store
            List<VeStore> stores = veContext.getStores();
            StringBuilder storesResult = new StringBuilder();
            for (int i = 0; i < stores.size(); i++) {
                VeStore store = stores.get(i);
                if (storesResult.length() > 0) {
                    storesResult.append(",\r\n");
                }
                // Each store becomes 'id':<toString()>, and the entries are joined with a comma
                // and CRLF, for example 's1':{...},\r\n's2':{...}.
                storesResult.append("'").append(store.getId()).append("':").append(store.toString());
            }
            model.addAttribute("veId", id);
            model.addAttribute("contextStores", storesResult.toString());
            StringBuilder styleContent = new StringBuilder();
            /// 渲染报表的所有页
            List<VePage> pages = veContext.getPages();
            List pageList = new ArrayList();
            for (VePage page : pages) {
                // page appends each widget's style to the shared styleContent, so the styles of
                // all pages end up in one block.
                pageList.add(page(page, styleContent));
            }
            model.addAttribute("veTitle", veContext.getName());
            model.addAttribute("pages", pageList);
            model.addAttribute("styleContent", styleContent);
            model.addAttribute("veCategory", veContext.getCategory());
            // Plugin templates and callback scripts are looked up on the classpath by PluginReader
            // on every request.
            model.addAttribute("plugin_widgets", PluginReader.reader(request, "classpath*:dacp-view/ve/plugins/widgets/*.ftl"));
            model.addAttribute("plugin_callbacks", PluginReader.reader(request, "classpath*:dacp-view/ve/plugins/callback/*.js"));

            model.addAttribute("OpenKpiLocation", openKpiLocation);
            return "ve/report";
        }
        return "forward:error?message=Input Id:[" + id + "] error";
    }

    /**
     * Copies page metadata into a raw map for the view and builds store text the same way as main
     * does. Widget entries are only toString() output, with no id prefix. Each widget with a
     * non-empty style adds it, plus CRLF, to the caller's styleContent.
     */
    private Map page(VePage page, StringBuilder styleContent) {
        Map result = new HashMap();
        result.put("id", page.getId());
        result.put("name", page.getName());
        result.put("veId", page.getVeId());
        result.put("groupId", page.getPageGroupId());
        result.put("groupName", page.getPageGroupName());
        result.put("parentPageId", page.getParentPageId());
        result.put("seq", page.getSeq());
        //一个页面的所有store
        List<VeStore> stores = page.getStores();
        StringBuilder storesResult = new StringBuilder();
        for (int i = 0; i < stores.size(); i++) {
            VeStore store = stores.get(i);
            if (storesResult.length() > 0) {
                storesResult.append(",\r\n");
            }
            storesResult.append("'").append(store.getId()).append("':").append(store.toString());
        }
        //一个页面的所有控件
        List<VeWidget> widgets = page.getWidgets();
        StringBuilder widgetResult = new StringBuilder();
        for (int i = 0; i < widgets.size(); i++) {
            VeWidget widget = widgets.get(i);
            if (widgetResult.length() > 0) {
                widgetResult.append(",\r\n");
            }
            widgetResult.append(widget.toString());

            if (widget.getStyle() != null && widget.getStyle().length() > 0) {
                styleContent.append(widget.getStyle()).append("\r\n");
            }
        }
        result.put("stores", storesResult.toString());
        result.put("widgets", widgetResult.toString());

        return result;
    }

    /**
     * Read once when the controller is built and reused by main and contextPath; if the property
     * is absent, the script gets the text null.
     */
    public String openKpiLocation = Configuration.getInstance().getProperty(
            VeQueryController.class.getName() + ".openKpiLocation");

    @RequestMapping("/ve-context-path.js")
    @ResponseBody
    public String contextPath(HttpServletRequest request, HttpSession session) {
        StringBuilder sb = new StringBuilder();
        sb.append("ve.OpenKpiLocation='").append(openKpiLocation).append("';");
        sb.append("ve.CONTEXT_PATH='");
        String springMvc = (String) session.getAttribute("springMvc");
        // CONTEXT_PATH is the servlet context path followed by the session's springMvc prefix, or
        // by nothing when that attribute is absent.
        sb.append(request.getContextPath()).append(springMvc != null ? springMvc : "").append("';");
        // Only a session attribute equal to Boolean.TRUE turns on the auth block; absence or any
        // other value skips it.
        boolean restAuth = Boolean.TRUE.equals(session.getAttribute("REST_AUTH"));
        if (restAuth) {
            String xAuthToken = (String) session.getAttribute("X-Auth-Token");
            String xAuthMode = (String) session.getAttribute("X-Auth-Mode");
            // The token must be non-null and at least ten characters long; characters 2 to 9
            // become the referer value put into the script.
            String xRefererFor = xAuthToken.substring(2, 10);
            // Each mode has its own fixed packed script. The AES one is completed with the mode,
            // the referer slice and the token as '|'-separated words; the other uses only the
            // token and the referer slice.
            if ("AES".equalsIgnoreCase(xAuthMode)) { // pack javascript
                sb.append("eval(function(p,a,c,k,e,d){e=function(c){return(c<a?'':e(parseInt(c/a)))+((c=c%a)>35?String.fromCharCode(c+29):c.toString(36))};if(!''.replace(/^/,String)){while(c--)d[e(c)]=k[c]||e(c);k=[function(e){return d[e]}];e=function(){return'\\\\w+'};c=1};while(c--)if(k[c])p=p.replace(new RegExp('\\\\b'+e(c)+'\\\\b','g'),k[c]);return p}('a.5=\\'9\\';$.7 ({8:{\\'4-2-1\\':\\'3\\'}});a.6=\"0\";',62,11,'")
                        .append(xAuthMode).append("|For|Referer|").append(xRefererFor)
                        .append("|X|____|____Mode|ajaxSetup|headers|").append(xAuthToken).append("|ve'.split('|'),0,{}));");
            } else {
                sb.append("eval(function(p,a,c,k,e,d){e=function(c){return(c<a?\"\":e(parseInt(c/a)))+((c=c%a)>35?String.fromCharCode(c+29):c.toString(36));};if(!''.replace(/^/,String)){while(c--)d[e(c)]=k[c]||e(c);k=[function(e){return d[e];}];e=function(){return'\\\\w+';};c=1;};while(c--)if(k[c])p=p.replace(new RegExp('\\\\b'+e(c)+'\\\\b','g'),k[c]);return p;}('2.3=\\'0\\';$.1({4:{\\'7-8-5\\':\\'6\\'}});',9,9,'")
                        .append(xAuthToken).append("|ajaxSetup|ve|____|headers|For|").append(xRefererFor)
                        .append("|X|Referer'.split('|'),0,{}));");
            }
        }
        LOG.debug(sb.toString());
        return sb.toString();
    }
}
