package com.solrafen.snappii.network.commands;

/**
 * Reports a purchase to the processor server.
 */
public class SendSubscriptionInfoCommand {
    public static class Result {
        private String data;

        public String getData() {
            return data;
        }
    }

    public static class SendSubscriptionInfoRequestBuilder {
        public SendSubscriptionInfoRequestBuilder(String processorUrl) {
        }

        public SendSubscriptionInfoRequestBuilder setAppDbId(String appDbId) {
            return this;
        }

        public SendSubscriptionInfoRequestBuilder setUserId(String userId) {
            return this;
        }

        public SendSubscriptionInfoRequestBuilder setDeviceId(String deviceId) {
            return this;
        }

        public SendSubscriptionInfoRequestBuilder setDeviceType(String deviceType) {
            return this;
        }

        public SendSubscriptionInfoRequestBuilder setProductType(int productType) {
            return this;
        }

        public SendSubscriptionInfoRequestBuilder setStorePurchaseId(String storePurchaseId) {
            return this;
        }

        public SendSubscriptionInfoRequestBuilder setSnappiiProductId(String snappiiProductId) {
            return this;
        }

        public SendSubscriptionInfoCommand build() {
            return new SendSubscriptionInfoCommand();
        }
    }
}
