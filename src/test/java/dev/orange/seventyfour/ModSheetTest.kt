package dev.orange.seventyfour

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.installer.InstallState
import app.installer.InstallerController
import app.pelleno.ModBottomSheetFragment
import app.syrop.textures.mc.R
import dev.orange.seventyfour.json.DownloadFile
import dev.orange.seventyfour.json.MetaBox
import dev.orange.seventyfour.ui.main.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import state.AppState

class ModSheetTest : AppTest() {

    private fun favouriteNames(): List<String> {
        nav.navigate(R.id.favFragment)
        idle()
        val list = screen.requireView().findViewById<RecyclerView>(R.id.fav_rv_mods)
        // While the empty view shows, the list counts as empty whatever its adapter holds.
        if (screen.requireView().findViewById<View>(R.id.empty_data).visibility == View.VISIBLE) return emptyList()
        return (0 until list.adapter!!.itemCount).map { list.row(it).text(R.id.mod_name) }
    }

    @Test
    fun starredModIsListedInFavouritesAcrossRestarts() {
        startApp()
        // Row 0 is 101 in catalogue order, so the star saves [101].
        openSheet(0).requireView().findViewById<View>(R.id.mod_fav).performClick()
        assertEquals("[101]", saved.getString("favorites", null))
        assertEquals(listOf("Forest & Stone"), favouriteNames())
        restartApp()
        assertEquals(listOf("Forest & Stone"), favouriteNames())
        screen.requireView().findViewById<RecyclerView>(R.id.fav_rv_mods).row(0).performClick()
        idle()
        val sheet = screen.childFragmentManager.findFragmentByTag("mod") as ModBottomSheetFragment
        sheet.requireView().findViewById<View>(R.id.mod_fav).performClick()
        sheet.dismiss()
        assertEquals("[]", saved.getString("favorites", null))
        nav.navigate(R.id.mainFragment)
        // favouriteNames navigates to favourites again, so this reads a freshly built screen.
        assertEquals(emptyList<String>(), favouriteNames())
    }

    @Test
    fun installRunsEveryStepThenOpensTheFileInTheGame() {
        startApp()
        val sheet = openSheet(0)
        val view = sheet.requireView()
        val button = view.findViewById<View>(R.id.mod_install_btn)
        // Registered after start, so downloads from here on go through MediaStoreDouble.
        Robolectric.setupContentProvider(MediaStoreDouble::class.java, MediaStore.AUTHORITY)
        // as on a device, the public Download folder lies in the external storage root
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        button.performClick()
        val chooser = ShadowAlertDialog.getLatestAlertDialog()
        // Each chooser entry is one file of the mod.
        assertEquals(listOf("Forest 16x", "Forest 32x"), (0..1).map { chooser.listView.adapter.getItem(it).toString() })
        shadowOf(chooser).clickOnItem(1)
        assertEquals("Downloading", view.text(R.id.mod_install_status))
        // The sheet cannot be dismissed while a step runs. It becomes cancelable again when the
        // step ends.
        assertFalse(sheet.isCancelable)
        // The download runs on another thread, so it is polled in real time.
        waitFor("the download") { view.text(R.id.mod_install_status) == "Downloaded" }
        assertTrue(sheet.isCancelable)
        assertEquals(InstallState.DOWNLOAD, statusOf(sheet))
        // The saved uri is where the file was written. It is read back through the media store.
        val stored = Uri.parse(activity.getSharedPreferences("LOAD_MANAGER_PREFS", 0).getString("LOAD_MANAGER_PREFS_URI", null))
        assertEquals("made-up texture pack: forest-32\n", activity.contentResolver.openInputStream(stored)!!.reader().readText())
        assertEquals(listOf("application/octet-stream"), MediaStoreDouble.mimeTypes)
        // The descriptor used for writing must be closed once the download ends.
        assertFalse(MediaStoreDouble.opened.first().fileDescriptor.valid())
        // Install and check are timed steps that keep the button disabled while they run. 9000 ms
        // of looper time outlasts each.
        for ((running, done) in listOf("Installing" to "Installed", "Checking" to "Finished")) {
            button.performClick()
            idle()
            assertEquals(running, view.text(R.id.mod_install_status))
            assertFalse(sheet.isCancelable || button.isEnabled)
            idle(9000)
            assertEquals(done, view.text(R.id.mod_install_status))
            assertTrue(sheet.isCancelable && button.isEnabled)
        }
        assertEquals("Open", view.text(R.id.mod_install_btn))
        button.performClick()
        // The game is opened through a chooser that wraps the view intent for the target package.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        val open = started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("com.mojang.minecraftpe", open.`package`)
        assertEquals("content", open.data!!.scheme)
        // The file is handed over as a content uri from the app's own authority, not as a file
        // path.
        assertEquals("app.syrop.textures.mc.provider", open.data!!.authority)
        assertTrue(open.data!!.path!!.endsWith("forest-32.mcpack"))
        idle()
        // Opening the file marks the mod downloaded and saves it.
        assertEquals("[101]", saved.getString("downloads", null))
        nav.navigate(R.id.downloadedFragment)
        idle()
        val list = screen.requireView().findViewById<RecyclerView>(R.id.downloaded_mods)
        assertEquals("Forest & Stone", list.row(0).text(R.id.mod_name))
    }

    /**
     * The installer field is private, so reflection reads its state without going through the UI.
     */
    private fun statusOf(sheet: ModBottomSheetFragment) =
        (ModBottomSheetFragment::class.java.getDeclaredField("installer").apply { isAccessible = true }
            .get(sheet) as InstallerController).status.value

    @Test
    fun downloadOfAMissingFileEndsInError() {
        startApp()
        val mod = AppState.modsById!![102]!!
        // A file the local server does not have, so the download fails.
        val missing = DownloadFile("9", "Missing", "files/missing.mcpack", "Missing", "http://127.0.0.1:8731/files/missing.mcpack")
        (screen as MainFragment).openMod(mod.copy(meta_box = MetaBox(listOf(missing))).apply { setPremium(false) })
        idle()
        val sheet = screen.childFragmentManager.findFragmentByTag("mod") as ModBottomSheetFragment
        sheet.requireView().findViewById<View>(R.id.mod_install_btn).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        waitFor("the failed download") { statusOf(sheet) == InstallState.ERROR }
        // An error leaves the sheet open.
        assertTrue(sheet.isAdded)
    }

    @Test
    fun premiumModButtonOpensThePremiumScreen() {
        startApp()
        // Row 2 is the premium mod, whose button offers premium instead of install.
        val view = openSheet(2).requireView()
        assertEquals("Get premium", view.text(R.id.mod_install_btn))
        view.findViewById<View>(R.id.mod_install_btn).performClick()
        idle()
        assertEquals(R.id.premFragment, nav.currentDestination?.id)
        assertEquals(View.GONE, activity.bottomNavigation.visibility)
        screen.requireView().findViewById<View>(R.id.button).performClick()
        assertEquals("Premium mode is activated!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tapOnAnAdsAppOpensItsUrl() {
        startApp()
        // The ad-app list loads apart from the catalogue, so it is awaited before the sheet opens.
        waitFor("the ad-apps list") { AppState.adsReady.value == true }
        val view = openSheet(1).requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ads_app_title_bar).visibility)
        val apps = view.findViewById<RecyclerView>(R.id.ads_app_rv)
        assertEquals(2, apps.adapter!!.itemCount)
        apps.row(1).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("market://details?id=com.example.maps"), started.data)
    }
}
