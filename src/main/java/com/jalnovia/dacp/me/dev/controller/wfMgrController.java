/*
 * Lists the processes and data objects reachable downstream from one source object by following
 * design-time source-to-process-to-target mappings. The endpoint resets three shared lists, then a
 * recursive walk fills them, so one request's results never mix with another's.
 */
package com.jalnovia.dacp.me.dev.controller;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("wfMgr")
public class wfMgrController {

    /**
     * Accumulates one map per process or target found, with xmlid, objname and objtype, in
     * discovery order.
     */
    private List relations = new ArrayList();

    /**
     * Process ids already emitted, so each process appears at most once per request.
     */
    private List relationProcs = new ArrayList();

    /**
     * Target ids already emitted; this also stops the recursion from looping on cycles.
     */
    private List relationTargets = new ArrayList();

    @RequestMapping(value = { "/cmpModel/{xmlid}" })
    public @ResponseBody
    synchronized Object getRelationProc(HttpServletRequest request, HttpServletResponse response,
                           @PathVariable String xmlid) throws IOException {
        Map m = new HashMap();
        relations.clear();
        relationProcs.clear();
        relationTargets.clear();
        getRelationObj(xmlid);
        // Returns a copy so later clearing of the shared list cannot alter this response.
        m.put("relations", new ArrayList(relations));
        return m;
    }

    /**
     * Depth-first walk that expects the lists to be cleared first. For source A, process P writing
     * B and C, and B feeding process Q writing D, the order is P, B, Q, D, C.
     */
    public void getRelationObj(String xmlid) {
        Boolean ver = false;

        try {
            JdbcTemplate jdbcTemplate = new JdbcTemplate();

            List<Map<String, Object>> ls = jdbcTemplate.queryForList(
            "select distinct t.transname,m.objname,m.objtype from transdatamap_design t join metaobj m on t.transname=m.xmlid where source='"
             + xmlid.replace("'", "''") + "'");
            for (Map<String, Object> l : ls) {
                Map m = new HashMap();
                String pxmlid = l.get("TRANSNAME").toString();
                if (relationProcs.contains(pxmlid)) {
                    continue;
                }
                relationProcs.add(pxmlid);
                m.put("xmlid", pxmlid);
                m.put("objname", l.get("OBJNAME").toString());
                m.put("objtype", l.get("OBJTYPE").toString());
                relations.add(m);

                List<Map<String, Object>> lls = jdbcTemplate.queryForList(
                "select distinct t.target,m.objname,m.objtype from transdatamap_design t join metaobj m on t.target=m.xmlid where transname = '"
                 + pxmlid.replace("'", "''") + "'");
                for (Map<String, Object> ll : lls) {
                    String txmlid = ll.get("TARGET").toString();
                    if (relationTargets.contains(txmlid)) {
                        continue;
                    }
                    m = new HashMap();
                    relationTargets.add(txmlid);
                    m.put("xmlid", txmlid);
                    m.put("objname", ll.get("OBJNAME").toString());
                    m.put("objtype", ll.get("OBJTYPE").toString());
                    relations.add(m);
                    // Recurses only on a newly recorded target, so the walk ends.
                    getRelationObj(txmlid);
                }
            }
        } catch (DataAccessException ex) {

            // A database error stops this branch, keeping whatever was already collected.
            return;
        }

    }
}
