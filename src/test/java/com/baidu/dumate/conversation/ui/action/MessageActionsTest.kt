package com.baidu.dumate.conversation.ui.action

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The menu and sentence rules message actions rest on. The chat-screen methods (long-press copy, select and quote;
 * rating a reply; sharing a conversation) are in MessageActionsChatScreenTest.
 */
@RunWith(RobolectricTestRunner::class)
class MessageActionsTest {

    @Test
    fun menuAndSentenceRules() {
        assertEquals(listOf(MenuAction.COPY, MenuAction.SELECT_TEXT, MenuAction.EDIT), MenuActionProvider.getMenuActions(MessageArea.QUERY, true))
        // A reply still being written can only be copied.
        assertEquals(listOf(MenuAction.COPY), MenuActionProvider.getMenuActions(MessageArea.ANSWER_TEXT, true))
        assertEquals(listOf(MenuAction.COPY, MenuAction.QUOTE, MenuAction.SELECT_TEXT, MenuAction.SHARE), MenuActionProvider.getMenuActions(MessageArea.TABLE, false))

        // The sentence keeps its closing mark and drops the blanks around it; blank text holds no sentence.
        assertEquals(SentenceSplitter.Range(5, 9), SentenceSplitter.findSentenceRange("第一句。 第二句！\n", 6))
        assertEquals(SentenceSplitter.Range(0, 3), SentenceSplitter.findSentenceRange("end", 99))
        assertNull(SentenceSplitter.findSentenceRange("\n\n", 0))
        assertNull(SentenceSplitter.findSentenceRange("", 0))
    }
}
