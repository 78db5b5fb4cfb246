/*
 * Hosts the app's main screen and routes app-wide events to the navigation, billing and form
 * layers. onCreate either runs first-run setup or restores the current tab id, and registers an
 * AppDispatcher with the FormManager. It then renders the UI directly, or, when a purchase config
 * exists, first goes through the billing permission, billing setup and purchase query, whose
 * callbacks end in renderApp. renderApp builds a bottom or side navigation presenter over a
 * freshly inflated root layout and then consumes any pending notification. Between
 * onResumeFragments and onPause the activity is registered on EventBus, where its handlers drive
 * tab changes, the progress overlay, purchases, sign-in, reloads and exit. Only the current tab id
 * survives recreation, saved as a State object under STATE_KEY.
 */
package com.solrafen.snappii.ui.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.ActionBarPresenter;
import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.audio.AudioController;
import com.solrafen.snappii.audio.PlaybackSession;
import com.solrafen.snappii.broadcastreceiver.ConnectivityChangeReceiver;
import com.solrafen.snappii.config.CanvasSettings;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.SnappiiFrame;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.gcm.SnappiiNotification;
import com.solrafen.snappii.iap.IabResult;
import com.solrafen.snappii.iap.InterstitialAdSettings;
import com.solrafen.snappii.iap.PurchaseConfig;
import com.solrafen.snappii.iap.PurchaseHelper;
import com.solrafen.snappii.iap.PurchasesInfo;
import com.solrafen.snappii.interfaces.HasSerializableState;
import com.solrafen.snappii.navigation.AppDispatcher;
import com.solrafen.snappii.navigation.FormManager;
import com.solrafen.snappii.navigation.TransactionCallback;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.OAuthHelper;
import com.solrafen.snappii.network.SnappiiApiClient;
import com.solrafen.snappii.network.commands.SendSubscriptionInfoCommand;
import com.solrafen.snappii.preferences.PreferenceManager;
import com.solrafen.snappii.service.OfflineSubmitService;
import com.solrafen.snappii.service.ShadowSubmitService;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.ui.SnappiiResources;
import com.solrafen.snappii.ui.applayouts.BottomNavigationFactory;
import com.solrafen.snappii.ui.applayouts.NavigationFactory;
import com.solrafen.snappii.ui.applayouts.NavigationPresenter;
import com.solrafen.snappii.ui.applayouts.NavigationPresenterImpl;
import com.solrafen.snappii.ui.applayouts.RootViewHolderImpl;
import com.solrafen.snappii.ui.applayouts.SideNavigationFactory;
import com.solrafen.snappii.ui.fragments.FormFragment;
import com.solrafen.snappii.ui.fragments.IapSubscriptionsDialogFragment;
import com.solrafen.snappii.ui.fragments.SnappiiSubscriptionsDialogFragment;
import com.solrafen.snappii.ui.listeners.TabChanger;
import com.solrafen.snappii.ui.popupreminder.PopupReminders;
import com.solrafen.snappii.ui.view.DataPreloadManager;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.utils.CookieConfirmationDialog;
import com.solrafen.snappii.utils.DoubleActionHandler;
import com.solrafen.snappii.utils.LoginUtils;
import com.solrafen.snappii.utils.StartupManager;
import com.solrafen.snappii.utils.SubmitUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SDealValue;
import com.solrafen_corp.construction_manager.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

public class TabBottomAppActivity extends RxPermissionDispatcherActivity
    implements SnappiiContext, HasSerializableState, DataPreloadManager.OfflineStateChangeListener, PurchaseHelper.QueryInventoryFinishedListener,
        PurchaseHelper.OnIabSetupFinishedListener, PurchaseHelper.OnIabPurchaseFinishedListener, TransactionCallback {

  /**
   * Bundle key for the State written in onSaveInstanceState and read back in onCreate; it is the
   * class's simple name plus "_state", so it stays stable across recreation.
   */
  private static final String STATE_KEY = TabBottomAppActivity.class.getSimpleName() + "_state";

  /**
   * Built lazily by getSnappiiResources and null until its first call; onConfigurationChanged
   * updates it only once it exists.
   */
  private SnappiiResources snappiiResources = null;

  /**
   * Set to "" on first run, or restored from State; renderApp passes it to the navigation
   * presenter and onTabChanged compares incoming tab ids against it.
   */
  private String currentTabId;

  /**
   * Created in onCreate, handed to StartupManager.doStartup for custom startups, and destroyed in
   * onDestroy.
   */
  private NewSnappiiRequestor requestor;

  /**
   * Registered in onResumeFragments and unregistered in onPause, so every resume must be paired
   * with a pause.
   */
  private ConnectivityChangeReceiver connectivityChangeReceiver;
  /**
   * Kept so that a second new-version event can dismiss a dialog that is still showing before it
   * builds a new one.
   */
  private AlertDialog updateAppDialog = null;
  /**
   * Registered with the FormManager in onCreate and again on each resume, because onPause
   * unregisters it; its callback is this activity, which receives onTransactionCompleted.
   */
  private AppDispatcher navigator;

  /**
   * Stays null unless a purchase config exists and the billing permission was granted; onDestroy
   * disposes it and sets it back to null, so every user checks for null first.
   */
  private PurchaseHelper purchaseHelper;

  /**
   * exitFromApp only exits through this handler when execute() returns true, and otherwise shows
   * the "Press BACK again" toast; onPause calls cancel() on it.
   */
  private DoubleActionHandler doubleBackPressHandler = new DoubleActionHandler(2000);

  /**
   * Captured from getIntent() in onCreate and consumed by processNotificationBundleData, which
   * sets it back to null.
   */
  private Intent notificationIntent = null;

  /**
   * Created in renderApp and null before that, which is why the back and menu handlers check it.
   */
  private NavigationPresenter navigationPresenter;

  /**
   * Also created in renderApp; the progress and submit handlers do nothing while it is null.
   */
  private RootViewHolderImpl rootViewHolder;
  /**
   * Collects the notification-processing and OAuth dialog subscriptions so that onDestroy can
   * clear them together.
   */
  private CompositeDisposable disposables = new CompositeDisposable();

  private boolean appSupportPushNotifications() {
    return SnappiiApplication.getInstance().getAppModule().getNotificationSupport().isSupportPushNotifications();
  }

  /**
   * Runs only during first run. When push notifications are supported it registers with the app
   * id; otherwise it unregisters using the configured sender id.
   */
  private void applyNotifications() {
    if (appSupportPushNotifications()) {
      registryNotification();
    } else {
      Timber.d("Notifications permission is not granted");
      disableNotifications();
    }
  }

  /**
   * Each outcome leads to the UI being rendered. Granted starts billing setup, whose callbacks
   * later call renderApp. Denied shows a toast and renders at once. An error is logged and renders
   * without a toast.
   */
  private void applyPurchase() {

    new RxPermissionDispatcher(this)
        .request("com.android.vending.BILLING")
        .subscribe(granted -> {
          if (granted) {
            initPurchase();
          } else {
            Toast.makeText(TabBottomAppActivity.this, R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
            renderApp();
          }
        }, throwable -> {
          Timber.e(throwable);
          renderApp();
        });
  }

  private void disableNotifications() {
    SnappiiApplication.getInstance().getAppModule().getNotificationSupport().unregister(this, getString(R.string.gcm_defaultSenderId));
  }

  /**
   * The ExitFromApplication event passes true and exits at once. The "Close the app" back-button
   * function passes false, so the first press only shows a toast and a later press exits once the
   * handler's execute() returns true.
   */
  private void exitFromApp(boolean unconditionally) {
    if (unconditionally || doubleBackPressHandler.execute()) {
      SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
      appModule.getExitBehaviour().exit(this);
    } else {
      Toast.makeText(TabBottomAppActivity.this, "Press BACK again to exit", Toast.LENGTH_SHORT).show();
    }
  }
  /**
   * A navigation type of 0 selects bottom navigation; any other value selects side navigation.
   */
  private NavigationFactory getNavigationFactory(SnappiiAppModule appModule) {
    NavigationFactory navigationFactory;
    if (appModule.getConfig().getNavigationSettings().getNavigationType() == 0) {
      navigationFactory = new BottomNavigationFactory(appModule);
    } else {
      navigationFactory = new SideNavigationFactory(appModule);
    }
    return navigationFactory;
  }

  /**
   * Sets the ad bounds count to -1 only when interstitial settings exist and ads on tabs are
   * enabled; in every other case the count is left untouched.
   */
  private void initAdSettings(Config appConfig) {
    InterstitialAdSettings interstitialAdSettings = appConfig.getInterstitialAdSettings();
    if (interstitialAdSettings != null && interstitialAdSettings.isShowAdsOnTabs()) {
      SnappiiApplication snappiiApplication = SnappiiApplication.getInstance();
      snappiiApplication.setAdBoundsCount(-1);
    }
  }

  private void initPurchase() {
    Timber.i("Start init purchases");

    // The string resource is handed to PurchaseHelper as its public key, together with the
    // application context rather than this activity.
    String publicKey = getString(R.string.iap);
    purchaseHelper = new PurchaseHelper(SnappiiApplication.getContext(), publicKey);

    purchaseHelper.enableDebugLogging(true);

    // Start setup. This is asynchronous and the specified listener
    // will be called once setup completes.
    purchaseHelper.startSetup(this);
  }

  /**
   * Looks up the fragment tagged "mainFragment" and casts it to FormFragment, then returns its
   * goBack() result. When no such fragment exists it returns false, which lets onBackPressed fall
   * through to the configured back-button function.
   */
  private boolean navigateBack() {
    FormFragment fragment = (FormFragment) getFragmentManager().findFragmentByTag("mainFragment");
    if (fragment != null) {
      return fragment.goBack();
    }
    return false;
  }

  private void processNotificationBundleData() {
    if(notificationIntent != null) {
      // The intent is parsed on the io scheduler, and the result is delivered on the main thread,
      // where the navigation presenter is touched. Any error is ignored.
      final Disposable disposable = Single.fromCallable(() -> {
        SDealValue deal = null;
        Intent intent = notificationIntent;
        // A ready-made SDealValue under the "deal" extra is used as it is. Otherwise a deal is
        // built from StartupManager's initial intent, but only when the appId, id and payload
        // extras are all present; image and url are copied even if absent. For example, a push
        // with id and payload but no appId yields no deal.
        if (!intent.hasExtra("deal")) {
          intent = StartupManager.getInitialIntent(intent);
          if (intent.hasExtra("appId")
              && intent.hasExtra("id")
              && intent.hasExtra("payload")) {
            deal = new SDealValue();
            deal.setId(intent.getStringExtra("id"));
            deal.setNotificationText(intent.getStringExtra("payload"));
            deal.setNotificationImage(intent.getStringExtra("image"));
            deal.setNotificationURL(intent.getStringExtra("url"));
          }
        } else {
          deal = (SDealValue) intent.getSerializableExtra("deal");
        }
        // Clearing the extras and the field means the same notification is not turned into a deal
        // again if this method runs again.
        intent.replaceExtras((Bundle) null);
        notificationIntent = null;
        return deal;
      }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(deal -> {
            // A deal only switches tabs when the presenter is a NavigationPresenterImpl; with
            // another presenter the deal is dropped without being stored.
            if (deal != null && navigationPresenter instanceof NavigationPresenterImpl) {
              SnappiiApplication.getInstance().setData(deal);
              ((NavigationPresenterImpl) navigationPresenter).selectDealsTab();
            }
          }, e -> {});
      disposables.add(disposable);
    }
  }

  /**
   * recreate() goes through onSaveInstanceState, so currentTabId survives into the new instance
   * through State.
   */
  private void refresh() {
    Timber.i("Refresh activity");

    recreate();
  }

  /**
   * Registration is skipped while no config is loaded, because the config supplies the app id.
   */
  private void registryNotification() {
    SnappiiApplication snappiiApplication = SnappiiApplication.getInstance();
    Config appConfig = SnappiiApplication.getConfig();
    if (appConfig != null) {
      snappiiApplication.getAppModule().getNotificationSupport().register(getApplicationContext(), appConfig.getAppId());
    }
  }

  /**
   * The new activity is started from the app restarter's intent before this one finishes, so the
   * task is not left without an activity.
   */
  private void reloadApp() {

    SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
    Intent startIntent = appModule.getAppRestarter().getRestartIntent(appModule);
    startActivity(startIntent);
    finish();
  }

  /**
   * Clears the update state to 0 and both flags to false before a reload. It does nothing when the
   * module or its load request is null.
   */
  private void resetLoadRequestState(SnappiiAppModule appModule) {
    if (appModule == null) {
      return;
    }

    AppLoadRequest loadRequest = appModule.getAppLoadRequest();
    if (loadRequest == null) {
      return;
    }

    loadRequest.setUpdateState(0);
    loadRequest.setBranchSelected(false);
    loadRequest.setNotCheckUpdate(false);
  }

  /**
   * Uses forceStart with the given request. If the app module is null it only logs, and this
   * activity stays open.
   */
  private void restartAppToNewVersion(AppLoadRequest request) {
    SnappiiAppModule module = SnappiiApplication.getInstance().getAppModule();
    if (module != null) {
      final Intent intent = module.getAppRestarter().forceStart(this, request);
      startActivity(intent);
      finish();
    } else {
      Timber.e("AppModule is null");
    }
  }

  /**
   * Stores the theme's background and foreground colours as ints under "background" and
   * "foreground" in the "colortheme" preferences; apply() writes them without blocking.
   */
  private void saveColorSetting(AppTheme theme) {
    SharedPreferences sharedPreferences = PreferenceManager.getSharedPreferences("colortheme");
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putInt("background", theme.getBackgroundColor());
    editor.putInt("foreground", theme.getForegroundColor());
    editor.apply();
  }

  /**
   * Reports a completed purchase to the processor URL. The product type is 0 for a subscription
   * and 1 otherwise, and only the first SKU of the purchase is sent. The response is only logged.
   * subscribeOn still takes effect despite being placed after observeOn, so the request runs on io
   * and the callbacks run on main.
   */
  private void sendSubscriptionInfo(final Purchase purchase, boolean isSubscription) {
    final SnappiiApplication snappiiApplication = SnappiiApplication.getInstance();
    final String appId = String.valueOf(snappiiApplication.getAppModule().getAppId());
    final String userId = String.valueOf(snappiiApplication.getUserInfo().getID());
    final String snappiiProcessorUrl = snappiiApplication.getProcessorUrl();

    final SendSubscriptionInfoCommand command =
        new SendSubscriptionInfoCommand.SendSubscriptionInfoRequestBuilder(snappiiProcessorUrl)
            .setAppDbId(appId)
            .setUserId(userId)
            .setDeviceId(Utils.getDeviceId())
            .setDeviceType(Utils.getDeviceType())
            .setProductType(isSubscription ? 0 : 1)
            .setStorePurchaseId(purchase.getOrderId())
            .setSnappiiProductId(purchase.getSkus().get(0))
            .build();

    SnappiiApiClient.getInstance().execute(command)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(
          result -> Timber.i("sendSubscriptionInfo result = %s", result.getData()),
          error -> Timber.e(error, "sendSubscriptionInfo")
      );
  }

  /**
   * Stores the cookie choice in the app prefs; nothing is stored when the app module is null.
   */
  private void setAcceptedCookies(boolean isAccepted) {
    SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
    if (appModule != null) {
      appModule.getAppPrefsProvider().getAppPrefs().setAcceptedCookies(isAccepted);
    }
  }

  /**
   * Every direct child of the root view except the one with id loader is toggled. INVISIBLE keeps
   * each child's layout space, so restoring visibility does not re-layout the screen.
   */
  private void setVisibility(boolean isVisible) {
    if (rootViewHolder != null) {
      int visibility = isVisible ? View.VISIBLE : View.INVISIBLE;
      final ViewGroup viewGroup = rootViewHolder.getRootView();
      int childCount = viewGroup.getChildCount();
      for (int i = 0; i < childCount; i++) {
        final View view = viewGroup.getChildAt(i);
        if (R.id.loader != view.getId()) {
          view.setVisibility(visibility);
        }
      }
    }
  }

  /**
   * Returns without showing anything when no config or purchase config is loaded. Without a
   * purchase helper an empty map is used, so both the monthly and yearly entries reach the dialog
   * as null.
   */
  private void showIapSubscriptionsDialog(final String callerControlId) {
    PurchasesInfo purchasesInfo = SnappiiApplication.getInstance().getPurchasesInfo();

    Config appConfig = SnappiiApplication.getConfig();
    if (appConfig == null) {
      return;
    }
    PurchaseConfig purchaseConfig = appConfig.getPurchaseConfig();
    if (purchaseConfig == null) {
      return;
    }

    Map<String, ProductDetails> subscriptions = purchaseHelper != null ? purchaseHelper.subscriptionsNotOwnedUser(purchasesInfo, purchaseConfig) : new HashMap<>();

    // The dialog is tinted with the theme's nav bar colour. Owner phone and email become null when
    // no owner info is configured.
    final int themePrimaryColor = appConfig.getAppTheme().getNavBarColor();
    Config.OwnerInfo ownerInfo = appConfig.getOwnerInfo();

    final IapSubscriptionsDialogFragment dialogFragment = IapSubscriptionsDialogFragment.newInstance(
        ownerInfo != null ? ownerInfo.phone : null,
        ownerInfo != null ? ownerInfo.email : null,
        callerControlId,
        themePrimaryColor,
        subscriptions.get("monthly"),
        subscriptions.get("yearly")
    );
    dialogFragment.show(getFragmentManager(), IapSubscriptionsDialogFragment.TAG);
  }

  /**
   * Runs on every resume; PopupReminders was initialised in onCreate with the config's popup
   * message settings.
   */
  private void showPopups() {
    PopupReminders.showReminders(this);
  }

  private void startOfflineSubmitService() {
    Intent offlineSubmitIntent = new Intent(this, OfflineSubmitService.class);
    // The action comes from OfflineSubmitService itself, so the service can recognise the request.
    offlineSubmitIntent.setAction(OfflineSubmitService.getOfflineSubmitIntentAction(this));
    startService(offlineSubmitIntent);
  }

  /**
   * A failed query only logs, and the previously stored PurchasesInfo is kept.
   */
  private void updatePurchasesInfo(IabResult result, PurchasesInfo inventory) {
    if (result.isFailure()) {
      Timber.e("Failed to query PurchaseInfo: %s", result);
      return;
    }

    Timber.i("Query PurchaseInfo was successful. PurchasesInfo: %s", inventory);
    SnappiiApplication.getInstance().setPurchasesInfo(inventory);
  }

  @Override
  public float getFontSize(float defaultFontSize) {
    // Delegates to the lazily created SnappiiResources, so calling it builds that object if
    // needed.
    return getSnappiiResources().getFontSize(defaultFontSize);
  }

  @Override
  public SnappiiFrame getSnappiiFrame(SnappiiFrame snappiiFrame) {
    return getSnappiiResources().getSnappiiFrame(snappiiFrame);
  }

  /**
   * Built on first use from the config's canvas settings, which stay null when no config is
   * loaded, and wraps super.getResources() rather than any override.
   */
  @Override
  public SnappiiResources getSnappiiResources() {
    if (snappiiResources == null) {
      Config config = SnappiiApplication.getConfig();
      CanvasSettings canvasSettings = null;

      if (config != null) {
        canvasSettings = config.getCanvasSettings();
      }

      snappiiResources = new SnappiiResources(canvasSettings, super.getResources());
    }

    return snappiiResources;
  }

  /*
   * Saves the state for orientation change
   */
  @Override
  public Serializable getState() {
    // Only the current tab id is captured; everything else is rebuilt on recreation.
    State result = new State();
    result.currentTab = currentTabId;
    return result;
  }

  /*
   * Do all the first run steps here
   */
  public void initFirstRun(Config appConfig) {
    Timber.i("initFirstRun");

    // An empty string rather than null, because onTabChanged calls equals on this field.
    currentTabId = "";
    // Tabs are reset before notifications, ads, colours and the offline submit service are set up
    // for the new run.
    SnappiiApplication.getFormManager().resetTabs();

    applyNotifications();

    initAdSettings(appConfig);

    saveColorSetting(SnappiiApplication.getAppTheme());
    startOfflineSubmitService();
  }

  @Override
  public boolean isOrientationChanged() {
    return getSnappiiResources().isOrientationChanged();
  }

  /*
   * Retrieves the state on orientation change and uses it to set the state
   */
  @Override
  public void loadState(Serializable stateObj) {
    // Anything that is not a State, including null, leaves currentTabId unchanged.
    if (stateObj instanceof State) {
      State state = (State) stateObj;
      currentTabId = state.currentTab;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Timber.i("onActivityResult");
    try {
      // A pending result registered under this request code receives the result code and data. Any
      // exception is logged so that super.onActivityResult still runs.
      SBundle result = ActivityResultBus.getInstance().getData(requestCode);

      if (result != null) {
        result.setResultCode(resultCode);
        result.setData(data);
      }
    } catch (Exception e) {
      Timber.e(e, "OnActivityResult base activity");
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // Back handling runs in a fixed order: the navigation presenter first, then the fragment back
    // stack, then the main FormFragment's goBack, and finally the configured back-button function.
    // The first step that handles the press stops the chain.
    if ((navigationPresenter != null && navigationPresenter.backButtonPressed())) {
      // handled by the navigation presenter
    } else if (getFragmentManager().getBackStackEntryCount() > 0) {
      getFragmentManager().popBackStackImmediate();
    } else if (!navigateBack()) {
      Config config = SnappiiApplication.getConfig();
      if (config != null) {
        // "Close the app" needs a second press to exit. "None" and any other value do nothing.
        switch (config.getBackButtonFunction()) {
          case "Close the app":
            exitFromApp(false);
            break;
          case "None":
            break;
          default:
        }
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration config) {
    super.onConfigurationChanged(config);

    // When resources have not been built yet, nothing needs updating, because getSnappiiResources
    // will build them from the current resources.
    if (snappiiResources != null) {
      snappiiResources.updateConfiguration(config, super.getResources().getDisplayMetrics());
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Timber.i("onCreate %s", savedInstanceState);
    super.onCreate(savedInstanceState);

    // When Utils.checkConfigAndGoodbye returns true, the rest of setup is skipped.
    if (Utils.checkConfigAndGoodbye(this)) {
      return;
    }

    requestor = new NewSnappiiRequestor();

    final ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      actionBar.hide();
    }

    Config appConfig = SnappiiApplication.getConfig();
    // A null bundle means a fresh start rather than a recreation.
    if (savedInstanceState == null) {
      initFirstRun(appConfig);
    } else {
      loadState(savedInstanceState.getSerializable(STATE_KEY));
    }

    connectivityChangeReceiver = new ConnectivityChangeReceiver();

    navigator = new AppDispatcher(this);
    navigator.setCallback(this);

    FormManager formManager = SnappiiApplication.getFormManager();
    formManager.registerDispatcher(navigator);

    PopupReminders.init(appConfig.getPopupMessageSettings());
    // Processed at the end of renderApp, once a navigation presenter exists that can select the
    // deals tab.
    notificationIntent = getIntent();

    // The billing round trip runs only when a purchase config exists; in both branches renderApp
    // is reached.
    if (appConfig.getPurchaseConfig() != null) {
      applyPurchase();
    } else {
      renderApp();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    final MenuInflater menuInflater = getMenuInflater();
    final SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
    if (appModule == null) {
      return false;
    }

    final ActionBarPresenter actionBarPresenter = appModule.getActionBarPresenter();
    // Before renderApp there is no navigation presenter; setSupportActionBar builds the menu again.
    if (actionBarPresenter == null || navigationPresenter == null) {
      return false;
    }

    menuInflater.inflate(actionBarPresenter.getMenu(), menu);
    // The current tab index is passed so the presenter can adjust the menu items for the visible
    // tab.
    actionBarPresenter.configureMenu(this, menu, appModule, SnappiiApplication.getConfig(), SnappiiApplication.getFormManager(), navigationPresenter.getCurrentTabIndex());

    return true;
  }

  /**
   * Detaches the navigator callback and lets the billing helper dispose once its pending work
   * finishes. Clearing the disposables stops pending notification processing and sign-in dialogs.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();

    // The callback is cleared first so that a late transaction cannot call onTransactionCompleted
    // on a destroyed activity.
    if (navigator != null) {
      navigator.setCallback(null);
    }
    navigator = null;

    if (requestor != null) {
      requestor.destroy();
    }

    if (purchaseHelper != null) {
      Timber.d("Destroying IAP helper");
      purchaseHelper.disposeWhenFinished();
      purchaseHelper = null;
    }

    disposables.clear();
  }

  /**
   * Sticky events are delivered on registration even when they were posted while the activity was
   * paused; removing them prevents a second delivery on the next resume.
   */
  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onEvent(final BusMessages.ChangeTab message) {
    EventBus.getDefault().removeStickyEvent(message);
    onTabChanged(message.tabId);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(final BusMessages.ChangeUnfinishedSubmissions message) {
    final Fragment mainFragment = getFragmentManager().findFragmentByTag("mainFragment");
    // The notification only reaches the main fragment when it is a FormFragment.
    if (mainFragment instanceof FormFragment) {
      final FormFragment formFragment = (FormFragment) mainFragment;
      formFragment.notifyUnfinishedSubmissionsChanged();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onEvent(final BusMessages.ExitFromApplication message) {
    EventBus.getDefault().removeStickyEvent(message);
    exitFromApp(true);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(BusMessages.LogoutUser message) {
    LoginUtils.logout();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(final BusMessages.NeedIapSubscription message) {
    showIapSubscriptionsDialog(message.callerControlId);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(final BusMessages.NeedSnappiiSubscription message) {
    Config appConfig = SnappiiApplication.getConfig();
    if (appConfig == null) {
      return;
    }
    final int themePrimaryColor = appConfig.getAppTheme().getNavBarColor();

    SnappiiApplication snappiiApplication = SnappiiApplication.getInstance();
    int currentSessionUserId = snappiiApplication.getUserInfo().getID();
    String appConfigUserId = appConfig.getUserId();

    // Developer mode is on when the session user id, as a string, equals the config's user id; for
    // example 42 and "42" give true, and a null config user id gives false.
    boolean isDeveloperMode = String.valueOf(currentSessionUserId).equals(appConfigUserId);
    Config.OwnerInfo ownerInfo = appConfig.getOwnerInfo();

    final SnappiiSubscriptionsDialogFragment dialogFragment = SnappiiSubscriptionsDialogFragment.newInstance(
        ownerInfo != null ? ownerInfo.phone : null,
        ownerInfo != null ? ownerInfo.email : null,
        themePrimaryColor,
        isDeveloperMode
    );
    dialogFragment.show(getFragmentManager(), SnappiiSubscriptionsDialogFragment.TAG);
  }

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onEvent(final BusMessages.NewVersionAppEvent event) {

    // Removed by class rather than by instance.
    EventBus.getDefault().removeStickyEvent(BusMessages.NewVersionAppEvent.class);

    Utils.cancelNotification(TabBottomAppActivity.this, SnappiiNotification.SERVICE_NOTIFICATION_ID);
    // Builds the request for the new version with update state 1 and the branch marked as
    // selected, the opposite of what resetLoadRequestState sets.
    final AppLoadRequest loadRequest = new AppLoadRequest(event.appId, event.appBranch);
    loadRequest.setUpdateState(1);
    loadRequest.setBranchSelected(true);
    loadRequest.setNotCheckUpdate(false);

    // Keeps at most one update dialog on screen.
    if (updateAppDialog != null && updateAppDialog.isShowing()) {
      updateAppDialog.dismiss();
    }

    // The dialog cannot be cancelled by touching outside or pressing back. Only OK, which restarts
    // into the new version, or Cancel closes it.
    updateAppDialog = new AlertDialog.Builder(this)
        .setCancelable(false)
        .setTitle(Utils.getLocalString(this, "refreshNotificationAlertMessage", R.string.refreshNotificationAlertMessage, event.appName))
        .setMessage(Utils.getLocalString(this, "refreshNotificationDialogMessage", R.string.refreshNotificationDialogMessage, event.appName))
        .setPositiveButton(
            R.string.okButtonNewVersionAppNotification,
            (dialog, which) -> {
              dialog.dismiss();
              restartAppToNewVersion(loadRequest);
            }
        )
        .setNegativeButton(
            Utils.getLocalString(this, "cancelButton", R.string.cancelButton),
            (dialog, which) -> dialog.dismiss()
        )
        .show();
  }

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onEvent(final BusMessages.OAuthRegistrationEvent event) {
    EventBus.getDefault().removeStickyEvent(event);
    // The activity is passed through a WeakReference, so the dialog helper does not keep it alive.
    final Single<Integer> showDialogSingle = OAuthHelper.showOAuthDialog(new WeakReference<>(this), event.datasourceId);
    disposables.add(showDialogSingle
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(new DisposableSingleObserver<Integer>() {
          @Override
          public void onSuccess(Integer pageId) {
            // A cancelled sign-in drops the queued form submission. Any other value restarts the
            // offline submit service so the queued work is retried.
            if (pageId == OAuthHelper.CANCELLED) {
              SubmitUtils.removeFormSubmissionTask(TabBottomAppActivity.this, event.submitTaskRecordId);
            } else {
              startOfflineSubmitService();
            }
          }

          @Override
          public void onError(Throwable e) {
            // A failure only shows a toast; the queued submission is neither removed nor retried.
            Toast.makeText(TabBottomAppActivity.this, Utils.getLocalString("OAuthUnknownErrorMsg", "Unknown error"), Toast.LENGTH_SHORT).show();
          }
        }));
  }

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onEvent(final BusMessages.RefreshApplication message) {
    EventBus.getDefault().removeStickyEvent(message);
    reloadApp();
  }

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onEvent(final BusMessages.ReloadApplication message) {
    EventBus.getDefault().removeStickyEvent(message);
    reloadApp();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(final BusMessages.ShowProgressBar message) {
    // Ignored until renderApp has created the root views.
    if (rootViewHolder != null) {
      int labelVisibility = View.VISIBLE;
      setVisibility(false);
      rootViewHolder.getProgressLayout().setVisibility(View.VISIBLE);
      rootViewHolder.getProgressBar().setIndeterminate(true);
      rootViewHolder.getProgressBar().setVisibility(View.VISIBLE);
      // The label is shown only when the message carries non-blank text; otherwise it is GONE, so
      // it takes no space.
      if (StringUtils.isNotBlank(message.label)) {
        rootViewHolder.getProgressLabel().setText(message.label);
      } else {
        labelVisibility = View.GONE;
      }
      rootViewHolder.getProgressLabel().setVisibility(labelVisibility);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onEvent(final BusMessages.StartPurchaseEvent event) {
    EventBus.getDefault().removeStickyEvent(event);

    // A null helper means billing was never configured or set up, or the activity is being
    // destroyed.
    if (purchaseHelper == null) {
      Timber.e("PurchaseHelper is null while trying to launch purchase process for item %s", event.productId);
      return;
    }

    try {
      // "subs" launches with the ProductDetails stored in PurchasesInfo. "inapp" launches with the
      // raw product id and the fixed number 5080. Any other type does nothing. Both flows report
      // back to onIabPurchaseFinished.
      switch (event.purchaseItemType) {
        case "subs": {
          ProductDetails skuDetails = SnappiiApplication.getInstance().getPurchasesInfo().getSkuDetails(event.productId);
          purchaseHelper.launchPurchaseFlow(this, skuDetails, this);
          break;
        }
        case "inapp": {
          purchaseHelper.launchPurchaseFlow(this, event.productId, 5080, this);
          break;
        }
      }
    } catch (IllegalStateException e) {
      Timber.e(e);
      Toast.makeText(this, "An error occured. Please try again", Toast.LENGTH_SHORT).show();
    } catch (PurchaseHelper.IabAsyncInProgressException e) {
      Timber.e(e);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onEvent(final BusMessages.SubmitFinishedEvent event) {
    // The sticky event is removed only when the views exist, so an event that arrives before
    // renderApp stays sticky and is delivered again on the next registration.
    if (rootViewHolder != null) {
      rootViewHolder.getProgressBar().setIndeterminate(false);
      rootViewHolder.getProgressLayout().setVisibility(View.GONE);
      setVisibility(true);
      // Only a non-blank form id is forwarded to the main FormFragment.
      if (StringUtils.isNotBlank(event.formId)) {
        final Fragment mainFragment = getFragmentManager().findFragmentByTag("mainFragment");
        if (mainFragment instanceof FormFragment) {
          final FormFragment formFragment = (FormFragment) mainFragment;
          formFragment.notifySubmitSuccessfullyFinished(event.formId);
        }
      }
      EventBus.getDefault().removeStickyEvent(event);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onEvent(final BusMessages.UserInfoChanged message) {
    EventBus.getDefault().removeStickyEvent(message);

    SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
    // A login change that needs a reload clears the load request state and restarts the app.
    // Otherwise the activity only recreates itself and keeps the current tab.
    final boolean needReload = appModule.shouldReloadAfterLoginChange(message.loginInfo);
    if (needReload) {
      resetLoadRequestState(appModule);
      reloadApp();
    } else {
      refresh();
    }
  }

  @Override
  public void onIabPurchaseFinished(IabResult result, List<Purchase> purchases) {
    Timber.i("Purchase finished: %s", result);

    // Only successful purchases with a non-null list are recorded. A PurchasesInfo is created when
    // none exists, it is marked as not expired, and each purchase is then reported to the server
    // with its subscription or one-time type.
    if (result.isSuccess() && purchases != null) {
      PurchasesInfo purchasesInfo = SnappiiApplication.getInstance().getPurchasesInfo();
      if (purchasesInfo == null) {
        purchasesInfo = new PurchasesInfo();
      }
      purchasesInfo.isSubscriptionsExpired = false;
      purchasesInfo.addPurchases(purchases);

      SnappiiApplication.getInstance().setPurchasesInfo(purchasesInfo);

      for (Purchase purchase : purchases) {
        sendSubscriptionInfo(purchase, purchasesInfo.isSubscriptionType(purchase));
      }
    }
  }

  @Override
  public void onIabSetupFinished(IabResult result) {
    // Billing setup failure still renders the app, just without purchase data.
    if (!result.isSuccess()) {
      Timber.e("Problem setting up in-app billing: %s", result);
      renderApp();
      return;
    }

    // IAB is set up. Now, let's get an inventory of stuff we own.
    if (purchaseHelper != null) {
      Timber.i("Purchases setup finished. %s", result);

      try {
        // Passing this as the inventory listener leads to onQueryInventoryFinished, which stores
        // the result and renders.
        purchaseHelper.updatePurchaseInfo(this);
      } catch (PurchaseHelper.IabAsyncInProgressException e) {
        Timber.e(e, "queryPurchasedAsync");
        renderApp();
      }
    } else {
      Timber.e("PurchaseHelper is null. IabResult: %s", result);
      renderApp();
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // A new intent runs the startup logic again with that intent and the existing requestor,
    // without recreating the activity.
    if (Utils.checkConfigAndGoodbye(this)) {
      return;
    }

    StartupManager.doStartup(this, intent, requestor);
  }

  @Override
  public void onOfflineStateChanged(boolean offlineModeOn) {
    String message;
    // Shows a dialog describing the new mode. It then sends the app's own connectivity action,
    // which the receiver registered in onResumeFragments also listens for, and invalidates the
    // menu so onCreateOptionsMenu rebuilds it.
    if (offlineModeOn) {
      message = Utils.getLocalString("offlineModeMessage", "Your app is working in offline mode");
    } else {
      message = Utils.getLocalString("onlineModeMessage", "Your app is working in online mode");
    }
    AlertDialog dialog = new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton("Ok", null)
        .setCancelable(true)
        .create();
    dialog.show();
    sendBroadcast(new Intent("com.solrafen_corp.construction_manager.CONNECTIVITY_CHANGE"));
    invalidateOptionsMenu();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final ActionBarPresenter actionBarPresenter = SnappiiApplication.getInstance().getAppModule().getActionBarPresenter();
    // Handlers are tried in order: the action bar presenter, then the framework, then the
    // navigation presenter. The first one that returns true ends the chain.
    return actionBarPresenter.processMenuItemClick(this, item)
        || super.onOptionsItemSelected(item)
        || navigationPresenter.optionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Undoes each registration made in onResumeFragments: EventBus, the form dispatcher, location
    // updates, the connectivity receiver and the preload listener. It also pauses current audio
    // and cancels any pending double-back press.
    EventBus.getDefault().unregister(this);
    PlaybackSession currentPlaying = AudioController.getInstance(this).getCurrentPlaying();
    if (currentPlaying != null) {
      currentPlaying.pause();
    }
    SnappiiApplication.getFormManager().unregisterDispatcher();
    doubleBackPressHandler.cancel();
    SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
    appModule.getLocationProvider().getStrategy().unsubscribeToUpdates();
    unregisterReceiver(connectivityChangeReceiver);
    DataPreloadManager.getInstance().unregisterStateChangedListener(this);
  }

  @Override
  public void onProgressStateChanged(boolean inProgress) {

  }

  @Override
  public void onQueryInventoryFinished(IabResult result, PurchasesInfo inventory) {
    Timber.i("Query PurchaseInfo finished.");
    // The app is rendered whether the query succeeded or failed.
    updatePurchasesInfo(result, inventory);
    renderApp();
  }

  @Override
  protected void onResumeFragments() {
    super.onResumeFragments();

    // The dispatcher is registered again here because onPause removed it.
    SnappiiApplication.getFormManager().registerDispatcher(navigator);
    EventBus.getDefault().register(this);
    SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
    appModule.getLocationProvider().getStrategy().subscribeToUpdates();
    // Listens both for system connectivity changes and for the app's own action sent from
    // onOfflineStateChanged.
    IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    intentFilter.addAction("com.solrafen_corp.construction_manager.CONNECTIVITY_CHANGE");
    // From Android 13 on, only broadcasts from the system and this app are received
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(connectivityChangeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(connectivityChangeReceiver, intentFilter);
    }
    DataPreloadManager.getInstance().registerStateChangedListener(this);

    Config appConfig = SnappiiApplication.getConfig();
    // The shadow submit service starts only when an auto-update form is configured and the app is
    // returning from the background. The flag is then cleared so the service starts once per
    // return.
    if (appConfig != null && appConfig.getAutoUpdateFormId() != null) {
      if (SnappiiApplication.isFromBackground()) {
        ShadowSubmitService.startService(this);
        SnappiiApplication.setFromBackground(false);
      }
    }

    showPopups();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable(STATE_KEY, getState());
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  /**
   * Tapping the already selected tab returns to its root form. Selecting another tab goes through
   * TabChanger, and currentTabId changes only if that change succeeds. For example, with current
   * tab "a", selecting "a" goes back to root; selecting "b" when changeTab fails leaves "a"
   * selected.
   */
  public void onTabChanged(String tabId) {
    Utils.hideKeyboard(this, getCurrentFocus());
    if (currentTabId.equals(tabId)) {
      SnappiiApplication.getFormManager().backToRootForm();
      currentTabId = tabId;
    } else {
      TabChanger tabChanger = new TabChanger();
      if (tabChanger.changeTab(tabId, this)) {
        currentTabId = tabId;
      }
    }
  }

  @Override
  public void onTransactionCompleted() {
    // isFirst tells the presenter whether the visible form is the first form of the current tab.
    ActionBarPresenter actionBarPresenter = SnappiiApplication.getInstance().getAppModule().getActionBarPresenter();
    FormManager formManager = SnappiiApplication.getFormManager();
    boolean isFirst = formManager.isFirstFormForTab(formManager.getCurrentTab());
    navigationPresenter.applyNavigation(this, actionBarPresenter, isFirst);
  }

  /**
   * Reached once per onCreate, either directly or from a billing callback. It inflates the root
   * layout, creates the navigation presenter and sets the toolbar, then styles it and applies
   * navigation for the initial form by calling onTransactionCompleted.
   */
  public void renderApp() {
    Timber.i("renderApp");
    SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
    NavigationFactory navigationFactory = getNavigationFactory(appModule);

    ViewGroup layout = (ViewGroup) getWindow().getDecorView();
    LayoutInflater inflater = LayoutInflater.from(this);
    // Inflated with the decor view only for layout parameters; attachToRoot is false, so this call
    // does not attach the view.
    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.app_activity_layout, layout, false);
    rootViewHolder = new RootViewHolderImpl(rootView);
    navigationPresenter = navigationFactory.createPresenter(rootViewHolder);
    setSupportActionBar(rootViewHolder.getToolbar());
    navigationPresenter.setup(this, SnappiiApplication.getFormManager(), currentTabId, null);

    appModule.getActionBarPresenter().applyStyle(this, SnappiiApplication.getAppTheme());
    onTransactionCompleted();

    if (StartupManager.isCustomStartup(getIntent())) {
      StartupManager.doStartup(this, getIntent(), requestor);
    }

    // The cookie dialog appears only when the config uses cookies and the user has not chosen yet;
    // both buttons store the choice.
    if (appModule.getConfig().isUseCookie() && !appModule.getAppPrefsProvider().getAppPrefs().isChoosedCookies()) {
      CookieConfirmationDialog.show(this, new CookieConfirmationDialog.Listener() {
        @Override
        public void onAccept() {
          setAcceptedCookies(true);
        }

        @Override
        public void onCancel() {
          setAcceptedCookies(false);
        }
      });
    }

    // Runs last, because selecting the deals tab requires the navigation presenter set up above.
    processNotificationBundleData();
  }

  /**
   * Serialized into the saved-state bundle under STATE_KEY; it holds only the current tab id,
   * which may be null or empty.
   */
  public static class State implements Serializable {
    private static final long serialVersionUID = 6118888163027278892L;

    String currentTab;
  }
}
