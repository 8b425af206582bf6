/*
 * Captures String as a Gson TypeToken, supplying its generic type for conversion.
 */
package com.ixvadex.tukiskp

import com.google.gson.reflect.TypeToken

internal class StringTypeToken : TypeToken<String>()
