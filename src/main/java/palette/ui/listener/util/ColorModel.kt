/*
 * Holds one colour as an ARGB int together with its hex string, its channel values and zero-padded
 * decimal strings, and formats it as RGB, hex, HSV or CMYK text. The int, RGB and string-triple
 * constructors all pass through setColor, which derives every other field from colorInt by way of
 * splitRgb. The hex constructor parses six hex digits itself. Models sort by red, then green, then
 * blue.
 */
package palette.ui.listener.util

import android.graphics.Color

class ColorModel : Comparable<ColorModel> {

    /**
     * After setColor this holds the uppercase hex of the whole int, alpha included, such as
     * FF1A2B3C; the hex constructor stores its argument unchanged.
     */
    var hex = ""

    // 每个字节的三位十进制字符串
    var redDecimal = ""        //R
    var greenDecimal = ""      //G
    var blueDecimal = ""       //B

    /**
     * The channels stay at -1 unless splitRgb returns values, and it does so only for negative
     * ints.
     */
    var red = -1
    var green = -1
    var blue = -1

    var colorInt = 0

    constructor(red: Int, green: Int, blue: Int) {
        setColor(toColorInt(red, green, blue))
    }

    constructor(rgb: Int) {
        setColor(rgb)
    }

    constructor(redStr: String, greenStr: String, blueStr: String) {
        // An emptied field's text counts as 0.
        setColor(toColorInt(redStr.toIntOrNull() ?: 0, greenStr.toIntOrNull() ?: 0, blueStr.toIntOrNull() ?: 0))
    }

    constructor(colorHex: String) {
        // Reads the first six characters as RR, GG and BB pairs, so the input must be six hex
        // digits with no prefix; blank input leaves colorInt at 0 and the channels unset.
        hex = colorHex

        colorInt =
            if ("" == colorHex.trim()) {
                0
            } else {
                val r = colorHex.substring(0, 2).toInt(16)
                val g = colorHex.substring(2, 4).toInt(16)
                val b = colorHex.substring(4, 6).toInt(16)
                toColorInt(r, g, b)
            }

        if (colorInt < 0) {
            val colorNumbers = splitRgb(colorInt)
            if (colorNumbers != null) {
                red = colorNumbers[0]
                green = colorNumbers[1]
                blue = colorNumbers[2]

                redDecimal = toDecimal3(red)
                greenDecimal = toDecimal3(green)
                blueDecimal = toDecimal3(blue)
            }
        }

    }

    override fun compareTo(other: ColorModel): Int {
        // Packs the channels into base-1000 digits, which keeps their order because each channel
        // is below 1000: 1, 2, 3 gives 1002003.
        val theThis = this.red * 1000000 + this.green * 1000 + this.blue
        val theOther = other.red * 1000000 + other.green * 1000 + other.blue
        return when {
            theThis < theOther -> -1
            theThis == theOther -> 0
            else-> 1
        }
    }

    fun setColor(colorInt: Int) {
        this.colorInt = colorInt
        // Opaque colours are negative ints, so this gives eight characters led by the FF alpha
        // byte.
        hex = Integer.toHexString(colorInt).uppercase()

        val colorNumbers = splitRgb(colorInt)
        if (colorNumbers != null) {
            red = colorNumbers[0]
            green = colorNumbers[1]
            blue = colorNumbers[2]

            // 每个字节的三位十进制字符串
            redDecimal = toDecimal3(red)
            greenDecimal = toDecimal3(green)
            blueDecimal = toDecimal3(blue)
        }
    }

    // 获取颜色 hsv 值的文字
    fun hsvText(): String {
        val hsv = FloatArray(3)
        Color.colorToHSV(colorInt, hsv)

        val h = hsv[0].toInt()
        val s = String.format("%.1f", hsv[1] * 100)
        val v = String.format("%.1f", hsv[2] * 100)

        return "H:${h}  S:${s}%  V:${v}%"
    }

    // 加上不透明的 alpha 字节，任一分量为负时返回 0
    fun toColorInt(red:Int, green:Int, blue:Int): Int {
        if (red > -1 && green > -1 && blue > -1) {
            // -0x1000000 is 0xFF000000, and XOR acts like OR when each channel is 0..255: 255, 0,
            // 0 gives 0xFFFF0000.
            return (-0x1000000).xor(red.shl(16).xor(green.shl(8)).xor(blue))
        }
        return 0
    }

    // 获取颜色 cmyk 值的文字，每个值最大是100，最小是0
    fun toCmykText(): String {
        val r = red / 255f
        val g = green / 255f
        val b = blue / 255f

        // 3个字节中最大的那个值
        val maxRgb = if (r >= g) { if (r >= b) r else b } else {if (g >= b) g else b}

        val k = 1 - maxRgb
        // Black (k = 1) gives zero for the other inks instead of dividing by zero; 255, 128, 0
        // gives C:0 M:49 Y:100 K:0.
        val c = if (k == 1f) 0f else (1f - r - k) / (1 - k)
        val m = if (k == 1f) 0f else (1f - g - k) / (1 - k)
        val y = if (k == 1f) 0f else (1f - b - k) / (1 - k)

        return "C:" + ((c*100).toInt()).toString() + "  M:" + ((m*100).toInt()).toString() +
                "  Y:" + ((y*100).toInt()).toString() + "  K:" + ((k*100).toInt()).toString()
    }

    /**
     * Zero-pads to three decimal digits. For example 7 becomes "007".
     */
    fun toDecimal3(int: Int): String {
        return when {
            int < 10 -> "00$int"
            int < 100 -> "0$int"
            else -> int.toString()
        }
    }

    fun toRgbCsv(): String = "$redDecimal,$greenDecimal,$blueDecimal"

    /**
     * An eight-character hex loses its alpha pair, so FF1A2B3C shows as #1A2B3C.
     */
    fun formattedHex(): String = "#${if (hex.length == 8) hex.substring(2, hex.length) else hex}"

    fun isLight(): Boolean {
        val r = red
        val g = green
        val b = blue
        // Uses luma weights 0.299, 0.587 and 0.114: grey 200, 200, 200 scores 200, which is at
        // least 192, so it counts as light.
        return (r * 0.299) + (g * 0.587) + (b * 0.114) >= 192
    }

    // 只有带 alpha 字节的颜色（负数）才拆分出红绿蓝
    fun splitRgb(rgb: Int): IntArray? =
        if (rgb >= 0) null
        else intArrayOf((rgb.and(0x00ff0000)).shr(16),
            (rgb.and(0x0000ff00)).shr(8),
            (rgb.and(0x000000ff)))

}
