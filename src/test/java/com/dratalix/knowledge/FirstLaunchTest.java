/*
 * Checks a first start with no account. Opening Main2Activity creates account "newuserr" with
 * every topic chosen and an amount of five. It registers a loud notification channel and a
 * low-importance one, then hands over to the HowManyWords intro.
 */
package com.dratalix.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import org.junit.Test;

public class FirstLaunchTest extends AppTestBase {

    @Test
    public void freshInstallCreatesTheAccountAndChannelsAndOpensTheIntro() {
        Main2Activity activity = start(Main2Activity.class);

        UserStore store = new UserStore(activity, "newuserr");
        assertEquals(allTopics(), store.get(UserStore.preferredTopicsKey).getValue());
        assertEquals(5, store.get(UserStore.knowledgeAmountKey).getIntValue());
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("knowledge_loud"));
        assertEquals(NotificationManager.IMPORTANCE_LOW,
                notifications.getNotificationChannel("knowledge_silent").getImportance());
        assertEquals(HowManyWords.class.getName(), className(nextStarted(activity)));
        assertTrue(activity.isFinishing()); // back from the intro cannot reach a screen with no fact
    }
}
