package com.brarato.service

import android.os.Looper
import com.brarato.base.net.Net
import com.brarato.base.net.converter.MyGsononverterFactory
import com.brarato.service.api.SettingsService
import com.brarato.service.entity.litepal.CityAreaData
import com.brarato.service.entity.litepal.CityAreaRoadData
import com.brarato.service.entity.litepal.CityData
import com.brarato.service.entity.litepal.ConfigData
import com.brarato.service.gsonconverter.GsonResponseBodyConverterCityArea
import com.brarato.service.gsonconverter.GsonResponseBodyConverterSettingsList
import com.brarato.tools.Host
import com.brarato.tools.Loopback
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The settings lists as UserManager fetches them (its own Retrofit with the settings converter),
 * kept in their LitePal tables and read back where the app reads them.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsListTest {

    private lateinit var server: MockWebServer

    @Before
    fun start() {
        Host.start()
        LitePal.initialize(RuntimeEnvironment.getApplication())
        server = Loopback.start()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "/api/v1/commons/settings_list?typeList=config&typeList=citylist" -> MockResponse().setBody(
                    """{"config":[{"id":"tappBaseUrl","name":"https://tapp.example.test"},{"id":"other","name":"x"}],
                       "citylist":[{"id":"c1","name":"杭州市","chName":"杭州","enName":"Hangzhou","parentId":2}],
                       "unknown":[{"id":"u"}]}"""
                )
                "/api/v1/commons/areas_list?cityList=c1" -> MockResponse().setBody(
                    """{"c1":[{"id":"a1","name":"西湖区","distinctList":[{"id":"r1","name":"文三路"},{"id":"r2","name":"黄龙"}]}]}"""
                )
                else -> MockResponse().setResponseCode(404)
            }
        }
    }

    @After
    fun stop() = server.shutdown()

    private fun service(converter: retrofit2.Converter<okhttp3.ResponseBody, *>) =
        Net.rBuilder().addConverterFactory(MyGsononverterFactory.create(converter)).build().create(SettingsService::class.java)

    @Test
    fun aSettingsListLandsInItsTablesAndIsReadBack() {
        assertEquals("", ConfigData.tappBaseUrl)

        val response = service(GsonResponseBodyConverterSettingsList())
            .getSettingsList(listOf("config", "citylist")).blockingFirst()
        assertNull(response.banklist)

        // The rows as UserManager.writeSettingsListToSQLite makes them from the response.
        val configs = response.configList.map { bean -> ConfigData().apply { key = bean.id; name = bean.name } }
        val cities = response.citylist.map { bean ->
            CityData().apply { cityId = bean.id; name = bean.name; chName = bean.chName; enName = bean.enName; parentId = bean.parentId }
        }
        var saved: Boolean? = null
        LitePal.saveAllAsync(configs + cities).listen { saved = it }
        while (saved == null) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(true, saved)

        assertEquals("https://tapp.example.test", ConfigData.tappBaseUrl)
        val city = LitePal.where("cityId = ?", "c1").findFirst(CityData::class.java)!!
        assertEquals("杭州" to 2, city.chName to city.parentId)
        assertEquals(city.id, LitePal.select("chName", "cityId").find(CityData::class.java).single().id)

        // The areas of the stored cities, by their server ids.
        val areas = service(GsonResponseBodyConverterCityArea()).getCityAreaList(listOf(city.cityId)).blockingFirst()
        val area = areas.city.single { it.id == "c1" }.cityArea.single()
        LitePal.saveAll(listOf(CityAreaData().apply { areaId = area.id; name = area.name; cityId = city.id }))
        LitePal.saveAll(area.distinctListBeanList.map { CityAreaRoadData().apply { roadId = it.id; name = it.name } })
        assertEquals(listOf("西湖区"), LitePal.where("cityId = ?", city.id.toString()).find(CityAreaData::class.java).map { it.name })
        assertEquals(listOf("文三路", "黄龙"), LitePal.findAll(CityAreaRoadData::class.java).map { it.name })
    }
}
