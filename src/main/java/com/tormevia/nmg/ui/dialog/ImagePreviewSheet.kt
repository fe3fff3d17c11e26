package com.tormevia.nmg.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.model.NmgMessageEvent
import com.tormevia.nmg.model.magazine.Image
import com.tormevia.nmg.utils.CacheHelper
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * The catalogue of a magazine issue: every page as a thumbnail (the cached file when there is one,
 * else the page's url). Choosing a page posts CatalogueSelectEvent with its index and closes the sheet.
 * Arguments: DATA_IMAGES (the pages), DATA_FOLDER (cache folder name), DATA_SELECTED_INDEX.
 */
class ImagePreviewSheet : BottomSheetDialogFragment() {

    val dialogTag = "ImagePreviewSheet"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val images = requireArguments().getParcelableArrayList<Image>("DATA_IMAGES") ?: arrayListOf()
        val folder = CacheHelper.getInstance().getFolder(requireArguments().getString("DATA_FOLDER") ?: "")
        val selected = requireArguments().getInt("DATA_SELECTED_INDEX")
        val recyclerView = RecyclerView(inflater.context)
        recyclerView.layoutManager = GridLayoutManager(inflater.context, 3)
        recyclerView.adapter = object : BaseQuickAdapter<Image, BaseViewHolder>(R.layout.item_magazine_catalogue, images.toMutableList()) {
            override fun convert(holder: BaseViewHolder, item: Image) {
                val index = getItemPosition(item)
                holder.getView<TextView>(R.id.page).text = (index + 1).toString()
                holder.itemView.isSelected = index == selected
                val file = File(folder, item.fileName)
                Glide.with(holder.itemView).load(if (file.length() > 0) file else item.image.url)
                    .into(holder.getView<ImageView>(R.id.thumb))
                holder.itemView.setOnClickListener {
                    EventBus.getDefault().post(NmgMessageEvent.CatalogueSelectEvent(index))
                    dismiss()
                }
            }
        }
        recyclerView.scrollToPosition(selected)
        return recyclerView
    }
}
