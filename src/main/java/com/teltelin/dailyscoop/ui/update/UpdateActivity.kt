package com.teltelin.dailyscoop.ui.update

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.base.BaseActivity
import com.teltelin.dailyscoop.databinding.ActivityUpdateBinding

/**
 * Tells the member that this version must be updated and leads to the store listing. It is the
 * only screen left once the splash has finished, so back leaves the app.
 */
class UpdateActivity : BaseActivity() {

    companion object {
        val TAG: String = UpdateActivity::class.java.name
        const val EXTRA_UPDATE_CODE = "update_code"

        fun open(context: Context, updateCode: Int) {
            val intent = Intent(context, UpdateActivity::class.java)
            intent.putExtra(EXTRA_UPDATE_CODE, updateCode)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    var mBinding: ActivityUpdateBinding? = null

    override fun getLayoutId() = R.layout.activity_update

    override fun onViewsInitialized(binding: ViewDataBinding, savedInstanceState: Bundle?) {
        mBinding = binding as ActivityUpdateBinding
        Log.d(TAG, "Update required, code " + intent.getIntExtra(EXTRA_UPDATE_CODE, 0))
        mBinding!!.txtUpdateMessage.text = getString(R.string.msg_update_required, getString(R.string.app_name))
        mBinding!!.btnUpdate.setOnClickListener { openStoreListing() }
    }

    /**
     * The store app's listing when a store app is installed, else the store's web page.
     */
    private fun openStoreListing() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }
}
