package com.teltelin.dailyscoop.base

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.widget.ImageView
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

private val imageLoader = Executors.newFixedThreadPool(2) { task ->
    Thread(task, "image-loader").apply { isDaemon = true }
}

/**
 * Downloads the image at url off the main thread and shows it in this view. The view keeps the
 * url as its tag, so a later call wins over an earlier download; a failed download leaves the
 * view as it was.
 */
fun ImageView.loadImage(context: Context, url: String) {
    tag = url
    val mainHandler = Handler(context.mainLooper)
    imageLoader.execute {
        val bitmap: Bitmap? = try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            try {
                connection.inputStream.use { BitmapFactory.decodeStream(it) }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            null
        }
        if (bitmap != null) {
            mainHandler.post { if (tag == url) setImageBitmap(bitmap) }
        }
    }
}
