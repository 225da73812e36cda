/*
 * Serves an account screen: it asks the user repository for the profile and the advertiser ID,
 * each into its own LiveData holder, and resets the stored user update time.
 */
package com.teltelin.dailyscoop.viewmodel

import androidx.lifecycle.MutableLiveData

import com.teltelin.dailyscoop.model.remote.ApiResponse
import com.teltelin.dailyscoop.model.response.AdvertiserID
import com.teltelin.dailyscoop.model.response.GeneralResponse
import com.teltelin.dailyscoop.model.response.User

class MyAccountViewModel : BaseViewModel() {

    val userProfile = MutableLiveData<ApiResponse<User>>()
    private val mLoggedOut = MutableLiveData<ApiResponse<GeneralResponse>>()
    private val advertiserID = MutableLiveData<ApiResponse<AdvertiserID>>()

    fun executeLoggedInUserMemberId(){
        userRepository.getUserProfile(userProfile)
    }

    fun executeAdvertiserID() {
        userRepository.getAdvertiser(advertiserID)
    }

    val userLogOut: MutableLiveData<ApiResponse<GeneralResponse>> get() = mLoggedOut
    val advertiser: MutableLiveData<ApiResponse<AdvertiserID>> get() = advertiserID

    /**
     * Writes 0L as the saved update time; the method has nothing to return, so the return only
     * passes along the repository call's Unit.
     */
    fun setUserUpdateTimeToEmpty() {
        return userRepository.saveUserUpdateTime(0L)
    }
}
