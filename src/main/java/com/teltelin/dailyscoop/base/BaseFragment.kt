/*
 * Inflates the subclass's layout through data binding and hands the binding to onViewsInitialized
 * once the view exists. The binding is kept only between onCreateView and onDestroyView, and the
 * host is kept as FragmentListener only while attached.
 */
package com.teltelin.dailyscoop.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    /**
     * The host activity, when it is a FragmentListener.
     */
    var mListener: FragmentListener? = null

    private var mBinding: ViewDataBinding? = null

    abstract fun getLayoutId(): Int

    abstract fun onViewsInitialized(binding: ViewDataBinding, view: View)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentListener) mListener = context
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        val binding: ViewDataBinding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        mBinding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The binding was stored by onCreateView, which runs just before this callback.
        onViewsInitialized(mBinding!!, view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here stops it from holding the old view hierarchy while the
        // fragment outlives its view.
        mBinding = null
    }
}
