/*
 * Groups the event types the app posts on its event bus. Each one is a plain holder with public
 * final fields and no behaviour. The empty classes carry no data and signal by their type alone,
 * so a subscriber tells them apart only by class.
 */
package com.solrafen.snappii.application;

import com.solrafen.snappii.application.configloader.ConfigVersion;

/**
 * The app's EventBus events.
 */
public class BusMessages {
    public static class ChangeTab {
        public final String tabId;

        public ChangeTab(String tabId) {
            this.tabId = tabId;
        }
    }

    public static class ChangeUnfinishedSubmissions {
    }

    public static class ExitFromApplication {
    }

    public static class LogoutUser {
    }

    public static class NeedIapSubscription {
        public final String callerControlId;

        public NeedIapSubscription(String callerControlId) {
            this.callerControlId = callerControlId;
        }
    }

    public static class NeedSnappiiSubscription {
    }

    public static class NewVersionAppEvent {
        public final long appId;
        public final int appBranch;
        public final ConfigVersion version;
        public final String appName;

        /**
         * The appType argument is stored in the field named appBranch.
         */
        public NewVersionAppEvent(long appId, int appType, ConfigVersion version, String appName) {
            this.appId = appId;
            this.appBranch = appType;
            this.version = version;
            this.appName = appName;
        }
    }

    public static class OAuthRegistrationEvent {
        public final String datasourceId;
        public final long submitTaskRecordId;

        public OAuthRegistrationEvent(String datasourceId, long submitTaskRecordId) {
            this.datasourceId = datasourceId;
            this.submitTaskRecordId = submitTaskRecordId;
        }
    }

    public static class RefreshApplication {
    }

    public static class ReloadApplication {
    }

    public static class ShowProgressBar {
        public final String label;

        public ShowProgressBar(String label) {
            this.label = label;
        }
    }

    public static class StartPurchaseEvent {
        public final String productId;
        public final String purchaseItemType;

        public StartPurchaseEvent(String productId, String purchaseItemType) {
            this.productId = productId;
            this.purchaseItemType = purchaseItemType;
        }
    }

    public static class SubmitFinishedEvent {
        public final String formId;

        public SubmitFinishedEvent(String formId) {
            this.formId = formId;
        }
    }

    public static class UserInfoChanged {
        public final UserInfo loginInfo;

        public UserInfoChanged(UserInfo loginInfo) {
            this.loginInfo = loginInfo;
        }
    }
}
