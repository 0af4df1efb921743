package com.baidu.dumate.conversation.ui.markdown.block

internal object MarkdownBlockParser {
    fun parseSegments(
        source: String,
        ownerId: String,
        isComplete: Boolean,
        previousBlocks: List<MarkdownBlock>
    ): List<MarkdownBlock> {
        if (source.isEmpty()) return emptyList()

        val lines = source.splitLines()
        val segments = mutableListOf<SourceSegment>()
        var textStart = 0
        var lineIndex = 0

        fun flushText(end: Int) {
            if (end > textStart) {
                val text = source.substring(textStart, end)
                if (text.isNotBlank()) {
                    segments += SourceSegment.Text(
                        source = text,
                        endsWithList = text.endsWithListItem(),
                        startsWithHeading = text.startsWithHeading(),
                        startsWithThematicBreak = text.startsWithThematicBreak()
                    )
                }
            }
            textStart = end
        }

        while (lineIndex < lines.size) {
            val line = lines[lineIndex]
            val fence = parseFenceStart(line.content)
            if (fence != null) {
                val searchFrom = lineIndex + 1
                val closeIndex = findClosingFence(
                    lines = lines,
                    start = searchFrom,
                    marker = fence.marker,
                    length = fence.length
                )
                if (closeIndex >= 0) {
                    flushText(line.start)
                    val end = lines[closeIndex].end
                    segments += SourceSegment.Code(
                        source = source.substring(line.start, end),
                        language = fence.info
                    )
                    textStart = end
                    lineIndex = closeIndex + 1
                    continue
                }
                if (!isComplete) {
                    flushText(line.start)
                    segments += SourceSegment.Code(
                        source = source.substring(line.start),
                        language = fence.info
                    )
                    textStart = source.length
                }
                break
            }

            val mathDelimiterLength = parseMathDelimiter(line.content)
            if (mathDelimiterLength != null) {
                val closeIndex = findClosingMathFence(lines, lineIndex + 1, mathDelimiterLength)
                if (closeIndex >= 0) {
                    flushText(line.start)
                    val end = lines[closeIndex].end
                    segments += SourceSegment.Formula(source.substring(line.start, end))
                    textStart = end
                    lineIndex = closeIndex + 1
                    continue
                }
                if (!isComplete) {
                    flushText(line.start)
                    segments += SourceSegment.Formula(source.substring(line.start))
                    textStart = source.length
                }
                break
            }

            val tableEnd = findTableEnd(lines, lineIndex)
            if (tableEnd >= lineIndex) {
                flushText(line.start)
                val end = lines[tableEnd].end
                val slice = source.substring(line.start, end)
                segments += SourceSegment.Table(
                    source = slice,
                    completeRowCount = countTableRows(slice, isComplete)
                )
                textStart = end
                lineIndex = tableEnd + 1
                continue
            }

            lineIndex += 1
        }

        flushText(source.length)
        return buildBlocks(segments, ownerId, isComplete, previousBlocks)
    }

    private sealed interface SourceSegment {
        val source: String
        val type: String

        data class Text(
            override val source: String,
            val endsWithList: Boolean,
            val startsWithHeading: Boolean,
            val startsWithThematicBreak: Boolean
        ) : SourceSegment {
            override val type = "text"
        }

        data class Code(override val source: String, val language: String) : SourceSegment {
            override val type = "code"
        }

        data class Formula(override val source: String) : SourceSegment {
            override val type = "formula"
        }

        data class Table(override val source: String, val completeRowCount: Int) : SourceSegment {
            override val type = "table"
        }
    }

    private data class FenceStart(
        val marker: Char,
        val length: Int,
        val info: String
    )

    private data class SourceLine(val start: Int, val end: Int, val content: String, val hasNewline: Boolean)

    private fun String.splitLines(): List<SourceLine> {
        val lines = mutableListOf<SourceLine>()
        var start = 0
        while (start < length) {
            val newline = indexOf('\n', start)
            if (newline >= 0) {
                lines += SourceLine(start, newline + 1, substring(start, newline), hasNewline = true)
                start = newline + 1
            } else {
                lines += SourceLine(start, length, substring(start), hasNewline = false)
                break
            }
        }
        return lines
    }

    private fun parseFenceStart(line: String): FenceStart? {
        var offset = 0
        while (offset < line.length && line[offset].isWhitespace()) offset += 1
        if (offset > 3 || offset >= line.length) return null
        val marker = line[offset]
        if (marker != '`' && marker != '~') return null
        var markerEnd = offset
        while (markerEnd < line.length && line[markerEnd] == marker) markerEnd += 1
        val length = markerEnd - offset
        if (length < 3) return null
        return FenceStart(marker, length, line.substring(markerEnd).trim())
    }

    private fun findClosingFence(
        lines: List<SourceLine>,
        start: Int,
        marker: Char,
        length: Int
    ): Int {
        for (index in start until lines.size) {
            val line = lines[index].content
            var offset = 0
            while (offset < line.length && line[offset].isWhitespace()) offset += 1
            if (offset > 3 || offset >= line.length || line[offset] != marker) continue
            var closeEnd = offset
            while (closeEnd < line.length && line[closeEnd] == marker) closeEnd += 1
            if (closeEnd - offset >= length && line.substring(closeEnd).isBlank()) return index
        }
        return -1
    }

    private fun parseMathDelimiter(line: String): Int? {
        val trimmed = line.trim()
        if (trimmed.length < 2 || trimmed.any { it != '$' }) return null
        return trimmed.length
    }

    private fun findClosingMathFence(lines: List<SourceLine>, start: Int, length: Int): Int {
        val delimiter = "$".repeat(length)
        for (index in start until lines.size) {
            if (lines[index].content.trim() == delimiter) return index
        }
        return -1
    }

    private fun findTableEnd(lines: List<SourceLine>, start: Int): Int {
        if (start + 1 >= lines.size) return -1
        val header = lines[start].content
        val delimiter = lines[start + 1].content
        if (!header.isTableRow() || !TABLE_DELIMITER_REGEX.matches(delimiter)) return -1
        var end = start + 1
        var index = start + 2
        while (index < lines.size && lines[index].content.isTableRow()) {
            end = index
            index += 1
        }
        return end
    }

    private fun countTableRows(source: String, isComplete: Boolean): Int {
        val lines = source.splitLines()
        if (lines.size < 2) return 0
        var rows = 1
        for (index in 2 until lines.size) {
            if (lines[index].hasNewline || isComplete) rows += 1
        }
        return rows
    }

    private fun String.isTableRow(): Boolean {
        val trimmed = trim()
        return trimmed.contains('|') &&
            (trimmed.startsWith('|') || trimmed.endsWith('|') || trimmed.count { it == '|' } >= 2)
    }

    private fun buildBlocks(
        segments: List<SourceSegment>,
        ownerId: String,
        isComplete: Boolean,
        previousBlocks: List<MarkdownBlock>
    ): List<MarkdownBlock> {
        return segments.mapIndexed { index, segment ->
            val id = "$ownerId:$index:${segment.type}"
            val previous = previousBlocks.getOrNull(index)?.takeIf { it.id == id }
            val revision = when {
                previous == null -> 0L
                previous.source == segment.source -> previous.revision
                else -> previous.revision + 1L
            }
            val state = when {
                isComplete -> MarkdownBlockState.STABLE
                segment !is SourceSegment.Text -> MarkdownBlockState.STABLE
                index < segments.lastIndex -> MarkdownBlockState.STABLE
                else -> MarkdownBlockState.ACTIVE
            }
            when (segment) {
                is SourceSegment.Text -> MarkdownBlock.TextBlock(
                    id = id,
                    revision = revision,
                    state = state,
                    source = segment.source,
                    endsWithList = segment.endsWithList,
                    startsWithHeading = segment.startsWithHeading,
                    startsWithThematicBreak = segment.startsWithThematicBreak
                )
                is SourceSegment.Code -> MarkdownBlock.CodeBlock(
                    id = id,
                    revision = revision,
                    state = state,
                    source = segment.source,
                    language = segment.language
                )
                is SourceSegment.Formula -> MarkdownBlock.FormulaBlock(
                    id = id,
                    revision = revision,
                    state = state,
                    source = segment.source
                )
                is SourceSegment.Table -> MarkdownBlock.TableBlock(
                    id = id,
                    revision = revision,
                    state = state,
                    source = segment.source,
                    completeRowCount = segment.completeRowCount,
                    isComplete = isComplete || index < segments.lastIndex
                )
            }
        }
    }

    private val LIST_ITEM_REGEX = Regex("""^\s*([-*+]|\d{1,9}[.)])(\s|$)""")
    private val ATX_HEADING_REGEX = Regex("""^ {0,3}#{1,6}(\s|$)""")
    private val THEMATIC_BREAK_REGEX = Regex("""^ {0,3}([-*_])[ \t]*(\1[ \t]*){2,}$""")
    private val TABLE_DELIMITER_REGEX = Regex(
        """^\s*\|?\s*:?-{3,}:?\s*(\|\s*:?-{3,}:?\s*)+\|?\s*$"""
    )

    private fun String.endsWithListItem(): Boolean {
        val lines = lines()
        for (index in lines.lastIndex downTo 0) {
            val line = lines[index]
            if (line.isBlank()) continue
            if (LIST_ITEM_REGEX.containsMatchIn(line)) return true
            // Indented lines may belong to a list item above; keep searching upward.
            if (!line.first().isWhitespace()) return false
        }
        return false
    }

    private fun String.startsWithHeading(): Boolean {
        return lineSequence()
            .firstOrNull { it.isNotBlank() }
            ?.let(ATX_HEADING_REGEX::containsMatchIn) == true
    }

    private fun String.startsWithThematicBreak(): Boolean {
        return lineSequence()
            .firstOrNull { it.isNotBlank() }
            ?.trimEnd()
            ?.let(THEMATIC_BREAK_REGEX::matches) == true
    }
}
