package com.teltelin.dailyscoop.model.response

import com.google.gson.annotations.SerializedName

/**
 * Today's goal meter shown in the drawer. The saved active flag is sent with the next request.
 */
class DailyGoalMeter : GeneralResponse() {
    @SerializedName("active")
    var isActive: Boolean = false

    /** SB earned today */
    @SerializedName("earned_today")
    var earnedToday: Int = 0

    /** SB goal for today */
    @SerializedName("goal")
    var goal: Int = 0

    /** How far toward the goal, 0 to 100 */
    @SerializedName("progress")
    var progress: Int = 0
}
