/*
 * Sends a video segment through the ad repository and keeps the last request so it can be read
 * back, alongside two pass-through lookups.
 */
package com.teltelin.dailyscoop.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.teltelin.dailyscoop.model.remote.ApiResponse
import com.teltelin.dailyscoop.model.response.VideoSegment
import com.teltelin.dailyscoop.model.response.VideoSegmentResponse

class TakeFeedbackViewModel : BaseViewModel() {

    private val videoSegmentRequest = MutableLiveData<VideoSegment?>()
    val videoSegmentResponse = MutableLiveData<ApiResponse<VideoSegmentResponse>>()

    fun executeVideoSegmentRequest(segmentRequest: VideoSegment?) {
        // Recorded before the send, so getVideoSegmentValue returns it whatever the request's
        // outcome; setting value must happen on the main thread.
        videoSegmentRequest.value = segmentRequest
        adRepository.videoSegment(segmentRequest, videoSegmentResponse)
    }

    fun getVideoSegmentValue(): VideoSegment? = videoSegmentRequest.value
    fun getLastAppIntractTime(): Long = adRepository.getAppIntractTime()
    fun getUserMemberId(): String {
        return adRepository.getMemberId()
    }

}
