/*
 * Shows the cellular-data switch and writes each change to AppPreference at once. The preference
 * is injected lazily. The switch is filled from the saved value first, then listened to.
 */
package com.teltelin.dailyscoop.ui.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.base.BaseActivity
import com.teltelin.dailyscoop.databinding.ActivitySettingsBinding
import com.teltelin.dailyscoop.model.local.preference.AppPreference
import org.koin.android.ext.android.inject

/**
 * One setting: whether ads may play over mobile data. Home reads it before starting an ad.
 */
class SettingsActivity : BaseActivity() {

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, SettingsActivity::class.java))
        }
    }

    /**
     * Resolved by Koin on first use, which happens in onViewsInitialized.
     */
    private val mAppPreference: AppPreference by inject()
    var mBinding: ActivitySettingsBinding? = null

    override fun getLayoutId() = R.layout.activity_settings

    override fun onViewsInitialized(binding: ViewDataBinding, savedInstanceState: Bundle?) {
        mBinding = binding as ActivitySettingsBinding
        mBinding!!.toolbar.setTitle(R.string.lbl_settings)
        setSupportActionBar(mBinding!!.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The saved value is shown before the listener is set, so showing it saves nothing.
        mBinding!!.switchCellularData.isChecked = mAppPreference.prefIsCellularData()
        // Every flip is saved straight away; there is no save button or undo.
        mBinding!!.switchCellularData.setOnCheckedChangeListener { _, isChecked ->
            mAppPreference.prefSaveCellularData(isChecked)
        }
    }

    /**
     * Null before the views are bound.
     */
    override fun getToolbar(): Toolbar? = mBinding?.toolbar

    override fun onSupportNavigateUp(): Boolean {
        // Leaving needs no extra step, since changes were already saved.
        finish()
        return true
    }
}
