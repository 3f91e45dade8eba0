/*
 * Calls each repository directly against the local site server and checks what its suspending
 * calls return, one test per repository. Every call runs through await, so Volley answers arrive
 * as values and Volley errors as thrown exceptions. Server data, sessions and used sign-in codes
 * are reset before each test, which is why two tests can each spend the one-time code
 * reader-code-1.
 */
package com.callavia.android

import com.android.volley.AuthFailureError
import com.android.volley.ServerError
import com.callavia.android.mainactivity.repository.MainRepositoryImpl
import com.callavia.android.mainactivity.repository.NotificationRepositoryImpl
import com.callavia.android.mainactivity.repository.WeatherRepositoryImpl
import com.callavia.android.repository.UserRepositoryImpl
import com.callavia.android.stubs.SiteServer
import com.callavia.android.utilities.AppController
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoriesTest : SiteTest() {
    /**
     * A getter, so each use reads the queue from the AppController singleton at that moment.
     */
    private val queue get() = AppController.getInstance().requestQueue

    @Test
    fun mainRepositoryLoadsProfileConfigFeedsAndMarkers() {
        val main = MainRepositoryImpl(queue)
        val profile = JsonParser.parseString(await { main.getProfile(0) }).asJsonObject
        assertEquals("app/config", profile["config_url"].asString)
        // Only the request log is checked here: the version argument must reach the server as
        // version=3.
        await { main.getProfile(3) }
        assertTrue(SiteServer.requestedPaths().any { it.contains("version=3") })
        assertTrue(await { main.getMainConfig("app/config") }.contains("recently_published_url"))
        assertTrue(await { main.getMainConfig("https://news-site.example/app/config") }.contains("notification_topics"))
        assertTrue(await { main.getSectionsConfig("app/config") }.contains("\"sports\""))
        // The server keeps only assets whose section equals the section query value, so gallery-1
        // is in the sports feed and news-1 isn't.
        val feed = await { main.getSectionFeed("https://news-site.example/tncms/webservice/v1/content/feed?section=sports") }
        assertTrue(feed.contains("gallery-1") && !feed.contains("news-1"))
        assertEquals(2, await { main.getLiveVideoSchedule("https://news-site.example/live/schedule.json") }.size)

        // The server returns the markers stored with the user of that session token.
        val token = await { UserRepositoryImpl(queue).authenticateUserByCode("reader-code-1") }.first
        val markers = await { main.getRecentMarkers(token) }
        assertEquals("video-1", markers.single().asset_id)
        assertEquals(42L, markers.single().position)
    }

    @Test
    fun notificationRepositoryKeepsSubscriptionsAndMovesThemWithTheToken() {
        val notifications = NotificationRepositoryImpl(queue)
        // Subscribing succeeds only for a registered token and a topic id listed in the main
        // config's notification_topics.
        assertTrue(await { notifications.registerFirebaseToken("a") })
        assertTrue(await { notifications.subscribe("a", "sports") })
        assertEquals(listOf("Sports"), await { notifications.getSubscribedTopics("a") }.map { it.title })
        // The refresh moves a's topics to b and removes a, so b keeps sports and a lists nothing.
        assertTrue(await { notifications.updateFirebaseToken("a", "b") })
        assertEquals(listOf("sports"), await { notifications.getSubscribedTopics("b") }.map { it.id })
        assertTrue(await { notifications.getSubscribedTopics("a") }.isEmpty())
        assertTrue(await { notifications.unsubscribe("b", "sports") })
        assertTrue(await { notifications.getSubscribedTopics("b") }.isEmpty())
        assertEquals(false, await { notifications.subscribe("b", "no-such-topic") })
    }

    @Test
    fun weatherRepositoryReturnsThatZipsForecast() {
        val weather = WeatherRepositoryImpl(queue)
        assertEquals(48, await { weather.getHourlyWeather("10001") }.size)
        val daily = await { weather.getDailyWeather("10001") }
        assertEquals(7, daily.size)
        assertTrue(daily.all { it.high >= it.low && it.condition.isNotEmpty() })
        // A zip with no forecast entry gives an empty list, not an error.
        assertTrue(await { weather.getDailyWeather("99999") }.isEmpty())
    }

    @Test
    fun userRepositorySignsInOnceWithACode() {
        val users = UserRepositoryImpl(queue)
        // expires is the server's time in seconds plus 30 days.
        val (token, expires) = await { users.authenticateUserByCode("reader-code-1") }
        assertTrue(expires > System.currentTimeMillis() / 1000)
        assertEquals(Triple("u1", "reader@news-site.example", "Subscribed Reader"), await { users.getUser(token) })
        assertTrue(JsonParser.parseString(await { users.getAccessControlUserEntitlements(token) }).asJsonObject["access"].asBoolean)
        // the code is used up, and a Volley error reaches the caller as an exception
        assertThrows(AuthFailureError::class.java) { await { users.authenticateUserByCode("reader-code-1") } }
    }

    @Test
    fun aFailedRequestResumesTheCallerWithTheError() {
        // Nothing on the server serves this path, so it answers 404; Volley raises ClientError for
        // 4xx answers, and ClientError is a subclass of ServerError.
        assertThrows(ServerError::class.java) {
            await { MainRepositoryImpl(queue).getMainConfig("app/missing") }
        }
    }
}
