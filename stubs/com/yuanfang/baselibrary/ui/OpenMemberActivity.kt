/*
 * Stand-in for the billing library's membership screen: nothing can be bought here, so it only
 * says so, and nothing in it makes anyone a member.
 */
package com.yuanfang.baselibrary.ui

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

class OpenMemberActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "开通会员：此版本无法购买会员" })
    }
}
