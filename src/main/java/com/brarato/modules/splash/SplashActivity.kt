/*
 * Serves as the launch screen. Unless it was started from the launcher into a task that already
 * has other screens, it reads /proc/cpuinfo to set isEmulator and refreshes the access token after
 * a short delay. The refresh result sets isLogin. When the refresh coroutine completes, the screen
 * either shows the guide pages or calls skipGuide directly. skipGuide then opens the main, waiting
 * or login screen and finishes the splash.
 */
package com.brarato.modules.splash

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import com.brarato.R
import com.brarato.base.cache.Configs
import com.brarato.base.cache.UserCache
import com.brarato.base.cache.UserTempCache
import com.brarato.base.net.Net
import com.brarato.base.net.network
import com.brarato.base.net.onError
import com.brarato.base.ui.BaseActivity
import com.brarato.common.UserManager
import com.brarato.ext.setVisible
import com.brarato.ui.activity.MainActivity
import com.brarato.ui.activity.login.LoginPsdActivity
import com.brarato.ui.activity.login.PrimaryLoginActivity
import com.brarato.ui.activity.login.RegisterWaitingActivity
import com.brarato.ui.activity.login.model.LoginApi
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.android.synthetic.main.activity_splash_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.startActivity

/**
 * App 闪屏页、启动入口
 *
 */
class SplashActivity : BaseActivity() {

    /**
     * Written by checkDevice from the IO context and read in skipGuide and jump2TargetPage, where
     * it picks LoginPsdActivity over PrimaryLoginActivity.
     */
    private var isEmulator = false

    override fun buildView(): Int {
        return R.layout.activity_splash_layout
    }

    /**
     * The subject is the literal "Jinxiu", which does not match "Jinmao", so this resolves to
     * 1000L.
     */
    private val delay = when ("Jinxiu") {
        "Jinmao" -> 2000L
        else -> 1000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableSlideBack(false)
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // A launcher intent arriving in a task whose root is another activity just closes the
        // splash, so the existing screen stays in front and nothing is refreshed.
        if (isProcessAlive()) {
            finish()
            return
        }
        checkDevice()
        refreshToken()
    }

    /**
     * 保存 UA
     */
    private fun saveUserAgent() {
        Configs.setUserAgent("Jinxiu/7.2.1 (com.brarato.jinxiu; build:7756; Android)")
        Configs.setVersion("7.2.1")
    }

    /**
     * Set to true only after the refresh response's token is saved; the error handler resets it to
     * false.
     */
    private var isLogin = false

    /**
     * 刷新 token
     */
    private fun refreshToken() {
        network {
            // 使用闪屏页延时处理刷新 token
            delay(delay)

            // 保存 UA
            saveUserAgent()

            // 如果 生产环境 accessToken 长度小于等于0 且 临时 accessToken 长度小于等于0 时，跳转到登录页
            if (UserCache.getToken().isEmpty() && UserTempCache.getToken().isEmpty()) {
                // Returning here skips the refresh, so isLogin stays false and the completion
                // handler routes to a login screen.
                return@network
            }

            // 如果 生产环境 accessToken 长度为0 , 且 临时 accessToken长度大于0, 则切换环境
            if (UserCache.getToken().isEmpty() && UserTempCache.getToken().isNotEmpty()) {
                UserCache.saveToken(UserTempCache.getToken())
            }
            val api                 = Net.jsonRetrofit.create(LoginApi::class.java)
            val response            = api.refreshToken()
            // The refreshed token replaces whatever was stored, including a token just copied over
            // from UserTempCache.
            UserCache.saveToken(response.access_token)
            isLogin                 = true
            // 更新用户信息
            UserManager.getInstance().refreshRequests()
        }.onError { _, _ ->
            UserCache.clearToken()
            isLogin = false
        }.invokeOnCompletion {
            // This handler runs after success, the early return or an error, so every path ends in
            // a navigation choice.
            if (Configs.getVersionCode() != 7756 && "Jinxiu" == "Brarato") {
                showGuidePage()
            } else {
                skipGuide()
            }
        }
    }

    private fun showGuidePage() {
        guidePage.setVisible(true)
        // The adapter's callback and the skip button both end the guide through skipGuide.
        viewPager.adapter = GuideAdapter {
            skipGuide()
        }
        viewPager.registerOnPageChangeCallback(OnGuidePageChange(guidePage))

        skipBtn.setOnClickListener {
            skipGuide()
        }
    }

    private fun skipGuide() {
        if (isLogin) {
            jump2TargetPage()
        } else {
            if (isEmulator) {
                startActivity<LoginPsdActivity>()
            } else {
                startActivity<PrimaryLoginActivity>()
            }
        }
        // The version code is stored on every route, and the guide check compares against it.
        Configs.setVersionCode(7756)
        finish()
    }


    /**
     * 根据 activityFlag 跳转目标页面
     */
    private fun jump2TargetPage() {
        if (UserCache.isDemo()) {
            startActivity<MainActivity>()
            overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left)
        } else {
            // Flag 0 drops the temporary token and shows the waiting page, flag 1 opens the main
            // page, and any other value goes to a login screen.
            when (UserTempCache.getActivityFlag()) {
                0 -> {
                    // 等待审核
                    UserTempCache.clearToken()
                    startActivity<RegisterWaitingActivity>()
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left)
                }
                1 -> {
                    // 主页
                    startActivity<MainActivity>()
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left)
                }
                else -> {
                    if (isEmulator) {
                        startActivity<LoginPsdActivity>()
                    } else {
                        startActivity<PrimaryLoginActivity>()
                    }
                    Configs.setVersionCode(7756)
                }
            }
        }
    }

    /**
     * 从桌面启动时，若任务中已有其它页面则视为进程已存在
     */
    private fun isProcessAlive(): Boolean {
        // True only when this is not the task root and the intent is MAIN with the LAUNCHER
        // category.
        return !isTaskRoot && intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.action != null && intent.action == Intent.ACTION_MAIN
    }

    /**
     * 校验设备
     */
    private fun checkDevice() = launch {
        // Runs cat on /proc/cpuinfo off the main thread and appends every line with no separator
        // between them.
        withContext(Dispatchers.IO) {
            val array  = arrayOf("/system/bin/cat", "/proc/cpuinfo")
            val builder = ProcessBuilder(*array)
            val process = builder.start()

            val output = StringBuffer()
            process.inputStream.let {
                val read = BufferedReader(InputStreamReader(it, "utf-8"))
                var line: String?
                try {
                    while (true) {
                        line = read.readLine() ?: break
                        output.append(line)
                    }
                } finally {
                    // The finally block closes the reader and the process streams and destroys the
                    // process even if reading throws.
                    read.close()
                    process.outputStream.close()
                    process.errorStream.close()
                    process.destroy()
                }
            }
            // The match is a case-insensitive substring search over the whole text, so "vendor_id
            // : GenuineIntel" counts because it contains "Intel".
            isEmulator = output.contains("intel", true) || output.contains("amd", true)
        }
    }
}
