/*
 * Lists payment channels in a RecyclerView with a single selection. selectedIndex starts at the
 * first channel flagged isDefault, or -1 if none is flagged. A row click moves the selection,
 * redraws the old and new rows, then reports the channel through onItemClick. getSelectedItem
 * reads the current choice through ListUtils.safeGet.
 */
package com.baidu.tzeditor.pay.adpater

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.databinding.PaymentMethodItemLayoutBinding
import com.baidu.tzeditor.base.utils.ListUtils
import com.baidu.tzeditor.pay.bean.PayChannelItem
import com.bumptech.glide.Glide

@StabilityInferred(parameters = 0)
class PaymentMethodAdapter(
    var paymentChannels: List<PayChannelItem>,
    private val onItemClick: (PayChannelItem) -> Unit,
) : RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder>() {

    private var selectedIndex = -1

    init {
        paymentChannels.indexOfFirst { it.isDefault }.also {
            selectedIndex = it
        }
    }

    inner class ViewHolder(
        private val binding: PaymentMethodItemLayoutBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(paymentMethod: PayChannelItem, position: Int) {
            // The listener uses the position captured at bind time.
            binding.root.setOnClickListener {
                selectItem(position)
                onItemClick.invoke(paymentMethod)
            }
            binding.tvPayPlatform.text = paymentMethod.name
            Glide.with(binding.ivPayPlatform.context).load(paymentMethod.iconUrl)
                .into(binding.ivPayPlatform)
            // The checkbox state is read from selectedIndex on every bind, so recycled rows show
            // the current selection.
            binding.ivCheckbox.isSelected = position == getSelectedIndex()
        }

        private fun selectItem(position: Int) {
            // Clicking the row that is already selected redraws nothing, but onItemClick is still
            // called.
            if (getSelectedIndex() != position) {
                notifyItemChanged(getSelectedIndex())
                selectedIndex = position
                notifyItemChanged(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = PaymentMethodItemLayoutBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    fun getSelectedItem(): PayChannelItem? = ListUtils.safeGet(paymentChannels, selectedIndex)

    fun getSelectedIndex(): Int = selectedIndex

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(paymentChannels[position], position)
    }

    /**
     * selectedIndex is not recomputed from isDefault here, so it keeps the same position in the
     * new list.
     */
    fun updateChannels(paymentChannels: List<PayChannelItem>) {
        this.paymentChannels = paymentChannels
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = paymentChannels.size
}
