/*
 * Lets the user write a note with text and at most one attachment, an image or a video, and
 * publish it. Picker results come back through onActivityResult into showPhoto or showVideo, and
 * each of those clears the other, so imageUri and videoUri are never both set. saveNote uploads
 * any attachment through FileUploader first. uploaded then passes the stored file's url to
 * uploadNote, which publishes through NoteApi. Every outcome ends in stopLoading, which closes the
 * shared loadingDialog; a successful publish also closes the activity.
 */
package com.brarofen.page.note

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.brarofen.account.AccountManager
import com.brarofen.R
import com.brarofen.api.ApiResult
import com.brarofen.api.Caller
import com.brarofen.api.NoteApi
import com.brarofen.model.Annotation
import com.brarofen.model.Image
import com.brarofen.model.Video
import com.brarofen.page.account.LoginActivity
import com.brarofen.upload.FileUploader
import com.brarofen.util.alert
import com.brarofen.util.hideKeyboard
import com.brarofen.util.progressDialog
import com.brarofen.util.showKeyboard
import com.esafirm.imagepicker.features.ImagePicker
import kotlinx.android.synthetic.main.activity_new_note.*
import kotlinx.android.synthetic.main.activity_new_note.view.*
import net.alhazmy13.mediapicker.Video.VideoActivity
import net.alhazmy13.mediapicker.Video.VideoConfig
import net.alhazmy13.mediapicker.Video.VideoPicker
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.toast
import java.io.File
import java.lang.ref.WeakReference

class NewNoteActivity : AppCompatActivity(), AnkoLogger {

    /**
     * Built on the first save and reused by later saves. stopLoading cancels it and onDestroy
     * dismisses it.
     */
    private var loadingDialog: Dialog? = null
    private var imageUri: Uri? = null
    private var videoUri: Uri? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first returned path is used. A missing or empty list leaves the current
        // attachment untouched.
        if (requestCode == PICK_VIDEO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val paths = data?.getStringArrayListExtra("EXTRA_VIDEO_PATH")
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "pick video $paths")
            }
            if (!paths.isNullOrEmpty()) showVideo(Uri.fromFile(File(paths.first())))
        } else if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            val picked = ImagePicker.getImages(data)
            when {
                picked.isNotEmpty() -> showPhoto(Uri.fromFile(File(picked.first().path)))
            }
        }
    }

    /**
     * With unsaved content, back asks whether to publish. Publishing keeps the screen open until
     * the API answers; cancelling finishes and discards the draft.
     */
    override fun onBackPressed() {
        when {
            needSave -> {
                alert()
                        .setMessage("是否要发表笔记？")
                        .setPositiveButton("发表") { _, _ -> saveNote() }
                        .setNegativeButton("取消") { _, _ -> finish() }.show()
            }
            else -> super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_note)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // The toolbar action publishes only when needSave holds; otherwise it just shows a toast.
        toolbar.action_main.run {
            onClick {
                if (needSave) {
                    saveNote()
                } else {
                    toast("还未发表任何内容")
                }
            }
        }

        app_bar_bottom.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.menu_image_picker -> selectPhoto()
                R.id.menu_video_picker -> selectVideo()
            }
            // Returns true for every menu click, including ids that match neither picker.
            return@setOnMenuItemClickListener true
        }

        text_annotation.showKeyboard()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the dialog and drops the reference so it is not held after the activity is gone.
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * True when there is an attachment or any non-empty text, so whitespace-only text also counts.
     * Null text counts as empty.
     */
    private val needSave: Boolean get() = imageUri != null || videoUri != null || (text_annotation.text?.isNotEmpty() ?: false)

    private fun selectPhoto() {
        val picker = ImagePicker.create(this)
        picker.single()
        picker.start()
    }

    private fun selectVideo() {
        val weakActivity = WeakReference(this)
        VideoConfig().also { config ->
            config.mode = VideoPicker.Mode.GALLERY
            config.debug = true
        }.let { config -> VideoActivity.getCallingIntent(weakActivity.get(), config) }.let { intent ->
            (weakActivity.get() as Activity).startActivityForResult(intent, PICK_VIDEO_REQUEST_CODE)
        }
    }

    private fun showPhoto(uri: Uri?) {
        imageUri = uri
        if (imageUri != null) {
            image_annotation.visibility = View.VISIBLE
            image_annotation_url.setImageURI(imageUri)
            // The close button clears the attachment through the same path, which hides the
            // preview.
            image_annotation.action_close.onClick { showPhoto(null) }
            // Clears any video so that only one attachment exists. showVideo(null) takes its else
            // branch and does not call back here, so the two methods cannot recurse.
            showVideo(null)
        } else {
            image_annotation.visibility = View.GONE
        }
    }

    private fun showVideo(uri: Uri?) {
        videoUri = uri
        if (videoUri != null) {
            video_annotation.visibility = View.VISIBLE
            video_annotation.action_video_close.onClick { showVideo(null) }
            video_player.setVideoURI(videoUri)
            video_player.start()
            // Clears any image. showPhoto(null) only hides that preview.
            showPhoto(null)
        } else {
            video_annotation.visibility = View.GONE
            video_player.stopPlayback()
        }
    }

    /**
     * Cancels the dialog but keeps the instance for reuse. A toast appears only when the message
     * is neither null nor empty.
     */
    fun stopLoading(errorMsg: String? = null) {
        loadingDialog?.cancel()
        if (!errorMsg.isNullOrEmpty()) Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
    }

    private fun saveNote() {
        // Reuses the existing dialog so repeated saves do not create new ones.
        loadingDialog = loadingDialog ?: progressDialog("正在保存...").create()
        loadingDialog?.show()

        text_annotation.hideKeyboard()
        // Checks the image first, then the video, then plain text. When there is an attachment,
        // the text is sent with it after the upload finishes.
        when {
            // The upload result goes through uploaded, which calls uploadNote with an Image only
            // when the upload succeeded.
            imageUri != null -> FileUploader.upload(Caller(this) { uploaded(it) { url -> uploadNote(image = Image(url)) } }, imageUri!!, "jpg")
            videoUri != null -> FileUploader.upload(Caller(this) { uploaded(it) { url -> uploadNote(video = Video(url)) } }, videoUri!!, "mp4")
            text_annotation.text?.isNotEmpty() ?: false -> uploadNote()
        }
    }

    fun uploadNote(image: Image? = null, video: Video? = null) {
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "upload note for $image and text ${text_annotation.text}")
        }
        // An extra is read only when present; a missing one gives null. For example, start2(ctx)
        // adds topic_id 0 and no doc_id, so docId is null and topicId is 0.
        val id = intent?.takeIf { it.hasExtra("doc_id") }?.getLongExtra("doc_id", 0L)
        val topic = intent?.takeIf { it.hasExtra("topic_id") }?.getLongExtra("topic_id", 0L)
        val text = text_annotation.text?.toString()
        // An image takes precedence over a video, and a video over text alone. With nothing to
        // send, the annotation is null.
        val annotation = when {
            image != null -> Annotation(text = text, images = listOf(image))
            video != null -> Annotation(text = text, videos = listOf(video))
            !text.isNullOrEmpty() -> Annotation(text = text)
            else -> null
        }
        NoteApi.instance.publish(docId = id, topicId = topic, annotation = annotation,
                caller = Caller(this) { result ->
                    // A published note closes the editor; a failure keeps it open with the error shown.
                    stopLoading(result.error?.desc.takeUnless { result.ok })
                    if (result.ok) finish()
                })
    }

    /** Goes on with the stored attachment's url, or stops with the upload's error. */
    private fun uploaded(result: ApiResult, next: (String?) -> Unit) {
        // Both ok and the UploadedFile type are required. An ok result of any other type still
        // ends loading, and shows no toast when its error desc is null or empty.
        if (result.ok && result is FileUploader.UploadedFile) next(result.url) else stopLoading(result.error?.desc)
    }

    companion object {

        /**
         * Lets onActivityResult tell the video picker's result apart from the image picker's.
         */
        private const val PICK_VIDEO_REQUEST_CODE = 53213

        /**
         * Logged-in users get the editor. Everyone else is sent to login and the editor is not
         * opened. A null id omits doc_id; topic defaults to 0, so topic_id is added unless the
         * caller passes null.
         */
        fun start2(context: Context, id: Long? = null, topic: Long? = 0) {
            when {
                AccountManager.instance.isLoggedIn() -> context.startActivity(context.intentFor<NewNoteActivity>().apply {
                    id?.run { putExtra("doc_id", this) }
                    topic?.run { putExtra("topic_id", this) }
                })
                else -> LoginActivity.launch(context, "reply")
            }
        }
    }


}
