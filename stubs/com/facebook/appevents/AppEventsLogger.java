// Stand-in for Facebook App Events (com.facebook.appevents.AppEventsLogger): records every event and purchase it
// is given in LOGGED, so a run can read them back; it sends nothing.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> LOGGED = new ArrayList<>();

    public static void activateApp(Application application) {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        LOGGED.add(eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        LOGGED.add(eventName + " " + parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        LOGGED.add("purchase " + purchaseAmount + " " + currency);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        LOGGED.add("purchase " + purchaseAmount + " " + currency + " " + parameters);
    }
}
