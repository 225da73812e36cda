/*
 * Drives the splash screen's start-up requests for global settings, user profile, user status and
 * advertiser ID. Each request method passes a private holder to a repository, and the matching
 * getter returns that holder typed as LiveData, so observers cannot post values without a cast.
 * The requests do not depend on one another here; any order among them is left to the caller.
 */
package com.teltelin.dailyscoop.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.teltelin.dailyscoop.model.remote.ApiResponse
import com.teltelin.dailyscoop.model.response.AdvertiserID
import com.teltelin.dailyscoop.model.response.GlobalSettingsResponse
import com.teltelin.dailyscoop.model.response.User

class SplashViewModel : BaseViewModel() {

    private val mUserProfile = MutableLiveData<ApiResponse<User>>()
    private val mUserStatus = MutableLiveData<ApiResponse<User>>()
    private val mGlobalSettingsResponse = MutableLiveData<ApiResponse<GlobalSettingsResponse>>()
    private val mAdvertiserResponse = MutableLiveData<ApiResponse<AdvertiserID>>()

    fun executeGlobalSettingsRequest() {
        globalRepository.getGlobalSettings(mGlobalSettingsResponse)
    }

    fun executeUserProfileRequest() {
        userRepository.getUserProfile(mUserProfile)
    }
    /**
     * Despite the name, this starts a status request; its result is read through getUserStatus.
     */
    fun setUserStatusRequest(){
        userRepository.getUserStatus(mUserStatus)
    }
    fun setAdvertiser(){
        userRepository.getAdvertiser(mAdvertiserResponse)

    }
    fun getGlobalSettings(): LiveData<ApiResponse<GlobalSettingsResponse>> {

        return mGlobalSettingsResponse
    }


    fun getUserProfile(): LiveData<ApiResponse<User>> {

        return mUserProfile
    }

    fun getAdvertiser(): LiveData<ApiResponse<AdvertiserID>> {
        return mAdvertiserResponse
    }
    fun getUserStatus(): LiveData<ApiResponse<User>> {

        return mUserStatus
    }
}
