/*
 * Opens the camera screen to photograph the front of an ID card, uploads the saved image with
 * OcrApi and returns the parsed OutputInfo. takeOCR suspends the caller and, on a RESULT_OK
 * result, passes the photo file and its own continuation to getOcrResult(File, Continuation). That
 * method launches on the main dispatcher and resumes the caller with an OcrResult or the failure,
 * while getOcrResult(File) wraps the callback-based OcrApi call in a coroutine.
 */
package com.brarato.modules.contract_tenant.model

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.alibaba.cloudapi.sdk.constant.SdkConstant
import com.alibaba.cloudapi.sdk.model.ApiCallback
import com.alibaba.cloudapi.sdk.model.ApiRequest
import com.alibaba.cloudapi.sdk.model.ApiResponse
import com.google.gson.Gson
import com.ocr.aliocrlibrary.camera.CameraActivity
import com.ocr.aliocrlibrary.common.EnumOcrFace
import com.ocr.aliocrlibrary.http.OcrApi
import com.brarato.base.net.NetErrorHandler
import com.brarato.ext.startForResult
import com.brarato.service.entity.response.OcrFrontResponse
import com.brarato.service.entity.response.OutputInfo
import com.brarato.utils.TempDir
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object OCRHelper {

    /**截取OCR证件信息*/
    suspend fun takeOCR(context: FragmentActivity): OcrResult = suspendCoroutine {
        // Naming the file by the current milliseconds keeps captures from overwriting each other
        // unless two start in the same millisecond.
        val name: String = "${System.currentTimeMillis()}.jpg"
        val file = TempDir.createFile(name)
        val intent = Intent(context, CameraActivity::class.java)
        //outputFilePath裁剪后本地保存路径
        intent.putExtra("outputFilePath", file.absolutePath)
        intent.putExtra(
            "contentType",
            "IDCardFront"
        )//证件类型选择身份证正面，IDCardFront
        startForResult(context, intent) { resultCode: Int, data: Intent? ->
            if (resultCode == Activity.RESULT_OK) {
                getOcrResult(file, it)
            } else {
                // Any result other than RESULT_OK fails the caller with CancellationException,
                // which coroutine callers usually treat as cancellation rather than as an error.
                it.resumeWith(Result.failure(CancellationException("证件读取已取消")))
            }
        }
    }

    fun getOcrResult(file: File, continuation: Continuation<OcrResult>) {
        GlobalScope.launch(Dispatchers.Main + NetErrorHandler) {
            // runCatching turns a failed OCR request into Result.failure, so the waiting takeOCR
            // caller receives the exception instead of it escaping this launched coroutine.
            continuation.resumeWith(runCatching { OcrResult(getOcrResult(file), file) })
        }
    }

    suspend fun getOcrResult(file: File): OutputInfo = suspendCoroutine {
        val ocrApi = OcrApi.getInstance()
        ocrApi.httpTest(
            file,
            EnumOcrFace.FACE,
            object : ApiCallback {
                override fun onResponse(request: ApiRequest?, response: ApiResponse?) {
                    // Only a non-null response with code 200 is parsed, and any other response
                    // fails with the same retry message as onFailure.
                    if (response != null && response.code == 200) {
                        val body = String(response.body, SdkConstant.CLOUDAPI_ENCODING)
                        var t = Gson().fromJson(body, OcrFrontResponse::class.java)
                        // The payload is JSON nested in JSON: the first output's dataValue is a
                        // string that is parsed again into OutputInfo.
                        val value = t.outputs[0].outputValue.dataValue
                        val outputValue = Gson().fromJson(value, OutputInfo::class.java);

                        it.resumeWith(Result.success(outputValue))
                    } else {
                        it.resumeWith(Result.failure(Exception("证件读取失败,请重试！")))
                    }
                }

                override fun onFailure(
                    request: ApiRequest?,
                    e: Exception
                ) {
                    it.resumeWith(Result.failure(Exception("证件读取失败,请重试！")))
                }
            })
    }
}
