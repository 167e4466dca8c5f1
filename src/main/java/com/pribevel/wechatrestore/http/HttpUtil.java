/*
 * Sends form and multipart POST requests, plain GET requests and file downloads through OkHttp,
 * and returns response bodies as strings. post and postFile first add device and app identity
 * fields to the caller's map, log every parameter, read and log the whole response body, and throw
 * unless the status is exactly 200. Form posts and GETs share one static client with a 30-second
 * connect timeout and 1-minute read and write timeouts. Uploads and downloads instead build a
 * client through getFileClient, whose timeouts run to tens of minutes. Every call is synchronous
 * and blocks the calling thread until the response arrives.
 */
package com.pribevel.wechatrestore.http;

import android.os.Build;
import android.util.Log;

import com.pribevel.wechatrestore.utils.EnvironmentUtil;
import com.pribevel.wechatrestore.utils.PublicUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class HttpUtil {
    /**
     * Built once when the class loads and reused by post and get, so those calls share its
     * connection pool and timeouts.
     */
    private static final OkHttpClient client = getDefaultClient();

    /**
     * Writes into the caller's map, so the map must be mutable, and after the call it still holds
     * these keys. A caller key with the same name is overwritten.
     */
    static void addCommonParams(Map<String, String> param) {
        // Joins the model, the SDK level string and the release name with commas into one value.
        param.put("devicename", Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE);
        param.put("deviceid", EnvironmentUtil.getIMEI());
        param.put("devicechannel", PublicUtil.metadata("UMENG_CHANNEL"));
        param.put("deviceplatformno", "2000");
        param.put("apppackage", PublicUtil.getAppPackage());
        param.put("appname", PublicUtil.getAppName());
        // If getAppInfo returns null, both version fields are sent as empty strings instead of
        // failing.
        param.put("appversioncode", PublicUtil.getAppInfo() == null ? "" : PublicUtil.getAppInfo().versionCode + "");
        param.put("appversionname", PublicUtil.getAppInfo() == null ? "" : PublicUtil.getAppInfo().versionName);
    }

    /**
     * Must run off the main thread, because execute() blocks on the network and Android rejects
     * network calls on the main thread.
     */
    public static String post(String url, Map<String, String> params) throws Exception {
        addCommonParams(params);
        StringBuffer pstr = new StringBuffer();
        FormBody.Builder builder = new FormBody.Builder();
        // Builds the form body and the log text in the same pass, so both follow the map's own key
        // order.
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
            pstr.append("\t\t" + key + "=" + params.get(key) + "\n");
        }

        String result;
        Log.d("http", "url: " + url + "\nparams:\n" + pstr.toString());
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        Response response = client.newCall(request).execute();
        if (response.body() == null) {
            result = "";
        } else {
            // string() reads the entire body into memory, so this suits short text replies, not
            // large payloads.
            result = response.body().string();
        }
        Log.d("http", "response:\n" + result);
        // Only exactly 200 counts as success; a 201 or 204 also throws. The body has already been
        // read and logged by this point, and the exception carries only the status message.
        if (response.code() != 200) {
            throw new Exception(response.message());
        } else {
            return result;
        }
    }

    public static String postFile(String url, Map<String, String> params, List<String> files) throws Exception {
        addCommonParams(params);
        StringBuffer pstr = new StringBuffer();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (String key : params.keySet()) {
            builder.addFormDataPart(key, params.get(key));
            pstr.append("\t\t" + key + "=" + params.get(key) + "\n");
        }

        for (String filepath : files) {
            // Keeps only the text after the last separator, so "/sdcard/a/b.jpg" is sent as
            // "b.jpg". A path with no separator gives -1 + 1 = 0, and the whole path is used.
            String fileName = filepath.substring(filepath.lastIndexOf(File.separator) + 1);
            // Every file goes under the same form field name "file", so the receiver gets them as
            // repeated parts.
            builder.addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("multipart/form-data")
                    , new File(filepath)));
        }

        String result;
        Log.d("http", "url: " + url + "\nparams:\n" + pstr.toString());

        Request request = new Request.Builder().url(url).post(builder.build()).build();
        // Uses the long-timeout client, since large uploads can outlast the 1-minute write timeout
        // of the shared client.
        Response response = getFileClient().newCall(request).execute();
        if (response.body() == null) {
            result = "";
        } else {
            result = response.body().string();
        }
        Log.d("http", "response:\n" + result);
        if (response.code() != 200) {
            throw new Exception(response.message());
        } else {
            return result;
        }
    }


    private static OkHttpClient getDefaultClient() {
        return new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(1, TimeUnit.MINUTES) //设置读取超时时间
                .writeTimeout(1, TimeUnit.MINUTES)   //设置写的超时时间
                .build();
    }

    /**
     * Returns the body whatever the status code, so an error page comes back as if it were a
     * normal reply.
     */
    public static String get(String url) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        Response response = client.newCall(request).execute();
        return response.body() == null ? "" : response.body().string();
    }


    public static boolean downloadFile(String url, String fileSavedPath) throws IOException {
        Request request = new Request.Builder().url(url).build();
        boolean result = false;
        // try-with-resources closes the response and releases its connection on every path.
        try (Response response = getFileClient().newCall(request).execute()) {
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                body.contentLength();
                BufferedSource source = body.source();
                File file = new File(fileSavedPath);
                // The sink opens only after a successful status, so a failed request leaves an
                // existing file untouched. Opening the sink truncates the target file.
                try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                    sink.writeAll(source);
                    sink.flush();
                }
                result = true;
            }
        } catch (IOException e) {
            // Network and write errors are printed and swallowed here, so callers see false rather
            // than an exception.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns a new client on every call, with 10-minute connect and 30-minute read and write
     * timeouts, so it shares no connection pool with the static client.
     */
    public static OkHttpClient getFileClient() {
        return new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(10, TimeUnit.MINUTES)
                .readTimeout(30, TimeUnit.MINUTES) //设置读取超时时间
                .writeTimeout(30, TimeUnit.MINUTES)   //设置写的超时时间
                .build();
    }
}
