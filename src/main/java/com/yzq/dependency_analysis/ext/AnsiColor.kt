/*
 * Holds ANSI escape strings that the log helpers wrap around messages; all colours share one
 * background code, so only the foreground changes.
 */
package com.yzq.dependency_analysis.ext

/**
 * 用于控制台的颜色输出
 */
object AnsiColor {
    /**
     * Must follow each coloured message, or the colour carries into later console output.
     */
    const val RESET = "\u001b[0m"              // 重置颜色设置
    const val RED = "\u001b[47;31m"            // 红色输出
    const val GREEN = "\u001b[47;32m"          // 绿色输出
    const val YELLOW = "\u001b[47;33m"         // 黄色输出
    const val BLUE = "\u001b[47;34m"           // 蓝色输出
    const val PURPLE = "\u001b[47;35m"         // 紫色输出
    const val CYAN = "\u001b[47;36m"           // 青色输出
}
