/*
 * Captures Profile as a Gson TypeToken, supplying its generic type for conversion.
 */
package com.ixvadex.tukiskp

import com.google.gson.reflect.TypeToken

internal class ProfileTypeToken : TypeToken<Profile>()
