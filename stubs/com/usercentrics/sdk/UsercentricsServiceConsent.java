package com.usercentrics.sdk;

/**
 * Stand-in for one service's consent.
 */
public class UsercentricsServiceConsent {
    private final String templateId;
    private final boolean status;

    UsercentricsServiceConsent(String templateId, boolean status) {
        this.templateId = templateId;
        this.status = status;
    }

    public String getTemplateId() {
        return templateId;
    }

    public boolean getStatus() {
        return status;
    }

    /**
     * Gives "templateId=status", unlike the SDK's data class, whose text lists every field.
     */
    @Override
    public String toString() {
        return templateId + "=" + status;
    }
}
