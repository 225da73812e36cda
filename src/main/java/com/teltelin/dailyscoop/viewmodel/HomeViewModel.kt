/*
 * Backs the home screen with a daily goal meter and an apps list, each fetched by a repository
 * into its own LiveData holder, plus pass-throughs for the winner and activate flags and the
 * cellular-data preference.
 */
package com.teltelin.dailyscoop.viewmodel

import androidx.lifecycle.MutableLiveData

import com.teltelin.dailyscoop.model.remote.ApiResponse
import com.teltelin.dailyscoop.model.repo.DailyMeterRepository
import com.teltelin.dailyscoop.model.repo.SwagbucksAppRepository
import com.teltelin.dailyscoop.model.response.DailyGoalMeter
import com.teltelin.dailyscoop.model.response.SwagbucksAppsList

/**
 * Takes its two feature repositories as constructor arguments, so whoever creates it must supply
 * them; the repositories inherited from BaseViewModel still come from Koin.
 */
class HomeViewModel(
    var dailyMeterRepository: DailyMeterRepository,
    var swagbucksAppRepository: SwagbucksAppRepository
) : BaseViewModel() {

    private val dailyGoalMeter = MutableLiveData<ApiResponse<DailyGoalMeter>>()
    private val swagbucksApps = MutableLiveData<ApiResponse<SwagbucksAppsList>>()

    fun executeDailyMeterData(active: Boolean){
      return dailyMeterRepository.getDailyGoalMeter(active, dailyGoalMeter)
    }

    fun executeSwagbucksApps(){
        swagbucksAppRepository.getSwagbucksApps(swagbucksApps)
    }

    fun getDailyMeterData(): MutableLiveData<ApiResponse<DailyGoalMeter>> = dailyGoalMeter
    val swagBuckApps: MutableLiveData<ApiResponse<SwagbucksAppsList>> get() = swagbucksApps

    fun getCellularDataEnable(): Boolean = preferences.prefIsCellularData()
    fun getIsWinner():Boolean = dailyMeterRepository.getIsWinner()

    fun getSavedActivate(): Boolean = dailyMeterRepository.getActivate()

    fun saveActivate(activate: Boolean){
        dailyMeterRepository.saveActivate(activate)
    }

}
