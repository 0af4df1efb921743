package login

/** How a login prompt ended, as its callbacks report it. */
sealed class LoginResult {
    data object Failure : LoginResult()
}
