package com.usercentrics.sdk;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.usercentrics.sdk.errors.UsercentricsError;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for the Usercentrics consent platform. Its configuration names the services (template
 * ids) that ask for consent: {@link #services}, empty unless the start or a test fills it. The
 * player's answer is stored in the app's preferences; until there is one, consent must be
 * collected.
 */
public final class Usercentrics {
    public static final Set<String> services = new LinkedHashSet<>();
    static final String PREFS = "usercentrics";

    static SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static List<UsercentricsServiceConsent> storedConsents() {
        List<UsercentricsServiceConsent> consents = new ArrayList<>();
        for (String templateId : services) {
            consents.add(new UsercentricsServiceConsent(templateId, prefs().getBoolean(templateId, false)));
        }
        return consents;
    }

    public static void isReady(Function1<UsercentricsReadyStatus, Unit> onSuccess, Function1<UsercentricsError, Unit> onFailure) {
        try {
            onSuccess.invoke(new UsercentricsReadyStatus(!prefs().contains("interaction"), storedConsents()));
        } catch (RuntimeException e) {
            onFailure.invoke(new UsercentricsError(String.valueOf(e.getMessage())));
        }
    }
}
