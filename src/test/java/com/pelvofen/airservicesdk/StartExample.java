package com.pelvofen.airservicesdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Android (Robolectric) launches the SDK with the page, then the page sends the bridge
 * messages given by -Dmessages ("TYPE JSON", separated by ";"). Prints what the page received after
 * the start and after each message.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() {
        Page page = Page.start();
        String last = page.lastScript();
        System.out.println("start -> " + last);
        for (String message : System.getProperty("messages", "").split(";")) {
            String[] parts = message.trim().split("\\s+", 2);
            if (parts[0].isEmpty()) {
                continue;
            }
            page.send(parts[0], parts.length > 1 ? parts[1] : "{}");
            String script = page.lastScript();
            // each reply is a new string, so the same object means that nothing was sent
            System.out.println(parts[0] + " -> " + (script == last ? "(nothing)" : script));
            last = script;
        }
    }
}
