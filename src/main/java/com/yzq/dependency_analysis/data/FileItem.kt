package com.yzq.dependency_analysis.data

/**
 *
 *
 * <p> file item: one file inside a jar or aar
 *
 */
class FileItem {
    var name: String = ""                      // 文件名
    var size: Long = 0L                        // 未压缩的文件大小
}
