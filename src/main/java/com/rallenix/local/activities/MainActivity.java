/*
 * Hosts the app's main screen: a tabbed pager with a toolbar and a side navigation drawer whose
 * rows open other screens or share, invite and rate actions. onCreate builds the tabs first, then
 * the drawer, because the drawer toggle needs the toolbar found while setting up the tabs. It also
 * starts a one-time server request whose answer is kept in static fields and read later by the
 * exit flow. Leaving runs through static flags: showExitAd makes the next onResume show a
 * region-dependent ad, and finishOnResume makes the resume after that ad finish the activity.
 */
package com.rallenix.local.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.ZoomOutPageTransformer;
import android.support.v7.LocationFinder;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.rallenix.local.R;
import com.rallenix.local.activities.dialogs.Ad;
import com.rallenix.local.activities.dialogs.ExitDialog;
import com.rallenix.local.activities.dialogs.ExplainsDialog;
import com.rallenix.local.activities.dialogs.RateDialog;
import com.rallenix.local.adapters.DrawerAdapter;
import com.rallenix.local.adapters.MyViewPager;
import com.rallenix.local.adapters.SectionsPagerAdapter;
import com.rallenix.local.helpers.AppUtils;
import com.rallenix.local.helpers.CountryTiers;
import com.rallenix.local.helpers.DebugLog;
import com.rallenix.local.helpers.MyApplication;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.helpers.UrlBatchQueue;
import com.rallenix.local.navigation.SlidingTabLayout;
import com.rallenix.local.navigation.TabTitle;
import com.rallenix.local.objects.Person;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class MainActivity extends AppCompatActivity {

    /**
     * Public and static, so a value set before this activity next resumes is seen by onResume;
     * each is cleared as soon as it is acted on, so it fires once.
     */
    public static boolean showExitAd = false;
    public static boolean finishOnResume = false;
    /**
     * Static so the server answer outlives this instance; written only by the fetchConfig
     * callbacks and read by showExitInterstitial when choosing which exit ad to show.
     */
    private static boolean ourAdAvailable = false;
    private static boolean configRequested = false;
    private static String adPhotoUrl = null;
    private static String adLink = null;
    private ActionBarDrawerToggle drawerToggle;
    private MyViewPager viewPager;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private Person person;
    /**
     * Built while the activity object is constructed; onResume and onPause forward the lifecycle
     * to it, and its showAd/loadAd calls appear in the exit flow and the Settings drawer row.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    private boolean skipNextResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.getWindow().setBackgroundDrawable(null);

        StartAppSDK.init(this, getResources().getString(R.string.startAppSdk), false);

        setContentView(R.layout.activity_main);
        // Paired with mainActivityDestroyed in onDestroy.
        MyApplication.mainActivityCreated();

        person = new Person();
        // The Person is filled in place from stored preferences rather than returned.
        PreferencesStore.loadPersonFull(getApplicationContext(), person);

        // setupTabs must run before setupDrawer: it assigns toolbar, which setupDrawer passes to
        // ActionBarDrawerToggle; swapped, the toggle would get a null toolbar.
        setupTabs();
        setupDrawer();

        fetchConfig();
    }

    private void setupTabs() {
            String[] navtitles = getResources().getStringArray(R.array.navigation_tabs_items_array);
            // Two icons, matched by position with the tab titles from the string array.
            int[] icons = new int[]{R.drawable.ic_action_logo, R.drawable.ic_action_match_not};
            SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            viewPager = (MyViewPager) findViewById(R.id.viewpager);

            if (toolbar != null) {
                setSupportActionBar(toolbar);
                toolbar.setNavigationIcon(R.drawable.ic_ab_drawer);
            }
            SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(),navtitles, icons);
            viewPager.setAdapter(mSectionsPagerAdapter);
            // Keeps up to two pages on each side of the current one alive, so switching tabs does
            // not rebuild their fragments.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setPageTransformer(true,new ZoomOutPageTransformer());
            slidingTabLayout.setCustomTabView(R.layout.tab_img, R.id.tab_img_id);
            slidingTabLayout.setViewPager(viewPager,mSectionsPagerAdapter);
    }


    /**
     * Asks the server once per process for the own-ad status: configRequested is static and set
     * before the request, so later creations of this activity skip it even if the first call
     * failed. Until an answer arrives ourAdAvailable stays false.
     */
    private void fetchConfig() {
        if (!configRequested) {
            configRequested = true;
            ServerApi.StatusListener statusListener = new ServerApi.StatusListener() {
                @Override
                public void onStatus(Boolean isAvailable, String photoUrl, String linkUrl) {
                    ourAdAvailable = isAvailable;
                    adPhotoUrl = photoUrl;
                    adLink = linkUrl;
                }

                @Override
                public void onError() {
                    // An error only clears availability; photo and link keep whatever an earlier
                    // success stored, and they are read only when availability is true.
                    ourAdAvailable = false;
                }
            };
            ServerApi serverApi = new ServerApi(getApplicationContext(), statusListener);
            serverApi.getUsStatus();
        }
    }

    private void shareApp() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        String appPackageName = getPackageName();
        // The store link is a fixed prefix from resources plus this package name; the shared text
        // is the share message, a space, then that link.
        String storeUrl = getString(R.string.rate_url2) + appPackageName;
        Uri storeUri = Uri.parse(storeUrl);
        StringBuilder contentText = new StringBuilder();
        contentText.append(getString(R.string.share_app_msg));
        contentText.append(" ");
        contentText.append(storeUri);

        intent.putExtra(Intent.EXTRA_TEXT, contentText.toString());
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
        Answers.getInstance().logShare(new ShareEvent().putMethod("Drawer"));
    }

    private void inviteFriends() {
        // The invite dialog opens only when the SDK can show it, but the invite event below is
        // logged in both cases.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                    .setPreviewImageUrl("http://www.app-host.example/downloads/fb_preview.png")
                    .build();
            AppInviteDialog.show(this, content);
        }
        Answers.getInstance().logInvite(new InviteEvent().putMethod("FaceBook"));
    }

    private void openRateDialog() {
        startActivity(new Intent(this, RateDialog.class));
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. With it closed, back on page 0 opens the exit dialog
        // and on any other page steps one page left, for example page 1 to page 0.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            DebugLog.log("ZAQ-MainActivity","onBackPressed but drawer is open");
        } else {
            if (viewPager.getCurrentItem() == 0) {
                startActivity(new Intent(this, ExitDialog.class));
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance at the home button; the explicit home case below
        // opens the drawer only if the toggle did not take the item.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        startAppAd.onResume();

        // Each flag is cleared before it is acted on, so one resume handles it only once.
        if (showExitAd) {
            showExitAd = false;
            showExitInterstitial();
        }
        // showExitInterstitial sets this before showing an ad, so when the user returns from the
        // ad this branch finishes the activity.
        if (finishOnResume) {
            finishOnResume = false;
            finish();
        }
        if (skipNextResume) skipNextResume = false;
    }

    /**
     * Chooses the exit ad by country tier. Countries in the "other" tier always get the StartApp
     * interstitial. The US tier gets StartApp when the partner app is installed, otherwise the
     * server-provided ad when fetchConfig reported one, otherwise StartApp. Any other country
     * finishes at once with no ad. Every ad branch sets finishOnResume so the activity closes
     * after the ad.
     */
    private void showExitInterstitial() {
        String countryCode = LocationFinder.getCountryCode(getApplicationContext());
        if (CountryTiers.isOtherCountry(countryCode)) {
            DebugLog.debug("ZAQ-MainActivity", "Interstitial was shown on exit");
            finishOnResume = true;
            startAppAd.showAd();
            // Loading right after showing prepares the next interstitial for a later call.
            startAppAd.loadAd();
        } else if (CountryTiers.isUsCountry(countryCode)) {
            if (AppUtils.isPartnerAppInstalled(getApplicationContext())) {
                DebugLog.debug("ZAQ-MainActivity", "Interstitial was shown (StartApp)");
                finishOnResume = true;
                startAppAd.showAd();
                startAppAd.loadAd();
            } else if (ourAdAvailable) {
                DebugLog.debug("ZAQ-MainActivity", "Our ad was shown");
                finishOnResume = true;
                // The own ad screen gets the photo and link that fetchConfig stored.
                Intent i = new Intent(this, Ad.class);
                i.putExtra("photo", adPhotoUrl);
                i.putExtra("link", adLink);
                startActivity(i);
            } else {
                DebugLog.debug("ZAQ-MainActivity", "Interstitial was shown (StartApp)");
                finishOnResume = true;
                startAppAd.showAd();
                startAppAd.loadAd();
            }
        } else {
            DebugLog.debug("ZAQ-MainActivity", "Interstitial was not shown on exit");
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the drawer on pause means the user comes back to the content, not the menu.
        if (drawerLayout != null && drawerLayout.isDrawerVisible(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        startAppAd.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.log("ZAQ-MainActivity","onStop();");
        // Leaving the foreground is the point where queued URLs are sent if their batch is due.
        UrlBatchQueue.sendIfDue(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.log("ZAQ-MainActivity", "onCreate");
        try {
            // Balances the mainActivityCreated call in onCreate; a NullPointerException here is
            // logged and reported, not rethrown, so destruction still completes.
            MyApplication.mainActivityDestroyed();
        } catch (NullPointerException e) {
            DebugLog.debug("ZAQ-MainActivity", "onDestroy() - Unexpected NullPointerException");
            Crashlytics.getInstance().core.log("MainActivity - onDestroy() - Unexpected NullPointerException");
            Crashlytics.getInstance().core.logException(e);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toggle's icon state is synced after the restored drawer state is applied;
        // drawerToggle is set up in onCreate, so it is present here.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    private void setupDrawer() {
        // The drawer needs at least seven titles, as the loop below reads indexes 0 to 6 from both
        // this array and icons.
        String[] navTitles = getResources().getStringArray(R.array.navigation_drawer_items);
        TabTitle[] drawerItem = new TabTitle[7];
        int[] icons = new int[]{R.drawable.man_small, R.drawable.ic_action_discovery, R.drawable.ic_action_settings,
                R.drawable.ic_action_icon_airplane, R.drawable.ic_action_share, R.drawable.ic_action_facebook, R.drawable.ic_action_rate};
        // Row 0 shows the stored first name instead of its resource title, and it opens the user
        // profile below.
        navTitles[0] = PreferencesStore.getFirstName(getApplicationContext());
        ListView drawerList = (ListView) findViewById(R.id.navdrawer);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        for (int i = 0; i < drawerItem.length; i++) {
            drawerItem[i] = new TabTitle(icons[i], navTitles[i]);
        }

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);

        DrawerAdapter drawerAdapter = new DrawerAdapter(this, drawerItem);

        drawerList.setAdapter(drawerAdapter);

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Any of the seven valid rows closes the drawer before its action runs.
                if (position >= 0 && position < 7) drawerLayout.closeDrawer(GravityCompat.START);
                switch (position) {
                    case 0:
                        DebugLog.debug("MainActivity", "Drawer - UserProfile");
                        startActivity(new Intent(MainActivity.this, UserActivity.class));
                        break;
                    case 1:
                        DebugLog.debug("MainActivity", "Drawer - Options");
                        startActivity(new Intent(MainActivity.this, DiscoveryActivity.class));
                        break;
                    case 2:
                        DebugLog.debug("MainActivity", "Drawer - Settings");
                        startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                        // Choosing Settings also shows a StartApp interstitial and loads the next
                        // one.
                        startAppAd.showAd();
                        startAppAd.loadAd();
                        break;
                    case 3:
                        DebugLog.debug("MainActivity", "Drawer - Let's travel");
                        startActivity(new Intent(MainActivity.this, MapActivity.class));
                        break;
                    case 4:
                        DebugLog.debug("MainActivity", "Drawer - Share");
                        shareApp();
                        break;
                    case 5:
                        DebugLog.debug("MainActivity", "Drawer - Share FB");
                        inviteFriends();
                        break;
                    case 6:
                        DebugLog.debug("MainActivity", "Drawer - Rate");
                        openRateDialog();
                        break;
                }
            }
        });
    }


    public void openExplainsDialog(View v) {
        DebugLog.debug("ViewFragment", "start ExplainsDialog");
        startActivity(new Intent(this, ExplainsDialog.class));
    }
}
