/*
 * A bottom-sheet menu for a single playlist. It reads the playlist from its arguments, shows the
 * title, track count and cover, and reveals only the actions that fit who owns the playlist.
 * onCreateView dismisses at once if no playlist was passed; otherwise it fills the header, cover,
 * menu body, action visibility and optional banner ad, and onViewCreated attaches the click
 * listeners afterwards. The playlist field, set once in onCreateView, is the state every click
 * branch reads. onClick hands each action to another dialog, a service call or a download service
 * intent, then closes the sheet.
 */
package com.raldelix.appplayer.dialogs

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.res.Resources
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.raldelix.appplayer.R
import com.raldelix.appplayer.glide.SongPlaylistGlideRequest
import com.raldelix.appplayer.model.vk.VKPlaylist
import com.raldelix.appplayer.service.AudioService
import com.raldelix.appplayer.service.DownloadService
import com.raldelix.appplayer.util.PreferenceHelper
import com.raldelix.appplayer.util.Util
import com.raldelix.appplayer.views.MenuListItemView
import com.raldelix.appthemehelper.util.ATHUtil

import kotlin.jvm.JvmOverloads

class MenuPlaylistDialog : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Set from the "playlist" argument in onCreateView. The !! uses in onClick hold because a null
     * value makes onCreateView return no view, so no listeners are ever attached.
     */
    private var playlist: VKPlaylist? = null

    /**
     * Scales by the system display density and adds 0.5 before truncating, which rounds to the
     * nearest pixel: 450 dp at density 2.625 gives 1181.25 + 0.5 = 1181.75, so 1181 px.
     */
    private fun dpToPx(dp: Int): Int {
        return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Converts the full window width from pixels to dp, truncating, and asks for an anchored
     * adaptive banner of that width in the current orientation: 1080 px at density 2.75 is 392.7,
     * so 392 dp.
     */
    private fun getAdSize(): AdSize {
        val activity = requireActivity()
        val display = activity.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        val adWidthPixels = outMetrics.widthPixels

        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireActivity(), adWidth)
    }

    /**
     * The count is written straight after conversion with no separator, so 12 becomes "12"
     * immediately followed by the resource text; any spacing has to come from the resource string.
     */
    private fun getCountText(
        playlist: VKPlaylist?,
    ): String {
        return StringBuilder().apply {
            append(playlist?.count.toString())
            append(resources.getString(R.string.audios_playlist))
        }.toString()
    }

    /**
     * The views are looked up before the null check, so this method needs a view that holds all
     * five ids even when it ends up drawing nothing.
     */
    private fun loadAlbumCover(playlist: VKPlaylist?, view: View) {
        val image = view.findViewById<ImageView>(R.id.image)
        val thumb1 = view.findViewById<ImageView>(R.id.thumb1)
        val thumb2 = view.findViewById<ImageView>(R.id.thumb2)
        val thumb3 = view.findViewById<ImageView>(R.id.thumb3)
        val thumb4 = view.findViewById<ImageView>(R.id.thumb4)

        if (playlist == null) return
        // Exactly four thumbnails fill the 2x2 grid. Any other count uses the single image view,
        // showing the photo if there is one and otherwise the first thumbnail, if any.
        when (playlist.thumb.size) {
            4 -> {
                // The themed drawable becomes the background of each thumbnail, so it stays
                // visible behind the image while Glide loads and wherever the loaded image does
                // not cover it.
                if (ATHUtil.isWindowBackgroundDark(requireContext())) {
                    thumb1.background = resources.getDrawable(R.drawable.playlists_dark)
                    thumb2.background = resources.getDrawable(R.drawable.playlists_dark)
                    thumb3.background = resources.getDrawable(R.drawable.playlists_dark)
                    thumb4.background = resources.getDrawable(R.drawable.playlists_dark)
                } else {
                    thumb1.background = resources.getDrawable(R.drawable.playlists_light)
                    thumb2.background = resources.getDrawable(R.drawable.playlists_light)
                    thumb3.background = resources.getDrawable(R.drawable.playlists_light)
                    thumb4.background = resources.getDrawable(R.drawable.playlists_light)
                }
                thumb1.isVisible = true
                thumb2.isVisible = true
                thumb3.isVisible = true
                thumb4.isVisible = true
                SongPlaylistGlideRequest.Builder.from(requireActivity(),
                    Glide.with(activity),
                    playlist.thumb[0])
                    .build()
                    .into(thumb1)
                SongPlaylistGlideRequest.Builder.from(requireActivity(),
                    Glide.with(activity),
                    playlist.thumb[1])
                    .build()
                    .into(thumb2)
                SongPlaylistGlideRequest.Builder.from(requireActivity(),
                    Glide.with(activity),
                    playlist.thumb[2])
                    .build()
                    .into(thumb3)
                SongPlaylistGlideRequest.Builder.from(requireActivity(),
                    Glide.with(activity),
                    playlist.thumb[3])
                    .build()
                    .into(thumb4)
            }
            else -> {
                // A non-empty photo is preferred. Only when it is null or empty does the single
                // view fall back to the thumbnail list.
                if (!playlist.photo.isNullOrEmpty()) {
                    if (ATHUtil.isWindowBackgroundDark(requireContext())) {
                        image.background = resources.getDrawable(R.drawable.playlists_dark)
                    } else {
                        image.background = resources.getDrawable(R.drawable.playlists_light)
                    }
                    image.isVisible = true
                    SongPlaylistGlideRequest.Builder.from(requireActivity(),
                        Glide.with(activity),
                        playlist.photo)
                        .build()
                        .into(image)
                } else {
                    if (ATHUtil.isWindowBackgroundDark(requireContext())) {
                        image.background = resources.getDrawable(R.drawable.playlists_dark)
                    } else {
                        image.background = resources.getDrawable(R.drawable.playlists_light)
                    }
                    image.isVisible = true
                    // getOrNull returns null for an empty thumbnail list instead of throwing, so a
                    // playlist with neither photo nor thumbnails still reaches the Glide request.
                    SongPlaylistGlideRequest.Builder.from(requireActivity(),
                        Glide.with(activity),
                        playlist.thumb.getOrNull(0))
                        .build()
                        .into(image)
                }
            }
        }
    }

    /**
     * Exactly one group is turned on. The add action shows for a playlist whose ownerId differs
     * from the stored ownerId. Unfollow shows for a matching ownerId with a nonzero
     * originalOwnerId. Edit and delete show for a matching ownerId with originalOwnerId 0. This
     * method only sets items visible, so every other item keeps the visibility the layout gives
     * it, and the sync item is never touched here.
     */
    private fun setup(view: View, playlist: VKPlaylist?) {
        if (playlist == null) return
        val actionEdit = view.findViewById<MenuListItemView>(R.id.actionEdit)
        val actionDelete = view.findViewById<MenuListItemView>(R.id.actionDelete)
        val actionAddPlaylist = view.findViewById<MenuListItemView>(R.id.actionAddPlaylist)
        val actionUnfollow = view.findViewById<MenuListItemView>(R.id.actionUnfollow)
        val ownerId = playlist.ownerId
        if (ownerId != PreferenceHelper.getInstance(requireActivity()).ownerId) {
            actionAddPlaylist.isVisible = true
        } else if (playlist.originalOwnerId != 0) {
            actionUnfollow.isVisible = true
        } else {
            actionEdit.isVisible = true
            actionDelete.isVisible = true
        }
    }

    /**
     * The ad is built only when a network is reachable and the user is not premium. Otherwise the
     * frame is left exactly as the layout defines it.
     */
    private fun showAdMob(view: View) {
        if (Util.isNetworkAvailable(requireContext())) {
            if (!PreferenceHelper.getInstance(requireContext()).isPremium) {
                val frameLayout = view.findViewById<FrameLayout>(R.id.bannerView)
                val adRequest = AdRequest.Builder().build()

                val adView = AdView(requireActivity())
                adView.adSize = getAdSize()
                adView.adUnitId =
                    resources.getString(R.string.ad_unit_id_banner_menu)
                // Clearing the frame first means a repeated call replaces the banner instead of
                // stacking a second one.
                frameLayout.removeAllViews()
                frameLayout.invalidate()
                frameLayout.addView(adView)
                adView.loadAd(adRequest)
                adView.adListener = object : AdListener() {
                    override fun onAdClicked() {}
                    override fun onAdClosed() {
                        frameLayout.isGone = true
                    }

                    override fun onAdFailedToLoad(error: LoadAdError) {}
                    // The frame is shown only once an ad has actually loaded, and it is hidden
                    // again when the ad is closed.
                    override fun onAdLoaded() {
                        frameLayout.isVisible = true
                    }

                    override fun onAdOpened() {}
                }
            }
        }
    }

    /**
     * Delete and unfollow open the same delete dialog with the same title, owner and id arguments.
     * Sync starts DownloadService with the playlist's owner id, id and access key as extras. Every
     * click, including an unmatched id, ends by dismissing the sheet.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.actionEdit -> RenameVKPlaylistDialog.create(
                this.activity,
                playlist!!.title,
                playlist!!.ownerId,
                playlist!!.id).show(requireActivity().supportFragmentManager,
                "RENAME_VK_PLAYLIST")
            R.id.actionAddPlaylist -> AudioService(this.activity).followPlaylist(playlist!!.ownerId,
                playlist!!.id,
                playlist!!.accessKey,
                null)
            R.id.actionDelete,
            R.id.actionUnfollow -> DeleteVKPlaylistDialog.create(
                this.activity,
                playlist!!.title,
                playlist!!.ownerId,
                playlist!!.id).show(requireActivity().supportFragmentManager,
                "DELETE_VK_PLAYLIST")
            R.id.actionSyncPlaylist -> requireActivity().startService(Intent(activity, DownloadService::class.java)
                .setAction(DownloadService.START_DOWNLOADING_FROM_PLAYLIST).putExtra(DownloadService.PLAYLIST_OWNER_ID, playlist!!.ownerId)
                .putExtra(DownloadService.PLAYLIST_ID, playlist!!.id).putExtra(DownloadService.PLAYLIST_ACCESS_KEY, playlist!!.accessKey))
        }
        dialog?.dismiss()
    }

    /**
     * Replaces the default bottom sheet dialog, so the sheet is shown in that dialog class
     * instead.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return FitSystemWindowsBottomSheetDialog(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.playlist_menu, container, false)
        // The key must match the one written by create().
        playlist = arguments?.getParcelable("playlist")
        // Returning null means no view exists, so Android never calls onViewCreated and no
        // listener can reach the !! dereferences in onClick.
        if (playlist == null) {
            dismiss()
            return null
        }
        val title = view.findViewById<AppCompatTextView>(com.vk.sdk.R.id.title)
        val text = view.findViewById<AppCompatTextView>(com.vk.sdk.R.id.text)
        title.text = playlist!!.title
        text.text = getCountText(playlist)
        // A TextView marquee scrolls only while the view is selected, so this lets long titles and
        // counts scroll if the layout sets marquee ellipsizing.
        title.isSelected = true
        text.isSelected = true
        loadAlbumCover(playlist, view)
        val container = view.findViewById<ViewGroup>(R.id.drawer_content_container)
        // The menu body is added before setup() runs, so action items that live in this layout can
        // be found by id under view.
        container.addView(layoutInflater.inflate(R.layout.fragment_menu_playlist, null))
        setup(view, playlist)
        // The banner is attempted only when the stored preference allows menu ads, and showAdMob
        // then applies its own network and premium checks.
        if (PreferenceHelper.getInstance(requireContext()).showMenuAd()) showAdMob(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Applied on every resume, so the cap is set again each time the sheet comes back: a 600 dp
     * wide screen gets a 450 dp sheet, while a 400 dp screen keeps the dialog's own width.
     */
    override fun onResume() {
        super.onResume()
        // Cap the sheet width on wide screens
        if (resources.configuration.screenWidthDp > 450) dialog?.window?.setLayout(dpToPx(450),
            ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners go on all the items whatever their visibility. The hidden ones cannot be
        // tapped, so onClick only sees the group that setup() showed and the sync item.
        requireView().findViewById<MenuListItemView>(R.id.actionEdit)?.setOnClickListener(this)
        requireView().findViewById<MenuListItemView>(R.id.actionDelete)?.setOnClickListener(this)
        requireView().findViewById<MenuListItemView>(R.id.actionAddPlaylist)
            ?.setOnClickListener(this)
        requireView().findViewById<MenuListItemView>(R.id.actionUnfollow)?.setOnClickListener(this)
        // Sync is wired for every playlist, because setup() never changes its visibility.
        requireView().findViewById<MenuListItemView>(R.id.actionSyncPlaylist)?.setOnClickListener(this)
    }

    companion object {
        @JvmOverloads
        fun create(playlist: VKPlaylist? = null): MenuPlaylistDialog {
            val dialog = MenuPlaylistDialog()
            val args = Bundle()
            args.putParcelable("playlist", playlist)
            dialog.arguments = args
            return dialog
        }
    }
}
