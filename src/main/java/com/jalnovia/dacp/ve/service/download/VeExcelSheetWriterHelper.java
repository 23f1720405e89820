/*
 * Turns query results into Excel sheets. Each table path gets the column order and header labels
 * through VeDownloadUtils and turns each row into a list of display values. Calculated columns are
 * evaluated as JavaScript expressions over the row's fields, and percentages and missing values
 * are formatted along the way. ${...} placeholders in the sheet name and in the attached
 * prepend/append text are filled from the data, and the table goes to an IExcelWriter, or to the
 * older ExcelWriter in the deprecated path. SVG charts, when given and the image switch is on, are
 * written into the same sheet before the table. The file-level writeSheet opens a book, lets an
 * ExcelProcessor drive the other methods against it, and closes the book in a finally block.
 */
package com.jalnovia.dacp.ve.service.download;

import com.jalnovia.dacp.util.JsonHelper;
import com.jalnovia.dacp.util.SimpleKey;
import com.jalnovia.dacp.util.doc.ExcelWriter;
import com.jalnovia.dacp.ve.utils.ExcelWriterAdvance;
import com.jalnovia.dacp.ve.utils.IExcelWriter;
import com.jalnovia.dacp.ve.utils.UuidUtil;

import java.io.File;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 写EXCEL的帮助类
 *
 */
@Component
public class VeExcelSheetWriterHelper {
    private static Logger LOG = LoggerFactory.getLogger(VeExcelSheetWriterHelper.class);
    
    /**
     * Injected by Spring, so the class only works as a managed bean. Every table path relies on it
     * for header transformation, for detecting calculated columns, for the data-index list of a
     * formula and for the bound store type.
     */
    @Autowired
    private VeDownloadUtils veDownloadUtils;

    /**
     * Process-wide switch shared by writeSheetIncludeImage and writeImage. While it is true,
     * supplied SVG strings are written as images; when false, only tables are written.
     */
    private static boolean downloadImage = true;

    /**
     * 使用此公共方法创建.xls文件
     *
     * @param excelFile
     *            规定Excel存放的路径+名称 <br>
     * @return 返回一个xls文件，作为web下载对象；出错时返回null <br>
     *
     * @see ExcelWriterAdvance 参看该类方法注释，了解详情
     */
    public File writeSheet(File excelFile, ExcelProcessor excelProcessor) {
        // Created outside the try, so the finally block always has an instance to close, even when
        // createBook or the processor throws.
        IExcelWriter excelWriter = new ExcelWriterAdvance();

        // 创建Excel对象
        try {
            // The book must exist before the processor writes sheets into it, and closing it in
            // the finally block saves whatever was written.
            excelWriter.createBook(excelFile);

            // 使用创建好的对象完成向Excel中写数据的操作
            excelProcessor.process(excelWriter);

        } catch (Exception e) {
            // Any failure, whether opening the book or inside the processor, becomes a null return
            // rather than an exception; closeBook still runs first.
            e.printStackTrace();
            return null;
        } finally {
            // 关闭Excel，主要用于保存前面写入的Excel数据
            excelWriter.closeBook();
        }
        // Returns the same File that was passed in, now holding the saved book.
        return excelFile;
    }

    /**
     * 往已经创建好的 sheet 里添加数据
     *
     * @param writer
     *            参看 {@link com.jalnovia.dacp.ve.utils.IExcelWriter}
     * @param sheetName
     *            sheet名称
     * @param header
     *            表头结构
     * @param queryList
     *            查询结果列表
     * @param attach
     *            附加值（prepend，append的保存位置、内容，此处尚未提供属性修改）
     * @param svgs
     *            svg（字符型）的字符串数组；如果此处非null, 则自动转换图片并写入输出的Excel里
     * @param isRoll
     *            是否需要回滚，即用于判断写入数据后是否需要关闭该sheet
     *
     * @see #writeSheetIncludeImage(IExcelWriter, String, List, List, Map, String[], boolean)
     */
    public void writeSheet(IExcelWriter writer, String sheetName, List<Map<String, Object>> header, List<Map<String, Object>> queryList,
            Map<String, Object> attach, String[] svgs, boolean isRoll) {
        // Overload that lets callers with SVGs use the writeSheet name; its behaviour is exactly
        // that of writeSheetIncludeImage.
        this.writeSheetIncludeImage(writer, sheetName, header, queryList, attach, svgs, isRoll);
    }

    /**
     * 往表格中写数据，如果有 svg，则将 svg 转换成图片，也写进去
     *
     * @param writer
     *            参看 {@link com.jalnovia.dacp.ve.utils.IExcelWriter}
     * @param sheetName
     *            sheet名称
     * @param header
     *            表头结构
     * @param queryList
     *            查询结果列表
     * @param attach
     *            附加值（prepend，append的保存位置、内容，此处尚未提供属性修改）
     * @param svgs
     *            svg（字符型）的字符串数组；如果此处非null, 则自动转换图片并写入输出的Excel里
     * @param isRoll
     *            是否需要回滚，即用于判断写入数据后是否需要关闭该sheet
     */
    @SuppressWarnings("unchecked")
    public void writeSheetIncludeImage(IExcelWriter writer, String sheetName, List<Map<String, Object>> header,
            List<Map<String, Object>> queryList, Map<String, Object> attach, String[] svgs, boolean isRoll) {
        // 只有第一张图换行，其余图依次放置
        if (downloadImage && (svgs != null)) {// 下载图片开关打开，才可输出图片
            // inx counts the images written so far, and only inx 0 gets isWrap true. With three
            // SVGs the calls are (true, false, false): the first starts a new line and the other
            // two are placed after it.
            int inx = 0;
            boolean isWrap = true;
            for (String svg : svgs) {
                isWrap = true;
                if (inx > 0) {
                    isWrap = false;
                }
                LOG.info("svgStr : =========================\n" , svg);
                writer.writeImage(sheetName, svg, isWrap);
                inx++;
            }
        }
        // The table is always written after any images, in the same named sheet.
        this.writeTable(writer, sheetName, header, queryList, attach, isRoll);
    }

    /**
     * 往表格中写数据（不含图片）
     *
     * @param writer
     *            参看 {@link com.jalnovia.dacp.ve.utils.IExcelWriter}
     * @param sheetName
     *            sheet名称
     * @param header
     *            表头结构
     * @param queryList
     *            查询结果列表
     * @param attach
     *            附加值（prepend，append的保存位置、内容，此处尚未提供属性修改）
     * @param isRoll
     *            是否需要回滚，即用于判断写入数据后是否需要关闭该sheet
     */
    public void writeSheet(IExcelWriter writer, String sheetName, List<Map<String, Object>> header, List<Map<String, Object>> queryList,
            Map<String, Object> attach, boolean isRoll) {
        // Passing null svgs makes the image branch skip, so only the table is written.
        this.writeSheet(writer, sheetName, header, queryList, attach, null, isRoll);
    }

    /**
     * 往表格中写数据
     *
     * @param writer
     *            参看 {@link com.jalnovia.dacp.ve.utils.IExcelWriter}
     * @param sheetName
     *            sheet名称
     * @param header
     *            表头结构
     * @param queryList
     *            查询结果列表
     * @param attach
     *            附加值（prepend，append的保存位置、内容，此处尚未提供属性修改）
     * @param isRoll
     *            是否需要回滚，即用于判断写入数据后是否需要关闭该sheet
     */
    public void writeTable(IExcelWriter writer, String sheetName, List<Map<String, Object>> header, List<Map<String, Object>> queryList,
            Map<String, Object> attach, boolean isRoll) {
        // seqColNames and colsProp start empty and are handed to transHeader together with the
        // header. After that call, seqColNames gives the output column order that every later loop
        // follows, and colsProp goes on to the writer unchanged.
        List<String> seqColNames = new ArrayList<String>();
        List<Map<String, Object>> colsProp = new ArrayList<Map<String, Object>>();
        String[][] newHeader = null;
        if (queryList != null && queryList.size() > 0) {
            Map<String, Object> firstMap = queryList.get(0);
            // Rows can carry different numbers of fields, so the wider of the first and last row
            // is used as the sample. For example, a first row with 5 keys and a last row with 7
            // picks the last; middle rows are not inspected.
            Map<String, Object> lastMap = queryList.get(queryList.size() - 1);
            // 选出最后行和第一行 列信息更多的那个
            newHeader = veDownloadUtils.transHeader(header, firstMap.size() < lastMap.size() ? lastMap : firstMap, seqColNames, colsProp);
        } else {
            // With no rows, the header is built without a data sample.
            newHeader = veDownloadUtils.transHeader(header, null, seqColNames, colsProp);
        }
        // 设置table的表头
        List<Map<String, Object>> headerListTmp = new ArrayList<Map<String, Object>>();
        // Builds one label/renderer map per output column, taken from the first header entry whose
        // dataIndex equals the column name. Later code reads headerListTmp.get(i) with the same
        // index as seqColNames, so every output column needs a matching header entry for the two
        // lists to stay aligned.
        for (int m = 0; m < seqColNames.size(); m++) {
            Map<String, Object> headerMapTmp = new HashMap<String, Object>();
            for (int n = 0; n < header.size(); n++) {
                if (seqColNames.get(m) != null && header.get(n).get("dataIndex") != null
                        && seqColNames.get(m).equals(header.get(n).get("dataIndex").toString())) {
                    headerMapTmp.put("label", header.get(n).get("label"));
                    headerMapTmp.put("renderer", header.get(n).get("renderer"));
                    headerListTmp.add(headerMapTmp);
                    break;
                }
            }
        }

        // 设置数据行
        List<List<Object>> outputData = new ArrayList<List<Object>>();
        List<Object> line = null;
        Map<String, Object> row = null;
        String colName = null;
        Object val = null;

        // 创建脚本执行引擎，

        ScriptEngineManager mgr = new ScriptEngineManager();
        // A fresh engine is obtained on every call, and the Compilable cast requires the engine
        // returned for "JavaScript" to support compilation.
        ScriptEngine engine = mgr.getEngineByName("JavaScript");
        Compilable compilable = (Compilable) engine;
        // Caches compiled formulas by column name, so each calculated column is compiled once per
        // call and reused for every row.
        Map<String, CompiledScript> compiledScripts = new HashMap<String, CompiledScript>();

        // With a null queryList no rows are produced, and the attach text and sheet name keep
        // their placeholders.
        if (queryList != null) {
            for (int j = 0; j < queryList.size(); j++) {
                line = new ArrayList<Object>();
                row = queryList.get(j);
                for (int i = 0; i < seqColNames.size(); i++) {
                    colName = seqColNames.get(i);
                    val = null;
                    // Plain columns read their value straight from the row; columns that
                    // veDownloadUtils.isCalculate flags are evaluated as script in the else
                    // branch.
                    if (!veDownloadUtils.isCalculate(colName)) {
                        val = row.get(colName);
                        //大小写无法直接获取到的问题
                        if (val == null) {
                            // Falls back to the upper-case key for result maps whose keys are
                            // upper-cased; for example, column cityName finds CITYNAME.
                            val = row.get(colName.toUpperCase());
                        }
                        // For the KPI list store only, a missing or empty regionName is shown as
                        // the row's regionId instead.
                        if ("ve.KpiListStore".equals(veDownloadUtils.getBindStoreType()) && (colName.equals("regionName")) && (val == null || val.toString().equals("")))         //如果是简单类型的查询。增加显示地域ID的值。
                        	val = row.get("regionId");
                        
                        // Formatting applies only to columns whose header has a renderer; columns
                        // without one keep the raw value, including null.
                        if (val != null && headerListTmp.get(i).get("renderer") != null) {

                            String value = val.toString();
                            if (val instanceof Double) {
                                // Doubles are rewritten in plain notation because the numeric
                                // regex has no exponent form: 1.0E-5 becomes a plain decimal
                                // string the regex can match.
                                BigDecimal decimal = new BigDecimal(Double.valueOf(value));
                                value = decimal.toPlainString();
                            }
                            // A value that is only "%" has no number behind it and is shown as
                            // NaN%.
                            if (value.equals("%")) {
                                // 只有百分号时显示为NaN%
                                value = "NaN%";
                                val = value;
                            } else {
                                // Strips every % sign before the numeric test, so "0.5%" is tested
                                // as "0.5".
                                String newValue = value.indexOf("%") != -1 ? value.replace("%", "") : value;
                                String headerRenderer = headerListTmp.get(i).get("renderer").toString();

                                // Only values that match the number pattern and whose renderer
                                // contains ve.Util.percentFormat are reformatted. The percent
                                // format multiplies by 100 and keeps at least two decimals, so
                                // 0.125 becomes 12.50%, with separators following the default
                                // locale. Other non-empty text passes through unchanged.
                                if (this.isFloatOrNumberic(newValue) && headerRenderer.indexOf("ve.Util.percentFormat") != -1) {// 数字
                                    float f = Float.parseFloat(newValue);
                                    NumberFormat nf = NumberFormat.getPercentInstance();
                                    nf.setMaximumIntegerDigits(5);
                                    nf.setMinimumFractionDigits(2);
                                    val = nf.format(f);
                                } else {
                                    // A value made only of % signs (other than the single "%"
                                    // case), or an empty one, is shown as "--".
                                    if (newValue.equals("")) {
                                        val = "--";
                                    }
                                }
                            }
                        } else if (val == null && headerListTmp.get(i).get("renderer") != null) {
                            // A missing value in a rendered column is also shown as "--".
                            val = "--";
                        }
                    } else {
                        // js脚本计算处理 start
                        CompiledScript compiledScript = null;
                        if (!compiledScripts.containsKey(colName)) {
                            try {
                                // The column name itself is the expression. A column named a/b
                                // compiles to (function(){return A/B ;})(), and its upper-case
                                // identifiers are resolved from the bindings set for each row.
                                StringBuilder script = new StringBuilder("(function(){return ");
                                script.append(colName.toUpperCase()).append(" ;})()");

                                compiledScript = compilable.compile(script.toString());
                                compiledScripts.put(colName, compiledScript);
                            } catch (ScriptException e) {

                                // On a compile error the failure is logged, nothing is cached, and
                                // compiledScript stays null for this row.
                                LOG.error("\u521b\u5efa\u7f16\u8bd1\u73af\u5883\u5931\u8d25{},{}", colName, e.getMessage());

                            }

                        } else {
                            compiledScript = compiledScripts.get(colName);
                        }

                        // New bindings for each row, so values from one row never carry into the
                        // next evaluation.
                        Bindings bindings = engine.createBindings();

                        // cols lists the data indexes the formula reads. Each is bound under its
                        // upper-case name to match the upper-cased script text.
                        List<String> cols = veDownloadUtils.getDataIndexList(colName);
                        boolean percentFlag = false;
                        // A percent renderer forces percent output, and any bound operand
                        // containing % also turns it on further down.
                        if (headerListTmp.get(i).get("renderer") != null
                                && headerListTmp.get(i).get("renderer").toString().indexOf("ve.Util.percentFormat") != -1) {
                            percentFlag = true;
                        }
                        for (String col : cols) {
                            // Looks up the exact key first and the upper-case key only when the
                            // exact key is absent; a present key holding null is bound as null.
                            Object object = row.containsKey(col) ? row.get(col) : row.get(col.toUpperCase());
                            col = col.toUpperCase();
                            String percent = "";
                            if (String.valueOf(object).indexOf("%") != -1) {

                                // Percent operands are bound as strings with the sign removed. For
                                // example, "12%" is bound as "12", and the result is then
                                // formatted as a percentage.
                                percent = object.toString().replace("%", "");
                                object = percent;
                                bindings.put(col, percent);
                                percentFlag = true;
                            } else {
                                bindings.put(col, object);
                            }
                        }

                        try {
                            // Any evaluation error is logged together with the operand list and
                            // leaves val null, so the cell is written empty.
                            val = compiledScript.eval(bindings);
                        } catch (Exception e) {
                            LOG.error("colName:{},cols:{},{}", colName, JsonHelper.getInstance().write(cols), e.getMessage());
                        }

                        // Only Double results are post-processed; results of any other type are
                        // written as returned.
                        if (val instanceof Double) {
                            Double valtemp = (Double) val;
                            if (percentFlag) {

                                // A formula that divides by zero yields Infinity or NaN, which is
                                // shown as "--". Otherwise a value such as 0.25 is written as
                                // 25.00%.
                                if (valtemp.isInfinite() || valtemp.isNaN()) {
                                    val = "--";
                                } else {
                                    NumberFormat nf = NumberFormat.getPercentInstance();
                                    nf.setMaximumIntegerDigits(5);
                                    nf.setMinimumFractionDigits(2);
                                    val = nf.format(valtemp);
                                }

                            } else {

                                if (valtemp.isInfinite() || valtemp.isNaN()) {
                                    val = "--";
                                } else if (valtemp < 0.000001D && valtemp >= 0.0000001D) {
                                    // Values in [1e-7, 1e-6) are rounded to seven decimals: 5.4e-7
                                    // times 1e7 is 5.4, which rounds to 5, giving 5.0E-7. Smaller
                                    // values, including zero and negatives, are left as computed.
                                    val = Double.valueOf(Math.round(valtemp * 1E7) / 1E7);
                                } else if (valtemp < 0.0000001D) {
                                    // 更小的值保持原值
                                }

                            }
                        }

                        // js脚本计算处理 end
                    }
                    // One cell per output column in seqColNames order, so each line matches the
                    // header width.
                    line.add(val);
                }
                outputData.add(line);
            }

            // 解析附加信息中的变量，如地市名称等
            this.replaceAttachContext(attach, queryList);
            // 解析sheet名称中的变量
            if (sheetName != null) {
                // Placeholders in the attach text and the sheet name are resolved only after all
                // rows are built, and they read the raw query rows rather than the formatted
                // cells. For example, a sheet name "Report ${CITY}" takes CITY from the first row,
                // and the writer receives the resolved name.
                sheetName = this.variableSubstitution(sheetName, queryList);
            }
        }
        // 使用ExcelWriter在Excel中写一个sheet(sheet名称，数据行，表头行，列属性，是否回滚)
        writer.writeTable(sheetName, newHeader, outputData, attach, colsProp, isRoll);
    }

    /**
     * Standalone variant with the same row conversion as writeTable, except for the regionId
     * fallback and the handling of tiny formula results. It creates its own file when excelFile is
     * null and writes the sheet through ExcelWriter in one pass.
     */
    @Deprecated
    public File writeSheet(File excelFile, List<Map<String, Object>> queryList, List<Map<String, Object>> header, Map<String, Object> attach,
            String sheetName, String fileName) {
        List<String> seqColNames = new ArrayList<String>();
        List<Map<String, Object>> colsProp = new ArrayList<Map<String, Object>>();
        String[][] newHeader = null;
        // size() is called without a null check, so callers must pass a list, which may be empty.
        if (queryList.size() > 0) {
            Map<String, Object> firstMap = queryList.get(0);
            Map<String, Object> lastMap = queryList.get(queryList.size() - 1);
            // 选出最后行和第一行 列信息更多的那个
            newHeader = veDownloadUtils.transHeader(header, firstMap.size() < lastMap.size() ? lastMap : firstMap, seqColNames, colsProp);
        } else {
            newHeader = veDownloadUtils.transHeader(header, null, seqColNames, colsProp);
        }
        // 设置table的表头
        List<Map<String, Object>> headerListTmp = new ArrayList<Map<String, Object>>();
        for (int m = 0; m < seqColNames.size(); m++) {
            Map<String, Object> headerMapTmp = new HashMap<String, Object>();
            for (int n = 0; n < header.size(); n++) {
                if (seqColNames.get(m) != null && header.get(n).get("dataIndex") != null
                        && seqColNames.get(m).equals(header.get(n).get("dataIndex").toString())) {
                    headerMapTmp.put("label", header.get(n).get("label"));
                    headerMapTmp.put("renderer", header.get(n).get("renderer"));
                    headerListTmp.add(headerMapTmp);
                    break;
                }
            }
        }

        // 设置数据行
        List<List<Object>> outputData = new ArrayList<List<Object>>();
        List<Object> line = null;
        Map<String, Object> row = null;
        String colName = null;
        Object val = null;

        // 创建脚本执行引擎，

        ScriptEngineManager mgr = new ScriptEngineManager();
        ScriptEngine engine = mgr.getEngineByName("JavaScript");
        Compilable compilable = (Compilable) engine;
        Map<String, CompiledScript> compiledScripts = new HashMap<String, CompiledScript>();

        for (int j = 0; j < queryList.size(); j++) {
            line = new ArrayList<Object>();
            row = queryList.get(j);
            for (int i = 0; i < seqColNames.size(); i++) {
                colName = seqColNames.get(i);
                val = null;
                if (!veDownloadUtils.isCalculate(colName)) {
                    val = row.get(colName);
                    // Unlike writeTable, the regionId fallback here applies only when regionName
                    // is present but empty, and it runs before the upper-case lookup.
                    if ("ve.KpiListStore".equals(veDownloadUtils.getBindStoreType()) && (colName.equals("regionName")) && (val != null && val.toString().equals("")))         //如果是简单类型的查询。增加显示地域ID的值。
                    	val = row.get("regionId");
                    //大小写无法直接获取到的问题
                    if (val == null) {
                        val = row.get(colName.toUpperCase());
                    }
                    if (val != null && headerListTmp.get(i).get("renderer") != null) {

                        String value = val.toString();
                        if (val instanceof Double) {
                            BigDecimal decimal = new BigDecimal(Double.valueOf(value));
                            value = decimal.toPlainString();
                        }
                        if (value.equals("%")) {
                            // 只有百分号时显示为NaN%
                            value = "NaN%";
                            val = value;
                        } else {
                            String newValue = value.indexOf("%") != -1 ? value.replace("%", "") : value;
                            String headerRenderer = headerListTmp.get(i).get("renderer").toString();

                            if (isFloatOrNumberic(newValue) && headerRenderer.indexOf("ve.Util.percentFormat") != -1) {// 数字
                                float f = Float.parseFloat(newValue);
                                NumberFormat nf = NumberFormat.getPercentInstance();
                                nf.setMaximumIntegerDigits(5);
                                nf.setMinimumFractionDigits(2);
                                val = nf.format(f);
                            } else {
                                if (newValue.equals("")) {
                                    val = "--";
                                }
                            }
                        }
                    } else if (val == null && headerListTmp.get(i).get("renderer") != null) {
                        val = "--";
                    }
                } else {
                    // js脚本计算处理 start
                    CompiledScript compiledScript = null;
                    if (!compiledScripts.containsKey(colName)) {
                        try {
                            StringBuilder script = new StringBuilder("(function(){return ");
                            script.append(colName.toUpperCase()).append(" ;})()");

                            compiledScript = compilable.compile(script.toString());
                            compiledScripts.put(colName, compiledScript);
                        } catch (ScriptException e) {

                            LOG.error("\u521b\u5efa\u7f16\u8bd1\u73af\u5883\u5931\u8d25{},{}", colName, e.getMessage());

                        }

                    } else {
                        compiledScript = compiledScripts.get(colName);
                    }

                    Bindings bindings = engine.createBindings();

                    List<String> cols = veDownloadUtils.getDataIndexList(colName);
                    boolean percentFlag = false;
                    if (headerListTmp.get(i).get("renderer") != null && headerListTmp.get(i).get("renderer").toString().indexOf("ve.Util.percentFormat") != -1) {
                        percentFlag = true;
                    }
                    for (String col : cols) {
                        Object object = row.containsKey(col) ? row.get(col) : row.get(col.toUpperCase());
                        col = col.toUpperCase();
                        String percent = "";
                        if (String.valueOf(object).indexOf("%") != -1) {

                            percent = object.toString().replace("%", "");
                            object = percent;
                            bindings.put(col, percent);
                            percentFlag = true;
                        } else {
                            bindings.put(col, object);
                        }
                    }

                    try {
                        val = compiledScript.eval(bindings);
                    } catch (Exception e) {
                        LOG.error("colName:{},cols:{},{}", colName,  JsonHelper.getInstance().write(cols), e.getMessage());
                    }

                    if (val instanceof Double) {
                        Double valtemp = (Double) val;
                        if (percentFlag) {

                            if (valtemp.isInfinite() || valtemp.isNaN()) {
                                val = "--";
                            } else {
                                NumberFormat nf = NumberFormat.getPercentInstance();
                                nf.setMaximumIntegerDigits(5);
                                nf.setMinimumFractionDigits(2);
                                val = nf.format(valtemp);
                            }

                        } else {

                            if (valtemp.isInfinite() || valtemp.isNaN()) {
                                val = "--";
                            } else if (valtemp < 0.000001D && valtemp >= 0.0000001D) {
                                val = Double.valueOf(Math.round(valtemp * 1E7) / 1E7);
                            } else if (Math.abs(valtemp) < 0.0000001D) {
                                // Unlike writeTable, results whose magnitude is below 1e-7,
                                // including small negatives, are written as the integer 0.
                                val = 0;
                            }

                        }
                    }

                    // js脚本计算处理 end
                }
                line.add(val);
            }
            outputData.add(line);
        }

        // 解析附加信息中的变量，如地市名称等
        this.replaceAttachContext(attach, queryList);
        // 解析sheet名称中的变量
        if (sheetName != null) {
            sheetName = this.variableSubstitution(sheetName, queryList);
        }
        // With no file given, the name is the fileName argument with its placeholders filled;
        // failing that, the resolved sheet name; failing both, "download".
        if (excelFile == null) {
            if (fileName != null && fileName.length() > 0) {
                fileName = this.variableSubstitution(fileName, queryList);
            } else {
                if (sheetName != null && sheetName.length() > 0) {
                    fileName = sheetName;
                } else {
                    fileName = "download";
                }
            }

            // A slash would be read as a directory separator in the path, so each one is replaced
            // by another character.
            fileName = fileName.indexOf("/") != -1 ? fileName.replace("/", "\u3001") : fileName;// 过滤Excel文件名称的非法字符
            // Appends "@", UuidUtil.UUID and a SimpleKey.genShortUuid value to the name before the
            // .xls extension is added.
            fileName = fileName + "@" + UuidUtil.UUID + SimpleKey.genShortUuid();

            // 获取当前运行目录的路径
            String path = System.getProperty("user.dir") + "/";
            // The file is placed in the working directory of the running process.
            excelFile = new File(path + fileName + ".xls");
        }
        /**** 创建Excel写对象, 并将查询出信息保存到Excel *********/
        ExcelWriter writer = new ExcelWriter();
        // Creates the book, writes the single sheet with its last argument true, then closes the
        // book. There is no try/finally here, so an exception propagates to the caller.
        writer.createBook(excelFile);
        writer.writerSheet(sheetName, outputData, newHeader, colsProp, attach, true);
        writer.closeBook();
        return excelFile;
    }

    /**
     * 判断是否为浮点型或数字即不可直接使用Integer.parseInt之类的方法或强制转换类型
     */
    private boolean isFloatOrNumberic(String str) {
        // Matches the whole string: an optional minus, one or more digits, an optional dot, then
        // more digits. "12", "-3.5" and "7." match; ".5", "+1", "1e3" and "1,000" do not.
        Pattern pattern = Pattern.compile("\\-?[0-9]+\\.?[0-9]*");
        Matcher isFloat = pattern.matcher(str);
        if (!isFloat.matches()) {
            return false;
        }
        return true;
    }

    private void replaceAttachContext(Map<String, Object> attach, List<Map<String, Object>> data) {
        // attach may hold "prepend" and "append", each a list of rows of cell maps, and both are
        // handled the same way. A missing key is tolerated because replaceAttachItemContext skips
        // a null list.
        if (attach != null && attach.size() > 0) {
            List<List<Map<String, Object>>> prepend = (List<List<Map<String, Object>>>) attach.get("prepend");
            this.replaceAttachItemContext(prepend, data);

            List<List<Map<String, Object>>> append = (List<List<Map<String, Object>>>) attach.get("append");
            this.replaceAttachItemContext(append, data);
        }
    }

    private void replaceAttachItemContext(List<List<Map<String, Object>>> attachItem, List<Map<String, Object>> data) {
        Map<String, Object> col = null;
        for (int i = 0; attachItem != null && i < attachItem.size(); i++) {
            List<Map<String, Object>> row = attachItem.get(i);
            for (int j = 0; j < row.size(); j++) {
                col = row.get(j);
                // Only cells with a "text" key change. The substituted string is written back into
                // the same map, so the caller's attach is modified in place.
                if (col.containsKey("text")) {
                    col.put("text", this.variableSubstitution((String) col.get("text"), data));
                }
            }
        }
    }

    private String variableSubstitution(String text, List<Map<String, Object>> data) {
        // Placeholders look like ${NAME}, ${NAME:last} or ${NAME:eq(n)}; letters, digits,
        // underscore, colon and parentheses are allowed inside the braces.
        Pattern pattern = Pattern.compile("\\$\\{([a-zA-Z0-9_:\\(\\)]+)\\}");

        Matcher matcher = pattern.matcher(text);

        // The matcher scans the original text while replacements go into text, so every occurrence
        // of a placeholder is replaced when its first occurrence is matched.
        while (matcher.find()) {
            String var = matcher.group(1);
            String[] arr = var.split(":");
            // Names are upper-cased before lookup, so ${city} reads the row key CITY.
            String dataIndex = arr[0].toUpperCase();
            int rowNum = 0;
            if (arr.length > 1) {
                if (arr[1].equalsIgnoreCase("last")) {
                    // last becomes a large row index that getValue clamps to the final row.
                    rowNum = 100000;
                } else if (arr[1].startsWith("eq(") && arr[1].endsWith(")")) {
                    // For example, ${CITY:eq(2)} reads row index 2, the third row; a number that
                    // does not parse throws NumberFormatException.
                    rowNum = Integer.parseInt(arr[1].substring(3, arr[1].length() - 1));
                }
                if (!arr[1].equalsIgnoreCase("last")) {
                    // Escapes the parentheses so the rebuilt var works as a regex inside
                    // replaceAll: city:eq(2) becomes city:eq\(2\).
                    var = arr[0] + ":" + "eq\\(" + rowNum + "\\)";
                }
            }
            // Without a suffix, rowNum stays 0, which is the first row.
            text = text.replaceAll("\\$\\{" + var + "\\}", this.getValue(dataIndex, rowNum, data));
        }
        return text;
    }

    private String getValue(String dataIndex, int rowNum, List<Map<String, Object>> data) {
        if (data != null && data.size() > 0) {
            // Row indexes past the end fall back to the last row; for example, eq(9) on 4 rows
            // reads row 3.
            Map<String, Object> currentRow = data.get(rowNum >= data.size() ? data.size() - 1 : rowNum);
            // Only an exact key match counts, and a present key holding null gives the text
            // "null".
            if (currentRow.containsKey(dataIndex)) {
                return String.valueOf(currentRow.get(dataIndex));
            }
        }
        // With no data or a missing key, the marker [ERROR] is left in the text.
        return "[ERROR]";
    }

    /**
     * Writes only the images, with the same wrap rule as writeSheetIncludeImage: the first image
     * wraps and the rest are placed after it.
     */
    public void writeImage(IExcelWriter writer, String sheetName, String[] svgs) {

        if (!downloadImage) {
            return;
        }
        // 只有第一张图换行，其余图依次放置
        int inx = 0;
        boolean isWrap = true;
        if (svgs != null) {
            for (String svg : svgs) {
                isWrap = true;
                if (inx > 0) {
                    isWrap = false;
                }
                writer.writeImage(sheetName, svg, isWrap);
                inx++;
            }
        }
    }
}
