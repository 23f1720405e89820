/*
 * Receives a spreadsheet-style data file from the browser, stages it locally and then on a team
 * server, loads it into a Hive table, and records each attempt in data_upload_log. dataUpload
 * drives the chain: it reads the team's database and server rows, converts the upload to UTF-8
 * under the local temp directory, and pushes it by FTP or SFTP. It then loads the file through a
 * Hive HTTP service, a team JDBC connection, or a hive -e command over SSH, and removes the temp
 * copies in finally blocks. Every failure point writes a log row through saveLog before returning
 * a JSON map with success and msg. The other endpoints feed the form's drop-downs and the paged
 * history grid.
 */
package com.jalnovia.dacp.dps.web.dataprocess;

import com.jalnovia.dacp.crypto.cipher.DesCipher;
import com.jalnovia.dacp.dps.jdbc.PageQuery;
import com.jalnovia.dacp.dps.util.DBUtil;
import com.jalnovia.dacp.dps.util.DpsConfig;
import com.jalnovia.dacp.dps.util.FileUtil;
import com.jalnovia.dacp.dps.util.FtpClientUtil;
import com.jalnovia.dacp.dps.util.HttpclientUtil;
import com.jalnovia.dacp.dps.util.SftpClientUtil;
import com.jalnovia.dacp.dps.util.SshClientUtil;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.SimpleKey;
import com.jalnovia.dacp.util.TaskDate;
import com.jalnovia.dacp.web.models.User;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Controller
@RequestMapping("/dps/datapro")
public class UploadData {

    /**
     * Low bit of the logged state: SUCCESS adds 0 and FAIL adds 1, so OR-ing with a mode value
     * marks the outcome.
     */
    private final static Short SUCCESS = 0;
    private final static Short FAIL = 1;

    /**
     * Mode bits of the logged state. An SSH upload that fails logs 2|1 = "3", and a JDBC upload
     * that succeeds logs 0|0 = "0".
     */
    private final static Short JDBC = 0;
    private final static Short SSH = 2;

    private static Logger LOG = LoggerFactory.getLogger(UploadData.class);

    /**
     * Shell prefix run before every SSH hive command, so the login environment (PATH and the like)
     * is loaded in the non-interactive exec shell.
     */
    private String prefix = "source /etc/profile;" +
            "source ~/.bashrc;" +
            "source ~/.bash_profile;";

    @RequestMapping("/dataUpload")
    @ResponseBody
    public Object dataUpload(HttpServletResponse response, HttpServletRequest request) {

        // Only the literal "false" (in any case) keeps temp files; a missing property or any other
        // value lets both finally blocks delete the local and remote copies.
        String isDelete = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.deleteTempFile");
        Map<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("success", false);
        // Without a logged-in user the request stops before any lookup, file write or log row.
        User user = (User) request.getSession().getAttribute("userInfo");
        if (user == null) {
            resultMap.put("msg", "会话结束，请重新登录");
            return resultMap;
        }
        String teamCode = request.getParameter("teamCode");

        String runEnv = request.getParameter("runEnv");

        String username = request.getParameter("username");

        String dbname = request.getParameter("dbname");

        String tablename = request.getParameter("tablename");

        String serverCode = request.getParameter("serverCode");

        String encoding = request.getParameter("encoding");

        String overrite = request.getParameter("overrite");

        String loadmode = request.getParameter("loadmode");
        // The logged mode is SSH only when loadmode is "0"; any other value, including null, logs
        // as JDBC.
        Short modeState = JDBC;
        if ("0".equals(loadmode)) {
            modeState = SSH;
        }

        // Any run environment other than "mds", null included, becomes "md", so later lookups and
        // log rows see only these two values.
        if (!"mds".equals(runEnv)) {
            runEnv = "md";
        }

        //执行sql时用到的jdbctemplate数据源
        JdbcTemplate template = null;
        // "mds" reads team database and server rows from the METADBS data source; "md" uses the
        // default one.
        if ("mds".equals(runEnv)) {
            template = new JdbcTemplate("METADBS");
        } else {
            template = new JdbcTemplate();
        }
        //获取数据库信息
        Map dbmap = getDbInfo(template, teamCode, dbname);
        // Missing database or server rows end the request without a log row, since nothing has
        // been staged yet.
        if (dbmap == null) {
            resultMap.put("msg", "未找到该团队数据库：" + dbname);
            return resultMap;
        }
        //获取服务器信息
        Map serverMap = getServerInfo(template, teamCode, serverCode);
        if (serverMap == null) {
            resultMap.put("msg", "未找到该团队服务器：" + serverCode);
            return resultMap;
        }

        //配置路径
        String uploadPath = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.webUploadPath");
        // The upload root must be configured; a blank value is rejected rather than writing
        // relative to the working directory.
        if (uploadPath == null || uploadPath.trim().length() == 0) {
            resultMap.put("msg", "请配置数据上传的文件存放tomcat所在服务器的临时路径");
            return resultMap;
        }
        // Uploads are staged in a temp subdirectory of the configured root.
        uploadPath = uploadPath + "/temp";
        LOG.info("Local.path: " + uploadPath);
        // The cast needs the request to arrive already wrapped as multipart, and it must carry a
        // part named "file".
        MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
        MultipartFile file = multipartRequest.getFile("file");
        if (file.isEmpty()) {
            resultMap.put("msg", "请选择上传文件");
            return resultMap;
        }
        int maxFileSize = 200;
        long fileSize = file.getSize();
        // The limit is 200 * 1024 * 1024 = 209,715,200 bytes; the product still fits in an int, so
        // no overflow occurs.
        if (fileSize > maxFileSize * 1024 * 1024) {
            resultMap.put("msg", "文件大小不得超过" + maxFileSize + "M");
            return resultMap;
        }
        String date = TaskDate.getCurrentDate("yyyyMMdd-HHmmss");

        String fileName = date + "@" + username + "@" + file.getOriginalFilename();

        String savePath = uploadPath;

        File f = new File(savePath);
        // mkdirs also creates the missing parent directories; its return value is not checked, so
        // a failure surfaces later when the file is written.
        if (!f.exists() || !f.isDirectory()) {
            // If the file structure does not exist, this is created.
            f.mkdirs();
        }

        FileUtil fileUtil = new FileUtil();
        try {
            // Reads the upload in the caller-chosen encoding and writes it as UTF-8 to
            // savePath/fileName, so every later step sees a UTF-8 file.
            fileUtil.convertFileEncoding(file.getInputStream(), encoding, savePath, fileName, "utf-8");

        } catch (Exception ex) {
            // The remote path is logged as null because nothing has left the local server yet.
            saveLog(teamCode, runEnv, username, fileName, savePath, null, fileSize,
                    String.valueOf(modeState | FAIL), serverCode, dbname, tablename, encoding, "数据上传到本地失败:" + ex.toString());
            LOG.error(ex.getMessage());
            resultMap.put("msg", "数据上传失败:" + ex.toString());
            return resultMap;
        }
        //远程服务器上的目标路径
        String workdirbase = "/".equals(serverMap.get("server_workdir")) ? "." : serverMap.get("server_workdir").toString();
        String targetPath = workdirbase + "/" + teamCode + "/dataupload";
        LOG.info("Remote.path: " + serverMap.get("server_user").toString() + "@" + serverMap.get("server_ip").toString() + ":" + targetPath);
        try {
            // FTP servers receive the file directly in the work directory, without the
            // team/dataupload subfolders; targetPath is reassigned so the load step and the log
            // use that location.
            if (serverMap.get("server_type").equals("ftp")) {
                LOG.debug("IP:" + serverMap.get("server_ip").toString() + " PORT:" + serverMap.get("server_port").toString() + " USERNAEM:" + serverMap.get("server_user").toString());
                targetPath = workdirbase;
                String ftpResult = FtpClientUtil.uploadFile(serverMap.get("server_ip").toString(), serverMap.get("server_port").toString(), serverMap.get("server_user").toString(), serverMap.get("server_pwd").toString(), targetPath,
                        fileName, savePath + "/" + fileName);
                // FtpClientUtil reports its outcome as text; anything other than its exact success
                // message is rethrown so the catch below logs it.
                if (!"上传成功".equals(ftpResult)) {
                    throw new Exception(ftpResult);
                }
            } else {
                //sftp
                //1.先在远程创建文件夹
                //2.sftp上传
                sftpUpload(serverMap.get("server_ip").toString(), serverMap.get("server_user").toString(), serverMap.get("server_pwd").toString(), serverMap.get("server_port").toString() + "", savePath,
                        targetPath, fileName);
            }

        } catch (Exception ex) {
            LOG.error(ex.getMessage());
            saveLog(teamCode, runEnv, username, fileName, savePath, targetPath, fileSize,
                    String.valueOf(modeState | FAIL), serverCode, dbname, tablename, encoding, "文件上传到数据库所在服务器失败:" + ex.toString());
            resultMap.put("msg", "数据上传失败:" + ex.toString());
            return resultMap;

        } finally {
            //上传完删除本地临时文件
            if (!"false".equalsIgnoreCase(isDelete)) {
                deleteTempFile(savePath, fileName);
            }
        }

        //加载至数据库
        String isHuaweiHive = DpsConfig.getInstance().getProperty("IS_HUAWEI_HIVE");
        // Only overrite == "1" replaces the table contents; any other value appends.
        boolean isOverrite = false;
        if ("1".equals(overrite)) {
            isOverrite = true;
        }
        // When the IS_HUAWEI_HIVE property is "true", the LOAD statement goes to an HTTP service
        // instead of JDBC or SSH.
        if ("true".equalsIgnoreCase(isHuaweiHive)) {
            String huaweihiveSUrl = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.datapro.huaweiHiveService");
            // The table name is concatenated into the statement unquoted, so it is limited to the
            // name or db.name pattern checked by isValidTableName.
            if (!isValidTableName(tablename)) {
                resultMap.put("msg", "表名不合法：" + tablename);
                return resultMap;
            }
            String loadSql = "";
            if (isOverrite) {
                // Without LOCAL, Hive resolves the path on its own file system rather than on the
                // server that runs the statement.
                loadSql = "load data inpath '" + escapeHiveString(targetPath + "/" + fileName) + "' overwrite into table " + tablename;
            } else {
                loadSql = "load data inpath '" + escapeHiveString(targetPath + "/" + fileName) + "' into table " + tablename;
            }

            // The service receives the JDBC url of the team database and the LOAD statement as
            // form fields.
            Map<String, String> params = new HashMap<String, String>();
            params.put("url", (String) dbmap.get("url"));
            params.put("sql", loadSql);
            String rest = null;
            try {
                rest = HttpclientUtil.post(huaweihiveSUrl, params, "UTF-8");
                // An HTML error page containing "HTTP Status" is turned into an exception whose
                // message is the text inside its first h1 element.
                if (rest.toLowerCase().indexOf("HTTP Status".toLowerCase()) >= 0) {
                    String tmpstr = rest.substring(rest.toLowerCase().indexOf("<h1"), rest.toLowerCase().indexOf("</h1>"));
                    throw new Exception(tmpstr.substring(tmpstr.indexOf('>') + 1));
                }
                // The service replies with a JSON array whose first element carries success; only
                // an explicit true continues to the success log.
                JSONArray jsonArray = JSONArray.fromObject(rest);
                Map<String, Object> map = (Map<String, Object>) jsonArray.get(0);
                if (map.get("success") != null && (Boolean) map.get("success")) {

                } else {
                    // The service's own map goes back to the client unchanged, and no log row is
                    // written for this outcome. The finally block still removes the remote file.
                    return map;
                }

            } catch (Exception ex) {
                LOG.error(ex.getMessage());
                LOG.error("response:" + rest);
                saveLog(teamCode, runEnv, username, fileName, savePath, targetPath, fileSize,
                        String.valueOf(modeState | FAIL), serverCode, dbname, tablename, encoding, "文件加载到数据库失败" + ex.toString());
                resultMap.put("msg", ex.getMessage());
                return resultMap;

            } finally {
                //加载完删除sftp临时文件（ftp服务器的端口不通ssh）
                if (!"false".equalsIgnoreCase(isDelete) && !"ftp".equals(serverMap.get("server_type"))) {
                    deleteSftpTempFile((String) serverMap.get("server_ip"), (String) serverMap.get("server_user"), (String) serverMap.get("server_pwd"), serverMap.get("server_port") + "", targetPath, fileName);
                }
            }

        } else {
            try {
                // Only loadmode "1" loads through a JDBC connection to the team database; every
                // other value runs hive over SSH on the upload server.
                if ("1".equals(loadmode)) {
                    JdbcTemplate uploadTemplate = DBUtil.getTeamJdbcTemplate(runEnv, teamCode, dbname, (String) dbmap.get("username"), (String) dbmap.get("password"));
                    loadHvieData(uploadTemplate, targetPath + "/" + fileName, tablename, isOverrite);
                } else {
                    SshClientUtil ssh = new SshClientUtil();
                    // The command runs in one SSH exec with a 30000 ms timeout, after the profile
                    // prefix.
                    String command = prefix + sshloadHiveDataCommand(targetPath + "/" + fileName, (String) dbmap.get("url"), tablename, isOverrite);
                    ssh.connect((String) serverMap.get("server_ip"),
                            Integer.parseInt(serverMap.get("server_port").toString()),
                            (String) serverMap.get("server_user"),
                            (String) serverMap.get("server_pwd"), command, 30000);
                }
            } catch (Exception ex) {
                LOG.error(ex.getMessage());
                saveLog(teamCode, runEnv, username, fileName, savePath, targetPath, fileSize,
                        String.valueOf(modeState | FAIL), serverCode, dbname, tablename, encoding, "文件加载到数据库失败" + ex.toString());
                resultMap.put("msg", "数据上传失败" + ex.toString());
                return resultMap;
            } finally {
                //加载完删除sftp临时文件（ftp服务器的端口不通ssh）
                if (!"false".equalsIgnoreCase(isDelete) && !"ftp".equals(serverMap.get("server_type"))) {
                    // Runs whether the load succeeded or threw, so the remote staged file is
                    // removed either way unless temp deletion is switched off.
                    deleteSftpTempFile((String) serverMap.get("server_ip"), (String) serverMap.get("server_user"),
                            (String) serverMap.get("server_pwd"), serverMap.get("server_port") + "", targetPath, fileName);
                }
            }
        }
        // Reached only when the upload and the load both succeeded.
        saveLog(teamCode, runEnv, username, fileName, savePath, targetPath, fileSize,
                String.valueOf(modeState | SUCCESS), serverCode, dbname, tablename, encoding, "数据上传成功");
        resultMap.put("success", true);
        return resultMap;
    }

    /**
     * 获取数据库相关信息
     *
     * @param teamCode
     * @param dbname
     */

    public Map<String, Object> getDbInfo(JdbcTemplate template, String teamCode, String dbname) {

        // Only the first matching row is used if team_code and dbname are not unique.
        String sql = "select dbname,dbtype,jndiname,username,password,url from data_trans_database where team_code =? and dbname=?";
        List<Map<String, Object>> dblist = template.queryForList(sql, new String[]{teamCode, dbname}, new int[]{java.sql.Types.VARCHAR, java.sql.Types.VARCHAR});
        if (dblist == null || dblist.size() == 0) {
            return null;
        }
        Map<String, Object> dbmap = dblist.get(0);
        // The stored password is DES-encrypted; the decrypted value replaces it in the returned
        // map, which callers pass on to connections.
        String password = DesCipher.decrypt((String) dbmap.get("password"));
        dbmap.put("password", password);
        return dbmap;
    }

    /**
     * 获取数据库所在的服务器相关信息
     *
     * @param teamCode
     * @param serverCode
     */
    public Map<String, Object> getServerInfo(JdbcTemplate template, String teamCode, String serverCode) {
        // The row's server_type, server_ip, server_port, server_user, server_pwd and
        // server_workdir columns drive the upload and load steps. Only the first match is
        // returned.
        String sql = "select * from meta_team_server_list where team_code =? and server_code=?";
        List<Map<String, Object>> serverlist = template.queryForList(sql, new String[]{teamCode, serverCode}, new int[]{java.sql.Types.VARCHAR, java.sql.Types.VARCHAR});
        if (serverlist == null || serverlist.size() == 0) {
            return null;
        }
        return serverlist.get(0);
    }

    /**
     * 保存上传日志
     */
    public void saveLog(String teamCode, String runEnv, String username, String file_name, String file_dir, String fiel_ftp_dir,
                        long file_size, String state, String server_code, String dbname, String tablename, String encoding, String remark) {
        // Failures are only logged, so a broken log table never changes the response the caller
        // gets.
        try {
            // The log always goes to the default data source, even when the lookups used METADBS.
            JdbcTemplate jt = new JdbcTemplate();
            String date = TaskDate.getCurrentDate("yyyy-MM-dd HH:mm:ss");
            // A 32-character generated id serves as the row key; eff_date is stored as a
            // "yyyy-MM-dd HH:mm:ss" string, which getGridData compares as text.
            String xmlid = SimpleKey.genUuid(32);
            String sql = "insert into data_upload_log(xmlid,team_code,run_env,username,file_name,file_dir,file_ftp_dir,file_size,state,server_code,dbname,tablename,encoding,remark,eff_date)"
                    + "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            jt.update(sql, new Object[]{xmlid, teamCode, runEnv, username, file_name, file_dir, fiel_ftp_dir, file_size, state, server_code, dbname, tablename, encoding, remark, date},
                    new int[]{java.sql.Types.VARCHAR, java.sql.Types.VARCHAR, java.sql.Types.VARCHAR, java.sql.Types.VARCHAR, java.sql.Types.VARCHAR, java.sql.Types.VARCHAR, java.sql.Types.VARCHAR,
                            java.sql.Types.VARCHAR, java.sql.Types.VARCHAR, java.sql.Types.VARCHAR, java.sql.Types.VARCHAR
                            , java.sql.Types.VARCHAR, java.sql.Types.VARCHAR, java.sql.Types.VARCHAR, java.sql.Types.VARCHAR});
        } catch (Exception e) {
            LOG.error("数据上传日志保存失败", e);
        }
    }

    /**
     * 连接hive服务器上传文件，并创建文件夹
     *
     * @param ip         服务器ip
     * @param user       用户名
     * @param pwd        密码
     * @param port       端口
     * @param sourcePath 上传的本地文件所在目录
     * @param targetPath 上传的远程目标路径
     * @param fileName   文件名
     * @throws Exception
     */
    public void sftpUpload(String ip, String user, String pwd, String port,
                           String sourcePath, String targetPath, String fileName) throws Exception {

        // The channel is opened before the try, so a connect failure propagates to dataUpload
        // without reaching the disconnect calls.
        ChannelSftp chSftp = SftpClientUtil.getChannel(port, user, pwd, ip, 30000);
        try {
        try {
            // A failing cd means the directory is missing; it is created over a separate SSH exec
            // with mkdir -p, which also builds the parent directories.
            chSftp.cd(targetPath);
        } catch (SftpException e) {
            SshClientUtil ssh = new SshClientUtil();
            ssh.connect(ip, Integer.parseInt(port), user, pwd, "mkdir -p " + shellQuote(targetPath), 30000);
        }
        // Returning to the home directory undoes a successful cd above, so a relative targetPath
        // such as "./t1/dataupload" resolves from home again during the upload.
        chSftp.cd(chSftp.getHome());

        SftpClientUtil.sftpUpload(chSftp, sourcePath, targetPath, fileName);
        } finally {
            // The channel and its session are both closed even when the upload throws.
            chSftp.disconnect();
            chSftp.getSession().disconnect();
        }
    }

    /**
     * 加载数据到hive执行的sql
     *
     * @param AbsolutefileName 加载的文件的绝对路径
     * @param tablename        数据文件加载进去的表名
     * @param isOverrite       数据文件是否覆盖表
     * @throws Exception
     */

    public void loadHvieData(JdbcTemplate jt, String AbsolutefileName, String tablename, boolean isOverrite) throws Exception {

        // The table name is validated before it is concatenated into the statement.
        if (!isValidTableName(tablename)) {
            throw new Exception("表名不合法：" + tablename);
        }
        String loadSql = "";
        if (isOverrite) {
            // LOCAL makes Hive read the file from the server where the statement runs, which is
            // where sftpUpload placed it.
            loadSql = "load data local inpath '" + escapeHiveString(AbsolutefileName) + "' overwrite into table " + tablename;
        } else {
            loadSql = "load data local inpath '" + escapeHiveString(AbsolutefileName) + "' into table " + tablename;
        }
        jt.execute(loadSql);
    }

    static boolean isValidTableName(String name) {
        // Accepts "t_1" or "ods.t_1", but rejects names with spaces, quotes, semicolons, more than
        // one dot, or an empty name.
        return name != null && name.matches("[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)?");
    }

    static String escapeHiveString(String value) {
        // Backslashes are doubled before quotes are escaped; in the reverse order, the backslash
        // added before a quote would be doubled as well. "a'b" becomes "a\'b".
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    private static String shellQuote(String value) {
        // Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
        // quote, reopen). "a'b" becomes 'a'\''b'.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * 生成通过ssh加载数据到hive的命令
     *
     * @param AbsolutefileName 加载的文件的绝对路径
     * @param dbUrl            数据库连接url
     * @param tablename        数据文件加载进去的表名
     * @param isOverrite       数据文件是否覆盖表
     * @throws Exception
     */

    public String sshloadHiveDataCommand(String AbsolutefileName, String dbUrl, String tablename, boolean isOverrite) throws Exception {

        // The name is checked before it is concatenated into the statement.
        if (!isValidTableName(tablename)) {
            throw new Exception("表名不合法：" + tablename);
        }
        String loadSql = "";
        String command = "";

        if (dbUrl.indexOf("hive") != -1) {
            loadSql = dbUrl.substring(dbUrl.lastIndexOf('/') + 1);
            loadSql = loadSql.length() == 0 ? "" : "use " + loadSql + ";";
        }
        if (isOverrite) {
            loadSql += "load data local inpath '" + escapeHiveString(AbsolutefileName) + "' overwrite into table " + tablename;
        } else {
            loadSql += "load data local inpath '" + escapeHiveString(AbsolutefileName) + "' into table " + tablename;
        }

        // 转义双引号内shell会解释的字符
        command = "hive -e \"" + loadSql.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`") + "\"";

        LOG.info(command);
        return command;
    }


    /**
     * 删除tomcat服务器上的临时文件
     */

    public void deleteTempFile(String path, String filename) {

        try {
            File file = new File(path + "/" + filename);
            // The boolean result of delete is ignored, so a file that cannot be removed is neither
            // reported nor retried.
            file.delete();
        } catch (Exception e) {
            LOG.error("删除文件失败" + path + "/" + filename, e);
        }
    }

    /**
     * 删除SFTP服务器上的临时文件
     */

    public void deleteSftpTempFile(String ip, String username, String password, String port, String path, String filename) {

        // Each deletion opens its own JSch session. Errors are logged and swallowed, so a failed
        // cleanup never changes the upload's result.
        Session session = null;
        ChannelExec exec = null;
        try {
            JSch jsch = new JSch();
            session = jsch.getSession(username, ip, Integer.parseInt(port));
            session.setPassword(password);
            // Host keys are not checked, so connecting to a server for the first time does not
            // fail for lack of a known_hosts entry.
            session.setConfig("StrictHostKeyChecking", "no");
            session.connect();
            exec = (ChannelExec) session.openChannel("exec");
            // 文件路径用单引号包裹，防止被shell解释
            exec.setCommand("rm " + shellQuote(path + "/" + filename));
            exec.connect();
            exec.run();
        } catch (Exception e) {
            LOG.error("删除服务器文件失败[ip:" + ip + ",username:" + username + ",file:" + path + "/" + filename + "]", e);
        } finally {
            // Channel and session are closed independently, since either may still be null if an
            // earlier step threw.
            if (exec != null) {
                exec.disconnect();
            }
            if (session != null) {
                session.disconnect();
            }
        }
    }


    /**
     * 获取上传用户信息
     *
     * @param response
     * @param request
     * @return
     */

    @RequestMapping("/getInitData")
    @ResponseBody
    public Object getUserData(HttpServletResponse response, HttpServletRequest request) {
        Map<String, Object> resultMap = new HashMap<String, Object>();

        try {
            String teamCode = request.getParameter("teamCode");
            LOG.debug("/getInitData");
            LOG.debug("teamCode:" + teamCode);
            JdbcTemplate jt = new JdbcTemplate();
            // Lists each distinct user holding any role in the team, sorted by display name.
            String sql = "SELECT DISTINCT username,usecnname from metauser a where exists(select 1 FROM meta_team_role_user where team_code=? and username = a.username)order by usecnname";

            List<Map<String, Object>> userDatas = jt.queryForList(sql, new Object[]{teamCode});
            resultMap.put("userDatas", userDatas);
            // Also returns the TABLENAME rows of the DIM_DATAUPLOAD_REG dimension, for the
            // client's use.
            sql = "select rowname,remark from metaedimdef where dimcode='DIM_DATAUPLOAD_REG' and rowcode='TABLENAME'";
            List<Map<String, Object>> regDatas = jt.queryForList(sql);
            resultMap.put("regDatas", regDatas);
            resultMap.put("success", true);
        } catch (Exception e) {
            LOG.error("获取用户信息异常", e);
            resultMap.put("success", false);
            resultMap.put("msg", "获取用户信息异常");
        } finally {
            // Returning from finally hands back the map in every case, with success true or with
            // success false and a message.
            return resultMap;
        }
    }

    /**
     * 获取数据库,HIVE服务器相关信息
     *
     * @param response
     * @param request
     * @return
     */
    @RequestMapping("/getDbAndServerData")
    @ResponseBody
    public Object getDbAndServerData(HttpServletResponse response, HttpServletRequest request) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        try {
            LOG.debug("/getDbAndServerData");
            String teamCode = request.getParameter("teamCode");
            String dataSource = request.getParameter("dataSource");
            LOG.debug("teamCode:" + teamCode + ",dataSource:" + dataSource);

            JdbcTemplate jt = null;
            // METADBS (in any case) selects that data source; anything else uses the default one.
            if ("METADBS".equalsIgnoreCase(dataSource)) {
                jt = new JdbcTemplate("METADBS");
            } else {
                jt = new JdbcTemplate();
            }
            String sql = "select server_code,server_name from meta_team_server_list where team_code=?";

            List<Map<String, Object>> serverDatas = jt.queryForList(sql, new Object[]{teamCode});
            resultMap.put("serverDatas", serverDatas);
            // Only databases whose JDBC URL starts with "jdbc:hive2:" are offered as load targets.
            sql = "select dbname,cnname from data_trans_database where url like 'jdbc:hive2:%' and team_code=?";
            List<Map<String, Object>> dbDatas = jt.queryForList(sql, new Object[]{teamCode});
            resultMap.put("dbDatas", dbDatas);
            resultMap.put("success", true);

        } catch (Exception e) {
            LOG.error("获取配置信息异常", e);
            resultMap.put("success", false);
            resultMap.put("msg", "获取配置信息异常");
        } finally {
            // Returning from finally means the client always gets the map, even when a query
            // fails.
            return resultMap;
        }
    }

    /**
     * 获取数据上传历史信息
     *
     * @param response
     * @param request
     * @return
     */
    @RequestMapping("/getGridData")
    @ResponseBody
    public Object getGridData(HttpServletResponse response, HttpServletRequest request) {

        LOG.debug("/getGridData");

        String teamCode = request.getParameter("teamCode");
        String search_text = request.getParameter("search_text");
        String run_env = request.getParameter("run_env");
        String search_dbname = request.getParameter("search_dbname");
        String searchUser = request.getParameter("searchUser");
        String startTime = request.getParameter("startTime");
        String endTime = request.getParameter("endTime");

        String page = request.getParameter("page");
        String rows = request.getParameter("rows");
        String sort = request.getParameter("sort");
        String order = request.getParameter("order");

        LOG.debug("teamCode:" + teamCode + ",run_env:" + run_env);
        LOG.debug("search_dbname:" + search_dbname + ",searchUser:" + searchUser + ",startTime:" + startTime + ",endTime:" + endTime);

        DBUtil.getMetaDbType();

        List<Object> params = new ArrayList<Object>();

        // The team and run environment are always bound; each optional filter below appends a
        // clause and, when it uses a placeholder, adds its value in the same order.
        String sql = "select xmlid,username,team_code,file_name,file_dir,file_ftp_dir,eff_date,file_size,state,dbname,tablename,encoding,remark,run_env from data_upload_log where team_code=? and run_env=?";
        params.add(teamCode);
        params.add(run_env);

        if (search_text != null && search_text.length() > 0) {
            // The table-name search is placed inside the LIKE pattern as text rather than as a
            // bound parameter; the value first passes through DBUtil.transMetaDbQuota.
            sql += " and tablename like '%" + DBUtil.transMetaDbQuota(search_text) + "%'";
        }
        if (search_dbname != null && search_dbname.length() > 0) {
            sql += " and dbname = ?";
            params.add(search_dbname);
        }
        if (searchUser != null && searchUser.length() > 0) {
            sql += " and username =?";
            params.add(searchUser);
        }
        if (startTime != null && startTime.length() > 0) {
            sql += " and eff_date >=?";
            params.add(startTime);
        }
        if (endTime != null && endTime.length() > 0) {
            // Appending " 23:59:59" to an end date makes the whole end day match, because eff_date
            // is compared as "yyyy-MM-dd HH:mm:ss" text.
            endTime += " 23:59:59";
            sql += " and eff_date <=?";
            params.add(endTime);
        }

        if (sort != null) {
            // The sort column and direction come from the request and are concatenated after
            // passing through DBUtil.clearIllegalChars; without a sort, the newest uploads come
            // first.
            sql += " order by " + DBUtil.clearIllegalChars(sort) + " " + DBUtil.clearIllegalChars(order);
        } else {
            sql += " order by eff_date desc";
        }
        // page and rows are parsed as integers, so both parameters must be present and numeric.
        return PageQuery.queryForListWithPage(sql, params.toArray(), Integer.parseInt(page), Integer.parseInt(rows));
    }
}
