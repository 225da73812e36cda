package com.teltelin.dailyscoop.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.model.response.SwagbucksApps

/**
 * One of the drawer's app lists (Home builds one for the featured apps and one for the rest).
 * A row shows the app's name and its text_two label; a tap reports the row's position in this
 * list and whether the app is featured, which tells Home which of its two lists to index.
 */
class SwagbucksAppsAdapter : RecyclerView.Adapter<SwagbucksAppsAdapter.AppViewHolder>() {

    private val items = ArrayList<SwagbucksApps>()
    private var inflater: LayoutInflater? = null
    private var listener: ClickEventListner? = null

    fun addItems(context: Context, list: List<SwagbucksApps>?, listener: ClickEventListner) {
        inflater = LayoutInflater.from(context)
        this.listener = listener
        items.clear()
        if (list != null) items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        val layoutInflater = inflater ?: LayoutInflater.from(parent.context)
        return AppViewHolder(layoutInflater.inflate(R.layout.item_swagbucks_app, parent, false))
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val app = items[position]
        holder.nameTv.text = app.name ?: ""
        holder.textTwoTv.text = app.text_two ?: ""
    }

    inner class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameTv: TextView = view.findViewById(R.id.app_name_tv)!!
        val textTwoTv: TextView = view.findViewById(R.id.text_two_tv)!!

        init {
            view.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    listener?.onClickView(it, position, items[position].isFeatured)
                }
            }
        }
    }
}
