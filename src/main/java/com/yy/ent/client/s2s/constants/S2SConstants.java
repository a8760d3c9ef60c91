/*
 * Fixed client settings: the default meta cluster host and port, the check and debug ports, retry
 * thresholds, and the field layout used to encode a TMeta. The static initializer loads
 * CONFIG_HOST once, at class load. It reads the host ini file when that path is an existing
 * regular file and otherwise falls back to a default ConfigHost, so later changes to the file are
 * not picked up.
 */
package com.yy.ent.client.s2s.constants;

import com.yy.ent.client.s2s.core.env.ConfigHost;
import com.yy.ent.client.s2s.thrift.protocol.TMeta;
import com.yy.ent.client.s2s.utilites.PropertiesUitl;
import com.yy.ent.client.s2s.utilites.codec.BooleanCodec;
import com.yy.ent.client.s2s.utilites.codec.ByteBufferCodec;
import com.yy.ent.client.s2s.utilites.codec.CodecPair;
import com.yy.ent.client.s2s.utilites.codec.IntCodec;
import com.yy.ent.client.s2s.utilites.codec.LongCodec;
import com.yy.ent.client.s2s.utilites.codec.StringCodec;
import com.yy.ent.client.s2s.utilites.codec.TableCodec;
import com.yy.ent.client.s2s.utilites.codec.VersionCodec;

import java.io.File;

/**
 * S2S 各种常量
 */
public class S2SConstants {
    //meta 集群服务地址
    public final static String S2SHOSTNAME = "meta.s2s.example";
    //meta 集群服务端口
    public final static int S2SSERVERPORT = 2001;

    public final static int DEFAULT_CHECK_PORT = 9020;

    public final static int DEFAULT_DEBUG_PORT = 18020;

    public final static String DEFAULTHOSTINIFILE = "/home/dspeak/yyms/hostinfo.ini";

    public final static String S2S_INNER_VERSION = "4.0.3";

    public final static int RECONN_THRESHOLD_SC = 2;

    public final static int DNSRETRY_THRESHOLD_SC = 5;                //dns解析失败，max连续次数

    public final static int MAX_ERROR_OCCUR_TIME = 3;        //operation 最多操作次数

    /**
     * Ordered field table for TMeta. Each pair binds a field name to the codec for its value,
     * starting with a table marker "meta" and version 1 before the data fields.
     */
    static public final CodecPair<TMeta>[] METACODEC = new CodecPair[] {
            new CodecPair("table", new TableCodec("meta")),
            new CodecPair("v", new VersionCodec(1)), //第一版本
            new CodecPair("serverId", new LongCodec()),
            new CodecPair("name", new StringCodec()),
            new CodecPair("type", new IntCodec()),
            new CodecPair("groupId", new IntCodec()),
            new CodecPair("data", new ByteBufferCodec()),
            new CodecPair("timestamp", new LongCodec()),
            new CodecPair("isDel", new BooleanCodec())
    };

    /**
     * Public and mutable. It is set by the static block below and read elsewhere, for example for
     * the group id logged in initialize.
     */
    public static ConfigHost CONFIG_HOST;

    public static boolean isDebug = false;

    static {
        if (exists()) {
            CONFIG_HOST = (ConfigHost) PropertiesUitl.getObj(ConfigHost.class, DEFAULTHOSTINIFILE);
        } else {
            CONFIG_HOST = new ConfigHost();
        }
    }
    public static boolean exists() {

        File file = new File(DEFAULTHOSTINIFILE);
        // A directory at this path counts as missing, so the default ConfigHost is used.
        return file.exists() && file.isFile();

    }

}
