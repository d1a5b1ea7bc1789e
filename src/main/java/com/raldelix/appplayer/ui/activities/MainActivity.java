/*
 * Hosts the app's main screen, which swaps the content fragment between local-library and VK
 * sections chosen from two bottom navigation bars and a side drawer, and keeps the drawer's two
 * row adapters tinted by the current player color. onCreate counts launches in preferences,
 * restores or picks the music source, and starts background downloads of ad, share, update and
 * premium-status data. It also loads an interstitial from the provider named in stored config and
 * registers receivers for auth, billing and screen-off broadcasts. Most decisions read and write
 * the PreferenceHelper singleton through the static sMainActivity, so server data cached on one
 * launch steers ads and dialogs on later ones. onDestroy unregisters the receivers and cancels the
 * data, share and premium-status tasks.
 */
package com.raldelix.appplayer.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ImageViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textview.MaterialTextView;
import com.raldelix.appplayer.App;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.dialogs.AdDialog;
import com.raldelix.appplayer.dialogs.AuthDialog;
import com.raldelix.appplayer.dialogs.EnterCodeDialog;
import com.raldelix.appplayer.dialogs.RatingDialog;
import com.raldelix.appplayer.dialogs.SleepTimerDialog;
import com.raldelix.appplayer.helper.MusicPlayerRemote;
import com.raldelix.appplayer.helper.SearchQueryHelper;
import com.raldelix.appplayer.interfaces.AuthFinishedReceiver;
import com.raldelix.appplayer.interfaces.ListenerBilling;
import com.raldelix.appplayer.loaders.AlbumLoader;
import com.raldelix.appplayer.loaders.ArtistSongLoader;
import com.raldelix.appplayer.loaders.PlaylistSongsLoader;
import com.raldelix.appplayer.model.AdsData;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.model.VersionInfo;
import com.raldelix.appplayer.service.AudioService;
import com.raldelix.appplayer.service.MediaNotificationChange;
import com.raldelix.appplayer.service.MusicService;
import com.raldelix.appplayer.service.UserService;
import com.raldelix.appplayer.ui.activities.base.AbsSlidingMusicPanelActivity;
import com.raldelix.appplayer.ui.fragments.base.AbsMainActivityFragment;
import com.raldelix.appplayer.ui.fragments.mainactivity.LibraryFragment;
import com.raldelix.appplayer.ui.fragments.mainactivity.VKFragment;
import com.raldelix.appplayer.ui.fragments.mainactivity.VKMyFragment;
import com.raldelix.appplayer.ui.fragments.mainactivity.folders.FoldersFragment;
import com.raldelix.appplayer.ui.fragments.mainactivity.home.HomeFragment;
import com.raldelix.appplayer.ui.fragments.mainactivity.home.VKCatalogFragment;
import com.raldelix.appplayer.updatemanager.UpdateManager;
import com.raldelix.appplayer.updatemanager.utils.SPUtil;
import com.raldelix.appplayer.util.AudioUtils;
import com.raldelix.appplayer.util.DatabaseUtil;
import com.raldelix.appplayer.util.PreferenceHelper;
import com.raldelix.appplayer.util.Util;
import com.raldelix.appplayer.util.color.MediaNotificationProcessor;
import com.raldelix.appthemehelper.ThemeStore;
import com.raldelix.appthemehelper.util.ColorUtil;
import com.raldelix.appthemehelper.util.MaterialValueHelper;
import com.raldelix.appthemehelper.util.TintHelper;
import com.raldelix.backend.interfaces.MainActivityFragmentCallbacks;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUser;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.profile.Attribute;
import com.yandex.metrica.profile.UserProfile;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.InterstitialEventListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for both bottom navigation bars and for media-notification color changes,
 * each of which can swap fragments or recolor the drawer rows.
 */
@SuppressWarnings({"unused", "unchecked"})
public class MainActivity extends AbsSlidingMusicPanelActivity implements BottomNavigationView.OnNavigationItemSelectedListener, MediaNotificationChange.MediaNotification {
    // Provider keys compared against strings from the server config and from stored preferences;
    // they also serve as switch labels when choosing banner and interstitial providers.
    public static final String ADMOB = "admob";
    public static final String APPODEAL = "appodeal";
    public static final String TARGET = "target";
    public static final String YANDEX = "yandex";
    // Request codes matched in onActivityResult: the theme code returns from settings, the premium
    // code from the premium screen, and the intro code lifts the permission block.
    public static final int APP_INTRO_REQUEST = 2323;
    public static final int APP_USER_INFO_REQUEST = 9003;
    public static final int REQUEST_CODE_THEME = 9002;
    public static final int REQUEST_CODE_PREMIUM = 9005;
    private static final int REQ_CODE_AUTH = 9091;
    // TAG also serves as the fragment tag of the sleep timer dialog.
    private static final String TAG = "MainActivity.class";
    private static final boolean DEBUG = false;

    // Section indexes passed to the LibraryFragment and VKFragment factories; FRAGMENT_SONGS is
    // also the page opened for local music.
    public static final int FRAGMENT_FRIENDS = 0;
    public static final int FRAGMENT_GROUPS = 1;
    public static final int FRAGMENT_SONGS = 2;
    public static final int FRAGMENT_ALBUMS = 3;
    public static final int FRAGMENT_ARTISTS = 4;
    public static final int FRAGMENT_CACHE = 5;

    // Ids of share dialogs whose shown flag is kept through setOpenAdId and openAdId; isTrialDate
    // clears a flag on certain launch counts so its dialog can appear again.
    private static final int APP_SHARE = 1003;
    private static final int DISABLE_SHARE = 1002;
    private static final int RESTORED_SHARE = 1001;
    // нижняя навигация для приложения
    private static final int LIBRARY = 0;
    private static final int EQUALIZER = 1;
    private static final int SLEEPTIMER = 2;
    private static final int FEEDBACK = 3;
    private static final int BUY = 4;
    // These are row positions in the lower drawer list, so SETTIINGS and LIBRARY share 0. Position
    // 0 is the settings row there, and BUY (4) only exists when the adapter was built for a
    // non-premium user.
    private static final int SETTIINGS = 0;

    // значения для некоторых музыкальных сервисов
    private static final int VKONTAKTE = 1;

    // Static handle to the latest instance, reassigned on each onCreate; inner tasks, receivers
    // and the adapters pass it as the Context for PreferenceHelper and dialog factories.
    public static AppCompatActivity sMainActivity;

    // Views filled by ButterKnife.bind(this) in onCreate; they stay null until that call.
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.navigation_view)
    ViewGroup mNavigationView;
    @BindView(R.id.navigation_item)
    RecyclerView mNavigationItems;
    @BindView(R.id.navigation_item_bottom)
    RecyclerView mNavigationItemsBottom;
    @BindView(R.id.navigation_title)
    MaterialTextView mNavigationItemsTitle;

    // Its top margin is set in onCreate so the drawer header clears the status bar.
    @BindView(R.id.navigation_header_container)
    View navigatinoHeaderContainer;

    // Shows the temporary premium end date from setPremiumTitle; its text color is updated to
    // playerColor at 70% alpha whenever the top drawer list binds a row.
    @BindView(R.id.premium_date)
    MaterialTextView premiumDate;

    // Both adapters are replaced wholesale by the setUpNavigation methods whenever premium or
    // theme state changes.
    private NavigationItemsAdapter navigationItemsAdapter;
    private NavigationItemsBottomAdapter navigationItemsBottomAdapter;
    // ARGB color used to tint the drawer rows: the last cover color when adaptive color is on,
    // otherwise the theme accent; onMediaNotificationChanged refreshes it.
    private int playerColor;

    // Fragment currently in fragment_container, used to forward back presses; set by
    // setCurrentFragment and looked up again after recreation.
    @Nullable
    MainActivityFragmentCallbacks mCurrentFragment;
    // While true, requestPermissions does nothing; returning from the intro screen sets it false.
    private boolean mBlockRequestPermissions;
    // True between onSaveInstanceState and the next onResume; showAllowingStateLoss drops dialogs
    // while it is set.
    private boolean mStateSaved;
    // Id last passed to setCurrentFragment, either a menu item id or a music chooser value (0 or
    // 1); onNavigationItemSelected ignores a selection equal to it.
    private int currentItemId = 0;
    // Week of year at launch, taken from the calendar created in onCreate.
    int currentWeekOfYear = 0;

    Calendar calendar;
    // Loaded AdMob interstitial; stays null until loading succeeds and is set back to null when
    // loading fails.
    private InterstitialAd mInterstitialAd = null;
    // Yandex interstitial, created in onCreate only on launches whose count is a multiple of the
    // stored refresh value, and set to null when it fails to load or has been shown.
    private com.yandex.mobile.ads.InterstitialAd yaInterstitialAd = null;


    // переменная счетчика запусков
    int count = 0;
    // задачи для загрузки данных с сервера
    private AsyncTask loadData = null;
    // Task handles kept so onDestroy can cancel them; each is assigned when its task is started.
    private AsyncTask loadShare = null;
    private AsyncTask isTrialDate = null;
    private AsyncTask checkUpdate = null;

    /*
    Broadcast Receiver для обработки actions
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    // Screen off always collapses the player panel; if the lock-screen preference
                    // is on and music is playing, LockScreenActivity is started as well.
                    case Intent.ACTION_SCREEN_OFF:
                        MainActivity.this.collapsePanel();
                        if (PreferenceHelper.getInstance(context).getLockScreen()) {
                            if (MusicPlayerRemote.isPlaying()) {
                                Intent lockScreen = new Intent(context, LockScreenActivity.class);
                                context.startActivity(lockScreen);
                            }
                        }
                        break;
                }
            }
        }
    };

    /*
    Broadcast Receiver для обработки логина и логаута в сервисе
     */
    private AuthFinishedReceiver authFinishedReceiver;
    // Both receivers are created and registered in onCreate and unregistered in onDestroy.
    private ListenerBilling listenerBilling;


    /*
    Метод возвращает true, если приложение установлено
    иначе false
     */
    private boolean appInstalledOrNot(String packageName) {
        // The package info itself is discarded: only whether getPackageInfo throws
        // NameNotFoundException decides the result.
        PackageManager packageManager = getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    // Formats today as day of month, short month name and short weekday in the device locale, for
    // example "5 Mar, Tue".
    private String getCurrentDayText() {
        return new SimpleDateFormat("d MMM, EEE", Locale.getDefault()).format(Calendar.getInstance().getTime());
    }

    // Starts playback from an external intent; it runs from onServiceConnected. A play-from-search
    // action builds a queue from the search extras. Then a non-empty data URI is played directly;
    // otherwise the MIME type selects a playlist, album or artist whose id comes from a long extra
    // or a string extra, and its songs are queued starting at the optional position extra, default
    // 0.
    private void handlePlaybackIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }

        Uri uri = intent.getData();
        String mimeType = intent.getType();
        boolean handled = false;

        if (intent.getAction() != null && intent.getAction().equals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH) && intent.getExtras() != null) {
            ArrayList<Song> songs = SearchQueryHelper.getSongs(this, intent.getExtras());
            // Search results are shuffled when the player is already in shuffle mode; otherwise
            // they are queued from the first song.
            if (MusicPlayerRemote.getShuffleMode() == MusicService.SHUFFLE_MODE_SHUFFLE) {
                MusicPlayerRemote.openAndShuffleQueue(songs, true);
            } else {
                MusicPlayerRemote.openQueue(songs, 0, true);
            }
            handled = true;
        }

        // A URI takes precedence: the MIME type branches are consulted only when the data is null
        // or empty.
        if (uri != null && uri.toString().length() > 0) {
            MusicPlayerRemote.playFromUri(uri);
            handled = true;
        } else if (MediaStore.Audio.Playlists.CONTENT_TYPE.equals(mimeType)) {
            long id = parseIdFromIntent(intent, "playlistId", "playlist");
            // A negative id means neither extra gave a usable value, so this branch leaves the
            // intent unhandled.
            if (id >= 0) {
                int position = intent.getIntExtra("position", 0);
                // The long id is narrowed to int for the loader, and the queue is opened from the
                // subscription callback with the songs it emits.
                PlaylistSongsLoader.getPlaylistSongList(this, (int) id)
                        .subscribe(songs -> MusicPlayerRemote.openQueue(songs, position, true));
                handled = true;
            }
        } else if (MediaStore.Audio.Albums.CONTENT_TYPE.equals(mimeType)) {
            long id = parseIdFromIntent(intent, "albumId", "album");
            if (id >= 0) {
                int position = intent.getIntExtra("position", 0);
                AlbumLoader.getAlbum(this, (int) id)
                        .subscribe(album -> MusicPlayerRemote.openQueue(album.songs, position, true));
                handled = true;
            }
        } else if (MediaStore.Audio.Artists.CONTENT_TYPE.equals(mimeType)) {
            long id = parseIdFromIntent(intent, "artistId", "artist");
            if (id >= 0) {
                int position = intent.getIntExtra("position", 0);
                ArtistSongLoader.getArtistSongList(this, (int) id)
                        .subscribe(songs -> MusicPlayerRemote.openQueue(songs, position, true));
                handled = true;
            }
        }

        // Swapping in an empty intent means a later onServiceConnected finds no data, type or
        // action and replays nothing. The broadcast sends the app's media-store-changed action.
        if (handled) {
            setIntent(new Intent());
            sendBroadcast(new Intent("com.raldelix.appplayer.mediastorechanged"));
        }
    }


    /*
    Сервис, который загружает данные о пользователе
     */
    public void VKService() {
        // Loads the logged-in VK user and continues in onCurrentUserLoaded; onCreate calls this
        // when a VK session already exists, and the auth receiver calls it after login.
        UserService userService = new UserService(this);
        userService.getCurrentUser(user -> onCurrentUserLoaded(user));
    }

    /*
    Метод выполняется после загрузки данных о пользователе
     */
    private void onCurrentUserLoaded(VKApiUser user) {
        // The group check uses the group id from an integer resource and the owner id from
        // preferences, not fields of the loaded user object.
        int GROUP_ID = getResources().getInteger(R.integer.group_id);
        int vk_user_id = PreferenceHelper.getInstance(this).getOwnerId();
        AudioService audioService = App.Companion.getAudioService();
        audioService.getMyAudioCheckCount();
        // Only non-premium users are checked for group membership. A reply other than "1" shows
        // the "subscription" share dialog unless isShowSunGroup is set, and onCreate clears that
        // flag on milestone launch counts so the prompt can return.
        if(!isPremium()) {
            audioService.isSubscriptionsGroup(GROUP_ID, vk_user_id, new AudioService.ListenerTitle() {
                @Override
                public void onComplete(String isPublic) {
                    try {
                        // A non-numeric reply makes parseInt throw, and the empty catch absorbs
                        // it, so no dialog is shown.
                        if ((Integer.parseInt(isPublic) != 1) && (!PreferenceHelper.getInstance(sMainActivity).isShowSunGroup())) {
                            showShare("subscription");

                        }
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onError(String error) {
                }
            });
        };
        int userId = PreferenceHelper.getInstance(this).getOwnerId();

        // With a positive stored owner id, the premium status request starts, the one-time cache
        // restore runs, and the audio service is asked for the SD card list.
        if (userId > 0) {
            isTrialDate = new isTrialDate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId);
            restoredCache(vk_user_id);
            audioService.getSDCardList();
        }
    }

    // Hands the insets to the drawer's navigation view first, then returns a copy with system
    // window insets set to zero, so whatever receives the returned insets sees no system padding.
    private WindowInsets applyDrawerInsets(View v, WindowInsets insets) {
        mNavigationView.dispatchApplyWindowInsets(insets);
        return insets.replaceSystemWindowInsets(0, 0, 0, 0);
    }

    // Reads the id from the long extra and parses the string extra only when the long is absent or
    // negative. For example, stringKey "12" gives 12, while "abc" logs the parse error and leaves
    // -1; callers treat any negative result as no id.
    private long parseIdFromIntent(@NonNull Intent intent, String longKey,
                                   String stringKey) {
        long id = intent.getLongExtra(longKey, -1);
        if (id < 0) {
            String idString = intent.getStringExtra(stringKey);
            if (idString != null) {
                try {
                    id = Long.parseLong(idString);
                } catch (NumberFormatException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
        return id;
    }

    /*
    Метод вызывает диалог запроса оценки приложения
     */
    private void rateApp() {
        // Threshold 3 and session 20 are passed to RatingDialog's builder. A submitted form opens
        // a mail chooser with the app name as subject and the typed feedback as body.
        final RatingDialog ratingDialog = new RatingDialog.Builder(this)
                .threshold(3)
                .session(20)
                .ratingBarColor(R.color.secondary_text_light)
                .feedbackTextColor(R.color.secondary_text_light)
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("text/email");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new
                                String[]{"feedback@tunebox.example"});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                        emailIntent.putExtra(Intent.EXTRA_TEXT, feedback);
                        startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.rating_dialog_send_feedback)));
                    }
                })
                .build();
        // Not cancelable, so the back key does not dismiss the dialog.
        ratingDialog.setCancelable(false);
        ratingDialog.show();
    }

    private void restoreCurrentFragment() {
        // After recreation the fragment manager has already restored the content fragment, so it
        // is found by container id rather than rebuilt. The cast requires that fragment to
        // implement MainActivityFragmentCallbacks.
        mCurrentFragment = (MainActivityFragmentCallbacks) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void restoredCache(int ownerId) {
        // The restore runs only while the first-restore flag is set and then clears it, so it
        // happens at most once until something resets the flag.
        if (PreferenceHelper.getInstance(this).firstShowRestoreCache()) {
            DatabaseUtil.restoreDatabase(sMainActivity, ownerId);
            PreferenceHelper.getInstance(sMainActivity).setFirstShowRestoreCache(false);
        }
    }

    private void sendYandex() {
        // Reports the stored owner id as the Yandex Metrica profile id, plus name, gender (mapped
        // through Util.fromIntegerGenderYa) and age; the auth receiver calls this after a VK login
        // finishes.
        int ownerId = PreferenceHelper.getInstance(this).getOwnerId();
        int gender = PreferenceHelper.getInstance(this).getSex();
        int age = PreferenceHelper.getInstance(this).getAge();
        String name = PreferenceHelper.getInstance(this).getUserFullName();
        YandexMetrica.setUserProfileID(String.valueOf(ownerId));
        UserProfile userProfile = UserProfile.newBuilder()
                .apply(Attribute.name().withValue(name))
                .apply(Attribute.gender().withValue(Util.fromIntegerGenderYa(gender)))
                .apply(Attribute.birthDate().withAge(age))
                .build();
        YandexMetrica.reportUserProfile(userProfile);
    }

    private void setLastSelectedFragment() {
        // A stored last page of 0 means none was saved, so the songs tab is used.
        // setSelectedItemId goes through onNavigationItemSelected, which swaps the fragment.
        int last_page = PreferenceHelper.getInstance(sMainActivity).getLastPage();
        if (last_page == 0) {
            getBottomNavigationView().setSelectedItemId(R.id.action_song);
        } else {
            getBottomNavigationView().setSelectedItemId(last_page);
        }
    }


    /*
    Метод выбирает музыкальный сервис
    VKONTAKTE - 1
    LOCALSERVICE - 0
    */
    private void setMusicChooser(int musicChooser) {
        // The choice is stored before branching, so the drawer highlights it even when the VK
        // branch stops early to show the login dialog. Any value other than VKONTAKTE takes the
        // local branch.
        PreferenceHelper.getInstance(this).setLastMusicChooser(musicChooser);

        switch (musicChooser) {
            // VKONTAKTE
            case VKONTAKTE:
                // Without a VK session only the auth dialog appears; the auth receiver later calls
                // this method again with 1 after login, or 0 after cancel or logout.
                if (!VKSdk.isLoggedIn()) {
                    showAllowingStateLoss(new AuthDialog(), getSupportFragmentManager(), "AUTH");
                    return;
                } else {
                    // The chooser value itself is passed as the item id, so currentItemId holds 1
                    // here instead of a menu id.
                    setCurrentFragment(VKMyFragment.newInstance(), false, musicChooser);
                    getVKBottomNavigationView().setSelectedItemId(R.id.action_vk_my_songs);
                }
                break;
            // локальная музыка
            default: {
                // Likewise currentItemId becomes the chooser value (for example 0), not the songs
                // tab's menu id.
                setCurrentFragment(LibraryFragment.newInstance(FRAGMENT_SONGS), false, musicChooser);
                getBottomNavigationView().setSelectedItemId(R.id.action_song);
            }
            break;
        }
    }

    /*
    Листенер для кнопок навигации в левом аутменне DrawerLayout
     */
    class NavigationItemsAdapter extends RecyclerView.Adapter<NavigationItemsAdapter.ViewHolder> {

        /**
         * Each pair holds a drawable id and a string id. A row's position doubles as the music
         * chooser value: 0 for phone music, 1 for VK.
         */
        ArrayList<Pair<Integer, Integer>> mList;

        NavigationItemsAdapter() {
            mList = new ArrayList<>();
            mList.add(new Pair<>(R.drawable.slidingmenu_tab_phone_select_jfrost, R.string.phone));
            mList.add(new Pair<>(R.drawable.icon_vk_jfrost, R.string.navigation_drawer_music_vk));
        }

        /**
         * Fields are assigned through the generated binding class when ButterKnife.bind runs in
         * the constructor.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(com.vk.sdk.R.id.title)
            TextView mTitle;
            @BindView(R.id.image)
            ImageView mImageView;
            @BindView(R.id.item_container)
            RelativeLayout itemContainer;


            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Both drawer lists inflate the same row layout; attachToRoot is false because
            // RecyclerView attaches the rows itself.
            return new ViewHolder(LayoutInflater.from(MainActivity.this).inflate(R.layout.item_navigation_item, parent, false));
        }

        /**
         * Highlights the row whose position equals the stored music chooser: a playerColor
         * background at 70% alpha, with text and icon in a contrasting primary text color. Other
         * rows get a transparent background and the theme text color. Binding any row also
         * recolors premiumDate, which sits outside this list.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            Pair<Integer, Integer> pair = mList.get(position);
            holder.mImageView.setImageResource(pair.first);
            holder.mTitle.setText(pair.second);
            int chooser = PreferenceHelper.getInstance(MainActivity.this).getLastMusicChooser();
            int textColorPrimary = ThemeStore.Companion.textColorPrimary(MainActivity.this);
            // A light player color gives 0xCC, so true is passed to getPrimaryTextColor; a dark
            // one gives 0xFF and passes false.
            int headerColor = ColorUtil.isColorLight(playerColor) ? 0xCC : 0xFF;
            int textColor = MaterialValueHelper.getPrimaryTextColor(MainActivity.this, headerColor <= 0xCC);
            premiumDate.setTextColor(ColorUtil.adjustAlpha(playerColor, 0.7f));

            // Uses the holder's current adapter position, which for a bound row matches the
            // position argument.
            if (chooser == holder.getAdapterPosition()) {
                holder.itemContainer.setBackgroundColor(ColorUtil.adjustAlpha(playerColor, 0.7f));
                holder.mTitle.setTextColor(textColor);
                ImageViewCompat.setImageTintList(holder.mImageView, ColorStateList.valueOf(textColor));
                TintHelper.setTintAuto(holder.mImageView, textColor, false);
            } else {
                holder.itemContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                holder.mTitle.setTextColor(textColorPrimary);
                ImageViewCompat.setImageTintList(holder.mImageView, ColorStateList.valueOf(textColorPrimary));
                TintHelper.setTintAuto(holder.mImageView, textColorPrimary, false);
            }

            // Every bind sets a new click listener, replacing the one a recycled row carried.
            holder.itemView.setOnClickListener(view -> onItemClick(holder, view));
        }

        /**
         * Collapses an expanded player sheet, stores the new chooser and rebinds every row at once
         * so the highlight moves. The source switch itself runs 300 ms later. The drawer closes on
         * every click.
         */
        private void onItemClick(ViewHolder holder, View view) {
            switch (holder.getAdapterPosition()) {
                case 0: {
                    if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        collapsePanel();
                    }
                    PreferenceHelper.getInstance(MainActivity.this).setLastMusicChooser(0);
                    notifyDataSetChanged();
                    // new Handler() uses the calling thread's looper, here the UI thread, so the
                    // delayed switch also runs on it.
                    new Handler().postDelayed(() -> selectPhoneMusic(), 300);
                }
                break;
                case 1: {
                    if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        collapsePanel();
                    }
                    PreferenceHelper.getInstance(MainActivity.this).setLastMusicChooser(VKONTAKTE);
                    notifyDataSetChanged();
                    new Handler().postDelayed(() -> selectVkMusic(), 300);
                }
                break;

            }
            mDrawerLayout.closeDrawers();
        }

        private void selectPhoneMusic() {
            // Passing 0 sends setMusicChooser to its local-library branch.
            setMusicChooser(0);
        }

        private void selectVkMusic() {
            setMusicChooser(VKONTAKTE);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

    /*
    Листенер для кнопок в нижней навигации в левой аутменю DrawerLayout
    */
    class NavigationItemsBottomAdapter extends RecyclerView.Adapter<NavigationItemsBottomAdapter.ViewHolder> {

        /**
         * Rows in order: settings, equalizer, sleep timer, feedback and, for non-premium users
         * only, remove ads. Positions must stay in step with the SETTIINGS to BUY constants used
         * when binding and clicking.
         */
        ArrayList<Pair<Integer, Integer>> mList;

        NavigationItemsBottomAdapter() {
            mList = new ArrayList<>();
            mList.add(new Pair<>(R.drawable.context_menu_ic_settings, R.string.action_settings));
            mList.add(new Pair<>(R.drawable.icon_equalizer_select_jfrost, R.string.equalizer));
            mList.add(new Pair<>(R.drawable.context_menu_ic_sleep_timer, R.string.action_sleep_timer));
            mList.add(new Pair<>(R.drawable.context_menu_ic_edit_tags, R.string.rating_dialog_feedback_title));
            // Premium is checked once, when the adapter is built, so a premium change shows up
            // here only after setUpNavigationBottomView builds a new adapter.
            if (!isPremium()) mList.add(new Pair<>(R.drawable.icon_no_ads, R.string.buy_activity_remove_ad));
        }

        /**
         * Adds mIcon, the badge that flags an available update on the settings row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(com.vk.sdk.R.id.title)
            TextView mTitle;
            @BindView(R.id.image)
            ImageView mImageView;
            @BindView(com.vk.sdk.R.id.icon)
            ImageView mIcon;
            @BindView(R.id.item_container)
            RelativeLayout itemContainer;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(MainActivity.this).inflate(R.layout.item_navigation_item, parent, false));
        }


        /**
         * Tints rows from the inverted playerColor. No styling runs at the feedback position. The
         * settings row shows an accent-tinted badge when the stored APK version name is
         * numerically higher than the built-in version. Otherwise the buy row gets the inverted
         * color at 70% alpha as background, and the remaining rows have the badge hidden and the
         * theme colors restored.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            Pair<Integer, Integer> pair = mList.get(position);
            holder.mImageView.setImageResource(pair.first);
            holder.mTitle.setText(pair.second);
            ThemeStore.Companion themeStore = ThemeStore.Companion;
            int textColorPrimary = themeStore.textColorPrimary(MainActivity.this);
            int accentColor = themeStore.accentColor(MainActivity.this);


            // Lightness is tested on the inverted color, because the buy row's background also
            // uses the inverted color.
            int headerColor = ColorUtil.isColorLight(ColorUtil.invertColor(playerColor)) ? 0xCC : 0xFF;
            int textColor = MaterialValueHelper.getPrimaryTextColor(MainActivity.this, headerColor <= 0xCC);
            int backgrondColor = ColorUtil.invertColor(playerColor);
            // Version names are compared after removing every non-digit character; for example,
            // "v2.2.0" becomes 220 and "v2.1.9" becomes 219, so the first counts as newer.
            int currentVersion = Util.parseInt("R-2.1.660".replaceAll("\\D+", ""));
            int updateVersion = Util.parseInt(SPUtil.getApkVerName(MainActivity.this).replaceAll("\\D+", ""));
            if (holder.getAdapterPosition() != FEEDBACK) {
                if (holder.getAdapterPosition() == SETTIINGS && currentVersion < updateVersion) {
                    holder.mIcon.setVisibility(View.VISIBLE);
                    TintHelper.setTintAuto(holder.mIcon, accentColor, true);
                } else {
                    if (holder.getAdapterPosition() == BUY) {
                        holder.itemContainer.setBackgroundColor(ColorUtil.adjustAlpha(backgrondColor, 0.7f));
                        holder.mTitle.setTextColor(textColor);
                        ImageViewCompat.setImageTintList(holder.mImageView, ColorStateList.valueOf(textColor));
                        TintHelper.setTintAuto(holder.mImageView, textColor, false);
                    } else {
                        holder.mIcon.setVisibility(View.GONE);
                        holder.itemContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        holder.mTitle.setTextColor(textColorPrimary);
                        ImageViewCompat.setImageTintList(holder.mImageView, ColorStateList.valueOf(textColorPrimary));
                        TintHelper.setTintAuto(holder.mImageView, textColorPrimary, false);
                    }
                }
            }

            holder.itemView.setOnClickListener(view -> onItemClick(holder, view));
        }

        private void onItemClick(ViewHolder holder, View view) {
            // The drawer closes first. Settings, equalizer, sleep timer and premium open after a
            // 200 ms delay, while feedback opens a mail intent right away.
            mDrawerLayout.closeDrawers();

            switch (holder.getAdapterPosition()) {
                case SETTIINGS: {
                    new Handler().postDelayed(() -> openSettings(), 200);
                }
                break;
                case EQUALIZER: {
                    new Handler().postDelayed(() -> openEqualizer(), 200);
                }
                break;
                case SLEEPTIMER: {
                    new Handler().postDelayed(() -> showSleepTimerDialog(), 200);
                }
                break;
                case FEEDBACK: {
                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    String uriText = "mailto:feedback@tunebox.example";
                    // The subject (app name, version name and stored owner id in parentheses) is
                    // appended to the mailto URI as a query and also set as EXTRA_SUBJECT;
                    // Uri.encode percent-encodes only the version name.
                    if (packageInfo != null) {
                        uriText += "?subject=TuneBox " + Uri.encode(packageInfo.versionName) + "(" + PreferenceHelper.getInstance(sMainActivity).getOwnerId() + ")";
                    }
                    emailIntent.setData(Uri.parse(uriText));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                            "TuneBox " + Uri.encode(packageInfo.versionName) + "(" + PreferenceHelper.getInstance(sMainActivity).getOwnerId() + ")");
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(emailIntent);
                }
                break;
                case BUY: {
                    // When the server config has payments turned off (showPay false), a code entry
                    // dialog opens instead of the premium screen.
                    if (!PreferenceHelper.getInstance(sMainActivity).showPay()) {
                        EnterCodeDialog.create(sMainActivity).show(getSupportFragmentManager(), "ENTER_CODE");
                    } else {
                        new Handler().postDelayed(() -> openPremium(), 200);
                    }
                }
                break;
            }
        }

        private void showSleepTimerDialog() {
            // Uses TAG as the dialog's fragment tag.
            new SleepTimerDialog().show(getSupportFragmentManager(), TAG);
        }

        private void openSettings() {
            // Started for a result so that onActivityResult rebuilds the top list and sends the
            // media-store-changed broadcast when settings close.
            startActivityForResult(new Intent(MainActivity.this, SettingsActivityNew.class), REQUEST_CODE_THEME);
        }

        private void openEqualizer() {
            startActivity(new Intent(MainActivity.this, EqualizerActivity.class));
        }

        private void openPremium() {
            // Started for a result so that onActivityResult re-reads premium state and rebuilds
            // both drawer lists and the title on return.
            startActivityForResult(new Intent(MainActivity.this, PremiumActivity.class), REQUEST_CODE_PREMIUM);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

    // The result code is not examined: each request code triggers its refresh whenever the started
    // screen returns. After the premium screen, both lists are rebuilt because the lower one
    // decides its buy row at construction. After the intro, the permission block is lifted and
    // permissions are requested again if still missing.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case APP_USER_INFO_REQUEST:
                postRecreate();
                break;
            case REQUEST_CODE_THEME:
                setUpNavigationView();
                sendBroadcast(new Intent("com.raldelix.appplayer.mediastorechanged"));
                break;
            case REQUEST_CODE_PREMIUM:
                onEnabledPremium();
                setUpNavigationView();
                setUpNavigationBottomView();
                setPremiumTitle();
                break;
            case APP_INTRO_REQUEST:
                mBlockRequestPermissions = false;
                if (!hasPermissions()) {
                    requestPermissions();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: ButterKnife.bind must precede any use of the bound views, and playerColor
        // must be set before setUpDrawerLayout builds the adapters that read it.
        super.onCreate(savedInstanceState);
        // Assigned early because the PreferenceHelper calls below, and the callbacks registered
        // here, use it as their context.
        sMainActivity = this;
        setDrawUnderStatusBar();
        ButterKnife.bind(this);

        getBottomNavigationView().setOnNavigationItemSelectedListener(this);
        getVKBottomNavigationView().setOnNavigationItemSelectedListener(this);
        setBottomBarVisibility(View.VISIBLE);

        // The header's top margin clears the status bar: on Android 9 and later it uses the
        // measured status bar height, before that a fixed dimension.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) navigatinoHeaderContainer.getLayoutParams();
        params.topMargin = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? Util.getStatusBarHeight(this) : getResources().getDimensionPixelOffset(R.dimen.status_bar_padding);
        navigatinoHeaderContainer.setLayoutParams(params);

        playerColor = PreferenceHelper.getInstance(sMainActivity).isAdaptiveColor()
                ? PreferenceHelper.getInstance(this).getLastColorPlayer(this)
                : ThemeStore.Companion.accentColor(sMainActivity);

        // Registers for cover color changes; the adapters it notifies are created just below in
        // setUpDrawerLayout.
        MediaNotificationChange.getInstance().addListenerMediaNotificationChange(this);

        setUpDrawerLayout();
        // count is read before the stored value is increased, so every launch-count rule below
        // uses the pre-increment value.
        count = PreferenceHelper.getInstance(sMainActivity).getCountStart();

        // On these milestone launches the group-prompt flag is cleared, so the subscription dialog
        // can show again.
        if (count == 30 || count == 100 || count == 300 || count == 500 || count == 700 || count == 1000 || count == 1500 || count == 2000 || count == 2500 || count == 3000) {
            PreferenceHelper.getInstance(sMainActivity).setShowSunGroup(false);
        }

        PreferenceHelper.getInstance(sMainActivity).setCountStart(count + 1);

        calendar = Calendar.getInstance();
        currentWeekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);

        // A fresh start chooses the music source and starts the network tasks. After recreation
        // only the fragment reference is recovered, since the fragment manager has restored the
        // fragment itself.
        if (savedInstanceState == null) {
            setMusicChooser(PreferenceHelper.getInstance(this).getLastMusicChooser());
            if (VKSdk.isLoggedIn()) VKService();
            loadData = new LoadData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            loadShare = new LoadShare().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Launches whose count ends in 1 or 7 (for example 11, 17, 21) try a cached ad dialog
            // instead of checking for updates. showAd reads data cached by an earlier launch,
            // because LoadData's result can only arrive after onCreate returns.
            if (count % 10 == 1 || count % 10 == 7) {
                showAd();
            } else {
                checkUpdate = new CheckUpdate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            restoreCurrentFragment();
        }

        // Interstitials load only for non-premium users after more than 10 launches, using the
        // provider stored from the server config by LoadData. Appodeal has no branch here; it is
        // checked when an ad is about to be shown.
        if (!PreferenceHelper.getInstance(this).isPremium() && count > 10) {
            switch (PreferenceHelper.getInstance(this).getInterstitialAds()) {
                case ADMOB:
                    // The loaded ad is kept for onNavigationItemSelected; a failed load leaves the
                    // field null, so nothing is shown.
                    InterstitialAd.load(this, getResources().getString(R.string.ad_unit_id_interstitial),
                        new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                mInterstitialAd = interstitialAd;
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                mInterstitialAd = null;
                            }
                        });
                    break;
                case YANDEX:
                    // A Yandex interstitial is created only when count divides evenly by the
                    // stored refresh value; with a value of 3, launches 12 and 15 create one and
                    // 13 does not. In a fresh activity the field is otherwise null and loading is
                    // skipped.
                    if (count % PreferenceHelper.getInstance(this).getYaIntAdsRefresh() == 0) {
                        yaInterstitialAd = new com.yandex.mobile.ads.InterstitialAd(this);
                    }
                    if (yaInterstitialAd == null) break;
                    yaInterstitialAd.setBlockId("YOUR_YANDEX_BLOCK_ID");
                    com.yandex.mobile.ads.AdRequest adinterRequest = new com.yandex.mobile.ads.AdRequest.Builder().build();
                    yaInterstitialAd.setInterstitialEventListener(new InterstitialEventListener.SimpleInterstitialEventListener() {
                        @Override
                        public void onInterstitialLoaded() {
                        }

                        @Override
                        public void onInterstitialFailedToLoad(AdRequestError adRequestError) {
                            // Setting the field to null after a failure or a show makes the null
                            // check in onNavigationItemSelected skip it.
                            yaInterstitialAd = null;
                        }

                        @Override
                        public void onInterstitialShown() {
                            yaInterstitialAd = null;
                        }
                    });
                    yaInterstitialAd.loadAd(adinterRequest);
                    break;
            }
        }

        // Auth outcomes: cancel and logout go back to local music; a finished login reloads the
        // user, switches to VK and reports the profile to Yandex Metrica.
        authFinishedReceiver = new AuthFinishedReceiver() {

            @Override
            public void onAuthCancel() {
                setMusicChooser(0);
            }

            @Override
            public void onAuthFinish(int userId) {
                VKService();
                setMusicChooser(VKONTAKTE);
                sendYandex();
            }

            @Override
            public void onLogoutFinish() {
                setMusicChooser(0);
            }
        };
        // saveTokenToSharedPreferences broadcasts this same action after it stores the VK profile.
        registerReceiver(authFinishedReceiver, new IntentFilter("auth_service.auth_finished"));

        // A completed subscription re-queries the server premium status when an owner id is
        // stored, then refreshes the premium-dependent drawer and title at once.
        listenerBilling = new ListenerBilling() {
            @Override
            public void onCompleteBilling(boolean mIsSubscription) {
                if (mIsSubscription) {
                    int userId = PreferenceHelper.getInstance(MainActivity.sMainActivity).getOwnerId();
                    if (userId > 0) {
                        isTrialDate = new isTrialDate().executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, userId);
                    }
                    onEnabledPremium();
                    setUpNavigationView();
                    setUpNavigationBottomView();
                    setPremiumTitle();
                }
            }
        };
        registerReceiver(listenerBilling, new IntentFilter("billing_service.billing_finished"));
        // Screen-off events reach mBroadcastReceiver only while this activity is alive, since the
        // receiver is unregistered in onDestroy.
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mBroadcastReceiver, screenFilter);
    }

    private void setUpDrawerLayout() {
        // The drawer content container is shifted by the toggle's slide callback below.
        View statusBar = findViewById(R.id.drawer_content_container);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The insets listener is set only on Lollipop and later.
            mDrawerLayout.setOnApplyWindowInsetsListener(this::applyDrawerInsets);
        }
        // The scrim is the dark primary color at 97% alpha.
        mDrawerLayout.setScrimColor(ColorUtil.adjustAlpha(ThemeStore.Companion.primaryColorDark(this), 0.97f));
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                null, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Slide distance is drawer width times offset; a 300 px drawer at offset 0.5 moves
                // the content 150 px.
                float slide = drawerView.getWidth() * slideOffset;
                statusBar.setTranslationX(slide);
            }
        };
        mDrawerLayout.addDrawerListener(actionBarDrawerToggle);
        // Both lists and the premium title are built here, after playerColor has been set in
        // onCreate.
        setUpNavigationView();
        setUpNavigationBottomView();
        setPremiumTitle();
    }

    private void setUpNavigationBottomView() {
        // Builds a new adapter each call, so the rows reflect the current premium state; called
        // again after premium or theme changes.
        navigationItemsBottomAdapter = new NavigationItemsBottomAdapter();
        mNavigationItemsBottom.setLayoutManager(new LinearLayoutManager(this));
        mNavigationItemsBottom.setItemAnimator(new DefaultItemAnimator());
        mNavigationItemsBottom.setAdapter(navigationItemsBottomAdapter);
    }

    private void setUpNavigationView() {
        // Builds a new adapter each call so the music chooser highlight and colors are read again.
        navigationItemsAdapter = new NavigationItemsAdapter();
        mNavigationItems.setLayoutManager(new LinearLayoutManager(this));
        mNavigationItems.setItemAnimator(new DefaultItemAnimator());
        mNavigationItems.setAdapter(navigationItemsAdapter);
    }


    public void setPremiumTitle() {
        // Only premium users get the title text, parsed as HTML (FROM_HTML_MODE_LEGACY on Android
        // 7 and later, the older overload before). Temporary premium also shows the end date
        // unless the stored date is "0", the default isTrialDate keeps when no date was parsed.
        // For non-premium users the views keep what they already show.
        if (isPremium()) {
            String text = getResources().getString(R.string.relax_premium);
            if (PreferenceHelper.getInstance(sMainActivity).isPremiumTemp()) {
                String mDate = PreferenceHelper.getInstance(this).getDatePremium();
                if (!mDate.equals("0")) {
                    premiumDate.setText(getResources().getString(R.string.premium_date) + mDate);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mNavigationItemsTitle.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
            } else {
                mNavigationItemsTitle.setText(Html.fromHtml(text));
            }
        }
    }

    private void showAd() {
        // Requires cached LoadData JSON and the showAds flag, which LoadData sets when the
        // config's show value is 1. Only the first unopened entry is considered, and the method
        // stops there even when premium hides it.
        String adData = PreferenceHelper.getInstance(sMainActivity).getData();
        if (adData != null && PreferenceHelper.getInstance(sMainActivity).showAds()) {
            ArrayList<AdsData> adsDataList;
            adsDataList = AudioUtils.parseJSONAdsDataToList(PreferenceHelper.getInstance(sMainActivity).getData());
            // берём первую ещё не открытую рекламу по порядку списка
            for (int i = 0; i < adsDataList.size(); i++) {
                if (!PreferenceHelper.getInstance(sMainActivity).openAdId(adsDataList.get(i).getId())) {
                    final AdsData adsData = adsDataList.get(i);
                    // For premium users an entry is shown only when its ignore flag is 1.
                    if (!PreferenceHelper.getInstance(sMainActivity).isPremium() || adsData.getIgnore() == 1) {
                        // показываем рекламный диалог
                        showAllowingStateLoss(AdDialog.create(adsData), getSupportFragmentManager(), "ADS_DIALOG");
                    }
                    return;
                }
            }
        }
    }

    private void showShare(String type) {
        // Uses only share JSON cached by an earlier LoadShare response. Callers pass keys such as
        // "subscription", "disabled", "restore_share" or "share_app"; with no match nothing is
        // shown, and the dialog is dropped while state is saved.
        String adData = PreferenceHelper.getInstance(sMainActivity).getShareData();
        if (adData != null) {
            ArrayList<AdsData> adsDataList;
            adsDataList = AudioUtils.parseJSONAdsDataToList(PreferenceHelper.getInstance(sMainActivity).getShareData());
            // ищем первую запись нужного типа
            for (int i = 0; i < adsDataList.size(); i++) {
                final AdsData adsData = adsDataList.get(i);
                if (adsData.getType().equals(type)) {
                    // показываем рекламный диалог
                    showAllowingStateLoss(AdDialog.create(adsData), getSupportFragmentManager(), "ADS_DIALOG");
                    return;
                }
            }
        }
    }

    @Override
    public boolean handleBackPress() {
        // An open drawer consumes the back press. Otherwise the base class goes first, and the
        // current fragment is asked only when the base did not consume it.
        if (mDrawerLayout.isDrawerOpen(mNavigationView)) {
            mDrawerLayout.closeDrawers();
            return true;
        }
        return super.handleBackPress() || (mCurrentFragment != null && mCurrentFragment.handleBackPress());
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered before super.onDestroy. AsyncTask.cancel makes a task call
        // onCancelled instead of onPostExecute, so cancelled downloads no longer touch preferences
        // or views.
        if (mBroadcastReceiver != null) unregisterReceiver(mBroadcastReceiver);
        if (listenerBilling != null) unregisterReceiver(listenerBilling);
        if (authFinishedReceiver != null) unregisterReceiver(authFinishedReceiver);
        if (loadData != null) {
            if (!loadData.isCancelled()) {
                loadData.cancel(true);
            }
        }
        if (loadShare != null) {
            if (!loadShare.isCancelled()) {
                loadShare.cancel(true);
            }
        }
        if (isTrialDate != null) {
            if (!isTrialDate.isCancelled()) {
                isTrialDate.cancel(true);
            }
        }
        super.onDestroy();
    }


    @Override
    protected void onHasPermissionsChanged(boolean hasPermissions) {
    }

    @Override
    public void onMediaNotificationChanged(MediaNotificationProcessor mediaNotificationProcessor) {
        // Uses the new cover's primary color when adaptive color is on, otherwise the accent, and
        // rebinds every row of both drawer lists so highlights and tints follow it.
        playerColor = PreferenceHelper.getInstance(sMainActivity).isAdaptiveColor() ? mediaNotificationProcessor.getPrimaryCoverColor()
                : ThemeStore.Companion.accentColor(sMainActivity);
        navigationItemsAdapter.notifyDataSetChanged();
        navigationItemsBottomAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Reselecting the current id returns early with no ad and no fragment swap. Returning true
        // tells BottomNavigationView to show the item as selected.
        if (currentItemId == item.getItemId()) {
            return true;
        }

        // The id is stored before the swap so that setLastSelectedFragment can reopen this page
        // later.
        PreferenceHelper.getInstance(this).setLastPage(item.getItemId());
        // Non-premium users past 10 launches may see an interstitial from the configured provider
        // on each tab change, provided one is ready.
        if (!PreferenceHelper.getInstance(this).isPremium() && count > 10) {
            switch (PreferenceHelper.getInstance(this).getInterstitialAds()) {
                case ADMOB:
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(sMainActivity);
                    }
                    break;
                case YANDEX:
                    if (yaInterstitialAd != null && yaInterstitialAd.isLoaded()) {
                        yaInterstitialAd.show();
                    }
                    break;
                case APPODEAL:
                    // Appodeal is asked by placement name whether an interstitial is ready before
                    // one is shown.
                    if (Appodeal.canShow(Appodeal.INTERSTITIAL, "interstitial")) {
                        Appodeal.show(this, Appodeal.INTERSTITIAL, "interstitial");
                    }
                    break;
            }
        }

        AbsMainActivityFragment fragment;
        // Menu ids map to new fragment instances; any id not listed here, including bottom-bar ids
        // outside these cases, falls back to HomeFragment.
        switch (item.getItemId()) {
            case R.id.action_song: {
                fragment = LibraryFragment.newInstance(FRAGMENT_SONGS);
            }
            break;
            case R.id.action_album: {
                fragment = LibraryFragment.newInstance(FRAGMENT_ALBUMS);
            }
            break;
            case R.id.action_artist: {
                fragment = LibraryFragment.newInstance(FRAGMENT_ARTISTS);
            }
            break;
            case R.id.action_vk_home: {
                fragment = VKCatalogFragment.newInstance();
            }
            break;
            case R.id.action_vk_my_songs: {
                fragment = VKMyFragment.newInstance();
            }
            break;
            case R.id.action_vk_friends: {
                fragment = VKFragment.newInstance(FRAGMENT_FRIENDS);
            }
            break;
            case R.id.action_vk_groups: {
                fragment = VKFragment.newInstance(FRAGMENT_GROUPS);
            }
            break;
            case R.id.action_vk_cache: {
                fragment = VKFragment.newInstance(FRAGMENT_CACHE);
            }
            break;
            case R.id.action_folder: {
                // FoldersFragment is the one fragment whose factory takes the activity.
                fragment = FoldersFragment.newInstance(this);
            }
            break;
            default: {
                fragment = HomeFragment.newInstance();
            }
            break;
        }
        // The menu id itself becomes currentItemId, so the same tab is ignored if selected again.
        setCurrentFragment(fragment, false, item.getItemId());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The home button toggles the drawer; other items go to the base class.
                if (mDrawerLayout.isDrawerOpen(mNavigationView)) {
                    mDrawerLayout.closeDrawer(mNavigationView);
                } else {
                    mDrawerLayout.openDrawer(mNavigationView);
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The Yandex Metrica session is paused before the activity pauses and resumed after it
        // resumes.
        YandexMetrica.pauseSession(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        YandexMetrica.resumeSession(this);
        // Clearing the flag here lets dialogs be shown again once the activity is back in the
        // foreground.
        mStateSaved = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Set before super saves state, so any dialog requested from now on is dropped by
        // showAllowingStateLoss.
        mStateSaved = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void requestPermissions() {
        // Skips the request while the intro block is set; onActivityResult lifts the block and
        // retries.
        if (!mBlockRequestPermissions) {
            super.requestPermissions();
        }
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // The launching intent is handled once the music service connects. handlePlaybackIntent
        // then replaces it with an empty intent, so a reconnect does not replay it.
        handlePlaybackIntent(getIntent());
    }

    public void setCurrentFragment(@Nullable Fragment fragment, boolean addToBackStack, Integer itemId) {
        // Replaces whatever is in the container. commitAllowingStateLoss lets this run after state
        // is saved, at the cost of the change possibly missing from restored state. The fragment
        // must implement MainActivityFragmentCallbacks, or the cast throws ClassCastException.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, "MainActivity.class");
        if (addToBackStack) {
            // Only used when addToBackStack is true, so back then returns to the previous
            // fragment.
            transaction.addToBackStack("MainActivity.class");
        }
        transaction.commitAllowingStateLoss();
        mCurrentFragment = (MainActivityFragmentCallbacks) fragment;
        currentItemId = itemId;
    }

    public void showAllowingStateLoss(DialogFragment f, FragmentManager m, String tag) {
        // The fragment manager's own saved-state check exists only on Android 8 and later; the
        // activity's flag covers the other versions. Any exception from show is swallowed, so
        // callers get no signal when nothing appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && m.isStateSaved()) return;
        if (MainActivity.this.mStateSaved == true) return;
        try {
            f.show(m, tag);
        } catch (Exception ignored) {
        }
    }

    // Сохраняем токен в преференцес
    public void saveTokenToSharedPreferences(final Context ctx, String key, String token, String userId) {
        // userId must be a decimal integer string; otherwise parseInt throws before anything is
        // stored.
        final int userIdInt = Integer.parseInt(userId);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, token);
        editor.putInt("user_id", userIdInt);
        // apply writes asynchronously; the request below does not wait for it.
        editor.apply();
        // Asks VK for the current user with the 100 px photo field. On success, user_id is
        // overwritten with the id from the response, names and photo URL are stored, and
        // auth_finished is broadcast carrying the id passed in.
        VKRequest request = VKApi.users().get(VKParameters.from("fields", "photo_100"));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                try {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
                    SharedPreferences.Editor editor = sp.edit();
                    // users.get returns an array whose first element is the current user. A
                    // malformed reply is swallowed, so no auth_finished broadcast goes out.
                    JSONArray array = response.json.getJSONArray("response");
                    JSONObject object = array.getJSONObject(0);
                    VKApiUser vkApiUser = new VKApiUser().parse(object);
                    editor.putInt("user_id", vkApiUser.id);
                    editor.putString("user_first_name", vkApiUser.first_name);
                    editor.putString("user_second_name", vkApiUser.last_name);
                    editor.putString("user_photo_url", vkApiUser.photo_100);
                    editor.apply();
                    Intent intent = new Intent("auth_service.auth_finished");
                    intent.putExtra("user_id", userIdInt);
                    sendBroadcast(intent);
                } catch (JSONException e) {
                }
            }
        });
    }

    // Sends the owner id to the trial endpoint off the UI thread and returns the response body.
    // The result is null for a non-200 status or an I/O error.
    private class isTrialDate extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... params) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;


            try {
                String str = "https://tunebox-mirror.example/trial/isTrialDate.php?id=" + params[0];
                response = httpclient.execute(new HttpPost(str));
                StatusLine statusLine = response.getStatusLine();
                // A non-200 response closes the entity stream and throws into the catch below, so
                // the task yields null.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    responseString = out.toString();
                    out.close();
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (IOException e) {
            }
            return responseString;
        }

        /**
         * Maps the server status into preferences. unlim grants lasting premium; enabled sets
         * temporary premium with its date; disabled clears both flags and may show the disabled
         * dialog; cancel clears temporary premium and may show the restore dialog; not clears
         * temporary premium and may offer app sharing after 15 launches. An unknown status changes
         * nothing, yet the drawer is still rebuilt. A null result or a finishing activity skips
         * everything.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            String mLink = "not"; // если не удалось разобрать ответ сервера, убираем временный премиум
            String mDate = "0"; // дата для отображения в левом меню
            if (result != null) {
                if (!isFinishing()) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        mLink = jsonObject.getString("status");
                        // The date is read only when the status is not "not"; if reading it fails,
                        // the status already read is still applied with date "0".
                        if (!mLink.equals("not")) {
                            mDate = jsonObject.getString("date");
                        }
                    } catch (JSONException ignored) {
                    }

                    // применяем статус премиума, полученный с сервера
                    if (mLink.equals("unlim")) {
                        PreferenceHelper.getInstance(sMainActivity).setPremium(true);
                    } else if (mLink.equals("enabled")) {
                        PreferenceHelper.getInstance(sMainActivity).setPremiumTemp(true);
                        PreferenceHelper.getInstance(sMainActivity).setDatePremium(mDate);
                    } else if (mLink.equals("disabled")) {
                        PreferenceHelper.getInstance(sMainActivity).setPremiumTemp(false);
                        PreferenceHelper.getInstance(sMainActivity).setPremium(false);
                        PreferenceHelper.getInstance(sMainActivity).setDatePremium(mDate);
                        // The disabled dialog's flag is cleared on launches that are multiples of
                        // 1000, for example 2000, letting it show again while openAdId reports
                        // false. The cancel and not branches do the same every 50 and 500
                        // launches.
                        if (count % 1000 == 0) {
                            PreferenceHelper.getInstance(sMainActivity).setOpenAdId(DISABLE_SHARE, false);
                        }
                        if (!PreferenceHelper.getInstance(sMainActivity).openAdId(DISABLE_SHARE)) {
                            showShare("disabled");
                        }
                    } else if (mLink.equals("cancel")) {
                        PreferenceHelper.getInstance(sMainActivity).setPremiumTemp(false);
                        PreferenceHelper.getInstance(sMainActivity).setDatePremium(mDate);
                        if (count % 50 == 0) {
                            PreferenceHelper.getInstance(sMainActivity).setOpenAdId(RESTORED_SHARE, false);
                        }
                        if (!PreferenceHelper.getInstance(sMainActivity).openAdId(RESTORED_SHARE)) {
                            showShare("restore_share");
                        }
                    } else if (mLink.equals("not")) {
                        PreferenceHelper.getInstance(sMainActivity).setPremiumTemp(false);
                        if (count % 500 == 0) {
                            PreferenceHelper.getInstance(sMainActivity).setOpenAdId(APP_SHARE, false);
                        }
                        // The app-share dialog also needs more than 15 launches and the showShare
                        // flag that LoadData stores from show_share.
                        if (count > 15 && !PreferenceHelper.getInstance(sMainActivity).openAdId(APP_SHARE)) {
                            if (PreferenceHelper.getInstance(sMainActivity).showShare()) {
                                showShare("share_app");
                            }
                        }
                    }
                    // onEnabledPremium comes from the base class; both lists are rebuilt
                    // afterwards so they pick up the new premium state.
                    onEnabledPremium();
                    setUpNavigationView();
                    setUpNavigationBottomView();
                    setPremiumTitle();
                }
            }
        }
    }

    /*
    проверка обновления
     */
    private class CheckUpdate extends AsyncTask<Void, String, String> {
        /**
         * Fetches the update config by POST, returning the body or null on a non-200 status or an
         * I/O error, like the other download tasks.
         */
        @Override
        protected String doInBackground(Void... params) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            try {
                String url = "https://tunebox.example/update/update_gp.json";
                response = httpclient.execute(new HttpPost(url));
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    responseString = out.toString();
                    out.close();
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (IOException ignored) {

            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                if (!isFinishing()) {
                    try {
                        if ((PreferenceHelper.getInstance(sMainActivity).getUpdateData() == null) || (!PreferenceHelper.getInstance(sMainActivity).getUpdateData().equals(result))) {
                            PreferenceHelper.getInstance(sMainActivity).setUpdateData(result);
                        }
                        String appVersion = "R-2.1.660";
                        String appVersionNew = "";
                        String apkUrl = "";
                        String log = "";
                        String mMd5 = "";
                        String versionName;
                        int versionInt;
                        appVersion = appVersion.replaceAll("\\D+", "");
                        int appVersionInt = Integer.parseInt(appVersion);
                        // проверка версии с данными конфига
                        JSONObject object = new JSONObject(result);
                        if (object.has("version_name")) {
                            appVersionNew = object.getString("version_name");
                            versionName = appVersionNew.replaceAll("\\D+", "");
                            versionInt = Integer.parseInt(versionName);
                        } else {
                            versionInt = 0;
                        }
                        // url and md5 are saved even when no update follows.
                        if (object.has("url")) {
                            apkUrl = object.getString("url");
                            SPUtil.saveApkUrl(MainActivity.this, apkUrl);
                        }
                        if (object.has("md5")) {
                            mMd5 = object.getString("md5");
                            SPUtil.saveMd5ApkFile(MainActivity.this, mMd5);
                        }
                        if (object.has("title")) {
                            log = object.getString("title");
                        }

                        if (versionInt > appVersionInt) {
                            update(appVersionNew, apkUrl, mMd5, log);
                        }
                    } catch (JSONException ignored) {
                    }
                }
            }
        }
    }

    // Feeds the parsed details to UpdateManager through a checker that reports a new, optional
    // version straight away. The download runs in the background with a notification and no
    // progress dialog; start begins the check and download.
    public void update(String versionName, final String downloadUrl, String fileMd5, String log) {
        // установка апдейта
        UpdateManager manager = new UpdateManager.Builder(this)
                .setChecker(callback -> {
                    VersionInfo versionInfo = new VersionInfo();
                    versionInfo.setApkUrl(downloadUrl);
                    versionInfo.setVersion(versionName);
                    versionInfo.setLog(log);
                    versionInfo.setApkMD5(fileMd5);
                    versionInfo.setHasNewVersion(true);
                    versionInfo.setMust(false);
                    callback.result(versionInfo);
                })
                .showDialogInDownloading(false)
                .showBackgroundDownload(true)
                .showNotification(true)
                .build();
        manager.start();
    }

    // Downloads the ads and feature config JSON. onPostExecute caches it for showAd and turns its
    // keys into preference flags.
    private class LoadData extends AsyncTask<Void, String, String> {

        @Override
        protected String doInBackground(Void... params) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;


            try {
                String url = "https://tunebox.example/data_gp_v1350.json";
                response = httpclient.execute(new HttpPost(url));
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    responseString = out.toString();
                    out.close();
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (IOException ignored) {
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                if (!isFinishing()) {
                    try {
                        if ((PreferenceHelper.getInstance(sMainActivity).getData() == null) || (!PreferenceHelper.getInstance(sMainActivity).getData().equals(result))) {
                            PreferenceHelper.getInstance(sMainActivity).setData(result);
                        }

                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("show") && jsonObject.getInt("show") == 1) {
                            PreferenceHelper.getInstance(sMainActivity).setShowAds(true);
                            PreferenceHelper.getInstance(sMainActivity).setShowAdsBlock(false);
                        } else if (jsonObject.has("show") && jsonObject.getInt("show") == 2) {
                            PreferenceHelper.getInstance(sMainActivity).setShowAdsBlock(true);
                            if ((PreferenceHelper.getInstance(sMainActivity).getData() == null)  || (!PreferenceHelper.getInstance(sMainActivity).getData().equals(result))) {
                                PreferenceHelper.getInstance(sMainActivity).setData(result);
                            }
                        } else {
                            PreferenceHelper.getInstance(sMainActivity).setShowAds(false);
                            PreferenceHelper.getInstance(sMainActivity).setShowAdsBlock(false);
                        }

                        if (jsonObject.has("show_share") && jsonObject.getInt("show_share") == 1) {
                            PreferenceHelper.getInstance(sMainActivity).setShowShare(true);
                        } else {
                            PreferenceHelper.getInstance(sMainActivity).setShowShare(false);
                        }
                        // show_pay is forced off for one specific stored owner id.
                        if (jsonObject.has("show_pay") && jsonObject.getInt("show_pay") == 1
                        && PreferenceHelper.getInstance(sMainActivity).getOwnerId() != 610229762) {
                            PreferenceHelper.getInstance(sMainActivity).setShowPay(true);
                        } else {
                            PreferenceHelper.getInstance(sMainActivity).setShowPay(false);
                        }
                        if (jsonObject.has("show_sale") && jsonObject.getInt("show_sale") == 1) {
                            PreferenceHelper.getInstance(sMainActivity).setShowSale(true);
                        } else {
                            PreferenceHelper.getInstance(sMainActivity).setShowSale(false);
                        }
                        // A provider string that matches none of the known keys leaves the stored
                        // banner or interstitial choice unchanged.
                        if (jsonObject.has("banner_ads")) {
                            switch (jsonObject.getString("banner_ads")) {
                                case YANDEX:
                                    PreferenceHelper.getInstance(sMainActivity).setBannerAds(YANDEX);
                                    break;
                                case TARGET:
                                    PreferenceHelper.getInstance(sMainActivity).setBannerAds(TARGET);
                                    break;
                                case ADMOB:
                                    PreferenceHelper.getInstance(sMainActivity).setBannerAds(ADMOB);
                                    break;
                                case APPODEAL:
                                    PreferenceHelper.getInstance(sMainActivity).setBannerAds(APPODEAL);
                                    break;
                            }
                        }
                        if (jsonObject.has("int_ads")) {
                            switch (jsonObject.getString("int_ads")) {
                                case APPODEAL:
                                    PreferenceHelper.getInstance(sMainActivity).setInterstitialAds(APPODEAL);
                                    break;
                                case ADMOB:
                                    PreferenceHelper.getInstance(sMainActivity).setInterstitialAds(ADMOB);
                                    break;
                                case YANDEX:
                                    PreferenceHelper.getInstance(sMainActivity).setInterstitialAds(YANDEX);
                                    break;
                            }
                        }
                        // Refresh and timing values are stored only above their minimums
                        // (ya_ads_refresh over 10, the others at least 1); smaller values keep the
                        // previous setting. ya_int_ads_refresh is the divisor onCreate uses when
                        // deciding whether to create a Yandex interstitial.
                        if (jsonObject.has("ya_ads_refresh")) {
                            int yaAdsRefresh = jsonObject.getInt("ya_ads_refresh");
                            if (yaAdsRefresh > 10) {
                                PreferenceHelper.getInstance(sMainActivity).setYaAdsRefresh(yaAdsRefresh);
                            }
                        }
                        if (jsonObject.has("ya_int_ads_refresh")) {
                            int yaIntAdsRefresh = jsonObject.getInt("ya_int_ads_refresh");
                            if (yaIntAdsRefresh >= 1) {
                                PreferenceHelper.getInstance(sMainActivity).setYaIntAdsRefresh(yaIntAdsRefresh);
                            }
                        }
                        if (jsonObject.has("cover_ads_time_show")) {
                            int covers_time_show = jsonObject.getInt("cover_ads_time_show");
                            if (covers_time_show >= 1) {
                                PreferenceHelper.getInstance(sMainActivity).setCoverTimeShow(covers_time_show);
                            }
                        }
                        if (jsonObject.has("album_cover_ads") && jsonObject.getInt("album_cover_ads") == 1) {
                            PreferenceHelper.getInstance(sMainActivity).setCoverAds(true);
                        } else {
                            PreferenceHelper.getInstance(sMainActivity).setCoverAds(false);
                        }
                        if (jsonObject.has("show_ad_menu") && jsonObject.getInt("show_ad_menu") == 1) {
                            PreferenceHelper.getInstance(sMainActivity).setShowMenuAd(true);
                        } else {
                            PreferenceHelper.getInstance(sMainActivity).setShowMenuAd(false);
                        }
                        if (jsonObject.has("use_old_api") && jsonObject.getInt("use_old_api") == 1) {
                            PreferenceHelper.getInstance(sMainActivity).setUseOldApi(true);
                        } else {
                            PreferenceHelper.getInstance(sMainActivity).setUseOldApi(false);
                        }

                    } catch (JSONException e) {
                        // A JSON error partway through keeps the flags already written; the raw
                        // string was cached before parsing began.
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    // Downloads the share-dialog JSON and caches it for showShare; nothing is parsed here.
    private class LoadShare extends AsyncTask<Void, String, String> {

        @Override
        protected String doInBackground(Void... params) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;


            try {
                String str = "https://tunebox-mirror.example/trial/data.json";
                response = httpclient.execute(new HttpPost(str));
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    responseString = out.toString();
                    out.close();
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (IOException e) {
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                if (!isFinishing()) {
                    // Writes only when the body differs from the cached copy or nothing is cached
                    // yet.
                    if ((PreferenceHelper.getInstance(sMainActivity).getShareData() == null)  || (!PreferenceHelper.getInstance(sMainActivity).getShareData().equals(result))) {
                        PreferenceHelper.getInstance(sMainActivity).setShareData(result);
                    }
                }
            }
        }
    }

}
