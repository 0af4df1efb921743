package event

/** Posted on the app event bus when a personal login has obtained its bduss. */
class LoginStateEvent
