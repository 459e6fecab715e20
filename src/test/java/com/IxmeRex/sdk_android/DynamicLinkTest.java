/*
 * Checks which analytics events a launching link produces. The TestName rule is filled in before
 * any @Before method runs, so launchIntent can give each test its own link query.
 */
package com.IxmeRex.sdk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

/** The game is opened by a link, so the Activity passed to the first init carries it. */
public class DynamicLinkTest extends SdkTestBase {
    @Rule public final TestName test = new TestName();

    @Override
    protected Intent launchIntent() {
        // Only the campaign test gets source, medium and campaign; the other link carries a source
        // alone.
        String query = test.getMethodName().equals("aCampaignLinkLogsTheCampaign")
                ? "utm_source=facebook&utm_medium=cpc&utm_campaign=tet" : "utm_source=facebook";
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://ixmerex.page.link/play?" + query));
    }

    @Test
    public void aCampaignLinkLogsTheCampaign() {
        // A full campaign logs exactly two events, campaign_details and then app_open, and each
        // carries all three parameters.
        assertEquals(2, FirebaseAnalytics.loggedEvents.size());
        assertEquals("campaign_details", FirebaseAnalytics.loggedEvents.get(0).first);
        assertEquals("app_open", FirebaseAnalytics.loggedEvents.get(1).first);
        for (Pair<String, Bundle> event : FirebaseAnalytics.loggedEvents) {
            assertEquals("facebook", event.second.getString("source"));
            assertEquals("cpc", event.second.getString("medium"));
            assertEquals("tet", event.second.getString("campaign"));
        }
    }

    @Test
    public void aLinkWithoutTheCampaignLogsNothing() {
        // A link with a source but no medium or campaign logs no event.
        assertTrue(FirebaseAnalytics.loggedEvents.isEmpty());
    }
}
