/* Stand-in for the Aliyun API gateway SDK's request (com.alibaba.cloudapi.sdk.model.ApiRequest). */
package com.alibaba.cloudapi.sdk.model;

public class ApiRequest {
}
