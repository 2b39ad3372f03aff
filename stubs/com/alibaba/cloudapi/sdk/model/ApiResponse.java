/* Stand-in for the Aliyun API gateway SDK's response (com.alibaba.cloudapi.sdk.model.ApiResponse). */
package com.alibaba.cloudapi.sdk.model;

public class ApiResponse {
    private final int code;
    private final byte[] body;

    public ApiResponse(int code, byte[] body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public byte[] getBody() {
        return body;
    }
}
