/*
 * HTTP endpoints for the IK analyzer. One segments the path text; the other adds, removes or looks
 * up a word in the shared dictionary. Each wraps its outcome in an Output, and any exception
 * becomes code 999 with a generic error.
 */
package com.jalnovia.dacp.me.base.controller;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.base.analyzer.api.IKAnalyzerSegment;
import com.jalnovia.dacp.me.base.analyzer.core.IKSegmenter;
import com.jalnovia.dacp.me.base.model.Output;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 分词及词库操作
 */
@RequestMapping("base/analyzer/")
@Controller
public class AnalyzerController {

    private static Logger LOG = LoggerFactory.getLogger(AnalyzerController.class);

    JdbcTemplate jdbcTemplate = new JdbcTemplate();

    /**
     * 分词测试(扩展)
     */
    @RequestMapping("/segment/{sentence}")
    @ResponseBody
    public Object ikSegment(@PathVariable String sentence) throws Exception {
        Output out = new Output();
        try {
            // A fresh instance is enough here, because filtering uses per-instance data and the
            // dictionary is the shared singleton.
            IKAnalyzerSegment ik = new IKAnalyzerSegment();
            List list = ik.getSegmentResult(sentence);
            out.setResult(list);

        } catch (Exception ex) {
            // getSegmentResult itself logs any IOException and returns a partial list, so only
            // other exceptions reach this catch.
            ex.printStackTrace();
            out.setCode("999");
            out.setError("系统异常,请查看日志");
        }
        return out;
    }

    /**
     * 操作词库
     */
    @RequestMapping("/dict/{type}/{word}")
    @ResponseBody
    public Object dict(@PathVariable String type, @PathVariable String word) throws Exception {
        Output out = new Output();
        // The word is echoed as the result whatever the outcome.
        out.setResult(word);
        try {
            IKAnalyzerSegment ik = new IKAnalyzerSegment();
            IKSegmenter ikSegment = new IKSegmenter();
            ikSegment.initIKSegmenter(false);// 初始化词典
            // add inserts only when isEixst is false and remove deletes only when it is true, so
            // repeats just return a message. query sets code 404 when the word is absent, and any
            // other type sets code 500.
            if ("add".equals(type)) {
                if (!ik.isEixst(word)) {
                    ik.add(word);
                    out.setMessage("更新词库成功");
                } else {
                    out.setMessage("词库中已经存在，不需要添加");
                }
            } else if ("remove".equals(type)) {
                if (!ik.isEixst(word)) {
                    out.setMessage("词库中不存在，不需要删除");
                } else {
                    ik.remove(word);
                    out.setMessage("更新词库成功");
                }
            } else if ("query".equals(type)) {
                if (ik.isEixst(word)) {
                    out.setMessage("词库中已经存在");
                } else {
                    out.setCode("404");
                    out.setMessage("词库中不存在");
                }
            } else {
                out.setCode("500");
                out.setError("不明操作");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            out.setCode("999");
            out.setError("系统异常,请查看日志");
        }
        return out;
    }

}
