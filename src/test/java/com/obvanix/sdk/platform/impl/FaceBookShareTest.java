/*
 * Starts the game with share_flag written to the platform preferences before launch, then calls
 * doShare and checks the PlatformLog lines. With the flag on, each share must open
 * FacebookActivity for a result. The test hands back a result intent built by NativeProtocol, so
 * success, cancel and error each reach the share without network traffic. With the flag off, only
 * the disabled line is logged and nothing is started.
 */
package com.obvanix.sdk.platform.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.NativeProtocol;
import com.obvanix.example.ExampleGameActivity;
import com.obvanix.example.GameRun;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Executor;

/**
 * The game's doShare: with share_flag "1" the channel shares through Facebook and logs the outcome;
 * with "0" sharing is only logged as off.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceBookShareTest {

    /**
     * shareType 3 to platform 0, with the text, title and link to share.
     */
    private static final String DATA = "{\"Text\":\"Raid tonight\",\"Title\":\"Raid\",\"Url\":\"http://127.0.0.1/raid\","
            + "\"ImagePath\":\"\",\"shareType\":3,\"sharePlatform\":0}";

    private ExampleGameActivity game;

    @Before
    public void holdFacebookNetwork() {
        // Nothing may leave this machine: Facebook's background fetches and event uploads are held.
        FacebookSdk.setExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
            }
        });
        // EXPLICIT_ONLY keeps app events from being sent unless a flush is asked for.
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
    }

    private void startGame(String shareFlag) throws Exception {
        GameRun.servers();
        // Android grants the manifest's INTERNET permission at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Written before launch so the SDK finds this flag when it starts.
        PlatformPropertySP.SetValueFormSP(RuntimeEnvironment.getApplication(), "share_flag", shareFlag);
        game = GameRun.launch();
        GameRun.await(400);
        // Clearing the log after start-up means the logged checks see only lines from the share
        // under test.
        ShadowLog.clear();
    }

    /** The game shares; the Facebook dialog it opened answers the game with this result. */
    private void shareAndAnswer(int resultCode, Bundle results, FacebookException error) {
        // Cleared again for each share, so each outcome's log line is checked on its own.
        ShadowLog.clear();
        game.sdk.doShare(DATA);
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult dialog = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), dialog.intent.getComponent().getClassName());
        // createProtocolResultIntent builds the intent the Facebook dialog would return. The
        // assertions expect RESULT_OK with no error to read as posted, a
        // FacebookOperationCanceledException as cancelled and any other FacebookException as
        // failed.
        shadowOf(game).receiveResult(dialog.intent, resultCode, NativeProtocol.createProtocolResultIntent(dialog.intent, results, error));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void shareFlagOnSharesThroughFacebookAndLogsEachOutcome() throws Exception {
        startGame("1");
        Bundle posted = new Bundle();
        // A post_id in the results marks the post as made.
        posted.putString("post_id", "1001_1");
        shareAndAnswer(Activity.RESULT_OK, posted, null);
        assertTrue(GameRun.logged("PlatformLog", "FaceBook分享成功"));
        shareAndAnswer(Activity.RESULT_CANCELED, null, new FacebookOperationCanceledException());
        assertTrue(GameRun.logged("PlatformLog", "FaceBook取消分享"));
        shareAndAnswer(Activity.RESULT_CANCELED, null, new FacebookException("network down"));
        assertTrue(GameRun.logged("PlatformLog", "FaceBook分享失败"));
    }

    @Test
    public void shareFlagOffOnlyLogs() throws Exception {
        startGame("0");
        game.sdk.doShare(DATA);
        ShadowLooper.idleMainLooper();
        assertTrue(GameRun.logged("PlatformLog", "分享功能已经禁用!"));
        // With the flag off, doShare starts no activity for a result.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }
}
