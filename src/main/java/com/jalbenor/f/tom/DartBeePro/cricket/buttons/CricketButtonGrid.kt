/*
 * Builds a grid of CricketButton views with one column per player and one row per entry of
 * buttonScores, then adds a bar row underneath with next-turn, undo, double and triple buttons. A
 * tap on a score button runs checks that store a result code in activity.gm.index. Valid taps
 * apply the dart in a realm transaction, and the code then picks the sound, dialog or toast.
 * Buttons are stored in buttonViews by (column, score), which every later update method uses to
 * look them up. multbuttonMan is assigned at the end of init, before any click can read it.
 */
package com.jalbenor.f.tom.DartBeePro.cricket.buttons

import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.gridlayout.widget.GridLayout
import com.google.android.material.button.MaterialButton
import com.jalbenor.f.tom.DartBeePro.Activity.CricketActivity
import com.jalbenor.f.tom.DartBeePro.CustomViews.CricketButton
import com.jalbenor.f.tom.DartBeePro.Helpers.toast.ToastManager
import com.jalbenor.f.tom.DartBeePro.rules.GameMode.ApplyInputTransaction
import com.jalbenor.f.tom.DartBeePro.model.Round
import com.jalbenor.f.tom.DartBeePro.multiplier.MultButtonManager
import com.jalbenor.f.tom.DartsBee.R

class CricketButtonGrid(private val grid: GridLayout,
                        private val columnCount: Int,
                        val buttonScores: List<Int>,
                        val activity: CricketActivity,
                        private val savedInstanceState: Bundle?)
{
	/**
	 * Lookups with !! throw if a (pn, score) pair was never added, for example a score that is not
	 * in buttonScores.
	 */
	private val buttonViews = mutableMapOf<ButtonLocation,CricketButton>()
	/**
	 * Equality and hash use only pn and score, so a freshly built key finds the stored button.
	 */
	class ButtonLocation(val pn: Int, val score: Int)
	{
		override fun equals(other: Any?): Boolean
		{
			if (this === other) return true
			if (other !is ButtonLocation) return false
			
			if (this.pn != other.pn) return false
			if (this.score != other.score) return false
			
			return true
		}
		override fun hashCode(): Int
		{
			var result = pn
			// Example: pn=1, score=20 gives 31*1+20 = 51.
			result = 31 * result + score
			return result
		}
		override fun toString(): String { return "ButtonLocation(pn=$pn, score=$score)" }
	}
	
	val baseHandler = Handler()
	lateinit var multbuttonMan : MultButtonManager
	init
	{
		// The score columns are added first, so the bar row below is placed at grid.rowCount,
		// underneath them, and spans every column.
		grid.columnCount = columnCount
		for(c in 0 until columnCount)
		{
			addColumnButtons(c)
		}
		
		val buttonRow = activity.layoutInflater.inflate(R.layout.cricket_button_row, grid, false)
		buttonRow.layoutParams = GridLayout.LayoutParams(GridLayout.spec(grid.rowCount, 1f),
		                                                 GridLayout.spec(0, grid.columnCount, 1f))
		// Zero size together with weight 1f lets GridLayout share the free space by weight.
		buttonRow.layoutParams.width = 0
		buttonRow.layoutParams.height = 0
		grid.addView(buttonRow)
		
		buttonRow.findViewById<Button>(R.id.cricket_button_bar_next_turn).setOnClickListener {
			// The previous player is captured before advance() so that the old column can be reset
			// and animated.
			val oldPn = activity.gm.game.currentTurn
			if( activity.gm.advance() )
			{
				activity.scm?.highlightPlayer(activity.gm.game.currentTurn)
				activity.bm.highlightPlayer(activity.gm.game.currentTurn)
				activity.bm.updateTurnScores(activity.gm.lastOpenTurn())
				activity.bm.resetPlayerButtons(oldPn)
				activity.bm.showNextTurnAnimation(oldPn)
				activity.updateNextTurnButton()
				
				// This is the number of expandedScores in the final turn when that turn is closed,
				// and 0 otherwise.
				val clicked = activity.gm.game.turns.last(null)?.takeIf { it.isClosed }?.expandedScores?.size ?: 0
				activity.myAdProvider.shouldShowAd(activity.gm.game.currentTurn, activity.gm.game.playerCount,clicked,activity.gm.game.isDecided)
			}
		}
		buttonRow.findViewById<Button>(R.id.cricket_button_bar_undo).setOnClickListener {
			activity.gm.undo()
			activity.refresh()
		}
		
		lateinit var doubleButton : MaterialButton
		lateinit var tripleButton : MaterialButton
		
		// this one doesn't have a swipe button, so nothing.setOnTouchListener
		doubleButton = buttonRow.findViewById(R.id.cricket_button_bar_double)
		tripleButton = buttonRow.findViewById(R.id.cricket_button_bar_triple)
		
		// No swipe view is passed, only the double and triple buttons.
		multbuttonMan = MultButtonManager(null, doubleButton, tripleButton, activity,savedInstanceState)
	}
	
	private fun addColumnButtons(pn: Int)
	{
		// calculate button size
		val displayMetrics = activity.resources.displayMetrics
		val dpHeight = displayMetrics.heightPixels / displayMetrics.density
		val dpWidth = displayMetrics.widthPixels / displayMetrics.density
		// Example: a height of 700dp with 7 scores gives 700/8 = 87.5, which is above 80, so the
		// large style 1 is used.
		val large = dpHeight/(buttonScores.size+1) > 80f
		
		for(i in buttonScores.indices)
		{
			val button = CricketButton(activity, buttonScores[i], if(large) 1 else 0)
			
			button.layoutParams = GridLayout.LayoutParams(GridLayout.spec(i, 1f), GridLayout.spec(pn, 1f))
			button.layoutParams.width = 0
			button.layoutParams.height = 0
			
			// The row index is captured so each listener reads its own score.
			val scoreIndex = i
			// set onClick to button
			button.findViewById<ProgressBar>(R.id.cricket_button_progressBar).setOnClickListener { v ->
				val score = buttonScores[scoreIndex]
				
				//region ========== onClick ==========
				val mult = multbuttonMan.selectedMult
				// Result codes: 0 scored, 1 game decided or won, 2 not this player's turn, 3
				// closed, 4 max darts, 5 triple bull. The when block below handles each of them.
				val manager = activity.gm;
				
				val oldPlayer = manager.game.currentTurn
				val skippedPlayers = mutableListOf<Int>()
				
				// Triple bull is rejected before any turn or game-state check.
				if(score == 25 && mult == 3)
				{
					manager.index = 5
				}
				else if(pn == manager.game.currentTurn || !manager.enabled) // correct player's turn
				{
					// A decided game accepts no more darts.
					if(manager.game.isDecided)
					{
						manager.index = 1
					}
					else
					{
						// The marks map must hold this score, otherwise !! throws.
						val marks = manager.marksForPlayer(pn)[score]!!
						
						// With 3 or more marks the target is closed, and canHit decides whether it
						// still scores.
						if(marks >= 3 && !manager.canHit(pn,score))
						{
							manager.index = 3 // can't score - it's closed
						}
						else
						{
							val lastTurn = manager.lastOpenTurn()
							// Three darts block further input, unless manager.enabled is false and
							// the column belongs to another player.
							if (lastTurn != null && lastTurn.darts.size >= 3 && (manager.enabled || manager.game.currentTurn == pn))
							{
								manager.index = 4
							} // cant score when max darts reached, unless scoring for another player
							else
							{
								// advance turn if necessary
								// pn = player number = column
								while (manager.game.currentTurn != pn && skippedPlayers.size < manager.game.playerCount)
								{
									// advance the turn
									skippedPlayers.add(manager.game.currentTurn)
									// This advances until the tapped column's turn. The size bound
									// stops it after playerCount steps even if that turn is never
									// reached.
									manager.advance()
								}
								
								// make the actual score (realm stuff)
								manager.realm.executeTransaction(ApplyInputTransaction(manager, score, mult, pn))
								
								// After the dart is applied, a finishing turn sets the winner and
								// switches the code to 1.
								if(manager.isFinishingTurn(manager.game.currentTurn))
								{
									manager.setWinner(manager.game.currentTurn)
									manager.index = 1
								}
								else manager.index = 0
							}
						}
					}
				}
				else // another player's turn - ignore/warn
				{
					manager.index = 2
				}
				//endregion
				
				activity.bm.showSkippedTurns(skippedPlayers.toList())
				// Each skipped player gets an ad check with 0 darts and has their marks reset.
				for(skippedPn in skippedPlayers)
				{
					activity.myAdProvider.shouldShowAd(skippedPn, manager.game.playerCount, 0, manager.game.isDecided)
					activity.bm.resetPlayerButtons(skippedPn)
				}
				// Highlighting changes only when the tapped column differs from the player whose
				// turn it was before the tap.
				if(oldPlayer != pn)
				{
					activity.scm?.highlightPlayer(activity.gm.game.currentTurn)
					activity.bm.highlightPlayer(activity.gm.game.currentTurn)
				}
				
				//region ========== display changes ==========
				val hitsByPlayer = manager.hitsByPlayer(score)
				
				// A player with no recorded hits on this score gets 0.
				activity.bm.setButtonScored(pn,score,hitsByPlayer[pn]?:0)
				activity.updateScoreCard()
				activity.bm.updateTurnScores(manager.lastOpenTurn())
				activity.updateNextTurnButton()
				
				when (manager.index)
				{
					0 -> activity.replaySound()
					1 -> activity.showWinDialog(manager.playerNames()[pn])
					2 ->
						activity.toastMan.showResource(R.string.cricket_toast_not_your_turn,
						                                   ToastManager.Duration.MEDIUM)
					3 ->
					{
						// Game mode 3 shows its own closed message with a shorter duration.
						if(activity.gm.game.gameMode == 3) activity.toastMan.showResource(R.string.tactics_toast_closed, ToastManager.Duration.SHORTEST)
						else activity.toastMan.showResource(R.string.cricket_toast_closed, ToastManager.Duration.SHORT)
					}
					4 -> activity.toastMan.showResource(R.string.cricket_toast_max_darts_reached, ToastManager.Duration.MEDIUM)
					5 -> activity.toastMan.showResource(R.string.main_toast_triplebull, ToastManager.Duration.SHORTEST)
				}
				
				// The multiplier returns to single after every tap, including rejected ones.
				multbuttonMan.selectMult(1,true)
				//endregion
			}
			
			grid.addView(button, button.layoutParams)
			val key = ButtonLocation(pn, buttonScores[i])
			buttonViews[key] = button
		}
	}
	fun setButtonScored(pn: Int, score: Int, clicks: Int){ buttonViews[ButtonLocation(pn,score)]!!.setScored(clicks) }

	/**
	 * This sets the per-turn mark count on one button, while setButtonScored sets its scored
	 * state.
	 */
	private fun setButtonMarks(pn: Int, score: Int, clicks: Int){ buttonViews[ButtonLocation(pn,score)]!!.setAmountClicked(clicks) }
	
	fun highlightPlayer(p: Int)
	{
		for((bl,btn) in buttonViews)
		{
			// Only the given column is active and every other button is made inactive.
			if(bl.pn==p) btn.setActive()
			else btn.setInactive()
		}
	}
	
	fun updateTurnScores(currentTurn: Round?)
	{
		if(currentTurn != null)
		{
			// Example: expandedScores [20,20,19] groups to {20:2, 19:1} in the column
			// currentTurn.number. Scores absent from the turn are left unchanged.
			for((score,occurrences) in currentTurn.expandedScores.groupBy { it }.mapValues { it.value.size })
				setButtonMarks(currentTurn.number,score,occurrences)
		}
	}
	
	fun resetPlayerButtons(pn: Int)
	{
		for(score in buttonScores)
			// This clears the turn marks for every score in one column.
			buttonViews[ButtonLocation(pn,score)]!!.setAmountClicked(0)
	}
	
	fun showNextTurnAnimation(oldPn: Int)
	{
		val frameLayout = activity.findViewById<FrameLayout>(R.id.cricket_frame_layout)
		
		// Example: a 900px grid with 3 columns gives 300, so oldPn 2 places the overlay at x=600.
		val colWidth = grid.width.toFloat()/columnCount
		val textView = TextView(activity)
		// The height leaves out the height of the first stored button, and first() throws if no
		// buttons exist.
		textView.layoutParams = FrameLayout.LayoutParams(colWidth.toInt(), frameLayout.height - buttonViews.entries.first().value.height)
		frameLayout.addView(textView)
		textView.bringToFront()
		textView.gravity = Gravity.CENTER
		textView.typeface = ResourcesCompat.getFont(activity,R.font.roboto_condensed_bold)
		textView.setBackgroundColor(ContextCompat.getColor(activity,R.color.cricket_next_turn_animation_color))
		textView.text = activity.getString(R.string.cricket_next_turn_indicator)
		textView.setTextColor(ContextCompat.getColor(activity,R.color.maxContrastTextColor))
		textView.textSize = 24f
		textView.x = colWidth*oldPn
		
		val animation = AlphaAnimation(0f, 1f)
		animation.setAnimationListener(NextTurnAnimationListener(animation,frameLayout,textView))
		animation.interpolator = DecelerateInterpolator(6f)
		// The view fades in over 800ms and then reverses once, for about 1600ms in total. The
		// listener swaps the interpolator and removes the view at the end.
		animation.duration = 800
		animation.repeatCount = 1
		animation.repeatMode = Animation.REVERSE
		textView.startAnimation(animation)
	}
	
	fun showSkippedTurns(skippedPns: List<Int>)
	{
		// Animations are staggered by 500ms each: the first starts at once, the second at 500ms,
		// and so on.
		for((i,pn) in skippedPns.withIndex()) baseHandler.postDelayed({showNextTurnAnimation(pn)}, i*500L)
	}
}
