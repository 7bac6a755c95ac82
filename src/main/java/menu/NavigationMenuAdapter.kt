/*
 * Turns the drawer's item list into RecyclerView rows of two view types. An item's isSeparator
 * flag picks both the layout that is inflated and whether binding is skipped; other rows get their
 * icon and title set on every bind.
 */
package menu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veldato.coco.mvvm.data.model.NavigationMenuItemMVVM
import com.veldato.datausage.R

/**
 * The drawer menu's rows: icon and title for each item, a line for a separator.
 */
class NavigationMenuAdapter(private val items: ArrayList<NavigationMenuItemMVVM>) :
    RecyclerView.Adapter<NavigationMenuAdapter.ItemHolder>() {

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = items.size

    /**
     * The value returned here is the viewType that onCreateViewHolder receives, so ITEM and
     * SEPARATOR must stay distinct.
     */
    override fun getItemViewType(position: Int): Int = if (items[position].isSeparator) SEPARATOR else ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val layout = if (viewType == SEPARATOR) R.layout.mvvm_row_navigation_separator else R.layout.mvvm_row_navigation_item
        return ItemHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = items[position]
        if (item.isSeparator) return
        val icon = holder.itemView.findViewById<ImageView>(R.id.icon_image)
        // Clearing the drawable matters for recycled rows: without it, a row whose item has no
        // icon would keep the icon of the item it showed before.
        if (item.iconRes != null) icon.setImageResource(item.iconRes) else icon.setImageDrawable(null)
        holder.itemView.findViewById<TextView>(R.id.title_label).setText(item.titleRes)
    }

    companion object {
        private const val ITEM = 0
        private const val SEPARATOR = 1
    }
}
