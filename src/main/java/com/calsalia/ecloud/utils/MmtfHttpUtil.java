/*
 * Talks to the upload server in four kinds of request. getToken POSTs a parameter string and
 * returns the result field of the one-line JSON reply. getoffset GETs with a token query and
 * returns an integer result. upload streams part of a file over a raw socket, sending its token as
 * the Upload-Token header and starting at the offset it is given, and reports progress to the
 * listener from the constructor after every chunk. verifyimages POSTs like getToken but maps
 * status codes to results, and readLine is the byte-level reader upload uses to parse its
 * hand-built HTTP reply.
 */
package com.calsalia.ecloud.utils;

import android.content.Context;
import android.util.Log;

import com.calsalia.ecloud.net.ConstantsNet;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class MmtfHttpUtil {
    /**
     * Progress sink for upload, which calls onTransferred on it without a null check, so it must
     * be non-null whenever upload runs.
     */
    private final MmtfUploadListener listener;
    interface MmtfUploadListener {
        public void onTransferred(long fileSize, long transferredSize);//传输监听回调
        public void onUploadSuccess(); //上传成功回调
        public void onUploadFail(); //上传失败回调
    }
    public MmtfHttpUtil(MmtfUploadListener listener){
        this.listener = listener;
    }
    /*
     * 以POST方式将参数传递到服务器，返回服务器结果中的result字段
     */
    public String getToken(final String param, final Context mcontext) throws Exception {

        // Stays empty when the status is not 200, so the JSONObject parse below throws a
        // JSONException instead of returning; that exception is not an IOException, so it skips
        // the catch and leaves through finally.
        String result = "";
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream os = null;
        try {
            URL url = new URL(ConstantsNet.mmtf_token_url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);// 使HttpURLConnection可以连接输入流
            conn.setDoOutput(true);// 以及输出流
            conn.setUseCaches(false);// 不使用缓存
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Accept", "*");
            conn.setRequestProperty("Charset", "UTF-8");
            // This is a process-wide system property rather than a setting of this connection, so
            // it reaches every later HttpURLConnection in the process.
            System.setProperty("http.keepAlive", "false");
            os = conn.getOutputStream();
            // String.getBytes() with no argument encodes with the default charset; the Charset
            // request header does not change that.
            os.write(param.getBytes());// 以Post方式在输出流中写入参数
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                in = conn.getInputStream();
                // Only the first line of the body is read, so the server's JSON must arrive on a
                // single line.
                result = new BufferedReader(new InputStreamReader(in)).readLine();
            }
            return new JSONObject(result).getString("result");
        } catch (IOException e) {
            e.printStackTrace();
            // Logged and rethrown so callers still see the failure, after finally has closed the
            // streams and disconnected.
            throw e;
        } finally {
            try {
                if (os != null)
                    os.close();
                if (in != null)
                    in.close();
                if (conn != null)
                    conn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Sends a GET carrying the token as a query parameter and returns the integer under result in
     * the first line of the reply.
     */
    public int getoffset(final Context mcontext, String token) throws Exception {
        String result = "";
        HttpURLConnection conn = null;
        InputStream in = null;
        // The connection is opened before the try, so a failure here leaves nothing for finally to
        // release.
        URL url = new URL(ConstantsNet.mmtf_offset_url + "?token=" + token);
        conn = (HttpURLConnection) url.openConnection();
        try {
        conn.setRequestMethod("GET");
        conn.setDoInput(true);// 使HttpURLConnection可以连接输入流
        conn.setDoOutput(false);// 不使用输出流
        conn.setUseCaches(false);// 不使用缓存
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setRequestProperty("Connection", "close");
        int responseCode = conn.getResponseCode();
        if (responseCode == 200) {
            in = conn.getInputStream();
            result = new BufferedReader(new InputStreamReader(in)).readLine();
            in.close();
        }
        // A non-200 status leaves result empty, which makes this parse throw JSONException.
        return new JSONObject(result).getInt("result");
        } finally {
            if (in != null)
                in.close();
            conn.disconnect();
        }

    }
    /**
     * Writes the HTTP request by hand so the body can stream straight from the file: filesizes
     * bytes starting at byte offset of filepath go out in 1024-byte chunks, then the reply is
     * parsed with readLine. Returns the reply's result field for a 200 status line and "500" for
     * any other status.
     */
    public String upload(final Context mcontext, long filesizes,String token, String filepath,long offset) throws Exception {
        Socket s = null;
        OutputStream os = null;
        PrintStream ps = null;
        RandomAccessFile file = null;
        InputStream inputStream = null;
        URL url = null;
        try {
            url = new URL(ConstantsNet.mmtf_upload_url);
            // Host and port come from the upload URL; a URL without an explicit port gives getPort
            // -1, which InetSocketAddress rejects, so the URL must carry a port.
            InetSocketAddress isa = new InetSocketAddress(url.getHost(), url.getPort());
            s = new Socket();
            s.connect(isa, 30000);
            s.setTcpNoDelay(true);
            // Every later read on this socket times out after 30 s, so a stalled reply surfaces as
            // a SocketTimeoutException from readLine.
            s.setSoTimeout(30000);
            os = s.getOutputStream();
            ps = new PrintStream(os, false, "UTF-8");
            // println ends each header with the platform line separator, while the end of the
            // header block is written explicitly as \r\n below. Content-Length is filesizes, the
            // count of bytes sent from offset, not the whole file size.
            ps.println("POST " + ConstantsNet.mmtf_upload_post + " HTTP/1.1");
            ps.println("Content-Length: " + filesizes);
            ps.println("Content-Type: " + "application/octet-stream");
            ps.println("Upload-Token: " + token);
            ps.println("Content-Offset: "+offset);
            ps.println("Host: " + url.getHost() + ":" + url.getPort());
            ps.print("\r\n");
            // Pushes the headers through ps before the body bytes are written directly to os,
            // keeping them in order on the wire.
            ps.flush();
            byte[] bytes = new byte[1024];
            long nLeft = filesizes;// 写入文件的大小
            int length = 0;// 每次向服务器写入的大小
            int transferredLength=0;//已传输的总大小
            file = new RandomAccessFile(filepath, "r");
            file.seek(offset);//设置文件指针，跳过offset个字节
            while (nLeft > 0) {
                // Example with filesizes 2500: chunks of 1024, 1024 and 452 bytes, and
                // onTransferred sees 1024, 2048 and 2500 against a total of 2500.
                length = (int) Math.min(bytes.length, nLeft);// 得到最小要写入的文件大小
                file.read(bytes, 0, length);// 每次最多读取1024个长度
                nLeft -= length;
                os.write(bytes, 0, length);
                transferredLength += length;
                listener.onTransferred(filesizes, transferredLength);
            }

            os.flush();
            inputStream = s.getInputStream();
            String line = readLine(inputStream, 0);
            // Any status line starting with HTTP/1.1 and containing 200 anywhere counts as
            // success, e.g. HTTP/1.1 200 OK; every other status returns "500" without reading the
            // body.
            if (line.startsWith("HTTP/1.1") && line.contains("200")) {
                int cl = 0;// 消息长度
                for (;;) {
                    line = readLine(inputStream, 0);
                    // readLine returns an empty string only when the stream ends before any byte,
                    // so headers that run out before the blank line raise EOFException.
                    if (line.isEmpty()) {
                        throw new EOFException();
                    }
                    if (line.startsWith("Content-Length")) {
                        // For the line "Content-Length: 27" followed by \r\n, splitting on the
                        // colon and trimming yields 27. If no such header appears, cl stays 0 and
                        // the body is read as one line of at most 51 bytes.
                        cl = Integer.parseInt(line.split(":")[1].trim());
                    }
                    // The blank line that ends the headers comes back from readLine as exactly
                    // \r\n.
                    if (line.equals("\r\n")) {
                        break;
                    }
                }
                // With cl set, exactly cl bytes are read and parsed as the JSON reply.
                line = readLine(inputStream, cl);
                JSONObject jsonObject = new JSONObject(line);
                Log.i("上传图片", line);
                return jsonObject.getString("result");
            }
            return "500";
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Each resource is closed in its own try, so one failing close does not stop the
            // others.
            if (os != null)
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (file != null)
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (s != null)
                try {
                    s.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

    }
    /**
     * 图片认证
     * @param param  以POST方式提交的参数
     * @return 响应码200时为服务器返回的result字段，响应码500时为"500"，其余响应码为null
     * @throws Exception
     */
    public String verifyimages(final String param, final Context mcontext) throws Exception {
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            URL url = new URL(ConstantsNet.mmtf_verifyimages_url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);// 使HttpURLConnection可以连接输入流
            conn.setDoOutput(true);// 以及输出流
            conn.setUseCaches(false);// 不使用缓存
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // Process-wide, as in getToken.
            System.setProperty("http.keepAlive", "false");
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Accept", "*");
            conn.setRequestProperty("Charset", "UTF-8");
            out = conn.getOutputStream();// 得到一个输出参数流
            out.write(param.getBytes());// 以Post方式在输出流中写入参数
            // 判断是否请求成功
            int responseCode = conn.getResponseCode();

            if (responseCode == 200) {

                // 得到正常的返回流
                in = conn.getInputStream();
                String result = new BufferedReader(new InputStreamReader(in)).readLine();

                // Closed here because finally only closes out and the connection.
                in.close();
                JSONObject jsonObject = new JSONObject(result);
                Log.i("图片验证", result);
                return jsonObject.getString("result");
            } else if (responseCode == 500) {
                return "500";
            } else {// 其他响应码
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (out != null)
                    out.close();
                if (conn != null)
                    conn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * 如果len=0,按行读取（遇到换行符或超过50个字节为止），否则读取len个字节
     */
    private static String readLine(InputStream inputStream, int len) throws IOException {
        // Bytes are collected in a list because in line mode the final length is not known in
        // advance.
        List<Byte> buffer = new ArrayList<>();
        int count = 0;
        // With len set, exactly len bytes are read with no line handling.
        if (len != 0) {
            for (; ; ) {
                byte b = (byte) inputStream.read();
                buffer.add(b);
                count++;
                if (count >= len)
                    break;
            }

        } else {
            for (; ; ) {
                int c = inputStream.read();
                if (c == -1)
                    break;
                byte b = (byte) c;
                buffer.add(b);
                // Stops after the newline, which stays in the result, or once 51 bytes are held,
                // so a longer header comes back in pieces the caller treats as separate lines;
                // e.g. a 70-byte line returns as 51 then 19 bytes.
                if (buffer.size() > 50 || b == '\n')
                    break;
            }

        }

        byte[] bytes = new byte[buffer.size()];
        for (int i = 0; i < buffer.size(); i++) {
            bytes[i] = buffer.get(i);
        }

        buffer.clear();
        // Decoded with the default charset.
        return new String(bytes);
    }
}
