/*
 * Rows are bound from games by position, and no click changes a game here: every tap, long press
 * and drag-selection step goes to the listener, which is left to change the games and notify the
 * adapter. selectionMode is read only while binding, so rows show or hide their check box, pin and
 * delete buttons only after they are rebound.
 */
package com.jalbenor.f.tom.DartBeePro.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.dragselectrecyclerview.IDragSelectAdapter
import com.jalbenor.f.tom.DartBeePro.AppUtils
import com.jalbenor.f.tom.DartBeePro.model.Game
import com.jalbenor.f.tom.DartsBee.R

/**
 * The statistics games list: one row per X01 leg or cricket game with its players, type, date and
 * result, a pin and a delete button. In selection mode each row shows a check box holding the
 * game's selection mark (isFinished); every action goes to the listener by position.
 */
class GameListAdapter(var games: MutableList<Game>, private val listener: GameActionListener) :
    RecyclerView.Adapter<GameListAdapter.GameViewHolder>(), IDragSelectAdapter {

    var selectionMode: Boolean = false

    interface GameActionListener {
        fun onPinClicked(position: Int)
        fun onDeleteClicked(position: Int)
        fun onItemClicked(position: Int)
        fun onItemLongClicked(position: Int)
        fun onSelectionToggled(position: Int, selected: Boolean)
    }

    inner class GameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val players: TextView = itemView.findViewById(R.id.gamelist_players)
        val type: TextView = itemView.findViewById(R.id.gamelist_type)
        val date: TextView = itemView.findViewById(R.id.gamelist_date)
        val result: TextView = itemView.findViewById(R.id.gamelist_result)
        val pin: ImageButton = itemView.findViewById(R.id.gamelist_pin)
        val delete: ImageButton = itemView.findViewById(R.id.gamelist_delete)
        val check: CheckBox = itemView.findViewById(R.id.gamelist_check)

        init {
            // adapterPosition is NO_POSITION while a row is being removed or is not yet laid out,
            // and taps then do nothing.
            itemView.setOnClickListener { if (adapterPosition != RecyclerView.NO_POSITION) listener.onItemClicked(adapterPosition) }
            itemView.setOnLongClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) listener.onItemLongClicked(adapterPosition)
                // Returning true consumes the long press, so no click follows it.
                true
            }
            // The check box reports an item click, not a toggle; its own visual toggle lasts only
            // until the next bind resets it from isFinished.
            check.setOnClickListener { if (adapterPosition != RecyclerView.NO_POSITION) listener.onItemClicked(adapterPosition) }
            pin.setOnClickListener { if (adapterPosition != RecyclerView.NO_POSITION) listener.onPinClicked(adapterPosition) }
            delete.setOnClickListener { if (adapterPosition != RecyclerView.NO_POSITION) listener.onDeleteClicked(adapterPosition) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_gamelist, parent, false)
        return GameViewHolder(v)
    }

    override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
        val game = games[position]
        val context = holder.itemView.context
        holder.players.text = AppUtils.joinPlayerNames(game, context)
        holder.type.text = game.describeGameType(context)
        holder.date.text = AppUtils.formatShortDate(game.startedAt)
        holder.result.text = game.describe(context)
        holder.pin.isActivated = game.isStarted
        // A pinned game's pin is shown at full opacity and other pins at 0.4, and the description
        // names the action a tap would take.
        holder.pin.alpha = if (game.isStarted) 1f else 0.4f
        holder.pin.contentDescription = context.getString(if (game.isStarted) R.string.gamelist_unpin else R.string.gamelist_pin)
        holder.pin.visibility = if (selectionMode) View.GONE else View.VISIBLE
        holder.delete.visibility = if (selectionMode) View.GONE else View.VISIBLE
        holder.check.visibility = if (selectionMode) View.VISIBLE else View.GONE
        // Set on every bind because holders are reused and would otherwise keep another game's
        // mark.
        holder.check.isChecked = game.isFinished
    }

    override fun getItemCount(): Int = games.size

    override fun setSelected(index: Int, selected: Boolean) {
        // Nothing is stored here; the listener decides what the drag selection changes.
        listener.onSelectionToggled(index, selected)
    }

    /**
     * Every in-range index is selectable; with 5 games that is 0 to 4.
     */
    override fun isIndexSelectable(index: Int): Boolean = index >= 0 && index < games.size
}
