/*
 * Expands a client-supplied SQL template and runs it: each @T{name} placeholder in the request's
 * sql parameter is replaced by the configured API_SQL, wrapped in parentheses, after that SQL's
 * @P{name} placeholders are filled from request parameters. handle drives the flow, using
 * modelNameList and paraNameList to pull placeholder names by regex and replacePara to substitute
 * values. The expanded query runs against the configured database, and the rows go back as JSON
 * both in the StepReturnVo and on the StepPassVo.
 */
package com.jalnovia.dacp.dataex.application.steps.biz;

import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.dataex.application.DataExException;
import com.jalnovia.dacp.dataex.application.ErrorResponse;
import com.jalnovia.dacp.dataex.application.steps.BizStep;
import com.jalnovia.dacp.dataex.application.steps.Step;
import com.jalnovia.dacp.dataex.application.steps.StepPassVo;
import com.jalnovia.dacp.dataex.application.steps.StepPassVoParams;
import com.jalnovia.dacp.dataex.application.steps.StepReturnVo;
import com.jalnovia.dacp.jdbc.datastore.SqlQuery;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@BizStep("apiModel")
public class ApiModelStep implements Step {
    private static final Logger LOG = LoggerFactory.getLogger(ApiModelStep.class);
    
    @Override
    public StepReturnVo handle(StepPassVo stepPassVo, Map<String, Object> stepCfg)
            throws DataExException {
        SqlQuery sqlQuery = (SqlQuery) BeanFactory.getBean("sqlQuery");
        
        // Holds the database name recorded for an earlier model; while it is empty, the
        // cross-model database check is skipped, so the first model always passes it.
        String db = "";
        
        // 获取sql
        String reqSql = stepPassVo.getHttpParam().getParameter("sql");
        
        // 获取模型名称列表
        List<String> modelNameList = modelNameList(reqSql);
        
        // 模型名称不能小于1个
        if (modelNameList.size() < 1) {
            return new StepReturnVo(false,new ErrorResponse(stepPassVo.getApiId(),"10116","请求sql中,没有模型名称"));
        }
        
        // 对模型逐个处理
        for (String modelName : modelNameList) {
            // These are read from stepCfg by fixed keys, so each model in the loop gets the same
            // configured SQL and database.
            String dbName = (String) stepCfg.get("API_DATABASE");
            String sql = (String) stepCfg.get("API_SQL");
            
            // 数据库名称和sql不能为空
            if ( sql == null || dbName ==null ) {
                return new StepReturnVo(false,new ErrorResponse(stepPassVo.getApiId(),"10114","服务配置错误，必填项没有配置"));
            }

            // 不同模型的数据库名称必须一致
            if ( !"".equals(db) && !db.equals(dbName)) {
                return new StepReturnVo(false,new ErrorResponse(stepPassVo.getApiId(),"10115","服务配置错误，不同模型下需要对应同一个数据库"));
            }
            
            // 记录数据库名称
            db = dbName;
            
            // 参数名称列表，逐个判断是否存在，不存在就报错
            List<String> paraNameList = paraNameList(sql);
            // Every @P name must be present as a request parameter; a missing one aborts with code
            // 20001 before any substitution, so replacePara never receives a null value from here.
            for(String paraname: paraNameList) {
                if (stepPassVo.getHttpParam().getParameter(paraname) == null) {
                    ErrorResponse errorResponse = new ErrorResponse(
                            stepPassVo.getApiId(),
                            "20001",
                            "参数异常，未找到必选参数");
                    
                    return new StepReturnVo(false, errorResponse);
                }
            }
            
            // 用参数的值替换sql
            sql = replacePara(sql, paraNameList, stepPassVo.getHttpParam());
            
            // For example, request "select * from @T{orders}" with API_SQL "select * from t where
            // id=@P{id}" and id=5 becomes "select * from (select * from t where id=5)"; every
            // occurrence of the placeholder is replaced.
            reqSql = reqSql.replace("@T{" + modelName + "}", "(" + sql + ")");
        }
        
        // The result is serialized once, and that same JSON string is both returned and stored on
        // stepPassVo.
        String result = JsonHelper.getInstance().write(sqlQuery.query(reqSql,db));
        StepReturnVo stepReturnVo = new StepReturnVo(true, result);
        stepPassVo.setReturnObject(result);
        return stepReturnVo;
    }
    
    private List<String> paraNameList(String sql) {
        // Captures the text between @P{ and the next }; a name used twice is listed twice, and the
        // second replacement simply finds nothing left to replace.
        Pattern p = Pattern.compile("\\@P\\{([^\\}]*)\\}");
        Matcher m = p.matcher(sql);
        List<String> params = new ArrayList<String>();
        while(m.find()) {
            params.add(m.group(1));
        }
        return params;
    }
    
    private List<String> modelNameList(String sqlLike) {
        Pattern p = Pattern.compile("\\@T\\{([^\\}]*)\\}");
        Matcher m = p.matcher(sqlLike);
        List<String> models = new ArrayList<String>();
        while(m.find()) {
            models.add(m.group(1));
        }
        return models;
    }
    
    /**
     * A null parameter value would make String.replace throw NullPointerException; handle prevents
     * this by checking that each parameter is present first.
     */
    public String replacePara(String sql,List<String> paraNameList,StepPassVoParams request) {
        for(String paraName : paraNameList) {
            String paraVal = request.getParameter(paraName);
            sql = sql.replace("@P{" + paraName + "}", paraVal);
        }
        return sql;
    }
}
