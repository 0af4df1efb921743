package app.welcome.capsule

/**
 * [WelcomePageConfigState.activity] 的占位类型，目前不含字段。
 */
class WelcomeStateStub
