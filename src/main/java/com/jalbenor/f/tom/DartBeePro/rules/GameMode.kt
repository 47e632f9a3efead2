/*
 * Holds the rules that every cricket variant shares and the Realm writes that drive a game. A
 * throw comes in through ApplyInputTransaction, which adds a dart to the open round and calls the
 * subclass hooks adjustAmount, canHit and recordHit. The undo method takes back the last dart or
 * reopens the last round, and reaches removeHits through applyInput. Marks are recounted from the
 * stored darts of each round on every call. The advance method moves game.currentTurn round-robin
 * over the players.
 */
package com.jalbenor.f.tom.DartBeePro.rules

import com.jalbenor.f.tom.DartBeePro.model.CricketGame
import com.jalbenor.f.tom.DartBeePro.model.Hit
import com.jalbenor.f.tom.DartBeePro.model.Round2
import com.jalbenor.f.tom.DartBeePro.model.Round
import io.realm.Realm

abstract class GameMode(val game: CricketGame, val enabled: Boolean) {
    val realm = game.realm

    val indices = 0 until game.playerCount

    var index = 0

    /** 全員のスコアを取得 */
    fun totalScores() = indices.map { marksForPlayer(it).values.sum() }

    /** 今ターン */
    fun currentTurn(): Round {
        // Reuses the last round if it is still open. Otherwise it creates a round for
        // game.currentTurn that starts from the previous round's totals, or from all zeros for the
        // first round. It creates a Realm object, so it must run inside a write transaction.
        val last = game.turns.last(null)
        if (last != null && !last.isClosed) {
            return last
        }
        val res = realm.createObject(Round::class.java)
        val scores = if (last != null) last.scoreValues!! else indices.map { 0 }
        res.setNumberAndScores(game.currentTurn, scores)
        game.turns.add(res)
        return res
    }

    /** 次のターンに進める */
    fun advance(): Boolean {
        if (game.isDecided()) {
            return false
        }
        realm.executeTransaction(object : Realm.Transaction {
            override fun execute(realm: Realm) {
                // Closes the open round, creating one first if none is open, then passes play on.
                // With 3 players, player 2 wraps round to 0.
                currentTurn().isClosed = true
                game.currentTurn = game.currentTurn + 1
                if (game.currentTurn >= game.playerCount) {
                    game.currentTurn = 0
                }
            }
        })
        return true
    }

    /** 指定プレイヤーの各ナンバーのマーク数を取得 */
    fun marksForPlayer(player: Int): Map<Int, Int> {
        // Counts the player's marks on each number in play. Numbers they never hit map to 0, and
        // groupBy collapses duplicate numbers.
        val rounds = game.turns.filter { it.number == player }.flatMap { it.expandedScores }
        return game.numbersInPlay.groupBy { it }.mapValues { (score, _) ->
            rounds.count { it == score }
        }
    }

    /** 各プレイヤーが指定ナンバーに入れた数を取得 */
    fun hitsByPlayer(score: Int): Map<Int, Int> {
        val result = mutableMapOf<Int, Int>()
        for (i in 0 until game.playerCount) {
            result[i] = game.turns.filter { it.number == i }.flatMap { it.expandedScores }.count { it == score }
        }
        return result
    }

    /** プレイ中のターン */
    fun lastOpenTurn(): Round? = game.turns.last(null)?.takeIf { !it.isClosed }

    /** 直前の入力を取り消す */
    fun undo() {
        fun previousPlayer() {
            game.currentTurn--
            if (game.currentTurn < 0) {
                game.currentTurn = game.playerCount - 1
            }
        }
        if (game.turns.size == 0) {
            return
        }
        val turn = game.turns.last()!!
        // A closed last round is reopened and play goes back one player. Otherwise the last dart's
        // points are taken back, and once the round has no darts left the round itself is deleted.
        realm.beginTransaction()
        if (turn.isClosed) {
            turn.isClosed = false
            previousPlayer()
        } else {
            if (turn.darts.size > 0) {
                val input = turn.darts.last()!!
                applyInput(turn.number, input)
                turn.clearDarts()
            }
            if (turn.darts.size == 0) {
                game.turns.removeAt(game.turns.size - 1)
                turn.clear()
            }
        }
        realm.commitTransaction()
    }

    /** 最後のターンの各プレイヤーの値をリストで取得 */
    fun lastTurnValues(): List<Int> {
        return indices.map {
            // Missing rounds or short score lists read as 0, so a game with no rounds yields one
            // zero per player.
            game.turns.lastOrNull()?.scoreValues?.getOrNull(it) ?: 0
        }
    }

    fun playerNames() = game.players.map { it.name }

    fun isTurnComplete() = game.turns.lastOrNull()?.takeIf { !it.isClosed }?.run { darts.size == 3 } ?: false

    /**　勝者のIndexを設定 */
    fun setWinner(i: Int) {
        realm.executeTransaction(object : Realm.Transaction {
            override fun execute(realm: Realm) {
                game.winner = i
            }
        })
    }

    /** 入力を取り消し、加算された点数を戻す */
    private fun applyInput(targetIndex: Int, input: Hit) {
        val marks = marksForPlayer(targetIndex)
        val lastRound = game.turns.last()!!
        assert(lastRound.number == targetIndex)
        // Walks the mark count down over the dart's marks and takes back points only while the
        // count is above 3. With 5 marks and a count of 2, both marks are removed; with 4, only
        // one. Throws if the value is not a number in play.
        var mark = marks[input.value]!!
        for (i in 0 until input.count) {
            if (mark > 3) {
                removeHits(targetIndex, input.value, lastRound)
            }
            mark -= 1
        }
    }

    class UndoTransaction(val mode: GameMode) : Realm.Transaction {
        override fun execute(realm: Realm) {
            mode.game.winner = -1
        }
    }

    /**
     * Hook that changes how many marks a dart counts for. By default the thrown amount is kept.
     */
    open fun adjustAmount(turn: Round, score: Int, amount: Int): Int = amount

    abstract fun isFinishingTurn(targetIndex: Int): Boolean

    class ResetTransaction(val mode: GameMode) : Realm.Transaction {
        override fun execute(realm: Realm) {
            mode.game.clear()
        }
    }

    class ApplyInputTransaction(val mode: GameMode, private val input: Int, private val count: Int, val targetIndex: Int) : Realm.Transaction {
        override fun execute(realm: Realm) {
            val currentTurn = mode.currentTurn()
            val dart = realm.createObject(Hit::class.java)
            dart.setValueAndCount(input, mode.adjustAmount(currentTurn, input, count))
            val marks = mode.marksForPlayer(targetIndex)
            val lastRound = mode.game.turns.last()!!
            assert(lastRound.number == targetIndex)
            // Counts from the player's marks before this dart, which is added only at the end.
            // With 2 marks and a triple, the first mark closes the number and the next two score
            // if canHit allows.
            var mark = marks[dart.value]!!
            for (i in 0 until dart.count) {
                if (mark >= 3 && mode.canHit(targetIndex, dart.value)) {
                    mode.recordHit(targetIndex, dart.value, lastRound)
                }
                mark += 1
            }
            currentTurn.addDart(dart)
        }
    }

    abstract fun canHit(targetIndex: Int, score: Int): Boolean

    abstract fun removeHits(targetIndex: Int, scoreValue: Int, lastRound: Round)

    abstract fun recordHit(targetIndex: Int, scoreValue: Int, lastRound: Round)

    abstract fun findWinner(): Round2?
}
