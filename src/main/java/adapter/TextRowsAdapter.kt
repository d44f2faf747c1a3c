/*
 * Binds each row, a list of strings, in order to the four fixed TextViews of row_lines. Lines the
 * row has no string for are hidden. The tapped row's adapter position goes to the callback given
 * at construction.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrivan.mdvrfms.R

/**
 * Rows of up to four text lines (row_lines), for the Trips and TMStatus lists; a tap reports the
 * row's position.
 */
class TextRowsAdapter(var rows: List<List<String>>, private val onClick: (Int) -> Unit = {}) :
    RecyclerView.Adapter<TextRowsAdapter.RowHolder>() {

    private val lineIds = intArrayOf(R.id.row_line1, R.id.row_line2, R.id.row_line3, R.id.row_line4)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_lines, parent, false))

    override fun getItemCount() = rows.size

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        lineIds.forEachIndexed { i, id ->
            val line = holder.itemView.findViewById<TextView>(id)
            line.text = rows[position].getOrNull(i)
            // A row of two strings shows lines one and two and sets three and four to GONE, so
            // they take no space. Strings past the fourth are not shown.
            line.visibility = if (i < rows[position].size) View.VISIBLE else View.GONE
        }
        holder.itemView.setOnClickListener { onClick(holder.adapterPosition) }
    }

    class RowHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
