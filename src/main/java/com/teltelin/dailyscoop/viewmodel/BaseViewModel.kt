/*
 * Shared base for the app's view models: it supplies repositories and preferences through Koin and
 * wraps their token, session, consent and flag lookups in one-line pass-throughs. Subclasses call
 * these repositories from their own request methods and pass their own LiveData holders, the way
 * executeLogOut does with logOutResponse.
 */
package com.teltelin.dailyscoop.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.teltelin.dailyscoop.model.UserSession
import com.teltelin.dailyscoop.model.local.preference.AppPreference
import com.teltelin.dailyscoop.model.remote.ApiResponse
import com.teltelin.dailyscoop.model.repo.AdRepository
import com.teltelin.dailyscoop.model.repo.GlobalRepository
import com.teltelin.dailyscoop.model.repo.UserRepository
import com.teltelin.dailyscoop.model.response.GeneralResponse
import com.teltelin.dailyscoop.model.response.Global

import org.koin.core.KoinComponent
import org.koin.core.inject

open class BaseViewModel : ViewModel(), KoinComponent {

    /**
     * inject() resolves each dependency lazily, on first access, so nothing is looked up from Koin
     * until a method here or in a subclass uses it; a missing definition fails at that point
     * rather than at construction.
     */
    val userRepository: UserRepository by inject()
    val adRepository: AdRepository by inject()
    val globalRepository: GlobalRepository by inject()
    val preferences: AppPreference by inject()


    private val logOutResponse = MutableLiveData<ApiResponse<GeneralResponse>>()
    fun getLogOutResponse(): MutableLiveData<ApiResponse<GeneralResponse>> = logOutResponse

    fun executeLogOut() {
        userRepository.repoExecuteLogout(logOutResponse)
    }

    fun getSavedGlobalSettings(): Global{
       return globalRepository.getSavedGlobalSettings()
    }

    fun getToken(): String = preferences.prefGetToken()

    /**
     * Copies the stored token into UserSession.token as a side effect, so calling this also
     * refreshes the session-wide token; it returns true only when that token has at least one
     * character.
     */
    fun isTokenAvailable() : Boolean{
        UserSession.token = preferences.prefGetToken()
        return (UserSession.token.isNotEmpty())
    }

    fun getAidlUser(): String = userRepository.getAidlUser()
    fun saveAidlUser(aidlUser: String) = userRepository.saveAidlUser(aidlUser)
     fun getMemberId(): String? = userRepository.getMemberId()
    fun saveIsGdprDone() = userRepository.saveGdprDone()
    fun getUserAgent(): String? = userRepository.getUserAgent()
    fun saveNcraveData(data: String)=preferences.saveNcraveData(data)
    fun getSavedNcraveData(): String? = preferences.getNcraveData()
    fun getNcraveScoringRequired(): Boolean = preferences.getNcraveScoringRequired()
    fun saveFakeCall()= userRepository.saveFakeCallData()

    fun saveNcraveScoringRequired(scoringRequired: Boolean) {
        preferences.prefSaveNcraveScoringRequired(scoringRequired)
    }

    fun getIVTCheckRequired(): Boolean = preferences.getIVTCheckRequired()
    fun saveIVTCheckRequired(ivtCheckRequired: Boolean) {
        preferences.prefSaveIVTCheckRequired(ivtCheckRequired)
    }

}
