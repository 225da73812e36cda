/*
 * Opens the account screen and puts MyAccountFragment under its toolbar once per fresh start.
 */
package com.teltelin.dailyscoop.ui.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.base.BaseActivity
import com.teltelin.dailyscoop.databinding.ActivityMyAccountBinding

/**
 * Hosts MyAccountFragment under a toolbar, which the fragment reaches through
 * FragmentListener.getToolbar.
 */
class MyAccount : BaseActivity() {

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, MyAccount::class.java))
        }
    }

    var mBinding: ActivityMyAccountBinding? = null

    override fun getLayoutId() = R.layout.activity_my_account

    override fun onViewsInitialized(binding: ViewDataBinding, savedInstanceState: Bundle?) {
        // The cast holds only while getLayoutId names activity_my_account; another layout would
        // throw here.
        mBinding = binding as ActivityMyAccountBinding
        mBinding!!.toolbar.setTitle(R.string.lbl_account)
        // The title is set before the toolbar becomes the action bar.
        setSupportActionBar(mBinding!!.toolbar)
        // The up arrow calls onSupportNavigateUp, which closes the screen.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A restored activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, MyAccountFragment.create(), MyAccountFragment.TAG)
                    .commit()
        }
    }

    /**
     * Null until onViewsInitialized has bound the views.
     */
    override fun getToolbar(): Toolbar? = mBinding?.toolbar

    override fun onSupportNavigateUp(): Boolean {
        // Up just finishes this activity and returns to whatever screen opened it.
        finish()
        return true
    }
}
