// Stand-in for the FilePicker library's FilePickerActivity (com.jaiselrahman.filepicker, not served
// here): lists the image files under Environment.getExternalStorageDirectory() (walked recursively,
// sorted by path) in a ListView built in code. A click returns RESULT_OK with the file as a
// one-element "MEDIA_FILES" list; Back leaves the default RESULT_CANCELED. Only images are listed
// (audio is not), and image capture is not offered.
package com.jaiselrahman.filepicker.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.widget.ArrayAdapter
import android.widget.ListView
import com.jaiselrahman.filepicker.config.Configurations
import com.jaiselrahman.filepicker.model.MediaFile
import java.io.File

class FilePickerActivity : Activity() {
    private lateinit var configs: Configurations
    private lateinit var listView: ListView
    private var files: List<File> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        configs = intent.getParcelableExtra(CONFIGS) ?: Configurations.Builder().build()
        listView = ListView(this).apply {
            tag = "files"
            setOnItemClickListener { _, _, position, _ -> pick(files[position]) }
        }
        setContentView(listView)
        val permission = if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES
        else Manifest.permission.READ_EXTERNAL_STORAGE
        if (configs.checkPermission && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(permission), 1) // the list is reloaded when the answer comes
        }
        load()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        load()
    }

    private fun load() {
        @Suppress("DEPRECATION")
        val root = Environment.getExternalStorageDirectory()
        files = if (!configs.showImages) emptyList() else root.walkTopDown()
            .filter { it.isFile && it.extension.lowercase() in IMAGE_EXTENSIONS }
            .filter { !configs.skipZeroSizeFiles || it.length() > 0 }
            .sortedBy { it.path }
            .toList()
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, files.map { it.name })
    }

    private fun pick(file: File) {
        val data = Intent().putParcelableArrayListExtra(MEDIA_FILES, arrayListOf(MediaFile(file.path, file.name, file.length())))
        setResult(RESULT_OK, data)
        finish()
    }

    companion object {
        const val CONFIGS = "CONFIGS"
        const val MEDIA_FILES = "MEDIA_FILES"
        private val IMAGE_EXTENSIONS = setOf("png", "jpg", "jpeg", "webp", "gif")
    }
}
