package com.teltelin.dailyscoop.security

import android.content.Context
import android.os.AsyncTask
import com.iovation.mobile.android.FraudForceManager

/**
 * FraudForceManager.getInstance.getBlackbox(context) is a synchronous method call.
 * This class is a wrapper to run this code in AsyncTask
 * and the result returned via the onComplete abstract method.
 */
abstract class BlackBox(private val mContext: Context){
    fun doIt(){
        BlackboxTask().execute()
    }

    private inner class BlackboxTask: AsyncTask<Void?, Void?, String>() {
        override fun doInBackground(vararg voids: Void?): String {
            return FraudForceManager.getInstance().getBlackbox(mContext)
        }

        override fun onPostExecute(blackbox: String) {
            onComplete(blackbox)
        }
    }

    abstract fun onComplete(blackbox: String)
}
