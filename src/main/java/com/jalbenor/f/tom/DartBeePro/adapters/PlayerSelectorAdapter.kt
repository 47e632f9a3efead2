/*
 * The selection list is the caller's own and is edited in place by spinner picks, drags and
 * swipes, while players is the profile list every spinner offers. Each bind builds a fresh spinner
 * adapter whose entry 0 is the empty slot, so picks map back to profile ids by index. Moves and
 * removals notify only the rows they touch, so slot numbers are rewritten directly on the visible
 * rows. The bot settings dialog is reached through the drag listener's hosting activity.
 */
package com.jalbenor.f.tom.DartBeePro.adapters

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.jalbenor.f.tom.DartBeePro.Activity.game.BaseNewGameActivity
import com.jalbenor.f.tom.DartBeePro.Helpers.DragListener
import com.jalbenor.f.tom.DartBeePro.Helpers.ItemTouchAdapter
import com.jalbenor.f.tom.DartBeePro.Helpers.Selectable
import com.jalbenor.f.tom.DartBeePro.model.GameVariant
import com.jalbenor.f.tom.DartsBee.R
import java.util.Collections

/**
 * The player slots of a new game. Each slot holds a profile id, or null while empty; a row shows
 * the slot's number, a spinner of the profiles, a settings button when the bot is chosen, and a
 * drag handle. Dragging reorders the slots and swiping removes one.
 */
class PlayerSelectorAdapter(
    val selection: MutableList<String?>,
    private val dragListener: DragListener,
    private var players: MutableList<GameVariant>,
    private val recyclerView: RecyclerView
) : RecyclerView.Adapter<PlayerSelectorAdapter.SpinnerViewHolder>(), ItemTouchAdapter {

    class SpinnerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), Selectable {
        val number: TextView = itemView.findViewById(R.id.playerSelectorNumber)
        val spinner: AppCompatSpinner = itemView.findViewById(R.id.playerSelectorSpinner)
        val botSettings: ImageButton = itemView.findViewById(R.id.playerSelectorBotSettings)
        val handle: ImageView = itemView.findViewById(R.id.playerSelectorHandle)
        @JvmField val activeColor: Int = ContextCompat.getColor(itemView.context, R.color.playerSelectorActiveRow)
        @JvmField val idleColor: Int = Color.TRANSPARENT
    }

    fun updatePlayers(players: List<GameVariant>) {
        // Copied, so later edits to the caller's list are not seen until the next update.
        this.players = players.toMutableList()
        notifyDataSetChanged()
    }

    fun refreshNumbers() {
        notifyDataSetChanged()
    }

    fun setSelection(list: List<String?>) {
        // Copied before clearing, so passing the selection list itself does not empty it.
        val newSelection = list.toList()
        selection.clear()
        selection.addAll(newSelection)
        notifyDataSetChanged()
    }

    fun resetSelection() {
        // Leaves the selection as it is; rebinding makes every spinner read its slot again.
        notifyDataSetChanged()
    }

    override fun getItemCount() = selection.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpinnerViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_player_selector, parent, false)
        return SpinnerViewHolder(v)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: SpinnerViewHolder, position: Int) {
        val context = holder.itemView.context
        holder.number.text = (position + 1).toString()

        // Entry 0 is the empty slot; entry i is players[i - 1].
        val labels = listOf(context.getString(R.string.ngp_playerSelection_emptySlot)) + players.map { it.displayName }
        val spinnerAdapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, labels)
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // The previous row's listener is removed first, so resetting the spinner cannot write
        // through it into another slot.
        holder.spinner.onItemSelectedListener = null
        holder.spinner.adapter = spinnerAdapter
        // indexOfFirst gives -1 for an empty slot or an id that no profile has, which lands on
        // entry 0; a slot holding players[2].id selects entry 3.
        holder.spinner.setSelection(players.indexOfFirst { it.id == selection[position] } + 1, false)
        showBotSettings(holder, position)

        holder.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, i: Int, id: Long) {
                // The position is read when the pick happens, because rows move after binding; a
                // removed row or one past the list's end is ignored.
                val slot = holder.adapterPosition
                if (slot == RecyclerView.NO_POSITION || slot >= selection.size) return
                // Entry 0 clears the slot; entry 3 stores players[2].id.
                selection[slot] = if (i == 0) null else players[i - 1].id
                showBotSettings(holder, slot)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        holder.botSettings.setOnClickListener {
            val slot = holder.adapterPosition
            // Found only when the drag listener is a Fragment hosted by a BaseNewGameActivity;
            // otherwise, or when createFragment returns null, the tap shows nothing.
            val activity = (dragListener as? Fragment)?.activity as? BaseNewGameActivity<*>
            if (slot != RecyclerView.NO_POSITION && activity != null) {
                activity.createFragment(slot)?.show(activity.supportFragmentManager, "dartBotDialog")
            }
        }

        // Only pressing the handle starts a drag from it; long presses elsewhere still drag too.
        holder.handle.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) dragListener.onStartDrag(holder)
            // Returning false leaves the touch unconsumed, so other handlers still see it.
            false
        }
    }

    private fun showBotSettings(holder: SpinnerViewHolder, slot: Int) {
        // No match, as for an empty slot, hides the button.
        val chosen = players.find { it.id == selection[slot] }
        holder.botSettings.visibility = if (chosen != null && chosen.isBot) View.VISIBLE else View.GONE
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        Collections.swap(selection, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        // The drag listener hears of the move only after this adapter's list has been swapped.
        dragListener.onItemMove(fromPosition, toPosition)
        renumberVisibleRows()
        return true
    }

    override fun onItemDismiss(position: Int) {
        selection.removeAt(position)
        notifyItemRemoved(position)
        renumberVisibleRows()
    }

    // Moves and removals rebind no rows, so the shown numbers are put right here.
    private fun renumberVisibleRows() {
        for (i in 0 until recyclerView.childCount) {
            // Assumes every child of the RecyclerView holds a row of this adapter.
            val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i)) as SpinnerViewHolder
            val slot = holder.adapterPosition
            if (slot != RecyclerView.NO_POSITION) holder.number.text = (slot + 1).toString()
        }
    }
}
