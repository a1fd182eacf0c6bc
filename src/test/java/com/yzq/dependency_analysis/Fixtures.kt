/*
 * Test helpers: publish lays out a file-based Maven repository, zip builds archives in memory,
 * output and report read the debug variant's JSON, and captureOut records what the plugin logs.
 */
package com.yzq.dependency_analysis

import com.yzq.dependency_analysis.data.DependencyInfo
import com.yzq.dependency_analysis.utils.JacksonUtil
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Writes a module with one artifact and its pom into a local Maven repository. */
fun publish(repository: File, notation: String, extension: String, content: ByteArray): File {
    // Destructuring takes the first three parts; com.example:lib:1.0 with jar lands at
    // com/example/lib/1.0/lib-1.0.jar.
    val (group, name, version) = notation.split(":")
    val dir = File(repository, "${group.replace('.', '/')}/$name/$version").apply { mkdirs() }
    // A minimal pom with no dependencies, so each published module resolves on its own.
    File(dir, "$name-$version.pom").writeText(
        "<project><modelVersion>4.0.0</modelVersion><groupId>$group</groupId><artifactId>$name</artifactId>" +
            "<version>$version</version><packaging>$extension</packaging></project>"
    )
    return File(dir, "$name-$version.$extension").apply { writeBytes(content) }
}

fun zip(vararg entries: Pair<String, ByteArray>): ByteArray {
    val bytes = ByteArrayOutputStream()
    // Closing the stream through use writes the zip's central directory, which the bytes need in
    // order to be readable; a name ending in / becomes a directory entry.
    ZipOutputStream(bytes).use { zip ->
        entries.forEach { (name, data) ->
            zip.putNextEntry(ZipEntry(name))
            zip.write(data)
            zip.closeEntry()
        }
    }
    return bytes.toByteArray()
}

/** The debug variant's output folder of an app project in [app]. */
fun output(app: File) = File(app, "build/outputs/dependencyAnalysis/debug")

fun report(app: File, name: String) = JacksonUtil.fromJson<DependencyInfo>(File(output(app), name).readText())

/** What the block printed to standard output. */
fun captureOut(block: () -> Unit): String {
    val original = System.out
    val bytes = ByteArrayOutputStream()
    // UTF-8 on both sides keeps the Chinese log messages intact, and autoflush makes each println
    // reach the buffer.
    System.setOut(PrintStream(bytes, true, "UTF-8"))
    try {
        block()
    } finally {
        // Restored in finally, so a failing block does not leave later tests printing into the
        // buffer.
        System.setOut(original)
    }
    return bytes.toString("UTF-8")
}
