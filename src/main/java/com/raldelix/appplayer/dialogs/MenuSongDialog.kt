/*
 * Shows a bottom-sheet action menu for one song and routes each tapped action to the audio
 * service, the player helper, navigation or another dialog. The factory methods pack the song, the
 * menu kind and an optional playlist into the fragment arguments. onCreateView reads them back,
 * fills the header and inflates the queue or song layout into the container, and setup then shows
 * or hides actions depending on whether the song has a URL, is cached and belongs to the stored
 * owner. onViewCreated wires the action views to onClick, which handles the tap and then dismisses
 * the sheet. A banner ad may be added on creation, and onResume caps the sheet width on wide
 * screens.
 */
package com.raldelix.appplayer.dialogs

import android.app.Dialog
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.raldelix.appplayer.R
import com.raldelix.appplayer.glide.SongMiniGlideRequest
import com.raldelix.appplayer.helper.MusicPlayerRemote
import com.raldelix.appplayer.model.Song
import com.raldelix.appplayer.model.vk.VKPlaylist
import com.raldelix.appplayer.service.AudioService
import com.raldelix.appplayer.service.DownloadService
import com.raldelix.appplayer.util.MusicUtil
import com.raldelix.appplayer.util.NavigationUtil
import com.raldelix.appplayer.util.PreferenceHelper
import com.raldelix.appplayer.util.RingtoneManager
import com.raldelix.appplayer.util.Util
import com.raldelix.appplayer.views.HideTextMaterialButton
import com.raldelix.appplayer.views.MenuListItemView
import com.raldelix.appthemehelper.util.ATHUtil

class MenuSongDialog : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Assigned in onCreateView, which runs before onViewCreated attaches any click listener, so
     * onClick always sees it initialised.
     */
    private lateinit var audioService: AudioService

    /**
     * These three are filled from the arguments in onCreateView. The MENU_SONG default on menuType
     * is overwritten there by whatever the "menu" argument holds.
     */
    private var song: Song? = null
    private var vkPlaylist: VKPlaylist? = null
    private var menuType: String? = MENU_SONG

    /**
     * Menu kinds: MENU_QUEUE selects the queue layout, MENU_SONG_CACHED additionally reveals the
     * remove-from-playlist action, and anything else uses the plain song layout.
     */
    companion object {
        const val MENU_QUEUE = "menu_queue"
        const val MENU_SONG = "menu_song"
        const val MENU_SONG_CACHED = "menu_song_cached"

        /**
         * Stores the song and menu kind under the "song" and "menu" keys that onCreateView reads.
         * No "playlist" key is set, so vkPlaylist stays null and the remove action takes the plain
         * delete path.
         */
        @JvmOverloads
        fun create(
            song: Song? = null, menu: String
        ): MenuSongDialog {
            val dialog = MenuSongDialog()
            val args = Bundle()
            args.putParcelable("song", song)
            args.putString("menu", menu)
            dialog.arguments = args
            return dialog
        }

        /**
         * Same as create, but also stores the playlist that onClick checks when choosing the
         * delete dialog for a song with a URL.
         */
        @JvmOverloads
        fun createPlaylist(
            song: Song? = null, menu: String, vkPlaylist: VKPlaylist? = null
        ): MenuSongDialog {
            val dialog = MenuSongDialog()
            val args = Bundle()
            args.putParcelable("song", song)
            args.putString("menu", menu)
            args.putParcelable("playlist", vkPlaylist)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return FitSystemWindowsBottomSheetDialog(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The result of super is not used, because the sheet's content comes from the layout
        // inflated below.
        super.onCreateView(inflater, container, savedInstanceState)

        val view: View = inflater.inflate(R.layout.song_menu, container, false)

        audioService = AudioService(requireActivity())

        song = requireArguments().getParcelable("song")
        menuType = requireArguments().getString("menu")
        vkPlaylist = requireArguments().getParcelable("playlist")

        val albumCover = view.findViewById<ImageView>(R.id.image)
        val title = view.findViewById<AppCompatTextView>(R.id.title)
        val details = view.findViewById<AppCompatTextView>(R.id.text)

        title.text = song?.title
        details.text = song?.artist

        // Selected text views let a marquee ellipsize, if the layout sets one, scroll long titles
        // and artists.
        title.isSelected = true
        details.isSelected = true

        // The placeholder background matches the window theme, and the Glide request below draws
        // the cover over it.
        val dark = ATHUtil.isWindowBackgroundDark(requireContext())

        val drawable = if (dark) {
            R.drawable.songs_mini_dark
        } else {
            R.drawable.songs_mini_light
        }

        albumCover.background = resources.getDrawable(drawable)

        val songGlideRequest = SongMiniGlideRequest.Builder.from(
            Glide.with(activity!!), song
        ).checkIgnoreMediaStore(activity).build()
        songGlideRequest.into(albumCover)

        val contentContainer = view.findViewById<ViewGroup>(R.id.drawer_content_container)

        // Only MENU_QUEUE gets the queue layout. MENU_SONG, MENU_SONG_CACHED and a null menu all
        // get the song layout.
        val layout =
            if (menuType == MENU_QUEUE) R.layout.fragment_menu_queue else R.layout.fragment_menu_song
        contentContainer.addView(layoutInflater.inflate(layout, null))

        // setup looks up action views inside the content just added, so it has to run after
        // addView.
        setup(view, song)

        // This preference is only the first gate. showAdMob also requires a network connection and
        // a non-premium user.
        val showAd = PreferenceHelper.getInstance(requireContext()).showMenuAd()

        if (showAd) showAdMob(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        val configuration = resources.configuration
        // On screens wider than 450dp the window is pinned to 450dp at full height. For example,
        // at density 2 it becomes 900 px wide.
        if (configuration.screenWidthDp > 450) {
            dialog?.window?.setLayout(dpToPx(450), ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // R.id.text is the artist line in the header, and tapping it starts a search for that
        // text. Each ?. skips an id that findViewById does not find in the inflated layout.
        requireView().findViewById<MaterialTextView>(R.id.text)?.setOnClickListener(this)

        requireView().findViewById<HideTextMaterialButton>(R.id.actionAdd)?.setOnClickListener(this)
        requireView().findViewById<HideTextMaterialButton>(R.id.actionRemove)
            ?.setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.actionEdit)?.setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.actionCache)?.setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.actionRemoveCache)
            ?.setOnClickListener(this)
        requireView().findViewById<MenuListItemView>(R.id.actionRemoveFromPlayingQueue)
            ?.setOnClickListener(this)
        requireView().findViewById<MenuListItemView>(R.id.actionPlayNext)?.setOnClickListener(this)
        requireView().findViewById<MenuListItemView>(R.id.actionPlayLater)?.setOnClickListener(this)
        requireView().findViewById<MenuListItemView>(R.id.actionChooseCover)
            ?.setOnClickListener(this)
        requireView().findViewById<MenuListItemView>(R.id.actionShare)?.setOnClickListener(this)
        requireView().findViewById<MenuListItemView>(R.id.actionDetails)?.setOnClickListener(this)
        requireView().findViewById<MenuListItemView>(R.id.actionAddToPlaylist)
            ?.setOnClickListener(this)
        requireView().findViewById<MenuListItemView>(R.id.actionSaveDelete)
            ?.setOnClickListener(this)
        requireView().findViewById<MenuListItemView>(R.id.actionSearchSimilar)
            ?.setOnClickListener(this)
        requireView().findViewById<MenuListItemView>(R.id.actionSetAsRingtone)
            ?.setOnClickListener(this)
        requireView().findViewById<MenuListItemView>(R.id.actionTagEditor)
            ?.setOnClickListener(this)
        requireView().findViewById<MenuListItemView>(R.id.actionGoToArtist)
            ?.setOnClickListener(this)
        requireView().findViewById<MenuListItemView>(R.id.actionGoToAlbum)
            ?.setOnClickListener(this)
        requireView().findViewById<MenuListItemView>(R.id.actionSaveFile)?.setOnClickListener(this)
    }

    /**
     * Converts with the system density and adds 0.5 so the cast rounds to the nearest pixel. For
     * example, 450 dp at density 2.625 is 1181.25, plus 0.5 is 1181.75, which becomes 1181.
     */
    fun dpToPx(dp: Int): Int {
        return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    /**
     * A song that is null or has no URL counts as local: it hides add, cache and tag editing and
     * shows remove, ringtone, artist and album. A song with a URL hides the local-only actions and
     * shows add-to-playlist, similar search and save. Cache versus remove-cache follows isCached,
     * and add versus remove follows ownership. Views that neither branch touches keep the
     * visibility set in the layout.
     */
    private fun setup(view: View, song: Song?) {
        val addMySongs = view.findViewById<MaterialButton>(R.id.actionAdd)
        val removeMySong = view.findViewById<MaterialButton>(R.id.actionRemove)
        val editTags = view.findViewById<MaterialButton>(R.id.actionEdit)
        val cache = view.findViewById<MaterialButton>(R.id.actionCache)
        val cacheRemove = view.findViewById<MaterialButton>(R.id.actionRemoveCache)
        val addToPlaylist = view.findViewById<MenuListItemView>(R.id.actionAddToPlaylist)
        val setAsRingtone = view.findViewById<MenuListItemView>(R.id.actionSetAsRingtone)
        val tagEditor = view.findViewById<MenuListItemView>(R.id.actionTagEditor)
        val goToArtist = view.findViewById<MenuListItemView>(R.id.actionGoToArtist)
        val goToAlbum = view.findViewById<MenuListItemView>(R.id.actionGoToAlbum)
        val saveFile = view.findViewById<MenuListItemView>(R.id.actionSaveFile)
        val removeFromPlaylist = view.findViewById<MenuListItemView>(R.id.actionSaveDelete)
        val startRadio = view.findViewById<MenuListItemView>(R.id.actionSearchSimilar)

        if (song == null || song.url == null) {
            addMySongs.visibility = View.GONE
            cache.visibility = View.GONE
            cacheRemove.visibility = View.GONE
            removeMySong.visibility = View.VISIBLE
            editTags.visibility = View.GONE
            setAsRingtone.visibility = View.VISIBLE
            tagEditor.visibility = View.GONE
            goToArtist.visibility = View.VISIBLE
            goToAlbum.visibility = View.VISIBLE
        } else {
            editTags.visibility = View.GONE
            setAsRingtone.visibility = View.GONE
            tagEditor.visibility = View.GONE
            goToArtist.visibility = View.GONE
            goToAlbum.visibility = View.GONE
            addToPlaylist.visibility = View.VISIBLE
            startRadio.visibility = View.VISIBLE

            if (song.isCached) {
                cache.visibility = View.GONE
                cacheRemove.visibility = View.VISIBLE
            } else {
                cache.visibility = View.VISIBLE
                cacheRemove.visibility = View.GONE
            }

            // A song owned by the stored owner offers removal instead of adding it again.
            if (song.ownerId == PreferenceHelper.getInstance(requireContext()).ownerId) {
                addMySongs.visibility = View.GONE
                removeMySong.visibility = View.VISIBLE
            } else {
                addMySongs.visibility = View.VISIBLE
                removeMySong.visibility = View.GONE
            }

            saveFile.visibility = View.VISIBLE
            // This view is only ever made visible here, never hidden, so other menu kinds keep the
            // layout's default.
            if (menuType == MENU_SONG_CACHED) removeFromPlaylist.visibility = View.VISIBLE
        }
    }

    /**
     * A null song returns before the dismiss below, so the sheet stays open. Any other tap,
     * including an id the when does not match, ends in dismiss.
     */
    override fun onClick(v: View) {
        if (song == null) return
        when (v.id) {
            R.id.actionAdd -> audioService.addToMySong(song!!)
            R.id.actionRemove -> {
                // A local song (no URL) is deleted from the device. The playlist-aware delete
                // needs the playlist's originalOwnerId to be 0 and its ownerId to match the stored
                // owner. A null playlist fails the == 0 check and gets the plain delete.
                val deleteSongsDialog = if (song!!.url == null) {
                    DeleteSongsDialog.create(song!!)
                } else if (vkPlaylist?.originalOwnerId == 0 && vkPlaylist?.ownerId == PreferenceHelper.getInstance(
                        requireContext()
                    ).ownerId
                ) {
                    DeleteVKSongsDialog.create(song!!, vkPlaylist)
                } else {
                    DeleteVKSongsDialog.create(song!!)
                }
                // The remove-cache action shows its dialog under this same "DELETE_SONGS" tag.
                deleteSongsDialog.show(requireActivity().supportFragmentManager, "DELETE_SONGS")
            }

            R.id.actionRemoveCache -> {
                DeleteCacheSongsDialog.create(song!!).show(requireActivity().supportFragmentManager, "DELETE_SONGS")
            }

            R.id.actionEdit -> tagEdit(song!!)
            R.id.actionTagEditor -> tagEdit(song!!)
            // Searches with the header text as it is shown, which setup filled from song.artist.
            R.id.text -> NavigationUtil.goToVKSearch(
                requireActivity(),
                requireView().findViewById<MaterialTextView>(R.id.text).text.toString()
            )

            R.id.actionCache -> cacheSong(song!!)
            R.id.actionRemoveFromPlayingQueue -> MusicPlayerRemote.removeFromQueue(song!!)
            R.id.actionPlayNext -> MusicPlayerRemote.playNext(song!!)
            R.id.actionPlayLater -> MusicPlayerRemote.enqueue(song!!)
            R.id.actionShare -> share(song!!)
            R.id.actionDetails -> {
                SongDetailDialog.create(song!!)
                    .show(requireActivity().supportFragmentManager, "SONG_DETAILS")
            }

            R.id.actionAddToPlaylist -> addToPlaylist(song!!)
            R.id.actionSaveDelete -> {
                DeleteVKSongCachedDialog.create(song!!).show(
                    requireActivity().supportFragmentManager, "DELETE_SONGS_CACHE_LIST"
                )
            }

            R.id.actionSetAsRingtone -> {
                // When RingtoneManager needs a dialog first, this tap only shows that dialog and
                // sets no ringtone, and the sheet still dismisses.
                if (RingtoneManager.requiresDialog(requireActivity())) {
                    RingtoneManager.getDialog(requireActivity()).show()
                } else {
                    RingtoneManager(requireActivity()).setRingtone(song!!)
                }
            }

            R.id.actionSearchSimilar -> audioService.getSimilarAudio(song!!)
            R.id.actionGoToAlbum -> {
                NavigationUtil.goToAlbum(requireActivity(), song!!.albumId)
            }

            R.id.actionGoToArtist -> {
                NavigationUtil.goToArtist(requireActivity(), song!!.artistId)
            }

            R.id.actionSaveFile -> {
                // Current Unix time in seconds, which is compared with the song's stored response
                // time.
                val dateResponse: Int = (System.currentTimeMillis() / 1000L).toInt()

                // An audio URL older than 12 hours is fetched again before saving
                if (song?.dateResponse!! > 0 && (song?.dateResponse!! + 12 * 60 * 60) < dateResponse) {
                    audioService.getUrlAndSave(song!!)
                } else {
                    audioService.downloadSong(song!!)
                }
            }

            R.id.actionChooseCover -> {
                CoverDialog.create(song!!).show(requireActivity().supportFragmentManager, "COVER_SONGS")
            }
        }
        // Exceptions from dismissing are swallowed, so a failed dismiss cannot undo or crash an
        // action that has already run.
        try {
            dialog?.dismiss()
        } catch (_: Exception) {
        }
    }

    /**
     * Songs with a URL open a share dialog. Local songs go straight to the system chooser with a
     * file-share intent, with no chooser title.
     */
    private fun share(song: Song) {
        if (song.url != null) {
            ShareVKSongDialogNew.create(song)
                .show(requireActivity().supportFragmentManager, "SONG_DETAILS")
        } else {
            startActivity(
                Intent.createChooser(
                    MusicUtil.createShareSongFileIntent(song, activity), null
                )
            )
        }
    }


    /**
     * Splits the cases the same way as share, but builds an intent in both cases and returns
     * without doing anything when the fragment has no activity.
     */
    private fun shareSong(song: Song) {
        if (song.url != null) {
            val intent = MusicUtil.createShareSongVKIntent(song, activity ?: return)
            activity?.startActivity(Intent.createChooser(intent, null))
        } else {
            val intent = MusicUtil.createShareSongFileIntent(song, activity ?: return)
            activity?.startActivity(Intent.createChooser(intent, null))
        }
    }

    /**
     * Wraps the single song in an ArrayList because the intent extra carries a list. The service
     * is started with the action "start_downloading".
     */
    private fun cacheSong(song: Song) {
        val audios = ArrayList<Song>()
        audios.add(song)
        val downloadService = Intent(activity, DownloadService::class.java)
        downloadService.action = "start_downloading"
        downloadService.putExtra("audio_list", audios)
        requireActivity().startService(downloadService)
    }

    private fun tagEdit(song: Song) {
    }

    /**
     * Songs with a URL go to the VK playlist picker, and local songs go to the local playlist
     * picker. Both are shown under the same tag.
     */
    private fun addToPlaylist(song: Song) {
        val fragment = if (song.url != null) {
            AddToVKPlaylistDialogNew.create(song)
        } else {
            AddToPlaylistDialog.create(song)
        }
        fragment.show(
            requireActivity().supportFragmentManager, "ADD_PLAYLIST"
        )
    }

    /**
     * Each call clears the banner container before adding a new AdView, so it never holds more
     * than one banner. The container is made visible only once an ad loads, and it is hidden again
     * when the ad closes.
     */
    private fun showAdMob(view: View) {
        if (Util.isNetworkAvailable(requireContext())) {
            val prefs = PreferenceHelper.getInstance(requireContext())
            if (!prefs.isPremium) {

                val bannerLayout = view.findViewById<FrameLayout>(R.id.bannerView)

                val adRequest = AdRequest.Builder().build()
                val adView = AdView(requireActivity())
                //Горизонтальный баннер.
                adView.adSize = getAdSize()
                adView.adUnitId = resources.getString(R.string.ad_unit_id_banner_menu)

                bannerLayout.removeAllViews()
                bannerLayout.invalidate()
                bannerLayout.addView(adView)

                adView.loadAd(adRequest)
                adView.adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        bannerLayout.visibility = View.VISIBLE
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                    }

                    override fun onAdOpened() {
                    }

                    override fun onAdClicked() {
                    }

                    override fun onAdClosed() {
                        bannerLayout.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Returns the MIME type registered for the extension that MimeTypeMap extracts from the URL,
     * or null when the map knows no type for it.
     */
    private fun getMimeType(url: String?): String? {
        var type: String? = null
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (extension != null) {
            val mime = MimeTypeMap.getSingleton()
            type = mime.getMimeTypeFromExtension(extension)
        }
        return type
    }

    /**
     * The anchored adaptive banner width is the screen width in dp. For example, 1080 px at
     * density 2.75 is about 392.7, which truncates to 392 dp.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width to use for the ad width.
        val display: Display = requireActivity().windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = outMetrics.widthPixels

        val adWidth = (adWidthPixels / density).toInt()

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            requireActivity(), adWidth
        )
    }
}
