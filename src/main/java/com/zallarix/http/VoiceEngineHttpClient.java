/*
 * Sends the engine's HTTP requests with HttpURLConnection: a GET that saves a file, a form POST
 * and a multipart POST. Each method opens the connection through open, which sets the timeouts and
 * any headers, then writes its body. It returns a VoiceEngineHttpResult built by reply from the
 * response code and body. Any IOException is logged and turned into null, and finally always
 * disconnects. No state is kept between calls.
 */
package com.zallarix.http;

import android.content.Context;

import app.util.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * 语音引擎的 HTTP 请求：下载文件、表单提交反馈、multipart 上传文件。
 * 连接失败时返回 null，调用方不记录结果；服务端有回复时返回回复码与内容。
 */
public class VoiceEngineHttpClient {
    private static final String TAG = "ALLTAG";
    /**
     * 10 * 1000 = 10000 ms, applied separately to connecting and to each read, so a slow body can
     * take longer than 10 s in total.
     */
    private static final int TIMEOUT_MS = 10 * 1000;

    public static class VoiceEngineHttpResult {
        /**
         * Holds the saved path after a successful download, and the server's body text otherwise.
         */
        public int responseCode;
        public String responseContent;
    }

    /**
     * GET url，回复 200 时把内容存为 dir/fileName，responseContent 为保存的路径；其他回复码时为回复内容。
     */
    public VoiceEngineHttpResult DownloadFiles(String url, String dir, String fileName) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, null);
            // Any code but 200, even another 2xx, is returned as a reply with its body, and
            // nothing is saved.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return reply(conn);
            }
            File file = new File(dir, fileName);
            file.getParentFile().mkdirs();
            // try-with-resources closes both streams before the path is returned; an existing file
            // of that name is overwritten.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
            VoiceEngineHttpResult result = new VoiceEngineHttpResult();
            result.responseCode = HttpURLConnection.HTTP_OK;
            result.responseContent = file.getPath();
            return result;
        } catch (IOException e) {
            Logger2.error(TAG, "DownloadFiles " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * POST url，headers 作为请求头，params 作为 application/x-www-form-urlencoded 表单。
     */
    public VoiceEngineHttpResult PostFeedback(String url, Map<String, String> headers, Map<String, String> params, Context context) {
        HttpURLConnection conn = null;
        try {
            // Joins key=value pairs with &, each part URL-encoded as UTF-8; for example key a with
            // value "x y" gives a=x+y.
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
            // The caller's headers are applied before Content-Type is set, so a Content-Type among
            // them is replaced by the form type.
            conn = open(url, headers);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                // The body must be written before reply, because getResponseCode sends the request
                // and no output can follow it.
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            return reply(conn);
        } catch (IOException e) {
            Logger2.error(TAG, "PostFeedback " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * POST url 为 multipart/form-data：params（可为 null）为普通字段，files 的键为文件字段名。
     */
    public VoiceEngineHttpResult UploadFiles(String url, Map<String, String> headers, Map<String, String> params, Map<String, File> files) {
        HttpURLConnection conn = null;
        // A random UUID boundary is unlikely to occur inside the file bytes.
        String boundary = UUID.randomUUID().toString();
        try {
            conn = open(url, headers);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = conn.getOutputStream()) {
                if (params != null) {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        // Each text field becomes its own part: the boundary line,
                        // Content-Disposition with the name, a blank line, then the value and
                        // CRLF. Names and values are written raw, unescaped.
                        write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                                + "\"\r\n\r\n" + param.getValue() + "\r\n");
                    }
                }
                if (files != null) {
                    for (Map.Entry<String, File> file : files.entrySet()) {
                        // File parts use the map key as the field name and the file's own name as
                        // filename, typed application/octet-stream; the bytes follow the blank
                        // line and a CRLF closes the part.
                        write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                                + "\"; filename=\"" + file.getValue().getName()
                                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                        try (InputStream in = new FileInputStream(file.getValue())) {
                            copy(in, out);
                        }
                        write(out, "\r\n");
                    }
                }
                // The closing boundary ends in "--"; with no params and no files the body is only
                // this line.
                write(out, "--" + boundary + "--\r\n");
            }
            return reply(conn);
        } catch (IOException e) {
            Logger2.error(TAG, "UploadFiles " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * This does not connect yet; the connection happens on the first call that needs it, such as
     * getOutputStream or getResponseCode.
     */
    private HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return conn;
    }

    private VoiceEngineHttpResult reply(HttpURLConnection conn) throws IOException {
        VoiceEngineHttpResult result = new VoiceEngineHttpResult();
        result.responseCode = conn.getResponseCode();
        result.responseContent = read(conn);
        return result;
    }

    private static String read(HttpURLConnection conn) throws IOException {
        // Codes below 400 read the normal stream and 400 or above read the error stream, which can
        // be null when there is no body; that gives "".
        InputStream in = conn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream stream = in) {
            copy(stream, body);
        }
        return body.toString("UTF-8");
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        // read on the 8192-byte buffer returns -1 at end of stream and never 0, so the > 0 test
        // stops exactly at the end.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
    }
}
