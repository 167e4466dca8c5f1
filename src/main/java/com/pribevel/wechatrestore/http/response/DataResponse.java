package com.pribevel.wechatrestore.http.response;

/**
 * The server's answer to every call: code 0 means done, anything else failed with msg; data holds
 * the call's result. HttpManager also builds one for a failure that never reached an answer.
 */
public class DataResponse<T> {
    public static final int CODE_OK = 0;
    public static final int CODE_FAILED = 1;

    private int code;
    private String msg;
    private T data;

    /**
     * A failed answer for a call that got no usable reply, with the reason as msg.
     */
    public static <T> DataResponse<T> failed(String msg) {
        DataResponse<T> response = new DataResponse<>();
        response.code = CODE_FAILED;
        response.msg = msg;
        return response;
    }

    public boolean isOk() {
        return code == CODE_OK;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
