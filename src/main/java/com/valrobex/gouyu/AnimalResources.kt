/*
 * Fixed data for the translator screens: the phrases a cat or a dog is shown to say, each animal's
 * sounds as AnimalBean pairs of id and raw resource, and lists keyed by those same ids.
 */
package com.valrobex.gouyu

import com.valrobex.gouyu.bean.AnimalBean

object AnimalResources {
    val catSaying = arrayOf(
        "喵～我饿了，快给我小鱼干", "别摸我的肚子！", "陪我玩一会儿嘛", "这个纸箱归我了",
        "我要晒太阳", "铲屎官，猫砂该换了", "我才不是想你呢", "让我再睡一会儿",
        "窗外有只小鸟！", "你的键盘很暖和"
    )
    val dogSaying = arrayOf(
        "汪！带我出去玩吧", "我最喜欢你了！", "有人来了，我去看看", "球！快扔球！",
        "我今天很乖哦", "能给我一块肉吗", "我想散步", "你终于回家啦",
        "摸摸我的头", "我刚才什么都没咬"
    )

    val catResources = listOf(AnimalBean(1, R.raw.cat1), AnimalBean(2, R.raw.cat2))
    val dogResources = listOf(AnimalBean(3, R.raw.dog1), AnimalBean(4, R.raw.dog2))

    // AnimalBean id to play speed (ms)
    val shortCatAudioDuration = listOf(1 to 1000, 2 to 800)
    /**
     * Only cats have a middle length, and every list covers exactly the ids of one animal's
     * resources.
     */
    val middleCatAudioDuration = listOf(1 to 2000, 2 to 1600)
    val longCatAudioDuration = listOf(1 to 3000, 2 to 2400)
    val shortDogAudioDuration = listOf(3 to 1000, 4 to 800)
    val longDogAudioDuration = listOf(3 to 2500, 4 to 2000)
}
