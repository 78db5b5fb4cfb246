/*
 * Reads the app's JSON config with Gson, using a type adapter factory that creates each Control as
 * the class named in its "type" field. A field keeps its initial value when the JSON omits its
 * key. After parsing, load indexes the tabs and controls, with all their nested controls, into
 * controlMap by id for getControlById. Writing a Control back to JSON is refused.
 */
package com.solrafen.snappii.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.iap.InterstitialAdSettings;
import com.solrafen.snappii.iap.PurchaseConfig;
import com.solrafen.snappii.ui.popupreminder.PopupReminders;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's config, read from JSON. Controls are typed by their "type" field, a class name in
 * config.controls.
 */
public class Config {
    private long appId;
    private String userId;
    /**
     * Default "2", which SnappiiAppModule maps to app type 2.
     */
    private String appState = "2";
    private String backButtonFunction = "Close the app";
    private float initTextSize = 16;
    private NavigationSettings navigationSettings = new NavigationSettings();
    /**
     * This field and the others with no initializer stay null when the JSON omits them, unlike
     * navigationSettings, appTheme, localization, tabs and controls.
     */
    private InterstitialAdSettings interstitialAdSettings;
    private PurchaseConfig purchaseConfig;
    private AppTheme appTheme = new AppTheme();
    private OwnerInfo ownerInfo;
    private CanvasSettings canvasSettings;
    private PopupReminders.Settings popupMessageSettings;
    private boolean useCookie;
    private boolean supportPushNotifications;
    private String autoUpdateFormId;
    private String processorUrl;
    private String searchUrl;
    private String mapImageUrl;
    private Map<String, String> localization = new HashMap<>();
    private List<Control> tabs = new ArrayList<>();
    private List<Control> controls = new ArrayList<>();
    /**
     * Transient, so Gson neither reads nor writes it; load fills it after parsing.
     */
    private transient Map<String, Control> controlMap = new HashMap<>();

    public static Config load(InputStream in) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new TypeAdapterFactory() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                // Returning null hands every other type to Gson's usual adapters, Control
                // subclasses included, so only fields declared as Control pass through this
                // dispatch.
                if (type.getRawType() != Control.class) {
                    return null;
                }
                // Passed to getDelegateAdapter so that the lookup starts after this factory.
                TypeAdapterFactory factory = this;
                return (TypeAdapter<T>) new TypeAdapter<Control>() {
                    @Override
                    public void write(JsonWriter out, Control value) {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public Control read(JsonReader in) {
                        // The object is parsed into a tree first, so its type field can be read
                        // before the class is chosen.
                        JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                        // For example, type "SearchButton" gives
                        // com.solrafen.snappii.config.controls.SearchButton; a class outside
                        // Control's hierarchy fails at the cast.
                        String name = Control.class.getPackage().getName() + "." + json.get("type").getAsString();
                        try {
                            // The subclass is read reflectively, and its controls list is again
                            // declared as Control, so each child is dispatched by its own type.
                            return (Control) gson.getDelegateAdapter(factory, TypeToken.get(Class.forName(name))).fromJsonTree(json);
                        } catch (ClassNotFoundException e) {
                            // One unknown type aborts the whole config load.
                            throw new JsonParseException("Unknown control type " + name, e);
                        }
                    }
                };
            }
        }).create();
        Config config = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Config.class);
        config.controlMap = new HashMap<>();
        // Tabs go in before controls, so when a tab and a control share an id, the control ends up
        // in the map.
        config.addAll(config.tabs);
        config.addAll(config.controls);
        return config;
    }

    private void addAll(List<Control> list) {
        // Depth first, with each control put before its children, so a child that reuses its
        // parent's id replaces it; any subclass that overrides getControls is walked through that
        // override.
        for (Control control : list) {
            addControlToControlMap(control);
            addAll(control.getControls());
        }
    }

    public void addControlToControlMap(Control control) {
        // Public so controls made later can be indexed too; an id that is already present is
        // replaced.
        controlMap.put(control.getControlId(), control);
    }

    public Control getControlById(String controlId) {
        // Returns null for an id that is not indexed.
        return controlMap.get(controlId);
    }

    public List<Control> getTabs() {
        return tabs;
    }

    public long getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public String getAppState() {
        return appState;
    }

    public String getBackButtonFunction() {
        return backButtonFunction;
    }

    public float getInitTextSize() {
        return initTextSize;
    }

    public NavigationSettings getNavigationSettings() {
        return navigationSettings;
    }

    public InterstitialAdSettings getInterstitialAdSettings() {
        return interstitialAdSettings;
    }

    public PurchaseConfig getPurchaseConfig() {
        return purchaseConfig;
    }

    public AppTheme getAppTheme() {
        return appTheme;
    }

    public OwnerInfo getOwnerInfo() {
        return ownerInfo;
    }

    public CanvasSettings getCanvasSettings() {
        return canvasSettings;
    }

    public PopupReminders.Settings getPopupMessageSettings() {
        return popupMessageSettings;
    }

    public boolean isUseCookie() {
        return useCookie;
    }

    public boolean isSupportPushNotifications() {
        return supportPushNotifications;
    }

    public String getAutoUpdateFormId() {
        return autoUpdateFormId;
    }

    public String getProcessorUrl() {
        return processorUrl;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public String getMapImageUrl() {
        return mapImageUrl;
    }

    public Map<String, String> getLocalization() {
        return localization;
    }

    public static class NavigationSettings {
        private int navigationType;

        public int getNavigationType() {
            return navigationType;
        }
    }

    public static class OwnerInfo {
        public String phone;
        public String email;
    }
}
