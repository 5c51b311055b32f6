/*
 * Splits setup across the fragment lifecycle. onCreate makes the view model, onCreateView inflates
 * the binding through the subclass, and onViewCreated runs the hooks. A view recreated from the
 * back stack therefore reruns the hooks with the same view model.
 */
package cn.veldelor.lib_base.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.viewbinding.ViewBinding

/**
 * The view model is made once per fragment; the binding with each view, after which
 * initView, initData, initObserver run in that order. binding stays readable after onDestroyView.
 */
abstract class BaseFragment<VB : ViewBinding, VM : ViewModel> : Fragment() {

    lateinit var binding: VB
    lateinit var viewModel: VM

    abstract fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    abstract fun createViewModel(): VM

    /**
     * Renamed on the JVM because the viewModel property's getter already takes the name
     * getViewModel; Java code calls requireViewModel().
     */
    @JvmName("requireViewModel")
    fun getViewModel(): VM = viewModel

    open fun initView() {}

    open fun initData() {}

    open fun initObserver() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = createViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = getViewBinding(inflater, container)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        initObserver()
    }
}
