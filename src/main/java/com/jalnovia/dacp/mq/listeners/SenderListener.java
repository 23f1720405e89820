/*
 * Checks a license at runtime and ends the process on any failure. sender reads the file named by
 * the licenseFile system property, decrypts it with AesCipher and parses the JSON into a map. It
 * then checks the current date against fields a and b and the local host against field c. A true
 * flag in the HELPER cache marks a passed check, so later calls skip the work while that entry
 * lasts.
 */
package com.jalnovia.dacp.mq.listeners;

import com.jalnovia.dacp.cache.Cache;
import com.jalnovia.dacp.cache.CacheManager;
import com.jalnovia.dacp.crypto.cipher.AesCipher;
import com.jalnovia.dacp.util.JsonHelper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * License 校验 - 校验失败时终止进程
 */
public final class SenderListener {

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
    private static final String CACHE_NAME = "HELPER";
    private static final String KEY = "<LICENSE_AES_KEY>";

    /**
     * The HELPER cache configured in EhCache3Manager keeps one entry for 12 hours.
     */
    private static Cache cache = CacheManager.getCacheManager(CacheManager.ManagerName.EHCACHE).getCache(CACHE_NAME);

    public static void sender() {
        if (needLicenseCheck()) {
            try {
                // 读取并解密License文件
                String licenseJson = AesCipher.decrypt(IOUtils.toString(new FileInputStream(System.getProperty("licenseFile"))), KEY);

                Map<String, String> licenseMap = (Map) JsonHelper.getInstance().readObj(licenseJson);

                synchronized (SenderListener.class) {
                    // Checked again under the class lock so that threads that passed the first
                    // test together do not all repeat the checks and the put.
                    if (needLicenseCheck()) {
                        // 验证时间范围
                        if (!isDateInRange(licenseMap.get("a"), licenseMap.get("b"))) {
                            // fail exits the process, so the put below runs only when both checks
                            // pass.
                            fail("超出License授权使用的时间范围");
                        }

                        // 验证主机
                        if (!isHostAllowed(licenseMap.get("c"))) {
                            fail("超出License授权使用的主机列表");
                        }

                        cache.put(CACHE_NAME, true);
                    }
                }
            } catch (FileNotFoundException e) {
                fail("License文件没有找到");
            } catch (IOException e) {
                // An IOException from running the host command also lands here, not only one from
                // reading the file.
                fail("License文件内容不正确");
            } catch (Exception e) {
                // Other errors end here, such as a missing or non-numeric date field.
                fail("未授权License的产品，停止运行");
            }
        }
    }

    private static boolean needLicenseCheck() {
        // A missing entry and a false entry both mean the check must run.
        return cache.get(CACHE_NAME) == null || !(Boolean) cache.get(CACHE_NAME);
    }

    /**
     * 当前日期是否在范围内
     */
    private static boolean isDateInRange(String start, String end) {
        // yyyyMMdd numbers sort in the same order as calendar days, so plain int comparison works;
        // both ends of the range are inclusive.
        int today = new Integer(DATE_FORMAT.format(new Date()));
        int startValue = new Integer(start);
        int endValue = new Integer(end);
        if (today >= startValue && today <= endValue) {
            return true;
        }
        return false;
    }

    /**
     * 本机是否在License授权的主机列表中
     */
    private static boolean isHostAllowed(String host) throws IOException {
        // 执行解密后的命令，逐行查找主机
        String command = AesCipher.decrypt("yyX8vYOoaIPf8j7xL9Qw3o6BLJ7sKkNdLx67/34TUcY=", KEY);

        Runtime runtime = Runtime.getRuntime();
        Process process = runtime.exec(command);
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

        String line = null;
        while ((line = reader.readLine()) != null) {
            // Substring match: the first output line that contains host returns true.
            if (line.contains(host)) {
                return true;
            }
        }
        process.getOutputStream().close();

        if (process != null) {
            process.destroy();
            process = null;
        }

        return false;
    }

    private static void exit() {
        System.exit(-1);
    }

    private static void fail(String msg) {
        System.out.println(msg);
        exit();
    }
}
