/* Stand-in for the Aliyun API gateway SDK's constants (com.alibaba.cloudapi.sdk.constant.SdkConstant). */
package com.alibaba.cloudapi.sdk.constant;

import java.nio.charset.Charset;

public class SdkConstant {
    public static final Charset CLOUDAPI_ENCODING = Charset.forName("UTF-8");
}
