/*
 * Month and year key whose data-class equality groups games by month.
 */
package com.jalbenor.f.tom.DartBeePro.stats.model

data class DartBeeMonth(val monthOfYear: Int, val year: Int)
