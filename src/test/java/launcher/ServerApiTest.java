package launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ServerApiTest {
    static final String SITE = "http://127.0.0.1:" + Harness.PORT;

    @BeforeAll
    static void start() throws Exception {
        Harness.freshData();
        Harness.startSite();
    }

    @Test
    void aReplyCountsOnlyWithTheMarkerAndAnotherHostIsTriedAfterAFailure() {
        // The list must be mutable, because sendRequest reorders it. The first host is meant to
        // fail so the second gets tried.
        List<String> hosts = new ArrayList<>(List.of("http://127.0.0.1:9", SITE));
        String records = ServerApi.sendRequest(hosts, "/json/monitorl.json", new String[] {"m"}, new String[] {"4"}, false);
        assertTrue(records.startsWith("1:Classic #1:25565:"), records);
        assertEquals(List.of(SITE, "http://127.0.0.1:9"), hosts, "the host that answered goes first");

        // A page served without the marker counts as no reply at all.
        assertEquals("", ServerApi.sendRequest(hosts, "/pages/help.html", new String[0], new String[0], false), "a page has no marker");
        // With m=5 the site answers without the marker, so the result is empty too.
        assertEquals("", ServerApi.sendRequest(hosts, "/json/monitorl.json", new String[] {"m"}, new String[] {"5"}, false));
    }

    @Test
    void theMonitorRecordsBecomeServerEntries() {
        List<ServerEntry> servers = ServerApi.fetchServerList();
        // Entry 2 is offline and entry 3 has type 1. ServerListTest relies on both.
        assertEquals(4, servers.size());
        ServerEntry first = servers.get(0);
        assertEquals(1, first.id);
        assertEquals("Classic #1", first.name);
        assertEquals(1, first.number);
        assertEquals(25565, first.port);
        assertEquals("localhost", first.host);
        assertTrue(first.online);
        assertEquals(12, first.players);
        assertEquals(100, first.maxPlayers);
        assertEquals("1.7.10-a", first.version);
        assertEquals("classic", first.icon);
        assertEquals(2, first.type);
        assertEquals("classic1", first.folder);
        assertEquals(SITE + "/pages/classic1.html", first.startUrl);
        assertFalse(servers.get(2).online);
        assertEquals(1, servers.get(3).type);

        String site = AppConfig.statusUrl.get(0);
        // With the status host unreachable the result is null, not an empty list. The finally
        // block restores the shared list.
        AppConfig.statusUrl.set(0, "http://127.0.0.1:9");
        try {
            assertNull(ServerApi.fetchServerList());
        } finally {
            AppConfig.statusUrl.set(0, site);
        }
    }
}
