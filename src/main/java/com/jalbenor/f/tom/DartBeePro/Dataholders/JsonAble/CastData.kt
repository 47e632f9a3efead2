/*
 * JSON payload sent to the cast receiver: player number, score card and player count.
 */
package com.jalbenor.f.tom.DartBeePro.Dataholders.JsonAble

data class CastData(val pn : Int, val scData : ScoreCardDataHolder, val amountOfPlayers : Int)
