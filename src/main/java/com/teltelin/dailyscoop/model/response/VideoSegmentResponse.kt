package com.teltelin.dailyscoop.model.response

import com.google.gson.annotations.SerializedName

/**
 * The answer to a video segment: whether it earned an award and how much.
 */
class VideoSegmentResponse : GeneralResponse() {
    @SerializedName("is_winner")
    var isIs_winner: Boolean = false

    @SerializedName("award_amount")
    var award_amount: Int = 0
}
