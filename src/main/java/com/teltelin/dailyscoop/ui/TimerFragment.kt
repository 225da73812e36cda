package com.teltelin.dailyscoop.ui

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.teltelin.dailyscoop.base.BaseFragment
import com.teltelin.dailyscoop.ui.common.ProgressWheel

/**
 * A fragment with a countdown shown on its [ProgressWheel]. Every tick reports the remaining
 * share in percent and the remaining whole seconds through [onTimeUpdated]; the last report is
 * (true, 0, 0). [stopTimer] pauses the countdown and [startTimer] resumes it where it stopped; a
 * countdown that never ran or has finished starts again from the given seconds.
 */
abstract class TimerFragment : BaseFragment() {

    val mHandler = Handler(Looper.getMainLooper())

    private var totalMillis = 0L
    private var remainingMillis = 0L
    private var lastTickAt = 0L
    private var isRunning = false
    private var isFinished = false

    private val tick = object : Runnable {
        override fun run() {
            val now = SystemClock.uptimeMillis()
            remainingMillis = (remainingMillis - (now - lastTickAt)).coerceAtLeast(0L)
            lastTickAt = now
            if (remainingMillis == 0L) {
                isRunning = false
                isFinished = true
                showOnWheel(0, 0)
                onTimeUpdated(true, 0, 0)
            } else {
                val percentage = ceilDiv(remainingMillis * 100, totalMillis).toInt()
                val seconds = ceilDiv(remainingMillis, TICK_MILLIS).toInt()
                showOnWheel(percentage, seconds)
                onTimeUpdated(false, percentage, seconds)
                // The next tick falls on the next whole second of the remaining time.
                val untilNextSecond = remainingMillis % TICK_MILLIS
                mHandler.postDelayed(this, if (untilNextSecond == 0L) TICK_MILLIS else untilNextSecond)
            }
        }
    }

    abstract fun getProgressWheel(): ProgressWheel

    abstract fun onTimeUpdated(finished: Boolean, percentageProgress: Int, displayTime: Int)

    fun startTimer(seconds: Int) {
        if (isRunning) return
        if (isFinished || remainingMillis <= 0L) {
            totalMillis = seconds.coerceAtLeast(0) * TICK_MILLIS
            remainingMillis = totalMillis
            isFinished = false
            if (totalMillis == 0L) totalMillis = 1L
        }
        isRunning = true
        lastTickAt = SystemClock.uptimeMillis()
        mHandler.removeCallbacks(tick)
        mHandler.post(tick)
    }

    fun stopTimer() {
        if (!isRunning) return
        mHandler.removeCallbacks(tick)
        val now = SystemClock.uptimeMillis()
        remainingMillis = (remainingMillis - (now - lastTickAt)).coerceAtLeast(0L)
        lastTickAt = now
        isRunning = false
    }

    fun isTimerFinished(): Boolean = isFinished

    override fun onDestroyView() {
        mHandler.removeCallbacksAndMessages(null)
        isRunning = false
        super.onDestroyView()
    }

    private fun showOnWheel(percentage: Int, seconds: Int) {
        if (view == null) return
        val wheel = getProgressWheel()
        wheel.setProgress(percentage)
        wheel.setSeconds(seconds)
    }

    private fun ceilDiv(a: Long, b: Long): Long = (a + b - 1) / b

    companion object {
        private const val TICK_MILLIS = 1000L
    }
}
