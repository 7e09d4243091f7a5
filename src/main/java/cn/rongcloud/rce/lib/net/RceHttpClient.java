/*
 * Sends blocking requests for server + path and unwraps the server's JSON envelope. get, post and
 * upload each build an OkHttp request and pass it to execute, which adds the cached token, runs
 * the call on the calling thread through one shared client and parses the body as an object. A
 * missing server, a transport or parse failure, or a body that is not an object becomes
 * NETWORK_ERROR with no body. Other codes keep the whole answer.
 */
package cn.rongcloud.rce.lib.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.TaskManager;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking calls to the app server (EABConfig's app server + path), for the tasks' background
 * threads. Answers come as {"code": 10000, "result": ...}; any other code is thrown as an
 * {@link RceException}. The logged-in user's token goes along as "Authorization: Bearer".
 */
public final class RceHttpClient {
    private static final int CODE_SUCCESS = 10000;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Gson instances are thread-safe, so one is shared by all calls.
     */
    public static final Gson GSON = new Gson();
    /**
     * One client serves every call so its connection pool is reused; a call fails after 15 s
     * connecting or 30 s waiting for data.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private RceHttpClient() {
    }

    /** A refused or failed call: the error code and, for refusals, the server's whole answer. */
    public static class RceException extends Exception {
        private final RceErrorCode errorCode;
        /**
         * Null for failures that never produced a parsed answer.
         */
        private final JsonObject body;

        public RceException(RceErrorCode errorCode, JsonObject body) {
            super(errorCode.name());
            this.errorCode = errorCode;
            this.body = body;
        }

        public RceErrorCode getErrorCode() {
            return errorCode;
        }

        public JsonObject getBody() {
            return body;
        }
    }

    public static JsonElement get(String path) throws RceException {
        return execute(new Request.Builder().url(url(path)).get());
    }

    public static JsonElement post(String path, Object body) throws RceException {
        // A JsonElement is sent as its own text, null as an empty object, and anything else
        // through Gson; e.g. post(p, null) sends {}.
        String json = body == null ? "{}" : body instanceof JsonElement ? body.toString() : GSON.toJson(body);
        return execute(new Request.Builder().url(url(path)).post(RequestBody.create(JSON, json)));
    }

    /** Sends the file as the "file" part of a multipart form. */
    public static JsonElement upload(String path, File file) throws RceException {
        // Refused before any network call when the file is missing or is a directory.
        if (file == null || !file.isFile()) {
            throw new RceException(RceErrorCode.INVALID_PARAMETER, null);
        }
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        return execute(new Request.Builder().url(url(path)).post(body));
    }

    private static String url(String path) throws RceException {
        String server = TaskManager.getInstance().getConfig() == null ? null
                : TaskManager.getInstance().getConfig().getAppServer();
        // A config that is not set, or an empty server, ends the call here instead of sending a
        // relative URL.
        if (TextUtils.isEmpty(server)) {
            throw new RceException(RceErrorCode.NETWORK_ERROR, null);
        }
        // Plain concatenation, so the server and the path must agree on the slash between them.
        return server + path;
    }

    private static JsonElement execute(Request.Builder builder) throws RceException {
        // Read on every call, so a token set later is picked up; with no token the request goes
        // out without the header.
        String token = CacheTask.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            builder.header("Authorization", "Bearer " + token);
        }
        JsonObject answer;
        int status;
        // Try-with-resources closes the response even when reading or parsing throws.
        try (Response response = CLIENT.newCall(builder.build()).execute()) {
            status = response.code();
            String text = response.body() == null ? "" : response.body().string();
            JsonElement parsed = new JsonParser().parse(text);
            answer = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        } catch (IOException | JsonParseException | IllegalStateException e) {
            throw new RceException(RceErrorCode.NETWORK_ERROR, null);
        }
        if (answer == null) {
            throw new RceException(RceErrorCode.NETWORK_ERROR, null);
        }
        // Without a "code" field the HTTP status stands in, so a bare object sent with status 200
        // is not success, because 200 is not 10000.
        int code = answer.has("code") ? answer.get("code").getAsInt() : status;
        if (code == CODE_SUCCESS) {
            JsonElement result = answer.get("result");
            // A success without "result" gives JsonNull instead of null.
            return result == null ? JsonNull.INSTANCE : result;
        }
        // A 401 in either the HTTP status or the body's code always becomes USER_UNAUTHORIZED; any
        // other code is mapped through RceErrorCode.valueOf.
        RceErrorCode error = status == 401 || code == 401 ? RceErrorCode.USER_UNAUTHORIZED : RceErrorCode.valueOf(code);
        throw new RceException(error, answer);
    }
}
