/*
 * Turns a question tool call into a QuestionTool part, parsing the question list from the input
 * and the answer lists from the metadata. getPermission adds to the "question" category a count
 * equal to the number of parsed questions, not 1, and getLabel shows that same number. Both casts
 * expect a QuestionTool.
 */
package tool.render

import com.baidu.dumate.conversation.model.domain.Part

class QuestionRenderer : ToolRenderer {

    override val toolName: String = "question"

    override fun parse(common: ToolCommonFields): Part.ToolPart {
        // A missing "questions" array yields no questions, so the summary count and the label
        // number are both 0.
        val questions = parseQuestions(common.input.optJSONArray("questions"))
        val answers = parseAnswers(common.metadata.optJSONArray("answers"))
        return Part.ToolPart.QuestionTool(
            id = common.id,
            messageID = common.messageID,
            callID = common.callID,
            status = common.status,
            title = common.serverTitle,
            time = common.time,
            errorMessage = common.errorMessage,
            questions = questions,
            answers = answers,
            inputDescription = common.input.optString("description")
        )
    }

    override fun getPermission(part: Part.ToolPart): SummaryContribution {
        val q = part as Part.ToolPart.QuestionTool
        return SummaryContribution(category = "question", count = q.questions.size)
    }

    override fun getLabel(part: Part.ToolPart): String {
        val q = part as Part.ToolPart.QuestionTool
        return "澄清了 ${q.questions.size} 个问题"
    }

    private fun parseQuestions(arr: org.json.JSONArray?): List<Part.QuestionItem> {
        // A null array, meaning the key is absent or not an array, gives an empty list.
        if (arr == null) return emptyList()
        val result = mutableListOf<Part.QuestionItem>()
        for (i in 0 until arr.length()) {
            // Entries that are not objects are skipped without a placeholder. Questions therefore
            // keep input order but not input positions, while parseAnswers keeps one slot per
            // entry.
            val obj = arr.optJSONObject(i) ?: continue
            val optionsArr = obj.optJSONArray("options")
            val options = mutableListOf<Part.QuestionOption>()
            if (optionsArr != null) {
                for (j in 0 until optionsArr.length()) {
                    // Options that are not objects are dropped. A missing "options" array leaves
                    // an empty option list.
                    val opt = optionsArr.optJSONObject(j) ?: continue
                    options.add(Part.QuestionOption(
                        label = opt.optString("label"),
                        description = opt.optString("description")
                    ))
                }
            }
            result.add(Part.QuestionItem(
                header = obj.optString("header"),
                question = obj.optString("question"),
                isMultiple = obj.optBoolean("multiple", false),
                options = options,
                isCustom = obj.optBoolean("custom", true)
            ))
        }
        return result
    }

    private fun parseAnswers(arr: org.json.JSONArray?): List<List<String>> {
        if (arr == null) return emptyList()
        val result = mutableListOf<List<String>>()
        for (i in 0 until arr.length()) {
            // The optJSONArray call returns null for an entry that is not an array, including JSON
            // null.
            val inner = arr.optJSONArray(i)
            if (inner != null) {
                val list = mutableListOf<String>()
                for (j in 0 until inner.length()) {
                    list.add(inner.optString(j))
                }
                result.add(list)
            } else {
                // An empty list fills the slot so positions match the answers array. For example,
                // [["A"], null, ["B","C"]] becomes [["A"], [], ["B","C"]].
                result.add(emptyList())
            }
        }
        return result
    }
}
