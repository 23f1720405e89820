/*
 * Writes strings to HDFS files, either as plain bytes or as bzip2, and reads files back into one
 * string through Hadoop compression codecs. write decides between appending and creating with an
 * existence check, then hands the open stream to a flush helper that writes the content and closes
 * the stream. The readers open the file and wrap it in a codec input stream when one applies. They
 * then rebuild the text line by line, ending every line with the platform line separator. The
 * static logger is the only state, so calls don't depend on each other or on call order.
 */
package com.jalnovia.dacp.dataex.application.utils.hdfs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IOUtils;
import org.apache.hadoop.io.compress.BZip2Codec;
import org.apache.hadoop.io.compress.CodecPool;
import org.apache.hadoop.io.compress.CompressionCodec;
import org.apache.hadoop.io.compress.CompressionCodecFactory;
import org.apache.hadoop.io.compress.CompressionInputStream;
import org.apache.hadoop.io.compress.CompressionOutputStream;
import org.apache.hadoop.io.compress.Compressor;
import org.apache.hadoop.io.compress.GzipCodec;
import org.apache.hadoop.util.ReflectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HDFSOp
 */
public class HDFSOp {

    private static Logger LOG = LoggerFactory.getLogger(HDFSOp.class);

    /**
     * 写入数据：文件存在时追加，不存在时创建
     * @param conf
     * @param hdfs
     * @param file
     * @param content
     * @param isBzip 为 true 时以 bzip2 压缩写入
     */
    public static void write(Configuration conf, FileSystem hdfs, Path file,
            String content, boolean isBzip) throws Exception {
        // Stays null if exists, append or create throws; once opened, the flush helper called
        // below closes it whether the write succeeds or fails.
        FSDataOutputStream os = null;

        // Hadoop's create(Path) overwrites an existing file, so the existence check is what keeps
        // earlier content when the file is already there.
        if (exists(hdfs, file)) {
            // 文件存在
            LOG.info("Path exists");
            os = append(hdfs, file);
        } else {
            LOG.info("Path no exists");
            // 文件不存在
            os = create(hdfs, file);
        }
        if (isBzip) {
            // Each call writes a separate compressed stream, so an appended file holds several
            // bzip2 streams back to back.
            flushDataBzip(conf, os, file, content);
        } else {
            // Plain text path: the stream is written, flushed and closed here, so write leaves no
            // stream open.
            flushData(os, content);
        }
    }

    /**
     * 判断 文件是否存在
     * @param hdfs
     * @param file
     * @return
     * @throws Exception
     */
    private static boolean exists(FileSystem hdfs, Path file) throws Exception {
        return hdfs.exists(file);
    }

    /**
     * 创建文件
     * @param hdfs
     * @param file
     * @return
     * @throws Exception
     */
    private static FSDataOutputStream create(FileSystem hdfs, Path file)
            throws Exception {
        return hdfs.create(file);
    }

    /**
     * 追加数据
     * @param hdfs
     * @param file
     * @return
     * @throws Exception
     */
    private static FSDataOutputStream append(FileSystem hdfs, Path file)
            throws Exception {
        return hdfs.append(file);
    }

    /**
     * 写入数据
     * @param os
     * @param content
     */
    private static void flushData(FSDataOutputStream os, String content) {
        try {
            // getBytes() encodes with the JVM default charset, so the bytes stored depend on the
            // platform running the write.
            os.write(content.getBytes());
            os.flush();

        } catch (Exception e) {
            // The finally block still closes the stream before this unchecked exception reaches
            // the caller of write.
            throw new RuntimeException(e);
        } finally {
            if (os != null) {
                try {
                    // A failure while closing is printed and not thrown, so write returns normally
                    // in that case.
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Gzip writer built like the bzip2 one but through the codec factory; exceptions in the body
     * are printed, not rethrown, so the caller sees a normal return.
     */
    private static void flushDataGzip(Configuration conf, FSDataOutputStream os,
            Path file, String content) {
        CompressionOutputStream cs = null;
        BufferedWriter bw = null;
        try {
            CompressionCodecFactory factory = new CompressionCodecFactory(conf);
            CompressionCodec codec = factory.getCodecByClassName(GzipCodec.class.getName());
            cs = codec.createOutputStream(os);
            // OutputStreamWriter without a charset uses the JVM default encoding for the text.
            bw = new BufferedWriter(new OutputStreamWriter(cs));
            bw.write(content);
            bw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the writer first pushes its buffered characters into the codec stream; that
            // close also closes cs and os through the chain, so the later closes repeat it.
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (cs != null) {
                try {
                    cs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void flushDataBzip(Configuration conf, FSDataOutputStream os,
            Path file, String content) {
        CompressionOutputStream cs = null;
        Compressor compressor = null;
        InputStream in = null;
        try {
            // ReflectionUtils.newInstance builds the codec and hands it conf, so codec settings
            // come from the Hadoop configuration.
            CompressionCodec codec = (CompressionCodec) ReflectionUtils.newInstance(BZip2Codec.class, conf);
            // The compressor is borrowed from CodecPool and handed back in the finally block so
            // other writers can reuse it.
            compressor = CodecPool.getCompressor(codec);
            cs = codec.createOutputStream(os, compressor);
            in = new ByteArrayInputStream(content.getBytes());
            // Copies in 4096-byte chunks; false keeps cs open so finish() can still be called.
            IOUtils.copyBytes(in, cs, 4096, false);
            cs.flush();
            // finish() writes the end of the bzip2 stream into os; without it the output would
            // stop mid-stream.
            cs.finish();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // Returns the compressor before closing the streams; closeStream skips null streams
            // and does not throw on close errors.
            CodecPool.returnCompressor(compressor);
            IOUtils.closeStream(in);
            IOUtils.closeStream(cs);
            IOUtils.closeStream(os);
        }
    }

    /**
     * 删除文件
     * @param hdfs
     * @param file
     * @throws Exception
     */
    private static boolean delete(FileSystem hdfs, Path file) throws Exception {
        // true makes the delete recursive, so a directory goes with all its contents.
        return hdfs.delete(file, true);
    }

    /**
     * 文件上传
     * @param hdfs
     * @param src
     * @param dst
     * @throws Exception
     */
    private static void uploadFromLocal(FileSystem hdfs, Path src, Path dst)
            throws Exception {
        // Copies the local source into the file system and leaves the local file in place.
        hdfs.copyFromLocalFile(src, dst);
    }

    /**
     * 列出目录下的所有文件
     * @param hdfs
     * @param dir
     * @return
     * @throws Exception
     */
    private static FileStatus[] listFiles(FileSystem hdfs, Path dir)
            throws Exception {
        // listStatus returns only the direct children of dir and does not descend into
        // subdirectories.
        return hdfs.listStatus(dir);
    }

    /**
     * Reads a file as plain text with the default charset; every line gets the platform separator,
     * so "a\nb" comes back as "a\nb\n" on a system whose separator is "\n".
     */
    private static String getData(FileSystem hdfs, Path file) throws Exception {
        FSDataInputStream is = hdfs.open(file);
        // 格式化输出
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line).append(System.getProperty("line.separator"));
        }
        return sb.toString();
    }

    /**
     * 获取文件数据
     * @param hdfs
     * @param file
     * @return
     * @throws Exception
     */
    public static String decompress(Configuration conf, FileSystem hdfs, Path file)
            throws Exception {
        FSDataInputStream is = hdfs.open(file);
        BufferedReader br = null;
        try {
        CompressionCodecFactory factory = new CompressionCodecFactory(conf);
        // getCodec picks the codec from the file name suffix, among the codecs the configuration
        // lists: for example ".bz2" maps to BZip2Codec and ".gz" to GzipCodec.
        CompressionCodec codec = factory.getCodec(file);
        if (codec == null) {
            System.out.println("no codec found");
            // A file with no known suffix fails this call.
            throw new IOException("no codec found for " + file);
        }
        CompressionInputStream comInputStream = null;
        comInputStream = codec.createInputStream(is);
        br = new BufferedReader(new InputStreamReader(comInputStream));
        // 格式化输出
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line).append(System.getProperty("line.separator"));
        }
        return sb.toString();
        } finally {
            // Closing the reader also closes the codec stream and is, so the second close has
            // nothing left to do.
            IOUtils.closeStream(br);
            IOUtils.closeStream(is);
        }
    }

    /**
     * Always reads with bzip2, whatever the file name. When the factory has no codec under that
     * class name, it falls back to reading the raw bytes as text.
     */
    public static String getDataBzip(Configuration conf, FileSystem hdfs, Path file)
            throws Exception {
        FSDataInputStream is = hdfs.open(file);
        BufferedReader br = null;
        try {
        CompressionCodecFactory factory = new CompressionCodecFactory(conf);
        CompressionCodec codec = factory.getCodecByClassName(BZip2Codec.class.getName());
        if (codec == null) {
            br = new BufferedReader(new InputStreamReader(is));
        } else {
            CompressionInputStream comInputStream = codec.createInputStream(is);
            br = new BufferedReader(new InputStreamReader(comInputStream));
        }
        // 格式化输出
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line).append(System.getProperty("line.separator"));
        }
        return sb.toString();
        } finally {
            IOUtils.closeStream(br);
            IOUtils.closeStream(is);
        }
    }

    /**
     * Always reads with gzip, whatever the file name; content that is not gzip fails once it is
     * read through the codec stream.
     */
    public static String getDataGzip(Configuration conf, FileSystem hdfs, Path file)
            throws Exception {
        FSDataInputStream is = hdfs.open(file);
        BufferedReader br = null;
        try {
        CompressionCodecFactory factory = new CompressionCodecFactory(conf);
        // Same as the bzip2 reader but for gzip.
        CompressionCodec codec = factory.getCodecByClassName(GzipCodec.class.getName());
        if (codec == null) {
            br = new BufferedReader(new InputStreamReader(is));
        } else {
            CompressionInputStream comInputStream = codec.createInputStream(is);
            br = new BufferedReader(new InputStreamReader(comInputStream));
        }
        // 格式化输出
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line).append(System.getProperty("line.separator"));
        }
        return sb.toString();
        } finally {
            IOUtils.closeStream(br);
            IOUtils.closeStream(is);
        }
    }


    /**
     * Configuration loads Hadoop's default resources from the classpath before the file system is
     * obtained.
     */
    public static void main(String[] args) throws Exception {
        Configuration conf = new Configuration();
        String path = "hdfs://127.0.0.1:9000/dacpopen/log-center/open/";
        String path1 = "/dacpopen/log-center/open/dacp_dataex_cdr_2015110517_10.78.174.72-9091.bz2";

        Path filePath;
        FileSystem fs;
        filePath = new Path(path + "dacp_dataex_cdr_2015110517_10.78.174.72-9091.bz2");
        filePath = new Path(path + "dacp_dataex_cdr_2015102919_10.78.174.72-9090");
        filePath = new Path(path + "dacp_dataex_cdr_2015102919_10.78.174.72-9090.gz");
        fs = FileSystem.get(URI.create(path), conf);

    }
}
