package dev.orange.seventyfour

import android.graphics.Color
import android.view.View
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import app.syrop.textures.mc.R
import app.syrop.textures.mc.databinding.FragmentMainBinding
import dev.orange.seventyfour.json.ModsList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import state.AppState

class CatalogueTest : AppTest() {

    @Test
    fun startShowsSplashThenMainScreenWithSavedState() {
        // Saved values are JSON arrays; settings holds the four switches in order.
        saved.edit().putString("favorites", "[102]").putString("downloads", "[101]")
            .putString("settings", "[true,false,false,true]").putString("viewed", "[101,101]").apply()
        // Built directly rather than through startApp, so the splash can be checked before the
        // catalogue arrives.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(R.id.splashFragment, nav.currentDestination?.id)
        assertEquals(View.GONE, activity.bottomNavigation.visibility)
        val splash = screen.requireView()
        assertEquals(67, splash.findViewById<ProgressBar>(R.id.progressBar).progress)
        // Half a second of looper time lets the dots animation tick at least once.
        idle(500)
        assertTrue(splash.text(R.id.loading_dots_tv).startsWith("."))
        // Saved state is read during setup, before the catalogue loads.
        assertEquals(arrayListOf(102), AppState.favorites)
        assertEquals(arrayListOf(101), AppState.downloads)
        assertEquals(arrayListOf(true, false, false, true), AppState.settings)
        // The duplicate 101 saved in viewed collapses into one entry.
        assertEquals(mutableSetOf(101), AppState.viewed)

        waitFor("the catalogue") { AppState.loaded.value == true }
        idle(7000)
        assertEquals(R.id.mainFragment, nav.currentDestination?.id)
        assertEquals(View.VISIBLE, activity.bottomNavigation.visibility)
        val mods = AppState.modsById!!
        // Marks are applied once loaded: 101 is downloaded and viewed, and 102 is a favourite not
        // yet viewed.
        assertTrue(mods[101]!!.downloaded && mods[102]!!.fav && mods[101]!!.viewed && !mods[102]!!.viewed)
        val list = FragmentMainBinding(screen.requireView()).mainRvMods
        // Prints rather than asserts, so the listing only shows up in the test output.
        println("Main screen lists:")
        (0 until list.adapter!!.itemCount).map { list.row(it) }
            .forEach { println("  ${it.text(R.id.mod_name)} [${it.text(R.id.mod_tag_one)}, ${it.text(R.id.mod_tag_two)}]") }
    }

    @Test
    fun mainScreenListsPopularAndAllModsWithMarks() {
        saved.edit().putString("downloads", "[101]").putString("viewed", "[102]").apply()
        startApp()
        val binding = FragmentMainBinding(screen.requireView())
        assertEquals(View.GONE, binding.progressMods.visibility)
        assertEquals(2, binding.mainRvPopular.adapter!!.itemCount)
        // Catalogue order, which is also the main list's row order.
        assertEquals(listOf(101, 102, 105), AppState.modIds)
        val rows = (0..2).map { binding.mainRvMods.row(it) }
        assertEquals(listOf("Forest & Stone", "Candy Blocks", "Golden Realms"), rows.map { it.text(R.id.mod_name) })
        // The premium row's first tag reads Premium in the primary colour with white text. Other
        // rows keep the neutral tag colour.
        assertEquals(listOf("Realistic", "Cartoon", "Premium"), rows.map { it.text(R.id.mod_tag_one) })
        assertEquals(listOf("Cartoon", "PvP", "Realistic"), rows.map { it.text(R.id.mod_tag_two) })
        val premiumTag = rows[2].findViewById<TextView>(R.id.mod_tag_one)
        assertEquals(activity.getColor(R.color.primary), premiumTag.backgroundTintList!!.defaultColor)
        assertEquals(Color.WHITE, premiumTag.currentTextColor)
        assertEquals(activity.getColor(R.color.modTagBg), rows[0].findViewById<TextView>(R.id.mod_tag_one).backgroundTintList!!.defaultColor)
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), rows.map { it.findViewById<View>(R.id.mod_downloaded_checked).visibility })
        // The not-viewed dot shows for every mod missing from the saved viewed list, here 101 and
        // 105.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), rows.map { it.findViewById<View>(R.id.mod_not_viewed).visibility })
        val popular = binding.mainRvPopular.row(0)
        assertTrue(popular.text(R.id.mod_name) in rows.map { it.text(R.id.mod_name) })
    }

    @Test
    fun tapOnModMarksItViewedAndOpensTheSheet() {
        startApp()
        FragmentMainBinding(screen.requireView()).mainRvMods.row(1).performClick()
        idle()
        assertTrue(AppState.modsById!![102]!!.viewed)
        // The tap saves at once, not only when the app closes.
        assertEquals("[102]", saved.getString("viewed", null))
        val sheet = screen.childFragmentManager.findFragmentByTag("mod")!!.requireView()
        assertEquals("Candy Blocks", sheet.text(R.id.mod_title))
        assertEquals("Cartoon", sheet.text(R.id.mod_tag_one))
        assertEquals("PvP", sheet.text(R.id.mod_tag_two))
    }

    @Test
    fun favouritesAndDownloadsShowEmptyViewsUntilModsAreSaved() {
        startApp()
        nav.navigate(R.id.favFragment)
        idle()
        var view = screen.requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.empty_data).visibility)
        // Open screens rebuild when updates is set to true, so each list change is followed by
        // that flag.
        AppState.favorites = arrayListOf(105, 101)
        AppState.updates.value = true
        idle()
        assertEquals(listOf("Golden Realms", "Forest & Stone"), (0..1).map { view.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.fav_rv_mods).row(it).text(R.id.mod_name) })
        assertEquals(View.GONE, view.findViewById<View>(R.id.empty_data).visibility)
        nav.navigate(R.id.downloadedFragment)
        idle()
        view = screen.requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.empty_data).visibility)
        // While the downloads list is empty, the screen sets no adapter.
        assertEquals(null, view.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.downloaded_mods).adapter)
        AppState.downloads = arrayListOf(101)
        AppState.updates.value = true
        idle()
        assertEquals("Forest & Stone", view.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.downloaded_mods).row(0).text(R.id.mod_name))
        assertEquals(View.GONE, view.findViewById<View>(R.id.empty_data).visibility)
    }

    @Test
    fun settingsAreSavedAndRestoredAtTheNextStart() {
        startApp()
        nav.navigate(R.id.settingsFragment)
        idle()
        assertEquals(listOf(false, false, false, true), switches().map { it.isChecked })
        switches().forEach { it.performClick() }
        // Each click flips one switch and saves all four values.
        assertEquals("[true,true,true,false]", saved.getString("settings", null))
        restartApp()
        nav.navigate(R.id.settingsFragment)
        idle()
        assertEquals(listOf(true, true, true, false), switches().map { it.isChecked })
    }

    private fun switches() = listOf(R.id.switch1, R.id.switch2, R.id.switch3, R.id.switch4)
        .map { screen.requireView().findViewById<Switch>(it) }

    @Test
    fun failedCatalogueFetchEndsLoadingWithEmptyViews() {
        startApp()
        // The loaded state is cleared by hand, so the fetch below starts as on a first start.
        AppState.loaded.value = false
        AppState.modsById = null
        AppState.modIds = null
        // This address serves no catalogue, so the failure path runs.
        ModsList.fetch(activity, "http://127.0.0.1:1/none", arrayOf("Premium"), "Premium")
        assertTrue(AppState.isBusy())
        // loaded turns true even after a failure, so screens stop waiting.
        waitFor("the failed fetch") { AppState.loaded.value == true }
        assertTrue(!AppState.isBusy() && AppState.hasNoMods())
        // A favourite id with no catalogue behind it must not break the favourites screen.
        AppState.favorites = arrayListOf(101)
        nav.navigate(R.id.favFragment)
        idle()
        nav.navigate(R.id.mainFragment)
        idle()
        val binding = FragmentMainBinding(screen.requireView())
        assertEquals(View.VISIBLE, binding.emptyDataOne.visibility)
        assertEquals(View.VISIBLE, binding.emptyDataTwo.visibility)
        assertEquals(View.GONE, binding.progressMods.visibility)
    }
}
