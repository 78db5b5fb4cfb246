/*
 * Holds one purchase report, filled in through its builder and serialized by Gson with each
 * non-transient field as a JSON key. The processor URL travels outside the JSON and only forms the
 * target path, while Result carries the answer's data field.
 */
package com.solrafen.snappii.network.commands;

/**
 * Reports a purchase to the processor server; its fields are the JSON posted.
 */
public class SendSubscriptionInfoCommand {
    /**
     * Transient, so Gson neither writes it into the body nor reads it back.
     */
    private transient String processorUrl;
    private String appDbId;
    private String userId;
    private String deviceId;
    private String deviceType;
    /**
     * Stays 0 when setProductType is never called. Unset strings stay null, and Gson leaves null
     * fields out by default.
     */
    private int productType;
    private String storePurchaseId;
    private String snappiiProductId;

    public String getUrl() {
        // For a processorUrl of "base" this gives "base/subscription".
        return processorUrl + "/subscription";
    }

    public static class Result {
        private String data;

        public String getData() {
            return data;
        }
    }

    public static class SendSubscriptionInfoRequestBuilder {
        /**
         * Every setter writes into this one instance, and build hands it out without copying, so
         * setters called after build change the command already returned.
         */
        private final SendSubscriptionInfoCommand command = new SendSubscriptionInfoCommand();

        public SendSubscriptionInfoRequestBuilder(String processorUrl) {
            command.processorUrl = processorUrl;
        }

        public SendSubscriptionInfoRequestBuilder setAppDbId(String appDbId) {
            command.appDbId = appDbId;
            return this;
        }

        public SendSubscriptionInfoRequestBuilder setUserId(String userId) {
            command.userId = userId;
            return this;
        }

        public SendSubscriptionInfoRequestBuilder setDeviceId(String deviceId) {
            command.deviceId = deviceId;
            return this;
        }

        public SendSubscriptionInfoRequestBuilder setDeviceType(String deviceType) {
            command.deviceType = deviceType;
            return this;
        }

        public SendSubscriptionInfoRequestBuilder setProductType(int productType) {
            command.productType = productType;
            return this;
        }

        public SendSubscriptionInfoRequestBuilder setStorePurchaseId(String storePurchaseId) {
            command.storePurchaseId = storePurchaseId;
            return this;
        }

        public SendSubscriptionInfoRequestBuilder setSnappiiProductId(String snappiiProductId) {
            command.snappiiProductId = snappiiProductId;
            return this;
        }

        public SendSubscriptionInfoCommand build() {
            return command;
        }
    }
}
