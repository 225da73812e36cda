package com.teltelin.dailyscoop.model.local.preference

class AppPreference : PreferenceHelper() {

    /**
     * Get user token
     * @return user token
     */
    fun prefGetToken(): String {
        // Written by ApiPreference.prefSaveToken; returns an empty string when no token is saved.
        return string(TOKEN) ?: ""
    }

    /**
     * save advertiserid from preference
     * @param advertiserId advertiser id
     */
    fun prefSaveAdvertiserId(advertiserId: String) {
        save(ADVERTISER_ID, advertiserId)
    }

    /**
     * saving first time launch
     * @param b first time launch
     */
    fun prefSaveFirstTimeLaunched(b: Boolean) {
        save(IS_FIRST_TIME_LAUNCHED, b)
    }

    /**
     * save preference for allow or not use cellular data
     * @param b flag
     */
    fun prefSaveCellularData(b: Boolean) {
        save(CELLULAR_DATA, b)
    }

    /**
     * get advertiserid from preference
     * @return advertiserid
     */
    fun prefGetAdvertiserId(): String {
        return string(ADVERTISER_ID) ?: ""
    }

    /**
     * check if cellular data use allow or not
     * @return flag
     */
    fun prefIsCellularData(): Boolean {
        return bool(CELLULAR_DATA)
    }


    /**
     * Reads the flag stored by prefSaveFirstTimeLaunched.
     */
    fun prefIsFirstTimeLaunched(): Boolean {
        return bool(IS_FIRST_TIME_LAUNCHED)
    }

    fun prefIsMigrationInit(): Boolean {
        return bool(IS_MIGRATION_INIT)
    }

    fun prefSaveMigrationInit(b: Boolean) {
        save(IS_MIGRATION_INIT, b)
    }

    fun saveAppIntractTime(currentTimeMillis: Long) {
        // Shares APP_INTRACT_TIME with ApiPreference, where prefGetLastAppIntractTime reads it
        // back.
        save(APP_INTRACT_TIME, currentTimeMillis)
    }

    fun saveUAFirstRun(isFirstRun: Boolean) {
        save(UA_FIRST_RUN_KEY, isFirstRun)
    }

    fun saveNcraveData(data: String) {
        save(ADS_DATA, data)
    }

    /**
     * Returns null when saveNcraveData has never run, rather than an empty string.
     */
    fun getNcraveData(): String? {
        return string(ADS_DATA)
    }

    fun getNcraveScoringRequired(): Boolean {
        return bool(SCORING_REQUIRED)
    }

    fun prefSaveNcraveScoringRequired(b: Boolean) {
        save(SCORING_REQUIRED, b)
    }

    fun getIVTCheckRequired(): Boolean {
        return bool(IVT_CHECK_KEY)
    }

    fun prefSaveIVTCheckRequired(b: Boolean) {
        save(IVT_CHECK_KEY, b)
    }
}
