/*
 * Test helpers that launch MainActivity under Robolectric and read or act on its Compose semantics
 * tree. Every query goes through views(), which first lets the paused main looper advance 50 ms so
 * pending recompositions and frames run before the tree is read. StandInTest gives each test a
 * fresh backend stub and points the app at it through a system property.
 */
package com.example.fastyemek

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.util.ReflectionHelpers
import stubs.PosBackendStub
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor

/** Launches MainActivity, then finds and drives its Compose semantics nodes as a user would. */
class Screen {
    /**
     * Runs before the activity property below is initialised, since Kotlin runs initialisers in
     * declaration order.
     */
    init {
        // the endless CircularProgressIndicator: frames run only as the clock moves on
        ShadowChoreographer.setPaused(true)
        // Compose's one AndroidUiDispatcher outlives each test's Choreographer (robolectric#9043)
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
        ReflectionHelpers.setField(dispatcher, "choreographer", Choreographer.getInstance())
        // Both flags are cleared so the dispatcher schedules work afresh on the new Choreographer.
        ReflectionHelpers.setField(dispatcher, "scheduledFrameDispatch", false)
        ReflectionHelpers.setField(dispatcher, "scheduledTrampolineDispatch", false)
    }

    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * idleFor advances the looper's clock, running every task due within the 50 ms, including the
     * paused Choreographer's frames.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    fun views(): List<View> {
        idle()
        fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        return all(activity.window.decorView)
    }

    /**
     * The unmerged tree keeps a button's label on its child node, which is why click also looks at
     * children.
     */
    fun nodes(): List<SemanticsNode> {
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::all)
        return all(views().filterIsInstance<ViewRootForTest>().first().semanticsOwner.unmergedRootSemanticsNode)
    }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    /**
     * The texts are joined into one string, so callers test substrings; a prefix such as a network
     * error's opening words matches a longer message.
     */
    fun text() = nodes().flatMap { it.texts() }.joinToString("\n")

    fun fields() = nodes().filter { SemanticsActions.SetText in it.config }

    fun fieldTexts() = fields().flatMap { it.texts() }

    fun type(vararg values: String) = fields().zip(values).forEach { (f, v) -> f.config[SemanticsActions.SetText].action!!(AnnotatedString(v)) }

    /**
     * The label must equal one whole text of the node or its direct children, since in here tests
     * list membership, not a substring; no match throws.
     */
    fun click(label: String) = nodes().first { n -> SemanticsActions.OnClick in n.config && label in (n.children + n).flatMap { it.texts() } }
        .config[SemanticsActions.OnClick].action!!()

    fun pressDone() = fields().first { SemanticsProperties.Password in it.config }.config[SemanticsActions.OnImeAction].action!!()

    fun showsProgress() = nodes().any { SemanticsProperties.ProgressBarRangeInfo in it.config }

    /** loginStaff answers on Dispatchers.IO: idles the main looper until [done] holds. */
    fun waitUntil(done: () -> Boolean) {
        // At most about 4 s of sleeping; each done() that reads the screen also idles the looper,
        // so main-thread work advances between polls.
        repeat(200) { if (done()) return; Thread.sleep(20) }
        fail("timed out; screen:\n${text()}")
    }
}

/** Each test runs with the app pointed at the POS backend stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class StandInTest {
    /**
     * JUnit makes a new instance per test method, so each test gets its own server on a free port.
     */
    val backend = PosBackendStub(PosBackendStub.Account("ayse@fastyemek.test", "gizli123", "Ayşe Yılmaz"))
    val prefs: SharedPreferences
        get() = RuntimeEnvironment.getApplication().getSharedPreferences("fastyemek_staff_prefs", Context.MODE_PRIVATE)

    @Before
    fun pointAtBackend() {
        // A system property outlives the test, so it is reset before each one.
        System.setProperty("fastyemek.backend", backend.url)
    }

    @After
    fun stopBackend() = backend.close()
}
