package com.baidu.dumate.conversation.send

/**
 * 提问参数校验异常。
 */
class PromptValidationException(message: String) : IllegalArgumentException(message)
