package com.valrobex.gouyu.bean

/** An animal sound: [id] is what the duration lists refer to, [audio] the raw sound played. */
data class AnimalBean(val id: Int, val audio: Int)
