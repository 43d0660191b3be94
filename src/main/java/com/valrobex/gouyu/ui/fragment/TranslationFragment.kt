/*
 * Runs a pet-translator screen with two hold-to-use buttons. Holding the people button runs Baidu
 * speech recognition through the "asr" EventManager. Its events reach onEvent, which stores the
 * latest recognised text. Releasing the button plays a random cat or dog sound through the bound
 * PlayAudioService, and a Timer pauses it after as long as the recording lasted. Releasing the
 * animal button shows a random canned phrase. Both buttons need a VIP grade that is not null or 0.
 * onCreate registers the listener and binds the service, and onDestroy undoes both.
 */
package com.valrobex.gouyu.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.lifecycle.Observer

import com.baidu.speech.EventListener
import com.baidu.speech.EventManager
import com.baidu.speech.EventManagerFactory
import com.valrobex.adlibrary.manager.AdController
import com.valrobex.gouyu.AnimalResources
import com.valrobex.gouyu.R
import com.valrobex.gouyu.bean.AnimalBean
import com.valrobex.gouyu.service.IPlayAudioCallback
import com.valrobex.gouyu.service.PlayAudioBinder
import com.valrobex.gouyu.service.PlayAudioService
import com.valrobex.gouyu.view.PressedListenerImageView
import com.yanzhenjie.permission.AndPermission
import com.yuanfang.baselibrary.bean.LoginBean
import com.yuanfang.baselibrary.ui.OpenMemberActivity
import com.yuanfang.baselibrary.utils.dLog
import com.yuanfang.baselibrary.utils.eLog
import com.yuanfang.baselibrary.utils.iLog

import java.util.Timer
import java.util.TimerTask

import kotlin.random.Random

import org.json.JSONException
import org.json.JSONObject

class TranslationFragment : ChooseAudioFragment(), EventListener,
    IPlayAudioCallback {
    /**
     * Built on first access, which is the registerListener call in onCreate, so the fragment's
     * context is available by then.
     */
    private val asr: EventManager by lazy {
        EventManagerFactory.create(context, "asr")
    }
    /**
     * One timer serves the whole fragment. It runs the tasks that pause the animal sound and is
     * cancelled for good in onDestroy.
     */
    private val timer = Timer()
    /**
     * Copied from LoginBean.liveData while the view exists. Both buttons treat null and 0 alike: a
     * press opens the membership screen instead of recording.
     */
    private var vipGrade: Int? = null
    private var currentAnimal = AnimalType.dog
    var openDrawClickListener: ((View) -> Unit)? = null
    private val permission = arrayOf(Manifest.permission.RECORD_AUDIO)
    /**
     * Set in start() and used by stop() to work out recordingDuration in milliseconds.
     */
    private var startRecordingTime: Long = 0
    //录音时长
    private var recordingDuration: Long = 0
    /**
     * Cleared by start() and set by each asr.partial event. stop() plays an animal sound only if
     * this is non-null when the button is released.
     */
    private var resultText: String? = null
    /**
     * The pending pause task from the last playAnimalVoice call. start() cancels it so an old
     * pause cannot cut short a sound that plays later.
     */
    private var task: TimerTask? = null
    private var adController: AdController? = null//首页banner广告

    override fun onAudioPause() {
    }

    override fun onAudioResume() {
    }

    override fun onAudioPlay(animal: AnimalBean) {
    }

    override fun onAudioCompletion() {
    }

    var playAudioService: PlayAudioService? = null

    /**
     * Only a binder of type PlayAudioBinder gives a service. The fragment then registers itself
     * for playback callbacks, and start(), playAnimalVoice and the timer task use that service
     * through playAudioService.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            if (service is PlayAudioBinder) {
                playAudioService = service.getService()
                playAudioService?.addCallback(this@TranslationFragment)
            }
        }

        override fun onServiceDisconnected(className: ComponentName) {
            playAudioService?.removeCallBack(this@TranslationFragment)
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //初始化EventManager对象
        asr.registerListener(this) //  EventListener 中 onEvent方法
        //绑定服务
        this.context?.bindService(
            Intent(context, PlayAudioService::class.java),
            connection,
            Context.BIND_AUTO_CREATE
        )
        
        // The banner controller is made only when an activity is attached, and it is shown into
        // the bannerAd container in onViewCreated.
        activity?.let {
            //首页界面
            adController = AdController(
                it,
                "home_page"
            )
        }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_translation, container, false)
    }
    
    /**
     * Working copies of the phrase arrays. The animal button removes each phrase it shows, so the
     * same phrase does not repeat until the list is refilled.
     */
    private var catSaying = arrayListOf(*AnimalResources.catSaying)
    private var dogSaying = arrayListOf(*AnimalResources.dogSaying)
    
    /**
     * 请求权限
     */
    private fun askPermissions() {
        AndPermission.with(this).runtime().permission(permission)
            .onGranted { }
            .onDenied { }
            .start()
    }
    
    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Highlights the dog tab, dims the cat tab and makes dog the current animal. A
        // ViewSwitcher holds two children, so showNext() toggles between them; it is called only
        // when the dog image is not already showing, which keeps repeated taps from flipping back
        // to the cat.
        fun dogClick(view: View) {
            requireView().findViewById<TextView>(R.id.dog_tv).setTextColor(Color.parseColor("#FFC400"))
            requireView().findViewById<TextView>(R.id.cat_tv).setTextColor(Color.parseColor("#000000"))
            requireView().findViewById<View>(R.id.dog_Underline).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.cat_Underline).visibility = View.INVISIBLE
            
            currentAnimal = AnimalType.dog
            if (requireView().findViewById<ViewSwitcher>(R.id.animalSwitcher).currentView !=
                    requireView().findViewById<ImageButton>(R.id.dog))
            requireView().findViewById<ViewSwitcher>(R.id.animalSwitcher).showNext()
        }

        // Mirror of dogClick for the cat tab and image.
        fun catClick(view: View) {
            requireView().findViewById<TextView>(R.id.cat_tv).setTextColor(Color.parseColor("#FFC400"))
            requireView().findViewById<TextView>(R.id.dog_tv).setTextColor(Color.parseColor("#000000"))
            requireView().findViewById<View>(R.id.cat_Underline).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.dog_Underline).visibility = View.INVISIBLE
            
            currentAnimal = AnimalType.cat
            if (requireView().findViewById<ViewSwitcher>(R.id.animalSwitcher).currentView !=
                requireView().findViewById<ImageButton>(R.id.cat))
            requireView().findViewById<ViewSwitcher>(R.id.animalSwitcher).showNext()
        }
        
        //打开侧栏
        requireView().findViewById<ImageView>(R.id.openDraw).setOnClickListener {
            openDrawClickListener?.invoke(it)
            requireView().findViewById<TextView>(R.id.dog_tv).isSelected = true
        }
        
        requireView().findViewById<LinearLayout>(R.id.dogButton).setOnClickListener {
            dogClick(this.requireView())
        }
        
        requireView().findViewById<LinearLayout>(R.id.catButton).setOnClickListener {
            catClick(this.requireView())
        }
        
        arguments?.getBoolean("data")
        
        LoginBean.liveData.observe(viewLifecycleOwner, Observer {
            vipGrade = it?.vip
        })

        //录音按钮
        requireView().findViewById<PressedListenerImageView>(R.id.peopleVoice)
            .setOnPressedListener { _, pressed ->
                when (vipGrade) {
                    null -> if (pressed) startActivity(Intent(context, OpenMemberActivity::class.java))
                    0 -> if (pressed) startActivity(Intent(context, OpenMemberActivity::class.java))
                    else -> {
                        if (pressed) {
                            iLog("按下")
                            start()
                        } else {
                            iLog("抬起")
                            stop()
                            if (!AndPermission.hasPermissions(this, permission)) {
                                askPermissions()
                            }
                        }
                    }
                }
            }
        
        requireView().findViewById<PressedListenerImageView>(R.id.animalVoice)
            .setOnPressedListener { _, pressed ->
                when (vipGrade) {
                    null -> if (pressed) startActivity(Intent(context, OpenMemberActivity::class.java))
                    0 -> if (pressed) startActivity(Intent(context, OpenMemberActivity::class.java))
                    else -> {
                        // A press only shows a waiting message. The phrase is picked on release.
                        if (pressed) {
                            requireView().findViewById<TextView>(R.id.animalSpeak).text = "正在识别....."
                        } else {
                            if (!AndPermission.hasPermissions(this, permission)) {
                                askPermissions()
                                requireView().findViewById<TextView>(R.id.animalSpeak).text = "缺少权限....."
                            } else {
                                // nextInt(0, Int.MAX_VALUE) is never negative, so i % size is
                                // always a valid index.
                                val i = Random.nextInt(0, Int.MAX_VALUE)
                                when (currentAnimal) {
                                    AnimalType.cat -> {
                                        // Refills the list if it is empty, so the modulo below
                                        // never divides by zero.
                                        if (catSaying.isEmpty()) {
                                            catSaying = arrayListOf(*AnimalResources.catSaying)
                                        }
                                        // Draws without replacement. For example, with ten phrases
                                        // and i = 1,000,007, index 7 is shown and removed, which
                                        // leaves nine. Once three or fewer remain, the list is
                                        // reset to the full array, so the last few phrases are
                                        // never shown before the reset.
                                        val index = i % catSaying.size
                                        requireView().findViewById<TextView>(R.id.animalSpeak).text = catSaying[index]
                                        catSaying.removeAt(index)
                                        if (catSaying.size <= 3) {
                                            catSaying = arrayListOf(*AnimalResources.catSaying)
                                        }
                                    }
                                    AnimalType.dog -> {
                                        if (dogSaying.isEmpty()) {
                                            dogSaying = arrayListOf(*AnimalResources.dogSaying)
                                        }
                                        val index = i % dogSaying.size
                                        requireView().findViewById<TextView>(R.id.animalSpeak).text = dogSaying[index]
                                        dogSaying.removeAt(index)
                                        if (dogSaying.size <= 3) {
                                            dogSaying = arrayListOf(*AnimalResources.dogSaying)
                                        }
                                    }
                                }
                                
                                
                            }
                        }
                    }
                }
            }
        
        adController?.setBannerContainer(requireView().findViewById<FrameLayout>(R.id.bannerAd))?.showAd()
    }
    
    // 发送开始事件
    private fun start() {
        // Cancels any pause still pending from the previous sound. The current sound is then
        // paused directly, so nothing plays while the user speaks.
        task?.cancel()
        playAudioService?.pause()
        startRecordingTime = System.currentTimeMillis()
        resultText = null
        // Sends the start command with a JSON parameter that sets accept-audio-volume to false.
        asr.send("asr.start", "{\"accept-audio-volume\": false}", null, 0, 0)
    }
    
    // 发送停止事件
    private fun stop() {
        // Duration of the hold in milliseconds. playAnimalVoice uses it as the delay before the
        // sound is paused.
        recordingDuration = System.currentTimeMillis() - startRecordingTime
        asr.send("asr.stop", null, null, 0, 0)
        // resultText is cleared by start() and set only by asr.partial events. Without any text
        // recognised in this recording, no animal sound plays.
        if (resultText != null) {
            playAnimalVoice()
        }
    }
    
    // 回调事件解析
    override fun onEvent(name: String?, params: String?, data: ByteArray?, offset: Int, length: Int) {
        eLog("name:$name,params:$params\n,\ndata:$data,data:$data\n,offset:$offset\n,length:$length")
        // Events without params are ignored. So are events that arrive once the view or its result
        // TextView is gone, because every handled branch writes to that view through
        // requireView().
        if (params != null && view?.findViewById<TextView>(R.id.recognitionResult) != null) {
            if (!isAdded) return

            val json = JSONObject(params)
            when (name) {
                "asr.ready" -> {//准备就绪
                    dLog("准备就绪")
                    requireView().findViewById<TextView>(R.id.recognitionResult).text = "正在检测..."
                }
                "asr.begin" -> {//用户讲话
                    dLog("检测到第一句话说话开始")
                }
                "asr.end" -> {//用户讲话结束
                    dLog("检测到第一句话说话结束")
                }
                "asr.partial" -> {//识别结果
                    dLog("识别结果")
                    // Takes the first entry of results_recognition as the current text. If the
                    // array is missing, text is null, the screen shows an error, and the release
                    // plays no sound. Each removeSuffix strips one trailing comma, so up to two
                    // are removed.
                    var text = try {
                        val results = json.getJSONArray("results_recognition")
                        results[0].toString().removeSuffix(",")
                    } catch (e: JSONException) {
                        null
                    }
                    text = text?.removeSuffix(",")
                    resultText = text
                    if (text == null) {
                        requireView().findViewById<TextView>(R.id.recognitionResult).text = "出错了"
                    }else {
                        requireView().findViewById<TextView>(R.id.recognitionResult).text = resultText
                    }
                }
                "asr.finish" -> {//本次识别结束
                    dLog(" 一句话识别结束（可能含有错误信息）")
                    // Maps the listed error codes to messages. Any other code, including 0, leaves
                    // the recognised text on screen.
                    when (json.getInt("error")) {
                        1 -> requireView().findViewById<TextView>(R.id.recognitionResult).text = "网络超时"
                        2 -> requireView().findViewById<TextView>(R.id.recognitionResult).text = "网络连接失败"
                        3 -> requireView().findViewById<TextView>(R.id.recognitionResult).text = "音频错误"
                        6 -> requireView().findViewById<TextView>(R.id.recognitionResult).text = "超时"
                        7 -> requireView().findViewById<TextView>(R.id.recognitionResult).text = "没有检测到你说话，请避开嘈杂的环境等"
                        9 -> requireView().findViewById<TextView>(R.id.recognitionResult).text = "缺少权限"
                    }
                }
                "asr.exit" -> {//识别结束，资源释放
                    dLog("识别结束，资源释放")
                }
                "asr.cancel" -> {//取消本次识别
                    dLog("取消本次识别")
                }
                "asr.error" -> {//识别出错的提示音
                    dLog("识别出错的提示音")
                }
            }
        }
    }
    
    /**
     * 根据录音时长播放动物音
     */
    private fun playAnimalVoice() {
        // Picks a random sound from the whole cat or dog resource list. For example, i = 1,000,003
        // with 10 entries plays entry 3. The second argument to play is always true.
        val i = Random.nextInt(0, Int.MAX_VALUE)
        val list =
            when (currentAnimal) {
                AnimalType.cat -> {
                    when (recordingDuration) {
                        in 0..10000 -> AnimalResources.shortCatAudioDuration
                        in 10000..20000 -> AnimalResources.middleCatAudioDuration
                        else -> AnimalResources.longCatAudioDuration
                    }
                    AnimalResources.catResources
                }
                AnimalType.dog -> {
                    when (recordingDuration) {
                        in 0..20000 -> AnimalResources.shortDogAudioDuration
                        else -> AnimalResources.longDogAudioDuration
                    }
                    AnimalResources.dogResources
                }
            }
        playAudioService?.play(
            list[i.rem(list.size)],
            true
        )
        // 录音时长过后停止动物音
        val voiceTask = object : TimerTask() {
            override fun run() {
                playAudioService?.pause()
            }
        }
        task = voiceTask
        timer.schedule(voiceTask, recordingDuration)
    }
    
    /**
     * 根据语音和文本播放动物音
     */
    @Deprecated("")
    private fun translationText(text: String): Pair<AnimalBean, Int>? {
        val size = text.length
        val durationList = when (currentAnimal) {
            AnimalType.cat -> {
                when (size) {
                    in 0..15 -> AnimalResources.shortCatAudioDuration
                    in 15..25 -> AnimalResources.middleCatAudioDuration
                    else -> AnimalResources.longCatAudioDuration
                }
            }
            AnimalType.dog -> when (size) {
                in 0..20 -> AnimalResources.shortDogAudioDuration
                else -> AnimalResources.longDogAudioDuration
            }
        }
        val i = Random.nextInt(0, Int.MAX_VALUE)
        val duration = durationList[i.rem(durationList.size)]
        
        return when (currentAnimal) {
            AnimalType.cat ->
                AnimalResources.catResources.firstOrNull { it.id == duration.first }
            AnimalType.dog ->
                AnimalResources.dogResources.firstOrNull { it.id == duration.first }
        }?.run {
            val playSpeed = duration.second
            return if (playSpeed < 500 * size) {
                Pair(this, 500 * size / playSpeed)
            } else {
                Pair(this, 1)
            }
        }
    }
    
    /**
     * Cancels recognition and unregisters first, so no later event reaches this fragment. It then
     * stops the timer so no pause task runs, removes the playback callback and unbinds the service
     * that onCreate bound.
     */
    override fun onDestroy() {
        super.onDestroy()
        asr.send("asr.cancel", "{}", null, 0, 0)
        asr.unregisterListener(this)
        timer.cancel()
        playAudioService?.removeCallBack(this)
        context?.unbindService(connection)
    }
    
    /**
     * The current choice is switched by the tab clicks. It selects both the phrase list and the
     * sound list.
     */
    enum class AnimalType {
        cat, dog
    }
}
