/*
 * On construction, creates an action list and adds a ResultSubscriber; each subscribe call
 * replaces the list.
 */
package app.scheme

import app.action.ActionListResult
import app.action.ActionLists

class ResultChannel {
    lateinit var channel: ActionListResult<CallbackSchemeAction>
    init {
        subscribe()
    }

    fun subscribe() {
        channel = ActionLists.create()
        channel.add(ResultSubscriber())
    }
}
