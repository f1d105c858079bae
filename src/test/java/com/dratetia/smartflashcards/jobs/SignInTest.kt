/*
 * Drives the login screen, opened through Host from the launcher intent, against users seeded on
 * StandInServer, and checks on-screen texts, field errors and the accounts in AccountManager. The
 * value signIn returns is the activity shown after the attempt, so comparing it with the login
 * activity tells whether the app moved on.
 */
package com.dratetia.smartflashcards.jobs

import android.accounts.AccountManager
import android.widget.EditText
import com.dratetia.authlib.account.Constants
import com.dratetia.authlib.activity.ActivityLogin
import com.dratetia.authlib.net.models.LoginSuccessResponse
import com.dratetia.smartflashcards.AppTest
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.host.Host
import com.dratetia.smartflashcards.view.activity.ActivityWelcome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.StandInServer

/**
 * Job 2: from the launcher, the account authenticator leads to the login screen; a wrong password
 * shows the server's error, the right one goes on into the app.
 */
class SignInTest : AppTest() {
    @Test
    fun signsInAfterAWrongPassword() {
        StandInServer.addUser("ann", "secret1A")
        val login = Host.launch(Host.launcherIntent())
        assertTrue(login is ActivityLogin)

        // A wrong password keeps the user on the login screen and shows the server's message.
        signIn(login, "ann", "wrong")
        assertTrue(Host.texts().contains("The user name or password is incorrect."))

        assertEquals(ActivityWelcome::class.java, signIn(login, "ann", "secret1A").javaClass)
    }

    @Test
    fun refusesEmptyFieldsAndShowsAnUnreachableServer() {
        StandInServer.addUser("ann", "secret1A")
        val login = Host.launch(Host.launcherIntent())
        // An empty password never leaves the login activity; the field error is set and no request
        // is made.
        assertTrue(signIn(login, "ann", "") === login)
        assertEquals("This field is required", login.findViewById<EditText>(R.id.editTextPassword).error)
        assertTrue(Host.texts().none { it == "Sign-in failed" })

        // With the server stopped, the next attempt fails at the network, so no account is
        // created.
        StandInServer.stop()
        signIn(login, "ann", "secret1A")
        assertTrue(Host.texts().contains("Sign-in failed"))
        assertTrue(AccountManager.get(context).getAccountsByType(Constants.ACCOUNT_TYPE).isEmpty())
    }

    @Test
    fun signsInWhenTheAnswerHoldsNoRefreshToken() {
        val login = Host.launch(Host.launcherIntent()) as ActivityLogin
        login.findViewById<EditText>(R.id.editTextUserName).setText("ann")
        // This calls onSuccess directly, skipping the server, with data that sets only the access
        // token and user id.
        login.onSuccess(LoginSuccessResponse().apply {
            data = LoginSuccessResponse.Data().apply { accessToken = "token"; userId = "u1" }
        })
        assertEquals(1, AccountManager.get(context).getAccountsByType(Constants.ACCOUNT_TYPE).size)
        assertTrue(login.isFinishing)
    }
}
