/*
 * Stand-in for the private Aliyun OCR wrapper (com.ocr.aliocrlibrary), which no registry serves and
 * which would reach Aliyun's servers: it keeps the key the app sets. Recognition is not available.
 */
package com.ocr.aliocrlibrary.http;

public class OcrApi {

    private static final OcrApi instance = new OcrApi();

    private String appKey;
    private String appSecret;

    public static OcrApi getInstance() {
        return instance;
    }

    /** Recognition is not available: the callback always hears that it failed. */
    public void httpTest(java.io.File image, com.ocr.aliocrlibrary.common.EnumOcrFace face,
                         com.alibaba.cloudapi.sdk.model.ApiCallback callback) {
        callback.onFailure(new com.alibaba.cloudapi.sdk.model.ApiRequest(), new Exception("recognition not available"));
    }

    public void setKey(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }
}
