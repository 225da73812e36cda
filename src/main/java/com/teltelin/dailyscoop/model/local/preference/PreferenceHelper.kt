package com.teltelin.dailyscoop.model.local.preference

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import android.util.Base64
import com.teltelin.dailyscoop.model.UserSession
import org.koin.core.KoinComponent
import org.koin.core.get
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The app's shared preferences. Values saved through saveEncryptData are AES-encrypted with a
 * key derived from the package name and this device's ANDROID_ID, so they read back only on the
 * same install.
 */
open class PreferenceHelper : KoinComponent {

    private val context: Context = get()
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    private val secretKey: SecretKeySpec by lazy {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val digest = MessageDigest.getInstance("SHA-256")
            .digest((context.packageName + ":" + androidId).toByteArray(Charsets.UTF_8))
        SecretKeySpec(digest.copyOf(16), "AES")
    }

    fun save(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun save(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun save(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    fun save(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    /**
     * @return the saved string, or null when none was saved
     */
    fun string(key: String): String? = preferences.getString(key, null)

    fun bool(key: String): Boolean = preferences.getBoolean(key, false)

    fun intValue(key: String): Int = preferences.getInt(key, 0)

    fun longValue(key: String): Long = preferences.getLong(key, 0L)

    /**
     * Saves the value encrypted; the IV is stored in front of the cipher text.
     */
    fun saveEncryptData(key: String, value: String) {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, IvParameterSpec(iv))
        val encrypted = cipher.doFinal(value.toByteArray(Charsets.UTF_8))
        save(key, Base64.encodeToString(iv + encrypted, Base64.NO_WRAP))
    }

    /**
     * @return the decrypted value, or an empty string when nothing readable was saved
     */
    fun stringDecrypted(key: String): String {
        val stored = string(key)
        if (stored.isNullOrEmpty()) return ""
        return try {
            val bytes = Base64.decode(stored, Base64.NO_WRAP)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, secretKey, IvParameterSpec(bytes, 0, 16))
            String(cipher.doFinal(bytes, 16, bytes.size - 16), Charsets.UTF_8)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Ends the member's session: removes the token, member id, credentials, user data, cookies and
     * the per-member flags, and empties UserSession. The advertiser id, the mobile-data setting,
     * the global settings and the other device-wide values are kept.
     */
    fun clearOnLogout() {
        val editor = preferences.edit()
        for (key in SESSION_KEYS) editor.remove(key)
        editor.apply()
        UserSession.user = null
        UserSession.token = ""
    }

    companion object {
        private const val PREFERENCES_NAME = "dailyscoop_preferences"
        private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"

        const val TOKEN = "token"
        const val BASE_CHANNEL = "base_channel"
        const val LAST_GLOBAL_UPDATE_TIMESTAMP = "last_global_update_timestamp"
        const val RATE_APP = "rate_app"
        const val RATE_APP_DATE = "rate_app_date"
        const val RATE_APP_SB_COUNT = "rate_app_sb_count"
        const val MEMBER_ID = "member_id"
        const val EMAIL = "email"
        const val PASSWORD = "password"
        const val TRAFFIC_URL = "traffic_url"
        const val NEED_TO_CALL_FAKE_API = "need_to_call_fake_api"
        const val TRAFFIC_S = "traffic_s"
        const val LAST_TRAFFIC_UPDATE_TIMESTAMP = "last_traffic_update_timestamp"
        const val LAST_USER_STATUS_UPDATE_TIMESTAMP = "last_user_status_update_timestamp"
        const val USER_DATA = "user_data"
        const val GLOBAL_DATA = "global_data"
        const val USER_AGENT = "user_agent"
        const val COOKIES = "cookies"
        const val ACTIVATE = "activate"
        const val IS_WINNER = "is_winner"
        const val APP_INTRACT_TIME = "app_intract_time"
        const val AIDL_USER = "aidl_user"
        const val IS_GDPR_DONE = "is_gdpr_done"
        const val ADVERTISER_ID = "advertiser_id"
        const val IS_FIRST_TIME_LAUNCHED = "is_first_time_launched"
        const val CELLULAR_DATA = "cellular_data"
        const val IS_MIGRATION_INIT = "is_migration_init"
        const val UA_FIRST_RUN_KEY = "ua_first_run"
        const val ADS_DATA = "ads_data"
        const val SCORING_REQUIRED = "scoring_required"
        const val IVT_CHECK_KEY = "ivt_check"

        private val SESSION_KEYS = arrayOf(
            TOKEN, MEMBER_ID, EMAIL, PASSWORD, USER_DATA, COOKIES, IS_GDPR_DONE, ACTIVATE,
            IS_WINNER, LAST_USER_STATUS_UPDATE_TIMESTAMP, APP_INTRACT_TIME, ADS_DATA,
            SCORING_REQUIRED, IVT_CHECK_KEY, TRAFFIC_S, LAST_TRAFFIC_UPDATE_TIMESTAMP
        )
    }
}
