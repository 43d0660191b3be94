/*
 * Robolectric tests that drive MainActivity through its views and check what it shows, starts and
 * plays. Each test begins signed out, with the microphone silent, and binds the activity to one
 * real PlayAudioService whose events a callback collects into played and pauses. Touches are sent
 * one action at a time and the main looper is idled after each, so work posted during handling has
 * run before the views are read.
 */
package com.valrobex.gouyu

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.MutableLiveData
import com.baidu.speech.EventManagerFactory
import com.valrobex.gouyu.bean.AnimalBean
import com.valrobex.gouyu.service.IPlayAudioCallback
import com.valrobex.gouyu.service.PlayAudioService
import com.valrobex.gouyu.ui.MainActivity
import com.valrobex.gouyu.ui.fragment.TranslationFragment
import com.yanzhenjie.permission.bridge.BridgeActivity
import com.yuanfang.baselibrary.bean.LoginBean
import com.yuanfang.baselibrary.ui.OpenMemberActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TranslationTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so this service and the counts below start fresh
     * every time.
     */
    private val service = Robolectric.setupService(PlayAudioService::class.java)
    private val played = mutableListOf<AnimalBean>()
    private var pauses = 0
    private val callback = object : IPlayAudioCallback {
        override fun onAudioPause() { pauses++ }
        override fun onAudioResume() {}
        override fun onAudioPlay(animal: AnimalBean) { played += animal }
        override fun onAudioCompletion() {}
    }
    private lateinit var screen: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // Robolectric's MediaPlayer plays a source only with its media info, and bindService hands
        // over a null binder unless it is given the service's
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        service.addCallback(callback)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(app, PlayAudioService::class.java), ComponentName(app, PlayAudioService::class.java), service.onBind(null))
        // LoginBean.liveData and heard are process-wide singletons, so these resets stop one
        // test's sign-in or speech from carrying into the next.
        signIn(null)
        EventManagerFactory.heard = null
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = screen.get()
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun touch(id: Int, action: Int) {
        // One event at (0, 0) with times 0, so a press and its release take two calls, like a
        // finger's down and up.
        view<View>(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))
        idle()
    }
    private fun press(id: Int) = touch(id, MotionEvent.ACTION_DOWN)
    private fun release(id: Int) = touch(id, MotionEvent.ACTION_UP)
    /** Only test code signs anyone in: the sign-in stand-in never does. */
    private fun signIn(user: LoginBean?) {
        (LoginBean.liveData as MutableLiveData).value = user
    }
    /**
     * RECORD_AUDIO plus vip 1 is the state the tests below treat as a member who may use both
     * voice buttons.
     */
    private fun member() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        signIn(LoginBean(1))
    }
    /** What [get] gives once it is not null, waiting for other threads' posts up to 5 s. */
    private fun <T> await(get: () -> T?) = (1..50).firstNotNullOfOrNull { Thread.sleep(100); idle(); get() }
    /**
     * Robolectric removes the intent it returns, so each call sees the next start, and null once
     * none is left.
     */
    private fun nextStarted() = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun startShowsTheScreenAndTheDrawerOpens() {
        // On start the dog tab is highlighted and the banner holds exactly one view from
        // AdController.
        assertEquals(Color.parseColor("#FFC400"), view<TextView>(R.id.dog_tv).currentTextColor)
        assertEquals(1, view<FrameLayout>(R.id.bannerAd).childCount)
        val drawer = view<DrawerLayout>(R.id.drawer)
        view<View>(R.id.openDraw).performClick()
        // Advances the main clock by a second so the drawer's delayed work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        drawer.computeScroll() // Robolectric draws no frames: this settles the slide
        idle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun tabsSwitchTheAnimal() {
        val switcher = view<ViewSwitcher>(R.id.animalSwitcher)
        // A second click on the already chosen cat tab must leave it chosen, not toggle it back.
        repeat(2) { view<View>(R.id.catButton).performClick() }
        assertEquals(Color.parseColor("#FFC400"), view<TextView>(R.id.cat_tv).currentTextColor)
        assertEquals(Color.BLACK, view<TextView>(R.id.dog_tv).currentTextColor)
        assertEquals(View.VISIBLE, view<View>(R.id.cat_Underline).visibility)
        assertEquals(View.INVISIBLE, view<View>(R.id.dog_Underline).visibility)
        assertEquals(view<View>(R.id.cat), switcher.currentView)
        view<View>(R.id.dogButton).performClick()
        assertEquals(view<View>(R.id.dog), switcher.currentView)
        assertEquals(View.VISIBLE, view<View>(R.id.dog_Underline).visibility)
    }

    @Test
    fun theVoiceButtonsOpenMembershipForNonMembers() {
        // Signed out, the person button opens the membership screen; signed in with vip 0, the
        // animal button does too, and neither shows a phrase nor plays a sound.
        press(R.id.peopleVoice)
        assertEquals(OpenMemberActivity::class.java.name, nextStarted())
        signIn(LoginBean(0))
        press(R.id.animalVoice)
        assertEquals(OpenMemberActivity::class.java.name, nextStarted())
        assertEquals("", text(R.id.animalSpeak))
        assertTrue(played.isEmpty())
    }

    @Test
    fun speakToThePet() {
        member()
        // The start command answers with the heard text at once, so it is on screen while the
        // button is still held.
        EventManagerFactory.heard = "你好"
        press(R.id.peopleVoice)
        assertEquals("你好", text(R.id.recognitionResult))
        // Release ends recognition with no error and plays one of the dog sounds, since dog is the
        // tab shown at start.
        release(R.id.peopleVoice)
        assertTrue(played.single() in AnimalResources.dogResources)
        // The pause arrives through a post from another thread, so it is polled for; exactly one
        // is expected.
        assertEquals(1, await { pauses.takeIf { it > 0 } })
        view<View>(R.id.catButton).performClick()
        press(R.id.peopleVoice)
        release(R.id.peopleVoice)
        assertTrue(played.last() in AnimalResources.catResources)
        // Leaving mid-recording: the SDK answers the cancel after the view is gone
        press(R.id.peopleVoice)
        // Destroying the activity while recording must still unbind the service.
        screen.destroy()
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())
    }

    @Test
    fun recognitionFeedback() {
        member()
        press(R.id.peopleVoice)
        // With a silent microphone, the press shows the detecting text, the release shows the
        // no-speech hint, and nothing is played.
        assertEquals("正在检测...", text(R.id.recognitionResult))
        release(R.id.peopleVoice)
        assertEquals("没有检测到你说话，请避开嘈杂的环境等", text(R.id.recognitionResult))
        assertTrue(played.isEmpty())
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container) as TranslationFragment
        // A partial event with no results_recognition array shows the error text.
        fragment.onEvent("asr.partial", "{}", null, 0, 0)
        assertEquals("出错了", text(R.id.recognitionResult))
        // Every finish error in the map must show its text, and 9 and 0 share the same one.
        mapOf(1 to "网络超时", 2 to "网络连接失败", 3 to "音频错误", 6 to "超时", 9 to "缺少权限", 0 to "缺少权限").forEach { (error, shown) ->
            fragment.onEvent("asr.finish", "{\"error\":$error}", null, 0, 0)
            assertEquals(shown, text(R.id.recognitionResult))
        }
    }

    @Test
    fun listenToThePet() {
        member()
        press(R.id.animalVoice)
        assertEquals("正在识别.....", text(R.id.animalSpeak))
        // Seven releases must show seven different dog phrases, so none of the ten may repeat
        // within seven picks.
        val heard = (1..7).map { release(R.id.animalVoice); text(R.id.animalSpeak) }
        assertEquals(7, heard.distinct().size)
        assertTrue(AnimalResources.dogSaying.toList().containsAll(heard))
        view<View>(R.id.catButton).performClick()
        release(R.id.animalVoice)
        assertTrue(text(R.id.animalSpeak) in AnimalResources.catSaying)
        // Without RECORD_AUDIO a release shows the missing-permission text, and AndPermission's
        // request screen is started.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        release(R.id.animalVoice)
        assertEquals("缺少权限.....", text(R.id.animalSpeak))
        // AndPermission starts its request from a thread of its own
        assertEquals(BridgeActivity::class.java.name, await { nextStarted() })
    }

    @Test
    fun theServiceTellsItsCallbacks() {
        val dog = AnimalResources.dogResources[0]
        // First a looping play and a pause that idle runs. Once the callback is removed, neither
        // the second play nor its pause may reach it, so played holds one dog and pauses stays 1.
        service.play(dog, true)
        service.pause()
        idle()
        service.removeCallBack(callback)
        service.play(dog, false)
        service.pause()
        idle()
        assertEquals(listOf(dog), played)
        assertEquals(1, pauses)
    }
}
