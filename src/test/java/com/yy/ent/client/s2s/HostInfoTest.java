/*
 * Covers three things: reading host info into ConfigHost with PropertiesUitl, the host group taken
 * by new sessions, and how S2SEnvBuilder merges meta server addresses. Before the class runs, it
 * writes a host info file at the default path only if none exists there, creating any missing
 * parent folders. Afterwards it removes exactly what it created. The test that depends on that
 * file skips itself when the machine already had one.
 */
package com.yy.ent.client.s2s;

import static com.yy.ent.client.s2s.TestSupport.payload;
import static com.yy.ent.client.s2s.TestSupport.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.yy.ent.client.s2s.TestSupport.Recorder;
import com.yy.ent.client.s2s.constants.S2SConstants;
import com.yy.ent.client.s2s.constants.S2SEnvBuilder;
import com.yy.ent.client.s2s.constants.S2SEnvEnum;
import com.yy.ent.client.s2s.core.env.ConfigHost;
import com.yy.ent.client.s2s.thrift.client.factory.ThriftServerInfo;
import com.yy.ent.client.s2s.utilites.PropertiesUitl;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javafx.util.Pair;
import metaserver.MetaServer;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Host info read into ConfigHost and its group used by new sessions; the meta server list.
 */
public class HostInfoTest {
    /**
     * server_id 5000000000 is above the int limit of 2147483647, so it needs a long field; city_id
     * is left out to show that an absent key reads as 0.
     */
    private static final String INFO = "pri_group_id=42\nserver_id=5000000000\nbuss_name=ent\narea_id=3\n";
    private static boolean written;
    private static File createdDir;

    /** Written before S2SConstants loads, unless this machine has its own. */
    @BeforeClass
    public static void writeHostInfo() throws Exception {
        File file = new File(S2SConstants.DEFAULTHOSTINIFILE);
        // Climbs from the file's folder while folders are missing and keeps the topmost missing
        // one in createdDir; if the parent exists, createdDir stays null.
        for (File dir = file.getParentFile(); !dir.exists(); dir = dir.getParentFile()) {
            createdDir = dir;
        }
        // An existing file is left untouched and written stays false; the file is written only
        // when its folder exists or mkdirs creates it.
        if (!file.exists() && (file.getParentFile().isDirectory() || file.getParentFile().mkdirs())) {
            Files.write(file.toPath(), INFO.getBytes(StandardCharsets.UTF_8));
            written = true;
        }
    }

    @AfterClass
    public static void removeHostInfo() {
        if (written) {
            new File(S2SConstants.DEFAULTHOSTINIFILE).delete();
            // Deletes folders upward from the file's parent and stops once createdDir is deleted,
            // or when delete fails on a folder that is not empty. With createdDir null, no folder
            // is touched.
            for (File dir = new File(S2SConstants.DEFAULTHOSTINIFILE).getParentFile(); createdDir != null && dir.delete()
                    && !dir.equals(createdDir); dir = dir.getParentFile()) {
                // the folders this test made
            }
        }
    }

    @Test
    public void hostInfoFillsFieldsByType() throws Exception {
        File file = File.createTempFile("hostinfo", ".ini");
        file.deleteOnExit();
        Files.write(file.toPath(), INFO.getBytes(StandardCharsets.UTF_8));
        // Each value in the key=value file is converted to the type of the matching ConfigHost
        // field.
        ConfigHost host = (ConfigHost) PropertiesUitl.getObj(ConfigHost.class, file.getPath());
        assertEquals(42, host.getPri_group_id());
        assertEquals(5000000000L, host.getServer_id());
        assertEquals("ent", host.getBuss_name());
        assertEquals(3, host.getArea_id());
        assertEquals(0, host.getCity_id());
    }

    @Test
    public void mainPrintsTheHostInfoOnTheClassPath() throws Exception {
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(printed, true, "UTF-8"));
        try {
            // System.out is swapped for a buffer and restored in finally. main must print a
            // class-path host info file carrying pri_group_id=7, which differs from the 42 written
            // here.
            PropertiesUitl.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString("UTF-8"), printed.toString("UTF-8").contains("pri_group_id=7"));
    }

    @Test
    public void readPropertiesNeedsAnExistingFile() throws Exception {
        // A blank name and a missing path must each raise FileNotFoundException; any other
        // exception fails the test.
        for (String name : new String[] {" ", "/no/such/hostinfo.ini"}) {
            try {
                PropertiesUitl.readProperties(name);
                fail(name);
            } catch (FileNotFoundException expected) {
                // refused
            }
        }
    }

    @Test(timeout = 60000)
    public void hostGroupIsTheGroupOfNewSessions() throws Exception {
        // Runs only when this class wrote the file, since a machine's own host info would carry a
        // different group id.
        Assume.assumeTrue("no host info of this test's own", written);
        assertEquals(42, S2SConstants.CONFIG_HOST.getPri_group_id());
        int port = TestSupport.freePort();
        MetaServer server = TestSupport.startServer(port);
        try {
            S2SServiceAsyncHandler handler = session(port, new Recorder(), "grouped");
            handler.setMine(payload(1));
            // The meta a new session publishes takes its group id from the host's pri_group_id.
            assertEquals(42, handler.getMine().getGroupId());
        } finally {
            server.stop();
        }
    }

    @Test
    public void metaServersTakeTheDefaultPortAndNoDuplicates() throws Exception {
        S2SEnvBuilder builder = new S2SEnvBuilder();
        builder.setMetaServer("127.0.0.1,127.0.0.1:2001,127.0.0.1:3000");
        builder.setMetaServer(Arrays.asList(new Pair<String, Integer>("127.0.0.1", 3000), new Pair<String, Integer>("127.0.0.1", 4000),
                new Pair<String, Integer>("no-such-host.invalid", 5000)));
        builder.build();
        assertEquals(Arrays.asList(ThriftServerInfo.of("127.0.0.1:2001"), ThriftServerInfo.of("127.0.0.1:3000"), ThriftServerInfo.of("127.0.0.1:4000")),
                builder.getConfig(S2SEnvEnum.META_SERVER_INFO));
        assertEquals(false, builder.getConfig(S2SEnvEnum.ENABLE_INTRANET));
    }
}
