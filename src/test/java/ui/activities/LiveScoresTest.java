package ui.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.telririo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import livescorestub.LiveScoreServer;
import ui.fragments.LiveResultFragment;

import static org.junit.Assert.assertEquals;
import static testsupport.Screen.list;
import static testsupport.Screen.rowText;
import static testsupport.Screen.tab;

@RunWith(RobolectricTestRunner.class)
public class LiveScoresTest {
    private static LiveScoreServer server;
    private RecyclerView liveList;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.startServer();
    }

    @Before
    public void openFootball() {
        Intent intent = new Intent().putExtra("sporttype", "Football").putExtra("category", "Football");
        StackMacSonuclariActivity activity = Robolectric.buildActivity(StackMacSonuclariActivity.class, intent).setup().get();
        liveList = list(tab(activity, LiveResultFragment.class));
        Host.idleUntil(() -> rowText(liveList, 1021, R.id.MatchResult) != null, 10000);
        Host.idleUntil(() -> server.getRoomClientCount("Football") > 0, 10000);
    }

    @After
    public void closeServices() {
        Host.reset();
    }

    @Test
    public void aGoalFromTheSocketChangesTheRowScore() {
        assertEquals("0-1", rowText(liveList, 1021, R.id.MatchResult));
        server.sendToRoom("Football", "{\"MT\":2,\"M\":{\"BID\":101,\"H\":1,\"A\":1,\"MT\":\"31\"}}");
        Host.idleUntil(() -> "1-1".equals(rowText(liveList, 1021, R.id.MatchResult)), 10000);
    }
}
