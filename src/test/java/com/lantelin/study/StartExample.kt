/*
 * Walks a new user from the start screen to home and prints each screen's visible texts. It saves
 * the home screen as a PNG, then opens the news against the stub server and prints that screen
 * too.
 */
package com.lantelin.study

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/** The README's start command: opens the app as a new user, prints the screens, saves a picture of home and opens the news from stubs/news-server. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        compose.waitText("Get started")
        println("Start: " + compose.screenTexts().joinToString(" | "))
        compose.startHome()
        println("Home: " + compose.screenTexts().joinToString(" | "))
        val view = compose.activity.window.decorView
        // The bitmap has the decor view's size, so the picture covers the whole window, and the
        // NATIVE graphics mode lets draw render real pixels.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The server starts only after the screenshot, and the finally block stops it even when
        // the news never appears.
        val server = NewsServer.start()
        try {
            compose.tap("Latest news")
            compose.waitText("Latest")
            println("News: " + compose.screenTexts().joinToString(" | "))
        } finally {
            server.stop()
        }
    }
}
