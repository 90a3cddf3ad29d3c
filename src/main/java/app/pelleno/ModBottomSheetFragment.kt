/*
 * Shows a bottom sheet for the mod held in AppState.mod and drives its multi-step install through
 * an InstallerController. Each tap on the install button reads the controller's current status and
 * either moves it to the next step or starts the first one. The status observer then reacts to
 * each new value. During the UPDATE, INSTALL and CHECK steps it locks the sheet and animates dots.
 * When DOWNLOAD, IMPO or COMPLETE arrives, it unlocks the sheet and relabels the button. Favourite
 * and downloaded ids are kept as lists in AppState, saved as JSON in the activity's preferences,
 * and followed by setting AppState.updates. Ad apps appear once AppState.adsReady turns true.
 */
package app.pelleno

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController

import animation.LoadingDotsAnimator
import app.installer.InstallState
import app.installer.InstallerController
import app.syrop.textures.mc.R

import dev.orange.seventyfour.json.ModData

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import databinding.ModBottomSheetBinding
import kotlinx.coroutines.Job
import listeners.AdsClickListener
import state.AppState
import ui.adapters.AdsAppAdapter
import util.HtmlText

class ModBottomSheetFragment : BottomSheetDialogFragment(), AdsClickListener {

    /**
     * Inflated on first access, so the dismiss path in onCreateView still gets a root view to
     * return.
     */
    private val binding by lazy { ModBottomSheetBinding.inflate(layoutInflater) }
    /**
     * Assigned only in onCreateView after the mod check; when that check dismisses early, this and
     * mod stay uninitialised.
     */
    private lateinit var installer: InstallerController
    private lateinit var mod: ModData
    /**
     * Scoped to the host activity and attached to this fragment at the start of setup.
     */
    private val viewModel by activityViewModels<ModInstallViewModel>()

    override fun getTheme(): Int = R.style.BottomSheetDialog

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), R.style.BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        // With no selected mod, the sheet dismisses itself and returns an empty binding without
        // wiring any listeners or observers.
        if (AppState.mod == null) {
            dismiss()
            return binding.root
        }
        viewModel.attach(this)
        mod = AppState.mod!!
        HtmlText.setHtml(binding.modTitle, mod.title.rendered)
        installer = InstallerController(binding, requireContext())
        if (mod.jetpack_featured_media_url.isNotEmpty()) {
            Picasso.get().load(mod.jetpack_featured_media_url).into(binding.modPictures)
        }
        binding.modTagOne.text = mod.tagOne
        binding.modTagTwo.text = mod.tagTwo
        // Only the filled icon is set here; a non-favourite keeps the icon from the layout.
        if (mod.fav) {
            binding.modFav.setImageResource(R.drawable.ic_fav_fill)
        }

        binding.modFav.setOnClickListener { addToFav() }
        val color = ResourcesCompat.getColor(resources, R.color.primary, null)
        if (mod.premium) {
            binding.modTagOne.backgroundTintList = ColorStateList.valueOf(color)
            binding.modTagOne.setTextColor(Color.WHITE)
        }
        // Premium mods get a different label, and their button leads to the premium screen instead
        // of the install flow.
        if (mod.premium) {
            binding.modInstallBtn.setText(R.string.prem_get)
            binding.modInstallBtn.setOnClickListener(::openPremium)
        } else {
            binding.modInstallBtn.setOnClickListener(::installMod)
        }
        // When true, the title bar is shown, but the list adapter is set only if there are ads;
        // this fragment is passed as the click listener, so taps arrive in onClick.
        AppState.adsReady.observe(viewLifecycleOwner) {
            if (it) {
                binding.adsAppTitleBar.visibility = View.VISIBLE
                if (!AppState.ads.isNullOrEmpty()) {
                    binding.adsAppRv.adapter = AdsAppAdapter(AppState.ads!!, this)
                }
            } else binding.adsAppTitleBar.visibility = View.GONE
        }
        // The sheet can't be dismissed while a step is running
        installer.status.observe(viewLifecycleOwner) {
            // Running states start the dot animation, and completion states stop it and set the
            // button label that installMod reads on the next tap; any other value changes nothing.
            when (it) {
                InstallState.UPDATE -> {
                    isCancelable = false
                    binding.modInstallStatus.text = getString(R.string.status_download)
                    startInstallProgress()
                }

                InstallState.DOWNLOAD -> {
                    isCancelable = true
                    // Records the download before the button is relabelled, so the id is saved
                    // even if the user closes the sheet now.
                    addToDownloads()
                    resetInstallButton()
                    binding.modInstallStatus.text = getString(R.string.status_d_complete)
                    binding.modInstallBtn.text = getString(R.string.btn_next)
                }

                InstallState.INSTALL -> {
                    isCancelable = false
                    binding.modInstallStatus.text = getString(R.string.status_install)
                    startInstallProgress()
                }

                InstallState.IMPO -> {
                    isCancelable = true
                    resetInstallButton()
                    binding.modInstallStatus.text = getString(R.string.status_i_complete)
                    binding.modInstallBtn.text = getString(R.string.btn_next)
                }

                InstallState.CHECK -> {
                    isCancelable = false
                    binding.modInstallStatus.text = getString(R.string.status_check)
                    startInstallProgress()
                }

                InstallState.COMPLETE -> {
                    isCancelable = true
                    resetInstallButton()
                    binding.modInstallStatus.text = getString(R.string.status_finish)
                    binding.modInstallBtn.text = getString(R.string.btn_open)
                }

                else -> {}
            }
        }
        return binding.root
    }

    /**
     * Opens the ad's link with a plain view intent.
     */
    override fun onClick(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    /**
     * Dispatches on the current status: DOWNLOAD moves to INSTALL, IMPO to CHECK, and COMPLETE
     * opens the file. Any other value, including null before the first step, starts file
     * selection. The status is set before startProgress so that the observer locks the sheet and
     * animates for the new step.
     */
    private fun installMod(@Suppress("UNUSED_PARAMETER") view: View) {
        when (installer.status.value) {
            InstallState.DOWNLOAD -> {
                installer.status.value = InstallState.INSTALL
                installer.startProgress()
            }

            InstallState.IMPO -> {
                installer.status.value = InstallState.CHECK
                installer.startProgress()
            }

            InstallState.COMPLETE -> {
                val activity = requireActivity()
                val file = installer.file
                // The file is opened only when the controller holds one and the host is an
                // AppCompatActivity; the sheet is dismissed either way.
                if (file != null && activity is AppCompatActivity) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    // Shares the file as a content URI from FileProvider with this authority; the
                    // read-permission flag below gives the receiving app access to it.
                    val uri = FileProvider.getUriForFile(installer.context, "app.syrop.textures.mc.provider", file)
                    intent.setType(".mcpack")
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.putExtra(Intent.EXTRA_STREAM, uri)
                    // The MIME type comes from the URI's extension and falls back to text/plain
                    // when none can be found.
                    val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))
                        ?: "text/plain"
                    intent.setDataAndType(uri, type)
                    // Limits the intent to the single package named here, so the chooser lists
                    // only that app.
                    intent.setPackage("com.mojang.minecraftpe")
                    installer.context.startActivity(Intent.createChooser(intent, "Open with"))
                }
                dismiss()
            }

            else -> {
                var permissionsGranted = true
                // On Android 10 and below, both storage permissions are checked. If either is
                // missing, they are requested and this tap ends there, so the file list appears
                // only on a later tap.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    if ((ContextCompat.checkSelfPermission(requireContext(), WRITE_EXTERNAL_STORAGE) != PERMISSION_GRANTED)
                        || (ContextCompat.checkSelfPermission(
                            requireContext(), READ_EXTERNAL_STORAGE
                        ) != PERMISSION_GRANTED)
                    ) {
                        permissionsGranted = false
                        ActivityCompat.requestPermissions(
                            requireActivity(), arrayOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE), 1
                        )
                    }
                }
                if (permissionsGranted) {
                    val builder = AlertDialog.Builder(requireContext())
                    builder.setTitle(getString(R.string.choose_download_file))

                    // add a list
                    val chooseList = Array<CharSequence>(mod.meta_box.download_files.size) {
                        mod.meta_box.download_files[it].name
                    }
                    // The chosen URL goes to the controller, whose later status changes reach the
                    // observer set up in onCreateView.
                    builder.setItems(chooseList) { _, i ->
                        installer.chooseFile(
                            mod.meta_box.download_files[i].url
                        )
                    }

                    // create and show the alert dialog
                    val dialog = builder.create()
                    dialog.show()
                }
            }
        }
    }

    /**
     * These hold the two animations from startInstallProgress so resetInstallButton can stop them;
     * both stay null until a running step first appears.
     */
    private var loadingDotsJob: Job? = null
    private var buttonDotsJob: Job? = null

    /**
     * Disables the button and runs two dot animations, one in the status line and one on the
     * button next to a label.
     */
    private fun startInstallProgress() {
        // Disable the button and animate the dots until the step finishes
        binding.modInstallBtn.isEnabled = false
        loadingDotsJob = LoadingDotsAnimator.start(
            binding.modInstallThreeDots,
            resources.getStringArray(R.array.loading_dots)
        )

        // The observer has already stored the new status, so CHECK shows the check label and
        // UPDATE or INSTALL show the install label.
        buttonDotsJob = if (installer.status.value == InstallState.CHECK) {
            LoadingDotsAnimator.start(
                binding.modInstallBtn,
                resources.getStringArray(R.array.loading_dots),
                getString(R.string.check_btn)
            )
        } else {
            LoadingDotsAnimator.start(
                binding.modInstallBtn,
                resources.getStringArray(R.array.loading_dots),
                getString(R.string.install_btn)
            )
        }
    }

    /**
     * Re-enables the button, stops both animations and clears the status dots; the caller sets the
     * button's text right after this.
     */
    private fun resetInstallButton() {
        binding.modInstallBtn.isEnabled = true
        LoadingDotsAnimator.stop(loadingDotsJob)
        LoadingDotsAnimator.stop(buttonDotsJob)
        binding.modInstallThreeDots.text = ""
    }

    /**
     * Dismisses the sheet before navigating to the premium destination through this fragment's nav
     * controller.
     */
    private fun openPremium(@Suppress("UNUSED_PARAMETER") view: View) {
        dismiss()
        findNavController().navigate(R.id.premFragment)
    }

    /**
     * Toggles the favourite in memory and in the id list saved under "favorites".
     */
    private fun addToFav() {
        // Creates the list in AppState on first use, so later toggles and screens share the same
        // instance.
        val favorites = AppState.favorites ?: arrayListOf<Int>().also { AppState.favorites = it }
        if (mod.fav) {
            binding.modFav.setImageResource(R.drawable.ic_fav)
            mod.fav = false
            // Removes the id value itself, not the item at that index, because the list holds Int
            // elements.
            favorites.remove(mod.id)
        } else {
            binding.modFav.setImageResource(R.drawable.ic_fav_fill)
            mod.fav = true
            favorites.add(mod.id)
        }
        saveIds("favorites", favorites)
    }

    /**
     * Marks the mod downloaded and adds it to the id list saved under "downloads".
     */
    private fun addToDownloads() {
        val downloads = AppState.downloads ?: arrayListOf<Int>().also { AppState.downloads = it }
        mod.downloaded = true
        // Adds the id only if it is missing, so downloading the same mod twice leaves one entry.
        if (mod.id !in downloads) downloads.add(mod.id)
        saveIds("downloads", downloads)
    }

    /**
     * Saves the ids as JSON in the activity's preferences and lets the open screens refresh.
     */
    private fun saveIds(key: String, ids: List<Int>) {
        // Preferences from getPreferences belong to the host activity's class, and apply writes
        // them in the background.
        requireActivity().getPreferences(Context.MODE_PRIVATE).edit().putString(key, Gson().toJson(ids)).apply()
        AppState.updates.value = true
    }
}
