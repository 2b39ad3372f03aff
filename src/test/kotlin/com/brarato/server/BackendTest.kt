/*
 * Calls the app's own Retrofit services directly, without screens, and checks their payloads and
 * the state changes on the test backend. login posts a phone and password through LoginService and
 * saves the returned token in UserCache, so later calls in the same test carry it. failure runs a
 * call that is expected to fail over HTTP and returns its HttpException, so the status and body
 * can be checked. Calls use blockingFirst for Rx methods and runBlocking for suspend ones, as each
 * service declares them.
 */
package com.brarato.server

import com.brarato.base.cache.UserCache
import com.brarato.base.net.Net
import com.brarato.base.net.NetErrorHandler
import com.brarato.modules.house.service.api.HouseService
import com.brarato.modules.message.data.api.MessageApi
import com.brarato.modules.usercenter.service.api.LoginService
import com.brarato.service.api.AccountService
import com.brarato.tools.AppCase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

/** The app's own Retrofit interfaces against the replacement backend, as the app calls them. */
@RunWith(RobolectricTestRunner::class)
class BackendTest : AppCase() {

    /**
     * The defaults are the main account; the token is saved on every login, so a later login
     * switches the identity used by the following calls.
     */
    private fun login(phone: String = "13800000001", password: String = "123456") =
        Net.createRx<LoginService>().login(mapOf("mobilePhone" to phone, "password" to password)).blockingFirst()
            .also { UserCache.saveToken(it.token) }

    /**
     * The AssertionError is not an HttpException, so it escapes the catch and fails the test when
     * the call unexpectedly succeeds.
     */
    private fun failure(block: () -> Unit): HttpException = try {
        block()
        throw AssertionError("no error")
    } catch (e: HttpException) {
        e
    }

    @Test
    fun loginGivesATokenAndAWrongPasswordIsRefused() {
        val user = login()
        assertTrue(user.token!!.isNotEmpty())
        assertEquals(listOf(1, 1, 1, false), listOf(user.employeeId, user.superFlag, user.activityFlag, user.isDemo))
        // The second account is not yet activated (activityFlag 0) and the third is a demo
        // account, matching the waiting page and demo logout in ProgramStartTest.
        assertEquals(0 to true, login("13800000002").activityFlag to login("13800000003").isDemo)

        val e = failure { login(password = "12345") }
        assertEquals(400, e.code())
        // NetErrorHandler.parse turns the error body into a code and message pair.
        assertEquals("USR-1001" to "手机号或密码错误", NetErrorHandler.parse(e))
    }

    @Test
    fun aRefreshedTokenReplacesTheOldOne() {
        val old = login().token!!
        // The refresh is made with the token login saved, and returns a different token.
        val fresh = Net.createRx<LoginService>().refreshToken().blockingFirst().access_token
        assertNotEquals(old, fresh)

        UserCache.saveToken(old)
        // Once refreshed, the old token is refused with 401 while the fresh one is accepted.
        assertEquals(401, failure { Net.createRx<LoginService>().permissionCode().blockingFirst() }.code())
        UserCache.saveToken(fresh)
        assertEquals(listOf("SUPER"), Net.createRx<LoginService>().permissionCode().blockingFirst().codeList)
    }

    @Test
    fun readingAMessageLowersItsChannelsUnreadCount() {
        login()
        val api = Net.createRx<MessageApi>()
        // Maps each msgType to its unread count; msgCount is a suspend call, hence runBlocking.
        fun unread() = runBlocking { api.msgCount(emptyMap()).associate { it.msgType to it.count } }
        assertEquals(mapOf(1 to 2, 2 to 1, 3 to 1), unread())

        // Channel 1 holds three messages; this page asks for the first two.
        val page = api.msgList(mapOf("msgType" to 1, "pageNum" to 1, "pageSize" to 2)).blockingFirst()
        assertEquals(3, page.count)
        assertEquals(listOf(1, 1), page.data.map { it.status })
        api.peachReadMsg(hashMapOf("ids" to arrayOf(page.data[0].id))).blockingFirst()
        // Reading one message lowers channel 1 from 2 to 1 and leaves the other channels as they
        // were.
        assertEquals(mapOf(1 to 1, 2 to 1, 3 to 1), unread())

        api.readAllMsg(emptyMap()).blockingFirst()
        assertEquals(mapOf(1 to 0, 2 to 0, 3 to 0), unread())
    }

    @Test
    fun theHouseListPagesAndFilters() {
        login()
        val api = Net.createRx<HouseService>()
        fun list(vararg filters: Pair<String, Any>) = api.getHouseList(mapOf(*filters)).blockingFirst()

        // Eleven houses in pages of four give 4, 4 and 3 rows; 11 distinct house and room pairs
        // show that no row repeats across pages.
        val pages = (1..3).map { list("pageNum" to it, "pageSize" to 4) }
        assertEquals(listOf(11, 11, 11), pages.map { it.count })
        assertEquals(listOf(4, 4, 3), pages.map { it.data.size })
        assertEquals(11, pages.flatMap { it.data }.map { it.houseId to it.roomId }.distinct().size)

        // bizType 2 with houseStatus 1 narrows the list to three rooms, in roomId order.
        val vacantShared = list("bizType" to 2, "houseStatus" to 1, "pageNum" to 1, "pageSize" to 30)
        assertEquals(listOf(31, 34, 42), vacantShared.data.map { it.roomId })
        assertEquals(3, vacantShared.count)
        assertEquals(listOf("文三公寓1幢1单元601-A"), list("searchKey" to "601-A").data.map { it.addressFull })

        val groups = api.getHouseListGroupCount(mapOf("bizType" to 2, "houseStatus" to 1)).blockingFirst().data
        // The group counts are asked with the same filters and come back as status and count
        // pairs.
        assertEquals(listOf(1 to 3, 2 to 1, 5 to 2), groups.map { it.status to it.count })
    }

    @Test
    fun anAccountItemPostedIsHeld() = runBlocking {
        login()
        val item = mapOf("billType" to 99, "hasPay" to 2, "payDate" to "2026-06-01", "prList" to listOf(mapOf("typeId" to 1, "amount" to 120.5)))
        // addAccount is a suspend call through jsonRetrofit, so the item goes out as a JSON body.
        Net.jsonRetrofit.create(AccountService::class.java).addAccount(item)

        val held = server.data.getAsJsonArray("accounts").single().asJsonObject
        // createUserId 1 matches the employeeId the login returns, so the backend stamps the item
        // with the caller.
        assertEquals(99 to 1, held["billType"].asInt to held["createUserId"].asInt)
        assertEquals(120.5, held.getAsJsonArray("prList")[0].asJsonObject["amount"].asDouble, 0.0)
    }
}
