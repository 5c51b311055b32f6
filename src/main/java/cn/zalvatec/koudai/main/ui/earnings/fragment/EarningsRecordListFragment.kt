/*
 * Shows one list of earnings records, either coin or cash, and pages it from the view model's
 * LiveData. The record type comes in as a Serializable argument set by newInstance. initData reads
 * the type and calls loadData, which sets up load-more on the RecyclerView, starts a refreshing
 * load and observes the records, loading, error and pagination streams. Load-more and retry calls
 * go back to the view model method that matches the type. onDestroyView releases the pagination
 * helpers attached to the list.
 */
package cn.zalvatec.koudai.main.ui.earnings.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import cn.veldelor.lib_base.ui.BaseFragment
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.views.releasePagination
import cn.veldelor.lib_base.views.setOnLoadMoreListener
import cn.veldelor.lib_base.views.setPaginationError
import cn.veldelor.lib_base.views.setPaginationHasMore
import cn.veldelor.lib_base.views.setPaginationLoading
import cn.zalvatec.koudai.databinding.FragmentEarningsRecordListBinding
import cn.zalvatec.koudai.main.ui.earnings.adapter.EarningsRecordAdapter
import cn.zalvatec.koudai.main.ui.earnings.model.EarningsRecordItem
import cn.zalvatec.koudai.main.ui.earnings.vm.EarningsRecordListViewModel

class EarningsRecordListFragment : BaseFragment<FragmentEarningsRecordListBinding,EarningsRecordListViewModel>(){

    private lateinit var adapter: EarningsRecordAdapter
    /**
     * Defaults to COIN, which is kept when the argument is missing or is not a RecordType.
     */
    private var recordType: EarningsRecordItem.RecordType = EarningsRecordItem.RecordType.COIN

    companion object {
        private const val ARG_RECORD_TYPE = "record_type"

        fun newInstance(recordType: EarningsRecordItem.RecordType): EarningsRecordListFragment {
            return EarningsRecordListFragment().apply {
                arguments = Bundle().apply {
                    // The enum is stored as Serializable in the arguments Bundle, so the type is
                    // kept when the fragment is recreated from its arguments.
                    putSerializable(ARG_RECORD_TYPE, recordType)
                }
            }
        }
    }

    override fun initData() {
        super.initData()
        // The safe cast turns a missing or wrong-typed value into null, and the elvis then keeps
        // the current value.
        recordType = arguments?.getSerializable(ARG_RECORD_TYPE) as? EarningsRecordItem.RecordType
            ?: recordType

        loadData()
    }

    override fun initView() {
        super.initView()
        adapter = EarningsRecordAdapter()
        binding.rvRecords.layoutManager = LinearLayoutManager(requireContext())
        binding.rvRecords.adapter = adapter
    }

    /**
     * Needs binding and adapter to exist already: setupPagination touches binding.rvRecords at
     * once, and the observers write into adapter.
     */
    fun loadData() {
        when (recordType) {
            EarningsRecordItem.RecordType.COIN -> {
                setupPagination()
                viewModel.loadCoinFlow(refresh = true)
                viewModel.coinRecords.observe(viewLifecycleOwner) { records ->
                    adapter.setList(records)
                }
                viewModel.loading.observe(viewLifecycleOwner) { isLoading ->
                    binding.rvRecords.setPaginationLoading(isLoading!!)
                }
                viewModel.errorMessage.observe(viewLifecycleOwner) { error ->
                    error?.let {
                        LogCatUtils.e("EarningsRecordListFragment", it)
                        // Each error is logged and then shown on the list with a retry action.
                        // Retry runs a refreshing coin load from the start, not another load-more.
                        binding.rvRecords.setPaginationError(it) { reloadCoinFlow() }
                    }
                }
            }
            EarningsRecordItem.RecordType.CASH -> {
                setupPagination()
                viewModel.loadCashFlow(refresh = true)
                viewModel.cashRecords.observe(viewLifecycleOwner) { records ->
                    adapter.setList(records)
                }
                viewModel.loading.observe(viewLifecycleOwner) { isLoading ->
                    binding.rvRecords.setPaginationLoading(isLoading!!)
                }
                viewModel.errorMessage.observe(viewLifecycleOwner) { error ->
                    error?.let {
                        LogCatUtils.e("EarningsRecordListFragment", it)
                        // Same as the coin branch, but retry starts a refreshing cash load.
                        binding.rvRecords.setPaginationError(it) { reloadCashFlow() }
                    }
                }
            }
        }
    }

    private fun setupPagination() {
        binding.rvRecords.setOnLoadMoreListener {
            loadMoreRecords()
        }
        // The loading observer and this pagination observer both call setPaginationLoading on the
        // same list.
        viewModel.paginationState.observe(viewLifecycleOwner) { pagination ->
            binding.rvRecords.setPaginationHasMore(pagination.hasMore)
            binding.rvRecords.setPaginationLoading(pagination.isLoadingMore)
        }
    }

    /**
     * recordType is set once in initData, so every load-more call goes to the same flow as the
     * first load.
     */
    private fun loadMoreRecords() {
        when (recordType) {
            EarningsRecordItem.RecordType.COIN -> {
                viewModel.loadMoreCoinFlow()
            }
            EarningsRecordItem.RecordType.CASH -> {
                viewModel.loadMoreCashFlow()
            }
        }
    }

    private fun reloadCoinFlow() {
        viewModel.loadCoinFlow(refresh = true)
    }

    private fun reloadCashFlow() {
        viewModel.loadCashFlow(refresh = true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the pagination helpers from the RecyclerView when the fragment's view is torn
        // down.
        binding.rvRecords.releasePagination()
    }

    override fun createViewModel(): EarningsRecordListViewModel {
        // Built with no arguments, so the view model learns the record type only from which load
        // methods the fragment calls.
        return EarningsRecordListViewModel()
    }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentEarningsRecordListBinding {
        // attachToRoot is false because the fragment framework adds the returned view to its
        // container.
        return FragmentEarningsRecordListBinding.inflate(inflater, container,false)
    }
}
