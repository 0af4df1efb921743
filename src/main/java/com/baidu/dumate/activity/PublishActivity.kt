/*
 * Builds the publish screen in code: a title field seeded with the session title, a row of cover
 * options, and a publish button. The button stays disabled until the prefill is marked finished.
 * onCreate filters the session's cached messages by the chosen ids and turns them into content. It
 * starts the session's files loading in a child coroutine and hands both to publishLaunches. The
 * companion and top-level functions read and write the activity's internal fields. Changes to
 * coverCards show only when renderCovers runs, through refreshCoverLayout or a cover tap.
 * confirmCover sends the create request and finishes the screen on success.
 */
package com.baidu.dumate.activity

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.baidu.dumate.bean.PersonalArtifactBean
import com.baidu.dumate.request.ArtifactListRequest
import com.baidu.dumate.request.DaziMomentCoverAutoRequest
import com.baidu.dumate.request.DaziMomentCreateRequest
import com.baidu.dumate.request.DaziMomentPrefillRequest
import com.baidu.dumate.request.DiagnosticLogger
import com.baidu.dumate.request.SkillPrefetchCache
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.dialog.DaziLogger

/**
 * Publishes a task result of one session as a moment: the prefill gives a summary and cover
 * options, the session's files can be attached, and confirm sends /share/create.
 * Started with [EXTRA_SESSION_ID], [EXTRA_SESSION_TITLE], [EXTRA_MESSAGE_IDS] (the ids of the chosen
 * messages) and, optionally, [EXTRA_LAYOUT_TYPE] (vertical unless given).
 */
class PublishActivity : AppCompatActivity() {

    /** One cover option; checked marks the chosen one, at most one at a time. */
    data class CoverCard(
        val version: String,
        val bos: String,
        val publicUrl: String,
        val checked: Boolean = false,
    )

    internal var sessionId = ""
    internal var sessionTitle = ""
    internal var layoutType: String? = null
    /**
     * Replaced as a whole on every change. syncCoverState keeps one card checked whenever the list
     * is non-empty.
     */
    internal var coverCards: List<CoverCard> = emptyList()
    internal var artifacts: List<PersonalArtifactBean> = emptyList()
    /**
     * File names to attach, kept in insertion order without duplicates; sent as fileList in that
     * order.
     */
    internal val pickedFiles = linkedSetOf<String>()
    /**
     * Filled by fetchArtifactTitle and keyed by artifactId.
     */
    internal val artifactTitles = mutableMapOf<String, String>()
    /**
     * Comes from the prefill; the publish button sends it as the moment summary.
     */
    internal var summary = ""
    /**
     * Comes from the prefill; sent as the moment type.
     */
    internal var momentType = ""
    /**
     * Set by onPrefillFinished; renderCovers copies it to the publish button's enabled state.
     */
    internal var prefillFinished = false
    /**
     * Value returned by the create request, stored just before finish.
     */
    internal var publishedCode: String? = null
    private lateinit var titleInput: EditText
    private lateinit var coverRow: LinearLayout
    private lateinit var publishButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionId = intent.getStringExtra(EXTRA_SESSION_ID).orEmpty()
        sessionTitle = intent.getStringExtra(EXTRA_SESSION_TITLE).orEmpty()
        // A missing layout type falls back to vertical, so layoutType is non-null after onCreate.
        layoutType = intent.getStringExtra(EXTRA_LAYOUT_TYPE) ?: "vertical"
        // A missing list gives an empty set, and then no cached message matches.
        val messageIds = intent.getStringArrayListExtra(EXTRA_MESSAGE_IDS).orEmpty().toSet()
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        titleInput = EditText(this).apply { setText(sessionTitle) }
        coverRow = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
        publishButton = Button(this).apply {
            text = "发布"
            isEnabled = false
            // Publishes with no first-query text and no dialog. The button itself is passed, so it
            // is disabled during the request and re-enabled on failure.
            setOnClickListener { v -> confirmCover(this@PublishActivity, "", sessionId, titleInput.text.toString(), summary, null, v) }
        }
        root.addView(titleInput)
        root.addView(coverRow)
        root.addView(publishButton)
        setContentView(root)
        lifecycleScope.launch {
            // The chosen messages are read from the session's cached messages by their info.id.
            val selected = SkillPrefetchCache.awaitPrefill(sessionId).orEmpty().filter { m ->
                m.get("info")?.takeIf { it.isJsonObject }?.asJsonObject?.get("id")?.asString.orEmpty() in messageIds
            }
            val content = DiagnosticLogger.buildContent(sessionId, selected)
            // The files load as a child of this coroutine, concurrently with the lines below, and
            // are cancelled together with it. The Job is passed on to publishLaunches.
            val filesAndArtifacts = launch { awaitArtifacts(this@PublishActivity) }
            publishLaunches(this@PublishActivity, filesAndArtifacts, content)
        }
    }

    /** Redraws the cover options; a tap checks that cover and unchecks the others. */
    internal fun renderCovers() {
        // The row is rebuilt from scratch on each call, so every listener closes over the current
        // card list.
        coverRow.removeAllViews()
        coverCards.forEach { card ->
            coverRow.addView(TextView(this).apply {
                text = card.version
                isSelected = card.checked
                setOnClickListener {
                    // Checked is matched by version, so two cards sharing a version would both
                    // become checked from one tap.
                    coverCards = coverCards.map { it.copy(checked = it.version == card.version) }
                    renderCovers()
                }
            })
        }
        // The button follows prefillFinished only when a redraw happens.
        publishButton.isEnabled = prefillFinished
    }

    companion object {
        const val EXTRA_SESSION_ID = "extra_session_id"
        const val EXTRA_SESSION_TITLE = "extra_session_title"
        const val EXTRA_MESSAGE_IDS = "extra_message_ids"
        const val EXTRA_LAYOUT_TYPE = "extra_layout_type"
        private const val TAG = "DaziMomentPublish"

        /**
         * Once the job finishes, a cover list with none checked gets its first card checked.
         */
        suspend fun awaitJob(activity: PublishActivity, job: Job) {
            job.join()
            syncCoverState(activity)
        }

        /** Asks for auto covers of the first prefill background; a failure keeps the current options. */
        suspend fun awaitAutoCovers(activity: PublishActivity) {
            // With no cover card there is no background to send, and the options stay unchanged.
            val bos = activity.coverCards.firstOrNull()?.bos ?: return
            try {
                val result = DaziMomentCoverAutoRequest().fetchCovers(bos)
                // The server's default version wins; otherwise the first returned cover is
                // checked. An empty reply leaves no cards at all.
                val chosen = result.defaultVersion ?: result.covers.firstOrNull()?.version
                activity.coverCards = result.covers.map {
                    CoverCard(it.version, it.bos, it.public, it.version == chosen)
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                DaziLogger.error(TAG, "auto cover failed: ${e.message}")
            }
        }

        /** Loads the files this session produced; a failure leaves the list empty. */
        suspend fun awaitArtifacts(activity: PublishActivity) {
            activity.artifacts = try {
                ArtifactListRequest().listArtifacts().items.orEmpty()
                    .filter { it.sessionId == activity.sessionId }
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                DaziLogger.error(TAG, "artifacts failed: ${e.message}")
                emptyList()
            }
            // Every loaded file is picked, by filename or by path when it has none. Names already
            // in the set stay there.
            activity.artifacts.mapNotNullTo(activity.pickedFiles) { it.filename ?: it.path }
        }

        /** The cover options the prefill brought, newest choice first. */
        fun loadPrefillDefault(activity: PublishActivity): List<CoverCard> = activity.coverCards

        /**
         * Replaces the options without redrawing; a later renderCovers shows them.
         */
        fun refreshPrefillList(activity: PublishActivity, recent: List<CoverCard>) {
            activity.coverCards = recent
        }

        fun refreshCoverOptions(activity: PublishActivity) {
            refreshCoverLayout(activity)
        }

        /** The title of one file, from its preview; null when it has none or the call fails. */
        suspend fun fetchArtifactTitle(activity: PublishActivity, artifact: PersonalArtifactBean): String? {
            // Without an artifactId no preview call is made and the result is null.
            val id = artifact.artifactId ?: return null
            val title = try {
                ArtifactListRequest().getArtifactPreview(activity.sessionId, id).filename
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                // A failed call or a preview without a filename returns null without touching
                // artifactTitles.
                null
            } ?: return null
            activity.artifactTitles[id] = title
            return title
        }

        /** Publishes with the checked cover and the picked files; success finishes the screen. */
        @JvmStatic
        fun confirmCover(
            activity: PublishActivity,
            messageText: String,
            sessionId: String,
            title: String,
            content: String,
            dialog: Dialog?,
            v: View?,
        ) {
            // The dialog closes and the button is disabled before the request starts, so the
            // button can't be tapped again while the request runs.
            dialog?.dismiss()
            v?.isEnabled = false
            // If no cover is checked, a null cover URL and version are sent.
            val cover = activity.coverCards.firstOrNull { it.checked }
            // Built before the coroutine starts, so the file list is the picked set at tap time.
            // The session id is sent as contentUrl.
            val params = DaziMomentCreateRequest.Params(
                title = title,
                contentUrl = sessionId,
                type = activity.momentType,
                coverUrl = cover?.publicUrl,
                coverVersion = cover?.version,
                fileList = activity.pickedFiles.toList(),
                firstQuery = messageText,
                summary = content,
            )
            activity.lifecycleScope.launch {
                try {
                    activity.publishedCode = DaziMomentCreateRequest().createDaziMoment(params)
                    activity.finish()
                } catch (e: kotlinx.coroutines.CancellationException) {
                    throw e
                } catch (e: Exception) {
                    DaziLogger.error(TAG, "create failed: ${e.message}")
                    // On failure only the button is re-enabled; the dialog stays dismissed.
                    v?.isEnabled = true
                }
            }
        }
    }
}

internal fun getSessionId(activity: PublishActivity): String = activity.sessionId

internal fun getLayoutOrientation(activity: PublishActivity): String? = activity.layoutType

internal fun getArtifactList(activity: PublishActivity): List<PersonalArtifactBean> = activity.artifacts

/**
 * An empty title is reported as null.
 */
internal fun fetchSessionTitle(activity: PublishActivity): String? = activity.sessionTitle.ifEmpty { null }

internal suspend fun fetchArtifactTitle(activity: PublishActivity, artifact: PersonalArtifactBean): String? =
    PublishActivity.fetchArtifactTitle(activity, artifact)

/** The files picked for the moment, by name. */
internal fun getSelectedCoverIds(activity: PublishActivity): Set<String> = activity.pickedFiles.toSet()

/**
 * Tests membership in picked only; activity is not consulted.
 */
internal fun isSelectableFile(activity: PublishActivity, fileName: String, picked: Set<String>): Boolean =
    fileName in picked

/** Keeps exactly one cover checked when there are options. */
internal fun syncCoverState(activity: PublishActivity) {
    val cards = activity.coverCards
    // For example, cards a, b and c with none checked become a checked and b and c unchecked. A
    // list that already has a checked card, or has no cards, is left as it is.
    if (cards.isNotEmpty() && cards.none { it.checked }) {
        activity.coverCards = cards.mapIndexed { i, c -> c.copy(checked = i == 0) }
    }
}

internal suspend fun awaitCoverFetch(activity: PublishActivity) {
    PublishActivity.awaitAutoCovers(activity)
}

internal fun refreshCoverLayout(activity: PublishActivity) {
    // Fixes the checked state before drawing, so the row never shows an unselected set of options.
    syncCoverState(activity)
    activity.renderCovers()
}

internal fun applyPrefillCover(activity: PublishActivity, result: DaziMomentPrefillRequest.Result) {
    activity.summary = result.summary
    activity.momentType = result.type
    // The first prefill image starts checked; a null version becomes an empty string.
    activity.coverCards = result.imgList.mapIndexed { i, img ->
        PublishActivity.CoverCard(img.version.orEmpty(), img.bos, img.public, i == 0)
    }
}

internal fun onPrefillFinished(activity: PublishActivity) {
    // The flag must be set before the redraw, because renderCovers is what enables the publish
    // button.
    activity.prefillFinished = true
    refreshCoverLayout(activity)
}

internal fun launchSetupCoroutine(activity: PublishActivity) {
    // Only normalises the checked cover; nothing is launched here.
    syncCoverState(activity)
}
