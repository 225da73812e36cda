package com.teltelin.dailyscoop.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.ui.traffic.TrafficWebFragment

/**
 * Hosts one fragment, named by its tag, for a result to the activity that opened it. The
 * fragment sets the result and finishes; back leaves with RESULT_CANCELED.
 */
class GeneralActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_FRAGMENT_TAG = "fragment_tag"
        private const val EXTRA_URL = "url"

        fun open(activity: Activity, fragmentTag: String, url: String, requestCode: Int) {
            val intent = Intent(activity, GeneralActivity::class.java)
            intent.putExtra(EXTRA_FRAGMENT_TAG, fragmentTag)
            intent.putExtra(EXTRA_URL, url)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_general)
        setResult(Activity.RESULT_CANCELED)
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState != null) return
        val tag = intent.getStringExtra(EXTRA_FRAGMENT_TAG)
        val fragment: Fragment? = when (tag) {
            TrafficWebFragment.TAG -> TrafficWebFragment.create(intent.getStringExtra(EXTRA_URL) ?: "")
            else -> null
        }
        if (fragment == null) {
            finish()
            return
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.general_container, fragment, tag)
            .commit()
    }
}
