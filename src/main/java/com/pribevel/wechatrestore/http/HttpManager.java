package com.pribevel.wechatrestore.http;

import android.net.Uri;

import com.google.gson.reflect.TypeToken;
import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.database.Task;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.FileTaskData;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.http.response.ProductData;
import com.pribevel.wechatrestore.http.response.RecoverHistoryData;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.PublicUtil;
import com.pribevel.wechatrestore.utils.gson.GsonUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's server calls. Each one blocks, so call it off the main thread. The server's address is
 * the manifest meta-data SERVER_URL; calls that act for the user send the stored token. Nothing is
 * thrown: a failure comes back as a DataResponse whose isOk() is false, with the reason as msg.
 */
public class HttpManager {

    private static String url(String path) {
        return PublicUtil.metadata("SERVER_URL") + path;
    }

    private static Map<String, String> userParams() {
        Map<String, String> params = new HashMap<>();
        params.put("token", CacheUtil.getToken());
        return params;
    }

    private interface Call {
        String run() throws Exception;
    }

    /**
     * Runs the call and reads its answer as type; an exception (HttpUtil throws on a status other
     * than 200) or an empty answer becomes a failed DataResponse.
     */
    private static <T> DataResponse<T> ask(Call call, Type type) {
        try {
            DataResponse<T> response = GsonUtil.fromJson(call.run(), type);
            return response == null ? DataResponse.failed("服务器没有应答") : response;
        } catch (Exception e) {
            e.printStackTrace();
            return DataResponse.failed(e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    /**
     * Posts the form; HttpUtil adds the common device fields.
     */
    private static <T> DataResponse<T> post(String path, Map<String, String> params, Type type) {
        return ask(() -> HttpUtil.post(url(path), params), type);
    }

    /**
     * Signs this device in; the server knows it by the deviceid of the common params.
     */
    public static DataResponse<LoginData> login() {
        return post("user/login", new HashMap<>(), new TypeToken<DataResponse<LoginData>>() {
        }.getType());
    }

    public static DataResponse<List<RecoverHistoryData>> getRecoveryHistory() {
        return post("recover/history", new HashMap<>(), new TypeToken<DataResponse<List<RecoverHistoryData>>>() {
        }.getType());
    }

    public static DataResponse<List<ProductData>> getProducts(ProductTypeEnum type) {
        Map<String, String> params = new HashMap<>();
        params.put("producttypeno", String.valueOf(type.getTypeno()));
        return post("product/list", params, new TypeToken<DataResponse<List<ProductData>>>() {
        }.getType());
    }

    /**
     * Orders the product for the signed-in user; data is the order number, and isOk() only when
     * the order has been paid.
     */
    public static DataResponse<String> pay(ProductData product) {
        Map<String, String> params = userParams();
        params.put("productsku", product.getProductSku());
        return post("order/pay", params, new TypeToken<DataResponse<String>>() {
        }.getType());
    }

    /**
     * Uploads the files for one conversion task; a watermark's settings go along as JSON.
     */
    public static DataResponse<FileTaskData> convertFile(AbilityEnum ability, List<String> filePaths, StampParam stampParam) {
        Map<String, String> params = userParams();
        params.put("ability", String.valueOf(ability.getCode()));
        if (stampParam != null) {
            params.put("stampparam", GsonUtil.toJson(stampParam));
        }
        return ask(() -> HttpUtil.postFile(url("task/convert"), params, filePaths),
                new TypeToken<DataResponse<FileTaskData>>() {
                }.getType());
    }

    /**
     * The server's current state of the given tasks.
     */
    public static DataResponse<List<FileTaskData>> taskStatus(List<Task> tasks) {
        StringBuilder ids = new StringBuilder();
        for (Task task : tasks) {
            ids.append(ids.length() == 0 ? "" : ",").append(task.getId());
        }
        Map<String, String> params = userParams();
        params.put("ids", ids.toString());
        return post("task/status", params, new TypeToken<DataResponse<List<FileTaskData>>>() {
        }.getType());
    }

    /**
     * Saves a converted task's output at savePath; false when the server has none for it yet.
     */
    public static boolean downloadTaskFile(Task task, String savePath) {
        String url = url("task/download") + "?id=" + task.getId() + "&token=" + Uri.encode(CacheUtil.getToken());
        try {
            return HttpUtil.downloadFile(url, savePath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
