package app.units

/**
 * 以 "@" 开头时去掉前 9 个字符和最后 1 个字符，其余返回原始值
 */
fun String.unwrapResourceRef(): String {
    if (startsWith("@")) {
        // Needs at least 10 characters: an "@" string of length 10 returns "", and a shorter one
        // throws StringIndexOutOfBoundsException.
        return substring(9, length - 1)
    }
    return this
}
