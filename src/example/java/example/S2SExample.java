/*
 * Runs a command-line client of the meta service. It builds a handler whose callback prints every
 * meta it is given, points the handler at the meta servers and initializes it. It then publishes
 * its own meta and subscribes by name. Commands are read from standard input until it ends, and
 * then the handler is closed.
 */
package example;

import com.yy.ent.client.s2s.S2SServiceAsyncHandler;
import com.yy.ent.client.s2s.constants.S2SEnvBuilder;
import com.yy.ent.client.s2s.model.S2SCoreEntData;
import com.yy.ent.client.s2s.model.SubCoreFilter;
import com.yy.ent.client.s2s.thrift.protocol.TMeta;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collections;

/**
 * Example: registers a meta and subscribes to others, printing every callback.
 *
 * <p>Arguments: meta servers ("host:port,..."), name, key, type, subscription name (such as
 * "demo-%"). Runs until standard input ends; the lines "delMine", "setGroupId N" and "setMine"
 * call those methods meanwhile.
 */
public class S2SExample {

    public static void main(String[] args) throws Exception {
        // The callback gets a status code and a list of metas; each meta's data bytes are decoded
        // back into S2SCoreEntData for printing.
        S2SServiceAsyncHandler handler = new S2SServiceAsyncHandler((resCode, metaList) -> {
            System.out.println("callback status " + resCode + ", metas " + metaList.size());
            for (TMeta meta : metaList) {
                System.out.println("  serverId " + meta.getServerId() + ", name " + meta.getName() + ", type " + meta.getType()
                        + ", groupId " + meta.getGroupId() + ", status " + meta.getStatus()
                        + ", data " + S2SCoreEntData.readFromByteArray(meta.getData()));
            }
        });
        S2SEnvBuilder builder = new S2SEnvBuilder();
        builder.setMetaServer(args[0]);
        handler.createMetaServer(builder);
        // The type argument is parsed as an int, so a non-numeric fourth argument throws
        // NumberFormatException here.
        System.out.println("initialize: " + handler.initialize(args[1], args[2], Integer.parseInt(args[3])));

        // 127.0.0.1 as an unsigned 32-bit value, ip type 1
        S2SCoreEntData data = new S2SCoreEntData().writeIp(1, 0x7F000001L).writeTcpPort(8080).put("version", "1.0");
        System.out.println("setMine: " + handler.setMine(data) + ", mine: " + handler.getMine());
        // A single filter built from the fifth argument; a pattern such as demo-% is passed on as
        // given.
        System.out.println("subscribe: " + handler.subscribe(Collections.singletonList(new SubCoreFilter(args[4]))));
        System.out.println("isPullAllSub: " + handler.isPullAllSub());

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // The line is trimmed, then split on runs of whitespace; a blank line yields one empty
            // word and matches no command.
            String[] cmd = line.trim().split("\\s+");
            if ("delMine".equals(cmd[0])) {
                System.out.println("delMine: " + handler.delMine());
            } else if ("setGroupId".equals(cmd[0])) {
                System.out.println("setGroupId: " + handler.setGroupId(Integer.parseInt(cmd[1])));
            } else if ("setMine".equals(cmd[0])) {
                // Republishes the same data object built above.
                System.out.println("setMine: " + handler.setMine(data) + ", mine: " + handler.getMine());
            }
        }
        handler.close();
        // the session's worker threads outlive close()
        System.exit(0);
    }
}
