package com.jalbenor.f.tom.DartBeePro.Helpers

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.api.client.http.FileContent
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList
import java.io.FileOutputStream
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The Drive v3 calls of the backup screen. Each runs on a background thread and returns a Play
 * services Task, whose listeners run on the main thread.
 */
class DriveService(private val drive: Drive) {
    private val executor: Executor = Executors.newSingleThreadExecutor()

    /** The files the app can see, with the fields the backup list shows. */
    fun listFiles(): Task<FileList> = Tasks.call(executor) {
        drive.files().list()
                .setSpaces("drive")
                .setQ("trashed = false")
                .setFields("files(id, name, size, createdTime)")
                .execute()
    }

    /** The id of the folder with this name, or null when there is none. */
    fun findFolder(name: String): Task<String?> = Tasks.call(executor) {
        drive.files().list()
                .setSpaces("drive")
                .setQ("mimeType = '$FOLDER_MIME' and name = '${quote(name)}' and trashed = false")
                .setFields("files(id, name)")
                .execute()
                .files?.firstOrNull()?.id
    }

    /** Makes a folder with this name and returns its id. */
    fun createFolder(name: String): Task<String?> = Tasks.call(executor) {
        val metadata = File().setName(name).setMimeType(FOLDER_MIME)
        drive.files().create(metadata).setFields("id").execute()?.id
    }

    /** Uploads the file into the folder as a new Drive file under the same name. */
    fun uploadFile(file: java.io.File, mimeType: String, folderId: String): Task<File> = Tasks.call(executor) {
        val metadata = File().setName(file.name).setMimeType(mimeType).setParents(listOf(folderId))
        drive.files().create(metadata, FileContent(mimeType, file))
                .setFields("id, name, size, createdTime")
                .execute()
    }

    /** Puts the content of the Drive file in place of the target file, once all of it has come. */
    fun downloadFile(target: java.io.File, fileId: String): Task<Void?> = Tasks.call(executor) {
        val partial = java.io.File(target.path + ".download")
        FileOutputStream(partial).use { drive.files().get(fileId).executeMediaAndDownloadTo(it) }
        if (!partial.renameTo(target)) throw java.io.IOException("Cannot replace $target")
        null
    }

    private fun quote(value: String) = value.replace("\\", "\\\\").replace("'", "\\'")

    companion object {
        const val FOLDER_MIME = "application/vnd.google-apps.folder"
    }
}
