/*
 * Stand-in for the sign-in library's user. No sign-in service can be reached here: nobody is
 * signed in, and nothing here makes anyone a member.
 */
package com.yuanfang.baselibrary.bean

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** The signed-in user; [vip] 0 is not a member. */
class LoginBean(val vip: Int) {
    companion object {
        val liveData: LiveData<LoginBean?> = MutableLiveData()
    }
}
