/*
 * Initialises process-wide services. attachBaseContext installs MultiDex and stops the finalizer
 * watchdog. onCreate then sets up activity tracking, storage, crash reporting, push, OCR,
 * navigation and Sentry in a fixed order, and reports stray Rx errors to both Bugly and Sentry.
 */
package com.brarato

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import android.webkit.WebView

import androidx.multidex.MultiDex

import cn.jpush.android.api.JPushInterface

import com.ocr.aliocrlibrary.http.OcrApi
import com.brarato.base.context.LifeCycle
import com.brarato.common.BuglyRegister
import com.brarato.ff.FaradayPlatform

import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.plugins.RxJavaPlugins
import io.sentry.Sentry

import me.yokeyword.fragmentation.Fragmentation

import org.litepal.LitePal

class App : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex has to be installed here, before onCreate, so that classes in secondary dex
        // files can load when the later setup calls reach them.
        MultiDex.install(this)
        fixTimeoutExceptions()
    }

    override fun onCreate() {
        super.onCreate()

        // Registered first so that activities started by any later step are already tracked.
        registerActivityLifecycleCallbacks(LifeCycle)
        FaradayPlatform.init(this)

        // This must run before any WebView is created in this process, because the suffix cannot
        // be set once WebView is in use.
        setWebViewDirSuffix()

        LitePal.initialize(this)

        BuglyRegister().init(this)

        setRxJavaErrorHandler()

        initJpush()

        OcrApi.getInstance().setKey("OCR_APP_KEY", "OCR_APP_SECRET")

        initFragmentation()

        Sentry.init("https://SENTRY_PUBLIC_KEY@sentry.example/11")

    }


    private fun setRxJavaErrorHandler() {
        // Without a handler, errors that RxJava cannot deliver go to the thread's
        // uncaught-exception handler; here they are only reported.
        RxJavaPlugins.setErrorHandler {
            CrashReport.postCatchedException(it)
            Sentry.capture(it)
        }
    }

    private fun initJpush() {
        JPushInterface.setDebugMode(false)
        JPushInterface.init(this)
    }

    private fun initFragmentation() {
        Fragmentation.builder()
                .stackViewMode(Fragmentation.NONE)
                .debug(false)
                .install()
    }

    // 停止 FinalizerWatchdogDaemon，避免 finalize 超时导致的崩溃
    @SuppressLint("PrivateApi")
    private fun fixTimeoutExceptions() {
        // stop() is declared on the daemon's superclass, and INSTANCE is its static singleton. Any
        // reflection failure is printed and startup goes on.
        try {
            @SuppressLint("PrivateApi")
            val daemonClass = Class.forName("java.lang.Daemons\$FinalizerWatchdogDaemon")
            val method = daemonClass.superclass.getDeclaredMethod("stop")
            method.isAccessible = true
            val field = daemonClass.getDeclaredField("INSTANCE")
            field.isAccessible = true
            method.invoke(field.get(null))
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }

    }

    private fun setWebViewDirSuffix() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {// Android 9+：按进程名区分 WebView 数据目录
            WebView.setDataDirectorySuffix(Application.getProcessName())
        }
    }
}
