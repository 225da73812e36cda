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
     * @param firstTimeLaunched first time launch
     */
    fun prefSaveFirstTimeLaunched(firstTimeLaunched: Boolean) {
        save(IS_FIRST_TIME_LAUNCHED, firstTimeLaunched)
    }

    /**
     * save preference for allow or not use cellular data
     * @param allowCellularData flag
     */
    fun prefSaveCellularData(allowCellularData: Boolean) {
        save(CELLULAR_DATA, allowCellularData)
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

    fun prefSaveMigrationInit(migrationInit: Boolean) {
        save(IS_MIGRATION_INIT, migrationInit)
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

    fun prefSaveNcraveScoringRequired(scoringRequired: Boolean) {
        save(SCORING_REQUIRED, scoringRequired)
    }

    fun getIVTCheckRequired(): Boolean {
        return bool(IVT_CHECK_KEY)
    }

    fun prefSaveIVTCheckRequired(ivtCheckRequired: Boolean) {
        save(IVT_CHECK_KEY, ivtCheckRequired)
    }
}
