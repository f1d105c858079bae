package com.dratetia.smartflashcards.jobs

import android.accounts.AccountManager
import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.dratetia.authlib.account.Constants
import com.dratetia.authlib.activity.ActivityLogin
import com.dratetia.authlib.activity.ActivityPolicy
import com.dratetia.authlib.activity.ActivityRegister
import com.dratetia.authlib.activity.ActivityResetPassword
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.smartflashcards.AppTest
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.host.Host
import com.dratetia.smartflashcards.view.activity.ActivityDecksHome
import com.dratetia.smartflashcards.view.activity.ActivityWelcome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

/**
 * Jobs 3-6 and the token: register, reset the password, accept the policies, the token reused
 * and renewed, sign out from Settings.
 */
class AccountTest : AppTest() {
    /**
     * This is read from AccountManager on every access, so checks made after a sign-in or sign-out
     * see the current accounts.
     */
    private val accounts get() = AccountManager.get(context).getAccountsByType(Constants.ACCOUNT_TYPE)

    @Test
    fun registersThenSignedIn() {
        // Nobody is signed in, so the launcher opens the login screen.
        val login = Host.launch(Host.launcherIntent())
        login.tap(R.id.buttonCreateAccount)
        val register = Host.run() as ActivityRegister
        fill(register, "bob", "Secret12")
        register.tap(R.id.buttonCreateAccount)
        Host.run()
        // The success dialog is read after Host.run because registering goes through the server.
        assertTrue(Host.texts().contains("Your account has been created."))

        tap("Ok")
        // the login screen signs the new user in, who first accepts the policies
        val welcome = acceptPolicies(Host.run() as ActivityPolicy)
        assertEquals(ActivityWelcome::class.java, welcome.javaClass)
        assertEquals("bob", accounts.single().name)
        // The token stored with the account must be the one the API client sends.
        assertEquals(AccountManager.get(context).peekAuthToken(accounts.single(), Constants.AUTH_TOKEN_TYPE), FCUserController.authToken)
    }

    @Test
    fun registerRefusesABadPasswordNoConsentAndATakenName() {
        StandInServer.addUser("ann", "secret1A")
        val login = Host.launch(Host.launcherIntent())
        login.tap(R.id.buttonCreateAccount)
        val register = Host.run() as ActivityRegister
        // Each password is refused before any request, so the dialog is read without Host.run.
        // "secret12" has no uppercase letter, and "Secre1A" has only 7 characters.
        for (password in listOf("secret12", "Secre1A")) {
            fill(register, "ann", password)
            register.tap(R.id.buttonCreateAccount)
            assertTrue(Host.texts().contains("Your password must have 8 or more characters, at least one uppercase letter, and one number."))
            tap("Ok")
        }

        fill(register, "ann", "Secret12")
        // Apart from the password, the form is valid. Only the unchecked box should cause the
        // toast.
        register.findViewById<CheckBox>(R.id.checkBoxPrivacyPolicy).isChecked = false
        register.tap(R.id.buttonCreateAccount)
        assertEquals("Please accept the privacy policy and terms of use", toast())

        register.findViewById<CheckBox>(R.id.checkBoxPrivacyPolicy).isChecked = true
        register.tap(R.id.buttonCreateAccount)
        // Host.run returns the same instance, so the server's refusal keeps the register screen on
        // top.
        assertTrue(Host.run() === register)
        assertTrue(Host.texts().contains(" the user name ann is taken"))
    }

    @Test
    fun resetsPassword() {
        val reset = resetPassword()
        // This is the address the resetPassword helper registered as a user name.
        reset.type(R.id.editTextEmail, "ann@example.com")
        reset.tap(R.id.buttonSend)
        Host.run()
        assertTrue(Host.texts().containsAll(listOf("Email sent", "Password reset instructions have been sent to ann@example.com")))

        tap("OK")
        assertTrue(Host.run() is ActivityLogin)
    }

    @Test
    fun resetPasswordRefusesAMalformedAndAnUnknownEmail() {
        val reset = resetPassword()
        // The address has no dot after the @, so the app refuses it locally with a toast.
        reset.type(R.id.editTextEmail, "ann@example")
        reset.tap(R.id.buttonSend)
        assertEquals("Email not valid", toast())

        // This address is well formed but unknown to the server, so the request goes out and the
        // failure dialog follows.
        reset.type(R.id.editTextEmail, "bob@example.com")
        reset.tap(R.id.buttonSend)
        Host.run()
        assertTrue(Host.texts().containsAll(listOf("Reset failed", "The password could not be reset. Please try again.")))
    }

    @Test
    fun acceptsPoliciesThenSignedIn() {
        StandInServer.addUserWithoutConsent("ann", "secret1A")
        val login = Host.launch(Host.launcherIntent())
        // A user without consent is sent to ActivityPolicy after signing in.
        val policy = signIn(login, "ann", "secret1A") as ActivityPolicy
        assertEquals("Privacy Policy", policy.title)
        assertEquals("Next", policy.findViewById<Button>(R.id.button_process).text)

        // One ActivityPolicy instance shows both pages. Its title and button text switch in place.
        policy.tap(R.id.button_process)
        Host.run()
        assertEquals("Terms of Use", policy.title)
        assertEquals("I agree", policy.findViewById<Button>(R.id.button_process).text)

        policy.tap(R.id.button_process)
        assertEquals(ActivityWelcome::class.java, Host.run().javaClass)
        assertEquals("ann", accounts.single().name)
    }

    @Test
    fun policiesStepBackAndAFailedAcceptanceIsRetried() {
        StandInServer.addUserWithoutConsent("ann", "secret1A")
        val policy = signIn(Host.launch(Host.launcherIntent()), "ann", "secret1A") as ActivityPolicy
        val process = policy.findViewById<Button>(R.id.button_process)
        policy.tap(R.id.button_process)
        Host.run()
        // Back on the second page returns to the first page inside the same activity.
        policy.onBackPressed()
        Host.run()
        assertEquals("Privacy Policy", policy.title)
        assertEquals("Next", process.text)

        policy.tap(R.id.button_process)
        Host.run()
        // With the server down, only the final agreement fails. The privacy page's Next has
        // already gone through.
        StandInServer.stop()
        policy.tap(R.id.button_process)
        Host.run()
        assertEquals("The policies could not be accepted. Please try again.", ShadowToast.getTextOfLatestToast())
        assertTrue(Host.top() === policy && process.isShown)
        assertEquals("I agree", process.text)

        // The activity is not rebuilt after the failure, so the retry starts from the terms page
        // it kept.
        StandInServer.start()
        assertEquals("Terms of Use", policy.title)
        policy.tap(R.id.button_process)
        assertEquals(ActivityWelcome::class.java, Host.run().javaClass)
    }

    /**
     * The app reads the real clock: the stored token is made as old as it would be so many
     * minutes after its sign-in.
     */
    @Test
    fun tokenReusedThenRenewedWhenOld() {
        // The sign-in stores REFRESH_TIME with the account. issuedAgo moves it back in time.
        launchSignedIn()
        val account = accounts.single()
        val first = FCUserController.authToken
        fun issuedAgo(millis: Long) = AccountManager.get(context).setUserData(account, Constants.REFRESH_TIME,
                (System.currentTimeMillis() - millis).toString())

        // 1_640_000 ms is about 27.3 minutes. The test expects the stored token to be kept on the
        // next launch.
        issuedAgo(1_640_000)
        assertTrue(Host.launch(Host.launcherIntent()) !is ActivityLogin)
        assertEquals(first, FCUserController.authToken)

        // 1_700_000 ms is about 28.3 minutes. The test expects a renewal, with a new token and a
        // REFRESH_TIME no earlier than this launch.
        issuedAgo(1_700_000)
        val renewing = System.currentTimeMillis()
        assertTrue(Host.launch(Host.launcherIntent()) !is ActivityLogin)
        assertNotEquals(first, FCUserController.authToken)
        assertEquals(AccountManager.get(context).peekAuthToken(account, Constants.AUTH_TOKEN_TYPE), FCUserController.authToken)
        assertTrue(AccountManager.get(context).getUserData(account, Constants.REFRESH_TIME).toLong() >= renewing)

        // a session the server no longer knows: signed in again
        StandInServer.reset()
        // Renewal is forced again, but the reset server rejects it, so the app lands on the login
        // screen.
        issuedAgo(1_700_000)
        assertTrue(Host.launch(Host.launcherIntent()) is ActivityLogin)
    }

    /**
     * The server's deletion of the push token comes first: while it fails, nothing is signed out.
     */
    @Test
    fun signsOutFromSettings() {
        launchSignedIn()
        // button_skip leaves the screen shown after sign-in and opens ActivityDecksHome.
        Host.top().tap(R.id.button_skip)
        val home = Host.run() as ActivityDecksHome
        home.tap(R.id.navigationSettings)
        Host.run()
        // Decks and push tokens are keyed by the user id as a string. Both must exist first, so
        // their removal below is visible.
        val userId = FCUserController.currentUserId.toString()
        assertTrue(FCDatabase.getAInstance(context).getMyDecks(userId).isNotEmpty())
        assertTrue(StandInServer.pushTokensOf(userId).isNotEmpty())

        StandInServer.stop()
        home.tap(R.id.buttonSignOut)
        tap("Yes")
        // The sign-out fails, so home stays on top and the one account remains.
        assertTrue(Host.run() === home)
        assertEquals(1, accounts.size)

        StandInServer.start()
        home.tap(R.id.buttonSignOut)
        tap("Yes")
        assertTrue(Host.run() is ActivityLogin)
        assertTrue(accounts.isEmpty())
        // A successful sign-out clears this user's local decks and the server's push tokens too.
        assertTrue(FCDatabase.getAInstance(context).getMyDecks(userId).isEmpty())
        assertTrue(StandInServer.pushTokensOf(userId).isEmpty())
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Taps a view the user sees.
     */
    private fun Activity.tap(id: Int) {
        // The tap fails on a hidden view, so each test only taps what a user could reach.
        val view = findViewById<View>(id)
        assertTrue(view.isShown)
        view.performClick()
    }

    /** A user the server knows, and the reset-password screen opened from the login screen. */
    private fun resetPassword(): ActivityResetPassword {
        // The user name is an email address, so the reset screen can name a known user.
        StandInServer.addUser("ann@example.com", "secret1A")
        Host.launch(Host.launcherIntent()).tap(R.id.buttonForgotPassword)
        return Host.run() as ActivityResetPassword
    }

    /**
     * Only the user name and password vary between calls. The privacy box is always checked again,
     * so a caller that unchecks it does so after fill.
     */
    private fun fill(register: Activity, userName: String, password: String) {
        register.type(R.id.editTextFirstName, "Bob")
        register.type(R.id.editTextLastName, "Brown")
        register.type(R.id.editTextEmail, "bob@example.com")
        register.type(R.id.editTextConfirmEmail, "bob@example.com")
        register.type(R.id.editTextUserName, userName)
        register.type(R.id.editTextPassword, password)
        register.type(R.id.editTextPasswordConfirm, password)
        register.findViewById<CheckBox>(R.id.checkBoxPrivacyPolicy).isChecked = true
    }

    /**
     * The text of the latest toast the login screens showed with their own view.
     */
    private fun toast() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.textViewMessage).text.toString()

    /**
     * Taps the button of the shown dialog that reads the text.
     */
    private fun tap(text: String) {
        // This is the newest dialog still showing, since older dismissed ones stay in
        // Robolectric's list.
        val dialog: Dialog = ShadowDialog.getShownDialogs().last { it.isShowing }
        // Searches the view tree depth first and returns the first button whose text matches
        // exactly. The !! below fails the test when no button matches.
        fun find(view: View): Button? = when (view) {
            is Button -> view.takeIf { it.text.toString() == text }
            is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        find(dialog.window!!.decorView)!!.performClick()
    }

    private fun acceptPolicies(policy: ActivityPolicy): Activity {
        // Taps through as many policy pages as the activity shows, until another activity is on
        // top, then returns that activity.
        while (Host.top() === policy) {
            policy.tap(R.id.button_process)
            Host.run()
        }
        return Host.top()
    }
}
