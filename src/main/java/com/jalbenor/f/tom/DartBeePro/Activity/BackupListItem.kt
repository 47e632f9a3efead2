/*
 * Immutable record of one backup: its identifier, a date that may be null, and its file size.
 */
package com.jalbenor.f.tom.DartBeePro.Activity

import java.util.Date

data class BackupListItem(val id: String,
                          val date: Date?,
                          val fileSize: Long)
