package com.ixvadex.tukiskp

/**
 * The seeder profile stored as JSON under "profile". grass and corn are the drive values used by
 * the calculator with coefficients 12 and 19.
 */
data class Profile(
    val name: String,
    val width: Double,
    val diameter: Int,
    val circle: Double,
    val giliv: Double,
    val obqdSkp: Double,
    val grass: Int,
    val corn: Int
)
